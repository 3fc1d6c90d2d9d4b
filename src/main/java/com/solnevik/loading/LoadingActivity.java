package com.solnevik.loading;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayerActivity;
import com.solnevik.core.UnityPlayerBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends UnityPlayerActivity {


    /**
     * Finds a resource ID by name at runtime, so the drawable can be found without a generated R
     * field; getIdentifier returns 0 when nothing matches.
     */
    public static int getResId(Context context, String variableName, String type) {
        Resources res = context.getResources();
        return res.getIdentifier(variableName, type, context.getPackageName());
    }

    // 填写Google Play提供的Base64公钥信息。
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";


    // 用于生成各种密钥，混淆代码
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0};

    /**
     * Stays null until doCheck runs, which is why onDestroy checks it before use.
     */
    private LicenseChecker mChecker;

    private Handler mHandler;

    private LicenseCheckerCallback mLicenseCheckerCallback;



    /**
     * Each outcome sends the same JSON shape, {"allow": boolean, "code": int}; applicationError
     * reports allow as false with the error code in "code". Every branch sends nothing once the
     * activity is finishing.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {//允许
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }//向unity层发送回调
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("allow",true);
                jsonObject.put("code",reason);
                sendUnity(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("SolneVik", "allow:"+reason);
        }


        @Override
        public void dontAllow(int reason) {//不允许
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }//向unity层发送回调
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("allow",false);
                jsonObject.put("code",reason);
                sendUnity(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("SolneVik", "allow:"+reason);
        }

        @Override
        public void applicationError(int errorCode) {//应用程序错误
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }//向unity层发送回调
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("allow",false);
                jsonObject.put("code",errorCode);
                sendUnity(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("SolneVik", "allow:"+errorCode);
        }
    }
    //向unity层发送授权请求的结果
    private void sendUnity(JSONObject jsonObject) {
        // Delivers the result to the Unity object "PottingMobile", method "checkLicense"; for
        // example, allow(reason) produces {"allow":true,"code":reason}.
        UnityPlayerBridge.sendMsg("PottingMobile","checkLicense",jsonObject.toString());
    }

    /**
     * 检查当前用户的授权，LicenseCheckerCallback结果将回调到当前界面
     */
    public void doCheck() {
        Log.d("SolneVik","doCheck:");
       String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
       mLicenseCheckerCallback = new MyLicenseCheckerCallback();
       // Each call builds a new callback and a new checker; a repeated call replaces mChecker, and
       // only the latest checker gets onDestroy.
       mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(SALT, getPackageName(),
                deviceId)), BASE64_PUBLIC_KEY);

       // checkAccess returns at once; the result arrives later through one of the callback
       // methods.
       mChecker.checkAccess(mLicenseCheckerCallback);


    }

    /**
     * Non-null only while the loading image is attached; hideLoading clears it, so a second call
     * does nothing.
     */
    private ImageView imageView;//贴图

    public void hideLoading() {
        // Posting to the main looper lets callers on other threads, such as Unity's, hide the
        // image, since views may only be changed on the UI thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    ViewGroup viewgroup = (ViewGroup) imageView.getParent();
                    viewgroup.removeView(imageView);
                    imageView = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //loading页面，去掉标题栏，展示

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate.
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // If no drawable named "solnevik_loading" exists, resid is 0 and the ImageView shows
        // nothing.
        int resid = getResId(this, "solnevik_loading", "drawable");
        imageView.setImageResource(resid);
        // addContentView places the image on top of the content already in the window;
        // MATCH_PARENT with CENTER_CROP fills the screen and crops the edges instead of
        // letterboxing.
        this.addContentView(imageView, layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChecker != null) {
            // Lets the checker release its resources when the activity goes away.
            mChecker.onDestroy();
        }
    }


}
