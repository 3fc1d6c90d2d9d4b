package com.solnevik.login;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Shows a video upload's progress in the bar that uploadVideo laid over the content, takes the bar
 * off when the upload ends and reports the outcome to Unity.
 */
public class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {

    private final ProgressBar progressBar;

    public VideoUploadCallback(Activity activity, ProgressBar progressBar) {
        super(activity, true);
        this.progressBar = progressBar;
    }

    @Override
    public void onProgress(long current, long max) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) (current * progressBar.getMax() / Math.max(max, 1)));
            }
        });
    }

    @Override
    public void onCompleted(@NonNull GraphResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            }
        });
        super.onCompleted(response);
    }
}
