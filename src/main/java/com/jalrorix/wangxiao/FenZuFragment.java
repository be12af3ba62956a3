/*
 * Runs a group-assignment screen in which the current user picks one of two face-down cards, sees
 * the group it reveals, and is then shown a panel listing both groups' members. Room data,
 * stage-change events and group-assignment events from the activity drive the screen, and shared
 * flags fix the order: isWashAnim blocks clicks while cards shuffle, userClickedView records the
 * one pick, delayShowAnim defers the reveal until the user's group is known, and isGroupResultShow
 * keeps the detail panel from opening twice. The detail panel is inflated once from a ViewStub,
 * and later updates append only newly arrived members.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.LabelView;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.AnimUtil;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.view.CenterImageSpan;
import com.jalrorix.wangxiao.view.HeadTarget;
import com.jalrorix.wangxiao.view.JumpingBeans;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 展示分组等待、分组结果和小组内成员
 */

public class FenZuFragment extends BaseFragment {
    /**
     * Message id sent by moveCard after 1 s in OTT mode or 3 s otherwise; handleMessage turns it
     * into showGroupDetail(false), and onDestroy removes any pending copy.
     */
    private static final int MSG_GROUP_DETAIL = 101;
    private ImageView cardResultFlash;
    private View groupDetailView;
    private ViewStub groupDetailStub;
    private TextView groupLoadingText;
    private LabelView leftGroupTitleView;
    private TextView leftGroupInfoView;
    private LabelView leftGroupSloganView;
    private LabelView leftGroupNumView;
    private ImageView leftGroupImgView;
    private LabelView rightGroupTitleView;
    private TextView rightGroupInfoView;
    private LabelView rightGroupSloganView;
    private LabelView rightGroupNumView;
    private ImageView rightGroupImgView;
    private JumpingBeans jumpingTvQry;
    private View resultLayout;
    private TextView countTime;
    private ViewGroup rootView;//最外层父布局，切换动画的父布局
    private View groupTipsView;
    private TextView groupDetailBtn;
    private HeadGridView leftGroupView;
    private ScrollView leftScrollView;
    private HeadGridView rightGroupView;
    private ScrollView rightScrollView;
    private View cardFront1;
    private View cardFront2;
    private View cardResultBg;
    private ViewGroup cardLayout1;
    private ViewGroup cardLayout2;
    private ImageView cardLayout1Img;
    private ImageView cardLayout2Img;
    private LabelView cardLayout1Text;
    private LabelView cardLayout2Text;
    /**
     * The card front the user picked. Once it is non-null, clickCard ignores further clicks.
     * animChooseGroup compares it with cardFront1 to decide which card flips.
     */
    private View userClickedView;
    /**
     * Users whose heads fill the left grid, and the list that grid click positions index into.
     * updateGroupDetail assigns it; in big classes it is a subList view of the last ten entries of
     * leftGroupUsers.
     */
    private List<Room.User> left_show_users;
    private List<Room.User> right_show_users;
    /**
     * True from the start of the two opening flips until the shuffle animation ends; clickCard
     * returns early while it is set.
     */
    private boolean isWashAnim;
    /**
     * Set on the first showGroupDetail call and never cleared, so stage events and the delayed
     * message cannot open the panel a second time.
     */
    private boolean isGroupResultShow;
    /**
     * Members added so far, in arrival order. updateGroupDetail checks contains before adding, so
     * a user is not appended twice when it runs again after each assignment event.
     */
    private List<Room.User> leftGroupUsers = new ArrayList<>();
    private List<Room.User> rightGroupUsers = new ArrayList<>();
    /**
     * One HeadTarget per grid slot, created on first use and reused for later loads into that
     * slot; showGroupDetail sizes the arrays to 10 in big classes and 9 otherwise.
     */
    private HeadTarget[] leftHeadTargets;
    private HeadTarget[] rightHeadTargets;
    /**
     * Set when a card is clicked before the user has a group; onGetGroupInfo clears it and runs
     * the reveal once the user's own assignment arrives.
     */
    private boolean delayShowAnim;
    /**
     * Each card's opening flip sets its flag on finishing; reorderAnim starts the shuffle only
     * when both are true, whichever finishes last.
     */
    private boolean card1AnimEnd;
    private boolean card2AnimEnd;

    public static FenZuFragment newInstance() {
        return new FenZuFragment();
    }

    /**
     * Consumes MSG_GROUP_DETAIL and returns true; every other message goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GROUP_DETAIL:
                showGroupDetail(false);
                break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dropping the pending detail message first keeps a delayed showGroupDetail from running
        // after the fragment is destroyed.
        handler.removeMessages(MSG_GROUP_DETAIL);
        super.onDestroy();
        if (jumpingTvQry != null) {
            jumpingTvQry.stopJumping();
        }
    }

    /**
     * When the stage becomes "学员翻牌结果" and the user has neither picked a card nor reached the
     * detail panel, cardFront1 is picked for them. On "分组结果公示" the detail panel opens. Other
     * stages change nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if (activity.isCurrentStage("学员翻牌结果")) {
            if (userClickedView == null && !isGroupResultShow) {
                clickCard(cardFront1);
            }
        } else if (activity.isCurrentStage("分组结果公示")) {
            showGroupDetail(false);
        }
    }

    /**
     * Rewrites the timer text on each tick for three stage names; ticks for other stages leave it
     * as is. The "ICON" text is covered by a CenterImageSpan showing the countdown drawable,
     * followed by the bold time string.
     */
    @Override
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
        if (countTime != null) {
            if (stage.name.equals("学员翻牌中")) {
                Spanny span = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon)).append(WxUtils.makeTimeString(timeLeft), new StyleSpan(Typeface.BOLD));
                countTime.setText(span);
            } else if (stage.name.equals("学员翻牌结果")) {
                countTime.setText("等待其他学员翻牌");
            } else if (stage.name.equals("分组结果公示")) {
                Spanny span = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon)).append(WxUtils.makeTimeString(timeLeft), new StyleSpan(Typeface.BOLD)).append(" 后上课");
                countTime.setText(span);
            }
        }
    }

    /**
     * Every assignment event refreshes the detail panel, which does nothing until it is inflated.
     * Only an event for the current user, arriving after a card was clicked while the group was
     * unknown, starts the reveal. delayShowAnim is cleared first, so the reveal runs once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetGroupInfo(AsignGroupEvent msg) {
        Logger.d("分组：groupId = " + msg.getGroup_id() + ", userId = " + msg.getUser_id());
        activity.playSoundThrottle("02分组-学员进入战队.mp3");
        updateGroupDetail();

        if (activity.welcome.id == msg.getUser_id() && delayShowAnim && userClickedView != null) {
            delayShowAnim = false;
            animChooseGroup(getMyGroup());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_fen_zu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept as the scene root for the slide transition in showGroupDetail.
        rootView = (ViewGroup) view;
        // initView must run first because initStage uses the card views it looks up.
        initView(view);
        initStage();
    }

    /**
     * Looks up the card, timer and button views and wires the click listeners. In non-OTT mode
     * three decorative images are shown and loaded. A click on the root toggles the activity's
     * control bar.
     */
    private void initView(View view) {
        if (!activity.isOtt) {
            ImageView groupStarView = (ImageView) view.findViewById(R.id.card_star);
            ImageView cardLightView = (ImageView) view.findViewById(R.id.card_light);
            ImageView cardPlatformView = (ImageView) view.findViewById(R.id.card_platform);
            groupStarView.setVisibility(View.VISIBLE);
            cardLightView.setVisibility(View.VISIBLE);
            cardPlatformView.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, R.drawable.wx_fenzu_group_star, groupStarView);
            GlideUtil.loadImage(activity, R.drawable.wx_fenzu_card_light, cardLightView);
            GlideUtil.loadImage(activity, R.drawable.wx_fenzu_card_platform, cardPlatformView);
        }
        countTime = view.findViewById(R.id.timer_text);
        groupTipsView = view.findViewById(R.id.group_tips);
        cardFront1 = view.findViewById(R.id.front1);
        cardFront2 = view.findViewById(R.id.front2);
        cardResultBg = view.findViewById(R.id.card_bg);
        cardResultFlash = view.findViewById(R.id.card_flash);
        cardLayout1 = view.findViewById(R.id.group_card1);
        cardLayout1Img = view.findViewById(R.id.group_card1_img);
        cardLayout1Text = view.findViewById(R.id.group_card1_text);
        cardLayout2 = view.findViewById(R.id.group_card2);
        cardLayout2Img = view.findViewById(R.id.group_card2_img);
        cardLayout2Text = view.findViewById(R.id.group_card2_text);
        groupDetailBtn = view.findViewById(R.id.group_detail_btn);
        groupDetailStub = view.findViewById(R.id.group_detail_stub);
        cardFront1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCard(v);
            }
        });
        cardFront2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCard(v);
            }
        });
        groupDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupDetail(false);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleControlBar();
            }
        });
    }

    /**
     * Chooses the opening state. A user whose isInstructor() is true goes straight to the detail
     * panel in waiting mode. A user who already has a group sees it revealed on card 1. Anyone
     * else gets both cards flipped and shuffled, except in OTT mode, where cards stay still and
     * isWashAnim stays false, so clicks work at once. Reads room.groups at indexes 0 and 1, so the
     * room needs at least two groups.
     */
    private void initStage() {
        Room room = activity.getRoomData();
        if (room != null) {
            if (!activity.isOtt) {
                updateGroup1Info(room.groups.get(0));
                updateGroup2Info(room.groups.get(1));
            }
            Room.User user = room.getUser(activity.welcome.id);
            if (user != null && user.isInstructor()) {
                showGroupDetail(true);
                return;
            }
        }

        Room.Group myGroup = getMyGroup();
        if (myGroup != null) {
            showFenzuResult(myGroup);
        } else {
            cardFront1.requestFocus();
            if (!activity.isOtt) {
                isWashAnim = true;
                // The two flips run at once, and each listener sets its own flag and calls
                // reorderAnim; the shuffle starts from whichever listener sees both flags set.
                AnimUtil.flip(cardFront1, cardLayout1, 500, 0, true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        card1AnimEnd = true;
                        reorderAnim();
                    }
                });
                AnimUtil.flip(cardFront2, cardLayout2, 500, 0, true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        card2AnimEnd = true;
                        reorderAnim();
                    }
                });
            }
        }
    }

    /**
     * The activity check covers a fragment that has detached while the flips ran. isWashAnim is
     * cleared only when the shuffle animation ends, so clicks stay blocked for its whole length.
     */
    private void reorderAnim() {
        if (card1AnimEnd && card2AnimEnd) {
            if (activity == null) return;
            activity.playSound("02分组-洗牌.mp3", 3);
            AnimUtil.reorder(cardFront1, cardFront2, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isWashAnim = false;
                }
            });
        }
    }

    /**
     * Loads the group image as a circle, with wx_default_icon as both placeholder and error image,
     * and sets the name on card 1.
     */
    private void updateGroup1Info(Room.Group group) {
        GlideUtil.loadCircleImage(activity, cardLayout1Img, group.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        cardLayout1Text.setText(group.name);
    }

    private void updateGroup2Info(Room.Group group) {
        GlideUtil.loadCircleImage(activity, cardLayout2Img, group.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        cardLayout2Text.setText(group.name);
    }

    /**
     * Hides the cards and tips and shows the detail panel, inflating it on the first call.
     * wait_result only matters on that first inflate: true shows the jumping loading text, false
     * hides it. In non-OTT mode a guide is shown on the left grid after 2 s, and any exception
     * from it is caught and printed.
     */
    private void showGroupDetail(boolean wait_result) {
        if (activity == null) return;
        //防止2个消息，同时调用showGroupDetail
        //一个是 onStageChanged
        //另一个是 handleMessage(MSG_GROUP_DETAIL)
        if (isGroupResultShow) return;
        isGroupResultShow = true;

        activity.playSound("07-点击按钮.mp3");
        groupTipsView.setVisibility(View.GONE);
        groupDetailBtn.setVisibility(View.GONE);
        cardResultFlash.setVisibility(View.GONE);
        cardLayout1.setVisibility(View.GONE);
        cardLayout2.setVisibility(View.GONE);

        if (groupDetailStub != null) {
            if (groupDetailView == null) {
                // After inflate the stub field still holds its reference, so groupDetailView being
                // null is what marks the first call.
                groupDetailView = groupDetailStub.inflate();
                resultLayout = groupDetailView.findViewById(R.id.wx_fenzu_rl_result);
                groupLoadingText = groupDetailView.findViewById(R.id.fenzu_loading);
                leftGroupView = groupDetailView.findViewById(R.id.group_users1);
                leftScrollView = groupDetailView.findViewById(R.id.group_scroll1);
                leftGroupInfoView = groupDetailView.findViewById(R.id.group_info1);
                leftGroupImgView = groupDetailView.findViewById(R.id.group_header1);
                leftGroupTitleView = groupDetailView.findViewById(R.id.group_name1);
                leftGroupSloganView = groupDetailView.findViewById(R.id.group_slogan1);
                leftGroupNumView = groupDetailView.findViewById(R.id.group_num1);
                rightGroupView = groupDetailView.findViewById(R.id.group_users2);
                rightScrollView = groupDetailView.findViewById(R.id.group_scroll2);
                rightGroupInfoView = groupDetailView.findViewById(R.id.group_info2);
                rightGroupImgView = groupDetailView.findViewById(R.id.group_header2);
                rightGroupTitleView = groupDetailView.findViewById(R.id.group_name2);
                rightGroupSloganView = groupDetailView.findViewById(R.id.group_slogan2);
                rightGroupNumView = groupDetailView.findViewById(R.id.group_num2);
                // The target arrays must have at least as many slots as the grid positions filled;
                // big classes set both grids to 10, other classes leave the grid size unchanged
                // and use 9 targets.
                if (activity.isBigClass) {
                    leftGroupView.setSize(10);
                    rightGroupView.setSize(10);
                    leftHeadTargets = new HeadTarget[10];
                    rightHeadTargets = new HeadTarget[10];
                } else {
                    leftHeadTargets = new HeadTarget[9];
                    rightHeadTargets = new HeadTarget[9];
                }
                leftGroupView.setClickCallback(new HeadGridView.ItemClickCallback() {
                    @Override
                    public void onClicked(int position) {
                        // The size check ignores clicks on empty slots past the users shown.
                        if (left_show_users.size() > position) {
                            Room.User user = left_show_users.get(position);
                            clickGroupUser(user, 0);
                        }
                    }
                });
                rightGroupView.setClickCallback(new HeadGridView.ItemClickCallback() {
                    @Override
                    public void onClicked(int position) {
                        if (right_show_users.size() > position) {
                            Room.User user = right_show_users.get(position);
                            clickGroupUser(user, 1);
                        }
                    }
                });
                if (wait_result) {
                    groupLoadingText.setText("学员正在分组中，请等待...");
                    // The range 11 to 14 covers the three trailing dots of the 14-character
                    // loading text, which bounce as a wave once a second.
                    jumpingTvQry = JumpingBeans.with(groupLoadingText)
                            .makeTextJump(11, 14)
                            .setIsWave(true)
                            .setLoopDuration(1000)
                            .build();
                    groupLoadingText.setVisibility(View.VISIBLE);
                } else {
                    groupLoadingText.setVisibility(View.GONE);
                }
            }

            // The slide from the top is skipped on old devices; the panel then appears without
            // animation.
            if (!activity.isOldDevice()) {
                TransitionSet set = new TransitionSet();
                set.addTransition(new Slide(Gravity.TOP).addTarget(groupDetailView));
                TransitionManager.beginDelayedTransition(rootView, set);
            }
            groupDetailView.setVisibility(View.VISIBLE);
            updateGroupDetail();
        }
        if (!activity.isOtt) {
            GuideHelper.hideGuide();
            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {

                }

                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(activity, leftGroupView, GuideInfo.GROUP_RESULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fills both columns of the detail panel and can be called repeatedly. Each call adds users
     * not already collected, appending their info text and scrolling that column down, and then
     * reloads the heads and the headers. It returns early until the panel is inflated or when the
     * room has no groups.
     */
    private void updateGroupDetail() {
        if (groupDetailView != null) {
            Logger.d("updateGroupDetail");
            Room room = activity.getRoomData();
            if (room == null || room.groups == null || room.groups.isEmpty()) return;
            Room.Group showGroup1 = room.groups.get(0);
            Room.Group showGroup2 = room.groups.get(1);
            Room.User user = room.getUser(activity.welcome.id);
            if (user != null) {
                // The current user's group always goes in the left column. Example: if the user's
                // group equals groups[1].id, groups[1] is shown on the left and groups[0] on the
                // right.
                if (user.group == showGroup2.id) {
                    Room.Group g = showGroup1;
                    showGroup1 = showGroup2;
                    showGroup2 = g;
                }
            }
            Drawable drawable = activity.getResources().getDrawable(R.drawable.wx_default_icon);
            if (activity.isBigClass) {//大班课
                for (int i = 0; i < showGroup1.user_id_list.size(); i++) {
                    long userId = showGroup1.user_id_list.get(i);
                    Room.User user1 = room.getUser(userId);
                    if (user1 != null && !leftGroupUsers.contains(user1)) {
                        leftGroupUsers.add(user1);
                        leftGroupInfoView.append(formatUserInfo(user1));
                        scrollToBottom(leftScrollView);
                    }
                }
                for (int i = 0; i < showGroup2.user_id_list.size(); i++) {
                    long userId = showGroup2.user_id_list.get(i);
                    Room.User user1 = room.getUser(userId);
                    if (user1 != null && !rightGroupUsers.contains(user1)) {
                        rightGroupUsers.add(user1);
                        rightGroupInfoView.append(formatUserInfo(user1));
                        scrollToBottom(rightScrollView);
                    }
                }

                //大班课只展示10个
                if (leftGroupUsers.size() > 10) {
                    // Example: with 13 left users this is subList(3, 13), so slots 0 to 9 show
                    // users 3 to 12, the newest ten. The view follows later additions to
                    // leftGroupUsers.
                    left_show_users = leftGroupUsers.subList(leftGroupUsers.size() - 10, leftGroupUsers.size());
                } else {
                    left_show_users = leftGroupUsers;
                }
                for (int i = 0; i < left_show_users.size(); i++) {
                    Room.User user1 = left_show_users.get(i);
                    showLeftUser(leftGroupView, i, user1, drawable);
                }
                if (rightGroupUsers.size() > 10) {
                    right_show_users = rightGroupUsers.subList(rightGroupUsers.size() - 10, rightGroupUsers.size());
                } else {
                    right_show_users = rightGroupUsers;
                }
                for (int i = 0; i < right_show_users.size(); i++) {
                    Room.User user1 = right_show_users.get(i);
                    showRightUser(rightGroupView, i, user1, drawable);
                }
                // The big-class count is the full id-list size, which can exceed the ten heads
                // shown.
                leftGroupNumView.setText(WxUtils.format("%d人已加入队伍", showGroup1.user_id_list.size()));
                rightGroupNumView.setText(WxUtils.format("%d人已加入队伍", showGroup2.user_id_list.size()));
            } else {
                //非大班课全展示
                for (int i = 0; i < showGroup1.user_id_list.size(); i++) {
                    long userId = showGroup1.user_id_list.get(i);
                    Room.User user1 = room.getUser(userId);
                    if (user1 != null && !leftGroupUsers.contains(user1)) {
                        leftGroupUsers.add(user1);
                        // The slot is the user's position in user_id_list, so a listed id with no
                        // User record leaves its slot unfilled instead of shifting later users
                        // left.
                        showLeftUser(leftGroupView, i, user1, drawable);
                        leftGroupInfoView.append(formatUserInfo(user1));
                        scrollToBottom(leftScrollView);
                    }
                }
                left_show_users = leftGroupUsers;
                for (int i = 0; i < showGroup2.user_id_list.size(); i++) {
                    long userId = showGroup2.user_id_list.get(i);
                    Room.User user1 = room.getUser(userId);
                    if (user1 != null && !rightGroupUsers.contains(user1)) {
                        rightGroupUsers.add(user1);
                        showRightUser(rightGroupView, i, user1, drawable);
                        rightGroupInfoView.append(formatUserInfo(user1));
                        scrollToBottom(rightScrollView);
                    }
                }
                right_show_users = rightGroupUsers;
                // Shown as joined/capacity, for example 4/9, where capacity is the grid's
                // getSize().
                leftGroupNumView.setText(WxUtils.format("%d/%d已加入队伍", showGroup1.user_id_list.size(), leftGroupView.getSize()));
                rightGroupNumView.setText(WxUtils.format("%d/%d已加入队伍", showGroup2.user_id_list.size(), rightGroupView.getSize()));
            }
            GlideUtil.loadImage(activity, showGroup1.img, leftGroupImgView);
            leftGroupTitleView.setText(showGroup1.name);
            leftGroupSloganView.setText(showGroup1.slogan);

            GlideUtil.loadImage(activity, showGroup2.img, rightGroupImgView);

            rightGroupTitleView.setText(showGroup2.name);
            rightGroupSloganView.setText(showGroup2.slogan);

        }
    }

    /**
     * The slot index must be below the target array length, 10 or 9. Reusing one target per slot
     * ties each load to the same grid position across refreshes.
     */
    private void showLeftUser(HeadGridView headGridView, int index, Room.User user, Drawable drawable) {
        HeadTarget target = leftHeadTargets[index];
        if (target == null) {
            target = new HeadTarget(headGridView, index, false);
            leftHeadTargets[index] = target;
        }
        // The default drawable is passed as both placeholder and error image, so a failed head
        // load still fills the slot.
        GlideUtil.loadDrawable(activity, user.head_img, drawable, drawable, false, 1, target);
    }

    private void showRightUser(HeadGridView headGridView, int index, Room.User user, Drawable drawable) {
        HeadTarget target = rightHeadTargets[index];
        if (target == null) {
            target = new HeadTarget(headGridView, index, false);
            rightHeadTargets[index] = target;
        }
        GlideUtil.loadDrawable(activity, user.head_img, drawable, drawable, false, 1, target);
    }

    /**
     * The scroll is posted to the handler 100 ms later instead of run at once, after the text
     * appended just before it has been handled.
     */
    private void scrollToBottom(final ScrollView scrollView) {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100);
    }

    private Spanned formatUserInfo(Room.User user) {
        // correct_rate is read as a fraction and truncated after scaling: 0.876 becomes 87, shown
        // as 87% because %% prints a literal percent sign.
        int accuracy = (int) (user.correct_rate * 100.0f);
        // The name is bold and 1.1 times the base size; the appended line keeps the view's normal
        // style and ends with a newline so entries stack.
        Spanny userName = new Spanny(user.name, new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.1f));
        userName.append(WxUtils.format(" 加入战队\n正确率：%d%% 学分：%d分\n", accuracy, user.current_score));
        return userName;
    }

    private void clickGroupUser(Room.User user, int postion) {
        activity.playSound("07-点击按钮.mp3");
        Room room = activity.getRoomData();
        if (room == null) return;
        // postion is 0 for the left grid and 1 for the right. It is mapped to an index into
        // room.groups the same way updateGroupDetail swaps the groups. The detail opens only when
        // that group's id list contains the user.
        Room.User me = room.getUser(activity.welcome.id);
        // Example: if the current user is in groups[1], a left-grid click (postion 0) checks
        // groups[1] and a right-grid click checks groups[0].
        int index = (me != null && me.group == room.groups.get(1).id) ? 1 - postion : postion;
        if (room.groups.get(index).user_id_list.contains(user.id)) {
            getWxActivity().showUserDetail(user);
        }
    }

    /**
     * The click sound plays even when the click is ignored during the shuffle. Only the first
     * accepted click is recorded. The reveal runs now if the group is known, otherwise it waits
     * for onGetGroupInfo. chooseGroup is asked of the activity in both cases.
     */
    private void clickCard(View v) {
        Logger.d("clickCard");
        activity.playSound("02分组-点击卡牌.mp3");
        if (isWashAnim) {
            return;
        }
        if (userClickedView == null) {
            userClickedView = v;
            Room.Group myGroup = getMyGroup();
            if (myGroup != null) {
                animChooseGroup(myGroup);
            } else {
                delayShowAnim = true;
            }
            chooseGroup();
        }
    }

    /**
     * Used when the user already has a group on entry: the result always goes on card 1. In
     * non-OTT mode card 1 flips, then moves, and card 2 is hidden.
     */
    private void showFenzuResult(Room.Group group) {
        updateGroup1Info(group);
        if (activity.isOtt) {
            cardLayout2.setVisibility(View.GONE);
        } else {
            AnimUtil.flip(cardFront1, cardLayout1, 500, 0, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    moveCard(cardLayout1, cardFront1);
                    cardLayout2.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The group is drawn on whichever card the user clicked, and the other result card is hidden.
     * In OTT mode both fronts hide and the result card appears at once, with no flip, before
     * moving.
     */
    private void animChooseGroup(Room.Group group) {
        Logger.d("animChooseGroup");
        if (userClickedView == cardFront1) {
            updateGroup1Info(group);
            if (activity.isOtt) {
                cardFront1.setVisibility(View.INVISIBLE);
                cardFront2.setVisibility(View.INVISIBLE);
                cardLayout1.setVisibility(View.VISIBLE);
                moveCard(cardLayout1, cardFront1);
                cardLayout2.setVisibility(View.GONE);
            } else {
                AnimUtil.flip(cardFront1, cardLayout1, 500, 0, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        moveCard(cardLayout1, cardFront1);
                        cardLayout2.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            updateGroup2Info(group);
            if (activity.isOtt) {
                cardFront1.setVisibility(View.INVISIBLE);
                cardFront2.setVisibility(View.INVISIBLE);
                cardLayout2.setVisibility(View.VISIBLE);
                moveCard(cardLayout2, cardFront2);
                cardLayout1.setVisibility(View.GONE);
            } else {
                AnimUtil.flip(cardFront2, cardLayout2, 500, 0, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        moveCard(cardLayout2, cardFront2);
                        cardLayout1.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Moves the revealed card between the two horizontal guidelines and hides its front face
     * (cardBg). Both paths end by sending MSG_GROUP_DETAIL, 1 s later in OTT mode with no
     * animation, otherwise 3 s after the ChangeBounds move finishes, when the flash and detail
     * button appear.
     */
    private void moveCard(final ViewGroup cardLayout, final View cardBg) {
        if (activity == null) return;
        activity.playSound("02分组-翻牌结果.mp3");
        if (activity.isOtt) {
            groupTipsView.setVisibility(View.GONE);
            cardBg.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(MSG_GROUP_DETAIL, 1000);
        } else {
            GlideUtil.loadImage(activity, R.drawable.wx_fenzu_group_card_bg, cardResultFlash);
            TransitionSet set = new TransitionSet().addTransition(new ChangeBounds()).addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    cardResultFlash.setVisibility(View.VISIBLE);
                    groupDetailBtn.setVisibility(View.VISIBLE);
                    groupTipsView.setVisibility(View.GONE);
                    cardBg.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_GROUP_DETAIL, 3000);
                }
            });
            // The transition has to begin before the layout params below change, so ChangeBounds
            // records the old bounds and animates the move.
            TransitionManager.beginDelayedTransition(cardLayout, set);
        }
        cardResultBg.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cardLayout.getLayoutParams();
        lp.topToTop = R.id.h_guideline1;
        lp.bottomToBottom = R.id.h_guideline2;
        cardLayout.setLayoutParams(lp);
    }

    /**
     * Returns null when there is no room data or the current user is not in it, otherwise whatever
     * room.getGroup returns for the user's group id. Callers treat null as not yet assigned.
     */
    private Room.Group getMyGroup() {
        Room room = activity.getRoomData();
        if (room != null) {
            Room.User user = room.getUser(activity.welcome.id);
            if (user != null) {
                return room.getGroup(user.group);
            }
        }
        return null;
    }

    private void chooseGroup() {
        // Forwards the pick to the hosting activity, and does nothing when getWxActivity() returns
        // null.
        if (getWxActivity() != null) {
            getWxActivity().chooseGroup();
        }
    }
}
