/*
 * Turns one Exercise into views inside a container supplied by a subclass, then grades the
 * learner's single answer. parseCurrentExercise picks layouts by ex.type: a prompt panel, a
 * divider and an answer area (options, a letter or number keyboard, a voice recorder, or an
 * ordering board). Each view is queued in viewsToAdd, and the container's children are swapped in
 * one step behind a slide transition. Answer handlers record the answer, play a right or wrong
 * sound, animate a mark and call the empty hooks submitExercise and exerciseCompleted, which
 * subclasses fill in. Per-exercise state lives in fields that resetExercise must clear before the
 * next parse. currentGif ties the speaker icon that started audio to playStateChange, so only that
 * icon animates, and only while the player runs.
 */
package com.valletix.wangxiao_plugin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_plugin.view.CheckedTextView;
import com.valletix.wangxiao_plugin.view.CheckedTextViewNew;
import com.valletix.wangxiao_plugin.view.MathView;
import com.valletix.wangxiao_plugin.view.TextInputView;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.BaseActivity;
import com.jalrorix.wangxiao.BaseFragment;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.util.AnimUtil;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.view.CheckedImageView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseExerciseFragmentNew extends BaseFragment {
    /**
     * Lower-case characters in the same order as the key views built in inflateKeyboard: 26
     * letters, apostrophe, hyphen and space, 29 entries in all. Key i types CHARS[i]. The key
     * listeners and changeKeyboard loop over CHARS.length, so the key array must be at least this
     * long.
     */
    private static final char[] CHARS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z',
            '\'', '-',
            ' '
    };
    /**
     * Upper-case twin of CHARS, index for index. The apostrophe, hyphen and space entries repeat
     * unchanged, so caps leaves them as they are.
     */
    private static final char[] CHARS_UPPER = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z',
            '\'', '-',
            ' '
    };
    /**
     * Characters typed by the number keys in inflateMathInput, indexed by the key's position in
     * its keyView array (0 to 9).
     */
    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    };
    /**
     * Limit on how many spoken number cues from BaseActivity.NUM_AUDIO_FILE are queued before the
     * sort sources. Sources past the sixth get only their own audio, with no cue.
     */
    private static final int MAX_CHOICE = 6;
    /**
     * Container that receives the exercise's views. A subclass sets it before
     * parseCurrentExercise, which returns early while it is null. Every add*View helper inflates
     * against it.
     */
    private ViewGroup exerciseLayout;
    /**
     * Screen width in pixels, refreshed by every parseCurrentExercise before inflation.
     * addExerciseView uses it to size the half-width panels.
     */
    private int sWidth;
    /**
     * Number-entry field taken from the current prompt layout. inflateMathInput types into it and
     * showAnswer asks it to reveal the result. It is null after resetExercise until
     * inflateQuestion1 runs again.
     */
    private MathView mathView;
    /**
     * Text-entry field from the current prompt layout, driven by the letter keyboard.
     * inflateQuestion1 must run before inflateTextInput, or this is null.
     */
    private TextInputView textInputView;
    /**
     * Mark image in the prompt layout. The fill-in handlers set it to right or wrong on
     * submission.
     */
    private ImageView resultView;
    /**
     * Result mark of the correct option in a choice exercise. If several options are flagged
     * is_correct, the last one wins. clickedChoice and showAnswer reveal it.
     */
    private ImageView correctChoiceView;
    /**
     * Set by the first submission of an exercise. Every answer handler returns at once while it is
     * true, so the learner gets one graded attempt until resetExercise clears it.
     */
    protected boolean userClicked;

    /**
     * Slide-out of the old children plus slide-in of the new ones. It stays null on old devices,
     * where no transition runs.
     */
    private TransitionSet transitionSet;
    /**
     * gifDrawable animates the reference speaker and attachGifDrawable the spoken-attachment
     * speaker. currentGif points at whichever of them, or audioScoreGif, playStateChange should
     * animate next.
     */
    private GifDrawable gifDrawable, attachGifDrawable, currentGif;
    /**
     * Play icon of the recorded answer. Unlike the speakers, it rests on its last frame;
     * resetCurrentGif and playStateChange keep that rule.
     */
    protected GifDrawable audioScoreGif;

    /**
     * Slot of the ordering board that the next picked item fills. focusNextEmptyIndex moves it to
     * the first empty slot, and tapping a slot sets it directly.
     */
    private int currentSortIndex;

    /**
     * Slots of the ordering board, one per destination item. Slot i holds the item the learner
     * placed there, or null. The board is right when every slot i holds the item whose index is i.
     */
    protected Exercise.ContentBean[] selectChoices;

    /**
     * Slot views of the image board, six entries. inflateImgSort remaps entries 2 to 5 when there
     * are exactly four items.
     */
    private ImageView[] sortImageViews;
    /**
     * Slot views of the text board, six entries; only the first destination_sequence.size() are
     * visible.
     */
    private CheckedTextViewNew[] sortTextViews;
    /**
     * Pickable text items in destination_sequence order, so item i carries
     * destination_sequence.get(i). clickTextSortView relies on that order to find the item to
     * release.
     */
    protected CheckedTextView[] sortTextItems;
    /**
     * Pickable image items, same order rule as sortTextItems.
     */
    protected CheckedImageView[] sortImageItems;

    /**
     * Whether recording may start. It is reset to false for each read-aloud exercise, and set true
     * only by the permission-grant callback or, when permission is already held, from
     * activity.audioPermission.
     */
    private boolean hasPermission;
    /**
     * Set when a read-aloud exercise shows the QR panel instead of the recorder; resetExercise
     * clears it.
     */
    protected boolean scrollBottom;

    /**
     * Recorder widgets of the read-aloud panel, assigned in inflateAudioScore. The getters below
     * return null until a recorder panel has been built. resetExercise does not clear them, so
     * they keep pointing at the last panel built.
     */
    private View audioScoreBtn, audioScorePlayView, audioScoreResultView;
    private VoiceLineView audioScoreVoiceLine;
    private LabelView audioScoreResultTxtView;
    private TextView audioScoreTipsView, audioScoreInfoView, audioScoreSubmitView;

    /**
     * Must be called before parseCurrentExercise; the add*View helpers take their context and
     * layout params from this container.
     */
    protected void setExerciseLayout(ViewGroup layout) {
        this.exerciseLayout = layout;
    }

    protected ViewGroup getExerciseLayout() {
        return exerciseLayout;
    }

    public VoiceLineView getAudioScoreVoiceLine() {
        return audioScoreVoiceLine;
    }

    public View getAudioScoreBtn() {
        return audioScoreBtn;
    }

    public TextView getAudioScoreTipsView() {
        return audioScoreTipsView;
    }

    public TextView getAudioScoreInfoView() {
        return audioScoreInfoView;
    }

    public LabelView getAudioScoreResultTxtView() {
        return audioScoreResultTxtView;
    }

    public View getAudioScorePlayView() {
        return audioScorePlayView;
    }

    public TextView getAudioScoreSubmitView() {
        return audioScoreSubmitView;
    }

    public View getAudioScoreResultView() {
        return audioScoreResultView;
    }

    /**
     * Audio URLs of an ordering exercise in play order. The sort inflaters build it and
     * playSortAudio plays it as one queue; resetExercise clears it.
     */
    private List<String> audioList = new ArrayList<>();

    /**
     * 待添加到题目布局中的视图
     */
    private List<ViewGroup> viewsToAdd = new ArrayList<>();

    /**
     * 添加宽度约为屏幕一半的题目视图
     */
    protected ViewGroup addExerciseView(int layoutId) {
        // Inflating with the container as parent but attachToRoot false gives the view layout
        // params of the container's type without attaching it. Attaching happens later, in
        // parseCurrentExercise.
        ViewGroup view = (ViewGroup) LayoutInflater.from(exerciseLayout.getContext()).inflate(layoutId, exerciseLayout, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Just under half the screen: on a 1920-pixel screen, (int)(1920 * 0.49f) = 940 pixels.
        // The view is only queued here.
        lp.width = (int) (sWidth * 0.49f);
        view.setLayoutParams(lp);
        viewsToAdd.add(view);
        return view;
    }

    /**
     * Queues a view at the width its layout file declares, unlike addExerciseView. The phone and
     * tablet ordering boards use it for their full-size layouts.
     */
    protected ViewGroup addResultView(int layoutId) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(exerciseLayout.getContext()).inflate(layoutId, exerciseLayout, false);
        viewsToAdd.add(view);
        return view;
    }

    /**
     * Same as addResultView; it queues the divider between the prompt and answer panels.
     */
    protected ViewGroup addMidDiliverView(int layoutId) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(exerciseLayout.getContext()).inflate(layoutId, exerciseLayout, false);
        viewsToAdd.add(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player so audio does not run on while the fragment is paused. playAudio
        // also refuses to start while activity.isPaused.
        activity.getExoUtil().stop();
    }

    /**
     * 重置所有状态，以准备显示下一题
     */
    protected void resetExercise() {
        // Clears only per-exercise state. keyboardView is left in place, and inflateKeyboard
        // re-queues that same instance instead of inflating a new one.
        correctChoiceView = null;
        textInputView = null;
        mathView = null;
        userClicked = false;
        transitionSet = null;
        // viewsToAdd must be empty before the next inflate, or the old panels would be attached
        // again beside the new ones.
        viewsToAdd.clear();
        gifDrawable = null;
        attachGifDrawable = null;
        audioScoreGif = null;
        currentGif = null;
        // Back to slot 0, so the next ordering board starts with its first slot highlighted.
        currentSortIndex = 0;
        selectChoices = null;
        sortImageViews = null;
        sortTextViews = null;
        sortTextItems = null;
        sortImageItems = null;
        audioList.clear();
        // selectIndex works by position in choiceViews, so stale entries would press views of the
        // previous exercise.
        choiceViews.clear();
        scrollBottom = false;
    }

    /**
     * 根据题目类型，添加不同的布局，并以滑动转场显示
     */
    protected void parseCurrentExercise(Exercise ex) {
        // A fragment that has left its activity (the stage moved on while an answer's animation ran) shows no
        // more exercises.
        if (getExerciseLayout() == null || activity == null) {
            return;
        }
        // Read again for each exercise. sWidth feeds addExerciseView during inflateExercise below,
        // so it must be set first.
        int[] widthHeight = Utils.getScreenWidth(activity);
        sWidth = widthHeight[0];
        sHeight = widthHeight[1];
        // The slide-out targets are the children still showing from the previous exercise. They
        // are captured before inflateExercise queues the new views.
        if (!activity.isOldDevice()) {
            transitionSet = new TransitionSet();
            for (int i = 0; i < getExerciseLayout().getChildCount(); i++) {
                transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(getExerciseLayout().getChildAt(i)));
            }
        }
        // Fills viewsToAdd through the add*View helpers. Nothing is attached to the container yet,
        // so the old children are still on screen.
        inflateExercise(ex);
        //为slide的转场添加视图
        if (!activity.isOldDevice()) {
            // New panels slide in from the right while the old ones leave to the left.
            for (ViewGroup view : viewsToAdd) {
                transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(view));
            }
            // 300 ms. finishInflate runs from onTransitionEnd, so subclasses get it only after the
            // animation.
            transitionSet.setDuration(300);
            transitionSet.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    finishInflate();
                }
            });
            // beginDelayedTransition records the container's current state. The removeAllViews and
            // addView calls below are the change it animates, so they must follow this call before
            // the next frame.
            TransitionManager.beginDelayedTransition(getExerciseLayout(), transitionSet);
        } else {
            // Old devices skip the animation. Here finishInflate runs at once, which is before the
            // new views are attached below.
            finishInflate();
        }
        // Removing first also detaches a reused keyboardView that is still a child, so addView
        // never receives a view that already has a parent.
        getExerciseLayout().removeAllViews();
        for (ViewGroup view : viewsToAdd) {
            getExerciseLayout().addView(view);
        }
    }

    /**
     * 视图添加完成（转场结束）后调用
     */
    protected void finishInflate() {
    }

    /**
     * Dispatches on ex.type. The int passed to inflateQuestion1 is its type code: 0 for "选择题", 1
     * for "朗读题", 2 for "填空题". "排序题" builds its own board with no prompt panel or divider. An
     * unknown type queues nothing, so parseCurrentExercise then leaves the container empty.
     */
    protected void inflateExercise(Exercise ex) {
        switch (ex.type) {
            case "选择题":
                inflateQuestion1(ex, 0);
                inflateMidLine();
                inflateOptions(ex);
                break;
            case "填空题":
                // inflateInput types into mathView or textInputView, which are found in the prompt
                // layout, so the prompt must be inflated first.
                inflateQuestion1(ex, 2);
                inflateMidLine();
                inflateInput(ex);
                break;
            case "朗读题":
                inflateQuestion1(ex, 1);
                inflateMidLine();
                inflateAudioScore(ex);
                break;
            case "排序题":
                inflateQuestion2(ex);
                break;
        }
    }

    private int sHeight;

    private void inflateMidLine() {
        addMidDiliverView(R.layout.layout_wx_mid_line);
    }

    /**
     * Reveals the right answer without grading. Each branch checks that its view exists, because
     * the exercise may not have built it. "朗读题" and unknown types show nothing.
     */
    protected void showAnswer(Exercise ex) {
        switch (ex.type) {
            case "选择题":
                if (correctChoiceView != null) {
                    correctChoiceView.setImageResource(R.drawable.wx_exercise_right);
                    correctChoiceView.setVisibility(View.VISIBLE);
                }
                break;
            case "填空题":
                // The field holding the answer follows sub_type, matching inflateInput: "字母" and
                // "文字" use textInputView, "数字" uses mathView.
                switch (ex.sub_type) {
                    case "字母":
                    case "文字":
                        if (textInputView != null) {
                            textInputView.showResult();
                        }
                        break;
                    case "数字":
                        if (mathView != null) {
                            mathView.showResult();
                        }
                        break;
                }
                break;
            case "排序题":
                // "回填" and "文字" share the text board; "图片" uses the image board.
                switch (ex.sub_type) {
                    case "回填":
                    case "文字":
                        showCorrectTextChoice(ex);
                        break;
                    case "图片":
                        showCorrectImgChoice(ex);
                        break;
                }
                break;
        }
    }

    /**
     * 添加题干视图
     *
     * @param type 0：选择题，1：朗读题，2：填空题
     */
    protected ViewGroup inflateQuestion1(final Exercise ex, final int type) {
        // Fills the prompt panel shared by the choice, read-aloud and fill-in exercises: title,
        // optional input text, reference audio and one attachment. For read-aloud it also places
        // correct_answer as the text to read. Requires a live activity.
        final Exercise.QuestionBean ques = ex.question;
        ViewGroup layout = addExerciseView(R.layout.layout_wx_question1_new);
        // Choice and read-aloud prompts get a minimum height of 240 dp on tablets and 180 dp
        // elsewhere; fill-in prompts keep the layout's own height.
        if (type == 0 || type == 1) {
            layout.setMinimumHeight(Utils.dp2px(activity, WxUtils.isTablet(activity) ? 240 : 180));
        }
        // Records whether some text already occupies the panel. The read-aloud branch at the end
        // uses it to decide where correct_answer goes.
        boolean hasInput = false;
        // The prompt layout carries both entry fields. inflateMathInput or inflateTextInput later
        // uses whichever one the sub_type needs.
        mathView = layout.findViewById(R.id.question_math_input);
        resultView = layout.findViewById(R.id.input_result);
        mathView.setWxNewVersion(true);
        textInputView = layout.findViewById(R.id.question_text_input);
        mathView.setTextColor(0xFF842900);
        textInputView.setTextColor(0xFF842900);
        final View titleLayout = layout.findViewById(R.id.title_layout);
        final TextView titleView = layout.findViewById(R.id.question_title);
        final ImageView referenceView = layout.findViewById(R.id.question_reference);
        View referenceSpace = layout.findViewById(R.id.question_reference_space);
        final ImageView attachImageView = layout.findViewById(R.id.question_attach_image);
        final TextView attachText = layout.findViewById(R.id.question_attach_text);
        View attachTextBg = layout.findViewById(R.id.question_attach_text_bg);
        attachTextBg.setFocusable(false);
        final TextView questionText = layout.findViewById(R.id.question_text);
        titleView.setText(Html.fromHtml(ques.text));
        // Posted so the line count is known after layout. The ratio is (11 - lines):1 for 1 to 10
        // lines and 10:1 otherwise, so 3 lines give "8:1" and the title box grows taller as the
        // text wraps. It returns if the fragment has left its activity.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                int line = titleView.getLineCount();
                ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
                lp.dimensionRatio = WxUtils.format("%d:1", line > 0 && line < 11 ? 10 + 1 - line : 10);
                titleLayout.setLayoutParams(lp);
                titleView.setTextColor(0xFFE94900);
            }
        });
        // Fill-in prompts skip ques.input here, because inflateTextInput and inflateMathInput load
        // it into the entry field instead.
        if (type != 2) {
            if (!TextUtils.isEmpty(ques.input)) {
                hasInput = true;
                // Html.fromHtml treats raw newlines as whitespace, so they become <br> to keep the
                // line breaks.
                questionText.setText(Html.fromHtml(ques.input.replaceAll("\n", "<br>")));
                questionText.setVisibility(View.VISIBLE);
            }
        }
        // Reference audio: the speaker icon plays ques.reference, and the layout's placeholder
        // space is removed to make room.
        if (!TextUtils.isEmpty(ques.reference)) {
            referenceView.setVisibility(View.VISIBLE);
            referenceSpace.setVisibility(View.GONE);
            // On TV (isOtt) the icon gets a focus ring and 4 dp padding so a remote can reach it.
            // It takes focus only when shouldRequestFocus allows.
            if (activity.isOtt) {
                int dp4 = Utils.dp2px(activity, 4);
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                referenceView.setPadding(dp4, dp4, dp4, dp4);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            try {
                // Builds the animated speaker from a raw resource. If that throws, the static
                // drawable is shown and gifDrawable stays null, which the null checks below allow
                // for.
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));    //是gif图片
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);                        //不是gif图片
            }
            // Any guide on screen is hidden. After 2000 ms the replay-audio guide points at the
            // speaker; a failure there is only logged.
            GuideHelper.hideGuide();
            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {
                }

                @Override
                public void onFinish() {
                    //新手引导
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(),
                                referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Parked on frame 0 and stopped, so the icon animates only when playStateChange
            // reports playback.
            if (gifDrawable != null) {
                gifDrawable.seekToFrame(0);
                gifDrawable.stop();
            }
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playReference(ques);
                }
            });
            // Plays at once unless the exercise sets nonautomaticPlay. Clicks replay it either
            // way.
            if (!ex.nonautomaticPlay) {
                playReference(ques);
            }
        }
        if (!TextUtils.isEmpty(ques.attach)) {
            // Each attachment type re-anchors the top of questionText to the view actually shown,
            // so the input text always sits below the attachment.
            if (ques.attach_type.equals("图片")) {
                attachImageView.setVisibility(View.VISIBLE);
                attachTextBg.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                lp.topToBottom = R.id.question_attach_image;
                questionText.setLayoutParams(lp);
                Drawable placeholder = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
                // Loads asynchronously. The callback sizes the image from the drawable's intrinsic
                // size, treated as dp, and returns if the fragment has left its activity.
                GlideUtil.loadDrawable(activity, ques.attach, placeholder, placeholder, true, 1, new GlideUtil.Callback() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (activity == null) {
                            return;
                        }
                        ViewGroup.LayoutParams lp = attachImageView.getLayoutParams();
                        lp.height = Utils.dp2px(attachImageView.getContext(), drawable.getIntrinsicHeight());
                        int intrinsicWidth = Utils.dp2px(attachImageView.getContext(), drawable.getIntrinsicWidth());
                        // Read-aloud on TV shrinks the image to 60%: a 500-pixel height becomes
                        // 300. The compound assignment truncates to int.
                        if (type == 1 && activity.isOtt) {
                            lp.height *= 0.60;
                        } else if (type == 2) {
                            if (lp.height < intrinsicWidth) {
                                float scale = lp.height / (float) intrinsicWidth;
                                if (lp.height < 600 || intrinsicWidth > 1700) {
                                    scale += 0.1f;
                                }
                                lp.height *= scale;
                            }
                        }
                        attachImageView.setLayoutParams(lp);
                        attachImageView.setImageDrawable(drawable);
                    }
                });
            } else if (ques.attach_type.equals("文字")) {
                // A fill-in prompt without input leaves a text attachment to inflateTextInput or
                // inflateMathInput, which load it into the entry field. In every other case the
                // attachment is shown here and counts as text in the panel.
                if (type != 2 || !TextUtils.isEmpty(ques.input)) {
                    attachImageView.setVisibility(View.GONE);
                    attachTextBg.setVisibility(View.VISIBLE);
                    hasInput = true;
                    ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                    lp.topToBottom = R.id.question_attach_text_bg;
                    questionText.setLayoutParams(lp);
                    attachText.setText(Html.fromHtml(ques.attach.replaceAll("\n", "<br>")));
                }
            } else if (ques.attach_type.equals("语音")) {
                // Spoken attachment: the same speaker pattern as the reference, using
                // attachGifDrawable, with ques.attach as the URL played.
                attachImageView.setVisibility(View.VISIBLE);
                if (activity.isOtt) {
                    attachImageView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                    int dp4 = Utils.dp2px(activity, 4);
                    attachImageView.setPadding(dp4, dp4, dp4, dp4);
                    attachImageView.setFocusable(true);
                    if (shouldRequestFocus)
                        attachImageView.requestFocus();
                }
                attachTextBg.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                lp.topToBottom = R.id.question_attach_image;
                questionText.setLayoutParams(lp);
                try {
                    attachGifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));    //是gif图片
                    attachImageView.setImageDrawable(attachGifDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    attachImageView.setImageResource(R.drawable.wx_interupt_audio_play);                        //不是gif图片
                }
                if (attachGifDrawable != null) {
                    attachGifDrawable.seekToFrame(0);
                    attachGifDrawable.stop();
                }
                attachImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAttach(ques);
                    }
                });
                if (!ex.nonautomaticPlay) {
                    playAttach(ques);
                }
                GuideHelper.hideGuide();
                delayHandle(2000, new RxTimerUtil.IRxNext() {
                    @Override
                    public void onTick(Long number) {
                    }

                    @Override
                    public void onFinish() {
                        //新手引导
                        try {
                            GuideHelper.showSpecialWxGuide(getActivity(),
                                    attachImageView, GuideInfo.PLAY_AUDIO_AGAIN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // A read-aloud prompt with no text showing needs the text to read. When an image or spoken
        // attachment is present, correct_answer goes into questionText below it; otherwise it goes
        // into the attachment text box, which is made visible for it.
        if (type == 1) {
            if (!hasInput) {
                if (!TextUtils.isEmpty(ques.attach)) {
                    questionText.setText(Html.fromHtml(ex.correct_answer));
                    questionText.setVisibility(View.VISIBLE);
                } else {
                    attachImageView.setVisibility(View.GONE);
                    attachTextBg.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                    lp.topToBottom = R.id.question_attach_text_bg;
                    questionText.setLayoutParams(lp);
                    attachText.setText(Html.fromHtml(ex.correct_answer));
                }
            }
        }
        return layout;
    }

    private void adjustTitleTextSize(TextView titleView) {
        if (activity == null) {
            return;
        }
        int line = titleView.getLineCount();
        if (line == 1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.isOtt ? 25 : (WxUtils.isTablet(activity) ? 24 : 14));
        } else if (titleView.getLineCount() == 2) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.isOtt ? 23 : (WxUtils.isTablet(activity) ? 24 : 12));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.isOtt ? 21 : (WxUtils.isTablet(activity) ? 24 : 12));
        }
    }

    private void adjustTextSize(TextView titleView) {
        if (activity == null) {
            return;
        }
        int line = titleView.getLineCount();
        if (line == 1) {
            titleView.setTextSize(activity.isOtt ? 25 : (WxUtils.isTablet(activity) ? 24 : 18));
        } else if (titleView.getLineCount() == 2) {
            titleView.setTextSize(activity.isOtt ? 23 : (WxUtils.isTablet(activity) ? 22 : 16));
        } else {
            titleView.setTextSize(activity.isOtt ? 21 : (WxUtils.isTablet(activity) ? 20 : 14));
        }
    }

    /**
     * Stops and parks the icon that was animating before currentGif is pointed at the reference
     * speaker, so only one icon moves at a time.
     */
    private void playReference(Exercise.QuestionBean ques) {
        resetCurrentGif();
        currentGif = gifDrawable;
        playAudio(ques.reference);
    }

    /**
     * Same as playReference for the spoken attachment and its own icon.
     */
    private void playAttach(Exercise.QuestionBean ques) {
        resetCurrentGif();
        currentGif = attachGifDrawable;
        playAudio(ques.attach);
    }

    /**
     * 停止之前的图片播放
     */
    private void resetCurrentGif() {
        // The recording's play icon rests on its last frame and the speakers on their first, which
        // matches how each was set up.
        if (currentGif != null) {
            currentGif.stop();
            if (currentGif == audioScoreGif) {
                currentGif.seekToFrame(currentGif.getNumberOfFrames() - 1);
            } else {
                currentGif.seekToFrame(0);
            }
        }
    }

    /**
     * 添加选择题布局
     */
    private void inflateOptions(Exercise ex) {
        // The first option's content_type decides the layout for all options. Two text options
        // each shorter than two characters get the two-button judge layout: contents "A" and "B"
        // do, "Yes" and "No" do not. An unknown content_type queues nothing.
        String type = ex.options.get(0).content_type;
        switch (type) {
            case "文字":
                if (ex.options.size() == 2 && ex.options.get(0).content.length() < 2 && ex.options.get(1).content.length() < 2) {
                    inflateJudgeAnswer(ex);
                } else {
                    inflateTextAnswer(ex);
                }
                break;
            case "图片":
                inflateImgAnswer(ex);
                break;
        }
    }

    protected ViewGroup inflateTextAnswer(Exercise ex) {
        final List<Exercise.OptionsBean> options = ex.options;
        int maxLength = WxUtils.isTablet(activity) ? 20 : 16;
        boolean isMaxLongest = false;
        for (Exercise.OptionsBean option : options) {
            if (option.content.length() > maxLength) {
                isMaxLongest = true;
                break;
            }
        }
        // The text layout has four option rows. Only rows that receive an option are made visible.
        ViewGroup layout = addExerciseView(R.layout.layout_wx_text_answer2_new);
        final View[] choices = new View[]{
                layout.findViewById(R.id.choice1),
                layout.findViewById(R.id.choice2),
                layout.findViewById(R.id.choice3),
                layout.findViewById(R.id.choice4),
        };
        final TextView[] choiceTexts = new TextView[]{
                layout.findViewById(R.id.choice_text1),
                layout.findViewById(R.id.choice_text2),
                layout.findViewById(R.id.choice_text3),
                layout.findViewById(R.id.choice_text4),
        };
        final ImageView[] choiceResults = new ImageView[]{
                layout.findViewById(R.id.choice1_result),
                layout.findViewById(R.id.choice2_result),
                layout.findViewById(R.id.choice3_result),
                layout.findViewById(R.id.choice4_result),
        };
        // choiceViews gets the rows in option order, so selectIndex(i) picks option i. Each
        // listener captures its own option, row and mark.
        for (int i = 0; i < options.size(); i++) {
            choiceViews.add(choices[i]);
            final Exercise.OptionsBean op = options.get(i);
            final View choice = choices[i];
            final ImageView choiceResult = choiceResults[i];
            if (op.is_correct) {
                correctChoiceView = choiceResult;
            }
            choices[i].setVisibility(View.VISIBLE);
            choiceTexts[i].setText(Html.fromHtml(op.content));
            choices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(op, choice, choiceResult, 0);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus) {
            choices[0].requestFocus();
        }
        return layout;
    }

    /**
     * Two-button layout. Both buttons go into choiceViews whatever the option count, so
     * selectIndex(0) and selectIndex(1) press them.
     */
    protected ViewGroup inflateJudgeAnswer(Exercise ex) {
        final List<Exercise.OptionsBean> options = ex.options;
        ViewGroup layout = addExerciseView(R.layout.layout_wx_judge_answer_new);
        final TextView[] choices = new TextView[]{
                layout.findViewById(R.id.choice1),
                layout.findViewById(R.id.choice2),
        };
        if (activity.isOtt) {
            // 32 in setTextSize's default unit, sp.
            choices[0].setTextSize(32);
            choices[1].setTextSize(32);
        }
        choiceViews.add(choices[0]);
        choiceViews.add(choices[1]);
        final ImageView[] choiceResults = new ImageView[]{
                layout.findViewById(R.id.choice1_result),
                layout.findViewById(R.id.choice2_result),
        };
        for (int i = 0; i < options.size(); i++) {
            final Exercise.OptionsBean op = options.get(i);
            final View choice = choices[i];
            final ImageView choiceResult = choiceResults[i];
            if (op.is_correct) {
                correctChoiceView = choiceResult;
            }
            choices[i].setText(op.content);
            choices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(op, choice, choiceResult, 1);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus) {
            choices[0].requestFocus();
        }
        return layout;
    }

    /**
     * Same pattern as the text options, with each option's content loaded as an image URL into its
     * tile and the default icon as placeholder.
     */
    protected ViewGroup inflateImgAnswer(Exercise ex) {
        final List<Exercise.OptionsBean> options = ex.options;
        ViewGroup layout = addExerciseView(R.layout.layout_wx_img_answer_new);
        final View[] choices = new View[]{
                layout.findViewById(R.id.choice1),
                layout.findViewById(R.id.choice2),
                layout.findViewById(R.id.choice3),
                layout.findViewById(R.id.choice4),
        };
        final ImageView[] choiceImages = new ImageView[]{
                layout.findViewById(R.id.choice_img1),
                layout.findViewById(R.id.choice_img2),
                layout.findViewById(R.id.choice_img3),
                layout.findViewById(R.id.choice_img4),
        };
        final ImageView[] choiceResults = new ImageView[]{
                layout.findViewById(R.id.choice1_result),
                layout.findViewById(R.id.choice2_result),
                layout.findViewById(R.id.choice3_result),
                layout.findViewById(R.id.choice4_result),
        };
        for (int i = 0; i < options.size(); i++) {
            choiceViews.add(choices[i]);
            final Exercise.OptionsBean op = options.get(i);
            final View choice = choices[i];
            final ImageView choiceResult = choiceResults[i];
            if (op.is_correct) {
                correctChoiceView = choiceResult;
            }
            choices[i].setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, op.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, choiceImages[i]);
            choices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(op, choice, choiceResult, 2);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus) {
            choices[0].requestFocus();
        }
        return layout;
    }

    /**
     * 当用户选择了选择题选项
     *
     * @param choice  被点击的选项的布局
     * @param iResult 被点击选项显示对错的图片
     * @param type    0：文字选择，1：判断对错，2：图片选择
     */
    protected void clickedChoice(Exercise.OptionsBean op, View choice, ImageView iResult, int type) {
        // Only the first click grades; later clicks return here. submitExercise is called before
        // any feedback is drawn.
        if (userClicked) {
            return;
        }
        userClicked = true;
        submitExercise(op.is_correct, op.content);
        if (op.is_correct) {
            activity.playSound("03热身PK-正确.mp3");
            iResult.setImageResource(R.drawable.wx_exercise_right);
            iResult.setVisibility(View.VISIBLE);
            // Text rows and judge buttons also turn their text white through showSelect. Image
            // tiles only change their background.
            if (type == 0) {
                choice.setBackgroundResource(R.drawable.wx_choice_right_bg_new);
                showSelect(choice);
            } else if (type == 1) {
                choice.setBackgroundResource(R.drawable.wx_choice_right_bg2);
                showSelect(choice);
            } else {
                choice.setBackgroundResource(R.drawable.wx_choice_right_bg_new);
            }
        } else {
            activity.playSound("03热身PK-错误.mp3");
            iResult.setImageResource(R.drawable.wx_exercise_wrong);
            iResult.setVisibility(View.VISIBLE);
            if (type == 0) {
                choice.setBackgroundResource(R.drawable.wx_choice_wrong_bg_new);
                showSelect(choice);
            } else if (type == 1) {
                choice.setBackgroundResource(R.drawable.wx_choice_wrong_bg2);
                showSelect(choice);
            } else {
                choice.setBackgroundResource(R.drawable.wx_choice_wrong_bg_new);
            }
        }
        // After the 300 ms scale of the mark, exerciseCompleted runs, and then showCorrectChoice
        // receives the correct option's mark if one was found, whether or not the pick was right.
        AnimUtil.animScale(iResult, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
                if (correctChoiceView != null) {
                    showCorrectChoice(correctChoiceView);
                }
            }
        });
    }

    /**
     * 将被选中选项的文字和非图片子视图显示为白色
     */
    protected void showSelect(View choice) {
        // A bare TextView turns white. For a group only direct children are touched: text turns
        // white, images are left alone, and any other child gets a white background.
        if (choice instanceof TextView) {
            ((TextView) choice).setTextColor(0xffffffff);
        } else if (choice instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) choice;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(0xffffffff);
                } else if (!(child instanceof ImageView)) {
                    child.setBackgroundColor(0xffffffff);
                }
            }
        }
    }

    /**
     * True while recording. playAudio and playAudioList refuse to start while it is set, and the
     * record button uses it to toggle between start and stop.
     */
    private boolean isAudioScore;

    /**
     * Index of the recording replayed by the play button, passed to getAudioScoreFileByIndex when
     * the button is clicked.
     */
    protected int evaluationIndex;

    protected void inflateAudioScore(final Exercise ex) {
        // With a scan URL the panel shows a QR code instead of the recorder and sets scrollBottom.
        // None of the recorder fields are assigned in that case.
        if (!TextUtils.isEmpty(activity.scan_url)) {
            ViewGroup scan = addExerciseView(R.layout.layout_ott_qr_code_new);
            ImageView iv = scan.findViewById(R.id.iv_qr_code);
            GlideUtil.loadImage(activity, activity.scan_url, iv);
            scrollBottom = true;
        } else {
            ViewGroup layout = addExerciseView(R.layout.layout_wx_audio_score_new);
            audioScoreTipsView = layout.findViewById(R.id.audio_score_tips);
            audioScoreInfoView = layout.findViewById(R.id.audio_score_info);
            audioScoreBtn = layout.findViewById(R.id.audio_socre_btn);
            audioScoreVoiceLine = layout.findViewById(R.id.audio_score_voice_line);
            audioScorePlayView = layout.findViewById(R.id.audio_socre_play_bg);
            ImageView audioScorePlayImg = layout.findViewById(R.id.audio_socre_play_img);
            try {
                // Same raw-resource GIF pattern as the speakers, with a static image as fallback.
                audioScoreGif = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_audio_score_play));    //是gif图片
                audioScorePlayImg.setImageDrawable(audioScoreGif);
            } catch (Exception e) {
                e.printStackTrace();
                audioScorePlayImg.setImageResource(R.drawable.wx_audio_score_play);                        //不是gif图片
            }
            if (audioScoreGif != null) {
                // Parked on its last frame, the resting state that resetCurrentGif and
                // playStateChange also restore for this icon.
                audioScoreGif.seekToFrame(audioScoreGif.getNumberOfFrames() - 1);
                audioScoreGif.stop();
            }
            audioScoreResultView = layout.findViewById(R.id.audio_socre_result_bg);
            audioScoreResultTxtView = layout.findViewById(R.id.audio_socre_result_text);
            audioScoreSubmitView = layout.findViewById(R.id.audio_score_submit);
            //播放评测语音时
            audioScorePlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudioScore(ex, evaluationIndex);
                }
            });
            //提交结果时
            audioScoreSubmitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAudioScore();
                }
            });
            // Starts false for each panel. When permission is missing it becomes true only through
            // the grant callback; until then the button shows the permission dialog.
            hasPermission = false;
            if (!PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                PermissionUtil.requestPermission(activity, new PermissionUtil.GrantedCallback() {
                    @Override
                    public void action() {
                        hasPermission = true;
                    }
                }, Manifest.permission.RECORD_AUDIO);
            } else {
                hasPermission = activity.audioPermission;
            }
            // Button state: low storage disables it with a warning, a ready engine enables it, and
            // otherwise it stays disabled while the engine starts (the tip is blank on TV).
            if (activity.isSpaceNotEnough()) {
                audioScoreTipsView.setText("手机存储空间不足，为不影响评测，请及时清理");
                audioScoreBtn.setEnabled(false);
            } else if (activity.isEngineInited()) {
                audioScoreTipsView.setText("点击话筒，开始录音");
                audioScoreBtn.setEnabled(true);
            } else {
                audioScoreTipsView.setText(activity.isOtt ? "" : "引擎初始化中...");
                audioScoreBtn.setEnabled(false);
            }
            // Toggles recording. While recording, a click stops it, or does nothing without
            // permission. Otherwise a click starts it, or shows the permission dialog when
            // permission is missing.
            audioScoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAudioScore) {
                        if (!hasPermission) {
                            return;
                        }
                        stopAudioScore();
                    } else {
                        if (!hasPermission) {
                            activity.showDialog("提示", "请检查录音权限是否开启，或是否有其它应用正在占用麦克风功能", "确定", null);
                            return;
                        }
                        startAudioScore(ex);
                    }
                }
            });
        }
    }

    /**
     * Hook for the recorder's submit button; empty here.
     */
    protected void submitAudioScore() {

    }

    /**
     * Cache file of the exercise's recording: id 42 gives audio_score_42.wav in FileUtil's cache
     * dir.
     */
    public File getAudioScoreFile(Exercise ex) {
        return new File(FileUtil.getFileCacheDir(activity), "audio_score_" + ex.id + ".wav");
    }

    /**
     * Per-attempt variant: id 42 and index 1 give audio_score_42_1.wav. playAudioScore reads this
     * name.
     */
    public File getAudioScoreFileByIndex(Exercise ex, int index) {
        return new File(FileUtil.getFileCacheDir(activity), "audio_score_" + ex.id + "_" + index + ".wav");
    }

    /**
     * Switches the animated icon to the recording's play icon before checking the file. When no
     * file exists, nothing plays.
     */
    protected void playAudioScore(Exercise ex, int index) {
        resetCurrentGif();
        currentGif = audioScoreGif;
        File f = getAudioScoreFileByIndex(ex, index);
        if (f.exists()) {
            playAudio(f.getAbsolutePath());
        }
    }

    /**
     * Handles only the UI side of starting: the recording animation, the isAudioScore flag that
     * blocks other audio, new tip text and a 50 ms vibration.
     */
    protected void startAudioScore(Exercise ex) {
        initRecordingGif();
        isAudioScore = true;
        audioScoreTipsView.setText("点击话筒，停止录音");
        activity.vibrator(50);
    }

    private Drawable centerDrawable;

    private void initRecordingGif() {
        // Parks whatever speaker was animating, then puts a freshly built recording animation on
        // the mic button and starts it.
        resetCurrentGif();
        try {
            centerDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.ic_wx_recoding));    //是gif图片
        } catch (Exception e) {
            e.printStackTrace();
            centerDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_wx_recoding);                       //不是gif图片
        }
        ((ImageView) audioScoreBtn).setImageDrawable(centerDrawable);
        ((GifDrawable) centerDrawable).start();
    }

    /**
     * Marks recording as over and disables the button with a busy tip. The recording animation is
     * rewound and stopped.
     */
    protected void stopAudioScore() {
        isAudioScore = false;
        audioScoreTipsView.setText("正在评测...");
        audioScoreBtn.setEnabled(false);
        if (centerDrawable != null) {
            ((GifDrawable) centerDrawable).seekTo(0);
            ((GifDrawable) centerDrawable).stop();
        }
    }

    /**
     * sub_type picks the ordering board. "文字" and "回填" differ only in which ViewStub the text
     * board inflates. An unknown sub_type queues nothing.
     */
    private void inflateQuestion2(Exercise ex) {
        String questionType = ex.sub_type;
        switch (questionType) {
            case "图片":
                inflateImgSort(ex);
                break;
            case "文字":
                inflateTextSort(ex, false);
                break;
            case "回填":
                inflateTextSort(ex, true);
                break;
        }
    }

    /**
     * Builds the text ordering board as one full-size view. isPart inflates the part stub,
     * otherwise the full stub. Up to six slots and six items are shown, one per destination item.
     * Sources supply either a spoken audio queue or hint texts for the slots.
     */
    protected ViewGroup inflateTextSort(final Exercise ex, final boolean isPart) {
        ViewGroup layout = addResultView(R.layout.layout_wx_text_sort_new);
        if (isPart) {
            ((ViewStub) layout.findViewById(R.id.part_stub)).inflate();
        } else {
            ((ViewStub) layout.findViewById(R.id.full_stub)).inflate();
        }
        TextView questionTitle = layout.findViewById(R.id.question_title);
        questionTitle.setTextSize(activity.isOtt ? 25 : (WxUtils.isTablet(activity) ? 24 : 14));
        ImageView referenceView = layout.findViewById(R.id.question_reference);
        TextView sortNext = layout.findViewById(R.id.sort_next);
        final ImageView sortResultView = layout.findViewById(R.id.sort_result);
        sortNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSortNext(ex, sortResultView);
            }
        });
        final TextView[] sortTexts = new TextView[]{
                layout.findViewById(R.id.sort_index1),
                layout.findViewById(R.id.sort_index2),
                layout.findViewById(R.id.sort_index3),
                layout.findViewById(R.id.sort_index4),
                layout.findViewById(R.id.sort_index5),
                layout.findViewById(R.id.sort_index6),
        };
        sortTextViews = new CheckedTextViewNew[6];
        sortTextViews[0] = layout.findViewById(R.id.sort_content1);
        sortTextViews[1] = layout.findViewById(R.id.sort_content2);
        sortTextViews[2] = layout.findViewById(R.id.sort_content3);
        sortTextViews[3] = layout.findViewById(R.id.sort_content4);
        sortTextViews[4] = layout.findViewById(R.id.sort_content5);
        sortTextViews[5] = layout.findViewById(R.id.sort_content6);
        sortTextItems = new CheckedTextView[6];
        sortTextItems[0] = layout.findViewById(R.id.sort_choice1);
        sortTextItems[1] = layout.findViewById(R.id.sort_choice2);
        sortTextItems[2] = layout.findViewById(R.id.sort_choice3);
        sortTextItems[3] = layout.findViewById(R.id.sort_choice4);
        sortTextItems[4] = layout.findViewById(R.id.sort_choice5);
        sortTextItems[5] = layout.findViewById(R.id.sort_choice6);
        // The spacer views named after choice 1 and choice 3 are removed when there are fewer than
        // three or fewer than five items.
        if(ex.destination_sequence.size() < 3) {
            layout.findViewById(R.id.space_choice1_bottom).setVisibility(View.GONE);
        }
        if(ex.destination_sequence.size() < 5) {
            layout.findViewById(R.id.space_choice3_bottom).setVisibility(View.GONE);
        }
        for (int i = 0; i < 6; i++) {
            sortTexts[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.GONE);
            sortTextViews[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.GONE);
            sortTextItems[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.GONE);
        }
        // Spoken mode is decided by the first source's content_type alone. English reading is
        // decided by a non-empty reference.
        boolean chineseReading = ex.source_sequence.get(0).content_type.equals("语音");
        final boolean englishReading = !TextUtils.isEmpty(ex.question.reference);
        // Queue order: the reference first, then for each source a spoken number cue (only with
        // more than one source, and only for the first MAX_CHOICE) followed by that source's audio
        // if it has any. Three spoken sources with a reference give ref, cue0, s0, cue1, s1, cue2,
        // s2.
        if (englishReading) {
            audioList.add(ex.question.reference);
        }
        if (chineseReading) {
            for (int i = 0; i < ex.source_sequence.size(); i++) {
                if (ex.source_sequence.size() > 1 && i < MAX_CHOICE) {
                    audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                }
                if (!TextUtils.isEmpty(ex.source_sequence.get(i).content)) {
                    audioList.add(ex.source_sequence.get(i).content);
                }
            }
        } else {
            // Without spoken sources, each source's text becomes the hint of the slot with the
            // same position.
            for (int i = 0; i < ex.source_sequence.size(); i++) {
                final Exercise.ContentBean op = ex.source_sequence.get(i);
                if (activity.isOtt) {
                    sortTexts[i].setTextSize(22);
                    sortTextViews[i].setTextSize(22);
                }
                sortTextViews[i].setHintText(op.content);
            }
        }
        // Same speaker setup as in inflateQuestion1, but a click replays the whole queue, and
        // playback starts at once with no nonautomaticPlay check.
        if (englishReading || chineseReading) {
            if (activity.isOtt) {
                int dp4 = Utils.dp2px(activity, 4);
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                referenceView.setPadding(dp4, dp4, dp4, dp4);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            referenceView.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.space_voice).setVisibility(View.VISIBLE);
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));    //是gif图片
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);                        //不是gif图片
            }
            GuideHelper.hideGuide();
            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {
                }

                @Override
                public void onFinish() {
                    //新手引导
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(),
                                referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (gifDrawable != null) {
                gifDrawable.seekToFrame(0);
                gifDrawable.stop();
            }
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSortAudio();
                }
            });
            playSortAudio();
        }
        questionTitle.setText(ex.question.text);
        // One slot per destination item. Its length bounds the slot loops in this class, while the
        // views stop at six.
        selectChoices = new Exercise.ContentBean[ex.destination_sequence.size()];
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (i >= sortTextItems.length) {
                break;
            }
            // Items are laid out in destination_sequence order, which need not match their index.
            // The board is solved by moving each item to the slot equal to its index.
            final Exercise.ContentBean op = ex.destination_sequence.get(i);
            choiceViews.add(sortTextItems[i]);
            sortTextItems[i].setVisibility(View.VISIBLE);
            sortTextItems[i].setText(op.content);
            sortTextItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSortChoice((CheckedTextView) view, op);
                }
            });
            sortTextViews[i].setDraw(true, true);
            sortTextViews[i].setOldDevice(activity.isOldDevice());
            sortTexts[i].setVisibility(View.VISIBLE);
            sortTextViews[i].setVisibility(View.VISIBLE);
            sortTextViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTextSortView(view, ex);
                }
            });
            if (activity.isOtt) {
                sortTextItems[i].setTextSize(22);
            }
        }
        if (activity.isOtt && shouldRequestFocus) {
            sortTextItems[0].requestFocus();
        }
        // First render: every slot empty and slot 0 highlighted.
        updateTextSortViews();
        return layout;
    }

    /**
     * Places every item into the slot named by its index and marks all items as used. Each
     * op.index must lie in 0 to size - 1.
     */
    private void showCorrectTextChoice(final Exercise ex) {
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (i >= sortTextItems.length) {
                break;
            }
            final Exercise.ContentBean op = ex.destination_sequence.get(i);
            sortTextItems[i].setChecked(true);
            sortTextItems[i].setAlpha(0.5f);
            selectChoices[op.index] = op;
        }
        updateTextSortViews();
    }

    /**
     * Grades the board. indexes holds each slot's item index, or -1 for an empty slot, and is
     * submitted as JSON. Slots holding [0, 1, 2] are right; [1, 0, 2] or [0, -1, 2] are wrong.
     */
    protected void clickedSortNext(Exercise ex, ImageView result) {
        if (userClicked) {
            return;
        }
        userClicked = true;
        int[] indexes = new int[selectChoices.length];
        boolean isAllCorrect = true;
        for (int i = 0; i < selectChoices.length; i++) {
            indexes[i] = selectChoices[i] == null ? -1 : selectChoices[i].index;
            if (selectChoices[i] == null || selectChoices[i].index != i) {
                isAllCorrect = false;
            }
        }
        submitExercise(isAllCorrect, new Gson().toJson(indexes));
        if (isAllCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            result.setImageResource(R.drawable.wx_exercise_right);
            result.setVisibility(View.VISIBLE);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            result.setImageResource(R.drawable.wx_exercise_wrong);
            result.setVisibility(View.VISIBLE);
        }
        // The mark scales over 300 ms, then exerciseCompleted runs. Unlike the choice handler, no
        // correct-answer hook follows.
        AnimUtil.animScale(result, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }

    /**
     * Points currentGif at the speaker and plays audioList as one queue. An empty list plays
     * nothing.
     */
    private void playSortAudio() {
        currentGif = gifDrawable;
        playAudioList(audioList);
    }

    /**
     * Redraws each visible slot from selectChoices, showing its text or clearing it, and checks
     * only the current slot. Hidden slots are skipped. It returns while no text board exists.
     */
    protected void updateTextSortViews() {
        if (sortTextViews == null) {
            return;
        }
        for (int i = 0; i < sortTextViews.length; i++) {
            if (sortTextViews[i].getVisibility() == View.VISIBLE) {
                if (selectChoices != null && selectChoices.length > i && selectChoices[i] != null) {
                    sortTextViews[i].setDisplayText(selectChoices[i].content);
                } else {
                    sortTextViews[i].setDisplayText(null);
                }
                sortTextViews[i].setChecked(i == currentSortIndex);
            }
        }
    }

    /**
     * Tapping a slot makes it current and empties it. The item that was there is found by index
     * and made pickable again at full opacity.
     */
    protected void clickTextSortView(View view, Exercise ex) {
        for (int i = 0; i < sortTextViews.length; i++) {
            if (sortTextViews[i] == view) {
                currentSortIndex = i;
            }
        }
        Exercise.ContentBean old = selectChoices[currentSortIndex];
        selectChoices[currentSortIndex] = null;
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (old != null && ex.destination_sequence.get(i).index == old.index) {
                sortTextItems[i].setChecked(false);
                sortTextItems[i].setAlpha(1.0f);
            }
        }
        updateTextSortViews();
    }

    /**
     * Tapping a used item removes it from its slot; tapping a free item puts it into the current
     * slot. Focus then jumps to the first empty slot, so picking A, B and C in turn fills slots 0,
     * 1 and 2.
     */
    protected void clickSortChoice(CheckedTextView choice, Exercise.ContentBean op) {
        if (choice.isChecked()) {
            choice.setChecked(false);
            choice.setAlpha(1.0f);
            selectFocusItem(op, false);
        } else {
            choice.setChecked(true);
            choice.setAlpha(0.5f);
            selectFocusItem(op, true);
        }
        //循环直到找到一个空的选择槽
        focusNextEmptyIndex();
        updateTextSortViews();
    }

    /**
     * Leaves currentSortIndex unchanged when every slot is full.
     */
    private void focusNextEmptyIndex() {
        if (selectChoices == null) {
            return;
        }
        for (int i = 0; i < selectChoices.length; i++) {
            if (selectChoices[i] == null) {
                currentSortIndex = i;
                break;
            }
        }
    }

    /**
     * Compares by reference. Selecting writes op into the current slot and clears any other slot
     * that holds the same op, so one item never sits in two slots. Deselecting clears every slot
     * that holds it.
     */
    private void selectFocusItem(Exercise.ContentBean op, boolean select) {
        if (selectChoices == null) {
            return;
        }
        if (select) {
            for (int i = 0; i < selectChoices.length; i++) {
                if (i == currentSortIndex) {
                    selectChoices[i] = op;
                } else if (selectChoices[i] == op) {
                    selectChoices[i] = null;
                }
            }
        } else {
            for (int i = 0; i < selectChoices.length; i++) {
                if (selectChoices[i] == op) {
                    selectChoices[i] = null;
                }
            }
        }
    }

    /**
     * Phone and tablet image board; TV goes to inflateImgSortOtt. Slots show the picked images and
     * the items are images from destination_sequence. Sources supply either spoken audio or
     * captions under the slots.
     */
    protected ViewGroup inflateImgSort(final Exercise ex) {
        if (!activity.isOtt) {
            ViewGroup layout = addResultView(R.layout.layout_wx_img_sort_new);
            TextView questionTitle = layout.findViewById(R.id.question_title);
            ImageView referenceView = layout.findViewById(R.id.question_reference);
            TextView sortNext = layout.findViewById(R.id.sort_next);
            final ImageView sortResultView = layout.findViewById(R.id.sort_result);
            sortNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedSortNext(ex, sortResultView);
                }
            });
            final TextView[] sortTexts = new TextView[]{
                    layout.findViewById(R.id.sort_text1),
                    layout.findViewById(R.id.sort_text2),
                    layout.findViewById(R.id.sort_text3),
                    layout.findViewById(R.id.sort_text4),
                    layout.findViewById(R.id.sort_text5),
                    layout.findViewById(R.id.sort_text6),
            };
            sortImageViews = new ImageView[6];
            sortImageViews[0] = layout.findViewById(R.id.sort_content1);
            sortImageViews[1] = layout.findViewById(R.id.sort_content2);
            sortImageViews[2] = layout.findViewById(R.id.sort_content3);
            sortImageViews[3] = layout.findViewById(R.id.sort_content4);
            sortImageViews[4] = layout.findViewById(R.id.sort_content5);
            sortImageViews[5] = layout.findViewById(R.id.sort_content6);
            sortImageItems = new CheckedImageView[6];
            sortImageItems[0] = layout.findViewById(R.id.sort_choice1);
            sortImageItems[1] = layout.findViewById(R.id.sort_choice2);
            sortImageItems[2] = layout.findViewById(R.id.sort_choice3);
            sortImageItems[3] = layout.findViewById(R.id.sort_choice4);
            sortImageItems[4] = layout.findViewById(R.id.sort_choice5);
            sortImageItems[5] = layout.findViewById(R.id.sort_choice6);
            // With exactly four items, entries 2 and 3 are mapped onto the views with ids ending
            // in 4 and 5, and back, and their captions are relabelled 3 and 4. The four used slots
            // are then the views with ids ending 1, 2, 4 and 5.
            if(ex.destination_sequence.size() == 4) {
                sortTexts[2] = layout.findViewById(R.id.sort_text4);
                sortTexts[3] = layout.findViewById(R.id.sort_text5);
                sortTexts[4] = layout.findViewById(R.id.sort_text3);
                sortTexts[5] = layout.findViewById(R.id.sort_text6);
                sortImageViews[2] = layout.findViewById(R.id.sort_content4);
                sortImageViews[3] = layout.findViewById(R.id.sort_content5);
                sortImageViews[4] = layout.findViewById(R.id.sort_content3);
                sortImageViews[5] = layout.findViewById(R.id.sort_content6);
                sortTexts[2].setText("3");
                sortTexts[3].setText("4");
            }
            // Captions of unused slots become INVISIBLE rather than GONE, so they keep their space
            // in the layout.
            for (int i = 0; i < 6; i++) {
                sortImageItems[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.GONE);
                sortImageViews[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.GONE);
                sortTexts[i].setVisibility(i < ex.destination_sequence.size() ? View.VISIBLE : View.INVISIBLE);
            }
            if(ex.destination_sequence.size() < 3) {
                layout.findViewById(R.id.space_choice1_bottom).setVisibility(View.GONE);
            }
            if(ex.destination_sequence.size() < 5) {
                layout.findViewById(R.id.space_choice3_bottom).setVisibility(View.GONE);
            }
            // Same queue rules as the text board, without a reference entry. The caption at each
            // spoken source's position is made visible.
            boolean chineseReading = ex.source_sequence.get(0).content_type.equals("语音");
            if (chineseReading) {
                for (int i = 0; i < ex.source_sequence.size(); i++) {
                    if (ex.source_sequence.size() > 1 && i < MAX_CHOICE) {
                        audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                    }
                    if (!TextUtils.isEmpty(ex.source_sequence.get(i).content)) {
                        audioList.add(ex.source_sequence.get(i).content);
                        sortTexts[i].setVisibility(View.VISIBLE);
                    }
                }
                if (activity.isOtt) {
                    referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                    int dp4 = Utils.dp2px(activity, 4);
                    referenceView.setPadding(dp4, dp4, dp4, dp4);
                    referenceView.setFocusable(true);
                    if (shouldRequestFocus)
                        referenceView.requestFocus();
                }
                referenceView.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.space_voice).setVisibility(View.VISIBLE);
                try {
                    gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));    //是gif图片
                    referenceView.setImageDrawable(gifDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    referenceView.setImageResource(R.drawable.wx_interupt_audio_play);                        //不是gif图片
                }
                GuideHelper.hideGuide();
                delayHandle(2000, new RxTimerUtil.IRxNext() {
                    @Override
                    public void onTick(Long number) {
                    }

                    @Override
                    public void onFinish() {
                        //新手引导
                        try {
                            GuideHelper.showSpecialWxGuide(getActivity(),
                                    referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (gifDrawable != null) {
                    gifDrawable.seekToFrame(0);
                    gifDrawable.stop();
                }
                referenceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSortAudio();
                    }
                });
                playSortAudio();
            } else {
                // Without spoken sources, each source's text becomes the caption of the slot at
                // the same position.
                for (int i = 0; i < ex.source_sequence.size(); i++) {
                    final Exercise.ContentBean op = ex.source_sequence.get(i);
                    sortTexts[i].setText(op.content);
                }
            }
            questionTitle.setText(ex.question.text);
            selectChoices = new Exercise.ContentBean[ex.destination_sequence.size()];
            for (int i = 0; i < ex.destination_sequence.size(); i++) {
                if (i >= sortImageItems.length) {
                    break;
                }
                choiceViews.add(sortImageItems[i]);
                final Exercise.ContentBean op = ex.destination_sequence.get(i);
                sortImageItems[i].setVisibility(View.VISIBLE);
                GlideUtil.loadImage(activity, op.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, sortImageItems[i]);
                sortImageItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickSortChoice((CheckedImageView) view, op);
                    }
                });
                sortImageViews[i].setVisibility(View.VISIBLE);
                sortImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickImageSortView(view, ex);
                    }
                });
            }
            updateImageSortViews();
            return layout;
        } else {
            //电视机渲染
            return inflateImgSortOtt(ex);
        }
    }

    /**
     * TV image board built as a half-width panel. The caption size and the board's height ratio
     * both depend on the item count.
     */
    private ViewGroup inflateImgSortOtt(final Exercise ex) {
        // Used as the caption size in sp: 4 items give 18 sp, 6 give 16.
        int maxLength = 22 - ex.destination_sequence.size();
        ViewGroup layout = addExerciseView(R.layout.layout_wx_img_sort_ott);
        View layout1 = layout.findViewById(R.id.layout1);
        TextView questionTitle = layout.findViewById(R.id.question_title);
        ImageView referenceView = layout.findViewById(R.id.question_reference);
        layout.findViewById(R.id.question_reference_space);
        TextView sortNext = layout.findViewById(R.id.sort_next);
        final ImageView sortResultView = layout.findViewById(R.id.sort_result);
        sortNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSortNext(ex, sortResultView);
            }
        });
        final TextView[] sortTexts = new TextView[]{
                layout.findViewById(R.id.sort_text1),
                layout.findViewById(R.id.sort_text2),
                layout.findViewById(R.id.sort_text3),
                layout.findViewById(R.id.sort_text4),
                layout.findViewById(R.id.sort_text5),
                layout.findViewById(R.id.sort_text6),
        };
        sortImageViews = new ImageView[6];
        sortImageViews[0] = layout.findViewById(R.id.sort_content1);
        sortImageViews[1] = layout.findViewById(R.id.sort_content2);
        sortImageViews[2] = layout.findViewById(R.id.sort_content3);
        sortImageViews[3] = layout.findViewById(R.id.sort_content4);
        sortImageViews[4] = layout.findViewById(R.id.sort_content5);
        sortImageViews[5] = layout.findViewById(R.id.sort_content6);
        ConstraintLayout.LayoutParams lp = (android.support.constraint.ConstraintLayout.LayoutParams) layout1.getLayoutParams();
        // Six or more items use a 9:1 ratio, fewer use 7:1.
        lp.dimensionRatio = WxUtils.format("%d:1", ex.destination_sequence.size() >= 6 ? 9 : 7);
        layout1.setLayoutParams(lp);
        // Spoken sources follow the same queue and speaker pattern as inflateImgSort.
        boolean chineseReading = ex.source_sequence.get(0).content_type.equals("语音");
        if (chineseReading) {
            for (int i = 0; i < ex.source_sequence.size(); i++) {
                if (ex.source_sequence.size() > 1 && i < MAX_CHOICE) {
                    audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                }
                if (!TextUtils.isEmpty(ex.source_sequence.get(i).content)) {
                    audioList.add(ex.source_sequence.get(i).content);
                    sortTexts[i].setVisibility(View.VISIBLE);
                }
            }
            if (activity.isOtt) {
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                int dp4 = Utils.dp2px(activity, 4);
                referenceView.setPadding(dp4, dp4, dp4, dp4);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            referenceView.setVisibility(View.VISIBLE);
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));    //是gif图片
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);                        //不是gif图片
            }
            GuideHelper.hideGuide();
            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {
                }

                @Override
                public void onFinish() {
                    //新手引导
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(),
                                referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (gifDrawable != null) {
                gifDrawable.seekToFrame(0);
                gifDrawable.stop();
            }
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSortAudio();
                }
            });
            playSortAudio();
        } else {
            // Without spoken sources, captions show each source's text at the size computed above
            // and are made visible.
            for (int i = 0; i < ex.source_sequence.size(); i++) {
                final Exercise.ContentBean op = ex.source_sequence.get(i);
                sortTexts[i].setText(op.content);
                sortTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, maxLength);
                sortTexts[i].setVisibility(View.VISIBLE);
            }
        }
        sortImageItems = new CheckedImageView[6];
        sortImageItems[0] = layout.findViewById(R.id.sort_choice1);
        sortImageItems[1] = layout.findViewById(R.id.sort_choice2);
        sortImageItems[2] = layout.findViewById(R.id.sort_choice3);
        sortImageItems[3] = layout.findViewById(R.id.sort_choice4);
        sortImageItems[4] = layout.findViewById(R.id.sort_choice5);
        sortImageItems[5] = layout.findViewById(R.id.sort_choice6);
        questionTitle.setText(ex.question.text);
        selectChoices = new Exercise.ContentBean[ex.destination_sequence.size()];
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (i >= sortImageItems.length) {
                break;
            }
            choiceViews.add(sortImageItems[i]);
            final Exercise.ContentBean op = ex.destination_sequence.get(i);
            sortImageItems[i].setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, op.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, sortImageItems[i]);
            sortImageItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSortChoice((CheckedImageView) view, op);
                }
            });
            sortImageViews[i].setVisibility(View.VISIBLE);
            sortImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickImageSortView(view, ex);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus) {
            sortImageItems[0].requestFocus();
        }
        updateImageSortViews();
        return layout;
    }

    /**
     * Returns true as soon as one content has at least maxLength characters: maxLength 10 with
     * contents of 4 and 12 characters gives true. It logs each length it checks along the way.
     */
    private boolean beyondMaxLength(List<Exercise.ContentBean> contents, int maxLength) {
        for (int i = 0; i < contents.size(); i++) {
            LoggerUtil.i("zkx content.length =  " + contents.get(i).content.length());
            if (contents.get(i).content.length() >= maxLength) {
                return true;
            }
        }
        return false;
    }

    /**
     * Image twin of showCorrectTextChoice: every item goes into the slot equal to its index.
     */
    private void showCorrectImgChoice(final Exercise ex) {
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (i >= sortImageItems.length) {
                break;
            }
            final Exercise.ContentBean op = ex.destination_sequence.get(i);
            sortImageItems[i].setChecked(true);
            sortImageItems[i].setAlpha(0.5f);
            selectChoices[op.index] = op;
        }
        updateImageSortViews();
    }

    /**
     * Loads the picked image into each visible filled slot and clears the others. The current slot
     * gets the selected background and every other slot the normal one. Null entries are skipped,
     * and nothing happens before an image board exists.
     */
    protected void updateImageSortViews() {
        if (sortImageViews == null) {
            return;
        }
        LoggerUtil.i("sortImageViews 长度 :" + sortImageViews.length);
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] == null) {
                continue;
            }
            if (sortImageViews[i].getVisibility() == View.VISIBLE && selectChoices != null && selectChoices[i] != null) {
                GlideUtil.loadImage(activity, selectChoices[i].content, 0, 0, false, 1, sortImageViews[i]);
            } else {
                sortImageViews[i].setImageDrawable(null);
            }
            if (i == currentSortIndex) {
                sortImageViews[i].setBackgroundResource(R.drawable.wx_sort_img_select_bg);
            } else {
                sortImageViews[i].setBackgroundResource(R.drawable.wx_sort_img_normal_bg);
            }
        }
    }

    /**
     * Image twin of clickTextSortView. Here a view that is not one of the slots leaves
     * currentSortIndex and every slot unchanged.
     */
    protected void clickImageSortView(View view, Exercise ex) {
        Exercise.ContentBean old = null;
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] == view) {
                currentSortIndex = i;
                old = selectChoices[i];
                selectChoices[i] = null;
            }
        }
        for (int i = 0; i < ex.destination_sequence.size(); i++) {
            if (old != null && ex.destination_sequence.get(i).index == old.index) {
                sortImageItems[i].setChecked(false);
                sortImageItems[i].setAlpha(1.0f);
            }
        }
        updateImageSortViews();
    }

    /**
     * Image twin of the text clickSortChoice, with the same toggle and refocus rules.
     */
    protected void clickSortChoice(CheckedImageView choice, Exercise.ContentBean op) {
        if (choice.isChecked()) {
            choice.setChecked(false);
            choice.setAlpha(1.0f);
            selectFocusItem(op, false);
        } else {
            choice.setChecked(true);
            choice.setAlpha(0.5f);
            selectFocusItem(op, true);
        }
        //循环直到找到一个空的选择槽
        focusNextEmptyIndex();
        updateImageSortViews();
    }

    /**
     * sub_type picks the keyboard: digits for "数字", letters for "字母" (isEnglish true) and "文字"
     * (false). An unknown sub_type adds no keyboard.
     */
    private void inflateInput(final Exercise ex) {
        String questionType = ex.sub_type;
        switch (questionType) {
            case "数字":
                inflateMathInput(ex);
                break;
            case "字母":
                inflateTextInput(ex, true);
                break;
            case "文字":
                inflateTextInput(ex, false);
                break;
        }
    }

    /**
     * Requires textInputView from inflateQuestion1. ques.input wins over a text attachment as the
     * template shown; then the letter keyboard is queued, and it marks results on resultView.
     */
    protected void inflateTextInput(Exercise ex, boolean isEnglish) {
        textInputView.setOtt(activity.isOtt);
        textInputView.setWxNewVersion(true);
        if (!TextUtils.isEmpty(ex.question.input)) {
            LoggerUtil.d("textInputView input: " + ex.question.input);
            textInputView.setText(ex.question.input, isEnglish);
        } else if (!TextUtils.isEmpty(ex.question.attach) && ex.question.attach_type.equals("文字")) {
            LoggerUtil.d("textInputView attach: " + ex.question.attach);
            textInputView.setText(ex.question.attach, isEnglish);
        }
        inflateKeyboard(resultView);
    }

    private ViewGroup keyboardView;

    /**
     * The keyboard view survives resetExercise. The first call inflates it; later calls re-queue
     * the same instance and set new listeners, replacing the old ones. keyView lists the keys in
     * CHARS order.
     */
    protected void inflateKeyboard(final ImageView result) {
        if (keyboardView == null) {
            keyboardView = addExerciseView(R.layout.layout_wx_input2_keyboard_new);
        } else {
            viewsToAdd.add(keyboardView);
        }
        final ViewGroup layout = keyboardView;
        TextView inputNext = (TextView) layout.findViewById(R.id.input_next);
        final TextView[] keyView = new TextView[]{
                (TextView) layout.findViewById(R.id.key_a),
                (TextView) layout.findViewById(R.id.key_b),
                (TextView) layout.findViewById(R.id.key_c),
                (TextView) layout.findViewById(R.id.key_d),
                (TextView) layout.findViewById(R.id.key_e),
                (TextView) layout.findViewById(R.id.key_f),
                (TextView) layout.findViewById(R.id.key_g),
                (TextView) layout.findViewById(R.id.key_h),
                (TextView) layout.findViewById(R.id.key_i),
                (TextView) layout.findViewById(R.id.key_j),
                (TextView) layout.findViewById(R.id.key_k),
                (TextView) layout.findViewById(R.id.key_l),
                (TextView) layout.findViewById(R.id.key_m),
                (TextView) layout.findViewById(R.id.key_n),
                (TextView) layout.findViewById(R.id.key_o),
                (TextView) layout.findViewById(R.id.key_p),
                (TextView) layout.findViewById(R.id.key_q),
                (TextView) layout.findViewById(R.id.key_r),
                (TextView) layout.findViewById(R.id.key_s),
                (TextView) layout.findViewById(R.id.key_t),
                (TextView) layout.findViewById(R.id.key_u),
                (TextView) layout.findViewById(R.id.key_v),
                (TextView) layout.findViewById(R.id.key_w),
                (TextView) layout.findViewById(R.id.key_x),
                (TextView) layout.findViewById(R.id.key_y),
                (TextView) layout.findViewById(R.id.key_z),
                (TextView) layout.findViewById(R.id.key_quot),
                (TextView) layout.findViewById(R.id.key_dash),
                (TextView) layout.findViewById(R.id.key_space),
        };
        final CheckedImageView capsView = (CheckedImageView) layout.findViewById(R.id.key_caps);
        TextView delKey = (TextView) layout.findViewById(R.id.key_del);

        // Caps is reset to off for each exercise.
        capsView.setSelected(false);
        capsView.setChecked(false);
        inputNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedTextInputNext(result);
            }
        });
        // Key i types CHARS[i], or CHARS_UPPER[i] while caps is checked.
        for (int i = 0; i < CHARS.length; i++) {
            final int index = i;
            keyView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.playSound("键盘按键.ogg");
                    textInputView.input(capsView.isChecked() ? CHARS_UPPER[index] : CHARS[index]);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus) {
            // keyView[14] is the key_o view.
            keyView[14].requestFocus();
        }
        capsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                // Selected and checked flip together, and the key labels follow through
                // changeKeyboard.
                capsView.setSelected(!capsView.isChecked());
                capsView.setChecked(!capsView.isChecked());
                changeKeyboard(capsView.isChecked(), keyView);
            }
        });
        delKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                textInputView.delete();
            }
        });
    }

    /**
     * Relabels every key from the matching table. The last key, space, then gets its text label
     * instead of a blank.
     */
    private void changeKeyboard(boolean isCaps, TextView[] keylist) {
        for (int i = 0; i < CHARS.length; i++) {
            keylist[i].setText(String.valueOf(isCaps ? CHARS_UPPER[i] : CHARS[i]));
        }
        keylist[keylist.length - 1].setText("空格");
    }

    /**
     * Grades with textInputView and shows the mark, then submits the typed text. exerciseCompleted
     * follows the 300 ms scale.
     */
    protected void clickedTextInputNext(ImageView result) {
        if (userClicked) {
            return;
        }
        userClicked = true;
        boolean isCorrect = textInputView.checkCorrect();
        if (isCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            result.setImageResource(R.drawable.wx_exercise_right);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            result.setImageResource(R.drawable.wx_exercise_wrong);
        }
        result.setVisibility(View.VISIBLE);
        submitExercise(isCorrect, textInputView.getInputText());
        AnimUtil.animScale(result, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }

    /**
     * Number keyboard: positions 0 to 9 type DIGITS, position 10 types '.' and position 11
     * deletes. Requires mathView from inflateQuestion1.
     */
    protected ViewGroup inflateMathInput(final Exercise ex) {
        ViewGroup layout = addExerciseView(R.layout.layout_wx_input1_new);
        mathView.setWxNewVersion(true);
        final TextView[] keyView = new TextView[]{
                (TextView) layout.findViewById(R.id.key_0),
                (TextView) layout.findViewById(R.id.key_1),
                (TextView) layout.findViewById(R.id.key_2),
                (TextView) layout.findViewById(R.id.key_3),
                (TextView) layout.findViewById(R.id.key_4),
                (TextView) layout.findViewById(R.id.key_5),
                (TextView) layout.findViewById(R.id.key_6),
                (TextView) layout.findViewById(R.id.key_7),
                (TextView) layout.findViewById(R.id.key_8),
                (TextView) layout.findViewById(R.id.key_9),
                (TextView) layout.findViewById(R.id.key_dot),
                (TextView) layout.findViewById(R.id.key_del),
        };
        TextView inputNext = (TextView) layout.findViewById(R.id.input_next);
        inputNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                clickedMathInputNext(resultView);
            }
        });
        // Same template choice as inflateTextInput. The field is made visible only when a template
        // exists.
        if (!TextUtils.isEmpty(ex.question.input)) {
            LoggerUtil.d("mathView input: " + ex.question.input);
            mathView.setText(ex.question.input);
            mathView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(ex.question.attach) && ex.question.attach_type.equals("文字")) {
            LoggerUtil.d("mathView attach: " + ex.question.attach);
            mathView.setText(ex.question.attach);
            mathView.setVisibility(View.VISIBLE);
        }
        // choiceViews gets keys 1 to 9 first and key 0 last. With no earlier entries,
        // selectIndex(0) presses 1 and selectIndex(9) presses 0.
        for (int i = 0; i < 12; i++) {
            if (i > 0 && i < 10) {
                choiceViews.add(keyView[i]);
            }
            if (i == 10) {
                keyView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.input('.');
                    }
                });
            } else if (i == 11) {
                keyView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.delete();
                    }
                });
            } else {
                final int index = i;
                keyView[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.input(DIGITS[index]);
                    }
                });
            }
        }
        if (activity.isOtt && shouldRequestFocus) {
            // keyView[6] is the key_6 view.
            keyView[6].requestFocus();
        }
        choiceViews.add(keyView[0]);
        return layout;
    }

    /**
     * Reads the input before grading, and submits before the mark is shown.
     */
    protected void clickedMathInputNext(ImageView result) {
        if (userClicked) {
            return;
        }
        userClicked = true;
        String input = mathView.getInputText();
        boolean isCorrect = mathView.checkCorrect();
        submitExercise(isCorrect, input);
        if (isCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            result.setImageResource(R.drawable.wx_exercise_right);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            result.setImageResource(R.drawable.wx_exercise_wrong);
        }
        result.setVisibility(View.VISIBLE);
        AnimUtil.animScale(result, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }

    /**
     * Hook run after the answer mark's scale animation; empty here.
     */
    protected void exerciseCompleted() {

    }

    /**
     * Hook that receives the correct option's mark after a choice is graded; empty here.
     */
    protected void showCorrectChoice(ImageView correctView) {

    }

    /**
     * Does nothing without an activity, while recording, or while the activity is paused. A cached
     * copy of url is preferred; otherwise the url itself is parsed and handed to the player.
     */
    public void playAudio(String url) {
        if (activity == null) {
            return;
        }
        if (isAudioScore) {
            return;
        }
        if (activity.isPaused) {
            return;
        }
        LoggerUtil.d("playAudio: " + url);
        File f = FileUtil.getCachedFile(activity, url);
        activity.getExoUtil().play(f.exists() ? Uri.fromFile(f) : Uri.parse(url));
    }

    /**
     * List form of playAudio with the same guards plus an empty-list check. Each URL is resolved
     * to its cached file when one exists.
     */
    private void playAudioList(List<String> urlList) {
        if (activity == null) {
            return;
        }
        if (isAudioScore) {
            return;
        }
        if (activity.isPaused) {
            return;
        }
        if (urlList.isEmpty()) {
            return;
        }
        Uri[] uris = new Uri[urlList.size()];
        for (int i = 0; i < uris.length; i++) {
            String url = urlList.get(i);
            LoggerUtil.d("playAudioList: " + url);
            File f = FileUtil.getCachedFile(activity, url);
            uris[i] = f.exists() ? Uri.fromFile(f) : Uri.parse(url);
        }
        activity.getExoUtil().play(uris);
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // 3：播放器已就绪
        if (playbackState == 3 && playWhenReady) {
            if (currentGif != null) {
                currentGif.start();
            }
        } else {
            if (currentGif != null) {
                currentGif.stop();
                if (currentGif == audioScoreGif) {
                    currentGif.seekToFrame(currentGif.getNumberOfFrames() - 1);
                } else {
                    currentGif.seekToFrame(0);
                }
            }
        }
    }

    @Override
    public void selectIndex(int index) {
        if (choiceViews.size() > 0 && index < choiceViews.size()) {
            if (index < 0) {
                return;
            }
            if (choiceViews.get(index) == null) {
                return;
            }
            choiceViews.get(index).requestFocus();
            choiceViews.get(index).performClick();
        }
    }

    /**
     * Receives the grade and the answer: option content, typed text, or JSON slot indexes. Empty
     * here.
     */
    protected void submitExercise(boolean isCorrect, String content) {

    }

    protected HashMap<Integer, Integer> scoreMap = new HashMap<>();

    /**
     * Views that selectIndex can press, by position. They are added in the order each inflater
     * registers them and cleared by resetExercise.
     */
    private List<View> choiceViews = new ArrayList<>();

    /**
     * Gates every requestFocus call made while building exercise views.
     */
    protected boolean shouldRequestFocus = true;
}
