package com.torvizo.http;

import org.json.JSONObject;

/**
 * Status 0 with fromCache true marks a cache hit; failures use STATUS_ERROR.
 */
public abstract class ResponseCallback {

    /**
     * 网络请求成功的回调
     *
     * @param status 状态码
     * @param data 结果
     * @param fromCache 是否来自缓存
     */
    public abstract void onSuccess(int status, JSONObject data, boolean fromCache);

    /**
     * 网络请求失败的回调
     *
     * @param status 状态码
     * @param error 错误信息
     */
    public abstract void onFailure(int status, String error);
}
