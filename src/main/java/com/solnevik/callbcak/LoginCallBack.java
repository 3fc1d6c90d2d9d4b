package com.solnevik.callbcak;

/**
 * Gets every login result as the JSON sent to Unity and the login code as text.
 */
public interface LoginCallBack {

    void success(String json, String code);

    void failed(String json, String code);
}
