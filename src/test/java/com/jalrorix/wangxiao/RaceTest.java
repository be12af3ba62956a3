package com.jalrorix.wangxiao;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrorix.tv.AppHost;
import com.valletix.wangxiao_plugin.CompetitionFragment;
import com.valletix.wangxiao_plugin.CompetitionResultFragment;
import com.valletix.wangxiao_plugin.RaceExerciseFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Races: a class with races runs them in its 课前预习 stage — each race's countdown, its exercises
 * answered with the remote's number keys while the class server knocks out the players who run out of revival
 * cards, and its result; the players still in share the race's score.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void aRaceCountsDownTakesTheRemotesAnswersAndShowsItsResult() throws Exception {
        String classJson = LiveClass.classJsonWithRaces(LiveClass.late("课前预习", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            // the first race's countdown takes the stage, with my revival card
            View countdown = countdown(wx, 0);
            assertEquals("×1", LiveClass.text(countdown.findViewById(R.id.tvResurgenceNum)));

            // its exercises, each answered right with the remote
            JsonArray exercises = race(0).getAsJsonArray("exercises");
            View screen = exercise(wx, 1, exercises.size());
            press(wx, classJson, key(exercises.get(0).getAsJsonObject(), true));
            exercise(wx, 2, exercises.size());
            press(wx, classJson, key(exercises.get(1).getAsJsonObject(), true));
            // a classmate without a revival card answers the second one wrong: knocked out
            AppHost.waitLive(() -> "1".equals(LiveClass.text(screen.findViewById(R.id.lb_knockout_out_count)))
                    && "3".equals(LiveClass.text(screen.findViewById(R.id.lb_knockout_rest_count))));

            // the result: three players are still in and share the race's score
            View result = result(wx, R.id.group_pass);
            assertEquals(String.valueOf(race(0).get("reward_score").getAsInt() / 3), LiveClass.text(result.findViewById(R.id.tv_me_score)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void aWrongAnswerCostsARevivalCardAndAMissedOneWithoutACardKnocksOut() throws Exception {
        String classJson = LiveClass.classJsonWithRaces(LiveClass.late("课前预习", 0));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            countdown(wx, 0);
            JsonArray exercises = race(0).getAsJsonArray("exercises");
            // a wrong answer: my card is used and I go on
            View screen = exercise(wx, 1, exercises.size());
            press(wx, classJson, key(exercises.get(0).getAsJsonObject(), false));
            assertEquals("复活卡-1，还剩0张", LiveClass.text(screen.findViewById(R.id.lb_knockout_revival_sub)));
            AppHost.waitLive(() -> "×0".equals(LiveClass.text(screen.findViewById(R.id.lb_knockout_lesson_revival_count))));
            // no answer to the second one, and no card left: out, the two classmates still in share the score
            exercise(wx, 2, exercises.size());
            View result = result(wx, R.id.group_onlooker);
            assertEquals("本场2位学员闯关成功！每人获得", LiveClass.text(result.findViewById(R.id.tv_count)));
            assertEquals(String.valueOf(race(0).get("reward_score").getAsInt() / 2), LiveClass.text(result.findViewById(R.id.tv_other_score)));

            // the next race: the used card is gone
            View next = countdown(wx, 1);
            assertEquals("×0", LiveClass.text(next.findViewById(R.id.tvResurgenceNum)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void whoComesAfterTheFirstExerciseWatchesThatRaceAndPlaysTheNextAndTheStatisticsAddUp() throws Exception {
        JsonObject first = race(0);
        int late = first.get("prepare_duration").getAsInt()
                + first.getAsJsonArray("exercises").get(0).getAsJsonObject().get("max_duration").getAsInt();
        String classJson = LiveClass.classJsonWithRaces(LiveClass.late("课前预习", late));
        ActivityController<WangXiaoActivity> controller = LiveClass.enter(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            // the first race is at its second exercise: I watch, without answering
            AppHost.waitLive(() -> full(wx) instanceof RaceExerciseFragment && full(wx).getView() != null
                    && full(wx).getView().findViewById(R.id.gp_knockout_wait).getVisibility() == View.VISIBLE);
            assertTrue(LiveClass.text(full(wx).getView().findViewById(R.id.tv_knockout_wait_time)).startsWith("下场竞答倒计时"));
            result(wx, R.id.group_onlooker);

            // watching cost no card; the next race I play and win
            View countdown = countdown(wx, 1);
            assertEquals("×1", LiveClass.text(countdown.findViewById(R.id.tvResurgenceNum)));
            JsonObject second = race(1);
            exercise(wx, 1, second.getAsJsonArray("exercises").size());
            press(wx, classJson, key(second.getAsJsonArray("exercises").get(0).getAsJsonObject(), true));
            String share = String.valueOf(second.get("reward_score").getAsInt() / 3);
            assertEquals(share, LiveClass.text(result(wx, R.id.group_pass).findViewById(R.id.tv_me_score)));

            // after the last race: two races entered, one won, its share
            AppHost.waitLive(() -> countdown.findViewById(R.id.raceNum) != null && "2".equals(LiveClass.text(countdown.findViewById(R.id.raceNum))));
            assertEquals("1", LiveClass.text(countdown.findViewById(R.id.successNum)));
            assertEquals(share, LiveClass.text(countdown.findViewById(R.id.scoreNum)));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** Race `index` (0 first) of the lesson's races. */
    private static JsonObject race(int index) throws Exception {
        return LiveClass.lesson().getAsJsonObject("races").getAsJsonArray("list").get(index).getAsJsonObject();
    }

    /** The number key of the exercise's first right (or wrong) option. */
    private static int key(JsonObject exercise, boolean right) {
        JsonArray options = exercise.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getAsJsonObject().get("is_correct").getAsBoolean() == right) {
                return KeyEvent.KEYCODE_1 + i;
            }
        }
        throw new IllegalArgumentException("no such option");
    }

    /** Waits until the stage shows the countdown of race `index` (0 first); its screen. */
    private static View countdown(WangXiaoActivity wx, int index) throws Exception {
        String title = "第" + (index + 1) + "场竞答倒计时";
        AppHost.waitLive(() -> live(wx) instanceof CompetitionFragment && live(wx).getView() != null
                && wx.getCurrentRaceIndex() == index && title.equals(LiveClass.text(live(wx).getView().findViewById(R.id.interupt_title))));
        return live(wx).getView();
    }

    /** Waits until the race's result shows with this group of views (passed, looked on, nobody passed); its screen. */
    private static View result(WangXiaoActivity wx, int group) throws Exception {
        AppHost.waitLive(() -> full(wx) instanceof CompetitionResultFragment && full(wx).getView() != null
                && full(wx).getView().findViewById(group).getVisibility() == View.VISIBLE);
        return full(wx).getView();
    }

    /** Waits until the race shows its exercise `number` of `count` with its options; the race screen. */
    private static View exercise(WangXiaoActivity wx, int number, int count) throws Exception {
        String title = "第" + number + "题 共" + count + "题";
        AppHost.waitLive(() -> full(wx) instanceof RaceExerciseFragment && full(wx).getView() != null
                && title.equals(LiveClass.text(full(wx).getView().findViewById(R.id.lb_knockout_title)))
                && wx.findViewById(R.id.choice1) != null && wx.findViewById(R.id.choice1).isShown());
        return full(wx).getView();
    }

    /** Presses a remote key and waits until the class server has the answer it gave. */
    private static void press(WangXiaoActivity wx, String classJson, int keyCode) throws Exception {
        int sent = LiveClass.sent(classJson, "answer");
        LiveClass.press(wx, keyCode);
        AppHost.waitLive(() -> LiveClass.sent(classJson, "answer") > sent);
    }

    /** The stage's screen (the race's countdown and lists). */
    private static Fragment live(WangXiaoActivity wx) {
        return wx.getSupportFragmentManager().findFragmentById(R.id.live_frame);
    }

    /** The screen over it (the race's exercises and results). */
    private static Fragment full(WangXiaoActivity wx) {
        return wx.getSupportFragmentManager().findFragmentById(R.id.fullscreen_frame);
    }
}
