/*
 * Drives a lesson-end screen with five tabbed pages and a separate overlay that steps through
 * group-contest result, MVP, ranking, score and teacher pages. Tab pages are inflated lazily into
 * tabContents and filled from responses cached in fields. Each fetch skips its request when its
 * cache is already set, and on completion calls updateLayout(false), which redraws whichever tab
 * is current at that moment. The overlay is advanced by selectBtn, whose close-button listener
 * picks the next step; its pages wait for getPkInfo, which splits the two groups into myPkResult
 * and opponentPkResult before any of them is drawn. A Handler carries progress-bar steps, delayed
 * sounds and the timed hiding of score explanations, while EventBus events update praise counts
 * and focusability. initView must run before initData, because the tab array it fills is used by
 * the first selectTab call.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_plugin.ExerciseReviewFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.adapter.WxScoreAdapter;
import com.jalrorix.wangxiao.api.Api;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.bean.NextLesson;
import com.jalrorix.wangxiao.bean.PkInfo;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Zuoye;
import com.jalrorix.wangxiao.event.FavorEvent;
import com.jalrorix.wangxiao.event.KeHouTabFocusEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.interfaces.ItemClickListener;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.view.FocusFixedLinearLayoutManager;
import com.jalrorix.wangxiao.view.ImageTextView;
import com.jalrorix.wangxiao.view.RankDrawable;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joor.Reflect;

/**
 * 课后
 */
public class KeHouFragment extends BaseFragment {

    /**
     * Message codes handled in handleMessage. UPDATE_PROGRESS carries the current bar value in
     * obj, PLAY_SOUND carries a sound file name in obj, and HIDE_SCORE_EXPLAIN has no payload.
     */
    private static final int UPDATE_PROGRESS = 1;
    private static final int PLAY_SOUND = 2;
    private static final int HIDE_SCORE_EXPLAIN = 111;
    /**
     * Step codes for selectBtn, not tab positions. INDEX_SCORE and INDEX_TEACHER happen to call
     * selectTab with 3 and 4, while tabs 0 to 2 have no step code at all.
     */
    private static final int INDEX_PK = 1;
    private static final int INDEX_RANK = 2;
    private static final int INDEX_SCORE = 3;
    private static final int INDEX_TEACHER = 4;
    private static final int INDEX_REPORT = 5;
    private static final int INDEX_MVP = 6;
    /**
     * Tag under which the exercise review child fragment is added, so that updateTabExercise can
     * find and reuse it instead of creating a second instance.
     */
    private static final String TAG_EXERCISE_FRAGMENT = "exercise_review_fragment";
    /**
     * Corner badges for the first three places in the school-instructor group grids. Positions
     * from 3 on get a numbered badge or a stroke ring instead.
     */
    private static final int[] RANKS = new int[]{R.drawable.wx_rank_first,R.drawable.wx_rank_second,R.drawable.wx_rank_third};

    protected TextView tvRate;
    protected ProgressBar progressBar;
    private TextView tvExplain;
    private RecyclerView recyclerView;
    /**
     * The tab buttons and their lazily inflated pages share positions 0 to 4. A null entry in
     * tabContents means that page has not been inflated yet, and the update methods inflate it on
     * first use.
     */
    protected CheckedTextView[] tabs = new CheckedTextView[5];
    private FrameLayout tabContentLayout;
    private ViewGroup[] tabContents = new ViewGroup[5];
    /**
     * Stays -1 until the first selectTab call. That first call marks the tab without playing the
     * click sound, and updateLayout draws nothing while the value is -1.
     */
    private int currentTabIndex = -1;
    private Api api;
    private AbsWebViewFragment feedbackFragment;
    /**
     * Set by updateTabExercise; playStateChange forwards playback state to it.
     */
    private BaseFragment exerciseReviewFragment;

    /**
     * One handle per request, so onDestroy can dispose any request still running. Each handle is
     * overwritten if its request is issued again.
     */
    private Disposable disposable;
    private Disposable pkInfoDisposable;
    private Disposable classScoreDisposable;
    private Disposable exerciseReviewDisposable;
    private Disposable nextLessonDisposable;
    private Disposable zuoyeDisposable;
    /**
     * Response caches. A non-null value stops the matching fetch method from requesting again, and
     * a failed request leaves the cache null, so the next selection of that tab retries.
     */
    private ExerciseReview exerciseReview;
    private NextLesson nextLesson;
    private PkInfo pkInfoData;
    /**
     * myPkResult is the group that contains the logged-in user and opponentPkResult is the other
     * one. Both are picked from pkInfoData in getPkInfo, and every overlay page reads them only
     * after pkInfoData is set.
     */
    private PkResult myPkResult;
    private PkResult opponentPkResult;
    protected ClassScore classScoreData;
    private Zuoye zuoye;
    /**
     * tabLayout and tabContentLayout hold the tabbed pages. tabContentLayout2 is the overlay used
     * by selectBtn, and it is shown while the first pair is hidden.
     */
    private View tabLayout;
    protected View tabLayout2;
    private FrameLayout tabContentLayout2;
    private ViewGroup mvpLayout;
    private ViewGroup pkLayout;
    private ViewGroup rankLayout;
    private View btnAward;
    /**
     * Null until getMedals completes. Its medal_msg list shrinks as onMedalGot removes medals the
     * user has received.
     */
    private MedalQueryInfo medals;
    private View emptyView;
    /**
     * Computed once in onCreate from room data. It hides tabs 3 and 4 and shortens the overlay
     * sequence.
     */
    private boolean isInstructor = false;
    /**
     * The value the progress animation stops at. updateProgress sets it before it sends the first
     * UPDATE_PROGRESS message.
     */
    private int totalProgress;
    private ImageTextView itvMe;
    private ImageView emptyHeader;
    private TextView emptyName;
    private TextView emptyNotice;
    /**
     * Set by newInstance. When true, initData opens tab 0 directly instead of starting the overlay
     * sequence.
     */
    private boolean isFirstStage;
    private ImageView btnClose;

    /**
     * Creates the fragment with the flag that initData reads to choose between opening tab 0 and
     * starting the overlay at the PK step.
     */
    public static KeHouFragment newInstance(boolean isFirstStage) {
        KeHouFragment fragment = new KeHouFragment();
        fragment.isFirstStage = isFirstStage;
        return fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == UPDATE_PROGRESS) { //逐步推进进度条，直到totalProgress
            if (progressBar != null) {
                int p = (int) msg.obj;
                if (p < totalProgress) {
                    // Each step either jumps or crawls. While the block index n2 = p / 78 is below
                    // n1 = totalProgress / 78, a block of 78 is covered as +30, +6, +6, +6, +30,
                    // because (p - 30 * n2) % 48 is 0 exactly at 78 * n2 and at 78 * n2 + 48.
                    // Example with totalProgress 180: n1 is 2, so p runs 0, 30, 36, 42, 48, 78,
                    // 108, 114, 120, 126, 156, then crawls by 2 until it reaches 180, where the p
                    // < totalProgress check ends the chain.
                    int n1 = totalProgress / 78;
                    int n2 = p / 78;
                    if (n1 == 0 || n2 >= n1) {
                        // p is always even when this phase starts, because 78, 30 and 6 are all
                        // even. Stepping by 2 therefore lands exactly on an even target, and
                        // stepping by 1 lands exactly on an odd one.
                        if (totalProgress % 2 == 0) {
                            p += 2;
                        } else {
                            p += 1;
                        }
                    } else {
                        if ((p - n2 * 30) % 48 == 0) {
                            p += 30;
                        } else {
                            p += 6;
                        }
                    }
                    progressBar.setProgress(p);
                    // Messages are sent without delay, so the bar advances one step per trip
                    // through the main looper. Removing UPDATE_PROGRESS, as onTabSelect does,
                    // stops the chain at its current value.
                    handler.sendMessage(Message.obtain(handler,UPDATE_PROGRESS,p));
                }
            }
            return true;
        } else if (msg.what == PLAY_SOUND){
            String sound = (String) msg.obj;
            // Sounds go through the handler so that a pending one can be cancelled with
            // removeMessages(PLAY_SOUND) when the user switches tabs before it plays.
            activity.playSound(sound);
            return true;
        } else if (msg.what == HIDE_SCORE_EXPLAIN) {
            hideScoreExplain();
            return true;
        }

        return super.handleMessage(msg);
    }

    /**
     * Requests medal and teacher-evaluation data from the reward_task URL. With no URL nothing is
     * requested, and medals stays null for the rest of the screen's life unless tab 4 asks again.
     */
    private void getMedals() {
        String medalUrl = activity.getHttpUrls().get("reward_task");
        if (!TextUtils.isEmpty(medalUrl)) {
            ApiHandler.getBaseApi()
                    .getMedals(medalUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MedalQueryInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so onDestroy can cancel the request if it is still running.
                            disposable = d;
                        }

                        @Override
                        public void onNext(MedalQueryInfo medalQueryInfo) {
                            medals = medalQueryInfo;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            // Redraws the current tab, and only tab 4 shows this data. onError
                            // skips this call, so the teacher page keeps whatever it drew while
                            // medals was null.
                            updateLayout(false);
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMedalGot(MedalQueryInfo.MedalMsg medalMsg) {
        if (medals != null && medals.medal_msg != null) {
            if (medals.medal_msg.contains(medalMsg)) {
                medals.medal_msg.remove(medalMsg);
            }
            // This is checked even when nothing was removed, so an already empty list also hides
            // the button.
            if (medals.medal_msg.size() == 0 && btnAward != null) {
                btnAward.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens GetMedalActivity only when the response succeeded (error_code 0) and at least one
     * medal is pending; otherwise the call does nothing.
     */
    private void checkMedals() {
        if (medals != null && medals.error_code == 0) {
            if (medals.medal_msg != null && medals.medal_msg.size() > 0) {
                Intent intent = new Intent(activity, GetMedalActivity.class);
                // The list is passed as a Serializable extra, so its concrete type must be
                // serializable for the Intent to carry it.
                intent.putExtra("medal_msg", (Serializable) medals.medal_msg);
                intent.putExtra("user_name", medals.user_name);
                intent.putExtra("user_headimg", medals.user_headimg);
                intent.putExtra("hide_share", activity.hideShare);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ApiHandler.getBaseApi();
        // Without room data, or when the logged-in user is not found in the room, the user is
        // treated as not an instructor.
        if (activity.getRoomData()!=null) {
            long loginUserId = activity.welcome.id;
            Room.User user = activity.getRoomData().getUser(loginUserId);
            isInstructor = user!=null && user.isInstructor();
        }
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) drops both queued messages and posted Runnables.
        // Delayed animations, sounds and the 500 ms step from initData therefore cannot touch
        // views after destruction.
        handler.removeCallbacksAndMessages(null);// prevent leaked
        super.onDestroy();
        // Each request is disposed so its observer can no longer write to the cache fields or call
        // updateLayout once the fragment is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (pkInfoDisposable != null && !pkInfoDisposable.isDisposed()) {
            pkInfoDisposable.dispose();
        }
        if (classScoreDisposable != null && !classScoreDisposable.isDisposed()) {
            classScoreDisposable.dispose();
        }
        if (exerciseReviewDisposable != null && !exerciseReviewDisposable.isDisposed()) {
            exerciseReviewDisposable.dispose();
        }
        if (nextLessonDisposable != null && !nextLessonDisposable.isDisposed()) {
            nextLessonDisposable.dispose();
        }
        if (zuoyeDisposable != null && !zuoyeDisposable.isDisposed()) {
            zuoyeDisposable.dispose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // to the container.
        return inflater.inflate(R.layout.fragment_wx_ke_hou, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabContentLayout = view.findViewById(R.id.content_frame);
        tabContentLayout2 = view.findViewById(R.id.content_frame2);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout2 = view.findViewById(R.id.tab_layout2);
        btnClose = view.findViewById(R.id.btn_close);
        ImageView contentBg = view.findViewById(R.id.content_bg);
        GlideUtil.loadImage(activity, R.drawable.wx_ke_hou_bg, contentBg);

        // A tap on any part of the root view that does not handle the click itself toggles the
        // host's control bar.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.toggleControlBar();
            }
        });

        // initView must come first, because initData may call selectTab, which indexes the tabs
        // array that initView fills.
        initView(view);
        initData();
    }

    protected void initData() {
        // Medals are requested right away so that the teacher page and the instructor's medal
        // check at the end of the sequence have data.
        getMedals();
        // On the first stage, or with no students, the overlay sequence is skipped and tab 0
        // opens. Otherwise the sequence starts at step 1 (INDEX_PK) after 500 ms, and
        // currentTabIndex stays -1 until a later step selects a tab.
        if (isFirstStage || activity.noStudent()) {
            selectTab(0);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectBtn(1,false);
                }
            },500);
        }
    }

    protected void initView(View view) {
        tabs[0] = view.findViewById(R.id.tab1_bg);
        tabs[1] = view.findViewById(R.id.tab2_bg);
        tabs[2] = view.findViewById(R.id.tab3_bg);
        tabs[3] = view.findViewById(R.id.tab4_bg);
        tabs[4] = view.findViewById(R.id.tab5_bg);
        // Instructors never reach the score and teacher tabs. Making those tabs unfocusable as
        // well as gone keeps D-pad navigation from landing on hidden views.
        if (isInstructor || activity.isSchoolInstructor) {
            tabs[3].setFocusable(false);
            tabs[4].setFocusable(false);
            tabs[3].setVisibility(View.GONE);
            tabs[4].setVisibility(View.GONE);
        }
        for (int i = 0; i < 5; i++) {
            // finalI captures the loop index for the listener, because the loop variable itself is
            // not effectively final.
            int finalI = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(finalI);
                }
            });
            // On OTT devices, moving focus onto a tab selects it, but only while
            // TabClassmatesFragment.mTagetIndex is 0.
            if (activity.isOtt) {
                final int index = i;
                tabs[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && TabClassmatesFragment.mTagetIndex == 0) {
                            selectTab(index);
                        }
                    }
                });
            }
        }

        View btnPk = view.findViewById(R.id.btn_pk);
        View btnRank = view.findViewById(R.id.btn_rank);
        View feedback = view.findViewById(R.id.btn_feedback);
        // The feedback button is hidden and disabled on OTT devices and in answer_model. Disabling
        // it as well as making it invisible keeps it from being clicked or focused.
        if (activity.isOtt || activity.answer_model) {
            feedback.setEnabled(false);
            feedback.setVisibility(View.INVISIBLE);
        }
        // With no students there is no group result, so the PK and ranking buttons are hidden and
        // disabled.
        if (activity.noStudent()) {
            btnPk.setEnabled(false);
            btnRank.setEnabled(false);
            btnPk.setVisibility(View.INVISIBLE);
            btnRank.setVisibility(View.INVISIBLE);
        }
        // The PK and ranking buttons start the overlay at that step. Feedback opens a single page
        // whose close button returns straight to the tabs.
        btnPk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBtn(INDEX_PK,false);
            }
        });
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBtn(INDEX_RANK,false);
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBtn(INDEX_REPORT,true);
            }
        });
    }

    protected void selectTab(int index) {
        // Selecting the current tab does nothing, so repeated focus or click events do not reload
        // the page or replay the sound.
        if (currentTabIndex == index) {
            return;
        }
        // The first selection only marks the tab. Later selections unmark the old tab, cancel any
        // queued page sound and play the click sound. Example: in the overlay sequence, tab 3 is
        // often the first tab ever selected, so the score page opens without the click.
        if (currentTabIndex == -1) {
            tabs[index].setSelected(true);
        } else {
            tabs[currentTabIndex].setSelected(false);
            tabs[index].setSelected(true);
            handler.removeMessages(PLAY_SOUND);
            activity.playSound("07-点击按钮.mp3");
        }
        // currentTabIndex must be updated before onTabSelect, because updateLayout and the page
        // visibility loop both read it.
        currentTabIndex = index;
        onTabSelect();
    }

    /**
     * Hides every tab button except the given one. The score and teacher steps use this so the tab
     * bar shows only the page being stepped through.
     */
    private void showTabOnly(int index) {
        for (int ii = 0; ii < tabs.length; ii++) {
            tabs[ii].setVisibility(ii == index ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows all tab buttons again after the sequence. Instructors are skipped, so their tabs 3 and
     * 4 stay hidden as initView set them.
     */
    private void resetTabs() {
        for (View view : tabs) {
            if (!isInstructor && !activity.isSchoolInstructor) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows one overlay step and rewires btnClose to move to the next step. isSingle marks a page
     * opened on its own, such as feedback, whose button closes the overlay instead of advancing.
     */
    private void selectBtn(final int index, final boolean isSingle) {
        // Single pages get the close icon and steps in the sequence get the next icon. Requesting
        // focus lets D-pad users press the button at once.
        btnClose.setImageResource(isSingle ? R.drawable.wx_btn_close : R.drawable.wx_btn_next);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.requestFocus();
        // Each call replaces the listener, so the index and isSingle captured here decide the next
        // step. Example for a student whose group rank holds 6 entries: PK goes to MVP, MVP to
        // ranking, ranking to score, score to teacher, and teacher back to tab 0.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isSchoolInstructor){ //学校导播恢复tab焦点
                    // updateLayoutRank turns tab focus off for school instructors, so it is turned
                    // back on before leaving any step.
                    if(tabs != null && tabs.length >0){
                        for (CheckedTextView tab : tabs) {
                            if (tab != null) {
                                tab.setFocusable(true);
                                tab.setFocusableInTouchMode(true);
                            }
                        }
                    }
                }
                if (isSingle) {
                    hideTabContent2();
                } else if (index == INDEX_PK) {
                    if(myPkResult != null && myPkResult.rank != null){
                        // The MVP page comes next when a school instructor has members in both
                        // groups, or when the user's group has at least 5 ranked members.
                        // Otherwise the sequence goes straight to ranking.
                        if ((activity.isSchoolInstructor && !myPkResult.rank.isEmpty() && !opponentPkResult.rank.isEmpty()) || myPkResult.rank.size() >= 5){
                            // Clearing mvpAnim lets animShowMvp run again for the newly inflated
                            // MVP page.
                            mvpAnim = false;
                            selectBtn(INDEX_MVP, false);
                        } else {
                            selectBtn(INDEX_RANK, false);
                        }
                    } else {
                        // Without group results there is no MVP page to show, so the ranking page
                        // comes next.
                        selectBtn(INDEX_RANK, false);
                    }
                } else if(index == INDEX_MVP){
                    selectBtn(INDEX_RANK, false);
                } else if (index == INDEX_RANK) {
                    // Instructors and school instructors skip the score and teacher pages. The
                    // instructor's medals are offered here unless the host is in forced fullscreen.
                    if (isInstructor || activity.isSchoolInstructor) {
                        // The medal screen is offered here only to class instructors, not to
                        // school instructors, and not while the host forces fullscreen.
                        if(isInstructor && !getBaseActivity().forceFullscreen){
                            checkMedals();
                        }
                        // Returning to tab 0 goes through selectTab, which plays the click sound
                        // only if some tab was already selected.
                        selectTab(0);
                        resetTabs();
                        hideTabContent2();
                    }else {
                        selectBtn(INDEX_SCORE,false);
                    }
                } else if (index == INDEX_SCORE) {
                    // Students go from the score page to the teacher page, which shows the
                    // evaluation and the award button.
                    selectBtn(INDEX_TEACHER,false);
                } else if (index == INDEX_TEACHER) {
                    // The last step returns to tab 0 and restores the tab buttons that showTabOnly
                    // hid.
                    selectTab(0);
                    resetTabs();
                    hideTabContent2();
                }
            }
        });

        // Overlay steps hide the tab bar and main content, then clear the overlay before inflating
        // their page. The score and teacher steps instead show the tabbed pages and select the
        // matching tab.
        switch (index){
            case INDEX_PK: //PK
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.GONE);
                tabContentLayout2.setVisibility(View.VISIBLE);
                setContent2LayoutParams(true);
                tabContentLayout2.removeAllViews();
                // If group results are cached, getPkInfo does nothing and the update call below
                // draws the page at once. Otherwise the update call returns early and the response
                // handler draws the page later, chosen by index. This works because the response
                // arrives on the main thread after this method has stored pkLayout.
                getPkInfo(index);
                if(activity != null && activity.isSchoolInstructor){
                    // School instructors get a two-column layout with head grids; everyone else
                    // gets the animated result image layout.
                    pkLayout = addContentView2(R.layout.layout_wx_ke_hou_tab1_for_school);
                    updateLayputPkSchool();
                } else {
                    pkLayout = addContentView2(R.layout.layout_wx_ke_hou_tab1);
                    updateLayoutPk();
                }
                break;
            case INDEX_RANK: //排行
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.GONE);
                tabContentLayout2.setVisibility(View.VISIBLE);
                setContent2LayoutParams(true);
                tabContentLayout2.removeAllViews();
                getPkInfo(index);
                // The ranking page is drawn by updateLayoutRank, which also returns early until
                // group results exist.
                rankLayout = addContentView2(R.layout.layout_wx_ke_hou_tab2);
                updateLayoutRank();
                break;
            case INDEX_SCORE: //学分
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.VISIBLE);
                tabContentLayout2.setVisibility(View.GONE);
                tabContentLayout2.removeAllViews();
                // selectTab(3) also starts the class score fetch through onTabSelect, and the page
                // is redrawn when it completes.
                selectTab(3);
                showTabOnly(3);
                break;
            case INDEX_TEACHER: //老师
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.VISIBLE);
                tabContentLayout2.setVisibility(View.GONE);
                tabContentLayout2.removeAllViews();
                // selectTab(4) redraws the teacher page from the medals already fetched in
                // initData.
                selectTab(4);
                showTabOnly(4);
                break;
            case INDEX_REPORT: //反馈
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.GONE);
                tabContentLayout2.setVisibility(View.VISIBLE);
                // The feedback page is inset to the four frame2 guidelines instead of filling the
                // parent.
                setContent2LayoutParams(false);
                tabContentLayout2.removeAllViews();
                updateLayoutReport();
                break;
            case INDEX_MVP: //mvp
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                tabContentLayout.setVisibility(View.GONE);
                tabContentLayout2.setVisibility(View.VISIBLE);
                setContent2LayoutParams(true);
                tabContentLayout2.removeAllViews();
                getPkInfo(index);
                if(activity != null && activity.isSchoolInstructor){
                    mvpLayout = addContentView2(R.layout.layout_wx_ke_hou_tab_mvp_for_school);
                    updateLayoutMvpSchool();
                } else {
                    mvpLayout = addContentView2(R.layout.layout_wx_ke_hou_tab_mvp2);
                    updateLayoutMvp();
                }
                // The MVP sound plays on entry whether or not group data has arrived.
                activity.playSound("6.MVP音效.mp3");
                break;
            default:
                break;
        }

    }

    private void setContent2LayoutParams(boolean match) {
        // With match true, all four sides are constrained to 0, which is
        // ConstraintLayout.LayoutParams.PARENT_ID, so the overlay fills its parent. With false,
        // each side is pinned to its frame2 guideline.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tabContentLayout2.getLayoutParams();
        params.topToTop = match ? 0 : R.id.frame2_top_guideline;
        params.bottomToBottom = match ? 0 : R.id.frame2_bottom_guideline;
        params.rightToRight = match ? 0 : R.id.frame2_right_guideline;
        params.leftToLeft = match ? 0 : R.id.frame2_left_guideline;
        // The params are set again so the changed constraints trigger a new layout pass.
        tabContentLayout2.setLayoutParams(params);
    }

    /**
     * Returns to the tabbed view. The overlay's children stay in place until the next overlay step
     * clears them.
     */
    private void hideTabContent2() {
        btnClose.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout2.setVisibility(View.VISIBLE);
        tabContentLayout.setVisibility(View.VISIBLE);
        tabContentLayout2.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetFavorEvent(FavorEvent event) {
        if (activity == null) {
            LoggerUtil.e("onGetFavorEvent中activity为空");
            return;
        }
        Room room = activity.getRoomData();
        if (room == null) {
            LoggerUtil.e("room为空");
            return;
        }
        Room.User fromUser = room.getUser(event.from_user_id);
        Room.User targetUser = room.getUser(event.target_user_id);
        // The target is added to the sender's praise list at most once, but the receiver's count
        // goes up by one on every event.
        if (fromUser != null && fromUser.praise_list != null && !fromUser.praise_list.contains(event.target_user_id)) {
            fromUser.praise_list.add(event.target_user_id);
        }
        if (targetUser != null) {
            targetUser.praise_count++;
        }
        // The big-class header row that shows the user's own count exists only after
        // updateLayoutRank has drawn it, which is why itvMe is checked.
        if (event.target_user_id == activity.welcome.id){
            if (itvMe != null && targetUser != null) {
                itvMe.setText(String.valueOf(targetUser.praise_count));
            }
        }
        if (leftRankAdapter != null){//已经获取到排行信息，需要更新赞数
            // Both adapters are created together in updateLayoutRank, so a non-null left adapter
            // is taken to mean the right one exists. refreshRankItem ignores users who are not in
            // its list.
            leftRankAdapter.refreshRankItem(event.target_user_id);
            rightRankAdapter.refreshRankItem(event.target_user_id);
        }
        if(myPkResult != null && myPkResult.rank != null) {//已经获取到mvp信息，需要更新赞数
            List<PkResult.Rank> rank = myPkResult.rank;
            // Slots follow the group's rank order and stop at the five MVP views. For school
            // instructors only slot 0 is updated here, and the loop breaks after it, because slot
            // 1 shows the other group's first member and is handled below.
            for (int i = 0; i < rank.size() && i < mvpZanNum.length; i++) {
                PkResult.Rank r = rank.get(i);
                if (r != null) {
                    Room.User u = room.getUser(r.user_id);
                    if(u!=null && mvpZanNum[i] != null){
                        mvpZanNum[i].setText(String.valueOf(u.praise_count));
                        if (activity.isSchoolInstructor){ //mvp中只显示双方的一个点赞人物
                            break;
                        }
                    }
                }
            }
        }
        if(activity.isSchoolInstructor && opponentPkResult != null && opponentPkResult.rank != null
                && !opponentPkResult.rank.isEmpty()){ //为什么需要更新两遍？是因为对方mvp与己方不在一个rank中
            // Slot 1 in the school layout shows the other group's top member, who is not in
            // myPkResult.rank, so it is refreshed from opponentPkResult.
            PkResult.Rank r = opponentPkResult.rank.get(0);
            if (r != null && mvpZanNum.length > 0 && mvpZanNum[1] != null) {
                Room.User u = room.getUser(r.user_id);
                if(u!=null && mvpZanNum[1] != null){
                    mvpZanNum[1].setText(String.valueOf(u.praise_count));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKehouTabFocus(KeHouTabFocusEvent event){
        setTabFocusable(event.isEnable);
    }

    /**
     * Draws the current tab from cached data. With reload true it also starts the tab's fetch,
     * which is skipped when the data is cached and calls back here with reload false when done.
     * Example: selecting tab 2 first draws an empty page, then getZuoye completes and redraws it
     * with items. If the user has moved to tab 3 by then, tab 3 is redrawn instead, and tab 2
     * fills from the cache on its next selection.
     */
    private void updateLayout(boolean reload) {
        switch (currentTabIndex) {
            case 0:
                if (reload) {
                    getExerciseReview();
                }
                updateTabExercise();
                break;
            case 1:
                if (reload) {
                    getNextLesson();
                }
                updateTabNextLesson();
                break;
            case 2:
                if (reload) {
                    getZuoye();
                }
                updateTabZuoYe();
                break;
            case 3:
                if (reload) {
                    getClassScore();
                }
                updateTabScore();
                break;
            case 4:
                // Medals are normally requested in initData; here they are requested again only
                // when no response has been stored.
                if (medals == null && reload) {
                    getMedals();
                }
                updateTabTeacher();
                break;
        }
    }

    private void onTabSelect() {
        // Stops any running progress animation so it cannot keep moving a bar on a page that is
        // being hidden or redrawn.
        handler.removeMessages(UPDATE_PROGRESS);
        updateLayout(true);

        //内容区显示对应布局
        for (int ii = 0; ii < tabContents.length; ii++) {
            // Only the selected tab's page is visible; pages that have not been inflated yet are
            // skipped.
            if (tabContents[ii]!=null)
                tabContents[ii].setVisibility(ii == currentTabIndex ? View.VISIBLE : View.GONE);
        }
        // Any guide left over from tab 3 is hidden. On tab 3, a guide pointing at the question
        // icon of the first score row appears after 2 seconds.
        GuideHelper.hideGuide();
        if (currentTabIndex == 3){//改成分数报告时，添加指导信息界面
            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {

                }

                @Override
                public void onFinish() {
                    // The try block covers a score list that has not been drawn or has no rows
                    // yet; in that case the guide is simply not shown.
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), recyclerView.getChildAt(0).findViewById(R.id.ivQuestion), GuideInfo.SCORE_REPORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    private void updateTabTeacher() {
        // The first call inflates the page and queues its entrance sound 100 ms later. Later calls
        // only refill the page from medals.
        if (tabContents[currentTabIndex] == null) {
            handler.removeMessages(PLAY_SOUND);
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_SOUND, "08公布结果-信息上浮呈现.mp3"), 100);
            // Devices that are not old and have a camera get the layout with the captured face and
            // the focus evaluation; others get the plain layout.
            if (!activity.isOldDevice() && activity.hasCamera) {
                tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab7);
            } else {
                tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab7_old);
            }
        }

        ViewGroup vg = tabContents[currentTabIndex];
        // btnAward is looked up on every call, so onMedalGot always hides the button on the
        // current page.
        btnAward = vg.findViewById(R.id.btnAward);
        if (medals != null) {
            TextView tvDetail = (TextView) vg.findViewById(R.id.tv_ke_hou_teacher_comment_detail);
            if (!activity.isOldDevice() && activity.hasCamera) {
                // The captured face and the focus evaluation are shown only in the camera layout,
                // and only the fields that are present are filled.
                if (!TextUtils.isEmpty(medals.camera_capture)) {
                    ImageView iv = vg.findViewById(R.id.iv_face);
                    GlideUtil.loadImage(activity, medals.camera_capture, iv);
                }

                if (medals.lesson_evaluation_v2 != null) {
                    if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.title)) {
                        TextView tvTitle = (TextView) vg.findViewById(R.id.tv_ke_hou_teacher_comment_title);
                        tvTitle.setText(medals.lesson_evaluation_v2.title);
                    }

                    if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.focus_evaluation)) {
                        TextView tvFocus = (TextView) vg.findViewById(R.id.tv_focus_eveluation);
                        tvFocus.setMovementMethod(ScrollingMovementMethod.getInstance());
                        tvFocus.setText(medals.lesson_evaluation_v2.focus_evaluation);
                    }
                }


            }
            // Non-empty evaluation parts are joined, each followed by a newline, with bye added
            // last and no newline after it. Example: pk_evaluation A, rank_evaluation B and bye C
            // give A, B and C on three lines.
            String lesson_evaluation = "";
            if (medals.lesson_evaluation_v2 != null) {
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.pk_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.pk_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.attendance_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.attendance_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.exercise_correct_rate_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.exercise_correct_rate_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.rank_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.rank_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.hong_bao_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.hong_bao_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.forbid_talk_evaluation)) {
                    lesson_evaluation += (medals.lesson_evaluation_v2.forbid_talk_evaluation + "\n");
                }
                if (!TextUtils.isEmpty(medals.lesson_evaluation_v2.bye)) {
                    lesson_evaluation += medals.lesson_evaluation_v2.bye;
                }
            }
            // When no part is set, the older lesson_evaluation and medal_guide fields are shown on
            // two lines, each replaced by an empty string when it is missing.
            if (!TextUtils.isEmpty(lesson_evaluation)) {
                tvDetail.setText(lesson_evaluation);
                tvDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                tvDetail.setText(WxUtils.format("%s\n%s",
                        TextUtils.isEmpty(medals.lesson_evaluation) ? "" : medals.lesson_evaluation,
                        TextUtils.isEmpty(medals.medal_guide) ? "" : medals.medal_guide));
            }
        }
        // The award button needs at least one pending medal and is hidden while the host forces
        // fullscreen. Its click opens the medal screen through checkMedals.
        if (medals == null || medals.medal_msg == null || medals.medal_msg.size() <= 0 || getBaseActivity().forceFullscreen){
            btnAward.setVisibility(View.GONE);
        } else {
            btnAward.setVisibility(View.VISIBLE);
            btnAward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkMedals();
                }
            });
        }
    }

    private void updateTabZuoYe() {
        // The first call inflates the page and queues its entrance sound. Every call with data
        // rebuilds the item list from the cached response.
        if (tabContents[currentTabIndex]==null) {
            handler.removeMessages(PLAY_SOUND);
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_SOUND, "08公布结果-信息上浮呈现.mp3"),100);
            tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab6);
        }

        ViewGroup vg = tabContents[currentTabIndex];
        if (zuoye != null) {
            LabelView titleView = (LabelView) vg.findViewById(R.id.title_view);
            TextView noZuoYe = (TextView) vg.findViewById(R.id.tv_no_zuoye);
            LabelView tipsView = (LabelView) vg.findViewById(R.id.tips_view);
            ImageView zuoyeImg = vg.findViewById(R.id.zuo_ye_img);
            View zuoyeFrame = vg.findViewById(R.id.zuo_ye_frame);
            LinearLayout zuoyeList = vg.findViewById(R.id.zuo_ye_list);

            // An empty exercise list shows the no-item text and hides the title, tips and frame.
            // The frame is made INVISIBLE rather than GONE, so it still holds its space.
            if (zuoye.exercise.size() == 0) {
                noZuoYe.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                zuoyeFrame.setVisibility(View.INVISIBLE);
            } else {
                tipsView.setText(zuoye.tips);
                titleView.setText(zuoye.title);
            }
            // Clearing first keeps repeated calls from updateLayout from appending duplicate rows.
            zuoyeList.removeAllViews();
            for (int i = 0; i < zuoye.exercise.size(); i++) {
                Zuoye.ExerciseBean exerciseBean = zuoye.exercise.get(i);
                View item = getLayoutInflater().inflate(R.layout.layout_zuo_ye_item, zuoyeList, false);
                TextView tvTitle = item.findViewById(R.id.zuo_ye_title);
                TextView tvDesc = item.findViewById(R.id.zuo_ye_score);
                View itemView = item.findViewById(R.id.itemRoot);
                // Rows are numbered from 1, and <br> markers in the title become line breaks. The
                // score line is a plus sign, the score and a fixed suffix.
                tvTitle.setText((i + 1) + "." + exerciseBean.title.replaceAll("<br>", "\n"));
                tvDesc.setText("+" + exerciseBean.score + "学分");
                // exerciseBean is a new variable on each pass, so each row opens its own target.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.openView(exerciseBean.target);
                    }
                });
                zuoyeList.addView(item);
            }

            // With an image, the frame's right edge is pinned to v_guideline3; without one, it is
            // pinned to v_guideline2.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) zuoyeFrame.getLayoutParams();
            if (!TextUtils.isEmpty(zuoye.img_url)) {
                layoutParams.rightToRight = R.id.v_guideline3;
                GlideUtil.loadImage(activity, zuoye.img_url, zuoyeImg);
            }else{
                layoutParams.rightToRight = R.id.v_guideline2;
            }
            zuoyeFrame.setLayoutParams(layoutParams);
            zuoyeList.setVisibility(View.VISIBLE);
        }

    }

    private void updateTabNextLesson() {
        // The first call inflates the page and queues its entrance sound. Later calls refill the
        // labels once nextLesson is cached.
        if (tabContents[currentTabIndex]==null) {
            handler.removeMessages(PLAY_SOUND);
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_SOUND, "08公布结果-信息上浮呈现.mp3"),100);
            tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab5);
        }

        if (nextLesson != null) {
            ViewGroup vg = tabContents[currentTabIndex];
            LabelView titleView = (LabelView) vg.findViewById(R.id.title_view);
            LabelView timeView = (LabelView) vg.findViewById(R.id.time_view);
            LabelView nameView = (LabelView) vg.findViewById(R.id.name_view);
            TextView tvDesc = vg.findViewById(R.id.desc_view);
            Group desc = vg.findViewById(R.id.desc);
            titleView.setText(nextLesson.tips);
            if (activity.isSchoolInstructor){ //学校导播不需要提示信息
                titleView.setVisibility(View.INVISIBLE);
            }
            // A missing time or name is shown as a fixed placeholder text rather than left blank.
            timeView.setText(TextUtils.isEmpty(nextLesson.time) ? "无" : nextLesson.time);
            nameView.setText(TextUtils.isEmpty(nextLesson.name)?"无":nextLesson.name);
            String desString = (nextLesson.desc==null? "" : nextLesson.desc);
            // The description group is made visible only when there is text and the viewer is not
            // a school instructor; otherwise it keeps its layout visibility.
            if (!TextUtils.isEmpty(desString) && !activity.isSchoolInstructor) {//学校导播不需要课程描述
                desc.setVisibility(View.VISIBLE);
                tvDesc.setText(desString.replaceAll("<br>", "\n"));
                // A scrolling movement method lets long descriptions scroll inside the fixed text
                // view.
                tvDesc.setMovementMethod(new ScrollingMovementMethod());
            }
        }
    }

    private void updateTabScore() {
        // The first call inflates the page and queues its entrance sound. Later calls with data
        // redraw the header, the progress bar and the list.
        if (tabContents[currentTabIndex] == null) {
            handler.removeMessages(PLAY_SOUND);
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_SOUND, "08公布结果-信息上浮呈现.mp3"), 100);
            tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab3);
        }

        if (classScoreData != null) {
            ViewGroup vg = tabContents[currentTabIndex];
            ImageView ivHeader = (ImageView) vg.findViewById(R.id.wx_ke_hou_score_header);
            TextView tvName = (TextView) vg.findViewById(R.id.wx_ke_hou_rank_name);
            // tvRate, recyclerView, progressBar and tvExplain are stored in fields because
            // updateProgress, setScoreAdapter, the guide in onTabSelect and the explanation
            // methods use them.
            tvRate = (TextView) vg.findViewById(R.id.wx_ke_hou_rank_rate);
            recyclerView = vg.findViewById(R.id.wx_ke_hou_score_list);
            progressBar = vg.findViewById(R.id.wx_ke_hou_score_progress);
            tvExplain = vg.findViewById(R.id.tvExplain);

            ViewStub stub;
            // OTT devices use a separate empty-state stub.
            if (activity.isOtt) {
                stub = vg.findViewById(R.id.wx_no_score_view_ott);
            } else {
                stub = vg.findViewById(R.id.wx_no_score_view);
            }

            GlideUtil.loadCircleImage(activity, ivHeader, classScoreData.head_img, R.drawable.wx_default_icon, 0);
            tvName.setText(classScoreData.name);
            // rank is a fraction and is truncated to a whole percentage; for example, 0.257
            // becomes 25.
            int percentage = (int) (classScoreData.rank * 100);
            // Instructors see no rate text or progress bar. Everyone else sees the bar animate to
            // the percentage.
            boolean user = activity.getRoomData()!=null ? activity.getRoomData().getUser(activity.welcome.id).isInstructor() : false;
            if (user) {
                tvRate.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                updateProgress(percentage);
            }


            if (classScoreData.scoreDetails == null || classScoreData.scoreDetails.size() <= 0) {
                // A ViewStub can be inflated only once, so the inflated view and its children are
                // kept in fields and reused on later calls.
                if (emptyView == null) {
                    emptyView = stub.inflate();

                    emptyHeader = emptyView.findViewById(R.id.wx_ke_hou_no_score_header);
                    emptyName = emptyView.findViewById(R.id.wx_ke_hou_no_score_name);
                    emptyNotice = emptyView.findViewById(R.id.wx_ke_hou_no_score_notice);
                }
                Logger.d("没有item");
                recyclerView.setVisibility(View.GONE);
                ivHeader.setVisibility(View.GONE);
                tvName.setVisibility(View.GONE);
                GlideUtil.loadCircleImage(activity, emptyHeader, classScoreData.head_img, R.drawable.wx_default_icon, 0);
                emptyName.setText(classScoreData.name);
                emptyNotice.setText("本次学习时间过短，没有获得学分，\n\n 请退出后重新进入教室学习！超过50%以上才可以获得学分哦！");
            } else {
                Logger.d("item长度：" + classScoreData.scoreDetails.size());
                recyclerView.setVisibility(View.VISIBLE);
                ivHeader.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.VISIBLE);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            // Without a camera, the first item whose description contains the fixed marker text is
            // removed from the cached list. The loop breaks right after remove, so the for-each
            // does not continue over a list it has just changed.
            if (!activity.hasCamera && classScoreData.scoreDetails != null) {
                for (ClassScore.ScoreItem item : classScoreData.scoreDetails) {
                    if (item.desc.contains("专心听讲学分")) { //如果没有摄像头的话就把专心听讲的分数去掉
                        classScoreData.scoreDetails.remove(item);
                        break;
                    }
                }
            }

            // A new adapter is attached on every call, so each redraw shows the current list.
            setScoreAdapter(new WxScoreAdapter(activity, false, classScoreData.scoreDetails, activity.getRoomData()));
        }
    }

    /**
     * Protected so a subclass can supply its own adapter. A row click shows that row's explanation
     * text.
     */
    protected void setScoreAdapter(WxScoreAdapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener<String>() {
            @Override
            public void clicked(String explain) {
                // Cancelling the pending hide gives the new explanation its full 2 seconds.
                handler.removeMessages(HIDE_SCORE_EXPLAIN);
                showScoreExplain(explain);
            }
        });
    }

    /**
     * Converts a percentage into a bar target. Each tens step is worth 78 and each unit 4.8,
     * truncated, and 100 maps to 750. Example: 37 gives 3 * 78 + 7 * 48 / 10 = 234 + 33 = 267.
     */
    protected void updateProgress(int percentage) {
        tvRate.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        String rateString = "超过本班" + percentage + "%的同学";
        tvRate.setText(rateString);

        int p = percentage % 10;
        int n = percentage / 10;

        if (n==10) {            //100%
            totalProgress = 750;
        } else {
            totalProgress = n * 78 + p * 48 / 10;
        }
        //进度为零时不播放音效
        if (percentage != 0) {
            // The sound is queued 300 ms later as a PLAY_SOUND message, which selectTab cancels on
            // a tab switch.
            handler.sendMessageDelayed(Message.obtain(handler,PLAY_SOUND,
                    "9.学分报告进度条.mp3"),300);
        }
        // The animation always starts from 0. With a target of 0, the first message ends the chain
        // without moving the bar.
        handler.sendMessage(Message.obtain(handler,UPDATE_PROGRESS,0));

    }

    /**
     * Shows the text and schedules HIDE_SCORE_EXPLAIN, so the explanation disappears 2 seconds
     * after the last click.
     */
    private void showScoreExplain(String text){
        tvExplain.setText(text);
        tvExplain.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(HIDE_SCORE_EXPLAIN, 2000);
    }

    private void hideScoreExplain(){
        // INVISIBLE keeps the explanation's space, so the surrounding layout does not shift.
        tvExplain.setVisibility(View.INVISIBLE);
    }

    //新排行
    private RankAdapter leftRankAdapter, rightRankAdapter;
    /**
     * Returns until group results exist; getPkInfo calls this method again once they arrive.
     */
    private void updateLayoutRank() {
        if (pkInfoData == null || pkInfoData.groups_results == null || pkInfoData.groups_results.isEmpty()){
            return;
        }
        ImageView ivRankColumn = rankLayout.findViewById(R.id.wx_ke_hou_rank_column);
        ImageView ivRankColunm2 = rankLayout.findViewById(R.id.wx_ke_hou_rank_column2);
        ImageView ivPk1 = rankLayout.findViewById(R.id.group1_head);
        TextView tvPk1 = rankLayout.findViewById(R.id.group1_title);
        RecyclerView listPk1 = rankLayout.findViewById(R.id.wx_ke_hou_pk_list1);
        ImageView ivPk2 = rankLayout.findViewById(R.id.group2_head);
        TextView tvPk2 = rankLayout.findViewById(R.id.group2_title);
        RecyclerView listPk2 = rankLayout.findViewById(R.id.wx_ke_hou_pk_list2);
        ConstraintLayout rank = rankLayout.findViewById(R.id.pk_rank_title);
        if (activity.isSchoolInstructor) { //学校导播端，列表和tab不获取焦点
            // Focus is taken from the lists and tabs here and given back by the close button
            // listener in selectBtn.
            listPk1.setFocusable(false);
            listPk1.setFocusableInTouchMode(false);
            listPk2.setFocusable(false);
            listPk2.setFocusableInTouchMode(false);
            if ( tabs != null && tabs.length > 0) {
                for (CheckedTextView tab : tabs) {
                    if (tab != null){
                        tab.setFocusable(false);
                        tab.setFocusableInTouchMode(false);
                    }
                }
            }
        }

        GlideUtil.loadImage(activity, R.drawable.wx_ke_hou_rank_column_img, ivRankColumn);
        GlideUtil.loadImage(activity, R.drawable.wx_ke_hou_rank_column_img, ivRankColunm2);

        // myPkResult fills the left column and opponentPkResult the right one.
        GlideUtil.loadCircleImage(activity,ivPk1, myPkResult.img, R.drawable.wx_default_icon, 0);
        GlideUtil.loadCircleImage(activity, ivPk2, opponentPkResult.img, R.drawable.wx_default_icon, 0);
        tvPk1.setText(myPkResult.name);
        tvPk2.setText(opponentPkResult.name);

        // The adapter check keeps a second call on the same inflated page from rebuilding the
        // list. A fresh page from selectBtn always starts without an adapter.
        if(listPk1.getAdapter() == null) {
            //大班课在顶部显示我自己的排行
            if (activity.isBigClass) {
                // The header row is shown only when the user appears in their own group's rank
                // list.
                PkResult.Rank myRank = findRankByUserId(myPkResult.rank, activity.welcome.id);
                Room.User user = activity.getRoomData().getUser(activity.welcome.id);
                if (myRank != null) {
                    rank.setVisibility(View.VISIBLE);
                    ImageTextView itvRank = rankLayout.findViewById(R.id.itv_rank);
                    ImageView ivRankHeader = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_header);
                    LabelView tvRankName = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_name);
                    LabelView tvRankRate = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_rate);
                    LabelView tvRankScore = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_socre);
                    View ivRank = rankLayout.findViewById(R.id.wx_rank_item_frame);
                    LabelView tvRankTime = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_time);
                    ImageView ivHeaderBg = rankLayout.findViewById(R.id.wx_ke_hou_rank_item_header_bg);
                    ImageView ivFavor = rankLayout.findViewById(R.id.wx_ke_hou_item_favor);
                    ImageTextView itvFavor = rankLayout.findViewById(R.id.itv_favor);
                    itvMe = rankLayout.findViewById(R.id.itv_me);
                    // The header uses white text on the highlight background, the same look
                    // RankAdapter gives a focused row for school instructors.
                    ivRank.setBackgroundResource(R.drawable.wx_rank_bg);
                    itvRank.setTextColor(0xFFFFFFFF);
                    tvRankName.setTextColor(0xFFFFFFFF);
                    tvRankRate.setTextColor(0xFFFFFFFF);
                    tvRankScore.setTextColor(0xFFFFFFFF);
                    tvRankTime.setTextColor(0xFFFFFFFF);
                    itvMe.setTextColor(0xFF93553D);
                    ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_me);
                    // Positions are 1-based and zero-padded below 10: index 4 shows 05 and index 9
                    // shows 10.
                    int indexRank = myPkResult.rank.indexOf(myRank);
                    if (indexRank < 9) {
                        itvRank.setText(WxUtils.format("%d%d", 0, indexRank + 1));
                    } else {
                        itvRank.setText(String.valueOf(indexRank + 1));
                    }
                    tvRankName.setText("我");
                    ivFavor.setVisibility(View.GONE);
                    itvMe.setImageResource(R.drawable.wx_pk_icon_like_bg);//设置底色
                    if (user != null) {
                        itvMe.setText(String.valueOf(user.praise_count));
                    }
                    itvFavor.setText(null);
                    itvFavor.setImageResource(0);
                    GlideUtil.loadImage(activity, myRank.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, ivRankHeader);
                    tvRankScore.setText(myRank.score + "分");
                    String phytString;
                    // Counts below 10 get a space on each side so the three columns line up.
                    // Example: 3 correct, 12 wrong and 0 unfinished give " 3 /12/ 0 ".
                    if (myRank.correct_exercises < 10) {
                        phytString = " " + myRank.correct_exercises + " ";
                    } else {
                        phytString = String.valueOf(myRank.correct_exercises);
                    }
                    String errorString;
                    if (myRank.error_exercises < 10) {
                        errorString = " " + myRank.error_exercises + " ";
                    } else {
                        errorString = String.valueOf(myRank.error_exercises);
                    }
                    String undoString;
                    if (myRank.unfinish_exercises < 10) {
                        undoString = " " + myRank.unfinish_exercises + " ";
                    } else {
                        undoString = String.valueOf(myRank.unfinish_exercises);
                    }
                    StringBuffer sb = new StringBuffer().append(phytString).append("/").append(errorString).append("/").append(undoString);
                    tvRankRate.setText(sb.toString());
                    // Times above 999 seconds are shown in minutes with one decimal, rounded half
                    // up. For example, 1234 seconds gives 20.6m, while 600 seconds stays 600s.
                    if (myRank.exercise_total_time > 999) {
                        float timetemp = myRank.exercise_total_time / 60f;
                        BigDecimal bd = new BigDecimal(timetemp);
                        bd = bd.setScale(1, RoundingMode.HALF_UP);
                        tvRankTime.setText(WxUtils.format("%s%s", String.valueOf(bd.floatValue()), "m"));
                    } else {
                        tvRankTime.setText(WxUtils.format("%d%s", myRank.exercise_total_time, "s"));
                    }
                }
            }

            // The adapter is also kept in a field so onGetFavorEvent can refresh single rows.
            listPk1.setAdapter(leftRankAdapter = new RankAdapter(myPkResult.rank, true));
        }
        if(listPk1.getLayoutManager() == null) {
            listPk1.setLayoutManager(new FocusFixedLinearLayoutManager(activity));
        }

        if(listPk2.getAdapter() == null) {
            listPk2.setAdapter(rightRankAdapter = new RankAdapter(opponentPkResult.rank, false));
        }
        if(listPk2.getLayoutManager() == null) {
            listPk2.setLayoutManager(new FocusFixedLinearLayoutManager(activity));
        }
    }

    /**
     * Linear search by user id; returns null when the user has no entry.
     */
    private PkResult.Rank findRankByUserId(List<PkResult.Rank> rankList, long id) {
        for (PkResult.Rank rank : rankList){
            if (rank.user_id == id) {
                return rank;
            }
        }
        return null;
    }



    /**
     * Builds a new web fragment for the survey URL on each call and replaces whatever fragment
     * sits in the overlay frame.
     */
    private void updateLayoutReport() {
        String url = activity.getHttpUrls().get("survey");
        feedbackFragment = new AbsWebViewFragment();
        feedbackFragment.setMode(2);
        feedbackFragment.setOriginUrl(url);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, but the change is then not part of the saved state.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame2, feedbackFragment)
                .commitAllowingStateLoss();
    }
    //mvp页布局
    ImageView[] mvpBg = new ImageView[5];
    /**
     * Five MVP slots: index 0 is the center slot for the group's first member, and indexes 1 to 4
     * follow in rank order. mvpZanNum is also pointed at its two count views by
     * updateLayoutMvpSchool.
     */
    ImageView[] mvpHead = new ImageView[5];
    LabelView[] mvpTitle = new LabelView[5];
    LabelView[] mvpScore = new LabelView[5];
    View[] mvpZan = new View[5];
    LabelView[] mvpZanNum = new LabelView[5];
    ImageView mvpMeTag, mvpCenterFlag;
    View mvpCenterText;
    /**
     * Fills the slots from the user's group rank and starts the entrance animation 500 ms later.
     */
    private void updateLayoutMvp() {
        if (pkInfoData == null || pkInfoData.groups_results == null || pkInfoData.groups_results.isEmpty()) {
            return;
        }
        mvpBg[0] = (ImageView) mvpLayout.findViewById(R.id.mvp_bg);
        mvpBg[1] = (ImageView) mvpLayout.findViewById(R.id.mvp_bg2);
        mvpBg[2] = (ImageView) mvpLayout.findViewById(R.id.mvp_bg3);
        mvpBg[3] = (ImageView) mvpLayout.findViewById(R.id.mvp_bg4);
        mvpBg[4] = (ImageView) mvpLayout.findViewById(R.id.mvp_bg5);
        mvpMeTag = (ImageView) mvpLayout.findViewById(R.id.me_tag);
        mvpCenterFlag = (ImageView) mvpLayout.findViewById(R.id.mvp_flag);
        mvpCenterText = mvpLayout.findViewById(R.id.mvp_text);
        mvpHead[0] = (ImageView) mvpLayout.findViewById(R.id.mvp_head);
        mvpHead[1] = (ImageView) mvpLayout.findViewById(R.id.head2);
        mvpHead[2] = (ImageView) mvpLayout.findViewById(R.id.head3);
        mvpHead[3] = (ImageView) mvpLayout.findViewById(R.id.head4);
        mvpHead[4] = (ImageView) mvpLayout.findViewById(R.id.head5);
        mvpTitle[0] = (LabelView) mvpLayout.findViewById(R.id.mvp_title);
        mvpTitle[1] = (LabelView) mvpLayout.findViewById(R.id.title_2);
        mvpTitle[2] = (LabelView) mvpLayout.findViewById(R.id.title_3);
        mvpTitle[3] = (LabelView) mvpLayout.findViewById(R.id.title_4);
        mvpTitle[4] = (LabelView) mvpLayout.findViewById(R.id.title_5);
        mvpScore[0] = (LabelView) mvpLayout.findViewById(R.id.mvp_score);
        mvpScore[1] = (LabelView) mvpLayout.findViewById(R.id.score_2);
        mvpScore[2] = (LabelView) mvpLayout.findViewById(R.id.score_3);
        mvpScore[3] = (LabelView) mvpLayout.findViewById(R.id.score_4);
        mvpScore[4] = (LabelView) mvpLayout.findViewById(R.id.score_5);
        mvpZan[0] = mvpLayout.findViewById(R.id.mvp_zan);
        mvpZan[1] = mvpLayout.findViewById(R.id.zan_2);
        mvpZan[2] = mvpLayout.findViewById(R.id.zan_3);
        mvpZan[3] = mvpLayout.findViewById(R.id.zan_4);
        mvpZan[4] = mvpLayout.findViewById(R.id.zan_5);
        mvpZanNum[0] = (LabelView) mvpLayout.findViewById(R.id.mvp_zan_num);
        mvpZanNum[1] = (LabelView) mvpLayout.findViewById(R.id.zan_num2);
        mvpZanNum[2] = (LabelView) mvpLayout.findViewById(R.id.zan_num3);
        mvpZanNum[3] = (LabelView) mvpLayout.findViewById(R.id.zan_num4);
        mvpZanNum[4] = (LabelView) mvpLayout.findViewById(R.id.zan_num5);
        int centerBg, centerFlag, otherBg, head;
        // Comparing the group averages picks the art. A higher average wins and a lower one loses;
        // a tie uses the draw center background with the win flag and the win side art.
        if (myPkResult.average_score > opponentPkResult.average_score){
            centerBg = R.drawable.wx_mvp_center_win;
            centerFlag = R.drawable.wx_mvp_center_flag_win;
            otherBg = R.drawable.wx_mvp_others_win;
            head = R.drawable.wx_pk_result_head_success;
        } else if (myPkResult.average_score < opponentPkResult.average_score){
            centerBg = R.drawable.wx_mvp_center_lose;
            centerFlag = R.drawable.wx_mvp_center_flag_lose;
            otherBg = R.drawable.wx_mvp_others_lose;
            head = R.drawable.wx_pk_result_head_fail;
        } else {
            centerBg = R.drawable.wx_mvp_center_draw;
            centerFlag = R.drawable.wx_mvp_center_flag_win;
            otherBg = R.drawable.wx_mvp_others_win;
            head = R.drawable.wx_pk_result_head_success;
        }
        GlideUtil.loadImage(activity, centerFlag, mvpCenterFlag);
        if (myPkResult.rank != null && !myPkResult.rank.isEmpty()){
            // Only min(rank size, 5) slots are filled.
            for (int i = 0; i < myPkResult.rank.size() && i < 5; i++){
                GlideUtil.loadImage(activity, i == 0 ? centerBg : otherBg, mvpBg[i]);

                mvpHead[i].setBackgroundResource(i == 0 ? head : 0);

                GlideUtil.loadCircleImage(activity, mvpHead[i], myPkResult.rank.get(i).head_img, R.drawable.wx_default_icon , R.drawable.wx_default_icon);
                mvpTitle[i].setText(myPkResult.rank.get(i).name);
                mvpScore[i].setText(String.valueOf(myPkResult.rank.get(i).score));
                long id = myPkResult.rank.get(i).user_id;
                Room room = activity.getRoomData();
                Room.User user = room.getUser(activity.welcome.id);
                if (activity.welcome.id == id){ //自己
                    // The user's own slot gets the me tag, anchored to that slot's head and sized
                    // from the screen width with base 68 for the center slot and 56 otherwise. A
                    // 2052-pixel-wide screen gives exactly 68 or 56, and a 1026-pixel one gives 34
                    // or 28.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mvpMeTag.getLayoutParams();
                    params.topToTop = mvpHead[i].getId();
                    params.bottomToTop = mvpHead[i].getId();
                    params.rightToRight = mvpHead[i].getId();
                    params.leftToRight = mvpHead[i].getId();
                    int base = i == 0 ? 68 : 56;
                    params.width = activity.screenWidth * base / 2052;
                    mvpMeTag.setLayoutParams(params);
                    mvpMeTag.setVisibility(View.VISIBLE);
                    // The tag stays transparent until the last animation group ends.
                    mvpMeTag.setAlpha(0f);
                    mvpZan[i].setBackgroundResource(R.drawable.wx_pk_rank_my_favor);
                    mvpZanNum[i].setText(String.valueOf(user.praise_count));
                } else { //他人
                    Room.User rankUser = room.getUser(id);
                    if (rankUser != null) {
                        mvpZanNum[i].setText(String.valueOf(rankUser.praise_count));
                    }
                    // Members the user has already praised show the filled icon and cannot be
                    // clicked again. Others get a click that sends the praise and disables the
                    // button.
                    if (user.praise_list.contains(id)) {
                        mvpZan[i].setBackgroundResource(R.drawable.wx_pk_rank_favor);
                        mvpZan[i].setEnabled(false);
                    } else {
                        mvpZan[i].setBackgroundResource(R.drawable.wx_pk_rank_favor_unpress);
                        // The click is wired only when the host is a WangXiaoActivity, because
                        // dianZan is called on that type.
                        if (activity instanceof WangXiaoActivity) {
                            final int finalI = i;
                            mvpZan[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WangXiaoActivity wx = (WangXiaoActivity) activity;
                                    wx.playSound("07-点击按钮.mp3");
                                    wx.dianZan(id, activity.welcome.id);
                                    mvpZan[finalI].setBackgroundResource(R.drawable.wx_pk_rank_favor);
                                    mvpZan[finalI].setEnabled(false);
                                }
                            });
                        }
                    }
                }
            }
        }
        // animShowMvp reads view heights, which are only known after layout, so it runs 500 ms
        // later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animShowMvp();
            }
        }, 500);
    }

    //mvp结果页布局（学校导播）
    ImageView left_mvp_head, right_mvp_head;
    TextView left_mvp_title, right_mvp_title;
    TextView tv_left_mvp_name, tv_right_mvp_name;
    TextView tv_left_mvp_score, tv_right_mvp_score;
    ImageView iv_pk_mvp;
    ConstraintLayout cl_mvp_left;
    ConstraintLayout cl_mvp_right;

    /**
     * Shows the first member of each group side by side, each with a praise count.
     */
    private void updateLayoutMvpSchool(){
        if (pkInfoData == null || pkInfoData.groups_results == null || pkInfoData.groups_results.isEmpty()) {
            return;
        }

        iv_pk_mvp = mvpLayout.findViewById(R.id.iv_pk_mvp);
        cl_mvp_left = mvpLayout.findViewById(R.id.cl_left);
        cl_mvp_right = mvpLayout.findViewById(R.id.cl_right);

        left_mvp_head = (ImageView) mvpLayout.findViewById(R.id.iv_left_head);
        right_mvp_head = (ImageView) mvpLayout.findViewById(R.id.iv_right_head);
        left_mvp_title = (TextView) mvpLayout.findViewById(R.id.left_title);
        right_mvp_title = (TextView) mvpLayout.findViewById(R.id.right_title);

        tv_left_mvp_name = (TextView) mvpLayout.findViewById(R.id.tv_left_name);
        tv_right_mvp_name = (TextView) mvpLayout.findViewById(R.id.tv_right_name);

        tv_left_mvp_score = mvpLayout.findViewById(R.id.left_score);
        tv_right_mvp_score = mvpLayout.findViewById(R.id.right_score);

        // mvpZanNum slots 0 and 1 are pointed at this layout's count views, so onGetFavorEvent
        // updates them.
        mvpZanNum[0] = (LabelView) mvpLayout.findViewById(R.id.tv_left_zan_num); //左mvp赞数
        mvpZanNum[1] = (LabelView) mvpLayout.findViewById(R.id.tv_right_zan_num);//右mvp赞数

        Room room = activity.getRoomData();
        if(myPkResult != null && myPkResult.rank != null && !myPkResult.rank.isEmpty()){
            PkResult.Rank rank = myPkResult.rank.get(0);
            left_mvp_title.setText(myPkResult.name);
            // A null first member ends the method, which also skips the right side and the
            // animation.
            if (rank == null) {
                return;
            }
            GlideUtil.loadImage(activity, rank.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, left_mvp_head);
            tv_left_mvp_name.setText(rank.name);
            tv_left_mvp_score.setText(String.valueOf(rank.score));
            Room.User u = room.getUser(rank.user_id);
            if(u != null && mvpZanNum[0] != null){
                mvpZanNum[0].setText(String.valueOf(u.praise_count));
            }
        }
        if (opponentPkResult != null && opponentPkResult.rank != null && !opponentPkResult.rank.isEmpty()) {
            PkResult.Rank rank = opponentPkResult.rank.get(0);
            right_mvp_title.setText(opponentPkResult.name);
            if (rank == null) {
                return;
            }
            GlideUtil.loadImage(activity, rank.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, right_mvp_head);
            tv_right_mvp_name.setText(rank.name);
            tv_right_mvp_score.setText(String.valueOf(rank.score));
            Room.User u = room.getUser(rank.user_id);
            if(u != null && mvpZanNum[1] != null){
                mvpZanNum[1].setText(String.valueOf(u.praise_count));
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animShowMvpSchool();
            }
        }, 500);

    }

    /**
     * Keeps animShowMvp from running twice on the same page. The close button resets it to false
     * before a new MVP page.
     */
    private boolean mvpAnim;

    /**
     * Plays six animators together, staggered by start delays: background 0 to 800 ms, flag 300 to
     * 900, center head and texts 700 to 1100, center text 700 to 1300, slots 1 and 2 1200 to 1700,
     * slots 3 and 4 1700 to 2200.
     */
    private void animShowMvp() {
        if (mvpAnim)
            return;
        mvpAnim = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // 第一组
        mvpBg[0].setTranslationY(-mvpBg[0].getHeight() / 2);
        // The center background starts half its height above its place at 80% of its height, then
        // overshoots back.
        mvpBg[0].setScaleY(0.8f);
        mvpBg[0].setVisibility(View.VISIBLE);
        ObjectAnimator bg0 = ObjectAnimator.ofPropertyValuesHolder(mvpBg[0],
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f));
        bg0.setInterpolator(new OvershootInterpolator());
        bg0.setDuration(800);

        // 中心旗子
        mvpCenterFlag.setScaleY(0.4f);
        // A pivot at the top-left makes the flag stretch downward from its top edge.
        mvpCenterFlag.setPivotX(0);
        mvpCenterFlag.setPivotY(0);
        ObjectAnimator flag0 = ObjectAnimator.ofPropertyValuesHolder(mvpCenterFlag,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        flag0.setInterpolator(new OvershootInterpolator());
        flag0.setStartDelay(300);
        flag0.setDuration(600);
        flag0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpCenterFlag.setVisibility(View.VISIBLE);
            }
        });

        // 第一头像及文字
        mvpHead[0].setAlpha(0f);
        mvpTitle[0].setAlpha(0);
        mvpScore[0].setAlpha(0);
        mvpZan[0].setAlpha(0);
        mvpZanNum[0].setAlpha(0);
        ObjectAnimator head0 = ObjectAnimator.ofPropertyValuesHolder(mvpHead[0],
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        head0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpHead[0].setVisibility(View.VISIBLE);
                mvpTitle[0].setVisibility(View.VISIBLE);
                mvpScore[0].setVisibility(View.VISIBLE);
                mvpZan[0].setVisibility(View.VISIBLE);
                mvpZanNum[0].setVisibility(View.VISIBLE);
            }
        });
        // The animator moves only the head's alpha; this listener copies the same value to the
        // title, score and praise views.
        head0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mvpTitle[0].setAlpha(alpha);
                mvpScore[0].setAlpha(alpha);
                mvpZan[0].setAlpha(alpha);
                mvpZanNum[0].setAlpha(alpha);
            }
        });
        head0.setStartDelay(700);
        head0.setDuration(400);

        // 中心文字
        setScale(mvpCenterText, 2);
        // The center text shrinks from twice its size down to normal.
        ObjectAnimator center = ObjectAnimator.ofPropertyValuesHolder(mvpCenterText,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        center.setStartDelay(700);
        center.setDuration(600);
        center.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpCenterText.setVisibility(View.VISIBLE);
            }
        });

        // 第二组
        setScale(mvpBg[1], 1.3f);
        mvpHead[1].setAlpha(0f);
        mvpTitle[1].setAlpha(0f);
        mvpScore[1].setAlpha(0f);
        mvpZan[1].setAlpha(0f);
        mvpZanNum[1].setAlpha(0f);
        setScale(mvpBg[2], 1.3f);
        mvpHead[2].setAlpha(0f);
        mvpTitle[2].setAlpha(0f);
        mvpScore[2].setAlpha(0f);
        mvpZan[2].setAlpha(0f);
        mvpZanNum[2].setAlpha(0f);
        // layer2 animates only mvpBg[1]. Its update listener copies the scale to mvpBg[2] and
        // derives alpha as (scale - 1.3) / (1.0 - 1.3), so scale 1.3 gives 0, 1.15 gives 0.5 and
        // 1.0 gives 1.
        ObjectAnimator layer2 = ObjectAnimator.ofPropertyValuesHolder(mvpBg[1],
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        layer2.setStartDelay(1200);
        layer2.setDuration(500);
        layer2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpBg[1].setVisibility(View.VISIBLE);
                mvpHead[1].setVisibility(View.VISIBLE);
                mvpTitle[1].setVisibility(View.VISIBLE);
                mvpScore[1].setVisibility(View.VISIBLE);
                mvpZan[1].setVisibility(View.VISIBLE);
                mvpZanNum[1].setVisibility(View.VISIBLE);
                mvpBg[2].setVisibility(View.VISIBLE);
                mvpHead[2].setVisibility(View.VISIBLE);
                mvpTitle[2].setVisibility(View.VISIBLE);
                mvpScore[2].setVisibility(View.VISIBLE);
                mvpZan[2].setVisibility(View.VISIBLE);
                mvpZanNum[2].setVisibility(View.VISIBLE);
            }
        });
        layer2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                float alpha = (scale - 1.3f) / (1.0f - 1.3f);
                mvpHead[1].setAlpha(alpha);
                mvpTitle[1].setAlpha(alpha);
                mvpScore[1].setAlpha(alpha);
                mvpZan[1].setAlpha(alpha);
                mvpZanNum[1].setAlpha(alpha);
                setScale(mvpBg[2], scale);
                mvpHead[2].setAlpha(alpha);
                mvpTitle[2].setAlpha(alpha);
                mvpScore[2].setAlpha(alpha);
                mvpZan[2].setAlpha(alpha);
                mvpZanNum[2].setAlpha(alpha);
            }
        });

        // 第三组
        setScale(mvpBg[3], 1.3f);
        mvpHead[3].setAlpha(0f);
        mvpTitle[3].setAlpha(0f);
        mvpScore[3].setAlpha(0f);
        mvpZan[3].setAlpha(0f);
        mvpZanNum[3].setAlpha(0f);
        setScale(mvpBg[4], 1.3f);
        mvpHead[4].setAlpha(0f);
        mvpTitle[4].setAlpha(0f);
        mvpScore[4].setAlpha(0f);
        mvpZan[4].setAlpha(0f);
        mvpZanNum[4].setAlpha(0f);
        // layer3 repeats the same pattern for slots 3 and 4 and, when it ends, reveals the me tag
        // set up in updateLayoutMvp.
        ObjectAnimator layer3 = ObjectAnimator.ofPropertyValuesHolder(mvpBg[3],
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        layer3.setStartDelay(1700);
        layer3.setDuration(500);
        layer3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpBg[3].setVisibility(View.VISIBLE);
                mvpHead[3].setVisibility(View.VISIBLE);
                mvpTitle[3].setVisibility(View.VISIBLE);
                mvpScore[3].setVisibility(View.VISIBLE);
                mvpZan[3].setVisibility(View.VISIBLE);
                mvpZanNum[3].setVisibility(View.VISIBLE);
                mvpBg[4].setVisibility(View.VISIBLE);
                mvpHead[4].setVisibility(View.VISIBLE);
                mvpTitle[4].setVisibility(View.VISIBLE);
                mvpScore[4].setVisibility(View.VISIBLE);
                mvpZan[4].setVisibility(View.VISIBLE);
                mvpZanNum[4].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mvpMeTag.setAlpha(1f);
            }
        });
        layer3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                float alpha = (scale - 1.3f) / (1.0f - 1.3f);
                mvpHead[3].setAlpha(alpha);
                mvpTitle[3].setAlpha(alpha);
                mvpScore[3].setAlpha(alpha);
                mvpZan[3].setAlpha(alpha);
                mvpZanNum[3].setAlpha(alpha);
                setScale(mvpBg[4], scale);
                mvpHead[4].setAlpha(alpha);
                mvpTitle[4].setAlpha(alpha);
                mvpScore[4].setAlpha(alpha);
                mvpZan[4].setAlpha(alpha);
                mvpZanNum[4].setAlpha(alpha);
            }
        });
        // playTogether starts all animators at once, so the start delays alone set their order.
        animatorSet.playTogether(bg0, flag0, head0, center, layer2, layer3);
        animatorSet.start();

    }

    private static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
    //mvp动画效果（学校导播）
    private void animShowMvpSchool(){
        // One alpha animation is shared by all three views, and setFillAfter keeps its end state.
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(800);
        animation.setFillAfter(true);

        iv_pk_mvp.setVisibility(View.VISIBLE);
        cl_mvp_left.setVisibility(View.VISIBLE);
        cl_mvp_right.setVisibility(View.VISIBLE);

        iv_pk_mvp.setAnimation(animation);
        cl_mvp_left.setAnimation(animation);
        cl_mvp_right.setAnimation(animation);
    }

    //更新pk页布局
    ConstraintLayout cl_left, cl_right;
    /**
     * Views of the group-result page. Both updateLayoutPk and updateLayputPkSchool assign
     * pkResultTitle, pkResultLayout and the group heads, each pointing them at different ids.
     */
    ImageView pkResultTitle, pkResultImg0, pkResultImg1, pkResultImg2, pkResultImg3, pkResultImg4, pkResultImg5;
    ImageView groupBg1, groupBg2, groupHead1, groupHead2;
    LabelView myGroupInfo, groupTitle1, groupTitle2, groupScoreTitle1, groupScoreTitle2, groupScore1, groupScore2, groupInfo1, groupInfo2;
    View pkResultLayout;
    View myTag;

    /**
     * Fills the result page once group results exist and starts its animation 500 ms later.
     */
    private void updateLayoutPk() {
        if (pkInfoData == null || pkInfoData.groups_results == null || pkInfoData.groups_results.isEmpty()) return;
        pkResultTitle = pkLayout.findViewById(R.id.pk_title);//页面的标题图片
        pkResultLayout = pkLayout.findViewById(R.id.pk_result); //结果图片的布局
        pkResultImg0 = pkLayout.findViewById(R.id.img0);
        pkResultImg1 = pkLayout.findViewById(R.id.img1);
        pkResultImg2 = pkLayout.findViewById(R.id.img2);
        pkResultImg3 = pkLayout.findViewById(R.id.img3);
        pkResultImg4 = pkLayout.findViewById(R.id.img4);
        pkResultImg5 = pkLayout.findViewById(R.id.img5);
        groupBg1 = pkLayout.findViewById(R.id.group_bg1);//两个分组背景
        groupBg2 = pkLayout.findViewById(R.id.group_bg2);
        groupHead1 = pkLayout.findViewById(R.id.group_head1);//两个分组头像
        groupHead2 = pkLayout.findViewById(R.id.group_head2);
        groupTitle1 = pkLayout.findViewById(R.id.group_title1);//两个分组的名字
        groupTitle2 = pkLayout.findViewById(R.id.group_title2);
        groupScoreTitle1 = pkLayout.findViewById(R.id.group_score_title1);//两个“平均分”的标题
        groupScoreTitle2 = pkLayout.findViewById(R.id.group_score_title2);
        groupScore1 = pkLayout.findViewById(R.id.group_score1);//两个分组的平均成绩
        groupScore2 = pkLayout.findViewById(R.id.group_score2);
        groupInfo1 = pkLayout.findViewById(R.id.group_info1);//两个分组的第一名信息
        groupInfo2 = pkLayout.findViewById(R.id.group_info2);
        myGroupInfo = pkLayout.findViewById(R.id.pk_result_text); //我的得分和在组内的排名布局
        myTag = pkLayout.findViewById(R.id.me_tag);
        // Instructors have no score or rank in a group, so dashes are shown and the result image
        // layout is hidden.
        if (isInstructor) {
            myGroupInfo.setText("我的得分：--        组内排名：--");
            pkResultLayout.setVisibility(View.INVISIBLE);
        } else {
            myGroupInfo.setText(WxUtils.format("我的得分：%d        组内排名：%d", pkInfoData.my_score, pkInfoData.my_rank_in_group));
        }

        GlideUtil.loadImage(activity, R.drawable.wx_pk_result_title, pkResultTitle);
        // The outcome picks the sound and the art for the image stack, the two group backgrounds
        // and the head rings. Images 3 and 4 use the draw art in every case.
        if (myPkResult.average_score > opponentPkResult.average_score) {
            activity.playSound("5.PK结果赢.mp3");
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_success_img_0, pkResultImg0);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_success_img_1, pkResultImg1);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_success_img_2, pkResultImg2);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_3, pkResultImg3);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_4, pkResultImg4);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_success_img_5, pkResultImg5);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_left_success, groupBg1);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_right_fail, groupBg2);
            groupHead1.setBackgroundResource(R.drawable.wx_pk_result_head_success);
            groupHead2.setBackgroundResource(R.drawable.wx_pk_result_head_fail);
        } else if (myPkResult.average_score < opponentPkResult.average_score) {
            activity.playSound("5.PK结果输.mp3");
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_lose_img_0, pkResultImg0);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_lose_img_1, pkResultImg1);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_lose_img_2, pkResultImg2);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_3, pkResultImg3);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_4, pkResultImg4);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_lose_img_5, pkResultImg5);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_left_fail, groupBg1);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_right_success, groupBg2);
            groupHead1.setBackgroundResource(R.drawable.wx_pk_result_head_fail);
            groupHead2.setBackgroundResource(R.drawable.wx_pk_result_head_success);
        } else {
            activity.playSound("5.PK结果平.mp3");
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_0, pkResultImg0);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_1, pkResultImg1);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_2, pkResultImg2);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_3, pkResultImg3);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_4, pkResultImg4);
            GlideUtil.loadImage(activity, R.drawable.wx_pk_result_draw_img_5, pkResultImg5);
            GlideUtil.loadImage(activity,R.drawable.wx_pk_result_left_success,groupBg1);
            GlideUtil.loadImage(activity,R.drawable.wx_pk_result_right_success,groupBg2);
            groupHead1.setBackgroundResource(R.drawable.wx_pk_result_head_success);
            groupHead2.setBackgroundResource(R.drawable.wx_pk_result_head_success);
        }
        // The entrance animation reads view bottoms and heights, which are only known after
        // layout, so it starts 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animPkResult();
            }
        },500);

        GlideUtil.loadCircleImage(activity, groupHead1, myPkResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        groupTitle1.setText(myPkResult.name);
        groupScore1.setText(String.valueOf(myPkResult.average_score));
        if (myPkResult.rank != null && !myPkResult.rank.isEmpty()) {
            // The first rank entry is shown as the group's top member.
            groupInfo1.setText(myPkResult.rank.get(0).name + " 获得本组第一");
        }

        GlideUtil.loadCircleImage(activity, groupHead2, opponentPkResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        groupTitle2.setText(opponentPkResult.name);
        groupScore2.setText(String.valueOf(opponentPkResult.average_score));
        if (opponentPkResult.rank != null && !opponentPkResult.rank.isEmpty()) {
            groupInfo2.setText(opponentPkResult.rank.get(0).name + " 获得本组第一");
        }

    }

    private void animPkResult() {
        /*-------pkResultTitle 和 pkResultLayout 突上浮出 start-------*/
        pkResultTitle.setVisibility(View.VISIBLE);
        pkResultLayout.setVisibility(View.VISIBLE);
        // A translation of minus the view's bottom edge places the view just above its parent's
        // top, from where it drops back to 0.
        pkResultLayout.setTranslationY(-pkResultLayout.getBottom());
        pkResultTitle.setTranslationY(-pkResultTitle.getBottom());
        // The result layout stays at 1.2 scale until animPkResult2 shrinks it back to 1.
        pkResultLayout.setScaleX(1.2f);
        pkResultLayout.setScaleY(1.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator titleAnim = ObjectAnimator.ofPropertyValuesHolder(pkResultTitle,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        titleAnim.setDuration(800);
        ObjectAnimator pkLayoutAnim = ObjectAnimator.ofPropertyValuesHolder(pkResultLayout, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        pkLayoutAnim.setDuration(800);
        /*-------pkResultTitle 和 pkResultLayout 突上浮出 end-------*/

        /*-------pkResultIcon 震荡旋转 start-------*/
        pkResultImg1.setRotation(42f);
        pkResultImg2.setRotation(-42f);
        pkResultImg3.setRotation(42f);
        pkResultImg4.setRotation(-42f);
        // Image 5 starts 180/1200 of its height above its place; a 400-pixel view starts 60 pixels
        // up.
        pkResultImg5.setTranslationY(-pkResultImg5.getHeight()*180f/1200);
        // One animator drives the rotation. Its listener applies the value to images 1 and 3 and
        // the negated value to images 2 and 4, so both pairs swing back from 42 degrees in
        // opposite directions between 800 and 1600 ms.
        ObjectAnimator rotateAnim = ObjectAnimator.ofPropertyValuesHolder(pkResultImg1, PropertyValuesHolder.ofFloat(View.ROTATION, 42f, 0f));
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pkResultImg1.setRotation(value);
                pkResultImg3.setRotation(value);
                pkResultImg2.setRotation(-value);
                pkResultImg4.setRotation(-value);
            }
        });
        rotateAnim.setDuration(800);
        rotateAnim.setStartDelay(800);
        ObjectAnimator img5Anim = ObjectAnimator.ofPropertyValuesHolder(pkResultImg5, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        img5Anim.setDuration(800);
        img5Anim.setStartDelay(800);
        /*-------pkResultIcon 震荡旋转 end-------*/

        //IMG3 下压
        ObjectAnimator img3ScaleAnim = ObjectAnimator.ofPropertyValuesHolder(pkResultImg3,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.78f, 1f, 1.1f, 1f));
        // Image 3 squashes to 78% height, springs to 110% and settles, from 1500 to 2300 ms.
        // Images 4 and 5 copy the same vertical scale.
        img3ScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                pkResultImg4.setScaleY(value);

                pkResultImg5.setScaleY(value);
            }
        });
        img3ScaleAnim.setDuration(800);
        img3ScaleAnim.setStartDelay(1500);

        animatorSet.playTogether(titleAnim, pkLayoutAnim, rotateAnim, img5Anim, img3ScaleAnim);
        // The group details slide in only after the whole set has ended.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animPkResult2();
            }
        });
        animatorSet.start();
    }

    private void animPkResult2() {
        // Each group's views slide in from their own side, the user's info from the bottom and the
        // me tag from the left, all over 500 ms.
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupBg1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupBg2));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupHead1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupHead2));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupTitle1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupTitle2));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupScoreTitle1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScoreTitle2));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupScore1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScore2));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupInfo1));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupInfo2));
        transitionSet.addTransition(new Slide(Gravity.BOTTOM).addTarget(myGroupInfo));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(myTag));
        transitionSet.setDuration(500);
        // beginDelayedTransition records the parent's current state, so the visibility changes
        // below must follow it in the same frame to be animated.
        TransitionManager.beginDelayedTransition((ViewGroup) groupBg1.getParent(),transitionSet);
        groupBg1.setVisibility(View.VISIBLE);
        groupBg2.setVisibility(View.VISIBLE);
        groupHead1.setVisibility(View.VISIBLE);
        groupHead2.setVisibility(View.VISIBLE);
        groupTitle1.setVisibility(View.VISIBLE);
        groupTitle2.setVisibility(View.VISIBLE);
        groupScoreTitle1.setVisibility(View.VISIBLE);
        groupScoreTitle2.setVisibility(View.VISIBLE);
        groupScore1.setVisibility(View.VISIBLE);
        groupScore2.setVisibility(View.VISIBLE);
        groupInfo1.setVisibility(View.VISIBLE);
        groupInfo2.setVisibility(View.VISIBLE);
        myTag.setVisibility(View.VISIBLE);
        myGroupInfo.setVisibility(View.VISIBLE);

        ObjectAnimator pkLayoutAnim2 = ObjectAnimator.ofPropertyValuesHolder(pkResultLayout, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                                                                                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        pkLayoutAnim2.setDuration(500);
        pkLayoutAnim2.start();
    }

    //学校导播端Pk布局
    int PkResultFlag;
    /**
     * PkResultFlag is set by updateLayputPkSchool when one group's average is higher. Equal
     * averages leave it untouched, and its initial 0 matches neither flag, so no winner icon is
     * shown.
     */
    final int FLAG_LEFT_SUCCESS= 1;
    final int FLAG_RIGHT_SUCCESS =2;
    TextView left_title, right_title, left_average_score, right_average_score;
    ImageView iv_right_win_icon, iv_left_win_icon;
    HeadGridView left_user_list, right_user_list;


    /**
     * Fills the school two-column result page once group results exist and starts its fade 500 ms
     * later.
     */
    private void updateLayputPkSchool(){
        if (pkInfoData == null || pkInfoData.groups_results == null || pkInfoData.groups_results.isEmpty()) return;

        cl_left = (ConstraintLayout) pkLayout.findViewById(R.id.cl_left);
        cl_right = (ConstraintLayout) pkLayout.findViewById(R.id.cl_right);
        left_title = (TextView) pkLayout.findViewById(R.id.left_title);
        right_title = (TextView) pkLayout.findViewById(R.id.right_title);
        left_average_score = (TextView) pkLayout.findViewById(R.id.left_average_score);
        right_average_score = (TextView) pkLayout.findViewById(R.id.right_average_score);
        left_user_list = (HeadGridView) pkLayout.findViewById(R.id.left_user_list);
        right_user_list = (HeadGridView) pkLayout.findViewById(R.id.right_user_list);
        iv_right_win_icon = (ImageView) pkLayout.findViewById(R.id.iv_right_win_icon);
        iv_left_win_icon = (ImageView) pkLayout.findViewById(R.id.iv_left_win_icon);

        // The shared title and layout fields are pointed at this layout's result image and versus
        // icon, which animPkResult3 fades in.
        pkResultTitle = (ImageView)pkLayout.findViewById(R.id.iv_pk_result);
        pkResultLayout = pkLayout.findViewById(R.id.iv_vs_icon);

        groupHead1 = (ImageView) pkLayout.findViewById(R.id.iv_left_head);
        groupHead2 = (ImageView) pkLayout.findViewById(R.id.iv_right_head);

        activity.playSound("5.PK结果赢.mp3");

        // The left column is always the user's group, so left wins when its average is higher.
        if(myPkResult.average_score > opponentPkResult.average_score){
            PkResultFlag = FLAG_LEFT_SUCCESS;
        } else if(myPkResult.average_score < opponentPkResult.average_score){
            PkResultFlag = FLAG_RIGHT_SUCCESS;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animPkResult3();
            }
        },500);

        Room room = activity.getRoomData();

        GlideUtil.loadCircleImage(activity, groupHead1, myPkResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        left_title.setText(myPkResult.name);
        left_average_score.setText(String.valueOf(myPkResult.average_score));
        List<PkResult.Rank> ranks = myPkResult.rank;
        // One placeholder drawable serves as both the loading and the error image for every head.
        final Drawable defaultIconDrawable = ContextCompat.getDrawable(activity, R.drawable.wx_default_icon);
        // The grids are filled only when room data is present, and each member goes to the cell at
        // its rank position.
        if (ranks != null && !ranks.isEmpty() && room != null)
            for (int i = 0; i < ranks.size(); i++) {
                PkResult.Rank rank = ranks.get(i);
                // Members beyond the left grid's size are not drawn.
                if (i < left_user_list.getSize()) {
                    final int index = i;
                    // Images arrive asynchronously; index is captured on each pass so every
                    // callback fills its own cell.
                    GlideUtil.loadDrawable(activity, rank.head_img, defaultIconDrawable, defaultIconDrawable, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            left_user_list.showImageAtIndex(index, drawable);
                        }
                    });
                    // Positions 0 to 2 get the RANKS badges. Later positions get a numbered badge
                    // in big classes, so position 3 shows 4, or a stroke ring otherwise.
                    if(i < RANKS.length){
                        left_user_list.showCornerViewAtIndex(i, RANKS[i]);
                        left_user_list.hideSurroundLine(i); //隐藏边框
                    } else {
                        if (activity.isBigClass) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_rank_else);
                            RankDrawable rankDrawable = new RankDrawable(getResources(), bitmap);
                            rankDrawable.setRank(String.valueOf(i + 1));
                            left_user_list.showCornerViewAtIndex(i, rankDrawable);
                        }else{
                            left_user_list.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
                        }
                        left_user_list.hideSurroundLine(i); //隐藏边框
                    }
                }
            }
        left_user_list.setVisibility(View.VISIBLE);

        GlideUtil.loadCircleImage(activity, groupHead2, opponentPkResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        right_title.setText(opponentPkResult.name);
        right_average_score.setText(String.valueOf(opponentPkResult.average_score));

        ranks = opponentPkResult.rank;
        if (ranks != null && !ranks.isEmpty() && room != null)
            for (int i = 0; i< ranks.size(); i++) {
                PkResult.Rank rank = ranks.get(i);
                final int index = i;
                GlideUtil.loadDrawable(activity, rank.head_img, defaultIconDrawable, defaultIconDrawable, false, 1, new GlideUtil.Callback() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        right_user_list.showImageAtIndex(index, drawable);
                    }
                });
                if(i < RANKS.length){
                    right_user_list.showCornerViewAtIndex(i, RANKS[i]);
                    right_user_list.hideSurroundLine(i);
                } else {
                    if (activity.isBigClass) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_rank_else);
                        RankDrawable rankDrawable = new RankDrawable(getResources(), bitmap);
                        rankDrawable.setRank(String.valueOf(i + 1));
                        right_user_list.showCornerViewAtIndex(i, rankDrawable);
                    }else{
                        right_user_list.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
                    }
                    right_user_list.hideSurroundLine(i);
                }
            }
        right_user_list.setVisibility(View.VISIBLE);

       }

    /**
     * Fades the title, both columns and the versus icon in over 800 ms, then slides in the winner
     * icon that PkResultFlag selects.
     */
    private void animPkResult3(){
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(800);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (PkResultFlag){
                    case FLAG_LEFT_SUCCESS:
                        iv_left_win_icon.setVisibility(View.VISIBLE);
                        showLeftWinIconAnim();
                        break;
                    case FLAG_RIGHT_SUCCESS:
                        iv_right_win_icon.setVisibility(View.VISIBLE);
                        showRightWinIconAnim();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pkResultTitle.setVisibility(View.VISIBLE);
        cl_left.setVisibility(View.VISIBLE);
        cl_right.setVisibility(View.VISIBLE);
        pkResultLayout.setVisibility(View.VISIBLE);

        pkResultTitle.setAnimation(animation);
        cl_left.setAnimation(animation);
        cl_right.setAnimation(animation);
        pkResultLayout.setAnimation(animation);

    }

    /**
     * Slides the left icon in from half the parent's width to the left of its place over 500 ms,
     * and keeps the end state.
     */
    private void showLeftWinIconAnim(){
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
                                                                       TranslateAnimation.ABSOLUTE, 0.0f,
                                                                       TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                                                                       TranslateAnimation.ABSOLUTE, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);

        iv_left_win_icon.setAnimation(translateAnimation);
    }

    /**
     * Starts 1.5 parent widths to the right of its place and slides in the same way.
     */
    private void showRightWinIconAnim(){
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
                                                                       TranslateAnimation.ABSOLUTE, 0.0f,
                                                                       TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                                                                       TranslateAnimation.ABSOLUTE, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);

        iv_right_win_icon.setAnimation(translateAnimation);
    }


    /**
     * Returns true when the user id is in the group's rank list. getPkInfo uses it to decide which
     * group belongs to the user.
     */
    private boolean checkGroup(long userId, PkResult result) {
        for (PkResult.Rank rank : result.rank) {
            if (rank.user_id == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other tabs, this page queues no entrance sound.
     */
    private void updateTabExercise() {
        if (tabContents[currentTabIndex]==null) {
            tabContents[currentTabIndex] = addContentView(R.layout.layout_wx_ke_hou_tab4);
        }

        if (exerciseReview != null) {
            // Looking up by tag reuses a fragment already in the child manager, so the exercise
            // list is only handed to a newly created fragment.
            BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(TAG_EXERCISE_FRAGMENT);
            if (fragment==null) {
                exerciseReviewFragment = new ExerciseReviewFragment();
                // The list is passed through a reflective call to setExerciseList, which is
                // matched by name and argument at runtime.
                Reflect.on(exerciseReviewFragment).call("setExerciseList", exerciseReview.exercises);
                fragment = exerciseReviewFragment;
            } else {
                exerciseReviewFragment = fragment;
            }
            // The replace runs on every redraw that has data, placing the fragment in the
            // exercise_fragment container of the tab page.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.exercise_fragment, fragment, TAG_EXERCISE_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Inflates against the frame so the root gets the frame's layout params, then adds it by hand
     * so the inflated root, not the frame, is returned.
     */
    private ViewGroup addContentView(int layoutId) {
        Context context = tabContentLayout.getContext();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, tabContentLayout, false);
        tabContentLayout.addView(viewGroup);
        return viewGroup;
    }

    /**
     * Same as addContentView, but for the overlay frame.
     */
    private ViewGroup addContentView2(int layoutId) {
        Context context = tabContentLayout2.getContext();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, tabContentLayout2, false);
        tabContentLayout2.addView(viewGroup);
        return viewGroup;
    }

    /**
     * Requests the class score only when none is cached. The response is logged as JSON, and the
     * current tab is redrawn on completion.
     */
    private void getClassScore() {
        if (classScoreData == null) {
            api.getClassScore(activity.getHttpUrls().get("class_score"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ClassScore>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            classScoreDisposable = d;
                        }

                        @Override
                        public void onNext(ClassScore data) {
                            classScoreData = data;
                            Logger.d(new Gson().toJson(data));
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "getClassScore onError");
                        }

                        @Override
                        public void onComplete() {
                            updateLayout(false);
                        }
                    });
        }
    }

    /**
     * Requests the group results once. The index of the step that asked decides which page is
     * drawn when they arrive, and onComplete does nothing.
     */
    private void getPkInfo(final int index){
        if (pkInfoData == null){
            api.getPkInfo(activity.getHttpUrls().get("pk_info"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PkInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            pkInfoDisposable = d;
                        }

                        @Override
                        public void onNext(PkInfo pkInfo) {
                            // An empty result is not cached, so the next overlay step requests
                            // again.
                            if (pkInfo.groups_results.isEmpty()) {
                                return;
                            }
                            pkInfoData = pkInfo;
                            // Group 1 is the user's group when it contains the user id. In every
                            // other case, including a user found in neither group, group 0 is
                            // used. Both index 0 and index 1 are read, so the response must carry
                            // at least two groups.
                            if (checkGroup(activity.welcome.id, pkInfoData.groups_results.get(1))){ //我的分组是1组
                                myPkResult = pkInfoData.groups_results.get(1);
                                opponentPkResult = pkInfoData.groups_results.get(0);
                            } else { //我的分组是0组
                                myPkResult = pkInfoData.groups_results.get(0);
                                opponentPkResult = pkInfoData.groups_results.get(1);
                            }
                            // Drawing happens here rather than in onComplete, because only this
                            // callback has both the new data and the step index.
                            if (index == INDEX_PK){
                                if (activity.isSchoolInstructor){
                                    updateLayputPkSchool();
                                } else {
                                    updateLayoutPk();
                                }
                            } else if (index == INDEX_RANK){
                                updateLayoutRank();
                            } else if (index == INDEX_MVP){
                                if (activity.isSchoolInstructor){
                                    updateLayoutMvpSchool();
                                } else {
                                    updateLayoutMvp();
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "getPkInfo onError");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Same caching pattern as getClassScore; the review feeds the exercise fragment on tab 0.
     */
    private void getExerciseReview(){
        if (exerciseReview == null) {
            api.getExerciseReview(activity.getHttpUrls().get("exercises_review"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ExerciseReview>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            exerciseReviewDisposable = d;
                        }

                        @Override
                        public void onNext(ExerciseReview data) {
                            exerciseReview = data;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "getExerciseReview onError");
                        }

                        @Override
                        public void onComplete() {
                            updateLayout(false);
                        }
                    });
        }
    }

    /**
     * Same caching pattern; the next lesson data is drawn on tab 1.
     */
    private void getNextLesson(){
        if (nextLesson == null) {
            api.getNextLesson(activity.getHttpUrls().get("next_lesson"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NextLesson>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            nextLessonDisposable = d;
                        }

                        @Override
                        public void onNext(NextLesson data) {
                            nextLesson = data;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "getNextLesson onError");
                        }

                        @Override
                        public void onComplete() {
                            updateLayout(false);
                        }
                    });
        }
    }

    /**
     * Same caching pattern; the exercise item list is drawn on tab 2, and the URL is logged before
     * the request.
     */
    private void getZuoye(){
        if (zuoye == null) {
            Logger.d("zuoye url:" + activity.getHttpUrls().get("exercise"));
            api.getKehouZuoYe(activity.getHttpUrls().get("exercise"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Zuoye>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            zuoyeDisposable = d;
                        }

                        @Override
                        public void onNext(Zuoye data) {
                            zuoye = data;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "getZuoye onError");
                        }

                        @Override
                        public void onComplete() {
                            updateLayout(false);
                        }
                    });
        }
    }

    /**
     * Adapter for one group's ranking list; left picks the header ring for the left or right
     * column.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankHolder>{
        List<PkResult.Rank> rankList;
        boolean left;
        RankAdapter(List<PkResult.Rank> rankList, boolean left) {
            this.rankList = rankList;
            this.left = left;
        }

        //更新指定用户的条目
        void refreshRankItem(long userId) {
            if (rankList == null || rankList.isEmpty()) return;
            for (int i = 0; i < rankList.size(); i++) {
                PkResult.Rank rank = rankList.get(i);
                if (rank.user_id == userId) {
                    notifyItemChanged(i, activity.getRoomData().getUser(rank.user_id));
                    break;
                }
            }
        }

        @Override
        public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = getLayoutInflater().inflate(R.layout.layout_item_rank, parent, false);
            return new RankHolder(item);
        }

        @Override
        public void onBindViewHolder(final RankHolder holder, int position) {
            final PkResult.Rank rank = rankList.get(position);
            // The user's own room entry supplies the own praise count and the list of members
            // already praised.
            Room.User myUser = activity.getRoomData().getUser(activity.welcome.id); //先拿自己的user
            // The user's own row shows its count in itvMe and has no praise button. Other rows
            // show a count badge and the praise button.
            if(rank.user_id == activity.welcome.id){//自己
                holder.itvRank.setTextColor(0xFF00B9FF);
                holder.tvRankName.setTextColor(0xFF00B9FF);
                holder.tvRankRate.setTextColor(0xFF00B9FF);
                holder.tvRankScore.setTextColor(0xFF00B9FF);
                holder.tvWasteTime.setTextColor(0xFF00B9FF);
                holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_me);
                holder.tvRankName.setText("我");
                holder.ivRankFavor.setVisibility(View.GONE);
                holder.itvMe.setImageResource(R.drawable.wx_pk_rank_favor_me);
                holder.itvMe.setText(String.valueOf(myUser.praise_count));
                holder.itvFavor.setText(null);
                holder.itvFavor.setImageResource(0);
            } else {//别人
                holder.ivRankFavor.setVisibility(View.VISIBLE);
                holder.itvMe.setText(null);
                holder.itvMe.setImageResource(0);

                Room.User user = activity.getRoomData().getUser(rank.user_id);

                if (user!=null) {
                    // A zero count shows no badge at all.
                    if (user.praise_count == 0) { //点赞数为0的时候
                        holder.itvFavor.setText(null);
                        holder.itvFavor.setImageResource(0);
                    } else {
                        holder.itvFavor.setText(String.valueOf(user.praise_count));
                        holder.itvFavor.setImageResource(R.drawable.wx_pk_rank_favor_num);
                    }
                } else {//房间中找不到该用户
                    holder.itvFavor.setText(null);
                    holder.itvFavor.setImageResource(0);
                }

                //根据是否点过赞设置点赞按钮是否可用
                if (myUser != null && myUser.praise_list != null && myUser.praise_list.contains(rank.user_id)){
                    holder.favored = true;
                    holder.ivRankFavor.setBackgroundResource(R.drawable.wx_pk_rank_favor);
                    holder.ivRankFavor.setEnabled(false);
                } else {
                    holder.favored = false;
                    holder.ivRankFavor.setBackgroundResource(R.drawable.wx_pk_rank_fav_state);
                    holder.ivRankFavor.setEnabled(true);
                }

                holder.ivRankFavor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // favored blocks a second click that arrives before the disabled state
                        // takes effect.
                        if (activity instanceof WangXiaoActivity && holder.favored == false){
                            WangXiaoActivity wx = (WangXiaoActivity) activity;
                            holder.favored = true;
                            wx.playSound("07-点击按钮.mp3");
                            wx.dianZan(rank.user_id, activity.welcome.id);
                            holder.ivRankFavor.setBackgroundResource(R.drawable.wx_pk_rank_favor);
                            holder.ivRankFavor.setEnabled(false);
                        }
                    }
                });
                holder.itvRank.setTextColor(0xFFC66C24);
                holder.tvRankName.setTextColor(0xFF904000);
                holder.tvRankRate.setTextColor(0xFFC66C24);
                holder.tvRankScore.setTextColor(0xFFC66C24);
                holder.tvWasteTime.setTextColor(0xFFC66C24);
                if (left){
                    holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_left);
                } else {
                    holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_right);
                }
                holder.tvRankName.setText(rank.name);
            }
            // Positions 0 to 2 show medal images. Later ones show zero-padded text, so position 3
            // shows 04 and position 9 shows 10.
            if (position == 0){
                holder.itvRank.setImageResource(R.drawable.wx_ke_hou_rank1);
                holder.itvRank.setText(null);
            } else if (position == 1){
                holder.itvRank.setImageResource(R.drawable.wx_ke_hou_rank2);
                holder.itvRank.setText(null);
            } else if (position==2){
                holder.itvRank.setImageResource(R.drawable.wx_ke_hou_rank3);
                holder.itvRank.setText(null);
            } else {
                holder.itvRank.setImageResource(0);
                if (position < 9){
                    holder.itvRank.setText(WxUtils.format("%d%d", 0, position + 1));
                } else {
                    holder.itvRank.setText(String.valueOf(position + 1));
                }
                holder.itvRank.setImageResource(0);
            }
            GlideUtil.loadImage(activity, rank.head_img, R.drawable.wx_default_icon,
                    R.drawable.wx_default_icon, false, 1, holder.ivHeader);
            holder.tvRankScore.setText(rank.score + "分");

            String phytString;
            if (rank.correct_exercises < 10) {
                phytString = " " + String.valueOf(rank.correct_exercises) + " ";
            } else {
                phytString = String.valueOf(rank.correct_exercises);
            }

            String errorString;
            if (rank.error_exercises < 10) {
                errorString = " " + String.valueOf(rank.error_exercises) + " ";
            } else {
                errorString = String.valueOf(rank.error_exercises);
            }

            String undoString;
            if (rank.unfinish_exercises < 10) {
                undoString = " " + String.valueOf(rank.unfinish_exercises) + " ";
            } else {
                undoString = String.valueOf(rank.unfinish_exercises);
            }
            StringBuffer sb = new StringBuffer()
                    .append(phytString).append("/")
                    .append(errorString).append("/")
                    .append(undoString);

            holder.tvRankRate.setText(sb.toString());

            // Same minutes-or-seconds rule as the big-class header row.
            if (rank.exercise_total_time > 999) {
                float timetemp = rank.exercise_total_time / 60f;
                BigDecimal bd = new BigDecimal(timetemp);
                bd = bd.setScale(1, RoundingMode.HALF_UP);
                holder.tvWasteTime.setText(WxUtils.format("%s%s", String.valueOf(bd.floatValue()), "m"));
            } else {
                holder.tvWasteTime.setText(WxUtils.format("%d%s", rank.exercise_total_time, "s"));
            }
            // School instructors move through rows with focus. A focused row takes the highlight
            // colors, and a row that loses focus goes back to the normal colors and header ring.
            if (activity.isSchoolInstructor){
                holder.rankLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) { //获取焦点时高亮显示
                            holder.rankFrame.setBackgroundResource(R.drawable.wx_rank_bg);
                            holder.itvRank.setTextColor(0xFFFFFFFF);
                            holder.tvRankName.setTextColor(0xFFFFFFFF);
                            holder.tvRankRate.setTextColor(0xFFFFFFFF);
                            holder.tvRankScore.setTextColor(0xFFFFFFFF);
                            holder.tvWasteTime.setTextColor(0xFFFFFFFF);
                            holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_me);
                        } else { //失去焦点字体、头像背景都变成原来的背景
                            holder.rankFrame.setBackgroundResource(0);
                            if (left){
                                holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_left);
                            } else {
                                holder.ivHeaderBg.setBackgroundResource(R.drawable.wx_pk_rank_header_right);
                            }
                            holder.itvRank.setTextColor(0xFFC66C24);
                            holder.tvRankName.setTextColor(0xFF904000);
                            holder.tvRankRate.setTextColor(0xFFC66C24);
                            holder.tvRankScore.setTextColor(0xFFC66C24);
                            holder.tvWasteTime.setTextColor(0xFFC66C24);
                        }
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RankHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.size()>0) {
                Room.User u = (Room.User) payloads.get(0);
                if(u.id != activity.welcome.id) { //中间点赞按钮
                    if (u.praise_count == 0) { //点赞数为0的时候
                        holder.itvFavor.setText(null);
                        holder.itvFavor.setImageResource(0);
                    } else {
                        holder.itvFavor.setText(String.valueOf(u.praise_count));
                        holder.itvFavor.setImageResource(R.drawable.wx_pk_rank_favor_num);
                    }
                } else {//右边点赞按钮
                    holder.itvMe.setText(String.valueOf(u.praise_count));
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return rankList == null ? 0 : rankList.size();
        }
    }

    /**
     * favored mirrors whether the user has already praised this row's member, and it is rewritten
     * on each bind.
     */
    private class RankHolder extends RecyclerView.ViewHolder{
        ImageTextView itvRank;
        ImageView ivHeader;
        LabelView  tvRankName;
        LabelView  tvRankRate;
        LabelView  tvRankScore;
        View rankFrame;
        View rankLayout;
        LabelView  tvWasteTime;
        ImageView ivHeaderBg;
        ImageView ivRankFavor;
        ImageTextView itvFavor;
        ImageTextView itvMe;
        boolean favored;
        RankHolder(View itemView) {
            super(itemView);
            itvRank = itemView.findViewById(R.id.itv_rank);
            ivHeader = itemView.findViewById(R.id.wx_ke_hou_rank_item_header);
            tvRankName = itemView.findViewById(R.id.wx_ke_hou_rank_item_name);
            tvRankRate = itemView.findViewById(R.id.wx_ke_hou_rank_item_rate);
            tvRankScore = itemView.findViewById(R.id.wx_ke_hou_rank_item_socre);
            rankFrame = itemView.findViewById(R.id.wx_rank_item_frame);
            rankLayout = itemView.findViewById(R.id.wx_ke_hou_rank_item_bg);
            tvWasteTime = itemView.findViewById(R.id.wx_ke_hou_rank_item_time);
            ivHeaderBg = itemView.findViewById(R.id.wx_ke_hou_rank_item_header_bg);
            ivRankFavor = itemView.findViewById(R.id.wx_ke_hou_item_favor);
            itvFavor = itemView.findViewById(R.id.itv_favor);
            itvMe = itemView.findViewById(R.id.itv_me);
        }
    }

    @Override
    public void playStateChange(boolean isPlaying, int playType) {
        super.playStateChange(isPlaying, playType);
        if (exerciseReviewFragment!=null) {
            exerciseReviewFragment.playStateChange(isPlaying, playType);
        }
    }

    /**
     * Exposes the tab bar view to the host.
     */
    public View getKeHouView(){
        return tabLayout;
    }

    /**
     *
     * @param isEnable tab和按钮是否可获取焦点
     */
    private void setTabFocusable(boolean isEnable) {
        // The tabs, the close button and the PK and ranking buttons are switched together; views
        // not yet created are skipped.
        if(tabs != null && tabs.length >0){
            for (CheckedTextView tab : tabs) {
                if (tab != null) {
                    tab.setFocusable(isEnable);
                    tab.setFocusableInTouchMode(isEnable);
                }
            }
        }
        if (btnClose != null) {
            btnClose.setFocusable(isEnable);
            btnClose.setFocusableInTouchMode(isEnable);
        }
        if ( getView() != null){
            View btnPk = getView().findViewById(R.id.btn_pk);
            View btnRank = getView().findViewById(R.id.btn_rank);
            if (btnPk != null) {
                btnPk.setFocusable(isEnable);
                btnPk.setFocusableInTouchMode(isEnable);
            }
            if (btnRank != null) {
                btnRank.setFocusable(isEnable);
                btnRank.setFocusableInTouchMode(isEnable);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
    }
}
