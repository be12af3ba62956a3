/*
 * Shows a finished exercise set for review: each entry of the supplied list is drawn read-only
 * with the user's stored answer, right/wrong marks and an analysis block (link, audio, video or
 * text) below it. A horizontal strip of numbered squares, coloured by each entry's correct flag,
 * picks which entry is shown. Taps, D-pad focus on a square, the arrow buttons and setIndex all
 * lead to nextExercise, which stops playback and passes that entry's content to the base class's
 * parseCurrentExercise. The inflate hooks overridden here paint stored results, and several click
 * hooks are emptied so nothing can be answered. setExerciseList must run before the view is
 * created, because onViewCreated loads an entry at once.
 */
package com.valletix.wangxiao_plugin;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_plugin.view.CheckedTextView;
import com.valletix.wangxiao_plugin.view.MathView;
import com.valletix.wangxiao_plugin.view.SquareTextView;
import com.valletix.wangxiao_plugin.view.TextInputView;
import com.jalrorix.tools.LoadResourceUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.view.AudioScoreView;
import com.jalrorix.wangxiao.view.CheckedImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Reuses BaseExerciseFragment's rendering and overrides its inflate hooks so they show the
 * recorded answer and result instead of taking input.
 */
public class ExerciseReviewFragment extends BaseExerciseFragment {

    /**
     * Review entries in strip order; adapter positions and index both point into this list.
     * onViewCreated reads it through nextExercise with no null check, so it must be set first.
     */
    private List<ExerciseReview.ExerciseReviewBean> exerciseList;
    /**
     * Position of the entry being shown; a value past the end makes nextExercise empty the layout
     * instead of loading.
     */
    private int index;
    private int exerciseIndex;
    /**
     * The list entry at index, kept so the inflate hooks can read its my_answer and correct fields
     * while the base class builds views for its content.
     */
    private ExerciseReview.ExerciseReviewBean currentExercise;
    private TextView audioNoticeTv; //音频解析文字说明
    private ImageView audioPlayImg, audioPauseImg; //播放暂停图片
    private boolean isAudio; //是否有音频解析
    private ScrollView exercise_scroll_view; //展开看答案页面

    /**
     * Shared by both arrow buttons, so the one-second debounce spans them: tapping left at 0 ms
     * and right at 600 ms ignores the right tap.
     */
    private long clickTime;
    private RecyclerView recyclerView;
    private IndexAdapter adapter;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;
    /**
     * Set only by the three-argument setExerciseList; together with isSchoolInstructor it hides
     * the index strip and pins focus on the scroll view.
     */
    boolean isAnswerRecord;

    @Keep
    public void setExerciseList(List<ExerciseReview.ExerciseReviewBean> list) {
        exerciseList = list;
    }

    @Keep
    public void setExerciseList(List<ExerciseReview.ExerciseReviewBean> list, int id, boolean isAnswerRecord) {
        exerciseList = list;
        index = id;
        this.isAnswerRecord = isAnswerRecord;
    }

    @Keep
    public void setIndex(int id) {
        // Only under isSchoolInstructor is a repeated id ignored; otherwise the same id reloads
        // the entry and stops any playing audio.
        if (getBaseActivity() != null && getBaseActivity().isSchoolInstructor) {
            if (this.index == id) return; //相同的index不重新加载
        }
        index = id;
        // Before onViewCreated there is no adapter; the stored index is copied into it there
        // instead.
        if (adapter != null) {
            // Rebinds the previously selected square and then the new one so only the new one
            // shows as checked. When reached from updateSelectIndex, the adapter has already
            // moved, so both notifications target the new position.
            adapter.notifyItemChanged(adapter.selectExerciseIndex);
            adapter.selectExerciseIndex = id;
            adapter.notifyItemChanged(id);
        }
        nextExercise();
    }

    @Keep
    public ScrollView getScrollView(){
        return exercise_scroll_view;
    }

    /**
     * True once the pause image is pressed, so the play image resumes through playPause instead of
     * restarting; nextExercise clears it for each entry.
     */
    private boolean pause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_review, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouldRequestFocus = false;
        ViewGroup exercise_frame = view.findViewById(R.id.exercise_frame);
        recyclerView = view.findViewById(R.id.index_scroll_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new IndexAdapter();
        // Seeds the highlighted square from the index given to setExerciseList or setIndex before
        // the view existed.
        adapter.selectExerciseIndex = index;
        recyclerView.setAdapter(adapter);
        // Registered on the strip's ViewTreeObserver, which reports focus changes anywhere in that
        // view tree, so D-pad focus reaching any numbered square clicks it and loads its entry.
        focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus instanceof SquareTextView) { //焦点落在序号控件上时触发其点击事件
                    newFocus.performClick();
                }
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
        ImageView left = view.findViewById(R.id.index_left);
        ImageView right = view.findViewById(R.id.index_right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - clickTime) < 1000) return; //两次点击时间小于1秒 点击事件不触发
                clickTime = System.currentTimeMillis();
                adapter.adjustSelectIndex(false);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - clickTime) < 1000) return; //两次点击时间小于1秒 点击事件不触发
                clickTime = System.currentTimeMillis();
                adapter.adjustSelectIndex(true);
            }
        });
        // The answer-record layout applies only when the host activity has isSchoolInstructor set
        // and the three-argument setExerciseList passed true.
        if (getBaseActivity() != null){
            if (getBaseActivity().isSchoolInstructor){
                if (isAnswerRecord){
                    recyclerView.setVisibility(View.GONE); //展开看答案隐藏顶部导航
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    view.findViewById(R.id.top_bg).setVisibility(View.GONE);

                    exercise_scroll_view = view.findViewById(R.id.exercise_scroll_view);
                    //焦点固定在滚动视图上
                    exercise_scroll_view.setFocusable(true);
                    exercise_scroll_view.setFocusableInTouchMode(true);
                    // Down and left point back at the scroll view itself, so those D-pad presses
                    // stay on it; up is set to -1, no explicit target, leaving it to the default
                    // focus search.
                    exercise_scroll_view.setNextFocusDownId(exercise_scroll_view.getId());
                    exercise_scroll_view.setNextFocusLeftId(exercise_scroll_view.getId());
                    exercise_scroll_view.setNextFocusUpId(-1);
                }
            }
        }

        // The frame is handed to the base class before nextExercise, which empties or fills the
        // exercise layout.
        setExerciseLayout(exercise_frame);
        nextExercise();
    }

    @Override
    public void onDestroyView() {
        // Removes the global focus listener before the views go away; the listener is an anonymous
        // inner class holding a reference to this fragment.
        if (recyclerView != null && focusChangeListener != null) {
            recyclerView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        }
        super.onDestroyView();
    }

    /**
     * Stops playback first so the previous entry's audio does not continue, resets pause and
     * isAudio so the audio controls start fresh, then parses the entry's content.
     */
    private void nextExercise() {
        if (activity != null) {
            activity.getExoUtil().stop();
        }
        // Example: with five entries the last valid index is 4, so index 5 empties the layout and
        // nothing is parsed.
        if (index > exerciseList.size() - 1) {
            getExerciseLayout().removeAllViews();
            return;
        }
        resetExercise();
        pause = false;
        isAudio = false;
        currentExercise = exerciseList.get(index);
        parseCurrentExercise(currentExercise.content);
    }

    @Override
    protected void inflateExercise(Exercise exercise) {
        // The analysis block is added after the base class has inflated the exercise itself.
        super.inflateExercise(exercise);
        parseCurrentAnalyse(exercise.analyse);
    }

    /**
     * Shows exactly one presentation, in priority order rich_text_url, audio_url, video_url,
     * simple_text, then a fixed placeholder text. An analysis with both audio and video URLs shows
     * only the audio controls.
     */
    private void parseCurrentAnalyse(final Exercise.Analyse analyse) {
        ViewGroup layoutExerciseAnalyse = addExerciseView(R.layout.layout_exercise_review_analyse);
        TextView exercise_analyse = layoutExerciseAnalyse.findViewById(R.id.exercise_analyse);
        ConstraintLayout rich_text_audio_layout = layoutExerciseAnalyse.findViewById(R.id.rich_text_audio_layout);
        ImageView rich_text_img = layoutExerciseAnalyse.findViewById(R.id.rich_text_img);
        LinearLayout audio_layout = layoutExerciseAnalyse.findViewById(R.id.audio_layout);
        // These fields are replaced on every entry, so playStateChange updates the controls of the
        // analysis currently on screen.
        audioPlayImg = layoutExerciseAnalyse.findViewById(R.id.audio_play_img);
        audioPauseImg = layoutExerciseAnalyse.findViewById(R.id.audio_pause_img);
        audioNoticeTv = layoutExerciseAnalyse.findViewById(R.id.audio_notice);
        ImageView video_play_img = layoutExerciseAnalyse.findViewById(R.id.video_play_img);

        if (analyse != null) {
            exercise_analyse.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(analyse.rich_text_url)) {
                rich_text_audio_layout.setVisibility(View.VISIBLE);
                rich_text_img.setVisibility(View.VISIBLE);
                rich_text_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewUtil.openView(analyse.rich_text_url);
                    }
                });
            } else if (!TextUtils.isEmpty(analyse.audio_url)) {
                // Lets playStateChange toggle the play and pause images for this entry;
                // nextExercise clears it for the next one.
                isAudio = true;
                ViewGroup.LayoutParams layoutParams = audioPlayImg.getLayoutParams();
                ViewGroup.LayoutParams pauseParams = audioPauseImg.getLayoutParams();
                // On tablets both images become a 60 dp square; other devices keep the layout's
                // size.
                if (Utils.isTablet(activity)) {
                    int size = Utils.dp2px(activity, 60);
                    layoutParams.width = size;
                    layoutParams.height = size;
                    pauseParams.width = size;
                    pauseParams.height = size;
                }
                rich_text_audio_layout.setVisibility(View.VISIBLE);
                audio_layout.setVisibility(View.VISIBLE);
                audioPlayImg.setVisibility(View.VISIBLE);
                audioNoticeTv.setVisibility(View.VISIBLE);
                audioPlayImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pause) { //暂停过则继续播放，否则从头播放
                            activity.playPause();
                        } else {
                            playAudio(analyse.audio_url);
                        }
                    }
                });
                audioPauseImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before pausing so the next play tap resumes through playPause
                        // instead of calling playAudio from the start.
                        pause = true;
                        activity.playPause();
                    }
                });
            } else if (!TextUtils.isEmpty(analyse.video_url)) {
                // The video case hides the rich-text/audio container and shows only the video play
                // image, which passes the URL to activity.onVideoPlay with an empty second
                // argument.
                rich_text_audio_layout.setVisibility(View.GONE);
                video_play_img.setVisibility(View.VISIBLE);
                video_play_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.onVideoPlay(analyse.video_url, "");
                    }
                });
            } else if (!TextUtils.isEmpty(analyse.simple_text)) {
                exercise_analyse.setVisibility(View.VISIBLE);
                exercise_analyse.setText(analyse.simple_text);
            } else {
                exercise_analyse.setVisibility(View.VISIBLE);
                exercise_analyse.setText("本题暂无解析内容");
            }
        } else {
            // A null analysis falls back to the same placeholder as an analysis whose fields are
            // all empty.
            exercise_analyse.setVisibility(View.VISIBLE);
            exercise_analyse.setText("本题暂无解析内容");
        }
    }

    @Override
    protected ViewGroup inflateQuestion1(Exercise exercise, int currentIndex) {
        // The base class builds the question; this only hides its top_padding_space view in
        // review.
        ViewGroup viewGroup = super.inflateQuestion1(exercise, currentIndex);
        View itemView = viewGroup.findViewById(R.id.top_padding_space);
        itemView.setVisibility(View.GONE);
        return viewGroup;
    }

    /**
     * Empty body, so whatever the base class does in this hook is not run while reviewing.
     */
    @Override
    protected void clickedChoice(Exercise.OptionsBean optionsBean, View checkedTextView, ImageView result, int index) {

    }

    @Override
    protected ViewGroup inflateTextAnswer(Exercise exercise) {
        // Marks options from stored data: an option with is_correct gets the right icon and
        // background; otherwise one whose content equals my_answer gets the wrong icon; the rest
        // get the plain background. Since is_correct is tested first, a correct pick simply shows
        // as right. Example: A correct, my_answer B, C untouched gives A green, B red, C plain.
        ViewGroup viewGroup = super.inflateTextAnswer(exercise);
        // Option i maps to the i-th choice and result views, so the loop relies on at most four
        // options.
        View[] views = new View[4];
        views[0] = viewGroup.findViewById(R.id.choice1);
        views[1] = viewGroup.findViewById(R.id.choice2);
        views[2] = viewGroup.findViewById(R.id.choice3);
        views[3] = viewGroup.findViewById(R.id.choice4);
        ImageView[] imageViews = new ImageView[4];
        imageViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        imageViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        imageViews[2] = (ImageView) viewGroup.findViewById(R.id.choice3_result);
        imageViews[3] = (ImageView) viewGroup.findViewById(R.id.choice4_result);
        List<Exercise.OptionsBean> options = exercise.options;
        for (int i=0; i<options.size(); i++) {
            Exercise.OptionsBean optionsBean = options.get(i);
            if (optionsBean.is_correct) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_right);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_right_bg);
                showSelect(views[i]);
            } else if (optionsBean.content != null && optionsBean.content.equals(currentExercise.my_answer)) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_wrong);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg);
                showSelect(views[i]);
            } else {
                views[i].setBackgroundResource(R.drawable.wx_text_choice_bg);
            }
            // Each option is made unfocusable so D-pad navigation passes over these read-only
            // views.
            views[i].setFocusable(false);
        }
        return viewGroup;
    }

    @Override
    protected ViewGroup inflateJudgeAnswer(Exercise exercise) {
        // Same marking rule as inflateTextAnswer, applied to the two judge choices with their own
        // backgrounds.
        ViewGroup viewGroup = super.inflateJudgeAnswer(exercise);
        List<Exercise.OptionsBean> options = exercise.options;
        TextView[] views = new TextView[2];
        views[0] = viewGroup.findViewById(R.id.choice1);
        views[1] = viewGroup.findViewById(R.id.choice2);
        ImageView[] imageViews = new ImageView[4];
        imageViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        imageViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        for (int i=0; i<options.size(); i++) {
            Exercise.OptionsBean optionsBean = options.get(i);
            if (optionsBean.is_correct) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_right);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_right_bg2);
                showSelect(views[i]);
            } else if (optionsBean.content != null && optionsBean.content.equals(currentExercise.my_answer)) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_wrong);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg2);
                showSelect(views[i]);
            } else {
                views[i].setBackgroundResource(R.drawable.wx_text_choice_judge_bg);
            }
            views[i].setFocusable(false);
        }
        return viewGroup;
    }

    @Override
    protected ViewGroup inflateImgAnswer(Exercise exercise) {
        // Same marking rule as the text choices, except showSelect is not called on the marked
        // options.
        ViewGroup viewGroup = super.inflateImgAnswer(exercise);
        List<Exercise.OptionsBean> options = exercise.options;
        View[] views = new View[4];
        views[0] = viewGroup.findViewById(R.id.choice1);
        views[1] = viewGroup.findViewById(R.id.choice2);
        views[2] = viewGroup.findViewById(R.id.choice3);
        views[3] = viewGroup.findViewById(R.id.choice4);
        ImageView[] imageViews = new ImageView[4];
        imageViews[0] = (ImageView) viewGroup.findViewById(R.id.choice1_result);
        imageViews[1] = (ImageView) viewGroup.findViewById(R.id.choice2_result);
        imageViews[2] = (ImageView) viewGroup.findViewById(R.id.choice3_result);
        imageViews[3] = (ImageView) viewGroup.findViewById(R.id.choice4_result);
        for (int i = 0; i < options.size(); i++) {
            Exercise.OptionsBean optionsBean = options.get(i);
            if (optionsBean.is_correct) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_right);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_right_bg);
            } else if (optionsBean.content != null && optionsBean.content.equals(currentExercise.my_answer)) {
                imageViews[i].setImageResource(R.drawable.wx_exercise_wrong);
                imageViews[i].setVisibility(View.VISIBLE);
                views[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg);
            } else {
                views[i].setBackgroundResource(R.drawable.wx_text_choice_bg);
            }
            views[i].setFocusable(false);
        }
        return viewGroup;
    }

    @Override
    protected void inflateAudioScore(final Exercise exercise) {
        // Rebuilds the speech-scoring layout read-only: the record button is disabled, submit,
        // tips and bottom bar are hidden, and only replay of the user's recording and the stored
        // score remain.
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_audio_score);
        AudioScoreView audioScoreButton = (AudioScoreView) viewGroup.findViewById(R.id.audio_socre_btn);
        View audio_socre_play_bg = viewGroup.findViewById(R.id.audio_socre_play_bg);
        View score_result_bg = viewGroup.findViewById(R.id.audio_socre_result_bg);
        ImageView audio_socre_play_img = (ImageView) viewGroup.findViewById(R.id.audio_socre_play_img);
        View audio_score_voice_line = viewGroup.findViewById(R.id.audio_score_voice_line);
        audio_score_voice_line.setVisibility(View.GONE);
        audio_socre_play_bg.setVisibility(View.VISIBLE);
        score_result_bg.setVisibility(View.VISIBLE);
        viewGroup.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.audio_score_submit).setVisibility(View.GONE);
        viewGroup.findViewById(R.id.audio_score_tips).setVisibility(View.GONE);

        // The preference map holds, per exercise id as a string, the index of the user's
        // recording. Replay is wired only when that index exists and its file is on disk;
        // otherwise the play circle is grey and gets no click listener.
        final HashMap<String,String> audioIndexMap = PreferenceUtil.getAudioIndex(activity); //试题id对应的录音位置索引
        if (audioIndexMap != null && audioIndexMap.get(String.valueOf(exercise.id)) != null) {
            if (getAudioScoreFileByIndex(exercise, Integer.parseInt(audioIndexMap.get(String.valueOf(exercise.id)))).exists()) {
                audio_socre_play_bg.setBackgroundResource(R.drawable.wx_audio_score_circle_bg);
                audio_socre_play_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index is read again at click time from the map loaded when this view
                        // was built.
                        playAudioScore(exercise, Integer.parseInt(audioIndexMap.get(String.valueOf(exercise.id))));
                    }
                });
            } else {
                audio_socre_play_bg.setBackgroundResource(R.drawable.wx_audio_score_circle_gray_bg);
            }
        } else {
            audio_socre_play_bg.setBackgroundResource(R.drawable.wx_audio_score_circle_gray_bg);
        }
        try {
            // Loads the animation, jumps to its last frame and stops it so a still frame shows; if
            // the GIF cannot be loaded, the same resource is set as a plain image.
            audioScoreGif = new GifDrawable(LoadResourceUtil.getInstance().openRawResourceFd(R.drawable.wx_audio_score_play));
            audio_socre_play_img.setImageDrawable(audioScoreGif);
            audioScoreGif.seekToFrame(audioScoreGif.getNumberOfFrames() - 1);
            audioScoreGif.stop();
        } catch (Exception e) {
            e.printStackTrace();
            audio_socre_play_img.setImageResource(R.drawable.wx_audio_score_play);
        }

        // Here my_answer carries the score text: an empty answer shows 0, and the circle is green
        // when correct is true, red otherwise.
        audioScoreButton.setEnabled(false);
        LabelView resultText = (LabelView) viewGroup.findViewById(R.id.audio_socre_result_text);
        resultText.setText(TextUtils.isEmpty(currentExercise.my_answer) ? "0" : currentExercise.my_answer);
        score_result_bg.setBackgroundResource(currentExercise.correct ? R.drawable.wx_audio_score_circle_green_bg : R.drawable.wx_audio_score_circle_red_bg);
    }

    @Override
    protected ViewGroup inflateTextSort(Exercise exercise, boolean editable) {
        // Hides the next button, marks right or wrong from currentExercise.correct, then refills
        // selectChoices from my_answer and redraws the sort views.
        ViewGroup viewGroup = super.inflateTextSort(exercise, editable);
        ImageView sort_result = (ImageView) viewGroup.findViewById(R.id.sort_result);
        View viewById = viewGroup.findViewById(R.id.sort_next);
        viewById.setVisibility(View.GONE);
        // Only direct children of the layout are made unfocusable; nested views keep their own
        // focusability.
        if (activity.isOtt) {
            for (int i=0; i<viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setFocusable(false);
            }
        }
        if (currentExercise.correct) {
            sort_result.setImageResource(R.drawable.wx_exercise_right);
            sort_result.setVisibility(View.VISIBLE);
        } else {
            sort_result.setImageResource(R.drawable.wx_exercise_wrong);
            sort_result.setVisibility(View.VISIBLE);
        }
        // my_answer is a JSON int array of ContentBean.index values in the user's order. Example:
        // [3,1] puts the bean with index 3 in slot 0 and the bean with index 1 in slot 1; an index
        // with no bean leaves null, and entries past selectChoices.length are dropped. Gson
        // returns null for a null or empty answer, so then nothing is filled.
        Type type = new TypeToken<int[]>() {}.getType();
        Gson gson = new Gson();
        int[] exerciseIntArray = gson.fromJson(currentExercise.my_answer, type);
        if (exerciseIntArray != null) {
            for (int i = 0; i < exerciseIntArray.length; i++) {
                int choice = exerciseIntArray[i];
                Exercise.ContentBean contentBean = getContentFromAnswer(exercise, choice);
                if (i < selectChoices.length) {
                    selectChoices[i] = contentBean;
                }
            }
        }
        updateTextSortViews();
        return viewGroup;
    }

    /**
     * Linear search of destination_sequence for the first bean whose index equals choice; returns
     * null when none matches.
     */
    private Exercise.ContentBean getContentFromAnswer(Exercise exercise, int choice) {
        for (int i=0; i<exercise.destination_sequence.size(); i++) {
            Exercise.ContentBean contentBean = exercise.destination_sequence.get(i);
            if (contentBean.index == choice) {
                return contentBean;
            }
        }
        return null;
    }

    /**
     * Sorting clicks are emptied in review, so the base class's handling for this hook is not run.
     */
    @Override
    protected void clickSortChoice(CheckedTextView checkedTextView, Exercise.ContentBean data) {

    }

    @Override
    protected ViewGroup inflateImgSort(Exercise exercise) {
        // Mirrors inflateTextSort for image items, ending with updateImageSortViews instead.
        ViewGroup viewGroup = super.inflateImgSort(exercise);
        ImageView sort_result = (ImageView) viewGroup.findViewById(R.id.sort_result);
        View viewById = viewGroup.findViewById(R.id.sort_next);
        viewById.setVisibility(View.GONE);
        if (activity.isOtt) {
            for (int i=0; i<viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setFocusable(false);
            }
        }
        if (currentExercise.correct) {
            sort_result.setImageResource(R.drawable.wx_exercise_right);
            sort_result.setVisibility(View.VISIBLE);
        } else {
            sort_result.setImageResource(R.drawable.wx_exercise_wrong);
            sort_result.setVisibility(View.VISIBLE);
        }
        Type type = new TypeToken<int[]>() {}.getType();
        Gson gson = new Gson();
        int[] exerciseIntArray = gson.fromJson(currentExercise.my_answer, type);
        if (exerciseIntArray != null) {
            for (int i = 0; i < exerciseIntArray.length; i++) {
                int choice = exerciseIntArray[i];
                Exercise.ContentBean contentBean = getContentFromAnswer(exercise,choice);
                if (i < selectChoices.length) {
                    selectChoices[i] = contentBean;
                }
            }
        }
        updateImageSortViews();
        return viewGroup;
    }

    @Override
    protected void clickSortChoice(CheckedImageView imageView, Exercise.ContentBean data) {

    }

    @Override
    protected void clickImageSortView(View view, Exercise exercise) {

    }

    @Override
    protected void clickTextSortView(View view, Exercise exercise) {

    }

    @Override
    protected void inflateTextInput(Exercise exercise, boolean editable) {
        // Builds from its own layout without calling the base method and marks right or wrong from
        // currentExercise.correct. The user's answer is shown when present; only when my_answer is
        // empty does it fall back to question.input, then to question.attach when attach_type
        // matches the text label.
        ViewGroup viewGroup = addExerciseView(R.layout.layout_wx_input2);
        TextInputView inputView = (TextInputView) viewGroup.findViewById(R.id.question_text_input);
        final ImageView input_result = (ImageView) viewGroup.findViewById(R.id.input_result);
        if (currentExercise.correct) {
            input_result.setImageResource(R.drawable.wx_exercise_right);
            input_result.setVisibility(View.VISIBLE);
        } else {
            input_result.setImageResource(R.drawable.wx_exercise_wrong);
            input_result.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(currentExercise.my_answer)) {
            inputView.showUserResult(currentExercise.my_answer, editable);
        } else {
            if (!TextUtils.isEmpty(exercise.question.input)) {
                inputView.setText(exercise.question.input, editable);
            } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("文字")) {
                inputView.setText(exercise.question.attach, editable);
            }
        }
    }

    @Override
    protected void clickedTextInputNext(ImageView next) {

    }

    @Override
    protected ViewGroup inflateMathInput(Exercise exercise) {
        // Keeps the base math input but hides its keyboard; a non-empty stored answer is written
        // in and then showResult is called.
        ViewGroup viewGroup = super.inflateMathInput(exercise);
        View view = viewGroup.findViewById(R.id.keyboard_layout);
        view.setVisibility(View.GONE); //键盘隐藏
        MathView inputView = (MathView) viewGroup.findViewById(R.id.question_math_input);
        final ImageView input_result = (ImageView) viewGroup.findViewById(R.id.input_result);

        if (currentExercise.correct) {
            input_result.setImageResource(R.drawable.wx_exercise_right);
            input_result.setVisibility(View.VISIBLE);
        } else {
            input_result.setImageResource(R.drawable.wx_exercise_wrong);
            input_result.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(currentExercise.my_answer)) {
            inputView.setText(currentExercise.my_answer);
            inputView.showResult();
        }
        return viewGroup;
    }

    @Override
    protected void clickedMathInputNext(ImageView next) {

    }

    @Override
    protected void clickedSortNext(Exercise exercise, ImageView next) {

    }

    @Override
    public void playStateChange(boolean isPlayWhenReady, int playbackState) {
        super.playStateChange(isPlayWhenReady, playbackState);
        if (isPlayWhenReady && playbackState == 3) { //3: 播放器已就绪
            if (audioPlayImg != null && audioPauseImg != null && audioNoticeTv != null) {
                if (isAudio) {
                    audioPlayImg.setVisibility(View.GONE);
                    audioPauseImg.setVisibility(View.VISIBLE);
                    audioNoticeTv.setText("点击暂停播放音频解析");
                }
            }
        } else {
            if (audioPlayImg != null && audioPauseImg != null && audioNoticeTv != null) {
                if (isAudio) {
                    audioPlayImg.setVisibility(View.VISIBLE);
                    audioPauseImg.setVisibility(View.GONE);
                    audioNoticeTv.setText("点击播放音频解析");
                }
            }
        }
    }

    /**
     * Static, so it holds no fragment reference; taps on its square go to the adapter, which reads
     * the holder's adapter position at click time.
     */
    private static class IndexHolder extends RecyclerView.ViewHolder {

        IndexAdapter adapter;
        SquareTextView checkedTextView;

        IndexHolder(View itemView, final IndexAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            checkedTextView = itemView.findViewById(R.id.text);
            checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.clickItem(IndexHolder.this);
                }
            });
        }
    }

    /**
     * selectExerciseIndex is the highlighted position in the index strip. It starts at the index
     * setExerciseList supplied and follows setIndex.
     */
    private class IndexAdapter extends RecyclerView.Adapter<IndexHolder> {

        int selectExerciseIndex;

        @Override
        public IndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wx_tab_index_item,
                    parent, false);
            return new IndexHolder(view, this);
        }

        @Override
        public void onBindViewHolder(IndexHolder holder, int position) {
            // Labels are one-based, so position 0 shows 1; colour comes from the entry's correct
            // flag and the checked state from whether it is selected.
            holder.checkedTextView.setText(String.valueOf(position + 1));
            setIndexBackground(holder.checkedTextView, position == selectExerciseIndex,
                    exerciseList.get(position).correct);
        }

        @Override
        public int getItemCount() {
            // Zero items until a list is set, so the strip can bind safely before setExerciseList.
            return exerciseList == null ? 0 : exerciseList.size();
        }

        /**
         * The sound plays for every tap or focus-triggered click, even on the square that is
         * already selected.
         */
        private void clickItem(IndexHolder indexHolder) {
            activity.playSound("08公布结果-答案解析点题.mp3");
            updateSelectIndex(indexHolder.getAdapterPosition());
        }

        private void updateSelectIndex(int index) {
            // Reselecting the current square returns early, so the entry is not reloaded.
            if (selectExerciseIndex == index) return;
            int lastIndex = selectExerciseIndex;
            selectExerciseIndex = index;
            notifyItemChanged(lastIndex);
            notifyItemChanged(selectExerciseIndex);
            // Ends in setIndex, which calls nextExercise to load the chosen entry.
            setIndex(index);
        }

        /**
         * Clamps to the list bounds: with five entries at position 4, next stays at 4 and
         * updateSelectIndex returns early, yet the strip still scrolls to that square. A null or
         * empty list does nothing.
         */
        private void adjustSelectIndex(boolean nextOrLast) {
            if (exerciseList == null || exerciseList.isEmpty()) {
                return;
            }
            if (nextOrLast) {
                updateSelectIndex(Math.min(selectExerciseIndex+1, exerciseList.size()-1));
            } else {
                updateSelectIndex(Math.max(selectExerciseIndex-1, 0));
            }
            recyclerView.scrollToPosition(selectExerciseIndex);
        }

        /**
         * Both branches set the checked state the same way; only the background differs, green for
         * correct entries and red otherwise.
         */
        private void setIndexBackground(SquareTextView squareTextView, boolean focus, boolean isRight) {
            if (isRight) {
                squareTextView.setChecked(focus);
                squareTextView.setBackgroundResource(R.drawable.wx_image_index_green);
            } else {
                squareTextView.setChecked(focus);
                squareTextView.setBackgroundResource(R.drawable.wx_image_index_red);
            }
        }
    }
}
