/*
 * Runs the red-packet grab stage of a live room: it decides whether the viewer may grab, rains
 * star, rain and red-packet confetti over the countdown area, and plays an open-and-reveal
 * sequence when a red packet is tapped. Access comes either from the activity's cached user flag
 * or from a HongBaoAccessEvent, and both paths end in prepareUI, which sets up danmaku only for
 * viewers without access and then tries to start the rain. The rain waits, through 100 ms handler
 * retries, until the countdown layout has a measured width, and animStarted limits it to one run.
 * A tap leads through a move transition, a 3D flip, a split-and-slide transition and a
 * MSG_HONGBAO_RESULT message that shows the amount held in moneyCount.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.CustomConfettiManager;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.ClickableConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.jalrorix.simplifyspan.SimplifySpanBuild;
import com.jalrorix.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.danmu.AcFunDanmakuParser;
import com.jalrorix.wangxiao.danmu.BackgroundCacheStuffer;
import com.jalrorix.wangxiao.danmu.CenterAlignImageSpan;
import com.jalrorix.wangxiao.event.HongBaoAccessEvent;
import com.jalrorix.wangxiao.event.HongBaoContentEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CenterImageSpan;
import com.jalrorix.wangxiao.view.Rotate3DAnimation;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HongBaoFragment extends BaseFragment implements ConfettoGenerator, View.OnClickListener {


    /**
     * Message code for retrying the rain start while the countdown layout still has no measured
     * width.
     */
    private static final int START_HONGBAO_ANIM = 200;
    /**
     * Width captured by the pre-draw listener in onViewCreated; zero means the layout is not
     * measured yet, and setHongBaoingUI then reschedules itself.
     */
    private int measuredWidth;
    private ImageView hongBao, hongBaoSplit1, hongBaoSplit2, hongBaoSplit3;
    private View hongBaoFlash;
    private TextView tvContinueHongBao, tvHongBaoContent, tvHongbBaoMoney, countTime;
    private DanmakuContext danmakuContext;
    /**
     * The three confetti bitmaps are decoded in startHongBaoAnim, drawn by generateConfetto and
     * released by recycleBitmap when the confetti animation ends.
     */
    private Bitmap starBitmap;
    private Bitmap rainBitmap;
    private Bitmap hongbaoBitmap;
    private WangXiaoActivity activity;
    private ViewGroup rootView;
    private DanmakuView mDanmakuView;
    private AcFunDanmakuParser mParser;
    private FrameLayout hongBaoContainer, viewCountDownLayout;
    /**
     * Message code posted after the split red packet finishes sliding, to fill in and show the
     * result.
     */
    private static final int MSG_HONGBAO_RESULT = 1;
    /**
     * hongBaoShowing is true from a successful tap until "continue" is pressed and blocks a second
     * tap meanwhile. hongBaoAccess starts true, so until an answer arrives taps are treated as
     * allowed and no danmaku is set up.
     */
    private boolean hongBaoShowing, hongBaoAccess = true;
    /**
     * Set once the rain has been started so later stage changes or retries do not start a second
     * confetti manager.
     */
    private boolean animStarted;
    /**
     * Starts at 1 and is post-incremented on each opened red packet, so successive openRedPacket
     * calls pass 1, 2, 3 and so on.
     */
    private int hongbaoId = 1;
    /**
     * Amount in hundredths (calMoney divides it by 100); written by HongBaoContentEvent and reset
     * to 0 when the result is dismissed.
     */
    private long moneyCount;
    private int count;

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int time) {
        // Acts only in the stage named "抢红包中"; countTime is null until initView has run.
        if (stage.name.equals("抢红包中") && countTime != null) {
            countTime.setVisibility(View.VISIBLE);
            // The "ICON" placeholder is covered by a centered countdown icon span, followed by the
            // formatted time in bold.
            Spanny textSpan = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                    .append(WxUtils.makeTimeString(time), new StyleSpan(Typeface.BOLD));
            countTime.setText(textSpan);
        }
    }

    public static HongBaoFragment newInstance() {
        return new HongBaoFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // Re-running the access check also ends in setHongBaoingUI, so entering the grab stage
        // starts the rain if it has not started yet.
        getHongBaoAccess();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles the two message codes this fragment posts to handler; other codes go to the base
        // class.
        switch (msg.what) {
            case START_HONGBAO_ANIM:
                setHongBaoingUI();
                return true;
            case MSG_HONGBAO_RESULT:
                handleSingleHongBao();
                // The "continue" button appears only after the result text is filled in, and
                // pressing it resets the view through showSingleHongBao(false).
                tvContinueHongBao.setVisibility(View.VISIBLE);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    /**
     * A zero amount shows the empty-packet wording with a large bold label; any other amount shows
     * the value at size 40 and the unit at size 20, both bold orange-red. The flash view follows
     * hongBaoShowing.
     */
    private void handleSingleHongBao() {
        if (moneyCount == 0) {
            tvHongBaoContent.setText("很遗憾抢红包环节抢到");
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(activity, tvHongbBaoMoney);
            SpecialTextUnit unit = new SpecialTextUnit("空红包").setTextSize(40)
                    .useTextBold();
            simplifySpanBuild.appendSpecialUnit(unit);
            tvHongbBaoMoney.setText(simplifySpanBuild.build());
        } else {
            tvHongBaoContent.setText("恭喜抢红包环节抢到");
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(activity, tvHongbBaoMoney);
            float money = calMoney(moneyCount);
            SpecialTextUnit unit1 = new SpecialTextUnit(money + "").setTextSize(40)
                    .setSpecialTextColor(0xffE94900)
                    .useTextBold();
            SpecialTextUnit unit2 = new SpecialTextUnit("元").setTextSize(20)
                    .setSpecialTextColor(0xffE94900)
                    .useTextBold();
            simplifySpanBuild.appendSpecialUnit(unit1)
                    .appendSpecialUnit(unit2);
            tvHongbBaoMoney.setText(simplifySpanBuild.build());
        }
        hongBaoFlash.setVisibility(hongBaoShowing ? View.VISIBLE : View.GONE);
    }

    /**
     * Formats hundredths with the fewest decimals needed: 500 gives 5.0, 150 gives 1.5 (rounded
     * half-up to one place), 123 gives 1.23 (two places).
     */
    private float calMoney(long moneyCount) {
        Logger.d("红包", "红包金额：" + moneyCount);
        float money;
        if (moneyCount % 100 == 0) {
            // Integer division is exact here because this branch only runs for multiples of 100.
            money = moneyCount / 100;
        } else if (moneyCount % 10 == 0) {
            // The float quotient is wrapped in BigDecimal and rounded so float noise such as
            // 1.4999 becomes 1.5.
            BigDecimal bigMonty = new BigDecimal((float) moneyCount / 100);
            money = bigMonty.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            BigDecimal bigMonty = new BigDecimal((float) moneyCount / 100);
            money = bigMonty.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return money;
    }

    private void getHongBaoAccess() {
        if (activity == null) {
            return;
        }
        // Once access was fetched, the answer lives on the room user, so it is read from there
        // instead of asking again.
        if (activity.hasGetAccess) {
            Room.User user = activity.getRoomData().getUser(activity.welcome.id);
            if (user != null) {
                // An unknown user leaves hongBaoAccess at its current value.
                hongBaoAccess = user.allowed_to_hong_bao;
            }
            LoggerUtil.d("红包权限：has get hongbaoAccess, " + hongBaoAccess + ", user = " + user);
            prepareUI();
        } else {
            // When a HongBaoAccessEvent later arrives, onGetHongBaoAccess sets hasGetAccess, so
            // later calls take the cached branch above.
            activity.getHongBaoAccess();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a WangXiaoActivity; any other host throws
        // ClassCastException here.
        activity = (WangXiaoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_hong_bao, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the access check, because prepareUI and setHongBaoingUI read
        // them.
        initView(view);
        getHongBaoAccess();
        // The listener stays registered until a non-zero width is seen; returning true lets each
        // draw proceed.
        viewCountDownLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                measuredWidth = viewCountDownLayout.getMeasuredWidth();
                if (measuredWidth != 0) {
                    viewCountDownLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mDanmakuView != null) {
            // The danmaku view is released only if the layout supplied one.
            mDanmakuView.release();
        }
        super.onDestroy();
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // Draws 0 to 9: 0 and 1 give a star (20%), 2 and 3 give rain (20%), 4 to 9 give a
        // clickable red packet (60%).
        int nextInt = random.nextInt(10);
        Logger.d("红包", "创建Bitmap");
        if (nextInt < 2) {
            return new BitmapConfetto(starBitmap);
        } else if (nextInt < 4) {
            return new BitmapConfetto(rainBitmap);
        } else {
            // Only red packets are ClickableConfetto, so only they reach onConfettoClick; they
            // carry tag 1.
            return new ClickableConfetto(hongbaoBitmap, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetHongBaoAccess(final HongBaoAccessEvent event) {
        if (activity == null) {
            return;
        }
        // Marks access as fetched so getHongBaoAccess takes its cached branch next time.
        activity.hasGetAccess = true;
        Room.User user = activity.getRoomData().getUser(activity.welcome.id);
        // Only the exact string "YES" grants access; null or any other value denies it.
        hongBaoAccess = "YES".equals(event.access);
        if (user != null) {
            // Keeps the cached user flag in line with the event, since getHongBaoAccess reads it
            // from there.
            user.allowed_to_hong_bao = hongBaoAccess;
        }
        Logger.d("红包权限，user = " + user + ", " + hongBaoAccess);
        prepareUI();
    }

    private void prepareUI() {
        // Danmaku is shown only to viewers who cannot grab, outside forced fullscreen, and set up
        // once (danmakuContext non-null guards repeats).
        if (!hongBaoAccess && !activity.forceFullscreen && danmakuContext == null) {
            initDanmu();
        }
        setHongBaoingUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetHongBaoContent(final HongBaoContentEvent event) {
        // Only stored here; handleSingleHongBao and onTransitionEnd read it later when the result
        // is shown.
        moneyCount = event.count;
        Logger.d("红包金额", "红包金额 = " + moneyCount);
    }

    private void flipHongBao() {
        // Runs once with no repeat; its end continues the reveal in onTransitionEnd.
        Rotate3DAnimation anim = new Rotate3DAnimation();
        anim.setRepeatCount(0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onTransitionEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hongBao.startAnimation(anim);
    }

    private void onTransitionEnd() {
        // The sound and, below, the split3 image depend on whether the stored amount is zero.
        if (moneyCount == 0) {
            activity.playSound("05抢红包-抢到空红包.mp3");
        } else {
            activity.playSound("05抢红包-抢到有钱的红包.mp3");
        }
        tvHongBaoContent.setVisibility(View.VISIBLE);
        hongBaoSplit3.setImageResource(moneyCount == 0 ? R.drawable.wx_hongbao_split3 : R.drawable.wx_hongbao_split4);
        // The whole packet is hidden and the first two split pieces shown in its place.
        hongBao.setVisibility(View.INVISIBLE);
        hongBaoSplit1.setVisibility(View.VISIBLE);
        hongBaoSplit2.setVisibility(View.VISIBLE);
        // Slides the third piece up from the bottom for 500 ms; its end posts MSG_HONGBAO_RESULT
        // to fill in the result.
        Transition transition = new Slide(Gravity.BOTTOM).setDuration(500).addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                handler.sendEmptyMessage(MSG_HONGBAO_RESULT);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        // The delayed transition must start before split3 becomes visible, or the change would not
        // be animated.
        TransitionManager.beginDelayedTransition(hongBaoContainer, transition);
        hongBaoSplit3.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDanmuEvent(final SendHongbaoEvent event) {
        // Danmaku is only for viewers without access, after initDanmu has created the context and
        // outside forced fullscreen.
        if (hongBaoAccess) {
            return;
        }
        if (danmakuContext == null) {
            return;
        }
        if (activity.forceFullscreen) {
            return;
        }
        showDanmu(event.user_id, event.count);
    }

    private void initDanmu() {
        // Builds the danmaku context, makes the view visible and starts drawing once the view
        // reports it is prepared.
        mDanmakuView.setVisibility(View.VISIBLE);

        danmakuContext = DanmakuContext.create();

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Scrolling right-to-left items use at most 12 lines.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 12); // 滚动弹幕最大显示12行

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap prevention is turned on for scrolling and fixed-top items.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Both proxy hooks are empty; drawing is left to BackgroundCacheStuffer.
        BaseCacheStuffer.Proxy cacheStufferAdapter = new BaseCacheStuffer.Proxy() {

            @Override
            public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

            }

            @Override
            public void releaseResource(BaseDanmaku danmaku) {

            }

        };

        // No stroke or shadow style, no merging of duplicate items, and scroll speed and text size
        // both scaled to 0.8.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE, 10)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(0.8f)
                .setScaleTextSize(0.8f)
                .setCacheStuffer(new BackgroundCacheStuffer(activity), cacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        //创建弹幕解析器
        mParser = new AcFunDanmakuParser();

        if (mDanmakuView != null) {
            //设置回调接口
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Drawing starts only after prepare has finished.
                    mDanmakuView.start();
                }
            });
            //加载弹幕解析器
            mDanmakuView.prepare(mParser, danmakuContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Adds one scrolling line announcing who got how much; unknown users and zero amounts are
     * skipped.
     */
    private void showDanmu(long user_id, long count) {
        Room.User user = activity.getRoomData().getUser(user_id);
        if (user == null) {
            return;
        }
        if (count == 0) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        Drawable drawable = getResources().getDrawable(R.drawable.wx_hongbao_danmu_img);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String money = calMoney(count) + "元";
        danmaku.text = createSpannable(drawable, user.name, money);
        danmaku.priority = 0;
        danmaku.isLive = false;
        // Timed 1200 ms after the view's current time, so it enters shortly after being added.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        // Scales text by density minus 0.6: at density 3.0 the size is 25 × 2.4 = 60.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = 0;
        danmaku.underlineColor = 0;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Builds "[image]恭喜<name>抢到了<amount>红包" with black fixed words and red name and amount. For
     * name "Ab" and amount "1.5元" the spans are 6–8, 8–10, 10–13, 13–17 and 17–19.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String nickName, String x) {
        String text = "bitmap";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        CenterAlignImageSpan span = new CenterAlignImageSpan(drawable);
        // The six-character "bitmap" placeholder is covered by the image span, which must be set
        // before other text is appended.
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //!!!!!!注意 在 添加其他字符前 添加图片
        spannableString.append("恭喜");
        // text mirrors the builder's contents so each span's range can be computed from its
        // length.
        text += "恭喜";
        // 6 to 8 is "恭喜", right after the six-character placeholder.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(nickName);
        text += nickName;
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), text.length() - nickName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append("抢到了");
        text += "抢到了";
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(x);
        text += x;
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), text.length() - x.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append("红包");
        text += "红包";
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Starts the rain only in the grab stage, once the layout is bound and measured, and only
     * once.
     */
    private void setHongBaoingUI() {
        if (!activity.isCurrentStage("抢红包中")) {
            return;
        }
        if (viewCountDownLayout == null) {
            return;
        }
        if (measuredWidth == 0) {
            // Not measured yet: try again in 100 ms through START_HONGBAO_ANIM, which calls back
            // here.
            handler.sendEmptyMessageDelayed(START_HONGBAO_ANIM, 100);
            return;
        }
        if (animStarted) {
            return;
        }
        // Drops any pending retry so the start cannot run twice.
        handler.removeMessages(START_HONGBAO_ANIM);
        animStarted = true;
        viewCountDownLayout.setVisibility(View.VISIBLE);
        // A clickable, focusable root consumes touches so they do not reach the views underneath.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        startHongBaoAnim();
    }

    /**
     * true opens a packet and requests its content from the activity; false hides all result
     * views, the pieces and flash, and clears the amount and texts for the next tap.
     */
    private void showSingleHongBao(boolean show) {
        hongBaoShowing = show;
        if (show) {
            tvHongBaoContent.setVisibility(View.VISIBLE);
            tvHongbBaoMoney.setVisibility(View.VISIBLE);
            // Post-increment: the first opened packet uses id 1.
            activity.openHongBao(hongbaoId++);
        } else {
            tvHongBaoContent.setVisibility(View.GONE);
            tvContinueHongBao.setVisibility(View.GONE);
            tvHongbBaoMoney.setVisibility(View.GONE);
            hongBaoFlash.setVisibility(View.GONE);
            hongBaoSplit1.setVisibility(View.INVISIBLE);
            hongBaoSplit2.setVisibility(View.INVISIBLE);
            hongBaoSplit3.setVisibility(View.INVISIBLE);
            // Cleared so a stale amount is not shown if no new content event arrives before the
            // next result.
            moneyCount = 0;
            tvHongbBaoMoney.setText("");
            tvHongBaoContent.setText("");
        }
    }

    /**
     * 开启抢红包动画
     */
    private void startHongBaoAnim() {
        // Decoded fresh on each start, because recycleBitmap releases them when the animation
        // ends.
        starBitmap = decodeRaw(R.drawable.wx_hongbao_star);
        rainBitmap = decodeRaw(R.drawable.wx_hongbao_rain);
        hongbaoBitmap = decodeRaw(R.drawable.wx_hongbao_img);
        int size = getActivity().getResources().getDimensionPixelSize(R.dimen.wx_hongbao_confetti_size);
        // Emission runs along a line just above the top edge (y = −size), from x = 0 to 1.5 times
        // the longer screen side; on a 1080×1920 screen it ends at 2880, so leftward drift brings
        // confetti in from the right.
        ConfettiSource confettiSource = new ConfettiSource(0, -size, (int) (1.5f * Math.max(activity.screenWidth, activity.screenHeight)), -size);
        int width = viewCountDownLayout.getWidth();
        Logger.d("测量 viewCountDownLayout", "width = " + width + ", height = " + viewCountDownLayout.getHeight());
        // Phones use width/5 and tablets width/7, negated so confetti drifts left: a 1000 px wide
        // layout gives −200 on a phone.
        float speedX = -width / (WxUtils.isTablet(activity) ? 7f : 5f);
        // 1.732 ≈ √3, so the motion is 60° below horizontal; for speedX −200, speedY is 346.4.
        float speedY = -1.732f * speedX;
        new CustomConfettiManager(getActivity(), this, confettiSource, viewCountDownLayout)
                .setVelocityX(speedX, 0)
                .setVelocityY(speedY, 0)
                .setInitialRotation(30)
                .setTouchOrClick(2)
                .setConfettoClickListener(new ConfettiView.ConfettoClickListener() {
                    @Override
                    public void onConfettoClick(ClickableConfetto clickedConfetto, int tag, float x, float y) {
                        if (hongBaoAccess) {
                            if (!hongBaoShowing) {
                                activity.playSound("05抢红包-点击红包.mp3");
                                // The tapped confetto's current bounds become the start bounds of
                                // the packet image.
                                float left = clickedConfetto.getCurrentX();
                                float top = clickedConfetto.getCurrentY();
                                float right = left + clickedConfetto.getWidth();
                                float bottom = top + clickedConfetto.getHeight();
                                // Placing hongBao over the tapped confetto first lets ChangeBounds
                                // animate from there to the container.
                                hongBao.layout((int) left, (int) top, (int) right, (int) bottom);
                                hongBao.setVisibility(View.VISIBLE);
                                Logger.d("点击", "currentX = " + left + ", currentY = " + top + ", x = " + x + ", y = " + y);
                                Transition transition = new TransitionSet()
                                        .addTransition(new ChangeBounds())
                                        .addTransition(new ChangeImageTransform())
                                        .setDuration(600)
                                        .addListener(new Transition.TransitionListener() {
                                            @Override
                                            public void onTransitionStart(Transition transition) {

                                            }

                                            @Override
                                            public void onTransitionEnd(Transition transition) {
                                                flipHongBao();
                                            }

                                            @Override
                                            public void onTransitionCancel(Transition transition) {

                                            }

                                            @Override
                                            public void onTransitionPause(Transition transition) {

                                            }

                                            @Override
                                            public void onTransitionResume(Transition transition) {

                                            }
                                        });
                                // The transition is armed before the layout params change, so the
                                // move and resize are animated over 600 ms; its end triggers the
                                // flip.
                                TransitionManager.beginDelayedTransition(rootView, transition);
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hongBao.getLayoutParams();
                                // New constraints pin the packet to the container's sides and
                                // bottom at the width of the first split piece, dropping the top
                                // constraint.
                                params.width = hongBaoSplit1.getWidth();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.leftToLeft = R.id.hongBaoContainer;
                                params.rightToRight = R.id.hongBaoContainer;
                                params.bottomToBottom = R.id.hongBaoContainer;
                                params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                                hongBao.setLayoutParams(params);
                                hongBao.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Removes the tapped confetto so it is not drawn or tapped again.
                                clickedConfetto.distory();
                                showSingleHongBao(true);
                            }
                        } else {
                            activity.playSound("05抢红包-点击红包.mp3");
                            activity.showDialog("", getResources().getString(R.string.hongbao_access_no_hint), "我知道了", null);
                        }
                    }
                })
                .setNumInitialCount(8)
                .setEmissionDuration(50 * 1000)
                .setEmissionRate(WxUtils.isTablet(activity) ? 8f : 6f)
                .setConfettiAnimationListener(new CustomConfettiManager.ConfettiAnimationListener() {
                    @Override
                    public void onAnimationStart(CustomConfettiManager confettiManager) {
                        Logger.d("onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(CustomConfettiManager confettiManager) {
                        Logger.d("onAnimationEnd");
                        // Bitmaps are released only after the whole confetti animation ends.
                        recycleBitmap();
                    }

                    @Override
                    public void onConfettoEnter(Confetto confetto) {
                    }

                    @Override
                    public void onConfettoExit(Confetto confetto) {
                    }

                })
                .animate();
    }

    /**
     * Decodes a raw resource and closes the stream even when decoding throws; a close failure is
     * ignored. BitmapFactory returns null for undecodable data.
     */
    private static Bitmap decodeRaw(int resId) {
        InputStream in = LoadResourceUtil.getInstance().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Each bitmap is recycled and nulled, so a repeat call does nothing.
     */
    private void recycleBitmap() {
        if (rainBitmap != null) {
            rainBitmap.recycle();
            rainBitmap = null;
        }
        if (starBitmap != null) {
            starBitmap.recycle();
            starBitmap = null;
        }
        if (hongbaoBitmap != null) {
            hongbaoBitmap.recycle();
            hongbaoBitmap = null;
        }
    }

    private void initView(View view) {
        viewCountDownLayout = view.findViewById(R.id.wx_hongbao_fl_count_down);
        tvHongBaoContent = view.findViewById(R.id.hongbao_content);
        tvContinueHongBao = view.findViewById(R.id.tv_continue_hongbao);
        hongBaoFlash = view.findViewById(R.id.hongbao_flash);
        countTime = view.findViewById(R.id.tv_count_time);
        mDanmakuView = view.findViewById(R.id.wx_hongbao_danmakuView);
        tvHongbBaoMoney = view.findViewById(R.id.hongbao_money);
        rootView = view.findViewById(R.id.clRoot);
        hongBaoContainer = view.findViewById(R.id.hongBaoContainer);
        hongBao = view.findViewById(R.id.hongbao);
        hongBaoSplit1 = view.findViewById(R.id.wx_hongbao_split1);
        hongBaoSplit2 = view.findViewById(R.id.wx_hongbao_split2);
        hongBaoSplit3 = view.findViewById(R.id.wx_hongbao_split3);
        // The "continue" button is the only view routed to onClick.
        tvContinueHongBao.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismisses the current result so another packet can be tapped.
        if (id == R.id.tv_continue_hongbao) {
            showSingleHongBao(false);
        }
    }
}
