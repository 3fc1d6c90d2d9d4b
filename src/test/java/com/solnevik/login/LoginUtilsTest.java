/*
 * Drives LoginUtils' Facebook and Google sign-in paths and its shared success and error handlers
 * under Robolectric. It checks the JSON each path sends to Unity, what the optional LoginCallBack
 * receives, and whether the activity is finished. unity() recovers the Unity messages from the log
 * and is shared with SharingTest. The static callback set by recordCallBack is cleared after every
 * test.
 */
package com.solnevik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.solnevik.callbcak.LoginCallBack;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.loading.LoadingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    private final Activity activity = Robolectric.setupActivity(LoadingActivity.class);

    /**
     * Filled by the recorded LoginCallBack in call order, as "success" or "failed", then the code,
     * then the JSON.
     */
    private final List<String> callbacks = new ArrayList<>();

    /**
     * Each entry is "object.method message", the line UnitySendMessage logs, in the order the
     * messages were sent.
     */
    static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            got.add(item.msg);
        }
        return got;
    }

    @After
    public void dropCallBack() {
        // setLoginCallBack is static, so without this reset one test's recorder would go on
        // receiving the next test's results.
        LoginUtils.setLoginCallBack(null);
    }

    private void recordCallBack() {
        LoginUtils.setLoginCallBack(new LoginCallBack() {
            @Override
            public void success(String json, String code) {
                callbacks.add("success " + code + " " + json);
            }

            @Override
            public void failed(String json, String code) {
                callbacks.add("failed " + code + " " + json);
            }
        });
    }

    @Test
    public void facebookLoginAsksForEmailAndReportsCancel() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LoginUtils.loginToFacebook(activity);
        // Login starts for a result through FacebookActivity; the parcelled request inside its
        // bundle carries the permissions asked for.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().contains("email"));

        // A cancelled result fed back through the shared CallbackManager must yield one message
        // with Code -1 and finish the activity.
        LoginUtils.getCallbackManager().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(
                "PottingMobile.loginUseFacebookDidComplete {\"Code\":-1,\"Msg\":\"取消获取Facebook用户信息\"}"), unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInResultReachesUnity() {
        // Both overloads, with and without a server client id, start sign-in under
        // GOOGLE_SIGN_IN_CODE; each start is popped in turn below.
        LoginUtils.loginToGoogle(activity);
        LoginUtils.loginToGoogle(activity, "server-client-id");
        assertEquals(LoginUtils.GOOGLE_SIGN_IN_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(LoginUtils.GOOGLE_SIGN_IN_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // zaa is play-services' own factory: id, id token, email, display name, given and family
        // name, photo, expiry, obfuscated id, scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("42", "id-token", "a@b.c", "Ann", null, null,
                Uri.parse("https://p/a.png"), Long.MAX_VALUE, "42", Collections.emptySet());
        // The account and a success status go under the extras keys Google's sign-in result is
        // read from.
        Intent data = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        LoginUtils.getGoogleSignInCallback(activity, LoginUtils.GOOGLE_SIGN_IN_CODE, Activity.RESULT_OK, data);
        // Id, display name, email, photo URL and id token become UserID, UserName, UserEmail,
        // PictureURL and Token; org.json escapes each slash in the URL, hence the backslashes.
        assertEquals(Collections.singletonList("PottingMobile.loginUseGoogleDidComplete {\"UserID\":\"42\","
                + "\"UserName\":\"Ann\",\"UserEmail\":\"a@b.c\",\"PictureURL\":\"https:\\/\\/p\\/a.png\","
                + "\"Token\":\"id-token\",\"Code\":200,\"Msg\":\"Google用户信息获取成功\"}"), unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInFailureSendsErrorAndOtherRequestCodesAreIgnored() {
        // A request code other than GOOGLE_SIGN_IN_CODE is ignored: nothing reaches Unity and the
        // activity keeps running.
        LoginUtils.getGoogleSignInCallback(activity, 64206, Activity.RESULT_CANCELED, null);
        assertTrue(unity().isEmpty());
        assertFalse(activity.isFinishing());

        // With the right code but no data, sign-in fails, Unity gets Code -1 and the activity
        // finishes.
        LoginUtils.getGoogleSignInCallback(activity, LoginUtils.GOOGLE_SIGN_IN_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(
                "PottingMobile.loginUseGoogleDidComplete {\"Code\":-1,\"Msg\":\"Google登录获取用户信息失败\"}"), unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSuccessUnwrapsFacebookPictureAndGameLoginStoresUserId() throws Exception {
        recordCallBack();
        // Code 0 is the Facebook path: PictureURL comes from picture.data.url, absent email and
        // token become empty strings, and a Msg is added.
        LoginUtils.getLoginSuccess(new JSONObject(
                "{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"u\"}}}"), 0);
        // Code 2 is the game login: no picture gives an empty PictureURL, there is no Msg, and the
        // id is stored under the GoogleGameManager key.
        LoginUtils.getLoginSuccess(new JSONObject("{\"id\":\"9\",\"name\":\"Cy\"}"), 2);

        String facebook = "{\"UserID\":\"7\",\"UserName\":\"Bo\",\"UserEmail\":\"\",\"PictureURL\":\"u\","
                + "\"Token\":\"\",\"Code\":200,\"Msg\":\"Facebook用户信息获取成功\"}";
        String game = "{\"UserID\":\"9\",\"UserName\":\"Cy\",\"UserEmail\":\"\",\"PictureURL\":\"\","
                + "\"Token\":\"\",\"Code\":200}";
        assertEquals(List.of("PottingMobile.loginUseFacebookDidComplete " + facebook,
                "PottingMobile.loginGame " + game), unity());
        assertEquals(List.of("success 0 " + facebook, "success 2 " + game), callbacks);
        assertEquals("9", activity.getSharedPreferences(SPUtils.NAME, Context.MODE_PRIVATE)
                .getString("GoogleGameManager", null));
    }

    @Test
    public void loginErrorGoesToItsUnityMethodAndUnknownCodeOnlyToCallBack() {
        recordCallBack();
        // Code 2 sends the error to loginGame; code 5 has no Unity method, so only the callback
        // sees it, with the same JSON.
        LoginUtils.getLoginError("no", 2);
        LoginUtils.getLoginError("no", 5);
        String error = "{\"Code\":-1,\"Msg\":\"no\"}";
        assertEquals(List.of("PottingMobile.loginGame " + error), unity());
        assertEquals(List.of("failed 2 " + error, "failed 5 " + error), callbacks);
    }
}
