/*
 * Builds the class json for a lesson at its 课程准备中 stage and starts WangXiaoActivity with the route
 * intent made from it. It first checks that the activity copied the socket and http URLs from that
 * json and shows a loading view. It then waits live until the prepare stage shows and checks the
 * lesson, teacher, head count and countdown on screen. Last, it reads the messages the stub
 * ClassServer received for this class and checks who sent them and in what order.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Entering: the web home enters the class with the class json the server gives, and the class screen
 * connects to the class server and opens at the stage that is due.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterLiveClassTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theClassConnectsToItsServerAndOpensAtTheStageThatIsDue() throws Exception {
        JsonObject lesson = LiveClass.lesson();
        String classJson = LiveClass.classJson(LiveClass.late("课程准备中", 0));

        Intent route = LiveClass.route(classJson);

        ActivityController<WangXiaoActivity> controller = Robolectric.buildActivity(WangXiaoActivity.class, route).setup();
        WangXiaoActivity wx = controller.get();
        try {
            JsonObject extras = new JsonParser().parse(classJson).getAsJsonObject();
            // The socket URL is read from the activity's private field by reflection, since this
            // test has no getter for it.
            assertEquals(extras.get("ws_url").getAsString(), ReflectionHelpers.getField(wx, "ws_url"));
            assertEquals(extras.getAsJsonObject("http_urls").get("pk_info").getAsString(), wx.getHttpUrls().get("pk_info"));
            View loading = ReflectionHelpers.getField(wx, "loadingBgView");
            // A loading view that is attached has a parent, so a non-null parent means it is on
            // screen.
            assertNotNull("the loading screen shows while connecting", loading.getParent());

            // The wait also needs the countdown text to be filled, so the text checks below don't
            // read a stage whose views are still empty.
            AppHost.waitLive(() -> wx.getSupportFragmentManager().findFragmentByTag(WangXiaoActivity.STAGE_PREPARE) != null
                    && ((TextView) wx.findViewById(R.id.prepare_time)).getText().length() > 0);

            // The field itself must be null here, not just hidden: the activity drops its
            // reference once loading ends.
            assertNull("loading is gone", ReflectionHelpers.getField(wx, "loadingBgView"));
            assertEquals(lesson.get("student_id").getAsLong(), wx.welcome.id);
            assertEquals(WangXiaoActivity.STAGE_PREPARE, wx.getCurrentStage().name);
            Fragment stage = wx.getSupportFragmentManager().findFragmentByTag(WangXiaoActivity.STAGE_PREPARE);
            assertTrue(stage instanceof PrepareFragment && stage.isVisible());
            assertEquals(lesson.getAsJsonObject("lesson").get("lesson_name").getAsString(),
                    ((TextView) wx.findViewById(R.id.prepare_title)).getText().toString());
            assertEquals("授课老师：" + lesson.getAsJsonObject("lesson").get("teacher_name").getAsString(),
                    ((TextView) wx.findViewById(R.id.prepare_teacher)).getText().toString());
            // The count starts at 1, so the expected number is one more than the living 学生 in
            // users; two such users give "已进入教室：3人".
            int inRoom = 1;
            for (JsonElement user : lesson.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if ("学生".equals(u.get("role").getAsString()) && u.get("living").getAsBoolean()) {
                    inRoom++;
                }
            }
            assertEquals("已进入教室：" + inRoom + "人", ((TextView) wx.findViewById(R.id.prepare_number)).getText().toString());
            assertTrue(((TextView) wx.findViewById(R.id.prepare_time)).getText().toString().startsWith("距离上课还有"));

            List<String> sent = new ArrayList<>();
            JsonArray received = ClassServer.received(classJson);
            for (JsonElement message : received) {
                // Every message the server received must carry this lesson's student_id.
                assertEquals(lesson.get("student_id").getAsLong(), message.getAsJsonObject().get("user_id").getAsLong());
                sent.add(message.getAsJsonObject().get("type").getAsString());
            }
            // The list's text is the failure message, so a wrong order shows every type that was
            // sent.
            assertEquals(sent.toString(), 0, sent.indexOf("ping"));
            // indexOf gives -1 for a missing type, so a missing get_schedule fails the "> 0" check
            // and a missing get_room fails the second comparison.
            assertTrue(sent.toString(), sent.indexOf("get_schedule") > 0 && sent.indexOf("get_room") > sent.indexOf("get_schedule"));
        } finally {
            // The activity is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
