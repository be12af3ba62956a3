/*
 * Shows the end-of-race result screen and picks one of three layouts from the race result: the
 * player's own pass with a score, a pageable grid of the other winners, or a no-winner panel.
 * onViewCreated binds the views, and onGetRaceResult later chooses the branch, plays the matching
 * sound and starts the pop-in, flash and confetti effects. AvatarPagerAdapter splits the winners
 * into pages of ten, and each page hosts a RecyclerView fed by AvatarRecyclerViewAdapter.
 * mShowAnim is shared by all pages and controls whether avatars animate in. onDestroy cancels the
 * delayed confetti timer and the endlessly rotating flash.
 */
package com.valletix.wangxiao_plugin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.valletix.wangxiao_base.LabelView;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.BaseFragment;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.WangXiaoActivity;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CompetitionResultFragment extends BaseFragment {
    private LabelView mTvCountDown;
    private LabelView mTvMeScore;
    private LabelView mTvOtherScore;
    private LabelView mTvCount;
    private ImageView mIvShare;
    private ImageView mIvResult;
    private ImageView mIvFlash;
    private ViewPager mViewPager;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private Bitmap mShareBitmap;
    private ConstraintLayout mClRoot;
    private Group mGroupPass;
    private Group mGroupFail;
    private Group mGroupOnlooker;
    private RxTimerUtil mDelay;
    /**
     * Set once a pager page with index 2 or higher is instantiated and never reset, so from then
     * on every avatar bound on any page skips the entrance animation.
     */
    private boolean mIsShareNow;
    private boolean mShowAnim;
    /**
     * Kept so onDestroy can cancel it, because its rotation repeats forever.
     */
    private AnimatorSet mFlashSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_competition_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // OTT mode gets a flat green background instead of the drawable; it also suppresses the
        // share button and confetti elsewhere.
        if (activity.isOtt) {
            view.setBackgroundColor(Color.parseColor("#66BB6A"));
        } else {
            view.setBackgroundResource(R.drawable.wx_interupt_bg);
        }
        mViewPager = view.findViewById(R.id.vp);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        if (activity instanceof WangXiaoActivity) {
            // Seeds the countdown from the activity so the label is not blank before the first
            // onRaceTimeTick arrives.
            mTvCountDown.setText(WxUtils.makeTimeString(((WangXiaoActivity) activity).getRaceCountdown()));
        }
        mClRoot = view.findViewById(R.id.cl_root);
        // The empty listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views behind this fragment.
        mClRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mIvResult = view.findViewById(R.id.iv_win);
        mIvFlash = view.findViewById(R.id.iv_win_bg);
        mGroupOnlooker = view.findViewById(R.id.group_onlooker);
        mGroupPass = view.findViewById(R.id.group_pass);
        mGroupFail = view.findViewById(R.id.group_all_fail);
        mIvPrevious = view.findViewById(R.id.iv_previous);
        mIvShare = view.findViewById(R.id.iv_share);
        mIvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager ignores out-of-range indexes, and the arrows are hidden on the first
                // and last pages anyway.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        mIvNext = view.findViewById(R.id.iv_next);
        mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        mTvMeScore = view.findViewById(R.id.tv_me_score);
        mTvOtherScore = view.findViewById(R.id.tv_other_score);
        mTvCount = view.findViewById(R.id.tv_count);
    }

    @Override
    public void onGetRaceResult(final Races.Result result) {
        // A null pager means the view has not been created yet, so the result is dropped rather
        // than touching unbound views.
        if (mViewPager == null) {
            return;
        }
        // Both arrows start hidden; only the multi-page onlooker branch shows them again.
        mIvPrevious.setVisibility(View.GONE);
        mIvNext.setVisibility(View.GONE);
        if (result != null) {
            // A positive own reward score takes the pass branch; zero or less falls through to
            // show the other winners or the no-winner panel.
            if (result.me.reward.score > 0) {
                if (activity instanceof WangXiaoActivity) {
                    activity.playSound("01预习-自己胜利" + ".mp3");
                }
                mGroupPass.setVisibility(View.VISIBLE);
                if (!activity.isOtt) {
                    mIvShare.setVisibility(View.VISIBLE);
                }
                mTvMeScore.setText(String.valueOf(result.me.reward.score));
                showPassAnim();
                // The listener captures the final result so sharing uses this race's own entry
                // even if a later result arrives.
                mIvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof WangXiaoActivity) {
                            ((WangXiaoActivity) activity).shareRaceImage(result.me);
                        }
                    }
                });
            } else {
                // Onlooker branch: at least one other winner exists, so their avatars are shown
                // ten per page.
                if (result.winners != null && result.winners.size() > 0) {
                    if (activity instanceof WangXiaoActivity) {
                        activity.playSound("01预习-他人胜利" + ".mp3");
                    }
                    mTvCount.setText("本场" + result.winners.size() + "位学员闯关成功！每人获得");
                    // Only the first winner's score is shown, matching the label text that says
                    // each winner got the same reward.
                    mTvOtherScore.setText(String.valueOf(result.winners.get(0).reward.score));
                    mViewPager.setAdapter(new AvatarPagerAdapter(result.winners));
                    // Keeps one page on each side alive, so pages 0 and 1 are built up front and
                    // get the entrance animation.
                    mViewPager.setOffscreenPageLimit(1);
                    mGroupOnlooker.setVisibility(View.VISIBLE);
                    // More than ten winners means at least two pages, so the next arrow is needed
                    // from the start; with exactly ten there is one page.
                    if (result.winners.size() > 10) {
                        mIvNext.setVisibility(View.VISIBLE);
                    }
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            mIvPrevious.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
                            // Hides next on the last page; for 23 winners getCount is 3, so next
                            // disappears when position is 2.
                            mIvNext.setVisibility(position + 1 != mViewPager.getAdapter().getCount() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    ////////////////////////彩屑////////////////////////
                    mDelay = new RxTimerUtil();
                    // Confetti for onlookers starts 2000 ms later; the timer is kept in mDelay so
                    // onDestroy can cancel it before it fires on a dead fragment.
                    mDelay.timer(2000, new RxTimerUtil.IRxNext() {
                        @Override
                        public void onFinish() {
                            scatterFlowers(mClRoot, mClRoot);
                        }

                        @Override
                        public void onTick(Long number) {

                        }
                    });
                    ////////////////////////彩屑////////////////////////
                } else {
                    if (activity instanceof WangXiaoActivity) {
                        activity.playSound("01预习-无人胜利" + ".mp3");
                    }
                    // No winners at all, and the player did not score, so only the failure group
                    // is shown.
                    mGroupFail.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int remainTime) {
        super.onStageTimeTick(stage, remainTime);
    }

    @Override
    public void onRaceTimeTick(Races.Race mRace, int remainTime) {
        // Ticks can arrive before onViewCreated has bound the label, hence the null check.
        if (mTvCountDown != null) {
            mTvCountDown.setText(WxUtils.makeTimeString(remainTime));
        }
    }

    /**
     * Pops the result image in with a bouncy spring on both axes, then reveals a spinning flash
     * behind it and triggers confetti on the next draw.
     */
    private void showPassAnim() {
        mIvResult.setVisibility(View.VISIBLE);
        // Both scales start at 0 so the springs grow the image to full size from nothing.
        mIvResult.setScaleX(0);
        mIvResult.setScaleY(0);
        SpringAnimation animX = new SpringAnimation(mIvResult, SpringAnimation.SCALE_X, 1);
        animX.getSpring().setStiffness(1200f);
        animX.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY);
        // The flash is chained only to the X spring; Y uses an identical spring, so both settle at
        // about the same time. The canceled flag is not checked, so the flash also starts if the
        // spring is cancelled.
        animX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                mIvFlash.setVisibility(View.VISIBLE);
                mIvFlash.setScaleX(0);
                mIvFlash.setScaleY(0);
                mIvFlash.setRotation(0);
                AnimatorSet flashSet = new AnimatorSet();
                ObjectAnimator flashAnim = ObjectAnimator.ofPropertyValuesHolder(mIvFlash,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
                flashAnim.setDuration(200);
                ObjectAnimator rotateAnim = ObjectAnimator.ofPropertyValuesHolder(mIvFlash,
                        PropertyValuesHolder.ofFloat(View.ROTATION, 360));
                rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setDuration(10000);
                // The 200 ms scale-up runs first, then the 10-second linear full turn repeats with
                // RESTART, giving an endless steady spin.
                flashSet.play(flashAnim).before(rotateAnim);
                mFlashSet = flashSet;
                flashSet.start();
            }
        });
        SpringAnimation animY = new SpringAnimation(mIvResult, SpringAnimation.SCALE_Y, 1);
        animY.getSpring().setStiffness(1200f);
        animY.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY);
        animX.start();
        animY.start();

        ////////////////////////彩屑////////////////////////
        mGroupPass.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() { //此方法被调用多次
                // The listener removes itself on its first call, because pre-draw fires on every
                // frame and would otherwise start confetti repeatedly.
                mGroupPass.getViewTreeObserver().removeOnPreDrawListener(this);
                scatterFlowers(mClRoot, mClRoot);
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
        ////////////////////////彩屑////////////////////////
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LabelView lvName;
        ImageView ivAvatar;
        ImageView ivBottom;
        ImageView ivAvatarBg;

        public ViewHolder(View itemView) {
            super(itemView);
            lvName = itemView.findViewById(R.id.lv_name);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            ivBottom = itemView.findViewById(R.id.iv_bottom);
            ivAvatarBg = itemView.findViewById(R.id.iv_avatar_bg);
        }
    }

    /**
     * Binds one page's slice of winners; data is set by instantiateItem before
     * notifyDataSetChanged, and getItemCount treats unset data as empty.
     */
    class AvatarRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Races.Winner> data;

        public void setData(List<Races.Winner> winners) {
            this.data = winners;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_competition_result_user_info, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            holder.lvName.setText(data.get(position).name);
            GlideUtil.loadImage(getContext(), data.get(position).thumbnail, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, holder.ivAvatar);
            // Once mShowAnim is set, items only get their name and avatar and appear in place at
            // full opacity.
            if (mShowAnim) {
                return;
            }
            // Three springs pull the bottom, avatar and avatar background back to translation 0
            // with an upward start velocity of -2000, giving a low-stiffness, bouncy rise.
            final SpringAnimation animbAvatarBg1 = new SpringAnimation(holder.ivBottom, DynamicAnimation.TRANSLATION_Y, 0);
            animbAvatarBg1.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
            animbAvatarBg1.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            animbAvatarBg1.setStartVelocity(-2000);
            final SpringAnimation animbAvatar = new SpringAnimation(holder.ivAvatar, DynamicAnimation.TRANSLATION_Y, 0);
            animbAvatar.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
            animbAvatar.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            animbAvatar.setStartVelocity(-2000);
            final SpringAnimation animbAvatarBg2 = new SpringAnimation(holder.ivAvatarBg, DynamicAnimation.TRANSLATION_Y, 0);
            animbAvatarBg2.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
            animbAvatarBg2.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            animbAvatarBg2.setStartVelocity(-2000);

            // Each piece starts 300 px lower and fully transparent; the springs and fade below
            // bring them back to place.
            holder.ivBottom.setTranslationY(300);
            holder.ivBottom.setAlpha(0);
            holder.ivAvatar.setTranslationY(300);
            holder.ivAvatar.setAlpha(0);
            holder.ivAvatarBg.setTranslationY(300);
            holder.ivAvatarBg.setAlpha(0);
            // A single 0-to-1 animator drives the alpha of all three views together over 600 ms.
            final ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(600);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.ivBottom.setAlpha((float) animation.getAnimatedValue());
                    holder.ivAvatar.setAlpha((float) animation.getAnimatedValue());
                    holder.ivAvatarBg.setAlpha((float) animation.getAnimatedValue());
                }
            });
            // Staggered start: after 500 ms the bottom piece rises and the fade begins, then after
            // another 200 ms the avatar and its background rise.
            holder.ivBottom.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animbAvatarBg1.start();
                    valueAnimator.start();
                    holder.ivAvatar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animbAvatar.start();
                            animbAvatarBg2.start();
                        }
                    }, 200);
                }
            }, 500);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    /**
     * Pages hold up to ten winners each; each page is a fresh view with its own RecyclerView and
     * adapter.
     */
    class AvatarPagerAdapter extends PagerAdapter {
        private List<Races.Winner> data;

        public AvatarPagerAdapter(List<Races.Winner> winners) {
            this.data = winners;
        }

        @Override
        public int getCount() {
            // Ceiling division by ten; for example, 23 winners gives 23 / 10 + 1 = 3 pages and 20
            // winners gives 2.
            return data.size() % 10 == 0 ? data.size() / 10 : data.size() / 10 + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Building page 2 or later turns off avatar animation for all later binds through the
            // shared flag.
            if (position > 1) {
                mShowAnim = true;
            }
            View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_compettion_winner, container, false);
            RecyclerView recyclerView = pageView.findViewById(R.id.recyclerView);
            int start, end;
            // Full page: for position 0 of 23 winners, 10 <= 23, so the slice is 0 to 10. Last
            // partial page: position 2 gives 30 > 23, so the slice is 20 to 20 + 3 = 23.
            if ((position + 1) * 10 <= data.size()) { //当前页是满页
                end = (position + 1) * 10;
                start = position * 10;
            } else { //当前页是半页
                start = position * 10;
                // A partial page occurs only when the size is not a multiple of ten, so the
                // remainder here is never zero.
                end = start + data.size() % 10;
            }
            AvatarRecyclerViewAdapter adapter = new AvatarRecyclerViewAdapter();
            recyclerView.setAdapter(adapter);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
            // With five or fewer winners there is one page, and the grid uses one column per
            // winner so the row is centred; width and height percentages shrink as columns grow,
            // so avatars stay similar in size.
            if (data.size() <= 5) { //只有1页且居中
                int spanCount = end - start;
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
                if (spanCount == 1) {
                    // One winner: width 1 × 2 / 5 = 0.4 of the parent, full height.
                    layoutParams.matchConstraintPercentWidth = spanCount * 1.0f * 2f / 5f;
                    layoutParams.matchConstraintPercentHeight = 1;
                } else if (spanCount == 2) {
                    // Two winners: width 2 × 1.5 / 5 = 0.6, height 0.75.
                    layoutParams.matchConstraintPercentWidth = spanCount * 1.0f * 1.5f / 5f;
                    layoutParams.matchConstraintPercentHeight = 0.75f;
                } else if (spanCount == 3) {
                    // Three winners: width 3 × 1.2 / 5 = 0.72, height 0.6.
                    layoutParams.matchConstraintPercentWidth = spanCount * 1.0f * 1.2f / 5f;
                    layoutParams.matchConstraintPercentHeight = 0.6f;
                } else {
                    // Four or five winners: width 0.8 or 1.0, height 0.5.
                    layoutParams.matchConstraintPercentWidth = spanCount * 1f / 5f;
                    layoutParams.matchConstraintPercentHeight = 0.5f;
                }
            } else {
                // More than five winners always uses a five-column grid, so a full page of ten
                // forms two rows.
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 5));
            }
            // Reassigns the modified params so the percentage changes are applied.
            recyclerView.setLayoutParams(layoutParams);
            adapter.setData(data.subList(start, end));
            adapter.notifyDataSetChanged();
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are added to the container directly in instantiateItem, so they must be
            // removed the same way here.
            container.removeView((View) object);
        }
    }

    /**
     * 彩屑
     */
    private void scatterFlowers(ViewGroup viewGroup, View topView) {
        // Skipped on old devices and in OTT mode, and when there is no container to draw into.
        if (viewGroup == null || activity.isOldDevice() || activity.isOtt) {
            return;
        }
        final List<Bitmap> confettiBitmaps = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, halving memory for the eight decoded
        // confetti bitmaps at the cost of transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_01, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_02, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_03, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_04, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_05, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_06, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_07, options));
        confettiBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.wx_race_fragment_08, options));

        // Velocities and the start offset are converted from dp, so the effect looks the same
        // across screen densities.
        int minVelocityY = Utils.dp2px(activity, 50);
        int maxVelocityY = Utils.dp2px(activity, 100);
        int topHeight = Utils.dp2px(activity, 36);

        ConfettiSource source = new ConfettiSource((viewGroup.getWidth() - topView.getWidth()) / 2, -topHeight,
                topView.getWidth() + (viewGroup.getWidth() - topView.getWidth()) / 2, -topHeight);
        new ConfettiManager(getContext(), new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                // Each confetto is one of the eight bitmaps chosen uniformly at random.
                int index = random.nextInt(confettiBitmaps.size());
                return new BitmapConfetto(confettiBitmaps.get(index));
            }
        }, source, viewGroup)
                .setVelocityX(0, maxVelocityY).setVelocityY(minVelocityY, maxVelocityY)
                .setInitialRotation(180, 180).setRotationalAcceleration(360, 180)
                .setTargetRotationalVelocity(360).setNumInitialCount(0).setEmissionDuration(1500)
                .setEmissionRate(50).animate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending timer keeps the delayed confetti from running after the fragment
        // is destroyed.
        if (mDelay != null) {
            mDelay.cancel();
        }
        // The rotation repeats infinitely, so it would keep running unless cancelled here.
        if (mFlashSet != null) {
            mFlashSet.cancel();
        }
    }
}
