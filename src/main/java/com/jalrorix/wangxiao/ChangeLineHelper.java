/*
 * Fetches the playback route list, with quality levels, from the API once and caches it, then
 * either switches routes silently or shows a picker dialog. The picker is the tablet or phone
 * version depending on the device. Chosen route and quality keys are stored in shared preferences,
 * and the static getRealVideoUrl methods read them back to add route and vga query parameters to a
 * video URL. After each choice the activity's changeVideoUrl is called so playback reloads with
 * the new URL. destroy cancels a pending request and drops the activity, so it must be the last
 * call on an instance.
 */
package com.jalrorix.wangxiao;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrorix.commonlib.dialog.BaseNiceDialog;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.dialog.ViewConvertListener;
import com.jalrorix.commonlib.dialog.ViewHolder;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.ChangeLine;
import com.jalrorix.wangxiao.util.WxUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ChangeLineHelper {

    private WangXiaoActivity activity;
    /**
     * Kept from onSubscribe so destroy can cancel a request that is still running.
     */
    private Disposable changeLineDisposable;
    /**
     * Cached server response. It is set only when its route list is non-null, and once set it is
     * reused by every later call without refetching.
     */
    private ChangeLine changeLineData;
    /**
     * True while a request is in flight. It stops a second request from starting when changeLine
     * is called repeatedly.
     */
    private boolean fetchingData;
    /**
     * Last dialog shown by either picker method, so dismiss can close it from outside.
     */
    private JalrorixNiceDialog changeLineDialog;
    /**
     * Route names already tried by automatic switching. Entries are only ever added here, so each
     * route is tried at most once per helper instance.
     */
    private ArrayList<String> changedRouters = new ArrayList<>();

    public ChangeLineHelper(WangXiaoActivity activity) {
        this.activity = activity;
    }

    /**
     * With auto true, the next untried route is chosen without any UI. With auto false, the picker
     * dialog is shown. The data is fetched first if it is not yet cached.
     */
    public void changeLine(boolean auto) {
        if (changeLineData != null) {
            handleChangeLineData(auto);
            return;
        }
        // A call made while fetching is dropped, including its auto flag. Only the first caller's
        // auto value is used when the data arrives.
        if (fetchingData) {
            return;
        }
        fetchingData = true;
        // Runs the request on the io scheduler and delivers to the main thread, because the
        // handlers show toasts and dialogs.
        ApiHandler.getBaseApi().getChangeLine()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChangeLine>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        changeLineDisposable = d;
                    }

                    @Override
                    public void onNext(ChangeLine value) {
                        // Cleared before the data is checked, so a failed or empty response allows
                        // the next call to fetch again.
                        fetchingData = false;
                        // A response without a route list is not cached, so the next changeLine
                        // call retries the request instead of reusing bad data.
                        if (value != null && value.route != null) {
                            changeLineData = value;
                            handleChangeLineData(auto);
                        } else {
                            activity.toast("获取线路失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the flag on failure as well, otherwise no further fetch could
                        // ever start.
                        fetchingData = false;
                        e.printStackTrace();
                        activity.toast("获取线路失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void saveRoute(Context context, String route) {
        PreferenceUtil.setSharePref(context, "wx_currentRoute", route);
    }

    /**
     * Returns null when no route has been saved. Callers treat that as "use the default".
     */
    public static String getRoute(Context context) {
        return PreferenceUtil.getSharePref(context, "wx_currentRoute", null);
    }

    public static void saveVga(Context context, String vga) {
        PreferenceUtil.setSharePref(context, "wx_currentVga", vga);
    }

    /**
     * Returns null when nothing has been saved. The tablet dialog and URL builders then fall back
     * to "HD".
     */
    public static String getVga(Context context) {
        return PreferenceUtil.getSharePref(context, "wx_currentVga", null);
    }

    /**
     * Phone picker with route buttons only. It is shown from handleChangeLineData after
     * changeLineData is set, so the route list is non-null here.
     */
    private void showChangeLineDialog() {
        changeLineDialog = (JalrorixNiceDialog) JalrorixNiceDialog.init()
                .setLayoutId(R.layout.layout_wx_change_line)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        // Only five buttons exist, so at most the first five routes can be shown
                        // or chosen.
                        RadioButton[] rbs = {
                                (RadioButton) holder.getView(R.id.radio_button1),
                                (RadioButton) holder.getView(R.id.radio_button2),
                                (RadioButton) holder.getView(R.id.radio_button3),
                                (RadioButton) holder.getView(R.id.radio_button4),
                                (RadioButton) holder.getView(R.id.radio_button5)
                        };
                        // With no saved route, the first route's key is treated as current, so its
                        // button starts checked.
                        String route = getRoute(activity);
                        if (route == null) {
                            route = changeLineData.route.get(0).key;
                        }
                        int i = 0;
                        for (ChangeLine.RouteBean routeBean : changeLineData.route) {
                            if (i >= rbs.length) {
                                break;
                            }
                            rbs[i].setVisibility(View.VISIBLE);
                            rbs[i].setText(routeBean.name);
                            // Checks the button whose key matches the current route. Example:
                            // saved "b" and routes a, b makes the second button checked and the
                            // first unchecked.
                            rbs[i].setChecked(routeBean.key.equals(route));
                            i++;
                        }
                        final RadioGroup radioGroup = (RadioGroup) holder.getView(R.id.radio_group);
                        final CheckBox checkBox = (CheckBox) holder.getView(R.id.check_box);
                        // The checkbox starts from activity.useSysCache, and its final state is
                        // passed to changeVideoUrl on confirm.
                        checkBox.setChecked(activity.useSysCache);

                        holder.getView(R.id.button1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                // Maps the checked button back to a route by position. Button n
                                // stands for route index n-1, matching the order the loop filled
                                // them in.
                                int id = radioGroup.getCheckedRadioButtonId();
                                String newRoute = null;
                                if (id == R.id.radio_button1) {
                                    newRoute = changeLineData.route.get(0).key;
                                } else if (id == R.id.radio_button2) {
                                    newRoute = changeLineData.route.get(1).key;
                                } else if (id == R.id.radio_button3) {
                                    newRoute = changeLineData.route.get(2).key;
                                } else if (id == R.id.radio_button4) {
                                    newRoute = changeLineData.route.get(3).key;
                                } else if (id == R.id.radio_button5) {
                                    newRoute = changeLineData.route.get(4).key;
                                }
                                // If no button was checked, newRoute is still null at this point
                                // and null is what gets saved.
                                saveRoute(activity, newRoute);
                                activity.changeVideoUrl(checkBox.isChecked());
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(0)
                .setMargin(18)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * Tablet picker: the same route group as the phone dialog plus a second group of up to three
     * quality buttons.
     */
    private void showChangeLineDialog2() {
        changeLineDialog = (JalrorixNiceDialog) JalrorixNiceDialog.init()
                .setLayoutId(R.layout.layout_wx_change_line2)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        RadioButton[] rbs = {
                                (RadioButton) holder.getView(R.id.radio_button1),
                                (RadioButton) holder.getView(R.id.radio_button2),
                                (RadioButton) holder.getView(R.id.radio_button3),
                                (RadioButton) holder.getView(R.id.radio_button4),
                                (RadioButton) holder.getView(R.id.radio_button5)
                        };
                        String route = getRoute(activity);
                        if (route == null) {
                            route = changeLineData.route.get(0).key;
                        }
                        int i = 0;
                        for (ChangeLine.RouteBean routeBean : changeLineData.route) {
                            if (i >= rbs.length) {
                                break;
                            }
                            rbs[i].setVisibility(View.VISIBLE);
                            rbs[i].setText(routeBean.name);
                            rbs[i].setChecked(routeBean.key.equals(route));
                            i++;
                        }
                        final RadioGroup radioGroup = (RadioGroup) holder.getView(R.id.radio_group);
                        RadioButton[] vgaRbs = {
                                (RadioButton) holder.getView(R.id.vga_radio_button1),
                                (RadioButton) holder.getView(R.id.vga_radio_button2),
                                (RadioButton) holder.getView(R.id.vga_radio_button3)
                        };
                        // Quality default when nothing is saved: "HD" on tablets, otherwise the
                        // first vga entry's key.
                        String vga = getVga(activity);
                        if (vga == null) {
                            if (WxUtils.isTablet(activity)) {
                                vga = "HD";
                            } else {
                                vga = changeLineData.vga.get(0).key;
                            }
                        }

                        int j = 0;
                        // Only the route list was checked on load: without a vga list no vga
                        // button is filled.
                        if (changeLineData.vga != null) {
                            for (ChangeLine.VgaBean vgaBean : changeLineData.vga) {
                                if (j >= vgaRbs.length) {
                                    break;
                                }
                                vgaRbs[j].setVisibility(View.VISIBLE);
                                vgaRbs[j].setText(vgaBean.name);
                                vgaRbs[j].setChecked(vgaBean.key.equals(vga));
                                j++;
                            }
                        }
                        final RadioGroup vgaRadioGroup = (RadioGroup) holder.getView(R.id.radio_group2);
                        final CheckBox checkBox = (CheckBox) holder.getView(R.id.check_box);
                        checkBox.setChecked(activity.useSysCache);

                        holder.getView(R.id.button1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                int id = radioGroup.getCheckedRadioButtonId();
                                // The two groups are read independently, so route and quality are
                                // saved as two separate preferences.
                                int vgaId = vgaRadioGroup.getCheckedRadioButtonId();
                                String newRoute = null;
                                String newVga = null;
                                if (id == R.id.radio_button1) {
                                    newRoute = changeLineData.route.get(0).key;
                                } else if (id == R.id.radio_button2) {
                                    newRoute = changeLineData.route.get(1).key;
                                } else if (id == R.id.radio_button3) {
                                    newRoute = changeLineData.route.get(2).key;
                                } else if (id == R.id.radio_button4) {
                                    newRoute = changeLineData.route.get(3).key;
                                } else if (id == R.id.radio_button5) {
                                    newRoute = changeLineData.route.get(4).key;
                                }
                                saveRoute(activity, newRoute);
                                // Same position mapping as for routes. Button n stands for vga
                                // index n-1, and newVga stays null when none is checked.
                                if (vgaId == R.id.vga_radio_button1) {
                                    newVga = changeLineData.vga.get(0).key;
                                } else if (vgaId == R.id.vga_radio_button2) {
                                    newVga = changeLineData.vga.get(1).key;
                                } else if (vgaId == R.id.vga_radio_button3) {
                                    newVga = changeLineData.vga.get(2).key;
                                }
                                saveVga(activity, newVga);
                                activity.changeVideoUrl(checkBox.isChecked());
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(activity.isPortrait() ? 0 : 480)
                .setMargin(32)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * Either walks untried routes or opens a picker. Both paths assume changeLineData is already
     * set.
     */
    private void handleChangeLineData(boolean auto) {
        if (auto) {
            // Switch automatically to the next route that has not been tried yet
            Logger.d("changedRouters=" + changedRouters);
            // Goes through routes in server order. Each untried route is recorded and saved before
            // changeVideoUrl runs, so the URL it builds uses that route.
            for (ChangeLine.RouteBean bean : changeLineData.route) {
                if (!changedRouters.contains(bean.name)) {
                    changedRouters.add(bean.name);
                    saveRoute(activity, bean.key);
                    Logger.d("自动切换：" + bean.name);
                    // On true the walk stops. On false the loop moves straight on to the next
                    // untried route in the same call. Example: with routes A, B, C and A already
                    // tried, B is saved and tried. If that returns false, C is saved and tried
                    // next.
                    boolean allRouterChanged = activity.changeVideoUrl(false);
                    if (allRouterChanged) {
                        return;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // Reached when every route has been tried, or when each attempt in this pass returned
            // false.
            Logger.d("所有线路都已切换过，不再切换");
            return;
        }
        // The manual path picks the dialog by device type, so only tablets get the quality choice.
        if (WxUtils.isTablet(activity)) {
            showChangeLineDialog2();
        } else {
            showChangeLineDialog();
        }
    }

    /**
     * Uses the persisted route and quality, either of which may be null.
     */
    public static String getRealVideoUrl(Context context, String videoUrl) {
        String route = getRoute(context);
        String vga = getVga(context);
        return getRealVideoUrl(context, videoUrl, route, vga);
    }

    /**
     * Appends route, then possibly vga, as query parameters to videoUrl, joining each with '&' or
     * '?' as needed.
     */
    public static String getRealVideoUrl(Context context, String videoUrl, String route, String vga) {
        StringBuilder url = new StringBuilder();
        url.append(videoUrl);
        // An empty or null route adds nothing. The separator depends on whether the original URL
        // already has a query string.
        if (!TextUtils.isEmpty(route)) {
            if (videoUrl.contains("?")) {
                url.append("&route=").append(route);
            } else {
                url.append("?route=").append(route);
            }
        }
        // Quality is added only on tablets or when the context is a BaseActivity with isOtt set.
        if (WxUtils.isTablet(context) || (context instanceof BaseActivity && ((BaseActivity) context).isOtt)) {
            // Null means nothing was chosen, so "HD" is used. An empty string skips the parameter
            // entirely.
            if (vga == null) {
                vga = "HD";
            }
            if (!TextUtils.isEmpty(vga)) {
                // Checks the builder rather than videoUrl, so a route added just before turns the
                // separator into '&'. Example: "v.m3u8" with route "r1" and null vga on a tablet
                // gives "v.m3u8?route=r1&vga=HD".
                if (url.indexOf("?") >= 0) {
                    url.append("&vga=").append(vga);
                } else {
                    url.append("?vga=").append(vga);
                }
            }
        }
        Logger.d("getRealVideoUrl=" + url);
        return url.toString();
    }

    /**
     * Like getRealVideoUrl but never adds a route. Quality is added only on tablets, with no isOtt
     * check.
     */
    public static String getUrlWithoutRoute(Context context, String videoUrl) {
        StringBuilder url = new StringBuilder();
        url.append(videoUrl);
        if (WxUtils.isTablet(context)) {
            String vga = getVga(context);
            if (vga == null) {
                vga = "HD";
            }
            if (!TextUtils.isEmpty(vga)) {
                // Checking videoUrl is enough here, because nothing has been appended to the
                // builder before this point.
                if (videoUrl.contains("?")) {
                    url.append("&vga=").append(vga);
                } else {
                    url.append("?vga=").append(vga);
                }
            }
        }
        Logger.d("getRealVideoUrl=" + url);
        return url.toString();
    }

    /**
     * Cancels an unfinished fetch so its callbacks do not run. The activity is then nulled, so any
     * later call that reaches it would fail.
     */
    public void destroy() {
        if (changeLineDisposable != null && !changeLineDisposable.isDisposed()) {
            changeLineDisposable.dispose();
        }
        activity = null;
    }

    /**
     * Closes the most recently shown picker. It does nothing when no dialog has been shown yet.
     */
    public void dismiss() {
        if (changeLineDialog != null) {
            changeLineDialog.dismissAllowingStateLoss();
        }
    }

}
