/*
 * Exercises LoginUtils' Facebook sharing: photo and video uploads, the progress bar a video upload
 * lays over the content, and the friend-finder deep link, checking what each reports to Unity.
 * Tests log in by setting a current AccessToken with a chosen graph domain. Uploads really go
 * through the SDK, whose answer comes back from its own threads, so awaitUnity polls for it.
 */
package com.solnevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.solnevik.loading.LoadingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    private final Activity activity = Robolectric.setupActivity(LoadingActivity.class);

    private final ViewGroup content = activity.findViewById(android.R.id.content);

    /**
     * A response with no error, used to drive the callbacks' success branch directly.
     */
    private final GraphResponse success = new GraphResponse(new GraphRequest(), null, "{}", new JSONObject());

    @Before
    public void initFacebook() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    private static void login(String graphDomain) {
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "1",
                null, null, null, null, null, null, null, graphDomain));
    }

    /** Waits for the SDK's answer, which arrives from its own threads through the main looper. */
    private static List<String> awaitUnity() throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, each sleeping and then idling the main
        // looper so posted answers run.
        for (int i = 0; i < 200 && LoginUtilsTest.unity().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return LoginUtilsTest.unity();
    }

    private File file(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void photoUploadReportsItsOutcome() throws Exception {
        login("gaming");
        LoginUtils.uploadPhoto(activity, file("a.png").getPath());
        String error = awaitUnity().get(0);
        // With the token "token" the upload ends in an error, reported as the error's text, which
        // begins with HttpStatus.
        assertTrue(error, error.startsWith("PottingMobile.facebookUploadPhotoResult {HttpStatus"));

        new MediaUploadCallback(activity, false).onCompleted(success);
        // Driven with the error-free response, the photo callback reports "0" instead.
        assertEquals("PottingMobile.facebookUploadPhotoResult 0", LoginUtilsTest.unity().get(1));
    }

    @Test
    public void videoUploadLaysTheBarOverTheContentUntilItEnds() throws Exception {
        login("gaming");
        LoginUtils.uploadVideo(activity, Uri.fromFile(file("a.mp4")));
        // Right after the call the content holds the player, the loading image and, on top, the
        // progress bar.
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(2) instanceof ProgressBar);

        String error = awaitUnity().get(0);
        assertTrue(error, error.startsWith("PottingMobile.facebookUploadVideoResult {HttpStatus"));
        // Once the error reply is in, the bar has been removed again.
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void videoProgressMovesTheBarAndSuccessTakesItOff() {
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        content.addView(bar);
        VideoUploadCallback callback = new VideoUploadCallback(activity, bar);
        // 1 of 4, scaled to the bar's default max of 100, gives 1 * 100 / 4 = 25.
        callback.onProgress(1, 4);
        assertEquals(25, bar.getProgress());
        // The test runs on the main thread, so runOnUiThread removes the bar at once, before "0"
        // is reported.
        callback.onCompleted(success);
        assertNull(bar.getParent());
        assertEquals(List.of("PottingMobile.facebookUploadVideoResult 0"), LoginUtilsTest.unity());
    }

    @Test
    public void friendFinderOpensWithAGamingTokenAndReportsItsResult() {
        login("gaming");
        LoginUtils.openFriendFinderDeepLink(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // With a gaming token the friend finder opens as a VIEW intent started for a result.
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());

        // A result without data reports "0"; one carrying a FacebookRequestError under "error"
        // reports its exception's text.
        LoginUtils.getCallbackManager().onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        Intent failed = new Intent().putExtra("error", new FacebookRequestError(null, new Exception("boom")));
        LoginUtils.getCallbackManager().onActivityResult(started.requestCode, Activity.RESULT_OK, failed);
        assertEquals(List.of("PottingMobile.facebookFriendFinderResult 0",
                "PottingMobile.facebookFriendFinderResult java.lang.Exception: boom"), LoginUtilsTest.unity());
    }

    @Test
    public void friendFinderStaysShutWithoutAGamingToken() {
        // No token, then a token whose graph domain is "facebook": neither call may start any
        // activity.
        AccessToken.setCurrentAccessToken(null);
        LoginUtils.openFriendFinderDeepLink(activity);
        login("facebook");
        LoginUtils.openFriendFinderDeepLink(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
