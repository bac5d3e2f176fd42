/*
 * Shared HTTP helper built on one static AsyncHttpClient. postRequest sends to the main host:
 * getAbsoluteUrl builds the full URL and addExtra adds the token, version, mn, ts and imei values
 * plus a sign over them. originalRequest posts to the URL exactly as given, with the caller's
 * parameters only. The timeout and connection limit are set once, when the class loads, and apply
 * to every request.
 */
package com.fenvero.qq51.utils;

import android.content.Context;
import android.util.Log;

import com.fenvero.qq51.base.BaseMainApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * @Description 基于android-async-http 的访问网络工具类
 */
public class ConnectUtil {

    private static AsyncHttpClient client = new AsyncHttpClient() {
        // each request gets its own HttpContext: in the one the client shares, concurrent requests overwrite each other's connection
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    private static final String TAG = ConnectUtil.class.getSimpleName();
    /**
     * At most two connections at a time; any further requests wait for a free one.
     */
    private static final int MAX_CONNECTIONS = 2;
    /**
     * 60 * 1000 = 60000 ms, so 60 seconds.
     */
    private static final int TIME_OUT = 60 * 1000;

    static {
        client.setTimeout(TIME_OUT);
        client.setMaxConnections(MAX_CONNECTIONS);
    }

    /**
     * post request to the main host, with the common extra params and sign added
     *
     * @param context
     * @param relativeUrl
     * @param params
     * @param asyncHttpResponseHandler
     */
    public static void postRequest(Context context, String relativeUrl, RequestParams params, JsonHttpResponseHandler asyncHttpResponseHandler) {
        // The URL is built twice, once to send and once to log; both calls give the same string.
        client.post(getAbsoluteUrl(context, relativeUrl), addExtra(params, context), asyncHttpResponseHandler);
        Log.i(TAG, getAbsoluteUrl(context, relativeUrl));
    }

    /**
     * ori request
     *
     * @param relativeUrl
     * @param params
     * @param asyncHttpResponseHandler
     */
    public static void originalRequest(String relativeUrl, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // No host prefix, no extra fields and no sign, so relativeUrl must already be a full URL.
        client.post(relativeUrl, params, asyncHttpResponseHandler);
        Log.i(TAG, relativeUrl + params.toString());
    }


    /**
     * add extra param to RequestParams:
     * <p/>
     * token;
     * mn;
     * version(appversion);
     * imei;
     * ts
     * <p/>
     * then add sign, computed over these values and the json "param" if present
     *
     * @param params
     * @param context
     * @return
     */
    private static RequestParams addExtra(RequestParams params, Context context) {
        HashMap<String, String> signParams = new HashMap<String, String>();
        // A null params object is replaced, so callers may send only the common fields.
        if (null == params) {
            params = new RequestParams();
        }
        // ts is read once so the value sent and the value signed are the same.
        String ts = DetectTool.getTS();
        params.put("token", DetectTool.getToken());
        params.put("version", DetectTool.getVersionName());
        params.put("mn", DetectTool.getType());
        params.put("ts", ts);
        params.put("imei", DetectTool.getIMEI(context));

        if (params.has("param")) {
            String str = params.toString();
            // Takes everything from the first "{" to the last "}" of the params text. For example,
            // from param={"mid":"7"}&ts=... it takes {"mid":"7"}. A brace in any other value would
            // widen this span.
            String jsonParam = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            signParams.put("param", jsonParam);
        }

        // The signed map holds only these five values and the optional "param"; "sign" itself is
        // left out. Token, version, mn and imei are read again rather than copied from params.
        signParams.put("token", DetectTool.getToken());
        signParams.put("version", DetectTool.getVersionName());
        signParams.put("mn", DetectTool.getType());
        signParams.put("ts", ts);
        signParams.put("imei", DetectTool.getIMEI(context));
        params.put("sign", DetectTool.getSign(signParams));
        return params;
    }

    /**
     * parse final request url: main host + relativeUrl, ending with "?"
     *
     * @param context
     * @param relativeUrl
     * @return
     */
    private static String getAbsoluteUrl(Context context, String relativeUrl) {
        // For example, "member/1234/updatePassWord" becomes "member/1234/updatePassWord?" before
        // the host is put in front; a path already ending in "?" is left unchanged.
        if (!relativeUrl.endsWith("?")) {
            relativeUrl = relativeUrl + "?";
        }
        return BaseMainApp.getInstance().getMainHostUrl(context) + relativeUrl;
    }


}
