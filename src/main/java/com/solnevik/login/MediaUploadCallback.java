package com.solnevik.login;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.solnevik.core.UnityPlayerBridge;

/**
 * Reports the end of a Facebook media upload to Unity: "0" on success, else the error text.
 * Photos and videos go to their own Unity methods.
 */
public class MediaUploadCallback implements GraphRequest.Callback {

    protected final Activity activity;

    private final boolean isVideo;

    public MediaUploadCallback(Activity activity, boolean isVideo) {
        this.activity = activity;
        this.isVideo = isVideo;
    }

    @Override
    public void onCompleted(@NonNull GraphResponse response) {
        FacebookRequestError error = response.getError();
        String result = error == null ? "0" : error.toString();
        UnityPlayerBridge.sendMsg("PottingMobile", isVideo ? "facebookUploadVideoResult" : "facebookUploadPhotoResult", result);
    }
}
