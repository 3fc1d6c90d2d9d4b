/*
 * Signs players in through Facebook or Google, uploads images and videos to Facebook's gaming
 * media library, and opens the Facebook friend finder, reporting each result to the Unity object
 * "PottingMobile" as a string. Facebook login registers a callback on the shared CallbackManager,
 * then requests the email permission; on success, a Graph "me" request fetches the profile. Google
 * login starts the sign-in activity, and the host must pass its activity-result arguments to
 * getGoogleSignInCallback. Both paths end in getLoginSuccess or getLoginError, which build a
 * common JSON shape, choose the Unity method by login code and also notify any LoginCallBack set
 * through setLoginCallBack.
 */
package com.solnevik.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.solnevik.callbcak.LoginCallBack;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.PackageUtils;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.statistics.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * The three login codes choose the Unity method and how the profile fields are read, and they
     * reach LoginCallBack as the strings "0", "1" and "2".
     */
    private static final int FACEBOOK_LOGIN_CODE = 0;

    private static final int GOOGLE_LOGIN_CODE = 1;

    private static final int GAME_LOGIN_CODE = 2;

    /**
     * Created lazily by getCallbackManager or loginToFacebook and shared by Facebook login and the
     * friend finder dialog, so both register their callbacks on one manager.
     */
    private static CallbackManager callbackManager;

    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Optional; while it is null, results go only to Unity.
     */
    private static LoginCallBack mLoginCallBack;



    public static void loginToFacebook(Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                if (loginResult != null && loginResult.getAccessToken() != null) {
                    GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                            // The Graph JSON nests the picture as picture.data.url, which
                            // getLoginSuccess unpacks for FACEBOOK_LOGIN_CODE; the activity is
                            // finished after reporting, so it is expected to exist only for the
                            // login.
                            getLoginSuccess(jsonObject, FACEBOOK_LOGIN_CODE);
                            activity.finish();

                        }
                    });
                    Bundle parameters = new Bundle();
                    // Without an explicit "fields" parameter, the Graph API returns only default
                    // fields, and email and picture would be missing.
                    parameters.putString("fields", "id,name,email,picture");
                    graphRequest.setParameters(parameters);
                    graphRequest.executeAsync();
                } else {
                    getLoginError("Facebook用户信息获取失败", FACEBOOK_LOGIN_CODE);
                }
            }

            @Override
            public void onCancel() {
                LogUtils.d("FacebookLogin", "取消登陆");
                getLoginError("取消获取Facebook用户信息", FACEBOOK_LOGIN_CODE);
                activity.finish();

            }

            @Override
            public void onError(@NonNull FacebookException error) {
                getLoginError("Facebook用户信息获取失败", FACEBOOK_LOGIN_CODE);
                activity.finish();

            }

        });

        // Starts the login UI; the callback registered above must already be in place, because the
        // outcome is delivered to it.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));


    }

    /**
     * Request code for the sign-in intent; getGoogleSignInCallback ignores results that carry any
     * other code.
     */
    public static final int GOOGLE_SIGN_IN_CODE = 900541;

    private static final String TAG = "LoginUtils";

    /**
     * No ID token is requested here, so getIdToken is null and JSONObject.put drops the "token"
     * key; optString then gives "" and the output Token is empty.
     */
    public static void loginToGoogle(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_CODE);

    }

    /**
     * serverCode goes to requestIdToken, so the returned account carries an ID token for that
     * server client ID, and it is passed on as "token".
     */
    public static void loginToGoogle(Activity activity,String serverCode) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(serverCode)
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_CODE);

    }

    /**
     * google用户信息获取回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void getGoogleSignInCallback(Activity activity, int requestCode, int resultCode, Intent data) {

        // Results with any other request code fall through untouched, so this may be called from
        // every onActivityResult.
        if (requestCode == GOOGLE_SIGN_IN_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the catch
                // below reports an error and finishes the activity.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    LogUtils.d(TAG, account.getEmail() + account.getDisplayName() + account.getId() + account.getPhotoUrl());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", account.getId());
                        jsonObject.put("name", account.getDisplayName());
                        jsonObject.put("email", account.getEmail());
                        // Stores the photo Uri object itself; getLoginSuccess later reads it with
                        // getString, which turns it into text. If there is no photo, the key is
                        // dropped, getString throws, and PictureURL stays "".
                        jsonObject.put("picture", account.getPhotoUrl());
                        jsonObject.put("token", account.getIdToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getLoginSuccess(jsonObject, GOOGLE_LOGIN_CODE);
                } else {
                    getLoginError("Google登录获取用户信息失败", GOOGLE_LOGIN_CODE);
                }
                // The activity is finished whether or not an account came back.
                activity.finish();

            } catch (ApiException e) {
                getLoginError("Google登录获取用户信息失败", GOOGLE_LOGIN_CODE);
                LogUtils.e(TAG, "signInResult:failed code=" + e.getStatusCode());
                activity.finish();

            }
        }


    }
    /**
     * 登录失败，组装json数据
     */
    public static void getLoginError(String msg, int code) {
        // Every failure has the shape {"Code":-1,"Msg":msg}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code", -1);
            jsonObject.put("Msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Codes outside 0–2 send nothing to Unity but still reach the LoginCallBack below.
        if (code == FACEBOOK_LOGIN_CODE) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseFacebookDidComplete", jsonObject.toString());

        } else if (code == GOOGLE_LOGIN_CODE) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseGoogleDidComplete", jsonObject.toString());

        } else if (code == GAME_LOGIN_CODE) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginGame", jsonObject.toString());

        }
        if (mLoginCallBack != null) {
            mLoginCallBack.failed(jsonObject.toString(),String.valueOf(code));
        }
    }
 /**
     * 登录成功，组装json数据
     */
    public static void getLoginSuccess(JSONObject jsonObject, int code) {
        // Empty-string defaults mean a missing field or a parse failure shows up as "" in the
        // output, never null; optString also returns "" for absent keys.
        String id = "";
        String name = "";
        String email = "";
        String picture = "";
        String token = "";
        try {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            email = jsonObject.optString("email");
            token = jsonObject.optString("token");
            // Only Facebook nests the URL (picture → data → url); if either level is missing,
            // picture stays "".
            if (code == FACEBOOK_LOGIN_CODE) {
                JSONObject pictureJson = jsonObject.optJSONObject("picture");
                if (pictureJson != null) {
                    JSONObject dataJson = pictureJson.optJSONObject("data");
                    if (dataJson != null) {
                        picture = dataJson.optString("url");
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Google stores the picture as a flat value, read directly.
        if (code == GOOGLE_LOGIN_CODE) {
            try {
                picture = jsonObject.getString("picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        LogUtils.d("LoginActivity", "id:" + id + "name:" + name + "email:" + email + "photo:" + picture);
        // Builds a fresh object with fixed keys, so Unity always receives UserID, UserName,
        // UserEmail, PictureURL, Token and Code 200, whatever the provider's input looked like.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", id);
            jsonObject.put("UserName", name);
            jsonObject.put("UserEmail", email);
            jsonObject.put("PictureURL", picture);
            jsonObject.put("Token",token);
            jsonObject.put("Code", 200);
            // GAME_LOGIN_CODE gets no "Msg" key.
            if (code == FACEBOOK_LOGIN_CODE) {
                jsonObject.put("Msg", "Facebook用户信息获取成功");
            } else if (code == GOOGLE_LOGIN_CODE) {
                jsonObject.put("Msg", "Google用户信息获取成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code == FACEBOOK_LOGIN_CODE) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseFacebookDidComplete", jsonObject.toString());

        } else if (code == GOOGLE_LOGIN_CODE) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseGoogleDidComplete", jsonObject.toString());

        }else if (code == GAME_LOGIN_CODE) {
            // Game login saves the user id under "GoogleGameManager" in SPUtils before Unity is
            // told.
            SPUtils sp = SPUtils.getInstance();
            sp.put("GoogleGameManager",id);
            UnityPlayerBridge.sendMsg("PottingMobile", "loginGame", jsonObject.toString());
        }
        if (mLoginCallBack != null) {
            mLoginCallBack.success(jsonObject.toString(),String.valueOf(code));
        }
    }

    /**
     * 上传图片
     *
     * @param imagePath
     */
    public static void uploadPhoto(Activity activity, String imagePath) {

        File file = new File(imagePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = PackageUtils.getAppProcessName(activity) + ".provider";
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        uploadPhoto(activity, uri);
    }

    /**
     * 上传图片
     *
     * @param uri
     */
    public static void uploadPhoto(Activity activity, Uri uri) {

        GamingImageUploader gamingImageUploader = new GamingImageUploader(activity);
        try {
            // The third argument asks the uploader to open the media dialog after the upload; a
            // missing file is only logged, and nothing is sent to Unity.
            gamingImageUploader.uploadToMediaLibrary("My Test Image", uri, true, new MediaUploadCallback(activity,false));
        } catch (FileNotFoundException e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 上传视频
     *
     * @param videoPath
     */
    public static void uploadVideo(Activity activity, String videoPath) {
        File file = new File(videoPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = PackageUtils.getAppProcessName(activity) + ".provider";
            uri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }

        uploadVideo(activity, uri);
    }

    /**
     * 上传视频
     *
     * @param uri
     */
    public static void uploadVideo(Activity activity, Uri uri) {
        GamingVideoUploader gamingVideoUploader = new GamingVideoUploader(activity);
        // Inflated without a parent, then added to the activity's content view, so the progress
        // bar appears above the existing UI; VideoUploadCallback is handed the same bar.
        ProgressBar progressBar = (ProgressBar) activity.getLayoutInflater().inflate(R.layout.solnevik_progressbar, null);


        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(progressBar);
        try {
            gamingVideoUploader.uploadToMediaLibrary("My Test Video", uri, new VideoUploadCallback(activity, progressBar));
        } catch (FileNotFoundException e) {
            LogUtils.e(e.toString());
        }
    }

    public static void openFriendFinderDeepLink(Activity activity) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only a current access token whose graph domain is "gaming" opens the dialog; otherwise
        // nothing is shown and Unity gets no message.
        if (accessToken != null) {
            if (accessToken.getGraphDomain().equals("gaming")) {
                FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);
                // Unity receives "0" on success, "1" on cancel, or the exception text on error,
                // all through "facebookFriendFinderResult".
                friendFinderDialog.registerCallback(getCallbackManager(), new FacebookCallback<FriendFinderDialog.Result>() {
                    @Override
                    public void onSuccess(FriendFinderDialog.Result result) {
                        LogUtils.e("Player Finder Dialog closed");
                        //成功0
                        UnityPlayerBridge.sendMsg("PottingMobile", "facebookFriendFinderResult", "0");
                    }

                    @Override
                    public void onCancel() {
                        //取消1
                        UnityPlayerBridge.sendMsg("PottingMobile", "facebookFriendFinderResult", "1");
                    }

                    @Override
                    public void onError(@NonNull FacebookException e) {
                        LogUtils.e("GamingServicesFBCallback", e.toString());
                        UnityPlayerBridge.sendMsg("PottingMobile", "facebookFriendFinderResult", e.toString());
                    }
                });
                friendFinderDialog.show();
            }
        }

    }

    /**
     * 设置登录回调
     * @param loginCallBack
     */
    public static void setLoginCallBack(LoginCallBack loginCallBack){
        // Replaces any earlier callback; passing null stops callback notifications.
        mLoginCallBack = loginCallBack;
    }


}
