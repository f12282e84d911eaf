/*
 * Runs one signed JSON request on a pool thread and reports the outcome to the caller's Handler as
 * a Message, so handleMessage runs on the Handler's thread, not here. The network check comes
 * first, then PUT or POST is chosen by method, then the retCode field decides between the caller's
 * what and the failure codes. Callers pass what values other than -1, -2 and -3, since those carry
 * the failure cases.
 */
package com.fentadex.oldnoble.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求后台接口：在线程池中发送 JSON，结果交给界面的 Handler。
 * what=-3 没有网络；-1 请求失败或返回的不是后台的 JSON；-2 后台拒绝，obj 为 msg；
 * 成功时为请求时给的 what，obj 为整个返回文本。
 */
public class JsonRunnable implements Runnable {
    public static final String SUCCESS_CODE = "0000";
    // 请求方式：2 为 PUT，其余为 POST
    private static final int METHOD_PUT = 2;

    private Context context;
    private Handler handler;
    private String url;
    private String data;
    private int what;
    private int method;

    public JsonRunnable(Context context, Handler handler, String url, String data, int what) {
        // Defaults method to 1, which is not METHOD_PUT, so these requests go as POST.
        this(context, handler, url, data, what, 1);
    }

    public JsonRunnable(Context context, Handler handler, String url, String data, int what, int method) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.data = data;
        this.what = what;
        this.method = method;
    }

    @Override
    public void run() {
        if (!isNetworkAvailable(context)) {
            handler.sendEmptyMessage(-3);
            return;
        }
        String result;
        try {
            // Any method value other than 2 falls through to POST, including 0 and 1.
            if (method == METHOD_PUT) {
                result = HttpRequest.doPut(url, data);
            } else {
                result = HttpRequest.doPost(url, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown request never reaches parsing, and the caller sees the same -1 as for an
            // unreadable answer.
            handler.sendEmptyMessage(-1);
            return;
        }
        try {
            JSONObject answer = new JSONObject(result);
            // getString throws JSONException when retCode is missing, so such an answer also ends
            // in -1. For example, {"retCode":"0000"} sends what with the full text, while
            // {"retCode":"1001","msg":"x"} sends -2 with "x".
            String retCode = answer.getString("retCode");
            if (SUCCESS_CODE.equals(retCode)) {
                handler.obtainMessage(what, result).sendToTarget();
            } else {
                // With no msg field the Message carries a null obj, so -2 handlers cannot count on
                // text.
                handler.obtainMessage(-2, answer.optString("msg", null)).sendToTarget();
            }
        } catch (JSONException e) {
            // 请求失败（doPost 返回 "0"）或返回的不是后台的 JSON
            handler.sendEmptyMessage(-1);
        }
    }

    /** 是否有网络 */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // No active network gives null info, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
