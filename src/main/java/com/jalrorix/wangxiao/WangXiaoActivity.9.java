package com.jalrorix.wangxiao;
import android.graphics.Color;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.dialog.BaseNiceDialog;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.dialog.ViewConvertListener;
import com.jalrorix.commonlib.dialog.ViewHolder;
import com.jalrorix.commonlib.view.emojicon.ImageSpanAlignCenter;
import com.jalrorix.commonlib.view.emojicon.TimSmileUtils;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.TriggerPrivateMessageEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {
    private CameraFragment cameraFragment;
    private FrameLayout viewCountDownLayout;
    private ImageView ivCountDown;
    private TextView tvScoreExplain;
    private BaseNiceDialog baseNiceDialog;
    private Races.Result[] raceResults;
    private Races races;
    private int currentRaceIndex = -1;

    public void showUserDetail(final Room.User user) {
        hideIMDialog();
        // Opening this closes any IM dialog first, and the new dialog replaces the stored
        // reference.
        baseNiceDialog = JalrorixNiceDialog.init().setLayoutId(R.layout.layout_wx_fenzu_user_detail)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvName = (TextView) holder.getView(R.id.user_name);
                        TextView tvScore = (TextView) holder.getView(R.id.user_score);
                        ImageView ivHead = (ImageView) holder.getView(R.id.user_head);
                        TextView tvCurrentScore = (TextView) holder.getView(R.id.tvCurrentScore);
                        TextView tvCurrentRank = (TextView) holder.getView(R.id.tvCurrentRank);
                        holder.getView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideIMDialog();
                            }
                        });

                        tvName.setText(user.name);
                        tvScore.setText(WxUtils.format("勋章 %d枚    学分 %d分", user.achieve_count, user.class_score));
                        tvCurrentScore.setText(WxUtils.format("%d分", user.current_score));
                        // rank_in_group is zero-based and -1 means unranked. Example: 0 shows
                        // "第1", and -1 shows "--".
                        tvCurrentRank.setText(user.rank_in_group == -1 ? "--" : WxUtils.format("第%s", WxUtils.formatInteger(user.rank_in_group + 1)));
                        GlideUtil.loadImage(WangXiaoActivity.this, user.head_img, R.drawable.wx_default_icon,
                                R.drawable.wx_default_icon, false, 4, ivHead);
                    }
                })
                .setOutCancel(true)
                .setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    public void showZhuJiaoDetail(final int identity) {
        hideIMDialog();
        baseNiceDialog = JalrorixNiceDialog.init().setLayoutId(R.layout.layout_wx_zhujiao_detail)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvName = (TextView) holder.getView(R.id.zhujiao_name);
                        ImageView ivHead = (ImageView) holder.getView(R.id.zhujiao_head);
                        TextView tvTitle = (TextView) holder.getView(R.id.zhujiao_title);
                        TextView tvInfo = (TextView) holder.getView(R.id.tvZhuJiaoInfo);
                        tvInfo.setMovementMethod(new ScrollingMovementMethod());
                        ImageView ivBg = (ImageView) holder.getView(R.id.ivZhuJiaoBg);
                        TextView tvFavorRate = (TextView) holder.getView(R.id.tvFavorRate);
                        TextView tvFlowerCount = (TextView) holder.getView(R.id.tvFlowerCount);
                        holder.getView(R.id.ivZhuJiaoClose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideIMDialog();
                            }
                        });
                        // With no room or lesson the dialog still opens, but its fields are left
                        // unfilled.
                        Room room = getRoomData();
                        if (room != null && room.lesson != null) {
                            String bg;
                            String name;
                            String head;
                            String favorRateStr;
                            String des;
                            String title;
                            int flowerCount;
                            // identity: 0 = AI instructor, 1 = instructor, otherwise teacher
                            if (identity == 0) {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.AI_instructor_id);
                                // Falls back to 0 flowers when the room has no user for this id.
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.AI_instructor_full_body_shot;
                                name = room.lesson.AI_instructor_name;
                                head = room.lesson.AI_instructor_head_img;
                                favorRateStr = room.lesson.AI_instructor_favorable_good_rate;
                                des = room.lesson.AI_instructor_introduction;
                                title = room.lesson.AI_instructor_sign;
                            } else if (identity == 1) {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.instructor_id);
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.instructor_full_body_shot;
                                name = room.lesson.instructor_name;
                                head = room.lesson.instructor_head_img;
                                favorRateStr = room.lesson.instructor_favorable_good_rate;
                                des = room.lesson.instructor_introduction;
                                title = room.lesson.instructor_sign;
                            } else {
                                Room.User user = WangXiaoActivity.this.room.getUser(WangXiaoActivity.this.room.lesson.teacher_id);
                                flowerCount = user != null ? user.flower_count : 0;
                                bg = room.lesson.teacher_full_body_shot;
                                name = room.lesson.teacher_name;
                                head = room.lesson.teacher_head_img;
                                favorRateStr = room.lesson.teacher_favorable_good_rate;
                                des = room.lesson.teacher_introduction;
                                title = room.lesson.teacher_sign;
                            }
                            // favorRateStr must be a plain decimal string. BigDecimal throws on
                            // null or non-numeric text.
                            BigDecimal favorRate = new BigDecimal(favorRateStr);
                            GlideUtil.loadImage(WangXiaoActivity.this, bg, R.drawable.wx_zhujiao_alert_ai_bg, R.drawable.wx_zhujiao_alert_ai_bg, false, 1, ivBg);
                            tvName.setText(name);
                            tvFlowerCount.setText(WxUtils.format("%s朵", Utils.formatCount(WangXiaoActivity.this, flowerCount)));
                            // The rate is rounded half-up to one decimal, and "%%" prints a
                            // literal percent sign. Example: "97.25" shows as "97.3%".
                            tvFavorRate.setText(WxUtils.format("%s%%", String.valueOf(favorRate.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())));
                            tvInfo.setText(des);
                            tvTitle.setText(title);
                            GlideUtil.loadImage(WangXiaoActivity.this, head, R.drawable.wx_default_icon,
                                    R.drawable.wx_default_icon, false, 4, ivHead);
                        }
                    }
                })
                .setOutCancel(true)
                .setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    public void showScoreExplain() {
        // A pending 106 is removed before a new one is posted, so only one is ever queued.
        // Repeated calls keep the explanation visible for 2000 ms after the last call.
        handler.removeMessages(106);
        tvScoreExplain.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(106, 2000);
    }

    private void hideScoreExplain() {
        tvScoreExplain.setVisibility(View.GONE);
    }

    public void showCountDownTime(int timer) {
        // The views are looked up once, on the first call, and reused afterwards.
        if (viewCountDownLayout == null) {
            viewCountDownLayout = (FrameLayout) findViewById(R.id.viewCountdownLayout);
            ivCountDown = (ImageView) viewCountDownLayout.findViewById(R.id.wx_iv_count_down);
        }
        if (timer > 0 && timer <= 10) {
            viewCountDownLayout.setVisibility(View.VISIBLE);
            // The image is hidden before the transition is started so that the switch to VISIBLE
            // below counts as an appearance. It then scales down from 3.5x while fading in.
            ivCountDown.setVisibility(View.GONE);
            playSound("05抢红包-倒计时.mp3");
            // Only timer values 1 to 10 reach here. Value n uses COUNT_DOWN_NUMBER[n - 1], so 3
            // uses index 2.
            ivCountDown.setImageResource(COUNT_DOWN_NUMBER[timer - 1]);
            // On old devices the digit appears with no animation.
            if (!isOldDevice()) {
                TransitionSet transitionSet = new TransitionSet()
                        .addTransition(new Scale(3.5f))
                        .addTransition(new Fade())
                        .setInterpolator(new FastOutLinearInInterpolator());
                TransitionManager.beginDelayedTransition(viewCountDownLayout, transitionSet);
            }
            ivCountDown.setVisibility(View.VISIBLE);
        } else {
            // Zero, negative or above-10 values hide the whole countdown layout.
            viewCountDownLayout.setVisibility(View.GONE);
        }
    }

    public void showStudentDialog(final String messageId, final String msgContent, final Room.User user, final boolean hasReport) {
        if (user == null) {
            return;
        }
        // The dialog opens only when getImStatus() returns 2.
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener friendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener inform = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbuseReasonDialog(messageId, msgContent, user);
            }
        };
        boolean isStudent = user.isStudent();
        String[] menus = null;
        View.OnClickListener[] listeners = null;
        // Both branches build the same menu, so for a student hasReport does not change the
        // dialog.
        if (hasReport && isStudent) {
            menus = new String[]{null, "举报"};
            listeners = new View.OnClickListener[]{null, inform};
        } else if (!hasReport && isStudent) {
            menus = new String[]{null, "举报"};
            listeners = new View.OnClickListener[]{null, inform};
        } else {
            return;
        }
        // Any open dialog is dismissed before baseNiceDialog is overwritten, so the activity holds
        // one dialog at a time.
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    public void showTeacherDialog(final String messageId, final String msgContent, final Room.User user, final boolean isSelf, final boolean hasReport) {
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg(messageId, user);
            }
        };
        View.OnClickListener banOneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10 * 60 = 600, matching the ten-minute label.
                banUser(user.id, 10 * 60);
            }
        };
        View.OnClickListener banCourseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 * 60 * 60 = 7200 is used for the whole-lesson ban.
                banUser(user.id, 2 * 60 * 60);
            }
        };
        View.OnClickListener privateMsgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TriggerPrivateMessageEvent(user));
            }
        };
        View.OnClickListener friendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener unbanListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbanUser(user.id);
            }
        };
        String[] menus = null;
        View.OnClickListener[] listeners = null;
        // menus and listeners are parallel arrays: the label at index i runs the listener at index
        // i, so both must be edited together. The delete entry appears only when hasReport is
        // false, and its position depends on isSelf.
        if (isSelf) {
            if (hasReport) {
                menus = new String[]{"私信", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, banCourseListener, unbanListener};
            } else {
                menus = new String[]{"私信", "撤除消息", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, deleteListener, banOneListener, banCourseListener, unbanListener};
            }
        } else {
            if (hasReport) {
                menus = new String[]{"私信", "禁言十分钟", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, banCourseListener, unbanListener};
            } else {
                menus = new String[]{"私信", "禁言十分钟", "撤除消息", "禁言整节课", "解除禁言"};
                listeners = new View.OnClickListener[]{privateMsgListener, banOneListener, deleteListener, banCourseListener, unbanListener};
            }
        }
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    public void showInstructorDialog(final String messageId, final Room.User user) {
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMsg(messageId, user);
            }
        };
        String[] menus = new String[]{"撤除消息"};
        View.OnClickListener[] listeners = new View.OnClickListener[]{deleteListener};
        hideIMDialog();
        baseNiceDialog = DialogUtil.showTwoLineSixBtnDialog(this,
                user.name, "", menus, listeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    protected void hideIMDialog() {
        // The reference is cleared only when the dialog is actually showing.
        // dismissAllowingStateLoss avoids the exception a normal dismiss throws after the instance
        // state has been saved.
        if (baseNiceDialog != null && baseNiceDialog.getDialog() != null && baseNiceDialog.getDialog().isShowing()) {
            baseNiceDialog.dismissAllowingStateLoss();
            baseNiceDialog = null;
        }
    }

    @Override
    public void showDanmuAt(List<AtInfo> atInfos) {
        // Danmaku are skipped in forced fullscreen or OTT mode unless isCustompad is set. Every
        // danmaku method here repeats this guard.
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny();
        boolean hasSmiles = false;
        for (AtInfo info : atInfos) {
            // Type 0 is plain text whose smiley codes are swapped for image spans. hasSmiles turns
            // true once any part contains one.
            if (info.type == 0) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(info.content);
                boolean result = TimSmileUtils.addSmiles(this, spannable);
                if (!hasSmiles && result) {
                    hasSmiles = true;
                }
                spanny.append(spannable);
            }
            if (info.type == 1) {
                // An @mention whose id is "nmb_" plus welcome.id is drawn in blue. hasSmiles is
                // then set too, since that mention carries a span.
                if (info.userId != null && info.userId.equals("nmb_" + welcome.id)) {
                    spanny.append("@" + info.nickName + " ", new ForegroundColorSpan(0xFF00B9FF));
                    hasSmiles = true;
                } else {
                    spanny.append("@").append(info.nickName).append(" ");
                }
            }
        }
        DanMuHelper.getInstance().showDanmu(spanny, Color.WHITE, hasSmiles);
    }

    public void showDanmuOnFlower(Room.User to, Room.User from, int flowers) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        // from and to must not be null, because their names are read directly.
        Spanny spanny = new Spanny()
                .append(from.name).append("送给").append(to.name)
                .append("鲜花").append("[鲜花]",
                        new ImageSpanAlignCenter(this, R.drawable.wx_send_flower));
        DanMuHelper.getInstance().showDanmu(spanny, Color.RED, true);
    }

    private void showDanmuOnUserEnter(Room.User user) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny()
                .append(user.name, new ForegroundColorSpan(0xFF00B9FF)).append("进入教室");
        DanMuHelper.getInstance().showDanmu(spanny, 0xFF00B9FF, true);
    }

    private void showDanmuOnUserLeave(Room.User user) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spanny spanny = new Spanny()
                .append(user.name, new ForegroundColorSpan(0xFF00B9FF)).append("离开教室");
        DanMuHelper.getInstance().showDanmu(spanny, 0xFF00B9FF, true);
    }

    @Override
    protected void showDanmuOfType(String content, int type) {
        // Types other than 1, 2 or 3 are dropped without showing anything.
        if (type == 1) {
            showDanmu(content, Color.WHITE);
        } else if (type == 2) {
            showDanmu(content, Color.RED);
        } else if (type == 3) {
            showDanmu(content, 0xFF00B9FF);
        }
    }

    private void showDanmu(String content, int color) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
        boolean isSmile = TimSmileUtils.addSmiles(this, spannable);
        DanMuHelper.getInstance().showDanmu(spannable, color, isSmile);
    }

    public void setDanmuShow(boolean show) {
        if (!isCustompad && (forceFullscreen || isOtt)) {
            return;
        }
        DanMuHelper.getInstance().setDanmuShow(show);
    }

    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    private void requestRaces() {
        if (TextUtils.isEmpty(race_url)) {
            log("race_url为空");
            return;
        }
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonGet(getRealUrl(race_url))
                .retry(3)
                .map(new Function<JsonObject, Races>() {
                    @Override
                    public Races apply(JsonObject o) throws Exception {
                        log("requestRaces: " + o);
                        return new Gson().fromJson(o, Races.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Races>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Races races) {
                        parseRaces(races);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        log("race_url error: " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void parseRaces(Races races) {
        this.races = races;
        log("race总共场次：" + races.total);
        // The array is sized from races.total, while the scan below walks races.races, so the two
        // counts can differ.
        raceResults = new Races.Result[races.total];
        currentRaceIndex = -1;
        int firstUnstart = -1;
        // The first race whose status is in progress wins at once. Otherwise the earliest
        // not-started race is kept as a fallback. Example: statuses ended, not started, in
        // progress pick index 2; ended, not started, not started pick 1.
        for (int i = 0; i < races.races.size(); i++) {
            if ("进行中".equals(races.races.get(i).status)) {
                currentRaceIndex = i;
                break;
            } else if ("未开始".equals(races.races.get(i).status)) {
                if (firstUnstart == -1) {
                    firstUnstart = i;
                    log("该场未开始：" + i);
                }
            } else {
                log("该场已结束：" + i);
            }
        }
        if (currentRaceIndex == -1) {
            log("未找到进行中场次");
            if (firstUnstart != -1) {
                log("选择下一个未开始场次");
                currentRaceIndex = firstUnstart;
            }
        }
        // Reached only when every listed race has ended or the list is empty. No race is requested
        // and currentRaceIndex stays -1.
        if (currentRaceIndex == -1) {
            log("全部场次都已结束");
            return;
        }
        log("选择场次：" + currentRaceIndex);
        requestRace(currentRaceIndex, true);
    }
}
