/*
 * Runs the overlay of a live classroom screen: the portrait, landscape and full-screen control
 * bars, the stage tag, the teacher and assistant header, and a two-group PK display with member
 * head grids. Main-thread EventBus handlers react to screen mode, stage, group assignment, joins,
 * leaves, flowers and network speed, and most of them read the room from the activity and repaint
 * through fillData or a narrower update. A shared handler carries two messages: one hides the
 * control bar after a delay unless alwaysShowControlBar holds, and the other clears the viewClick
 * flag that debounces taps for one second. onViewCreated must bind views in findView before
 * changeLayout and fillData run, and the head grids are sized once, on the first RoomEvent that
 * reports a nonzero user count.
 */
package com.jalrorix.wangxiao;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.ScoreView;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.dialog.BaseNiceDialog;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.dialog.ViewConvertListener;
import com.jalrorix.commonlib.dialog.ViewHolder;
import com.jalrorix.commonlib.view.emojicon.TimEmojiconMenu;
import com.jalrorix.simplifyspan.SimplifySpanBuild;
import com.jalrorix.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.ControlBarEvent;
import com.jalrorix.wangxiao.event.NetWorkSpeedEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.SyncChatEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.HeadTarget;
import com.jalrorix.wangxiao.view.RankDrawable;
import com.jalrorix.wangxiao.view.WxChatInput;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity, handler and chatInput are not declared here, so they come from the superclass chain;
 * many methods dereference activity and assume the fragment is attached.
 */
public class MainFragment extends InputFragment {
    private static final String TAG = "MainFragment";
    /**
     * What the auto-hide message does: handleMessage either hides the bar or re-arms itself.
     * delayHide removes any pending copy first, so at most one is queued.
     */
    private static final int MSG_HIDE_CONTROL = 100;
    /**
     * Posted one second after a debounced tap. handleMessage then clears viewClick so the next tap
     * is accepted.
     */
    private static final int MSG_VIEW_CLICK = 123;
    /**
     * Corner badges for grid slots 0 to 2. Slots line up with rank because getRankUsers puts each
     * ranked member at the index equal to its rank_in_group.
     */
    private static final int[] RANKS = new int[]{
            R.drawable.wx_rank_first,
            R.drawable.wx_rank_second,
            R.drawable.wx_rank_third
    };
    private ViewGroup rootView;
    private ImageView emojiImg;
    private ImageView danmuBtnSimple;
    private ImageView danmuBtnFull;
    private View backView;
    private View backSimple;
    private View backFull;

    // 是否处于隐藏控制条的锁屏模式
    public boolean isLocked;
    /**
     * In full-screen, findView wires this icon either to lock toggling or to a screen cut,
     * depending on activity flags. With neither feature it is hidden.
     */
    private ImageView lockView;
    private ImageView videoCutFull;
    private ImageView videoCutSimple;
    private View chatLayout;

    // 控制条
    private View controlBarSimple;
    private View controlBarFull;
    private View toolBarSimple;
    private View toolBarFull;
    /**
     * Set by showControlBar and cleared by hideControlBar. toggleControlBar reads it, and so does
     * canShowInputMethod, which means input can open only while the bar is up.
     */
    boolean isBarShow;
    private WxChatInput.InputMode inputMode = WxChatInput.InputMode.NONE; // 键盘输入模式

    private ImageView simpleScreenChangeImg;
    private ImageView fullScreenChangeImg;
    private View topLayout;
    private View liveFullScreenView;
    private View bottomLayout;
    private ImageView headView;
    private TextView titleView;
    private TextView tagView;
    private TextView subtitleFull;
    private TextView infoView;
    private TextView zhujiaoFlowerView;
    private TextView zhujiaoNameView;
    private ImageView zhujiaoHeadView;
    private ImageView aiZhujiaoHeadView;
    private TextView aiZhujiaoNameView;
    private TextView aiZhujiaoFlowerView;
    private LinearLayout userGroupLayout;
    private HeadGridView bottomUngroupHead;
    private ConstraintLayout groupStartLayout;
    private TextView userJoinNumView;
    private HeadGridView headerViewContainer1;
    private HeadGridView headerViewContainer2;
    private ImageView groupPkHeader1;
    private ImageView groupPkHeader2;
    private TextView tvGroupName1;
    private TextView tvGroupSlogan1;
    private TextView tvGroupName2;
    private TextView tvGroupSlogan2;
    private TextView titleFull;
    private TextView tagFull;
    private TextView titleSimple;
    private TextView tagSimple;
    private ImageView ivMyHeader;
    private TextView tvMyGroupName;
    private TextView tvMyGroupScore;
    private ImageView ivPkResult1;
    private ImageView ivPkResult2;
    private ImageView ivPkSuccess1;
    private ImageView ivPkSuccess2;
    private ScoreView bottomScore1;
    private ScoreView bottomScore2;
    private ImageView iv_cache_state;

    /**
     * Current bullet-comment state. Starts on, and danmuOn and danmuOff keep it in step with the
     * activity and both button icons.
     */
    private boolean isDanmuOn = true;
    /**
     * Records the choice made by a tap during the "视频授课" or "课间休息" stage. While it is false,
     * changeDanmuByStage switches comments off whenever those stages are entered.
     */
    private boolean isDanmuOnVideo = false;
    // 工具条
    private HeadGridView fullHeaderContainer1;
    private HeadGridView fullHeaderContainer2;
    private ImageView ivGroupHeader1;
    private TextView toolbarGroupName1;
    private View ivLead1;
    private TextView toolbarGroupScore1;
    private ImageView ivGroupHeader2;
    private TextView toolbarGroupName2;
    private View ivLead2;
    private TextView toolbarGroupScore2;
    private ImageView ivGroupLeadLeft;
    private ImageView ivGroupLeadRight;
    private HeadGridView toolbarUngroupHead;
    private ImageView ivGroupVS;
    private String currentNetSpeedText;
    private int wxVideoCacheState;
    /**
     * One HeadTarget per slot of the ungrouped grids. Both arrays are created with the clamped
     * size in handleEvent, and each entry is created on first use and then reused for later image
     * loads into that slot.
     */
    private HeadTarget[] bottomUngroupHeadTargets;
    private HeadTarget[] toolbarUngroupHeadTargets;

    /*QRCode*/
    private Group groupQrCodeSmall;
    private Group groupQrCode;
    /**
     * Cleared for good by hideQrCode. After that, neither showControlBar nor hideControlBar
     * reveals a QR group again.
     */
    private boolean isShowQrCode = true;

    /**
     * Makes the grid sizing in handleEvent run once. It stays false while the room reports zero
     * users, so a later RoomEvent can still do the sizing.
     */
    private boolean headerSet;
    /**
     * The "more" dialog. showMoreAction builds it on first use and shows the same instance on
     * later calls.
     */
    private AlertDialog dialog;
    /**
     * Debounce flag shared by most tap handlers. A handler sets it, posts MSG_VIEW_CLICK a second
     * later, and ignores taps while it is set.
     */
    private boolean viewClick;
    /**
     * Per-slot targets for the two group grids in the full toolbar and the bottom panel.
     * handleEvent creates them at half the ungrouped size, rounded up.
     */
    private HeadTarget[] fullHeadTargets1;
    private HeadTarget[] fullHeadTargets2;
    private HeadTarget[] bottomHeadTargets1;
    private HeadTarget[] bottomHeadTargets2;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        super.onScreenModeChanged(event);
        getWxActivity().changeDanmuVisible();
        changeLayout(WxUtils.isTablet(activity));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkSpeed(NetWorkSpeedEvent event) {
        if (event != null) {
            switch (event.speedType) {
                case 1:
                    currentNetSpeedText = " 当前网速：差  ";
                    break;
                case 2:
                    currentNetSpeedText = " 当前网速：一般  ";
                    break;
                case 3:
                    currentNetSpeedText = " 当前网速：非常好  ";
                    break;
            }
            wxVideoCacheState = event.cacheType;
            DecimalFormat format = new DecimalFormat("0.00");
            String speedText;
            // A speed of exactly 1 takes the K/s branch and shows as "1024.00 K/s".
            if (event.speed > 1f) {
                speedText = format.format(event.speed) + " M/s";
            } else {
                speedText = format.format(event.speed * 1024f) + " K/s";
            }
            currentNetSpeedText += speedText;
        }
    }

    @Override
    public void onStageTimeTick(Schedule.Stage current, int countDown) {
        if (activity == null) {
            return;
        }
        updateTagViewText(false);
    }

    /**
     * Keeps the bar visible when the sensor is disabled or the stage is "暂停中". It also stays
     * visible in full-screen mode (2) while the emoticon or flower panel or the soft keyboard is
     * open, so controls do not vanish from under an open input.
     */
    private boolean alwaysShowControlBar() {
        return activity.isDisableSensor() || activity.isCurrentStage("暂停中") ||
                (activity.getScreenMode() == 2 && (inputMode == WxChatInput.InputMode.EMOTICON
                        || inputMode == WxChatInput.InputMode.FLOWER || WxUtils.isKeyboardShow(activity)));
    }

    /**
     * Each interaction restarts the countdown, 5 seconds on OTT devices and 3 elsewhere, because
     * any pending hide is removed before the new one is sent.
     */
    void delayHide() {
        handler.removeMessages(MSG_HIDE_CONTROL);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, activity.isOtt ? 5000 : 3000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_HIDE_CONTROL) {
            if (alwaysShowControlBar()) {
                delayHide();
            } else {
                hideControlBar();
            }
            return true;
        } else if (msg.what == MSG_VIEW_CLICK) {
            viewClick = false;
            return true;
        }
        return super.handleMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if (isLocked && activity.isCurrentStage("抢红包准备")) {
            lockUnlock();
        }
        changeDanmuByStage();
        changeStage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAssignGroup(AsignGroupEvent event) {
        Room room = activity.getRoomData();
        updateToolbarUserInfo(room);
        updateGroupedInfo(room);
    }

    /**
     * Forces bullet comments off on entering a video or break stage, unless the viewer turned them
     * on during such a stage (see isDanmuOnVideo). Other stages leave the state unchanged.
     */
    public void changeDanmuByStage() {
        if (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息")) {
            if (!isDanmuOnVideo) {
                danmuOff();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        if (!headerSet) {
            int size = activity.getRoomUserCount();
            if (size != 0) {
                if (size < 10) {
                    size = 10;
                }
                if (size > 18) {
                    size = 18;
                }
                if (activity.isBigClass) {
                    size = 18;
                }
                // Set before any view is touched, so sizing is not repeated even when some grids
                // are null because their stub was never inflated.
                headerSet = true;
                if (bottomUngroupHead != null) {
                    bottomUngroupHead.setSize(size);
                }
                if (toolbarUngroupHead != null) {
                    toolbarUngroupHead.setSize(size);
                }
                bottomUngroupHeadTargets = new HeadTarget[size];
                toolbarUngroupHeadTargets = new HeadTarget[size];
                // Rounding up lets an odd total fit: (13 + 1) / 2 = 7 slots per group.
                size = (size + 1) / 2;
                if (headerViewContainer1 != null) {
                    headerViewContainer1.setSize(size);
                }
                if (headerViewContainer2 != null) {
                    headerViewContainer2.setSize(size);
                }
                if (bottomScore1 != null) {
                    bottomScore1.setSize(size);
                }
                if (bottomScore2 != null) {
                    bottomScore2.setSize(size);
                }
                if (fullHeaderContainer1 != null) {
                    fullHeaderContainer1.setSize(size);
                }
                if (fullHeaderContainer2 != null) {
                    fullHeaderContainer2.setSize(size);
                }
                fullHeadTargets1 = new HeadTarget[size];
                fullHeadTargets2 = new HeadTarget[size];
                bottomHeadTargets1 = new HeadTarget[size];
                bottomHeadTargets2 = new HeadTarget[size];
            }
        }
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;
        initIm(view);
        findView(view);
        changeLayout(false);
        fillData();
        changeDanmuByStage();
        getWxActivity().changeDanmuVisible();
    }

    /**
     * Wires the chat input and the flower-sending panel into the superclass. The emoji menu stub
     * is inflated only when the activity has IM. Emoticon and flower panels start hidden, and
     * initChatInput finishes the setup.
     */
    public void initIm(View view) {
        setImContainer(rootView);
        chatInput = view.findViewById(R.id.chatInput);
        if (getWxActivity().hasIM) {
            chatInput.setVisibility(View.VISIBLE);
            // A ViewStub can be inflated only once. This runs once per view creation, and the
            // inflated menu replaces the stub.
            ViewStub vStub = view.findViewById(R.id.landEmoj);
            TimEmojiconMenu menu = (TimEmojiconMenu) vStub.inflate();
            menu.setVisibility(View.GONE);
            menu.setBackgroundColor(0xFFFFFFFF);
            chatInput.setEmojiconMenu(menu);
        }
        final View flowerLayout = view.findViewById(R.id.flowerLayout);
        final View flowerView = view.findViewById(R.id.iv_send_flower);
        setFlowerLayout(flowerLayout);
        setIvSendFlower(flowerView);
        View role1 = view.findViewById(R.id.sendToTeacher);
        View role2 = view.findViewById(R.id.sendToAssistant);
        View role3 = view.findViewById(R.id.sendToAI);
        final ImageView flowerTeacherImg = view.findViewById(R.id.role1);
        final ImageView flowerAssImg = view.findViewById(R.id.role2);
        final ImageView flowerAiImg = view.findViewById(R.id.role3);
        final TextView rootTip1 = view.findViewById(R.id.roleTip1);
        final TextView rootTip2 = view.findViewById(R.id.roleTip2);
        final TextView rootTip3 = view.findViewById(R.id.roleTip3);
        setSendToTeacher(role1, rootTip1, flowerTeacherImg);
        setSendToAssistant(role2, rootTip2, flowerAssImg);
        setSendToAI(role3, rootTip3, flowerAiImg);

        final TextView flowerNum = view.findViewById(R.id.flowerNum);
        setFlowerNum(flowerNum);
        chatInput.setEmotionVisibility(View.GONE);
        chatInput.setFlowerVisibility(View.GONE);
        initChatInput();
    }

    /**
     * Shows the lock/cut icon only when asked and every other condition holds: stage "视频授课",
     * "课间休息" or "布置作业", full-screen mode, not OTT, and a lock or screen-cut feature present. If
     * all conditions hold but neither feature exists, visibility is left unchanged.
     */
    private void showLockView(boolean controlShouldShow) {
        if (controlShouldShow && (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息") ||
                activity.isCurrentStage("布置作业")) && activity.getScreenMode() == 2 && !activity.isOtt) {
            if (activity.hasLockView || activity.hasScreenCut) {
                lockView.setVisibility(View.VISIBLE);
            }
        } else {
            lockView.setVisibility(View.GONE);
        }
    }

    /**
     * Locking closes any open input panel and hides the bar. Unlocking shows the bar again, and
     * showControlBar restarts the auto-hide timer.
     */
    private void lockUnlock() {
        isLocked = !isLocked;
        lockView.setImageResource(isLocked ?
                R.drawable.wx_lock_screen : R.drawable.wx_unlock_screen);
        if (isLocked) {   // 隐藏控制条
            resetInput();
            hideControlBar();
        } else {
            showControlBar();
        }
    }

    /**
     * Binds every view and click listener. Which optional parts exist depends on activity flags
     * (hasLandScreen, isSchoolInstructor, hasIM, isOtt, isCustompad, forceFullscreen), so fields
     * outside those branches stay null and later code guards them.
     */
    private void findView(View view) {
        lockView = view.findViewById(R.id.lock_land);
        groupQrCodeSmall = view.findViewById(R.id.group_qr_code_small);
        groupQrCode = view.findViewById(R.id.group_qr_code);
        // Lock takes priority: with both features, the icon toggles lock and the screen-cut branch
        // is skipped.
        if (activity.hasLockView && !activity.isOtt) {
            lockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick) {
                        return;
                    }
                    viewClick = true;
                    handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
                    lockUnlock();
                }
            });
        } else if (activity.hasScreenCut && !activity.isOtt) {
            lockView.setImageResource(R.drawable.wx_video_screencut);
            lockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScreenCut();
                }
            });
        } else {
            lockView.setVisibility(View.GONE);
        }

        controlBarFull = view.findViewById(R.id.control_bar_full);
        controlBarSimple = view.findViewById(R.id.control_bar_simple);
        toolBarFull = view.findViewById(R.id.tool_bar_full);
        toolBarSimple = view.findViewById(R.id.tool_bar_simple);
        simpleScreenChangeImg = controlBarSimple.findViewById(R.id.video_fullscreen);
        fullScreenChangeImg = controlBarFull.findViewById(R.id.video_fullscreen);
        fullScreenChangeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFullScreen();
            }
        });
        simpleScreenChangeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFullScreen();
            }
        });

        danmuBtnFull = controlBarFull.findViewById(R.id.video_danmu);
        danmuBtnSimple = controlBarSimple.findViewById(R.id.video_danmu);
        fullHeaderContainer1 = controlBarFull.findViewById(R.id.full_header_container1);
        fullHeaderContainer2 = controlBarFull.findViewById(R.id.full_header_container2);
        ivGroupLeadLeft = controlBarFull.findViewById(R.id.ivGroupLeadLeft);
        ivGroupLeadRight = controlBarFull.findViewById(R.id.ivGroupLeadRight);
        toolbarUngroupHead = controlBarFull.findViewById(R.id.unGroupHeaderContainer);
        ivGroupVS = controlBarFull.findViewById(R.id.iv_group_vs);
        videoCutSimple = controlBarSimple.findViewById(R.id.video_cut);
        videoCutFull = controlBarFull.findViewById(R.id.video_cut);
        chatLayout = controlBarFull.findViewById(R.id.chatLayout);
        ViewStub stub1 = view.findViewById(R.id.main_top_layout);
        ViewStub stub2 = view.findViewById(R.id.main_bottom_layout);
        // Instructors get alternate header and bottom layouts. setLayoutResource must run before
        // inflate, which happens only if the land screen exists.
        if (activity.isSchoolInstructor) {
            stub1.setLayoutResource(R.layout.layout_wx_main_land_header2);
            stub2.setLayoutResource(R.layout.layout_wx_main_land_bottom2);
        }

        // Header and bottom panels exist only with a land screen. Without one, every field bound
        // in this block stays null, which is why updateTopLayout and changeBottom return early.
        if (activity.hasLandScreen()) {
            simpleScreenChangeImg.setImageResource(R.drawable.wx_video_land);
            fullScreenChangeImg.setImageResource(R.drawable.wx_video_land);
            topLayout = stub1.inflate();
            bottomLayout = stub2.inflate();
            headView = topLayout.findViewById(R.id.live_head);
            titleView = topLayout.findViewById(R.id.live_title);
            titleView.setSelected(true);
            tagView = topLayout.findViewById(R.id.live_tag);
            zhujiaoHeadView = topLayout.findViewById(R.id.live_zhujiao_head);
            zhujiaoNameView = topLayout.findViewById(R.id.live_zhujiao_title);
            // The instructor header has a fullscreen button and cache icon instead of back, info,
            // PC and more actions. backView, infoView and the flower views stay null for
            // instructors, and updateTopLayout returns before reaching them.
            if (activity.isSchoolInstructor) {
                iv_cache_state = topLayout.findViewById(R.id.iv_cache_state);
                liveFullScreenView = topLayout.findViewById(R.id.live_action_fullscreen);
                liveFullScreenView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeFullScreen();
                    }
                });
            } else {
                backView = topLayout.findViewById(R.id.live_back);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backPressed();
                    }
                });
                infoView = topLayout.findViewById(R.id.live_info);
                topLayout.findViewById(R.id.live_action_pc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPC();
                    }
                });
                topLayout.findViewById(R.id.live_action_pc_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPC();
                    }
                });

                topLayout.findViewById(R.id.live_action_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreAction();
                    }
                });
                topLayout.findViewById(R.id.live_action_more_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreAction();
                    }
                });
                zhujiaoFlowerView = topLayout.findViewById(R.id.live_zhujiao_flower);
                aiZhujiaoHeadView = topLayout.findViewById(R.id.live_aizhujiao_head);
                aiZhujiaoNameView = topLayout.findViewById(R.id.live_aizhujiao_title);
                aiZhujiaoFlowerView = topLayout.findViewById(R.id.live_aizhujiao_flower);
            }

            userGroupLayout = bottomLayout.findViewById(R.id.wx_fenzu_right_layout);
            userJoinNumView = bottomLayout.findViewById(R.id.wx_fenzu_join_num);
            bottomUngroupHead = bottomLayout.findViewById(R.id.wx_fenzu_group_grid);

            groupStartLayout = bottomLayout.findViewById(R.id.wx_fenzu_right_pk_layout);
            groupPkHeader1 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_header1);
            ivPkResult1 = bottomLayout.findViewById(R.id.wx_fenzu_iv_pk_result1);
            tvGroupName1 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_name1);
            ivPkSuccess1 = bottomLayout.findViewById(R.id.wx_tab_pk_finish1);
            groupPkHeader2 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_header2);
            ivPkResult2 = bottomLayout.findViewById(R.id.wx_fenzu_iv_pk_result2);
            tvGroupName2 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_name2);
            ivPkSuccess2 = bottomLayout.findViewById(R.id.wx_tab_pk_finish2);

            headerViewContainer1 = bottomLayout.findViewById(R.id.group_header_container1);
            headerViewContainer2 = bottomLayout.findViewById(R.id.group_header_container2);
            // Bottom score views exist only for instructors and slogans only for others.
            // updateGroupHead and updateBottomGroups therefore null-check bottomScore and the
            // slogan views.
            if (activity.isSchoolInstructor) {
                bottomScore1 = bottomLayout.findViewById(R.id.group_header_score1);
                bottomScore2 = bottomLayout.findViewById(R.id.group_header_score2);
            } else {
                tvGroupSlogan1 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_slogan1);
                tvGroupSlogan1.setSelected(true);
                tvGroupSlogan2 = bottomLayout.findViewById(R.id.wx_fenzu_bottom_group_slogan2);
                tvGroupSlogan2.setSelected(true);
            }
        }

        // With IM, the full bar gets flower and emoji actions and the simple bar and chat row are
        // shown. Without IM, both are hidden.
        if (activity.hasIM) {
            View flowerActionView = controlBarFull.findViewById(R.id.flower_action);
            flowerActionView.setVisibility(View.VISIBLE);
            flowerActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick) {
                        return;
                    }
                    viewClick = true;
                    handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
                    chatInput.onFlowerClick();
                }
            });
            emojiImg = controlBarFull.findViewById(R.id.emoji_action);
            emojiImg.setVisibility(View.VISIBLE);
            // The emoji button starts disabled when the viewer is banned from IM. setInputEnable
            // can change it later.
            if (activity.im_banned) {
                emojiImg.setEnabled(false);
            } else {
                emojiImg.setEnabled(true);
            }
            emojiImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatInput.onEmojiClick();
                }
            });
            controlBarSimple.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
        } else {
            controlBarSimple.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
        }

        videoCutSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScreenCut();
            }
        });
        videoCutFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScreenCut();
            }
        });
        View videoPC = controlBarFull.findViewById(R.id.video_pc);
        videoPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPC();
            }
        });
        controlBarSimple.findViewById(R.id.video_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPC();
            }
        });

        danmuBtnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDanmuTriggleClick();
            }
        });

        danmuBtnSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDanmuTriggleClick();
            }
        });

        // Custom pads get only the danmu button. Otherwise, unless full-screen is forced, the
        // danmu, fullscreen-toggle and PC buttons are made visible. With forced full-screen they
        // keep their layout defaults.
        if (activity.isCustompad) {
            danmuBtnFull.setVisibility(View.VISIBLE);
        } else if (!activity.forceFullscreen) {
            danmuBtnFull.setVisibility(View.VISIBLE);
            fullScreenChangeImg.setVisibility(View.VISIBLE);
            videoPC.setVisibility(View.VISIBLE);
        }

        backFull = view.findViewById(R.id.wx_tool_back);
        titleFull = view.findViewById(R.id.wx_live_lesson_title);
        subtitleFull = view.findViewById(R.id.wx_live_lesson_subtitle);
        // Instructors show both the class title and lesson subtitle in the full toolbar.
        // updateTitle fills them for everyone.
        if (activity.isSchoolInstructor) {
            titleFull.setVisibility(View.VISIBLE);
            subtitleFull.setVisibility(View.VISIBLE);
        }

        ivGroupHeader1 = view.findViewById(R.id.wx_tool_group_header1);
        toolbarGroupName1 = view.findViewById(R.id.wx_tool_group_name1);
        ivLead1 = view.findViewById(R.id.wx_tool_group_lead1);
        toolbarGroupScore1 = view.findViewById(R.id.wx_tool_group_score1);
        ivGroupHeader2 = view.findViewById(R.id.wx_tool_group_header2);
        toolbarGroupName2 = view.findViewById(R.id.wx_tool_group_name2);
        ivLead2 = view.findViewById(R.id.wx_tool_group_lead2);
        toolbarGroupScore2 = view.findViewById(R.id.wx_tool_group_score2);
        ivMyHeader = view.findViewById(R.id.wx_tool_self_header);
        tvMyGroupName = view.findViewById(R.id.wx_tool_self_group);
        tvMyGroupScore = view.findViewById(R.id.wx_tool_self_score);
        tagFull = view.findViewById(R.id.wx_tool_live_tag);
        backFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        backSimple = toolBarSimple.findViewById(R.id.wx_tool_back_simple);
        titleSimple = toolBarSimple.findViewById(R.id.wx_live_lesson_title_simple);
        tagSimple = toolBarSimple.findViewById(R.id.wx_tool_live_tag_simple);
        backSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // On OTT the back button becomes INVISIBLE, keeping its space, and both lead icons are
        // widened to 55dp. The small QR group appears only for non-instructors with a non-empty
        // scan_url, and the same image goes into the small and big QR views.
        if (activity.isOtt) {
            if (backFull != null) {
                backFull.setVisibility(View.INVISIBLE);
            }
            ViewGroup.LayoutParams params = ivGroupLeadLeft.getLayoutParams();
            params.width = Utils.dp2px(activity, 55.0F);
            ivGroupLeadLeft.setLayoutParams(params);
            params = ivGroupLeadRight.getLayoutParams();
            params.width = Utils.dp2px(activity, 55.0F);
            ivGroupLeadRight.setLayoutParams(params);

            if (!TextUtils.isEmpty(activity.scan_url) && !activity.isSchoolInstructor) {
                groupQrCodeSmall.setVisibility(View.VISIBLE);
                ImageView imageView1 = view.findViewById(R.id.iv_qr_code);
                ImageView imageView2 = view.findViewById(R.id.iv_qr_code_big);
                GlideUtil.loadImage(activity, activity.scan_url, imageView1);
                GlideUtil.loadImage(activity, activity.scan_url, imageView2);
            }
        }
    }

    /**
     * Debounced fullscreen toggle. The activity switches mode, and the resulting
     * ScreenChangedEvent triggers onScreenModeChanged.
     */
    private void changeFullScreen() {
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        activity.changeFullscreen();
    }

    /**
     * The debounce flag is set even when activity is null, so taps in the next second are ignored
     * either way.
     */
    private void onScreenCut() {
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        if (activity != null) {
            activity.onScreenCut();
        }
    }

    /**
     * Every tap restarts the hide timer. In a video or break stage, isDanmuOnVideo records the
     * state the tap produces. Example: comments on in "视频授课", tap → isDanmuOnVideo false and
     * comments off; tap again → true and on, and later stage changes leave them on.
     */
    private void onDanmuTriggleClick() {
        if (activity == null) {
            return;
        }
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        delayHide();
        if (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息")) {
            isDanmuOnVideo = !isDanmuOn;
        }
        if (isDanmuOn) {
            danmuOff();
        } else {
            danmuOn();
        }
    }

    /**
     * Sets the flag, tells the activity, and swaps both buttons' icons, so the simple and full
     * bars always show the same state.
     */
    private void danmuOn() {
        isDanmuOn = true;
        getWxActivity().setDanmuShow(true);
        danmuBtnSimple.setImageResource(R.drawable.wx_video_danmu_on);
        danmuBtnFull.setImageResource(R.drawable.wx_video_danmu_on);
    }

    private void danmuOff() {
        isDanmuOn = false;
        getWxActivity().setDanmuShow(false);
        danmuBtnSimple.setImageResource(R.drawable.wx_video_danmu_off);
        danmuBtnFull.setImageResource(R.drawable.wx_video_danmu_off);
    }

    @Override
    public void showControlBar() {
        isBarShow = true;
        EventBus.getDefault().post(new ControlBarEvent(isBarShow));
        TransitionSet set = new TransitionSet();
        if (isShowQrCode && activity.isOtt && !TextUtils.isEmpty(activity.scan_url) && !activity.isSchoolInstructor) {
            groupQrCode.setVisibility(View.VISIBLE);
        }
        groupQrCodeSmall.setVisibility(View.GONE);
        if (activity.getScreenMode() == 0) {
            // Old devices skip the animation. Otherwise beginDelayedTransition is called before
            // the visibility changes so those changes animate.
            if (!activity.isOldDevice()) {
                set.addTransition(new Fade().addTarget(toolBarSimple));
                set.addTransition(new Fade().addTarget(controlBarSimple));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            toolBarSimple.setVisibility(View.VISIBLE);
            controlBarSimple.setVisibility(View.VISIBLE);
            toolBarFull.setVisibility(View.INVISIBLE);
            controlBarFull.setVisibility(View.INVISIBLE);
        } else if (activity.getScreenMode() == 1) {
            if (!activity.isOldDevice()) {
                set.addTransition(new Fade().addTarget(controlBarSimple));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            if (!activity.isSchoolInstructor) {
                controlBarSimple.setVisibility(View.VISIBLE);
            }
            toolBarFull.setVisibility(View.INVISIBLE);
            controlBarFull.setVisibility(View.INVISIBLE);
            toolBarSimple.setVisibility(View.INVISIBLE);
        } else {    // 全屏显示
            // When locked, the full bars stay hidden. The simple bars are still made invisible and
            // showLockView(true) shows the icon, which remains the only way to unlock.
            final View toBarView = toolBarFull;
            final View simpleBar = toolBarSimple;
            if (!isLocked) {
                if (!activity.isOldDevice()) {
                    set.addTransition(new Slide(Gravity.TOP).addTarget(toBarView));
                    set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarFull));
                    TransitionManager.beginDelayedTransition(rootView, set);
                }
                toBarView.setVisibility(View.VISIBLE);
                controlBarFull.setVisibility(View.VISIBLE);
            }
            controlBarSimple.setVisibility(View.INVISIBLE);
            simpleBar.setVisibility(View.INVISIBLE);
            showLockView(true);
        }

        delayHide();
    }

    @Override
    public void hideControlBar() {
        isBarShow = false;
        EventBus.getDefault().post(new ControlBarEvent(isBarShow));
        TransitionSet set = new TransitionSet();
        if (isShowQrCode && activity.isOtt && !TextUtils.isEmpty(activity.scan_url) && !activity.isSchoolInstructor) {
            groupQrCodeSmall.setVisibility(View.VISIBLE);

        }
        groupQrCode.setVisibility(View.GONE);
        if (activity.getScreenMode() == 0) {
            if (!activity.isOldDevice()) {
                set.addTransition(new Fade().addTarget(toolBarSimple));
                set.addTransition(new Fade().addTarget(controlBarSimple));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            toolBarSimple.setVisibility(View.GONE);
            controlBarSimple.setVisibility(View.GONE);
            toolBarFull.setVisibility(View.GONE);
            controlBarFull.setVisibility(View.GONE);
        } else if (activity.getScreenMode() == 1) {
            if (!activity.isOldDevice()) {
                set.addTransition(new Fade().addTarget(controlBarSimple));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            toolBarSimple.setVisibility(View.GONE);
            controlBarSimple.setVisibility(View.GONE);
            toolBarFull.setVisibility(View.GONE);
            controlBarFull.setVisibility(View.GONE);
        } else {
            // On tablets the full toolbar is animated, elsewhere the simple one. All four are
            // hidden below regardless.
            View toBarView = WxUtils.isTablet(activity) ? toolBarFull : toolBarSimple;
            if (!activity.isOldDevice()) {
                set.addTransition(new Slide(Gravity.TOP).addTarget(toBarView));
                set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarFull));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            toolBarSimple.setVisibility(View.GONE);
            controlBarSimple.setVisibility(View.GONE);
            toolBarFull.setVisibility(View.GONE);
            controlBarFull.setVisibility(View.GONE);
        }
        showLockView(false);
    }

    /**
     * Before hiding, any open emoticon, flower or keyboard input is reset, so no panel is left
     * floating without its bar.
     */
    public void toggleControlBar() {
        if (isBarShow) {
            resetInput();
            hideControlBar();
        } else {
            showControlBar();
        }
    }

    @Override
    public boolean canShowInputMethod() {
        return isBarShow;
    }

    /**
     * Returns early unless Fragment.isVisible holds (added, not hidden, view attached). Repaints
     * the header, titles, the viewer's team line and group panels, then applies stage-dependent
     * layout.
     */
    private void fillData() {
        if (!isVisible()) {
            return;
        }
        Room room = activity.getRoomData();
        updateTopLayout(room);
        updateTitle(room);
        updateToolbarUserInfo(room);
        updateGroupedInfo(room);
        changeStage();
    }

    /**
     * Header panel only, so nothing happens without a land screen. Instructors see the class name
     * and their own avatar and name. Others see "class（lesson）" plus the instructor and AI
     * assistant with flower counts, and the instructor head is hidden if that user is not in the
     * room.
     */
    private void updateTopLayout(Room room) {
        if (!activity.hasLandScreen()) {
            return;
        }
        if (room != null && room.lesson != null) {
            GlideUtil.loadCircleImage(activity, headView, room.lesson.teacher_head_img, R.drawable.wx_default_icon, 0);
            if (activity.isSchoolInstructor) {
                titleView.setText(room.cls.class_name);
                GlideUtil.loadCircleImage(activity, zhujiaoHeadView, activity.welcome.head_img, R.drawable.wx_default_icon, 0);
                zhujiaoNameView.setText(activity.welcome.name);
                return;
            } else {
                titleView.setText(WxUtils.format("%s（%s）", room.cls.class_name, room.lesson.lesson_name));
                Room.User instructor = room.getUser(room.lesson.instructor_id);
                if (instructor != null) {
                    GlideUtil.loadCircleImage(activity, zhujiaoHeadView, room.lesson.instructor_head_img, R.drawable.wx_default_icon, 0);
                    zhujiaoNameView.setText(room.lesson.instructor_name);
                    zhujiaoFlowerView.setText(WxUtils.format("鲜花：%s朵", Utils.formatCount(activity, instructor.flower_count)));
                } else {
                    zhujiaoHeadView.setVisibility(View.INVISIBLE);
                }
                Room.User aiTeacher = room.getUser(room.lesson.AI_instructor_id);
                if (aiTeacher != null) {
                    GlideUtil.loadCircleImage(activity, aiZhujiaoHeadView, room.lesson.AI_instructor_head_img, R.drawable.wx_default_icon, 0);
                    aiZhujiaoNameView.setText(room.lesson.AI_instructor_name);
                    aiZhujiaoFlowerView.setText(WxUtils.format("鲜花：%s朵", Utils.formatCount(activity, aiTeacher.flower_count)));
                }
            }
        }
        // Info line for non-instructors. A missing teacher counts 0 flowers and a null teacher
        // name shows "--". The head count is the size of room.getStudents(true), or 0 when that is
        // null.
        if (room != null && !activity.isSchoolInstructor) {
            List<Room.User> students = room.getStudents(true);
            if (room.lesson != null) {
                Room.User teacher = room.getUser(room.lesson.teacher_id);
                int flowerCount = teacher == null ? 0 : teacher.flower_count;
                infoView.setText(WxUtils.format("授课老师：%s  鲜花：%s朵  上课人数：%d  课堂ID：%d",
                        room.lesson.teacher_name == null ? "--" : room.lesson.teacher_name,
                        Utils.formatCount(activity, flowerCount),
                        students == null ? 0 : students.size(),
                        room.lesson.id));
            } else {
                // With no lesson, only the student count is real and the other fields show "--".
                infoView.setText(WxUtils.format("授课老师：--  鲜花：--  上课人数：%d  课堂ID：--",
                        students == null ? 0 : students.size()));
            }
        }
    }

    /**
     * Each title view is null-checked. setSelected(true) turns on marquee scrolling for long
     * names.
     */
    private void updateTitle(Room room) {
        if (room != null) {
            if (room.cls != null && titleFull != null) {
                titleFull.setText(room.cls.class_name);
                titleFull.setSelected(true);
            }
            if (room.lesson != null) {
                if (subtitleFull != null) {
                    subtitleFull.setText(room.lesson.lesson_name);
                    subtitleFull.setSelected(true);
                }
                if (titleSimple != null) {
                    titleSimple.setText(room.lesson.lesson_name);
                }
            }
        }
    }

    /**
     * tvMyGroupScore stands in for the whole toolbar user block. The viewer's group is looked up
     * by user.group, with a fallback scan of each group's user_id_list. Rank is shown one-based:
     * rank_in_group 0 shows "1" and -1 shows "--". Instructors, or rooms without groups, get
     * placeholders. If the viewer is not in the room, nothing changes.
     */
    private void updateToolbarUserInfo(Room room) {
        if (tvMyGroupScore == null) {
            return;
        }
        if (room != null) {
            Room.User user = room.getUser(activity.welcome.id);
            if (user != null) {
                GlideUtil.loadCircleImage(activity, ivMyHeader, user.head_img, R.drawable.wx_default_icon, 0);
                if (!user.isInstructor() && room.groups != null) {
                    Room.Group group = room.getGroup(user.group);
                    if (group == null) {
                        for (Room.Group g : room.groups) {
                            if (g.user_id_list != null && g.user_id_list.contains(activity.welcome.id)) {
                                group = g;
                                break;
                            }
                        }
                    }
                    if (activity.forceFullscreen) {
                        tvMyGroupName.setText(user.name);
                        tvMyGroupScore.setText(WxUtils.format("所属战队：%s 组内排名：%s", group == null ? "--" : group.name,
                                user.rank_in_group == -1 ? "--" : String.valueOf(user.rank_in_group + 1)));
                    } else {
                        if (user.rank_in_group == -1) {
                            tvMyGroupScore.setText("答题得分：-- 组内排名：--");
                        } else {
                            tvMyGroupScore.setText(WxUtils.format("答题得分：%d分 组内排名：%d", user.current_score, user.rank_in_group + 1));
                        }
                        tvMyGroupName.setText(WxUtils.format("所属战队：%s", group == null ? "--" : group.name));
                    }
                } else {
                    tvMyGroupScore.setText("答题得分：--  组内排名：--");
                    tvMyGroupName.setText("所属战队：--");
                }
            }
        }
    }

    /**
     * Skipped in the pre-class stages "课前预习" and "课程准备中", and does nothing unless there are
     * exactly two groups. A group's score counts only if it has members, so an empty group shows
     * 0.
     */
    private void updateGroupedInfo(Room room) {
        if (activity == null || activity.isCurrentStage("课前预习") || activity.isCurrentStage("课程准备中")) {
            return;
        }
        if (room != null && room.groups != null && room.groups.size() == 2) {
            long score1 = 0;
            long score2 = 0;
            Room.Group group1;
            Room.Group group2;
            Room.User user = room.getUser(activity.welcome.id);
            // Puts the viewer's own group on the left. Example: groups [A, B] with the viewer in B
            // gives group1 = B and group2 = A; a viewer in A or in no group keeps [A, B].
            if (user != null && user.group == room.groups.get(1).id) {
                group1 = room.groups.get(1);
                group2 = room.groups.get(0);
            } else {
                group1 = room.groups.get(0);
                group2 = room.groups.get(1);
            }
            if (group1.user_id_list != null && group1.user_id_list.size() != 0) {
                score1 = group1.score;
            }
            if (group2.user_id_list != null && group2.user_id_list.size() != 0) {
                score2 = group2.score;
            }
            Room.User[] users1 = getRankUsers(group1);
            Room.User[] users2 = getRankUsers(group2);
            if (activity.hasLandScreen()) {
                updateBottomGroups(score1, score2, users1, users2, group1, group2, activity.welcome.id);
            }
            updateToolbarGroups(score1, score2, users1, users2, group1, group2, activity.welcome.id);
        }
    }

    /**
     * Each click callback holds the users array from this refresh. Indexes past it are ignored,
     * because a grid can have more slots than the group has members. Name labels read "80分 A" on
     * the left and "B 75分" on the right for non-instructors.
     */
    private void updateBottomGroups(final long score1, final long score2, final Room.User[] users1, final Room.User[] users2,
                                    Room.Group group1, Room.Group group2, long userId) {
        headerViewContainer1.setClickCallback(new HeadGridView.ItemClickCallback() {
            @Override
            public void onClicked(int index) {
                if (index < users1.length) {
                    clickGroupUser(users1[index]);
                }
            }
        });
        headerViewContainer2.setClickCallback(new HeadGridView.ItemClickCallback() {
            @Override
            public void onClicked(int index) {
                if (index < users2.length) {
                    clickGroupUser(users2[index]);
                }
            }
        });
        updateGroupHead(headerViewContainer1, bottomScore1, bottomHeadTargets1, users1, userId);
        updateGroupHead(headerViewContainer2, bottomScore2, bottomHeadTargets2, users2, userId);
        GlideUtil.loadCircleImage(activity, groupPkHeader1, group1.img, R.drawable.wx_default_icon, 0);
        if (activity.isSchoolInstructor) {
            tvGroupName1.setText(group1.name);
        } else {
            tvGroupName1.setText(WxUtils.format("%d分 %s", score1, group1.name));
        }
        if (tvGroupSlogan1 != null) {
            tvGroupSlogan1.setText(group1.slogan);
        }
        GlideUtil.loadCircleImage(activity, groupPkHeader2, group2.img, R.drawable.wx_default_icon, 0);
        if (activity.isSchoolInstructor) {
            tvGroupName2.setText(group2.name);
        } else {
            tvGroupName2.setText(WxUtils.format("%s %d分", group2.name, score2));
        }
        if (tvGroupSlogan2 != null) {
            tvGroupSlogan2.setText(group2.slogan);
        }
        // In the closing stages (replay building, the red-packet stages, "数据保存中") the leading
        // markers are hidden and the winner badge shows. Example: 80 vs 75 shows ivPkSuccess1
        // only, and a tie shows neither.
        if (!activity.isCurrentStage("回放制作中") && !activity.isCurrentStage("抢红包准备") && !activity.isCurrentStage("抢红包中")
                && !activity.isCurrentStage("抢红包结果") && !activity.isCurrentStage("数据保存中")) {
            if (score1 > score2) {
                ivPkResult1.setVisibility(View.VISIBLE);
                ivPkResult2.setVisibility(View.INVISIBLE);
            } else if (score1 < score2) {
                ivPkResult1.setVisibility(View.INVISIBLE);
                ivPkResult2.setVisibility(View.VISIBLE);
            } else {
                ivPkResult1.setVisibility(View.INVISIBLE);
                ivPkResult2.setVisibility(View.INVISIBLE);
            }
        } else {
            ivPkResult1.setVisibility(View.INVISIBLE);
            ivPkResult2.setVisibility(View.INVISIBLE);
            if (score1 > score2) {
                ivPkSuccess1.setVisibility(View.VISIBLE);
                ivPkSuccess2.setVisibility(View.INVISIBLE);
            } else if (score1 < score2) {
                ivPkSuccess1.setVisibility(View.INVISIBLE);
                ivPkSuccess2.setVisibility(View.VISIBLE);
            } else {
                ivPkSuccess1.setVisibility(View.INVISIBLE);
                ivPkSuccess2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the full-toolbar PK row. The lead arrows are GONE on a tie. Each score label shows the
     * group score passed in, which is 0 for an empty group.
     */
    private void updateToolbarGroups(final long score1, final long score2, final Room.User[] users1, final Room.User[] users2,
                                     Room.Group group1, Room.Group group2, long userId) {
        updateGroupHead(fullHeaderContainer1, null, fullHeadTargets1, users1, userId);
        updateGroupHead(fullHeaderContainer2, null, fullHeadTargets2, users2, userId);
        if (score1 != score2) {
            if (score1 > score2) {
                ivGroupLeadLeft.setVisibility(View.VISIBLE);
                ivGroupLeadRight.setVisibility(View.GONE);
            } else {
                ivGroupLeadLeft.setVisibility(View.GONE);
                ivGroupLeadRight.setVisibility(View.VISIBLE);
            }
        } else {
            ivGroupLeadLeft.setVisibility(View.GONE);
            ivGroupLeadRight.setVisibility(View.GONE);
        }
        GlideUtil.loadCircleImage(activity, ivGroupHeader1, group1.img, R.drawable.wx_default_icon, 0);
        toolbarGroupName1.setText(group1.name);
        toolbarGroupScore1.setText(WxUtils.format("平均得分：%d分", score1));
        GlideUtil.loadCircleImage(activity, ivGroupHeader2, group2.img, R.drawable.wx_default_icon, 0);
        toolbarGroupName2.setText(group2.name);
        toolbarGroupScore2.setText(WxUtils.format("平均得分：%d分", score2));
        // Same stage rule as the bottom panel: the per-group lead markers show only outside the
        // closing stages, and never on a tie.
        if (!activity.isCurrentStage("回放制作中") && !activity.isCurrentStage("抢红包准备") && !activity.isCurrentStage("抢红包中")
                && !activity.isCurrentStage("抢红包结果") && !activity.isCurrentStage("数据保存中")) {
            if (score1 > score2) {
                ivLead1.setVisibility(View.VISIBLE);
                ivLead2.setVisibility(View.INVISIBLE);
            } else if (score1 < score2) {
                ivLead1.setVisibility(View.INVISIBLE);
                ivLead2.setVisibility(View.VISIBLE);
            } else {
                ivLead1.setVisibility(View.INVISIBLE);
                ivLead2.setVisibility(View.INVISIBLE);
            }
        } else {
            ivLead1.setVisibility(View.INVISIBLE);
            ivLead2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Walks grid slots, not users. Slots past the end of users are cleared (no image, no corner,
     * no outline, no score). Null entries, meaning a rank with no member, are skipped and keep
     * what they showed before. Each slot's HeadTarget is created on first use with the user's
     * living flag negated.
     */
    private void updateGroupHead(HeadGridView headGridView, final ScoreView bottomScore, HeadTarget[] targets, final Room.User[] users, long userId) {
        final Drawable def = activity.getResources().getDrawable(R.drawable.wx_default_icon);
        if (targets == null) {
            targets = new HeadTarget[headGridView.getSize()];
        }
        for (int i = 0; i < headGridView.getSize(); i++) {
            if (i >= users.length) {
                headGridView.showImageAtIndex(i, 0);
                headGridView.showCornerViewAtIndex(i, 0);
                headGridView.hideSurroundLine(i);
                if (bottomScore != null)
                    bottomScore.showScoreAtIndex(i, null, 0);
            } else {
                Room.User user = users[i];
                if (user == null) {
                    continue;
                }
                if (targets[i] == null) {
                    targets[i] = new HeadTarget(headGridView, i, !user.living);
                }
                if (bottomScore != null)
                    bottomScore.showScoreAtIndex(i, user.current_score + "分", user.id == userId ? 0xFF00B9FF : 0);
                GlideUtil.loadDrawable(activity, user.head_img, def, def, false, 1, targets[i]);
                // Corner priority: a ranked member in slots 0 to 2 gets a medal, even if it is the
                // viewer. Otherwise the viewer gets the "me" badge and outline. Otherwise, in big
                // classes, a ranked member gets a number badge showing its one-based rank, and
                // everyone else gets the plain stroke.
                if (i < RANKS.length && user.rank_in_group != -1) {
                    headGridView.showCornerViewAtIndex(i, RANKS[i]);
                    headGridView.hideSurroundLine(i);
                } else if (user.id == userId) {
                    headGridView.showCornerViewAtIndex(i, R.drawable.wx_rank_me);
                    headGridView.showSurroundLine(i);
                } else {
                    if (user.rank_in_group != -1 && activity.isBigClass) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_rank_else);
                        RankDrawable rd = new RankDrawable(getResources(), bitmap);
                        rd.setRank(String.valueOf(user.rank_in_group + 1));
                        headGridView.showCornerViewAtIndex(i, rd);
                    } else {
                        headGridView.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
                    }
                    headGridView.hideSurroundLine(i);
                }
            }
        }

    }

    /**
     * Shows at most the last 18 users. Example: 20 users keep indexes 2 to 19 in grid slots 0 to
     * 17. Slots past the list are cleared, and the viewer's slot gets the "me" badge and outline.
     */
    private void updateUnGroupHead(HeadGridView headGridView, HeadTarget[] targets, List<Room.User> userList, long userId) {
        if (userList.size() > 18) {
            userList = userList.subList(userList.size() - 18, userList.size());
        }
        Drawable def = activity.getResources().getDrawable(R.drawable.wx_default_icon);
        if (targets == null) {
            targets = new HeadTarget[headGridView.getSize()];
        }
        for (int i = 0; i < headGridView.getSize(); i++) {
            if (i >= userList.size()) {
                headGridView.showImageAtIndex(i, 0);
                headGridView.showCornerViewAtIndex(i, 0);
                headGridView.hideSurroundLine(i);
            } else {
                Room.User user = userList.get(i);
                if (targets[i] == null) {
                    targets[i] = new HeadTarget(headGridView, i);
                }
                GlideUtil.loadDrawable(activity, user.head_img, def, def, false, 1, targets[i]);
                if (user.id == userId) {
                    headGridView.showCornerViewAtIndex(i, R.drawable.wx_rank_me);
                    headGridView.showSurroundLine(i);
                } else {
                    headGridView.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
                    headGridView.hideSurroundLine(i);
                }
            }
        }
    }

    // 未分组时的头像列表与进入教室人数
    private void updateUnGroupedInfo(Room room) {
        // All students count toward the total, but only living ones are listed. Example: 12
        // students with 9 living gives "9/12人已进入教室" for non-instructors, while instructors see
        // only the living count highlighted.
        if (room == null || room.users == null) {
            return;
        }
        final List<Room.User> userList = new ArrayList<>();
        int totalUserCount = 0;
        for (Room.User user : room.users) {
            if (user.isStudent()) {
                if (user.living) {
                    userList.add(user);
                }
                totalUserCount++;
            }
        }
        Logger.d("未分组用户：" + userList);
        updateUnGroupHead(toolbarUngroupHead, toolbarUngroupHeadTargets, userList, activity.welcome.id);
        if (activity.hasLandScreen()) {
            // Matches the tail kept by updateUnGroupHead, so a tap maps back to the right user.
            // With 20 living users the offset is 2, and slot 0 opens userList[2].
            final int offset = Math.max(0, userList.size() - 18);
            bottomUngroupHead.setClickCallback(new HeadGridView.ItemClickCallback() {
                @Override
                public void onClicked(int index) {
                    if (index + offset < userList.size()) {
                        clickGroupUser(userList.get(index + offset));
                    }
                }
            });
            updateUnGroupHead(bottomUngroupHead, bottomUngroupHeadTargets, userList, activity.welcome.id);
            if (activity.isSchoolInstructor) {
                SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(activity, userJoinNumView);
                simplifySpanBuild.appendNormalText("分组尚未开始，请耐心等待！    ")
                        .appendSpecialUnit(new SpecialTextUnit(String.valueOf(userList.size())).setSpecialTextColor(0xFF00B9FF))
                        .appendNormalText("人已进入教室");
                userJoinNumView.setText(simplifySpanBuild.build());
            } else {
                SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(activity, userJoinNumView);
                simplifySpanBuild.appendNormalText(String.valueOf(userList.size()))
                        .appendSpecialUnit(new SpecialTextUnit("/" + totalUserCount + "人已进入教室").setSpecialTextColor(0xFF999999));
                userJoinNumView.setText(simplifySpanBuild.build());
            }
        }
    }

    /**
     * Orders a group's members for the head grid. A ranked member goes to the slot equal to its
     * zero-based rank_in_group. Unranked members (rank -1) fill the remaining empty slots in
     * order. Example: ids with ranks 1, -1, 0, -1 give [rank0, rank1, unrankedA, unrankedB]. A
     * null group.user_id_list gives an empty array.
     */
    private Room.User[] getRankUsers(Room.Group group) {
        if (group.user_id_list != null) {
            Logger.d(TAG, "GroupName = " + group.name + ", user_id_list = " + group.user_id_list);
        } else {
            return new Room.User[0];
        }
        // Users missing from the room are skipped. Their slot stays null and updateGroupHead
        // leaves it untouched.
        List unRankList = new ArrayList();
        Room.User[] rankUsers = new Room.User[group.user_id_list.size()];
        for (int i = 0; i < group.user_id_list.size(); i++) {
            long userId = group.user_id_list.get(i);
            Room.User user = activity.getRoomData().getUser(userId);
            if (user != null) {
                if (user.rank_in_group == -1) {
                    unRankList.add(user);
                } else if (user.rank_in_group < group.user_id_list.size()) {
                    rankUsers[user.rank_in_group] = user;
                }
            }
        }
        // slot persists across iterations, so each search resumes after the last filled slot
        // instead of rescanning from zero.
        int slot = 0;
        for (int i = 0; i < unRankList.size(); i++) {
            // Unranked users take the empty slots in order, so they never replace a ranked user.
            // With ranks 0 and 1 placed, the first unranked user lands in slot 2.
            while (rankUsers[slot] != null) {
                slot++;
            }
            rankUsers[slot] = (Room.User) unRankList.get(i);
        }
        Logger.d(TAG, "getRankUsers= " + Arrays.toString(rankUsers));
        return rankUsers;
    }

    /**
     * Does nothing until onViewCreated has set rootView. The tag colour and text are refreshed
     * first. Pre-class stages show the ungrouped grid and join count; every other stage shows the
     * group panels.
     */
    private void changeStage() {
        Logger.d("changeStage");
        if (rootView == null) {
            return;
        }
        updateTagViewColor();
        updateTagViewText(true);
        if (activity.isCurrentStage("课前预习") || activity.isCurrentStage("课程准备中")) {
            changeBottom(false);
            changeToolbar(false);
            updateUnGroupedInfo(activity.getRoomData());
        } else if (!activity.isCurrentStage("学员翻牌中") && !activity.isCurrentStage("学员翻牌结果")
                && !activity.isCurrentStage("分组结果公示")){
            changeBottom(true);
            changeToolbar(true);
            updateGroupedInfo(activity.getRoomData());
        } else {
            changeBottom(true);
            changeToolbar(true);
            updateGroupedInfo(activity.getRoomData());
        }
    }

    /**
     * Ungrouped mode hides the VS mark, lead icons and group grids, shows the ungrouped grid, and
     * makes the viewer and group labels INVISIBLE, which keeps their layout space.
     */
    private void changeToolbar(boolean isGrouped) {
        if (tvMyGroupScore == null) {
            return;
        }
        if (isGrouped) {
            ivGroupVS.setVisibility(View.VISIBLE);
            fullHeaderContainer1.setVisibility(View.VISIBLE);
            fullHeaderContainer2.setVisibility(View.VISIBLE);
            toolbarUngroupHead.setVisibility(View.GONE);
            tvMyGroupScore.setVisibility(View.VISIBLE);
            tvMyGroupName.setVisibility(View.VISIBLE);
            ivMyHeader.setVisibility(View.VISIBLE);
            ivGroupHeader1.setVisibility(View.VISIBLE);
            toolbarGroupName1.setVisibility(View.VISIBLE);
            toolbarGroupScore1.setVisibility(View.VISIBLE);
            ivGroupHeader2.setVisibility(View.VISIBLE);
            toolbarGroupName2.setVisibility(View.VISIBLE);
            toolbarGroupScore2.setVisibility(View.VISIBLE);
        } else {
            ivGroupVS.setVisibility(View.GONE);
            ivGroupLeadLeft.setVisibility(View.GONE);
            ivGroupLeadRight.setVisibility(View.GONE);
            fullHeaderContainer1.setVisibility(View.GONE);
            fullHeaderContainer2.setVisibility(View.GONE);
            toolbarUngroupHead.setVisibility(View.VISIBLE);
            tvMyGroupScore.setVisibility(View.INVISIBLE);
            tvMyGroupName.setVisibility(View.INVISIBLE);
            ivMyHeader.setVisibility(View.INVISIBLE);
            ivGroupHeader1.setVisibility(View.INVISIBLE);
            toolbarGroupName1.setVisibility(View.INVISIBLE);
            toolbarGroupScore1.setVisibility(View.INVISIBLE);
            ivGroupHeader2.setVisibility(View.INVISIBLE);
            toolbarGroupName2.setVisibility(View.INVISIBLE);
            toolbarGroupScore2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the bottom panel between the join-count grid and the PK layout. Without a land
     * screen neither exists.
     */
    private void changeBottom(boolean isGrouped) {
        if (!activity.hasLandScreen()) {
            return;
        }
        if (isGrouped) {
            userGroupLayout.setVisibility(View.GONE);
            groupStartLayout.setVisibility(View.VISIBLE);
        } else {
            userGroupLayout.setVisibility(View.VISIBLE);
            groupStartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a tint from the stage: pre-class stages, then video or red-packet-running, then
     * homework or pause, then replay building, and one shared colour for every other stage. The
     * tint goes to the background of each tag view that exists.
     */
    private void updateTagViewColor() {
        ColorStateList colorStateList;
        if (activity.isCurrentStage("课前预习") || activity.isCurrentStage("课程准备中")) {
            colorStateList = ColorStateList.valueOf(0xFF00B9FF);
        } else if (activity.isCurrentStage("视频授课") || activity.isCurrentStage("抢红包中")) {
            colorStateList = ColorStateList.valueOf(0xFFFE555C);
        } else if (activity.isCurrentStage("布置作业") || activity.isCurrentStage("暂停")) {
            colorStateList = ColorStateList.valueOf(0xFF00D1A4);
        } else if (activity.isCurrentStage("回放制作中")) {
            colorStateList = ColorStateList.valueOf(0xFFCCCCCC);
        } else {
            colorStateList = ColorStateList.valueOf(0xFFFEAF5F);
        }
        if (tagView != null) {
            ViewCompat.setBackgroundTintList(tagView, colorStateList);
        }
        if (tagFull != null) {
            ViewCompat.setBackgroundTintList(tagFull, colorStateList);
        }
        if (tagSimple != null) {
            ViewCompat.setBackgroundTintList(tagSimple, colorStateList);
        }
    }

    /**
     * Writes only to tags currently shown, and returns early if none is. When the class has video
     * and resetVideoTime is false, a second line "elapsed/total" is appended. Milliseconds are
     * divided by 1000, so 65000 and 3600000 become 65 and 3600 seconds for makeTimeString.
     */
    private void updateTagViewText(boolean resetVideoTime) {
        Schedule.Stage stage = activity.getCurrentStage();
        if (stage != null) {
            boolean isTagViewShow = tagView != null && tagView.isShown();
            boolean isTagFullShow = tagFull != null && tagFull.isShown();
            boolean isTagSimpleShow = tagSimple != null && tagSimple.isShown();
            if (!isTagViewShow && !isTagFullShow && !isTagSimpleShow) {
                return;
            }
            if (isTagViewShow) {
                tagView.setText(stage.display_name);
            }
            if (isTagFullShow) {
                tagFull.setText(stage.display_name);
            }
            if (isTagSimpleShow) {
                tagSimple.setText(stage.display_name);
            }
            if (activity.hasVideo && !resetVideoTime) {
                long videoTime = getWxActivity().getVideoTime();
                long totalTime = getWxActivity().getVideoDuration();
                String progress = WxUtils.format("\n%s/%s",
                        WxUtils.makeTimeString((int) (videoTime / 1000)),
                        WxUtils.makeTimeString((int) (totalTime / 1000)));
                if (isTagViewShow) {
                    tagView.append(progress);
                }
                if (isTagFullShow) {
                    tagFull.append(progress);
                }
                if (isTagSimpleShow) {
                    tagSimple.append(progress);
                }
            }
        }
    }

    /**
     * Mode 0 is portrait, 2 is full-screen, and any other value gets the landscape layout.
     */
    private void changeLayout(boolean isTablet) {
        if (activity != null) {
            if (activity.getScreenMode() == 0) {
                showPortLayout();
            } else if (activity.getScreenMode() == 2) {
                showFullLayout();
            } else {
                showLandLayout();
            }
        }
    }

    /**
     * Anchors the simple control bar to the bottom of control_layout_port and across the parent.
     * Header and bottom panels are hidden, the bar is shown, and then the lock icon is hidden.
     */
    private void showPortLayout() {
        titleSimple.setVisibility(View.INVISIBLE);
        danmuBtnSimple.setVisibility(View.INVISIBLE);
        if (activity.hasLandScreen()) {
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) controlBarSimple.getLayoutParams();
        layoutParams.bottomToBottom = R.id.control_layout_port;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        controlBarSimple.setLayoutParams(layoutParams);
        showControlBar();
        showLockView(false);
    }

    /**
     * Leaves the simple bar's constraints as they were. In mode 2, showControlBar also brings up
     * the lock icon when allowed.
     */
    private void showFullLayout() {
        titleSimple.setVisibility(View.VISIBLE);
        danmuBtnSimple.setVisibility(View.VISIBLE);
        if (activity.hasLandScreen()) {
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        showControlBar();
    }

    /**
     * Anchors the simple bar to control_layout_land on the bottom and both sides, and shows the
     * header and bottom panels. Instructors get initial focus on the fullscreen button.
     */
    private void showLandLayout() {
        titleSimple.setVisibility(View.VISIBLE);
        danmuBtnSimple.setVisibility(View.VISIBLE);
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) controlBarSimple.getLayoutParams();
        layoutParams.bottomToBottom = R.id.control_layout_land;
        layoutParams.leftToLeft = R.id.control_layout_land;
        layoutParams.rightToRight = R.id.control_layout_land;
        controlBarSimple.setLayoutParams(layoutParams);
        if (activity.hasLandScreen()) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        showControlBar();
        showLockView(false);
        if (activity.isSchoolInstructor) {
            liveFullScreenView.requestFocus();
        }
    }

    /**
     * Debounced back action, shared by the header, full and simple back buttons.
     */
    private void backPressed() {
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        activity.onBackPressed();
    }


    /**
     * Opens a dialog with sign-in instructions. Its first button dismisses the dialog and starts
     * the scanner, and a non-empty scan result is sent to requestPC. dismissAllowingStateLoss
     * avoids an exception if the activity state was already saved.
     */
    private void goToPC() {
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        JalrorixNiceDialog.init()
                .setLayoutId(R.layout.layout_wx_scan_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView textView = holder.getView(R.id.content);
                        Spanny spanny = new Spanny("打开").append("谷歌chrome浏览器", new ForegroundColorSpan(0xFF00B9FF))
                                .append("输入以下网址扫码登录\n").append("https://login.example", new ForegroundColorSpan(0xFFFE555C));
                        textView.setText(spanny);
                        holder.getView(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                activity.onStartScanner(new AbsFunctionActivity.ScannerCallback() {
                                    @Override
                                    public void onScannerResult(String result, String type) {
                                        if (!TextUtils.isEmpty(result)) {
                                            getWxActivity().requestPC(result);
                                        }
                                    }
                                });
                            }
                        });
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                    }
                }).setOutCancel(true).setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(activity.getSupportFragmentManager());
    }

    /**
     * The dialog and its listeners are built on the first call only. Because this method has just
     * set viewClick, option taps are ignored for a second after the dialog opens, and each option
     * re-arms the debounce when used.
     */
    private void showMoreAction() {
        if (viewClick) {
            return;
        }
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        if (dialog == null) {
            FrameLayout rootLayout = (FrameLayout) activity.getWindow().getDecorView();
            View view = getLayoutInflater().inflate(R.layout.wx_more_action_alert, rootLayout, false);
            dialog = new AlertDialog.Builder(activity, R.style.common_corner_dialog).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.show();

            View cancel = view.findViewById(R.id.wx_alert_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // This option only closes the dialog and re-arms the debounce.
            View detect = view.findViewById(R.id.wx_alert_detect);
            detect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    dialog.dismiss();
                    viewClick = true;
                    handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
                }
            });
            View mail = view.findViewById(R.id.wx_alert_kefu);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick) {
                        return;
                    }
                    activity.connectKeFu();
                    dialog.dismiss();
                    viewClick = true;
                    handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
                }
            });

            View change = view.findViewById(R.id.wx_alert_change);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick) {
                        return;
                    }
                    getWxActivity().changeLine();
                    dialog.dismiss();
                    viewClick = true;
                    handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
                }
            });
        } else {
            dialog.show();
        }


    }

    @Override
    public void onUserJoin(NewEnterEvent event) {
        Room room = activity.getRoomData();
        updateTopLayout(room);
        updateUnGroupedInfo(room);
        updateGroupedInfo(room);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        Room room = activity.getRoomData();
        updateTopLayout(room);
        updateUnGroupedInfo(room);
        updateGroupedInfo(room);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveFlower(ReceiveFlowerEvent event) {
        updateTopLayout(activity.getRoomData());
    }


    @Override
    protected void pushEditText(int tag) {
        if (tag == 2) {
            EventBus.getDefault().post(new SyncChatEvent(2, chatInput.getText()));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncText(SyncChatEvent event) {
        if (event.tag != 2) {
            chatInput.setText(event.charSequence);
            chatInput.getEditText().setSelection(event.charSequence.length());
        }
    }

    @Override
    public void onAtMention(Room.User user) {
        if (activity.getScreenMode() == 2)
            insertAtMention(user);
    }

    @Override
    public void atMotion() {
        if (activity.getScreenMode() == 2) {
            showAtDialog();
        }
    }

    @Override
    public void onModeChange(WxChatInput.InputMode mode) {
        this.inputMode = mode;
        delayHide();
    }

    @Override
    public boolean resetInput() {
        if (activity == null || activity.getScreenMode() != 2 || inputMode == WxChatInput.InputMode.NONE) {
            return false;
        }
        chatInput.reset();
        return true;
    }

    /**
     * The click sound plays even when the room is null, but the user detail opens only when room
     * data exists.
     */
    private void clickGroupUser(Room.User clickUser) {
        activity.playSound("07-点击按钮.mp3");
        Room room = activity.getRoomData();
        if (room != null) {
            getWxActivity().showUserDetail(clickUser);
        }
    }

    @Override
    public void setInputEnable(boolean enable) {
        super.setInputEnable(enable);
        emojiImg.setEnabled(enable);
    }

    /**
     * Clearing isShowQrCode stops show and hide from bringing either QR group back for the rest of
     * this fragment's life.
     */
    public void hideQrCode(){
        isShowQrCode = false;
        groupQrCodeSmall.setVisibility(View.GONE);
    }

    public View getFullVideoCatView() {
        return videoCutFull;
    }
    public View getFullBulletView() {
        return danmuBtnFull;
    }

    public ImageView getPortScreenChangeImg() {
        return simpleScreenChangeImg;
    }

    public View getBackSimpleLand() {
        return backSimple;
    }

    public View getIvPadBack() {
        return backFull;
    }
    public View getChatInput() {
        return chatInput;
    }

    /**
     * Returns the simple control bar's screen-change button, the same view as
     * getPortScreenChangeImg.
     */
    public View getLandFullScreenView() {
        return simpleScreenChangeImg;
    }

    public View getControlLayoutLand() {
        return controlBarSimple;
    }

    /**
     * Returns the simple control bar's screen-cut button.
     */
    public View getControlLayoutPort() {
        return videoCutSimple;
    }
}
