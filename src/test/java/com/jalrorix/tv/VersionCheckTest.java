/*
 * Checks how the launch-image update stores its result. Opening the web home ends with the image
 * file written and its path and create time kept in KyPreferUtils. A version whose image URL
 * cannot be downloaded leaves the file absent and both preferences empty.
 */
package com.jalrorix.tv;

import com.jalrorix.tv.launch.EquipmentJson;
import com.jalrorix.tv.util.DownloadeManager;
import com.jalrorix.tv.util.KyPreferUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Where the downloaded launch image is expected; both tests delete it first so an earlier
     * run's file cannot satisfy the checks.
     */
    private static final File IMAGE = new File(DownloadeManager.picSavePath, DownloadeManager.startPicPath);

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    private static Callable<Boolean> stored() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A create time above 0 marks a stored download; the second test resets it to 0 to
                // tell a new store apart.
                return KyPreferUtils.getInstance().getLstPicCreateTime() > 0;
            }
        };
    }

    @Test
    public void downloadsNewLaunchImageAndStoresIt() throws Exception {
        IMAGE.delete();
        WebActivityTest.open(AppHost.server() + "/namischool/v2/index.html", 2);
        AppHost.waitFor(stored());
        assertEquals(IMAGE.getAbsolutePath(), KyPreferUtils.getInstance().getLocalAdPicPath());
        assertTrue(IMAGE.length() > 0);
    }

    @Test
    public void failedDownloadChangesNothing() throws Exception {
        IMAGE.delete();
        WebActivity activity = WebActivityTest.open(AppHost.server() + "/namischool/v2/index.html", 2);
        // The home's own download is allowed to finish first and is then wiped, so a late write
        // from it cannot be mistaken for one from the failing version below.
        AppHost.waitFor(stored());
        IMAGE.delete();
        KyPreferUtils.getInstance().storeLocalAdPicPath("");
        KyPreferUtils.getInstance().storeLastPicCreateTime(0);

        EquipmentJson.DataBean.VersionDataBean version = new EquipmentJson.DataBean.VersionDataBean();
        version.setVersionLaunchImg(AppHost.server() + "/static/missing.png");
        version.setVersionCreateTime(System.currentTimeMillis());
        EquipmentJson.DataBean data = new EquipmentJson.DataBean();
        data.setVersionData(version);
        EquipmentJson json = new EquipmentJson();
        json.setData(data);
        // Feeds the version answer straight in, with a current create time and an image URL the
        // test expects to fail.
        activity.checkSuccess(json);
        // Half a second of real time for the download attempt, then idle, before checking that
        // nothing changed.
        Thread.sleep(500);
        AppHost.idle();
        assertFalse(IMAGE.exists());
        assertEquals("", KyPreferUtils.getInstance().getLocalAdPicPath());
        assertEquals(0, KyPreferUtils.getInstance().getLstPicCreateTime());
    }
}
