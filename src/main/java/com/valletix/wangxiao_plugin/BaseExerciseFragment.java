/*
 * Builds and drives the on-screen widgets for one exercise at a time: choice, read-aloud, fill-in
 * and sort questions, placed in a container supplied through setExerciseLayout. Submitting,
 * completing and finishing are left to subclasses through empty hook methods. A caller clears
 * per-exercise state with resetExercise and then calls parseCurrentExercise, which dispatches on
 * exercise.type to the inflate methods; these queue layouts in viewsToAdd, which are then swapped
 * into the container with a slide transition unless the activity reports an old device. Click
 * handlers record the answer once (guarded by userClicked), call submitExercise, animate a result
 * mark and then call exerciseCompleted. Audio goes to the activity's player, and playStateChange
 * animates whichever GIF currentGif names.
 */
package com.valletix.wangxiao_plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_plugin.view.CheckedTextView;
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
import com.jalrorix.wangxiao.view.AudioScoreView;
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

public abstract class BaseExerciseFragment extends BaseFragment {

    /**
     * Container that receives every inflated exercise layout; while it is null,
     * parseCurrentExercise returns without doing anything.
     */
    private ViewGroup exerciseLayout;
    /**
     * Ordered queue of audio strings for sort exercises, filled during inflation and played as one
     * playlist by playSortAudio; resetExercise empties it so clips never carry over between
     * exercises.
     */
    private List<String> audioList = new ArrayList<>();
    /**
     * Long-press record button of the read-aloud layout. resetExercise does not clear this or the
     * other audio-score views, so they keep pointing at the last read-aloud layout until another
     * one is inflated.
     */
    private AudioScoreView audioScoreBtn;

    //选择题 正确答案
    private ImageView correctChoiceView;
    /**
     * Set only by inflateTextInput; showAnswer and clickedTextInputNext read it, and resetExercise
     * nulls it so a later exercise type skips it.
     */
    private TextInputView textInputView;
    /**
     * Set only by inflateMathInput and read by showAnswer and clickedMathInputNext; resetExercise
     * nulls it before each new exercise.
     */
    private MathView mathView;
    /**
     * Animated play icon on the reference button, shared by the question header and both sort
     * layouts; playReference and playSortAudio point currentGif at it before starting audio.
     */
    private GifDrawable gifDrawable;
    /**
     * Animated play icon of an audio attachment; playAttach points currentGif at it so that only
     * this icon animates while the attachment plays.
     */
    private GifDrawable attachGifDrawable;
    /**
     * Animated icon of the playback button for a recorded take; unlike the other GIFs it rests on
     * its last frame, both after inflation and after playback stops.
     */
    protected GifDrawable audioScoreGif;
    /**
     * The GIF that playStateChange starts, stops and rewinds; every playback entry point assigns
     * it just before handing audio to the player.
     */
    private GifDrawable currentGif;
    /**
     * Slide transitions for one exercise change: old children slide out left, new layouts slide in
     * right; null on old devices, where no transition is built.
     */
    private TransitionSet transitionSet;
    /**
     * Letter keyboard layout, inflated once and reused for later letter or text fill-in exercises
     * because resetExercise leaves it in place.
     */
    private ViewGroup keyboardView;
    /**
     * Layouts inflated for the current exercise, in the order they are shown; parseCurrentExercise
     * adds them to the container after removing the old children.
     */
    private List<ViewGroup> viewsToAdd = new ArrayList<>();
    /**
     * Number of slots each sort layout provides; the slot, index and item arrays are sized to it,
     * and destination entries beyond six are not shown.
     */
    private static final int MAX_CHOICE = 6;
    /**
     * Sort answer state: slot i holds the ContentBean placed there, or null. The length equals
     * destination_sequence.size(), and the answer counts as correct only when every slot i holds a
     * bean whose index is i.
     */
    protected Exercise.ContentBean[] selectChoices;
    /**
     * Tappable source items of a text sort; a checked item at half alpha is one already placed in
     * a slot.
     */
    protected CheckedTextView[] sortTextItems;
    /**
     * Target slots of a text sort, each showing the content of selectChoices at the same position.
     */
    private CheckedTextView[] sortTextViews;
    /**
     * Slot the next tapped item will fill, and the slot drawn as selected; it starts at 0 and
     * moves to the first empty slot after each placement.
     */
    private int currentSortIndex;
    protected CheckedImageView[] sortImageItems;
    private ImageView[] sortImageViews;
    /**
     * Set to true only when the QR-code layout replaces the recording controls; resetExercise sets
     * it back to false.
     */
    protected boolean scrollBottom;
    /**
     * One-shot guard: the first Next or option click sets it, and every answer handler returns at
     * once while it is true, so each exercise is submitted at most once.
     */
    protected boolean userClicked;

    //评测题
    private TextView audioScoreInfoView;
    /**
     * Label for the scoring result; like the other audio-score views it is exposed through a
     * public getter so that subclasses can show results after recording.
     */
    private LabelView audioScoreResultTxtView;
    private View audioScoreResultView;
    private VoiceLineView audioScoreVoiceLine;
    private View audioScorePlayView;
    private TextView audioScoreSubmitView;
    private TextView audioScoreTipsView;
    /**
     * Whether recording may start; reset to false on each read-aloud inflation and set again by
     * the permission check or the grant callback.
     */
    private boolean hasPermission;
    /**
     * True between startAudioScore and stopAudioScore; while it is set, playAudio and
     * playAudioList refuse to start playback so the player does not sound over the recording.
     */
    private boolean isAudioScore;
    /**
     * Index of the recorded take that the play button replays; it is combined with exercise.id in
     * getAudioScoreFileByIndex to locate the file.
     */
    protected int evaluationIndex;
    /**
     * Map from Integer to Integer kept by this class; resetExercise does not clear it.
     */
    protected HashMap<Integer, Integer> scoreMap = new HashMap<>();

    /**
     * Key characters in the same order as keyIds in inflateKeyboard, so key i types CHARS[i]; the
     * 29 entries are the letters by keyboard row, followed by apostrophe, dash and space.
     */
    private static final char[] CHARS = new char[]{
            'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
            'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
            'z', 'x', 'c', 'v', 'b', 'n', 'm', '\'', '-', ' '};
    /**
     * Uppercase twin of CHARS with identical positions, used while the caps key is checked; the
     * last three non-letter entries are the same in both arrays.
     */
    private static final char[] CHARS_UPPER = new char[]{
            'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P',
            'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
            'Z', 'X', 'C', 'V', 'B', 'N', 'M', '\'', '-', ' '};

    /**
     * Characters for digit keys 0 to 9 of the number pad, indexed by key position, so keys[5]
     * inputs '5'.
     */
    private static final char[] DIGITS = new char[]{
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9'
    };

    //标记TV机当前应该选中哪个下标的选项
    private List<View> choiceViews = new ArrayList<>();
    protected boolean shouldRequestFocus = true;//标志位用于避免每次电视加载新的题目时,都会抢夺焦点


    /**
     * Must be called before parseCurrentExercise; addExerciseView also inflates against this
     * container to obtain its layout parameters.
     */
    protected void setExerciseLayout(ViewGroup exerciseLayout) {
        this.exerciseLayout = exerciseLayout;
    }

    protected ViewGroup getExerciseLayout() {
        return exerciseLayout;
    }

    public AudioScoreView getAudioScoreBtn() {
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

    public VoiceLineView getAudioScoreVoiceLine() {
        return audioScoreVoiceLine;
    }

    /**
     * Inflates with attachToRoot false: the root only supplies layout parameters, and the view is
     * not attached until parseCurrentExercise adds everything in viewsToAdd. Calling order
     * therefore decides the order on screen.
     */
    protected ViewGroup addExerciseView(int resId) {
        ViewGroup root = exerciseLayout;
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(root.getContext()).inflate(resId, root, false);
        viewsToAdd.add(viewGroup);
        return viewGroup;
    }

    /**
     * Stops the shared player whenever the fragment pauses, so question audio does not keep
     * playing in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.getExoUtil().stop();
    }

    /**
     * Call this before parseCurrentExercise for each new exercise. Without it, viewsToAdd would
     * still hold the previous layouts and they would be added again, and userClicked would block
     * every answer. The keyboard view, audio-score views, evaluationIndex and scoreMap are left
     * untouched.
     */
    protected void resetExercise() {
        correctChoiceView = null;
        textInputView = null;
        mathView = null;
        isAudioScore = false;
        userClicked = false;
        transitionSet = null;
        viewsToAdd.clear();
        gifDrawable = null;
        attachGifDrawable = null;
        audioScoreGif = null;
        currentGif = null;
        currentSortIndex = 0;
        selectChoices = null;
        sortImageViews = null;
        sortTextViews = null;
        sortTextItems = null;
        sortImageItems = null;
        audioList.clear();
        choiceViews.clear();
        scrollBottom = false;
    }

    /**
     * Order matters here: the outgoing transitions are captured from the current children before
     * inflation, the new layouts are inflated into viewsToAdd, the delayed transition is begun,
     * and only then are the children replaced, so the change animates.
     */
    protected void parseCurrentExercise(Exercise exercise) {
        if (getExerciseLayout() == null) {
            return;
        }
        // Each current child gets a leftward slide as its exit target; on old devices
        // transitionSet stays null and no animation runs.
        if (!activity.isOldDevice()) {
            transitionSet = new TransitionSet();
            for (int i = 0; i < getExerciseLayout().getChildCount(); i++) {
                transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(getExerciseLayout().getChildAt(i)));
            }
        }
        inflateExercise(exercise);
        // New layouts slide in from the right over 300 ms, and finishInflate runs from the
        // transition's end callback instead of being called directly.
        if (!activity.isOldDevice()) {
            for (ViewGroup viewGroup : viewsToAdd) {
                transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(viewGroup));
            }
            transitionSet.setDuration(300);
            transitionSet.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    finishInflate();
                }
            });
            // beginDelayedTransition records the current scene, so it has to come before
            // removeAllViews and addView below, or nothing would be animated.
            TransitionManager.beginDelayedTransition(getExerciseLayout(), transitionSet);
        } else {
            // On old devices finishInflate is called synchronously, which is before the new
            // layouts are attached to the container a few lines below.
            finishInflate();
        }

        // Replaces the old content with the queued layouts in insertion order, for example
        // question header first and then options or keyboard.
        getExerciseLayout().removeAllViews();
        for (ViewGroup viewGroup : viewsToAdd) {
            getExerciseLayout().addView(viewGroup);
        }
    }

    /**
     * Dispatches on the exact type string. The first three types build a shared header with
     * inflateQuestion1, using kind 0, 1 or 2, followed by their answer area; the sort type builds
     * its own header. Any other type inflates nothing and leaves the container empty.
     */
    protected void inflateExercise(Exercise exercise) {
        switch (exercise.type) {
            case "选择题":
                inflateQuestion1(exercise, 0);
                inflateOptions(exercise);
                break;
            case "朗读题":
                inflateQuestion1(exercise, 1);
                inflateAudioScore(exercise);
                break;
            case "填空题":
                inflateQuestion1(exercise, 2);
                inflateInput(exercise);
                break;
            case "排序题":
                inflateQuestion2(exercise);
                break;
            default:
                break;
        }
    }

    /**
     * Reveals the correct answer for the current exercise using the views stored during inflation;
     * the read-aloud type has nothing to reveal, and each stored view is checked for null because
     * inflation may not have created it.
     */
    protected void showAnswer(Exercise exercise) {
        switch (exercise.type) {
            case "选择题":
                if (correctChoiceView != null) {
                    correctChoiceView.setImageResource(R.drawable.wx_exercise_right);
                    correctChoiceView.setVisibility(View.VISIBLE);
                }
                break;
            case "朗读题":
                break;
            case "填空题":
                // Letter and text fill-ins both use textInputView, the number fill-in uses
                // mathView; any other sub_type reveals nothing.
                switch (exercise.sub_type) {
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
                    default:
                        break;
                }
                break;
            case "排序题":
                // For sorts, every item is put into its correct slot, the same way for both text
                // sub-types; image sorts use the image variant.
                switch (exercise.sub_type) {
                    case "文字":
                    case "回填":
                        showCorrectTextChoice(exercise);
                        break;
                    case "图片":
                        showCorrectImgChoice(exercise);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Builds the question header: title, optional input text, an optional reference-audio button
     * and an optional attachment (image, text or audio). type follows inflateExercise: 0 choice, 1
     * read-aloud, 2 fill-in.
     */
    protected ViewGroup inflateQuestion1(Exercise exercise, final int type) {
        final Exercise.QuestionBean questionBean = exercise.question;
        final ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_question1);
        // Choice and read-aloud headers get a minimum height of 240 dp on tablets and 180 dp on
        // phones; fill-in headers can be shorter.
        if (type == 0 || type == 1) {
            viewGroup.setMinimumHeight(Utils.dp2px(activity,
                    WxUtils.isTablet(activity) ? 240 : 180));
        }
        final View titleLayout = viewGroup.findViewById(R.id.title_layout);
        final TextView titleView = (TextView) viewGroup.findViewById(R.id.question_title);
        final ImageView referenceView = (ImageView) viewGroup.findViewById(R.id.question_reference);
        final View referenceSpaceView = viewGroup.findViewById(R.id.question_reference_space);
        final ImageView attachImageView = (ImageView) viewGroup.findViewById(R.id.question_attach_image);
        final TextView attachTextView = (TextView) viewGroup.findViewById(R.id.question_attach_text);
        final View attachTextLayout = viewGroup.findViewById(R.id.question_attach_text_bg);
        attachTextLayout.setFocusable(false);
        final TextView textView = (TextView) viewGroup.findViewById(R.id.question_text);
        titleView.setText(Html.fromHtml(questionBean.text));
        // The line count exists only after layout, hence the post. One to ten lines give a
        // width:height ratio of 11 minus lines, so 1 line is 10:1 and 3 lines are 8:1 (taller).
        // Zero or eleven or more lines fall back to 10:1.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the fragment has lost its activity; returning
                // early avoids touching activity-dependent helpers then.
                if (activity == null) {
                    return;
                }
                int line = titleView.getLineCount();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
                if (line > 0 && line < 11) {
                    params.dimensionRatio = WxUtils.format("%d:1", 11 - line);
                } else {
                    params.dimensionRatio = WxUtils.format("%d:1", 10);
                }
                titleLayout.setLayoutParams(params);
                adjustTextSize(titleView);
            }
        });

        // Records whether any explanatory text is shown; for read-aloud questions it decides below
        // whether correct_answer must be displayed as the text to read.
        boolean hasInputText = false;
        // Fill-in headers skip the input text because inflateTextInput and inflateMathInput show
        // that same text inside their input views.
        if (type != 2) {
            if (!TextUtils.isEmpty(questionBean.input)) {
                // Raw newlines become <br> because Html.fromHtml treats newlines as ordinary
                // whitespace, and line breaks would otherwise disappear.
                textView.setText(Html.fromHtml(questionBean.input.replaceAll("\n", "<br>")));
                textView.setVisibility(View.VISIBLE);
                hasInputText = true;

                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustTextSize(textView);
                    }
                });
            }
        }
        // A non-empty reference means question audio: the round play button appears, plays on tap,
        // and plays automatically unless the exercise disables that.
        if (!TextUtils.isEmpty(questionBean.reference)) {
            referenceView.setVisibility(View.VISIBLE);
            referenceSpaceView.setVisibility(View.VISIBLE);
            // When activity.isOtt is true the button gets a focus background and 4 dp padding and
            // becomes focusable, and takes focus only when shouldRequestFocus allows.
            if (activity.isOtt) {
                int padding = Utils.dp2px(activity, 4);
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                referenceView.setPadding(padding, padding, padding, padding);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            // The animated icon is loaded from a raw resource; if that fails, the static image of
            // the same resource is shown and gifDrawable stays null, so playback simply does not
            // animate it.
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);
            }

            // Any visible guide is dismissed, and the replay hint is pointed at this button 2000
            // ms later; exceptions from showing the hint are printed and ignored.
            GuideHelper.hideGuide();
            delayHandle(2 * 1000, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick(Long aLong) {

                }
            });

            // The GIF is parked on frame 0 and stopped; playStateChange starts it when playback is
            // ready and rewinds it to frame 0 afterward.
            if (gifDrawable != null) {
                gifDrawable.seekToFrame(0);
                gifDrawable.stop();
            }
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playReference(questionBean);
                }
            });
            // Auto-play goes through the same playReference path as a tap, so currentGif is set
            // before the audio starts.
            if (!exercise.nonautomaticPlay)
                playReference(questionBean);
        }

        // attach_type is compared only when attach is non-empty, so it must be non-null in that
        // case; a type matching none of the three cases shows no attachment.
        if (!TextUtils.isEmpty(questionBean.attach)) {
            if (questionBean.attach_type.equals("图片")) {
                attachImageView.setVisibility(View.VISIBLE);
                attachTextLayout.setVisibility(View.GONE);
                // The input text is re-anchored below the image so it does not overlap the
                // attachment.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topToBottom = R.id.question_attach_image;
                textView.setLayoutParams(layoutParams);
                Drawable defaultImg = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
                // The loaded drawable's intrinsic height is treated as a dp value and converted,
                // so a drawable 100 high is shown 100 dp tall; for read-aloud when activity.isOtt
                // is true it shrinks to 60 percent, giving 60 dp.
                GlideUtil.loadDrawable(activity, questionBean.attach, defaultImg, defaultImg, true, 1, new GlideUtil.Callback() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (activity == null) {
                            return;
                        }
                        ViewGroup.LayoutParams params = attachImageView.getLayoutParams();
                        params.height = Utils.dp2px(attachImageView.getContext(), drawable.getIntrinsicHeight());
                        if (type == 1 && activity.isOtt) {//电视上图片围绕跟读,需要压缩
                            params.height = (int) (0.6 * params.height);
                        }
                        attachImageView.setLayoutParams(params);
                        attachImageView.setImageDrawable(drawable);
                    }
                });
            } else if (questionBean.attach_type.equals("文字")) {
                // A text attachment is skipped for a fill-in without input text, because the
                // fill-in views then use the attachment itself as their editable text.
                if (type != 2 || !TextUtils.isEmpty(questionBean.input)) {
                    attachImageView.setVisibility(View.GONE);
                    attachTextLayout.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.topToBottom = R.id.question_attach_text_bg;
                    textView.setLayoutParams(layoutParams);
                    attachTextView.setText(Html.fromHtml(questionBean.attach.replaceAll("\n", "<br>")));
                    hasInputText = true;
                }
            } else if (questionBean.attach_type.equals("语音")) {
                attachImageView.setVisibility(View.VISIBLE);
                if (activity.isOtt) {
                    attachImageView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                    int padding = Utils.dp2px(activity, 4);
                    attachImageView.setPadding(padding, padding, padding, padding);
                    attachImageView.setFocusable(true);
                    if (shouldRequestFocus)
                        attachImageView.requestFocus();
                }
                attachTextLayout.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topToBottom = R.id.question_attach_image;
                textView.setLayoutParams(layoutParams);
                try {
                    attachGifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));
                    attachImageView.setImageDrawable(attachGifDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    attachImageView.setImageResource(R.drawable.wx_interupt_audio_play);
                }
                if (attachGifDrawable != null) {
                    attachGifDrawable.seekToFrame(0);
                    attachGifDrawable.stop();
                }
                attachImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAttach(questionBean);
                    }
                });
                if (!exercise.nonautomaticPlay)
                    playAttach(questionBean);


                GuideHelper.hideGuide();
                delayHandle(2 * 1000, new RxTimerUtil.IRxNext() {
                    @Override
                    public void onFinish() {
                        try {
                            GuideHelper.showSpecialWxGuide(getActivity(), attachImageView, GuideInfo.PLAY_AUDIO_AGAIN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTick(Long aLong) {

                    }
                });
            }
        }

        // A read-aloud question with no other text shows correct_answer as the text to read: below
        // an image or audio attachment when one exists, otherwise inside the attachment text box.
        if (type == 1 && !hasInputText) {
            if (!TextUtils.isEmpty(questionBean.attach)) {
                textView.setText(Html.fromHtml(exercise.correct_answer));
                textView.setVisibility(View.VISIBLE);
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustTextSize(textView);
                    }
                });
            } else {
                attachImageView.setVisibility(View.GONE);
                attachTextLayout.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topToBottom = R.id.question_attach_text_bg;
                textView.setLayoutParams(layoutParams);
                attachTextView.setText(Html.fromHtml(exercise.correct_answer));
            }
        }
        // Two nested posts: the first fixes the text size, the second reads the line count after
        // the resulting relayout. One or two lines give a ratio of 9:1 on tablets and 8:1 on
        // phones; more lines give 6:1 or 5:1.
        if (attachTextView.getVisibility() == View.VISIBLE) {
            attachTextView.post(new Runnable() {
                @Override
                public void run() {
                    adjustTextSize(attachTextView);
                    attachTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null) {
                                return;
                            }
                            int line = attachTextView.getLineCount();
                            int ratio;
                            if (line == 1 || line == 2) {
                                ratio = WxUtils.isTablet(activity) ? 9 : 8;
                            } else {
                                ratio = WxUtils.isTablet(activity) ? 6 : 5;
                            }
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) attachTextLayout.getLayoutParams();
                            params.dimensionRatio = WxUtils.format("%d:1", ratio);
                            attachTextLayout.setLayoutParams(params);
                        }
                    });
                }
            });
        }
        return viewGroup;
    }

    /**
     * Three size tiers by line count, in sp. For one, two and three or more lines: 25, 23, 21 when
     * activity.isOtt is true; 21, 19, 17 on tablets; 18, 16, 14 on phones. A phone title of two
     * lines gets 16sp.
     */
    private void adjustTextSize(final TextView titleView) {
        if (activity == null) {
            return;
        }
        if (titleView.getLineCount() == 1) {
            titleView.setTextSize(activity.isOtt ? 25 : (WxUtils.isTablet(activity) ? 21 : 18));
        } else if (titleView.getLineCount() == 2) {
            titleView.setTextSize(activity.isOtt ? 23 : (WxUtils.isTablet(activity) ? 19 : 16));
        } else {
            titleView.setTextSize(activity.isOtt ? 21 : (WxUtils.isTablet(activity) ? 17 : 14));
        }
    }

    /**
     * currentGif is assigned before playAudio so that playStateChange animates the reference icon,
     * not a previously used one.
     */
    private void playReference(Exercise.QuestionBean questionBean) {
        currentGif = gifDrawable;
        playAudio(questionBean.reference);
    }

    /**
     * Same as playReference but animates the attachment icon and plays the attach string as audio.
     */
    private void playAttach(Exercise.QuestionBean questionBean) {
        currentGif = attachGifDrawable;
        playAudio(questionBean.attach);
    }

    /**
     * @Description: 选择题选项布局填充
     */
    private void inflateOptions(final Exercise exercise) {
        // Picks the option layout from the first option's content_type, so options must be
        // non-empty. Text with exactly two options, each shorter than two characters (for example
        // single-character answers), uses the judge layout; other text uses the text layout;
        // images use the image layout.
        switch (exercise.options.get(0).content_type) {
            case "文字":
                if (exercise.options.size() == 2
                        && exercise.options.get(0).content.length() < 2
                        && exercise.options.get(1).content.length() < 2) {
                    inflateJudgeAnswer(exercise);
                } else {
                    inflateTextAnswer(exercise);
                }
                break;
            case "图片":
                inflateImgAnswer(exercise);
                break;
            default:
                break;
        }
    }


    /**
     * @Description: 填充文字选择题
     */
    protected ViewGroup inflateTextAnswer(Exercise exercise) {
        final List<Exercise.OptionsBean> options = exercise.options;
        // If any option is longer than 20 characters on tablets or 16 on phones, the alternative
        // layout is used; a 17-character option on a phone selects layout_wx_text_answer2.
        int maxLength = WxUtils.isTablet(activity) ? 20 : 16;
        boolean hasLongText = false;
        for (Exercise.OptionsBean optionsBean : options) {
            if (optionsBean.content.length() > maxLength) {
                hasLongText = true;
                break;
            }
        }
        ViewGroup viewGroup = addExerciseView(hasLongText ? R.layout.layout_wx_text_answer2 : R.layout.layout_wx_text_answer);
        // The layout offers four option slots, so options are written into at most these four
        // positions in list order.
        View[] choiceLayouts = new View[4];
        choiceLayouts[0] = viewGroup.findViewById(R.id.choice1);
        choiceLayouts[1] = viewGroup.findViewById(R.id.choice2);
        choiceLayouts[2] = viewGroup.findViewById(R.id.choice3);
        choiceLayouts[3] = viewGroup.findViewById(R.id.choice4);
        TextView[] contentViews = new TextView[4];
        contentViews[0] = (TextView) viewGroup.findViewById(R.id.choice_text1);
        contentViews[1] = (TextView) viewGroup.findViewById(R.id.choice_text2);
        contentViews[2] = (TextView) viewGroup.findViewById(R.id.choice_text3);
        contentViews[3] = (TextView) viewGroup.findViewById(R.id.choice_text4);
        ImageView[] resultViews = new ImageView[4];
        resultViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        resultViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        resultViews[2] = (ImageView) viewGroup.findViewById(R.id.choice3_result);
        resultViews[3] = (ImageView) viewGroup.findViewById(R.id.choice4_result);
        // Each shown option joins choiceViews in list order, so selectIndex(i) chooses the i-th
        // option.
        for (int i = 0, size = options.size(); i < size; i++) {
            choiceViews.add(choiceLayouts[i]);
            final Exercise.OptionsBean optionsBean = options.get(i);
            final View choiceView = choiceLayouts[i];
            final ImageView resultView = resultViews[i];
            // If several options are marked correct, the last one's result view is kept as
            // correctChoiceView for showAnswer and showCorrectChoice.
            if (optionsBean.is_correct) {
                correctChoiceView = resultView;
            }
            choiceLayouts[i].setVisibility(View.VISIBLE);
            contentViews[i].setText(Html.fromHtml(optionsBean.content));
            choiceLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(optionsBean, choiceView, resultView, 0);
                }
            });
        }
        // When activity.isOtt is true the first option takes focus, unless shouldRequestFocus has
        // been turned off to avoid taking focus on each new exercise.
        if (activity.isOtt && shouldRequestFocus)
            choiceLayouts[0].requestFocus();
        return viewGroup;
    }

    /**
     * @Description: 填充判断题
     */
    protected ViewGroup inflateJudgeAnswer(Exercise exercise) {
        // Judge layout: the two TextViews are themselves the choices, so their text is set
        // directly without HTML parsing, and both are added to choiceViews before their content is
        // set.
        final List<Exercise.OptionsBean> options = exercise.options;
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_judge_answer);
        TextView[] choiceLayouts = new TextView[2];
        choiceLayouts[0] = (TextView) viewGroup.findViewById(R.id.choice1);
        choiceLayouts[1] = (TextView) viewGroup.findViewById(R.id.choice2);
        // Larger 32sp choice text when activity.isOtt is true.
        if (activity.isOtt) {
            choiceLayouts[0].setTextSize(32);
            choiceLayouts[1].setTextSize(32);
        }
        choiceViews.add(choiceLayouts[0]);
        choiceViews.add(choiceLayouts[1]);
        ImageView[] resultViews = new ImageView[4];
        resultViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        resultViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        for (int i = 0, size = options.size(); i < size; i++) {
            final Exercise.OptionsBean optionsBean = options.get(i);
            final View choiceView = choiceLayouts[i];
            final ImageView resultView = resultViews[i];
            if (optionsBean.is_correct) {
                correctChoiceView = resultView;
            }
            choiceLayouts[i].setText(optionsBean.content);
            choiceLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(optionsBean, choiceView, resultView, 1);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus)
            choiceLayouts[0].requestFocus();
        return viewGroup;
    }

    /**
     * @Description: 填充图片选择题
     */
    protected ViewGroup inflateImgAnswer(Exercise exercise) {
        // Image options load through GlideUtil into four slots using the default icon as
        // placeholder and error image; click handling matches the text options, with style 2.
        final List<Exercise.OptionsBean> options = exercise.options;
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_img_answer);
        View[] choiceLayouts = new View[4];
        choiceLayouts[0] = viewGroup.findViewById(R.id.choice1);
        choiceLayouts[1] = viewGroup.findViewById(R.id.choice2);
        choiceLayouts[2] = viewGroup.findViewById(R.id.choice3);
        choiceLayouts[3] = viewGroup.findViewById(R.id.choice4);
        ImageView[] contentViews = new ImageView[4];
        contentViews[0] = (ImageView) viewGroup.findViewById(R.id.choice_img1);
        contentViews[1] = (ImageView) viewGroup.findViewById(R.id.choice_img2);
        contentViews[2] = (ImageView) viewGroup.findViewById(R.id.choice_img3);
        contentViews[3] = (ImageView) viewGroup.findViewById(R.id.choice_img4);
        ImageView[] resultViews = new ImageView[4];
        resultViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        resultViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        resultViews[2] = (ImageView) viewGroup.findViewById(R.id.choice3_result);
        resultViews[3] = (ImageView) viewGroup.findViewById(R.id.choice4_result);
        for (int i = 0, size = options.size(); i < size; i++) {
            choiceViews.add(choiceLayouts[i]);
            final Exercise.OptionsBean optionsBean = options.get(i);
            final View choiceView = choiceLayouts[i];
            final ImageView resultView = resultViews[i];
            if (optionsBean.is_correct) {
                correctChoiceView = resultView;
            }
            choiceLayouts[i].setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, optionsBean.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, contentViews[i]);
            choiceLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedChoice(optionsBean, choiceView, resultView, 2);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus)
            choiceLayouts[0].requestFocus();
        return viewGroup;
    }

    /**
     * @Description: 展示选择题结果
     */
    protected void clickedChoice(Exercise.OptionsBean optionsBean, View choiceView, ImageView resultView, int style) {//0 文字 1判断 2图片
        // Only the first click of an exercise counts. The answer, which is the option's content,
        // is submitted before any feedback, and then a sound, the right or wrong mark and a
        // background update follow.
        if (userClicked) {
            return;
        }
        userClicked = true;
        submitExercise(optionsBean.is_correct, optionsBean.content);
        if (optionsBean.is_correct) {
            activity.playSound("03热身PK-正确.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_right);
            resultView.setVisibility(View.VISIBLE);
            // Text and judge options (style 0 and 1) also turn their text white through
            // showSelect; image options (style 2) change only the background.
            if (style == 0) {
                choiceView.setBackgroundResource(R.drawable.wx_choice_right_bg);
                showSelect(choiceView);
            } else if (style == 1) {
                choiceView.setBackgroundResource(R.drawable.wx_choice_right_bg2);
                showSelect(choiceView);
            } else {
                choiceView.setBackgroundResource(R.drawable.wx_choice_right_bg);
            }
        } else {
            activity.playSound("03热身PK-错误.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_wrong);
            resultView.setVisibility(View.VISIBLE);
            if (style == 0) {
                choiceView.setBackgroundResource(R.drawable.wx_choice_wrong_bg);
                showSelect(choiceView);
            } else if (style == 1) {
                choiceView.setBackgroundResource(R.drawable.wx_choice_wrong_bg2);
                showSelect(choiceView);
            } else {
                choiceView.setBackgroundResource(R.drawable.wx_choice_wrong_bg);
            }
        }
        // After the 300 ms scale animation of the mark, exerciseCompleted runs and then the
        // showCorrectChoice hook receives the correct option's mark, if one was found during
        // inflation.
        AnimUtil.animScale(resultView, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
                if (correctChoiceView != null) {
                    showCorrectChoice(correctChoiceView);//根据用户选择 显示正确比或错误的答案
                }
            }
        });
    }

    /**
     * Empty hook, called after a choice click finishes animating with the correct option's result
     * view, for subclasses that reveal the right answer.
     */
    protected void showCorrectChoice(ImageView correctChoiceView) {
    }

    /**
     * Whitens a selected option: a TextView gets white text; for a ViewGroup only direct children
     * change, text children get white text, other non-image children a white background, and
     * images are left alone.
     */
    protected void showSelect(View choiceView) {
        if (choiceView instanceof TextView) {
            ((TextView) choiceView).setTextColor(Color.WHITE);
        } else if (choiceView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) choiceView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextColor(Color.WHITE);
                } else if (!(childView instanceof ImageView)) {
                    childView.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * @Description: 填充评测题
     */
    protected void inflateAudioScore(final Exercise exercise) {
        // A non-empty activity.scan_url replaces the recording controls with a QR-code image and
        // sets scrollBottom; no recording listeners are attached on this path.
        if (!TextUtils.isEmpty(activity.scan_url)) {
            ViewGroup viewGroup = addExerciseView(R.layout.layout_ott_qr_code);
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.iv_qr_code);
            GlideUtil.loadImage(activity, activity.scan_url, imageView);
            scrollBottom = true;
            return;
        }
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_audio_score);
        audioScoreTipsView = (TextView) viewGroup.findViewById(R.id.audio_score_tips);
        audioScoreInfoView = (TextView) viewGroup.findViewById(R.id.audio_score_info);
        audioScoreBtn = (AudioScoreView) viewGroup.findViewById(R.id.audio_socre_btn);
        audioScoreVoiceLine = (VoiceLineView) viewGroup.findViewById(R.id.audio_score_voice_line);
        audioScorePlayView = viewGroup.findViewById(R.id.audio_socre_play_bg);
        ImageView audioScorePlayImageView = (ImageView) viewGroup.findViewById(R.id.audio_socre_play_img);
        try {
            audioScoreGif = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_audio_score_play));
            audioScorePlayImageView.setImageDrawable(audioScoreGif);
        } catch (Exception e) {
            e.printStackTrace();
            audioScorePlayImageView.setImageResource(R.drawable.wx_audio_score_play);
        }
        // The score-playback GIF rests on its last frame, which is also where playStateChange
        // returns it when playback stops.
        if (audioScoreGif != null) {
            audioScoreGif.seekToFrame(audioScoreGif.getNumberOfFrames() - 1);
            audioScoreGif.stop();
        }
        audioScoreResultView = viewGroup.findViewById(R.id.audio_socre_result_bg);
        audioScoreResultTxtView = (LabelView) viewGroup.findViewById(R.id.audio_socre_result_text);
        audioScoreSubmitView = (TextView) viewGroup.findViewById(R.id.audio_score_submit);
        // Replays the take selected by evaluationIndex; the file must already exist, otherwise
        // playAudioScore does nothing.
        audioScorePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudioScore(exercise, evaluationIndex);
            }
        });
        audioScoreSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAudioScore();
            }
        });
        // Permission is re-evaluated on every inflation. If the check fails, it is requested and
        // only the grant callback sets hasPermission; if the check passes, the value comes from
        // activity.audioPermission instead.
        hasPermission = false;
        if (!PermissionUtil.checkPermission(activity, "android.permission.RECORD_AUDIO")) {
            PermissionUtil.requestPermission(activity, new PermissionUtil.GrantedCallback() {
                @Override
                public void action() {
                    hasPermission = true;
                }
            }, "android.permission.RECORD_AUDIO");
        } else {
            hasPermission = activity.audioPermission;
        }

        // Recording is enabled only when storage is sufficient and the engine reports ready;
        // otherwise the button is disabled and the tip explains why, with an empty tip while the
        // engine starts when activity.isOtt is true.
        if (activity.isSpaceNotEnough()) {
            audioScoreTipsView.setText("手机存储空间不足，为不影响评测，请及时清理");
            audioScoreBtn.setEnabled(false);
        } else {
            if (activity.isEngineInited()) {
                audioScoreTipsView.setText("长按话筒，开始录音");
                audioScoreBtn.setEnabled(true);
            } else {
                audioScoreTipsView.setText(activity.isOtt ? "" : "引擎初始化中...");
                audioScoreBtn.setEnabled(false);
            }
        }
        // Pressing and releasing map to startAudioScore and stopAudioScore. Without permission, a
        // press shows a dialog and a release is ignored, so stopAudioScore never runs without a
        // matching start.
        audioScoreBtn.setLongPressCallback(new AudioScoreView.OnLongPressCallback() {
            @Override
            public void onLongPressStart() {
                if (!hasPermission) {
                    activity.showDialog("提示", "请检查录音权限是否开启，或是否有其它应用正在占用麦克风功能", "确定", null);
                    return;
                }
                startAudioScore(exercise);
            }

            @Override
            public void onLongPressStop() {
                if (!hasPermission) {
                    return;
                }
                stopAudioScore();
            }
        });
    }

    /**
     * Cache file named after the exercise id; an exercise with id 42 maps to audio_score_42.wav in
     * the file cache directory.
     */
    public File getAudioScoreFile(Exercise exercise) {
        File cacheFile = new File(FileUtil.getFileCacheDir(activity),
                "audio_score_" + exercise.id + ".wav");
        return cacheFile;
    }

    /**
     * Per-take variant: id 42 with evaluationIndex 1 maps to audio_score_42_1.wav. playAudioScore
     * reads from this name, not from getAudioScoreFile.
     */
    public File getAudioScoreFileByIndex(Exercise exercise, int evaluationIndex) {
        File cacheFile = new File(FileUtil.getFileCacheDir(activity),
                "audio_score_" + exercise.id + "_" + evaluationIndex + ".wav");
        return cacheFile;
    }

    /**
     * Points currentGif at the score GIF and plays the take only if its file exists; a missing
     * file leaves the GIF untouched.
     */
    protected void playAudioScore(Exercise exercise, int index) {
        currentGif = audioScoreGif;
        File audioFile = getAudioScoreFileByIndex(exercise, index);
        if (audioFile.exists()) {
            playAudio(audioFile.getAbsolutePath());
        }
    }

    /**
     * Sets isAudioScore, which blocks playAudio and playAudioList for the whole recording, updates
     * the tip and vibrates for 50 ms; subclasses extend this to do the actual recording.
     */
    protected void startAudioScore(Exercise exercise) {
        isAudioScore = true;
        audioScoreTipsView.setText("松开手指，停止录音");
        activity.vibrator(50);
    }

    /**
     * Clears the recording flag and disables the button while scoring runs; nothing in this class
     * enables it again.
     */
    protected void stopAudioScore() {
        isAudioScore = false;
        audioScoreTipsView.setText("正在评测...");
        audioScoreBtn.setEnabled(false);
    }

    /**
     * Empty hook wired to the submit view of the read-aloud layout.
     */
    protected void submitAudioScore() {
    }

    /**
     * @Description: 填充排序题
     */
    private void inflateQuestion2(Exercise exercise) {
        // Text sorts and the fill-back variant share inflateTextSort, differing only in which stub
        // is inflated; image sorts use inflateImgSort; other sub_types inflate nothing.
        switch (exercise.sub_type) {
            case "文字":
                inflateTextSort(exercise, false);
                break;
            case "回填":
                inflateTextSort(exercise, true);
                break;
            case "图片":
                inflateImgSort(exercise);
                break;
            default:
                break;
        }
    }


    /**
     * @Description: 填充文字排序题
     */
    protected ViewGroup inflateTextSort(final Exercise exercise, boolean hasPart) {
        // hasPart selects the part or full stub, and space_middle is re-anchored under whichever
        // was inflated so the slots below line up with it.
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_text_sort);
        if (hasPart) {
            ViewStub viewStub = (ViewStub) viewGroup.findViewById(R.id.part_stub);
            viewStub.inflate();
            View spaceView = viewGroup.findViewById(R.id.space_middle);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) spaceView.getLayoutParams();
            layoutParams.topToBottom = R.id.text_sort_part;
            spaceView.setLayoutParams(layoutParams);
        } else {
            ViewStub viewStub = (ViewStub) viewGroup.findViewById(R.id.full_stub);
            viewStub.inflate();
            View spaceView = viewGroup.findViewById(R.id.space_middle);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) spaceView.getLayoutParams();
            layoutParams.topToBottom = R.id.text_sort_full;
            spaceView.setLayoutParams(layoutParams);
        }
        final TextView titleView = (TextView) viewGroup.findViewById(R.id.question_title);
        // A fixed size tier for the title, in sp: 25 when activity.isOtt is true, 20 on tablets,
        // 16 on phones.
        titleView.setTextSize(activity.isOtt ? 25 : (WxUtils.isTablet(activity) ? 20 : 16));
        final ImageView referenceView = (ImageView) viewGroup.findViewById(R.id.question_reference);
        final View referenceSpaceView = viewGroup.findViewById(R.id.question_reference_space);
        final TextView nextView = (TextView) viewGroup.findViewById(R.id.sort_next);
        final ImageView sortResultView = (ImageView) viewGroup.findViewById(R.id.sort_result);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSortNext(exercise, sortResultView);
            }
        });

        final TextView[] sortIndexViews = new TextView[MAX_CHOICE];
        sortIndexViews[0] = (TextView) viewGroup.findViewById(R.id.sort_index1);
        sortIndexViews[1] = (TextView) viewGroup.findViewById(R.id.sort_index2);
        sortIndexViews[2] = (TextView) viewGroup.findViewById(R.id.sort_index3);
        sortIndexViews[3] = (TextView) viewGroup.findViewById(R.id.sort_index4);
        sortIndexViews[4] = (TextView) viewGroup.findViewById(R.id.sort_index5);
        sortIndexViews[5] = (TextView) viewGroup.findViewById(R.id.sort_index6);
        sortTextViews = new CheckedTextView[MAX_CHOICE];
        sortTextViews[0] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content1);
        sortTextViews[1] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content2);
        sortTextViews[2] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content3);
        sortTextViews[3] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content4);
        sortTextViews[4] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content5);
        sortTextViews[5] = (CheckedTextView) viewGroup.findViewById(R.id.sort_content6);

        // The first source element decides whether sources are audio, so source_sequence must be
        // non-empty.
        boolean isSourceAudio = exercise.source_sequence.get(0).content_type.equals("语音");
        boolean hasQuestionAudio = !TextUtils.isEmpty(exercise.question.reference);
        // Question audio, when present, is queued first so it plays before the item clips.
        if (hasQuestionAudio) {
            audioList.add(exercise.question.reference);
        }
        if (isSourceAudio) {
            // With more than one source, each clip is preceded by a numbered clip from
            // NUM_AUDIO_FILE, for the first six only. Three audio sources and question audio give
            // [reference, num0, a0, num1, a1, num2, a2]; an empty content adds its number but no
            // clip.
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                if (exercise.source_sequence.size() > 1 && i < MAX_CHOICE) {
                    audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                }
                if (!TextUtils.isEmpty(exercise.source_sequence.get(i).content))
                    audioList.add(exercise.source_sequence.get(i).content);
            }
        } else {
            // Text sources become hint text in the matching slot; their positions follow
            // source_sequence and are indexed into the six-element slot arrays.
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                Exercise.ContentBean contentBean = exercise.source_sequence.get(i);
                if (activity.isOtt) {
                    sortIndexViews[i].setTextSize(22);
                    sortTextViews[i].setTextSize(22);
                }
                sortTextViews[i].setHintText(contentBean.content);
            }
        }

        // The play button appears when there is any audio, and the playlist always starts
        // immediately; nonautomaticPlay is not consulted here.
        if (hasQuestionAudio || isSourceAudio) {
            if (activity.isOtt) {
                int padding = Utils.dp2px(activity, 4);
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                referenceView.setPadding(padding, padding, padding, padding);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            referenceView.setVisibility(View.VISIBLE);
            referenceSpaceView.setVisibility(View.VISIBLE);
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);
            }
            GuideHelper.hideGuide();
            delayHandle(2 * 1000, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick(Long aLong) {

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

        sortTextItems = new CheckedTextView[MAX_CHOICE];
        sortTextItems[0] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice1);
        sortTextItems[1] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice2);
        sortTextItems[2] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice3);
        sortTextItems[3] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice4);
        sortTextItems[4] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice5);
        sortTextItems[5] = (CheckedTextView) viewGroup.findViewById(R.id.sort_choice6);
        titleView.setText(exercise.question.text);

        // One answer slot per destination item; slots and items beyond MAX_CHOICE are never shown,
        // though they remain in selectChoices.
        selectChoices = new Exercise.ContentBean[exercise.destination_sequence.size()];
        // Destination items become the tappable choices in list order and also fill choiceViews,
        // so selectIndex(i) taps the i-th item.
        for (int i = 0, size = exercise.destination_sequence.size(); i < size; i++) {
            if (i < sortTextItems.length) {
                final Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
                choiceViews.add(sortTextItems[i]);
                sortTextItems[i].setVisibility(View.VISIBLE);
                sortTextItems[i].setText(contentBean.content);
                sortTextItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickSortChoice((CheckedTextView) view, contentBean);
                    }
                });
                sortTextViews[i].setDraw(true, true);
                sortTextViews[i].setOldDevice(activity.isOldDevice());
                sortIndexViews[i].setVisibility(View.VISIBLE);
                sortTextViews[i].setVisibility(View.VISIBLE);
                sortTextViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickTextSortView(view, exercise);
                    }
                });
                if (activity.isOtt)
                    sortTextItems[i].setTextSize(22);
            }
        }
        // When activity.isOtt is true the first item takes focus, subject to shouldRequestFocus.
        if (activity.isOtt && shouldRequestFocus)
            sortTextItems[0].requestFocus();
        // Initial render: all visible slots empty, with slot 0 (currentSortIndex) drawn as
        // selected.
        updateTextSortViews();
        return viewGroup;
    }

    /**
     * @Description: 展示排序内容作为答案
     */
    private void showCorrectTextChoice(Exercise exercise) {
        // Places every destination item into the slot named by its own index, which is exactly the
        // correct order, and marks each item as used; each index must be smaller than
        // selectChoices.length.
        for (int i = 0, size = exercise.destination_sequence.size(); i < size; i++) {
            if (i < sortTextItems.length) {
                Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
                sortTextItems[i].setChecked(true);
                sortTextItems[i].setAlpha(.5f);
                selectChoices[contentBean.index] = contentBean;
            }
        }
        updateTextSortViews();
    }

    /**
     * @Description: 点击排序题的下一步并提交答案
     */
    protected void clickedSortNext(Exercise exercise, ImageView sortResultView) {
        // Builds the submitted answer from slot contents: slots holding indices 1, 0, 2 give
        // "[1,0,2]" and are wrong; an empty slot gives -1 and also makes the answer wrong. Only 0,
        // 1, 2 in order is correct.
        if (userClicked) {
            return;
        }
        userClicked = true;
        boolean isCorrect = true;
        int[] answer = new int[selectChoices.length];
        for (int i = 0; i < selectChoices.length; i++) {
            answer[i] = selectChoices[i] == null ? -1 : selectChoices[i].index;
            if (selectChoices[i] == null || selectChoices[i].index != i) {
                isCorrect = false;
            }
        }
        // Gson turns the int array into a JSON array string, which is what submitExercise receives
        // for sort exercises.
        Gson gson = new Gson();
        submitExercise(isCorrect, gson.toJson(answer));
        if (isCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            sortResultView.setImageResource(R.drawable.wx_exercise_right);
            sortResultView.setVisibility(View.VISIBLE);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            sortResultView.setImageResource(R.drawable.wx_exercise_wrong);
            sortResultView.setVisibility(View.VISIBLE);
        }
        // exerciseCompleted runs only after the 300 ms mark animation; sorts have no separate
        // reveal hook.
        AnimUtil.animScale(sortResultView, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }

    /**
     * Points currentGif at the reference icon and plays the whole queued list, so the icon
     * animates for the full playlist.
     */
    private void playSortAudio() {
        currentGif = gifDrawable;
        playAudioList(audioList);
    }

    /**
     * Redraws only visible slots: each shows its placed content or nothing, and exactly the slot
     * at currentSortIndex is checked.
     */
    protected void updateTextSortViews() {
        if (sortTextViews == null)
            return;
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
     * Tapping a slot makes it current and empties it. The destination item whose index equals the
     * removed bean's index is unmarked, so it can be placed again; tapping an empty slot only
     * moves the selection.
     */
    protected void clickTextSortView(View view, Exercise exercise) {
        for (int i = 0; i < sortTextViews.length; i++) {
            if (sortTextViews[i] == view) {
                currentSortIndex = i;
            }
        }
        Exercise.ContentBean selected = selectChoices[currentSortIndex];
        selectChoices[currentSortIndex] = null;
        for (int i = 0, size = exercise.destination_sequence.size(); i < size; i++) {
            if (selected != null && exercise.destination_sequence.get(i).index == selected.index) {
                sortTextItems[i].setChecked(false);
                sortTextItems[i].setAlpha(1f);
            }
        }
        updateTextSortViews();
    }

    /**
     * Toggle: an unused item is placed into the current slot, and a used item is taken out of
     * whichever slot holds it. Either way the selection then jumps to the first empty slot, and
     * the slots are redrawn.
     */
    protected void clickSortChoice(CheckedTextView item, Exercise.ContentBean contentBean) {
        if (item.isChecked()) {
            item.setChecked(false);
            item.setAlpha(1f);
            selectFocusItem(contentBean, false);
        } else {
            item.setChecked(true);
            item.setAlpha(.5f);
            selectFocusItem(contentBean, true);
        }
        focusNextEmptyIndex();
        updateTextSortViews();
    }

    /**
     * Moves the selection to the first empty slot: slots [A, empty, B] give index 1. When every
     * slot is filled, currentSortIndex keeps its previous value.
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
     * Comparisons are by reference. Placing a bean writes it into the current slot and removes it
     * from any other slot, so one item never occupies two slots; removing clears every slot that
     * holds it.
     */
    private void selectFocusItem(Exercise.ContentBean contentBean, boolean selected) {
        if (selectChoices == null) {
            return;
        }
        if (selected) {
            for (int i = 0; i < selectChoices.length; i++) {
                if (i == currentSortIndex) {
                    selectChoices[currentSortIndex] = contentBean;
                } else if (selectChoices[i] == contentBean) {
                    selectChoices[i] = null;
                }
            }
        } else {
            for (int i = 0; i < selectChoices.length; i++) {
                if (selectChoices[i] == contentBean) {
                    selectChoices[i] = null;
                }
            }
        }
    }


    /**
     * @Description: 填充图片排序题
     */
    protected ViewGroup inflateImgSort(final Exercise exercise) {
        // When activity.isOtt is true a separate layout is used. Otherwise layout and side padding
        // depend on the item count: 3 gives 40/30 dp (tablet/phone), 2 gives 75/50 dp, other
        // counts up to 4 use sort3 with 75/50 dp if any source text reaches 15 characters, else
        // 20/15 dp, and more than 4 use sort2 with 40/30 dp.
        if (activity.isOtt) {
            return inflateImgSortOtt(exercise);
        }
        ViewGroup viewGroup;
        final int padding;
        if (exercise.destination_sequence.size() <= 4) {
            if (exercise.destination_sequence.size() == 3) {
                viewGroup = addExerciseView(R.layout.layout_wx_img_sort);
                padding = Utils.isTablet(activity) ? Utils.dp2px(activity, 40) : Utils.dp2px(activity, 30);
            } else if (exercise.destination_sequence.size() == 2) {
                padding = Utils.isTablet(activity) ? Utils.dp2px(activity, 75) : Utils.dp2px(activity, 50);
                viewGroup = addExerciseView(R.layout.layout_wx_img_sort);
            } else if (beyondMaxLength(exercise.source_sequence, 15)) {
                viewGroup = addExerciseView(R.layout.layout_wx_img_sort3);
                padding = Utils.isTablet(activity) ? Utils.dp2px(activity, 75) : Utils.dp2px(activity, 50);
            } else {
                padding = Utils.isTablet(activity) ? Utils.dp2px(activity, 20) : Utils.dp2px(activity, 15);
                viewGroup = addExerciseView(R.layout.layout_wx_img_sort);
            }
        } else {
            viewGroup = addExerciseView(R.layout.layout_wx_img_sort2);
            padding = Utils.isTablet(activity) ? Utils.dp2px(activity, 40) : Utils.dp2px(activity, 30);
        }
        final TextView titleView = (TextView) viewGroup.findViewById(R.id.question_title);
        final ImageView referenceView = (ImageView) viewGroup.findViewById(R.id.question_reference);
        final View referenceSpaceView = viewGroup.findViewById(R.id.question_reference_space);
        final TextView nextView = (TextView) viewGroup.findViewById(R.id.sort_next);
        final ImageView sortResultView = (ImageView) viewGroup.findViewById(R.id.sort_result);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSortNext(exercise, sortResultView);
            }
        });
        final TextView[] sortIndexViews = new TextView[MAX_CHOICE];
        sortIndexViews[0] = (TextView) viewGroup.findViewById(R.id.sort_text1);
        sortIndexViews[1] = (TextView) viewGroup.findViewById(R.id.sort_text2);
        sortIndexViews[2] = (TextView) viewGroup.findViewById(R.id.sort_text3);
        sortIndexViews[3] = (TextView) viewGroup.findViewById(R.id.sort_text4);
        sortIndexViews[4] = (TextView) viewGroup.findViewById(R.id.sort_text5);
        sortIndexViews[5] = (TextView) viewGroup.findViewById(R.id.sort_text6);
        sortImageViews = new ImageView[MAX_CHOICE];
        sortImageViews[0] = (ImageView) viewGroup.findViewById(R.id.sort_content1);
        sortImageViews[1] = (ImageView) viewGroup.findViewById(R.id.sort_content2);
        sortImageViews[2] = (ImageView) viewGroup.findViewById(R.id.sort_content3);
        sortImageViews[3] = (ImageView) viewGroup.findViewById(R.id.sort_content4);
        sortImageViews[4] = (ImageView) viewGroup.findViewById(R.id.sort_content5);
        sortImageViews[5] = (ImageView) viewGroup.findViewById(R.id.sort_content6);

        // Only some of these layouts contain a second row, so the second padding is applied only
        // when that row exists.
        LinearLayout firstTextLineLayout = (LinearLayout) viewGroup.findViewById(R.id.first_text_line_layout);
        LinearLayout secondTextLineLayout = (LinearLayout) viewGroup.findViewById(R.id.second_text_line_layout);
        firstTextLineLayout.setPadding(padding, 0, padding, 0);
        if (secondTextLineLayout != null) {
            secondTextLineLayout.setPadding(padding, 0, padding, 0);
        }
        // Audio sources are queued like the text sort, but here an index label becomes visible
        // only for sources whose clip is non-empty.
        boolean isSourceAudio = exercise.source_sequence.get(0).content_type.equals("语音");
        if (isSourceAudio) {
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                if (exercise.source_sequence.size() > 1 && i < MAX_CHOICE) {
                    audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                }
                if (!TextUtils.isEmpty(exercise.source_sequence.get(i).content)) {
                    audioList.add(exercise.source_sequence.get(i).content);
                    sortIndexViews[i].setVisibility(View.VISIBLE);
                }
            }
            if (activity.isOtt) {
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                int ottPadding = Utils.dp2px(activity, 4);
                referenceView.setPadding(ottPadding, ottPadding, ottPadding, ottPadding);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            referenceView.setVisibility(View.VISIBLE);
            referenceSpaceView.setVisibility(View.VISIBLE);
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);
            }
            GuideHelper.hideGuide();
            delayHandle(2 * 1000, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick(Long aLong) {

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
            // Text sources are written into the index labels, which are shown one per source.
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                Exercise.ContentBean contentBean = exercise.source_sequence.get(i);
                sortIndexViews[i].setText(contentBean.content);
                sortIndexViews[i].setVisibility(View.VISIBLE);
            }
        }

        sortImageItems = new CheckedImageView[MAX_CHOICE];
        sortImageItems[0] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice1);
        sortImageItems[1] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice2);
        sortImageItems[2] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice3);
        sortImageItems[3] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice4);
        sortImageItems[4] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice5);
        sortImageItems[5] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice6);

        titleView.setText(exercise.question.text);
        selectChoices = new Exercise.ContentBean[exercise.destination_sequence.size()];

        // Two or fewer items remove the third choice from the layout; more than four make the
        // fifth and sixth invisible first, and the loop below shows again those actually used, so
        // with five items the sixth keeps its space but stays hidden.
        if (exercise.destination_sequence.size() <= 2) {
            sortImageItems[2].setVisibility(View.GONE);
        } else if (exercise.destination_sequence.size() > 4) {
            sortImageItems[4].setVisibility(View.INVISIBLE);
            sortImageItems[5].setVisibility(View.INVISIBLE);
        }

        // Image choices are loaded and wired in destination order and added to choiceViews, and
        // the slot of the same position is shown and made tappable.
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            if (i < sortImageItems.length) {
                choiceViews.add(sortImageItems[i]);
                final Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
                sortImageItems[i].setVisibility(View.VISIBLE);
                GlideUtil.loadImage(activity, contentBean.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, sortImageItems[i]);
                sortImageItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickSortChoice((CheckedImageView) view, contentBean);
                    }
                });
                sortImageViews[i].setVisibility(View.VISIBLE);
                sortImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickImageSortView(view, exercise);
                    }
                });
            }
        }

        updateImageSortViews();
        return viewGroup;
    }

    /**
     * Layout used when activity.isOtt is true. Index label text shrinks with the item count: 22
     * minus the count in sp, so six items give 16sp. The row ratio is 9:1 for six or more items,
     * otherwise 7:1.
     */
    private ViewGroup inflateImgSortOtt(final Exercise exercise) {
        ViewGroup viewGroup;
        final int sortTextSp = 22 - exercise.destination_sequence.size();
        viewGroup = addExerciseView(R.layout.layout_wx_img_sort_ott);
        final View layoutRoot = viewGroup.findViewById(R.id.layout1);
        final TextView titleView = (TextView) viewGroup.findViewById(R.id.question_title);
        final ImageView referenceView = (ImageView) viewGroup.findViewById(R.id.question_reference);
        final View referenceSpaceView = viewGroup.findViewById(R.id.question_reference_space);
        final TextView nextView = (TextView) viewGroup.findViewById(R.id.sort_next);
        final ImageView sortResultView = (ImageView) viewGroup.findViewById(R.id.sort_result);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSortNext(exercise, sortResultView);
            }
        });
        final TextView[] sortIndexViews = new TextView[MAX_CHOICE];
        sortIndexViews[0] = (TextView) viewGroup.findViewById(R.id.sort_text1);
        sortIndexViews[1] = (TextView) viewGroup.findViewById(R.id.sort_text2);
        sortIndexViews[2] = (TextView) viewGroup.findViewById(R.id.sort_text3);
        sortIndexViews[3] = (TextView) viewGroup.findViewById(R.id.sort_text4);
        sortIndexViews[4] = (TextView) viewGroup.findViewById(R.id.sort_text5);
        sortIndexViews[5] = (TextView) viewGroup.findViewById(R.id.sort_text6);
        sortImageViews = new ImageView[MAX_CHOICE];
        sortImageViews[0] = (ImageView) viewGroup.findViewById(R.id.sort_content1);
        sortImageViews[1] = (ImageView) viewGroup.findViewById(R.id.sort_content2);
        sortImageViews[2] = (ImageView) viewGroup.findViewById(R.id.sort_content3);
        sortImageViews[3] = (ImageView) viewGroup.findViewById(R.id.sort_content4);
        sortImageViews[4] = (ImageView) viewGroup.findViewById(R.id.sort_content5);
        sortImageViews[5] = (ImageView) viewGroup.findViewById(R.id.sort_content6);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutRoot.getLayoutParams();
        layoutParams.dimensionRatio = WxUtils.format("%d:1", exercise.destination_sequence.size() >= 6 ? 9 : 7);
        layoutRoot.setLayoutParams(layoutParams);

        final boolean isSourceAudio = exercise.source_sequence.get(0).content_type.equals("语音");
        if (isSourceAudio) {
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                if (exercise.source_sequence.size() > 1 && i < MAX_CHOICE) {
                    audioList.add(BaseActivity.NUM_AUDIO_FILE[i]);
                }
                if (!TextUtils.isEmpty(exercise.source_sequence.get(i).content)) {
                    audioList.add(exercise.source_sequence.get(i).content);
                    sortIndexViews[i].setVisibility(View.VISIBLE);
                }
            }
            if (activity.isOtt) {
                referenceView.setBackgroundResource(R.drawable.wx_circle_focus_bg);
                int padding = Utils.dp2px(activity, 4);
                referenceView.setPadding(padding, padding, padding, padding);
                referenceView.setFocusable(true);
                if (shouldRequestFocus)
                    referenceView.requestFocus();
            }
            referenceView.setVisibility(View.VISIBLE);
            referenceSpaceView.setVisibility(View.VISIBLE);
            try {
                gifDrawable = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_interupt_audio_play));
                referenceView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R.drawable.wx_interupt_audio_play);
            }
            GuideHelper.hideGuide();
            delayHandle(2 * 1000, new RxTimerUtil.IRxNext() {
                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTick(Long aLong) {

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
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                Exercise.ContentBean contentBean = exercise.source_sequence.get(i);
                sortIndexViews[i].setText(contentBean.content);
                // The unit is given explicitly as sp so the computed size is read the same way as
                // the plain setTextSize calls elsewhere.
                sortIndexViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, sortTextSp);
                sortIndexViews[i].setVisibility(View.VISIBLE);
            }
        }

        sortImageItems = new CheckedImageView[MAX_CHOICE];
        sortImageItems[0] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice1);
        sortImageItems[1] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice2);
        sortImageItems[2] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice3);
        sortImageItems[3] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice4);
        sortImageItems[4] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice5);
        sortImageItems[5] = (CheckedImageView) viewGroup.findViewById(R.id.sort_choice6);
        titleView.setText(exercise.question.text);
        selectChoices = new Exercise.ContentBean[exercise.destination_sequence.size()];
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            if (i < sortImageItems.length) {
                choiceViews.add(sortImageItems[i]);
                final Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
                sortImageItems[i].setVisibility(View.VISIBLE);
                GlideUtil.loadImage(activity, contentBean.content, R.drawable.wx_default_icon, R.drawable.wx_default_icon, true, 1, sortImageItems[i]);
                sortImageItems[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickSortChoice((CheckedImageView) view, contentBean);
                    }
                });
                sortImageViews[i].setVisibility(View.VISIBLE);
                sortImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickImageSortView(view, exercise);
                    }
                });
            }
        }
        if (activity.isOtt && shouldRequestFocus)
            sortImageItems[0].requestFocus();
        updateImageSortViews();
        return viewGroup;
    }

    /**
     * Returns true as soon as any content string is at least i characters long; with a limit of
     * 15, a 15-character string already counts. Every length checked is logged.
     */
    private boolean beyondMaxLength(List<Exercise.ContentBean> contentBeans, int i) {
        for (int j = 0; j < contentBeans.size(); j++) {
            LoggerUtil.i("zkx content.length =  " + contentBeans.get(j).content.length());
            if (contentBeans.get(j).content.length() >= i) {
                return true;
            }
        }
        return false;
    }

    /**
     * @Description: 展示排序内容作为答案
     */
    private void showCorrectImgChoice(Exercise exercise) {
        // Image counterpart of showCorrectTextChoice: each item goes into the slot at its own
        // index and is marked as used, then the slots are redrawn.
        for (int i = 0, size = exercise.destination_sequence.size(); i < size; i++) {
            if (i < sortImageItems.length) {
                Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
                sortImageItems[i].setChecked(true);
                sortImageItems[i].setAlpha(.5f);
                selectChoices[contentBean.index] = contentBean;
            }
        }
        updateImageSortViews();
    }

    /**
     * Loads the placed image into each visible slot that is filled, otherwise clears the slot; the
     * selected background follows currentSortIndex whether or not the slot is visible.
     */
    protected void updateImageSortViews() {
        if (sortImageViews == null)
            return;
        LoggerUtil.i("sortImageViews 长度 :" + sortImageViews.length);
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] == null)
                continue;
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
     * Tapping a slot makes it current and empties it, then unmarks the destination item whose
     * index matches the removed bean; tapping an empty slot only moves the selection.
     */
    protected void clickImageSortView(View view, Exercise exercise) {
        Exercise.ContentBean selected = null;
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] == view) {
                currentSortIndex = i;
                selected = selectChoices[currentSortIndex];
                selectChoices[currentSortIndex] = null;
            }
        }
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            if (selected != null && exercise.destination_sequence.get(i).index == selected.index) {
                sortImageItems[i].setChecked(false);
                sortImageItems[i].setAlpha(1f);
            }
        }
        updateImageSortViews();
    }

    /**
     * Same toggle and refocus logic as the text variant, finishing with an image redraw.
     */
    protected void clickSortChoice(CheckedImageView item, Exercise.ContentBean contentBean) {
        if (item.isChecked()) {
            item.setChecked(false);
            item.setAlpha(1f);
            selectFocusItem(contentBean, false);
        } else {
            item.setChecked(true);
            item.setAlpha(.5f);
            selectFocusItem(contentBean, true);
        }
        focusNextEmptyIndex();
        updateImageSortViews();
    }

    /**
     * @Description: 填充输入题
     */
    private void inflateInput(Exercise exercise) {
        // Text and letter fill-ins share the letter keyboard, differing only in the isChar flag;
        // number fill-ins use the digit pad; other sub_types inflate nothing.
        switch (exercise.sub_type) {
            case "文字":
                inflateTextInput(exercise, false);
                break;
            case "字母":
                inflateTextInput(exercise, true);
                break;
            case "数字":
                inflateMathInput(exercise);
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 填充文字、字母输入
     */
    protected void inflateTextInput(final Exercise exercise, final boolean isChar) {
        // The editable text comes from the question's input, or else from a text attachment; the
        // header skipped both for fill-ins so they are not shown twice.
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_input2);
        textInputView = (TextInputView) viewGroup.findViewById(R.id.question_text_input);
        textInputView.setOtt(activity.isOtt);
        final ImageView inputResultView = (ImageView) viewGroup.findViewById(R.id.input_result);
        if (!TextUtils.isEmpty(exercise.question.input)) {
            LoggerUtil.d("textInputView input: " + exercise.question.input);
            textInputView.setText(exercise.question.input, isChar);
        } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("文字")) {
            LoggerUtil.d("textInputView attach: " + exercise.question.attach);
            textInputView.setText(exercise.question.attach, isChar);
        }
        inflateKeyboard(inputResultView);
    }

    /**
     * keyIds is ordered like CHARS, so key i types CHARS[i]. The keyboard is inflated on first use
     * and just queued again afterward, and every listener is set anew each time so it works on the
     * current input and result view. The caps state of the reused view carries over.
     */
    protected void inflateKeyboard(final ImageView inputResultView) {
        int[] keyIds = {R.id.key_q, R.id.key_w, R.id.key_e, R.id.key_r, R.id.key_t, R.id.key_y, R.id.key_u,
                R.id.key_i, R.id.key_o, R.id.key_p, R.id.key_a, R.id.key_s, R.id.key_d, R.id.key_f, R.id.key_g,
                R.id.key_h, R.id.key_j, R.id.key_k, R.id.key_l, R.id.key_z, R.id.key_x, R.id.key_c, R.id.key_v,
                R.id.key_b, R.id.key_n, R.id.key_m, R.id.key_quot, R.id.key_dash, R.id.key_space};

        if (keyboardView == null)
            keyboardView = addExerciseView(R.layout.layout_wx_input2_keyboard);
        else
            viewsToAdd.add(keyboardView);

        final ViewGroup viewGroup = keyboardView;
        final TextView nextView = (TextView) viewGroup.findViewById(R.id.input_next);

        final TextView[] keys = new TextView[keyIds.length];
        for (int i = 0, length = keyIds.length; i < length; i++) {
            keys[i] = (TextView) viewGroup.findViewById(keyIds[i]);
        }
        final CheckedImageView capsView = (CheckedImageView) viewGroup.findViewById(R.id.key_caps);
        TextView delView = (TextView) viewGroup.findViewById(R.id.key_del);

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedTextInputNext(inputResultView);
            }
        });
        // Each key captures its index; at click time the caps view's checked state chooses between
        // CHARS_UPPER and CHARS at that index.
        for (int i = 0, length = keys.length; i < length; i++) {
            final int index = i;
            keys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.playSound("键盘按键.ogg");
                    textInputView.input(capsView.isChecked() ? CHARS_UPPER[index] : CHARS[index]);
                }
            });
        }
        if (activity.isOtt && shouldRequestFocus)
            keys[14].requestFocus();//默认选择g
        // The caps state is flipped first and then every key label is rewritten to match it.
        capsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                capsView.setChecked(!capsView.isChecked());
                changeKeyboard(capsView.isChecked(), keys);
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                textInputView.delete();
            }
        });
    }

    /**
     * Relabels all 29 keys from the array that matches the caps state; keys must be at least as
     * long as CHARS.
     */
    private void changeKeyboard(boolean isUpper, TextView[] keys) {
        for (int i = 0; i < CHARS.length; i++) {
            keys[i].setText(String.valueOf(isUpper ? CHARS_UPPER[i] : CHARS[i]));
        }
    }

    /**
     * @Description: 点击文字输入结束的回调
     */
    protected void clickedTextInputNext(final ImageView resultView) {
        // First press only. The right or wrong mark is shown, the typed text is submitted, and
        // exerciseCompleted follows the 300 ms animation.
        if (userClicked) {
            return;
        }
        userClicked = true;
        boolean isCorrect = textInputView.checkCorrect();
        if (isCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_right);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_wrong);
        }
        resultView.setVisibility(View.VISIBLE);
        submitExercise(isCorrect, textInputView.getInputText());
        AnimUtil.animScale(resultView, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }

    /**
     * @Description: 填充数字输入
     */
    protected ViewGroup inflateMathInput(Exercise exercise) {
        // Number pad: keys 0 to 9 type digits, key 10 types a dot, key 11 deletes. The editable
        // text is taken from the input or a text attachment, as in the letter fill-in.
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_input1);
        mathView = (MathView) viewGroup.findViewById(R.id.question_math_input);

        final ImageView resultView = (ImageView) viewGroup.findViewById(R.id.input_result);
        final TextView[] keys = new TextView[12];
        keys[0] = (TextView) viewGroup.findViewById(R.id.key_0);
        keys[1] = (TextView) viewGroup.findViewById(R.id.key_1);
        keys[2] = (TextView) viewGroup.findViewById(R.id.key_2);
        keys[3] = (TextView) viewGroup.findViewById(R.id.key_3);
        keys[4] = (TextView) viewGroup.findViewById(R.id.key_4);
        keys[5] = (TextView) viewGroup.findViewById(R.id.key_5);
        keys[6] = (TextView) viewGroup.findViewById(R.id.key_6);
        keys[7] = (TextView) viewGroup.findViewById(R.id.key_7);
        keys[8] = (TextView) viewGroup.findViewById(R.id.key_8);
        keys[9] = (TextView) viewGroup.findViewById(R.id.key_9);
        keys[10] = (TextView) viewGroup.findViewById(R.id.key_dot);
        keys[11] = (TextView) viewGroup.findViewById(R.id.key_del);
        TextView nextView = (TextView) viewGroup.findViewById(R.id.input_next);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSound("键盘按键.ogg");
                clickedMathInputNext(resultView);
            }
        });
        if (!TextUtils.isEmpty(exercise.question.input)) {
            LoggerUtil.d("mathView input: " + exercise.question.input);
            mathView.setText(exercise.question.input);
            mathView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("文字")) {
            LoggerUtil.d("mathView attach: " + exercise.question.attach);
            mathView.setText(exercise.question.attach);
            mathView.setVisibility(View.VISIBLE);
        }
        // choiceViews receives keys 1 to 9 here and key 0 after the loop, so selectIndex(0) taps
        // 1, selectIndex(8) taps 9 and selectIndex(9) taps 0; dot and delete are not selectable by
        // index.
        for (int i = 0; i < 12; i++) {
            if (i > 0 && i < 10) {
                choiceViews.add(keys[i]);
            }
            if (i == 10) {
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.input('.');
                    }
                });
            } else if (i == 11) {
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.delete();
                    }
                });
            } else {
                final int index = i;
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.playSound("键盘按键.ogg");
                        mathView.input(DIGITS[index]);
                    }
                });
            }
        }
        if (activity.isOtt && shouldRequestFocus)
            keys[6].requestFocus();//默认选择6
        choiceViews.add(keys[0]);
        return viewGroup;
    }

    /**
     * @Description: 点击数字输入结束的回调
     */
    protected void clickedMathInputNext(final ImageView resultView) {
        // First press only. The answer text is read before the check and submitted before the
        // feedback sound and mark; exerciseCompleted follows the 300 ms animation.
        if (userClicked) {
            return;
        }
        userClicked = true;
        String answer = mathView.getInputText();
        boolean isCorrect = mathView.checkCorrect();
        submitExercise(isCorrect, answer);
        if (isCorrect) {
            activity.playSound("03热身PK-正确.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_right);
        } else {
            activity.playSound("03热身PK-错误.mp3");
            resultView.setImageResource(R.drawable.wx_exercise_wrong);
        }
        resultView.setVisibility(View.VISIBLE);
        AnimUtil.animScale(resultView, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exerciseCompleted();
            }
        });
    }


    /**
     * Empty hook called once per exercise with the correctness and the answer string: option
     * content, JSON slot indices or typed text.
     */
    protected void submitExercise(boolean isCorrect, String answer) {
    }


    /**
     * Empty hook called when the 300 ms result animation of any exercise type ends.
     */
    protected void exerciseCompleted() {
    }

    /**
     * Empty hook called when the slide transition ends, or right away on old devices.
     */
    protected void finishInflate() {
    }

    /**
     * @Description: 播放某个url的音频
     */
    public void playAudio(String audio) {
        // Does nothing when the fragment is detached, while recording or while the activity is
        // paused. A locally cached copy of the audio is preferred; otherwise the string itself is
        // parsed as a URI.
        if (activity == null || isAudioScore || activity.isPaused) {
            return;
        }
        LoggerUtil.d("playAudio: " + audio);
        File file = FileUtil.getCachedFile(activity, audio);
        activity.getExoUtil().play(file.exists() ? Uri.fromFile(file) : Uri.parse(audio));
    }

    /**
     * Same guards as playAudio plus an empty list; each entry resolves to its cached file or its
     * parsed URI, keeping order, and the array is played as one sequence.
     */
    private void playAudioList(List<String> audios) {
        if (activity == null || isAudioScore || activity.isPaused || audios.isEmpty()) {
            return;
        }

        Uri[] mediaSources = new Uri[audios.size()];
        for (int i = 0; i < mediaSources.length; i++) {
            String audio = audios.get(i);
            LoggerUtil.d("playAudioList: " + audio);
            File file = FileUtil.getCachedFile(activity, audio);
            mediaSources[i] = file.exists() ? Uri.fromFile(file) : Uri.parse(audio);
        }
        activity.getExoUtil().play(mediaSources);
    }

    @Override
    public void playStateChange(boolean playWhenReady, int currentState) {
        super.playStateChange(playWhenReady, currentState);
        // Only state 3 together with playWhenReady starts the current GIF; any other state or a
        // paused request stops it.
        if (currentState == 3 && playWhenReady) {//3: 就绪状态，开始播放
            if (currentGif != null) {
                currentGif.start();
            }
        } else {
            // Stopped GIFs return to their resting frame: the score GIF to its last frame, all
            // others to frame 0, matching how they were parked at inflation.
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
        // Indices outside choiceViews, or negative ones, are ignored. A valid index gives that
        // view focus and then clicks it, so it behaves like a user tap.
        if (choiceViews.size() > 0 && index < choiceViews.size()) {
            if (index < 0 || choiceViews.get(index) == null) {
                return;
            }
            choiceViews.get(index).requestFocus();
            choiceViews.get(index).performClick();
        }
    }
}
