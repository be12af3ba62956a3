/*
 * Shows the result of an interrupted group PK round: it decides win, draw or loss by comparing the
 * two groups' average scores, fills the two team cards and the viewer's own score line, plays a
 * sound and then runs a layered animation sequence. onCreateView binds the views, onViewCreated
 * reads the argument and the host activity's summary data, updatePkSummary fills the cards and
 * sets PkResultFlag, and showAllAnim configures the Lottie layers and ribbon GIF for that outcome.
 * A frame listener on the bottom Lottie layer times the entry of the team cards, and their end
 * listeners chain into the beam and avatar effects. onDetach cancels and releases everything,
 * while onStageTimeTick, called from outside, keeps the countdown text current.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CenterImageSpan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class InteruptResultNewFragment extends Fragment {
    /**
     * Outcome codes kept in PkResultFlag; updatePkSummary picks one, and showAllAnim, the frame
     * listener and scaleLottieIcon branch on it.
     */
    private static final int FLAG_SUCCESS = 1;
    private static final int FLAG_DRAW = 2;
    private static final int FLAG_FAIL = 3;
    protected WangXiaoActivity activity;
    private TextView timerView;
    private View tipsView;
    private ImageView groupHead1;
    private TextView groupTitle1;
    private TextView groupScore1;
    private ImageView groupHead2;
    private TextView groupTitle2;
    private TextView groupScore2;

    private ImageView left_me_tag;
    private ImageView right_me_tag;

    private ImageView iv_right_head_bg;
    private ImageView iv_left_head_bg;

    private ConstraintLayout cl_team1_bg;
    private ConstraintLayout cl_team2_bg;

    private TextView myInfoView;
    private ImageView iv_beam;
    private TextView group_info1_name;
    private TextView group_info1_tip;
    private TextView group_info2_name;
    private TextView group_info2_tip;

    private LottieAnimationView lottie_bottom_layer;
    private LottieAnimationView lottie_success_layer;
    /**
     * Asset path pair for the bottom Lottie layer (composition JSON and image folder); showAllAnim
     * applies the composition only when both are non-empty.
     */
    private String lottie_json = "";
    private String lottie_assets = "";
    /**
     * Stays false until the bottom layer's first update frame, so the first-frame work (start
     * time, ribbon reveal) runs once per playback; reset before playing and in onDetach.
     */
    private AtomicBoolean isLottieAnimStart = new AtomicBoolean(false);
    private ObjectAnimator avatarBeamRotateAnim;
    private ObjectAnimator successAvatarScaleAnim;
    private Animation animLeftScale;
    private Animation animRightScale;
    private Animation myInfoScale;
    /**
     * Wall-clock milliseconds of the bottom layer's first frame; the frame listener measures the
     * delay before the team cards enter from it.
     */
    private long lottieAnimStartTime;
    private ObjectAnimator lottieScale1;
    private ObjectAnimator lottieScale2;
    private ObjectAnimator ribbonZoomScale;
    private ObjectAnimator ribbonFade;
    private ConstraintLayout cl_success_avatar;
    /**
     * Read from the arguments bundle; only decides whether the tips view is shown.
     */
    private boolean is_prepare_interrupt;
    private GifImageView gif_ribbon;
    private GifDrawable ribbonGif;
    private ObjectAnimator ribbonScale;

    /**
     * Holds FLAG_SUCCESS until updatePkSummary compares the scores.
     */
    private int PkResultFlag = FLAG_SUCCESS;

    /**
     * Passes the flag through the arguments bundle rather than a field, so the fragment manager
     * restores it if the fragment is recreated.
     */
    public static InteruptResultNewFragment newInstance(boolean is_prepare_interrupt) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_prepare_interrupt", is_prepare_interrupt);
        InteruptResultNewFragment instance = new InteruptResultNewFragment();
        instance.setArguments(bundle);
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_wx_interupt_result_new, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView, so every view field updatePkSummary touches is already bound.
        initData();
    }

    private void initView(View view) {
        lottie_bottom_layer = view.findViewById(R.id.lottie_bottom_layer);
        lottie_success_layer = view.findViewById(R.id.lottie_success_layer);
        gif_ribbon = view.findViewById(R.id.gif_ribbon);
        timerView = (TextView) view.findViewById(R.id.timer_text);
        tipsView = view.findViewById(R.id.interupt_result_tips);

        groupHead1 = (ImageView) view.findViewById(R.id.group_head1);
        groupTitle1 = (TextView) view.findViewById(R.id.group_title1);
        groupScore1 = (TextView) view.findViewById(R.id.group_score1);

        groupHead2 = (ImageView) view.findViewById(R.id.group_head2);
        groupTitle2 = (TextView) view.findViewById(R.id.group_title2);
        groupScore2 = (TextView) view.findViewById(R.id.group_score2);
        myInfoView = view.findViewById(R.id.my_info);

        left_me_tag = view.findViewById(R.id.iv_left_me_tag);
        right_me_tag = view.findViewById(R.id.iv_right_me_tag);
        group_info1_name = view.findViewById(R.id.group_info1_name);
        group_info2_name = view.findViewById(R.id.group_info2_name);
        group_info1_tip = view.findViewById(R.id.group_info1_tip);
        group_info2_tip = view.findViewById(R.id.group_info2_tip);
        cl_team2_bg = view.findViewById(R.id.cl_team2_bg);
        cl_team1_bg = view.findViewById(R.id.cl_team1_bg);
        cl_success_avatar = view.findViewById(R.id.cl_success_avatar);
        iv_right_head_bg = view.findViewById(R.id.iv_right_head_bg);
        iv_left_head_bg = view.findViewById(R.id.iv_left_head_bg);
        iv_beam = view.findViewById(R.id.iv_beam);
    }


    private void initData() {
        // The host must be WangXiaoActivity; when it is null nothing is filled and no animation
        // starts.
        activity = (WangXiaoActivity) getActivity();
        if (activity == null) return;
        if (getArguments() != null)
            is_prepare_interrupt = getArguments().getBoolean("is_prepare_interrupt", false);

        // Screen mode 0 triggers a switch through changeFullscreen; onStageTimeTick repeats the
        // same check on every tick.
        if (activity.getScreenMode() == 0) {
            activity.changeFullscreen();
        }
        // showAllAnim loads fresh instances of these three animations and stores them into these
        // fields when the cards enter, so onDetach cancels whichever instances are current.
        animLeftScale = AnimationUtils.loadAnimation(getContext(), R.anim.team_left_scale_in);
        animRightScale = AnimationUtils.loadAnimation(getContext(), R.anim.team_right_scale_in);
        myInfoScale = AnimationUtils.loadAnimation(getContext(), R.anim.my_info_scale_in);
        List<PkResult> data = activity.getPkSummaryData();
        updatePkSummary(data);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the GIF and recycles its decoded frames before dropping the reference, so the
        // ribbon's memory is released once the fragment leaves.
        if (ribbonGif != null) {
            ribbonGif.stop();
            ribbonGif.recycle();
            ribbonGif = null;
        }

        if (gif_ribbon != null) {
            gif_ribbon.destroyDrawingCache();
            gif_ribbon.clearAnimation();
            gif_ribbon.setVisibility(View.GONE);
            gif_ribbon = null;
        }

        // Each animator is cancelled so no further frames touch views after detach, then the field
        // is nulled so it can be collected.
        if (avatarBeamRotateAnim != null) {
            avatarBeamRotateAnim.cancel();
            avatarBeamRotateAnim = null;
        }

        if (successAvatarScaleAnim != null) {
            successAvatarScaleAnim.cancel();
            successAvatarScaleAnim = null;
        }
        if (lottieScale1 != null) {
            lottieScale1.cancel();
            lottieScale1 = null;
        }
        if (lottieScale2 != null) {
            lottieScale2.cancel();
            lottieScale2 = null;
        }
        if (ribbonScale != null) {
            ribbonScale.cancel();
            ribbonScale = null;
        }
        if (ribbonZoomScale != null) {
            ribbonZoomScale.cancel();
            ribbonZoomScale = null;
        }
        if (ribbonFade != null) {
            ribbonFade.cancel();
            ribbonFade = null;
        }
        // Clearing the flag makes a later playback treat its first frame as a new start again.
        if (isLottieAnimStart != null) {
            isLottieAnimStart.set(false);
        }
        if (animLeftScale != null) {
            animLeftScale.cancel();
            animLeftScale = null;
        }
        if (animRightScale != null) {
            animRightScale.cancel();
            animRightScale = null;
        }
        if (myInfoScale != null) {
            myInfoScale.cancel();
            myInfoScale = null;
        }
        // Removing the update listeners detaches the timing listener, which refers back to this
        // fragment's fields.
        if (lottie_bottom_layer != null) {
            lottie_bottom_layer.cancelAnimation();
            lottie_bottom_layer.removeAllUpdateListeners();
            lottie_bottom_layer.clearAnimation();
            lottie_bottom_layer = null;
        }
        if (lottie_success_layer != null) {
            lottie_success_layer.cancelAnimation();
            lottie_success_layer.removeAllUpdateListeners();
            lottie_success_layer.clearAnimation();
            lottie_success_layer = null;
        }
    }

    /**
     * Fills both team cards from the summary list and decides the outcome; the list must hold at
     * least two entries because indices 0 and 1 are read.
     */
    private void updatePkSummary(List<PkResult> groups_results) {
        if (activity == null) return;
        // Set before the null check, so the tips view follows the argument even when no summary
        // data arrived.
        tipsView.setVisibility(is_prepare_interrupt ? View.VISIBLE : View.GONE);
        if (groups_results == null) {
            Logger.e("groups_results 为空");
            return;
        }
        // The viewer's group always goes to the left card: if the viewer's group equals entry 1's
        // group_id the entries swap. Example: entries A (group 7) and B (group 9) with user.group
        // 9 give myGroup B and otherGroup A; a missing user keeps entry 0 on the left.
        Room.User user = activity.getRoomData().getUser(activity.welcome.id);
        PkResult myGroup;
        PkResult otherGroup;
        if (user != null && user.group == groups_results.get(1).group_id) {
            myGroup = groups_results.get(1);
            otherGroup = groups_results.get(0);
        } else {
            myGroup = groups_results.get(0);
            otherGroup = groups_results.get(1);
        }

        // All outcome layers are hidden first; each branch below re-shows only what its outcome
        // uses.
        lottie_bottom_layer.setVisibility(View.GONE);
        lottie_success_layer.setVisibility(View.GONE);
        gif_ribbon.setVisibility(View.GONE);

        left_me_tag.setVisibility(View.GONE);
        right_me_tag.setVisibility(View.GONE);
        // Strictly greater gives success, strictly smaller gives fail, equal gives draw; e.g. 85
        // vs 80 is success and 80 vs 80 is draw. The left "me" tag is shown in every branch
        // because the viewer's group is always on the left.
        if (myGroup.average_score > otherGroup.average_score) {
            PkResultFlag = FLAG_SUCCESS;
            lottie_bottom_layer.setVisibility(View.VISIBLE);
            lottie_success_layer.setVisibility(View.VISIBLE);
            left_me_tag.setVisibility(View.VISIBLE);
            activity.playSound("interupt_success.mp3");
        } else if (myGroup.average_score < otherGroup.average_score) {
            lottie_bottom_layer.setVisibility(View.VISIBLE);
            left_me_tag.setVisibility(View.VISIBLE);
            PkResultFlag = FLAG_FAIL;
            activity.playSound("interupt_fail.mp3");
        } else {
            lottie_bottom_layer.setVisibility(View.VISIBLE);
            left_me_tag.setVisibility(View.VISIBLE);
            PkResultFlag = FLAG_DRAW;
            activity.playSound("interupt_draw.mp3");
        }
        // The viewer's rank is the entry's position in the list plus one, so the list order is
        // taken as the ranking; e.g. the third entry (index 2) shows rank 3. If no entry matches
        // the viewer's id, the text keeps its layout value.
        if (myGroup.rank != null) {
            for (PkResult.Rank rank : myGroup.rank) {
                if (rank.user_id == activity.welcome.id) {
                    myInfoView.setText(WxUtils.format("我的得分：%d       组内排名：第%s", rank.score, WxUtils.formatInteger(myGroup.rank.indexOf(rank) + 1)));
                }
            }
        }

        // Left card shows myGroup, right card shows otherGroup, both falling back to the default
        // icon while loading or on error.
        GlideUtil.loadImage(activity, myGroup.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, groupHead1);
        groupTitle1.setText(myGroup.name);
        groupScore1.setText(String.valueOf(myGroup.average_score));
        // The top member is named only when the rank list is non-empty, the group average is above
        // zero and the first-ranked member finished the exercise; otherwise name and tip keep
        // their layout state.
        if (myGroup.rank != null && myGroup.rank.size() != 0 && myGroup.average_score > 0 && myGroup.rank.get(0).finished_exercise) {
            PkResult.Rank topUser1 = myGroup.rank.get(0);
            Room.User topUser = activity.getRoomData().getUser(topUser1.user_id);
            group_info1_name.setText(topUser.name);
            group_info1_tip.setVisibility(View.VISIBLE);
        }

        GlideUtil.loadImage(activity, otherGroup.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, groupHead2);
        groupTitle2.setText(otherGroup.name);
        groupScore2.setText(String.valueOf(otherGroup.average_score));
        if (otherGroup.rank != null && otherGroup.rank.size() != 0 && otherGroup.average_score > 0 && otherGroup.rank.get(0).finished_exercise) {
            PkResult.Rank topUser1 = otherGroup.rank.get(0);
            Room.User topUser = activity.getRoomData().getUser(topUser1.user_id);

            group_info2_name.setText(topUser.name);
            group_info2_tip.setVisibility(View.VISIBLE);
        }

        // Must run after PkResultFlag is set, since every animation choice branches on it.
        showAllAnim();
    }

    /**
     * Loads new animation instances on each call, so the hasStarted check in the frame listener
     * refers to this playback only.
     */
    private void showAllAnim() {
        if (activity == null) return;
        final Animation leftAnim = AnimationUtils.loadAnimation(activity, R.anim.team_left_scale_in);
        final Animation rightAnim = AnimationUtils.loadAnimation(activity, R.anim.team_right_scale_in);
        final Animation myInfoAnim = AnimationUtils.loadAnimation(activity, R.anim.my_info_scale_in);
        // The right card and info line only drop their hardware layer at the end; the left card's
        // listener is chosen per outcome because it also chains the follow-up effects.
        rightAnim.setAnimationListener(new ResetLayerAnimationListener(cl_team2_bg));
        myInfoAnim.setAnimationListener(new ResetLayerAnimationListener(myInfoView));
        switch (PkResultFlag) {
            case FLAG_SUCCESS:
                iv_beam.setVisibility(View.VISIBLE);
                iv_right_head_bg.setImageResource(R.drawable.bg_fail_head);
                iv_left_head_bg.setImageResource(R.drawable.bg_success_head);
                // When the left card finishes entering, its layer is dropped and then the beam
                // rotation and avatar enlargement begin together.
                leftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cl_team1_bg.setLayerType(View.LAYER_TYPE_NONE, null);
                        rotateFlash();
                        scaleSuccessAvatar();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // If the ribbon GIF cannot be decoded, ribbonGif stays null and the later ribbon
                // setup and reveal are both skipped.
                try {
                    ribbonGif = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.ribbon));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lottie_json = "images/success/bottom_layer.json";
                lottie_assets = "images/success/bottom_layer";
                // The Strong cache strategy keeps the parsed composition in Lottie's cache so a
                // later load of the same file reuses it.
                lottie_success_layer.setAnimation("images/success/success_layer.json", LottieAnimationView.CacheStrategy.Strong);
                lottie_success_layer.useHardwareAcceleration(true);
                lottie_success_layer.enableMergePathsForKitKatAndAbove(true);

                // Each image asset is read from the success_layer folder; when opening throws or
                // decoding returns null, a 1x1 ALPHA_8 bitmap is returned instead, so Lottie
                // always receives a bitmap, and the stream is closed in every case.
                lottie_success_layer.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                        InputStream is = null;
                        Bitmap bitmap = null;
                        Bitmap defalt_bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                        try {
                            is = LoadResourceUtil.getInstance().open("images/success/success_layer" + File.separator + asset.getFileName());
                            bitmap = BitmapFactory.decodeStream(is);
                            if (bitmap != null) {
                                return bitmap;
                            } else {
                                return defalt_bitmap;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return defalt_bitmap;
                        } finally {
                            try {
                                if (is != null) is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                if (ribbonGif != null) {
                    gif_ribbon.setImageDrawable(ribbonGif);
                    // The ribbon loops ten times at double speed, but the view stays hidden until
                    // the bottom layer's first frame reveals it.
                    ribbonGif.setLoopCount(10);
                    ribbonGif.start();
                    ribbonGif.setSpeed(2.0f);
                }
                // Cleared right before playback so the coming first frame runs the start logic.
                isLottieAnimStart.set(false);
                break;
            // A draw sets both head backgrounds to the draw image and attaches no end listener to
            // the left card, so no beam or avatar effect follows.
            case FLAG_DRAW:
                iv_right_head_bg.setImageResource(R.drawable.bg_draw_head);
                iv_left_head_bg.setImageResource(R.drawable.bg_draw_head);
                lottie_json = "draw_data.json";
                lottie_assets = "images/draw";
                break;
            // On a loss the left card's entry ends with a short bounce of the avatar instead of
            // the beam effects.
            case FLAG_FAIL:
                iv_right_head_bg.setImageResource(R.drawable.bg_success_head);
                iv_left_head_bg.setImageResource(R.drawable.bg_fail_head);
                lottie_json = "fail_data.json";
                lottie_assets = "images/fail";
                leftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cl_team1_bg.setLayerType(View.LAYER_TYPE_NONE, null);
                        springFailAvatar();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }

        // Each of the three outcome branches sets both paths, so the bottom layer gets its
        // composition and image loader here.
        if (!TextUtils.isEmpty(lottie_json) && !TextUtils.isEmpty(lottie_assets)) {
            lottie_bottom_layer.setAnimation(lottie_json, LottieAnimationView.CacheStrategy.Strong);
            lottie_bottom_layer.useHardwareAcceleration(true);
            lottie_bottom_layer.enableMergePathsForKitKatAndAbove(true);

            // Same fallback loading as the success layer, except the folder is read from
            // lottie_assets when each image is fetched.
            lottie_bottom_layer.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    InputStream is = null;
                    Bitmap bitmap = null;
                    Bitmap defalt_bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                    try {
                        is = LoadResourceUtil.getInstance().open(lottie_assets + File.separator + asset.getFileName());
                        bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            return bitmap;
                        } else {
                            return defalt_bitmap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return defalt_bitmap;
                    } finally {
                        try {
                            if (is != null) is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Runs on every animation frame of the bottom layer and drives the rest of the sequence
        // from elapsed time.
        lottie_bottom_layer.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // First frame only: records the start time and, when a ribbon was decoded, starts
                // its scale-in and makes it visible.
                if (!isLottieAnimStart.get()) {
                    lottieAnimStartTime = System.currentTimeMillis();
                    isLottieAnimStart.set(true);
                    if (ribbonGif != null) {
                        scaleRibbon();
                        gif_ribbon.setVisibility(View.VISIBLE);
                    }
                }
                long time = System.currentTimeMillis();
                // The cards enter 800 ms after the first frame on success and 1500 ms otherwise.
                // Example: first frame at 10000, a frame at 10820 triggers on success, while on
                // loss it waits until 11500. After that, hasStarted blocks repeats even though the
                // start time is reset to 0.
                if (time - lottieAnimStartTime >= (PkResultFlag == FLAG_SUCCESS ? 800 : 1500) && !leftAnim.hasStarted()) {
                    // Stored into the fields so onDetach cancels the instances actually playing.
                    animLeftScale = leftAnim;
                    animRightScale = rightAnim;
                    myInfoScale = myInfoAnim;
                    lottieAnimStartTime = 0;
                    scaleLottieIcon();
                    // Hardware layers are used only while the views animate; the listeners
                    // attached earlier set them back to none at the end.
                    cl_team1_bg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    cl_team2_bg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    myInfoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // setAnimation attaches without starting; the visibility changes that follow
                    // trigger the redraw in which the animations begin.
                    cl_team1_bg.setAnimation(leftAnim);
                    cl_team2_bg.setAnimation(rightAnim);
                    myInfoView.setAnimation(myInfoAnim);
                    cl_team1_bg.setVisibility(View.VISIBLE);
                    cl_team2_bg.setVisibility(View.VISIBLE);
                    myInfoView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only a win plays the success overlay on top of the bottom layer.
        lottie_bottom_layer.playAnimation();
        if (PkResultFlag == FLAG_SUCCESS) {
            lottie_success_layer.playAnimation();
        }
    }

    /**
     * 闪光旋转
     */
    private void rotateFlash() {
        // Resetting to 0 first makes the single-value animator turn the beam one full circle, 0 to
        // 360 degrees, over 1500 ms at constant speed.
        iv_beam.setRotation(0);
        ObjectAnimator rotate = ObjectAnimator.ofPropertyValuesHolder(iv_beam,
                PropertyValuesHolder.ofFloat(View.ROTATION, 360));
        rotate.addListener(new ResetLayerAnimatorListener(iv_beam));
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1500);
        rotate.start();
        avatarBeamRotateAnim = rotate;
    }

    /**
     * 头像平缓放大
     */
    private void scaleSuccessAvatar() {
        // Starting from scale 1, the avatar grows to 1.2 over 300 ms and stays enlarged after the
        // animator ends.
        cl_success_avatar.setScaleX(1);
        cl_success_avatar.setScaleY(1);
        ObjectAnimator rotate = ObjectAnimator.ofPropertyValuesHolder(cl_success_avatar,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
        rotate.addListener(new ResetLayerAnimatorListener(cl_success_avatar));
        rotate.setDuration(300);
        if (PkResultFlag != FLAG_SUCCESS)
            rotate.setStartDelay(500);
        rotate.start();
        successAvatarScaleAnim = rotate;
    }

    /**
     * 彩带缩放
     */
    private void scaleRibbon() {
        // The ribbon starts at 30% size and fully transparent, so the visibility change made right
        // after this call shows nothing until the animation runs. After a 200 ms delay it grows to
        // full size and fades in together over 500 ms.
        gif_ribbon.setScaleX(0.3f);
        gif_ribbon.setScaleY(0.3f);
        gif_ribbon.setAlpha(0f);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator sizeAnim = ObjectAnimator.ofPropertyValuesHolder(gif_ribbon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f));
        sizeAnim.setDuration(500);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(gif_ribbon, "alpha", 0F, 1F);
        alphaAnim.setDuration(500);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        ribbonZoomScale = sizeAnim;
        ribbonFade = alphaAnim;

        set.addListener(new ResetLayerAnimatorListener(gif_ribbon));
        set.playTogether(sizeAnim, alphaAnim);
        set.setStartDelay(200);
        set.start();
    }

    /**
     * Lottie 缩放
     */
    private void scaleLottieIcon() {
        // Shrinks the bottom layer to 80% over 500 ms as the cards enter; on success the ribbon
        // and success layer shrink with it so the overlays stay aligned. lottieScale2 holds the
        // ribbon's animator and ribbonScale the success layer's, and onDetach cancels both.
        lottie_bottom_layer.setScaleX(1f);
        lottie_bottom_layer.setScaleY(1f);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new ResetLayerAnimatorListener(lottie_bottom_layer, gif_ribbon, lottie_success_layer));
        ObjectAnimator sizeAnim1 = ObjectAnimator.ofPropertyValuesHolder(lottie_bottom_layer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f));
        lottieScale1 = sizeAnim1;
        if (PkResultFlag == FLAG_SUCCESS) {
            gif_ribbon.setScaleX(1f);
            gif_ribbon.setScaleY(1f);
            lottie_success_layer.setScaleX(1f);
            lottie_success_layer.setScaleY(1f);
            ObjectAnimator sizeAnim2 = ObjectAnimator.ofPropertyValuesHolder(gif_ribbon,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f));
            ObjectAnimator sizeAnim3 = ObjectAnimator.ofPropertyValuesHolder(lottie_success_layer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f));
            lottieScale2 = sizeAnim2;
            ribbonScale = sizeAnim3;
            set.playTogether(sizeAnim1, sizeAnim2, sizeAnim3);
        } else {
            set.play(sizeAnim1);
        }
        // Duration on the set applies to every child animator, so all of them finish together at
        // 500 ms.
        set.setDuration(500);
        set.start();
    }

    /**
     * 头像快速放大后还原
     */
    private void springFailAvatar() {
        // Bounces the avatar by playing 1 to 1.2 and then 1.2 back to 1, each for 100 ms and one
        // after the other, so it ends at its normal size after 200 ms.
        AnimatorSet set = new AnimatorSet();
        PropertyValuesHolder pvScaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f);
        PropertyValuesHolder pvScaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f);
        ObjectAnimator scaleAnimUp = ObjectAnimator.ofPropertyValuesHolder(cl_success_avatar, pvScaleUpX, pvScaleUpY);
        scaleAnimUp.setDuration(100);
        scaleAnimUp.setInterpolator(new LinearInterpolator());
        PropertyValuesHolder pvScaleLowX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f, 1f);
        PropertyValuesHolder pvScaleLowY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f, 1f);
        ObjectAnimator scaleAnimLow = ObjectAnimator.ofPropertyValuesHolder(cl_success_avatar, pvScaleLowX, pvScaleLowY);
        scaleAnimLow.setDuration(100);
        scaleAnimLow.setInterpolator(new LinearInterpolator());

        set.addListener(new ResetLayerAnimatorListener(cl_success_avatar));
        set.playSequentially(scaleAnimUp, scaleAnimLow);
        set.start();
    }


    /**
     * End listener for view Animations that returns the view to no layer once its entry animation
     * finishes.
     */
    private class ResetLayerAnimationListener implements Animation.AnimationListener {
        private View view;

        public ResetLayerAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only a view drawn in a hardware-accelerated window has its layer type set back.
            if (view.isHardwareAccelerated()) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Animator counterpart for one or more views. Since a cancelled Animator still calls
     * onAnimationEnd, the layers are also reset when onDetach cancels an animator.
     */
    private class ResetLayerAnimatorListener implements Animator.AnimatorListener {

        private View[] views;

        public ResetLayerAnimatorListener(View... views) {
            this.views = views;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (views != null) {
                for (View view : views) {
                    if (view.isHardwareAccelerated()) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    /**
     * Called on each schedule tick; it acts only when the ticking stage is the current one and the
     * current stage has the name checked here, and then refreshes the countdown, re-applies
     * fullscreen and hides the status bar on every tick.
     */
    public void onStageTimeTick(Schedule.Stage stage, int remainTime) {
        if (activity == null) return;
        if (stage.equals(activity.getCurrentStage()) && activity.isCurrentStage("中断答题结果公示")) {
            if (timerView != null) {
                // The placeholder text "ICON" is drawn as the centered countdown image, followed
                // by the bold time text that WxUtils.makeTimeString builds from remainTime.
                Spanny spanny = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(WxUtils.makeTimeString(remainTime), new StyleSpan(Typeface.BOLD));
                timerView.setText(spanny);
            }
            if (activity.getScreenMode() == 0) {
                activity.changeFullscreen();
            }
            activity.showStatusBar(false);
        }
    }

}
