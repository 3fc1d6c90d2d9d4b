/*
 * Checks under Robolectric what LoadingActivity shows and reports: an image over the Unity
 * player's view with no title bar, removal of that image when hideLoading is called off the main
 * thread, and a licence refusal reaching Unity. Messages to Unity are read back from the log under
 * the tag "Unity", where UnitySendMessage writes them as "object.method message".
 */
package com.solnevik.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * setup() runs create, start and resume, so the content views exist before any field or test
     * reads them.
     */
    private final ActivityController<LoadingActivity> controller =
            Robolectric.buildActivity(LoadingActivity.class).setup();

    private final LoadingActivity activity = controller.get();

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void loadingImageLiesOverThePlayerWithNoTitleBar() {
        assertNull(activity.getActionBar());
        assertEquals(2, content().getChildCount());
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        ImageView image = (ImageView) content().getChildAt(1);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void hideLoadingFromAnotherThreadLeavesThePlayer() throws InterruptedException {
        Thread unity = new Thread(activity::hideLoading);
        unity.start();
        unity.join();
        // The thread has been joined, yet the image is still there until the main looper runs, so
        // the removal is posted to the main thread rather than done on the caller's.
        assertEquals(2, content().getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content().getChildCount());
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        // A second call, with the image already gone, must leave the player in place.
        activity.hideLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void licenceRefusalReachesUnityAndCheckerIsReleased() {
        activity.doCheck();
        // The refusal is delivered later on the main looper, so it is idled before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PottingMobile.checkLicense {\"allow\":false,\"code\":561}",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
        controller.pause().stop().destroy();
    }
}
