/*
 * Sends POST requests on a background thread and hands the result back on the main thread through
 * APJRequestCallback. When the caller passes no headers, a sorted set of SDK headers is built, and
 * an HMAC-SHA256 signature is attached over the method, Accept, the X- headers, the path, the
 * query and the Base64 of the JSON params. A 200 response is parsed into APJResponseModel and goes
 * to onSuccess or onFail by its code. Any other status, or any exception, goes to onFail.
 */
package com.zaldelor.aplussdk.base.network;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.network.wrapper.APJHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONObject;

public class APJRequest {
    /**
     * Code passed to onFail when the request throws, for example on a malformed URL, a timeout or
     * a signing failure.
     */
    public final static int RequestErrorCode = -1000;
    public static void post(String uri,Map<String,Object> param,APJRequestCallback callback){
        // Null headers make postRequest build the signed default headers.
        APJDeviceUtil.subThread(() -> postRequest(uri,null,param,callback));
    }

    /**
     * A non-null header map replaces the defaults entirely: no timestamp, nonce, keys or signature
     * are added.
     */
    public static void post(String uri,Map<String,String> header,Map<String,Object> param,APJRequestCallback callback){
        APJDeviceUtil.subThread(() -> postRequest(uri,header,param,callback));
    }

    private static void postRequest(String uri,Map<String,String> otherHeaders,Map<String,Object> param,APJRequestCallback callback) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            // A path is joined onto APJUrls.getHost(); a full URL, such as the token refresh URL,
            // is used as given.
            String allUrl = uri.startsWith("http")?uri:APJUrls.getHost() + uri;
            URL url = new URL(allUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Connect and read timeouts are 10 seconds; when one expires an exception is thrown,
            // which ends in onFail with RequestErrorCode.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if(otherHeaders != null){
                for (Map.Entry<String, String> entry : otherHeaders.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }else {
                // getHeader returns a TreeMap, so the headers are set and signed in sorted key
                // order.
                Map<String,String> map = getHeader();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // Signs the exact header map just applied, so the timestamp and nonce in the
                // signature match the ones sent.
                Map<String, Object> signDic = APJRequest.getSignDic(url, map, param);
                // Lists the signed header names, for example
                // X-AccessToken,X-Channel-Key,X-Key,X-Nonce,X-Timestamp,X-Version after login.
                connection.setRequestProperty("X-Signature-Headers", Objects.requireNonNull(signDic.get(willSignKeys)).toString());
                // HMAC-SHA256 keyed by the app channel secret, then Base64-encoded.
                String signature = APJStringUtil.hmacSha256AndBase64(Objects.requireNonNull(signDic.get(willSignStrings)).toString(), APJHttp.getSdkParam().getAppChannelSecret());
                connection.setRequestProperty("X-Signature", signature);
            }


            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.connect();

            String body;
            // Requests to the host checked here get a URL-encoded form body; all other hosts get a
            // JSON body.
            if(url.getHost().contains("api.crunchyroll.com")){
                body = APJStringUtil.urlParamsFromMap(param);
            }else {
                body = APJStringUtil.jsonFromMap(param);
            }
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(body);
            out.flush();
            out.close();
            // getResponseCode blocks until the server answers, so a read timeout surfaces here.
            int resultCode = connection.getResponseCode();
            StringBuilder headerString = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                headerString.append(String.format(Locale.CHINA, "%s = %s \n",entry.getKey(),entry.getValue()));
            }
            if (HttpURLConnection.HTTP_OK == resultCode) {
                in = connection.getInputStream();
                int len;
                byte[] buf = new byte[1024];
                bos = new ByteArrayOutputStream();
                while ((len = in.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                APJDeviceUtil.print(String.format(Locale.CHINA,"请求成功: %s\nparam: %s\n\nheaders: %s \nresult: %s",url,body,headerString.toString(),bos.toString()));
                // A 200 response can still fail: only "code" 0 counts as success, so
                // {"code":1001,"msg":"x"} goes to onFail with 1001 and "x".
                final APJResponseModel model = new APJResponseModel(bos.toString(),String.valueOf(url));
                APJDeviceUtil.mainThread(() -> {
                    if(model.isSuccess()){
                        callback.onSuccess(model);
                    }else {
                        callback.onFail(new APJErrorModel(model.getCode(), model.getServiceMsg()));
                    }
                });
            }else {
                APJDeviceUtil.print(String.format(Locale.CHINA,"请求失败else: %s\nparam: %s\n\nheaders: %s \nresult: ResponseCode=%d, ResponseMessage=%s",url,body,headerString.toString(),resultCode,connection.getResponseMessage()));
                APJDeviceUtil.mainThread(() -> {
                    // A non-200 status is passed on as the error code, for example 500.
                    callback.onFail(new APJErrorModel(resultCode));
                });
            }
        } catch (Exception ex) {
            APJDeviceUtil.print("请求失败cache：" + ex.getMessage());
            ex.printStackTrace();
            APJDeviceUtil.mainThread(() -> {
                callback.onFail(new APJErrorModel(RequestErrorCode));
            });
        } finally {
            // Failures while closing are only logged, because the callback has already been
            // posted.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                APJDeviceUtil.print("请求失败finally：" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }


    /**
     * Keys of the map returned by getSignDic.
     */
    private static String willSignKeys = "willSignKeys";
    private static String willSignStrings = "willSignStrings";
    private static Map<String,String> getHeader(){
        // Natural String order fixes the order of the X- headers, both in X-Signature-Headers and
        // in the signed string.
        Map<String, String> headers = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        // A millisecond timestamp and a fresh UUID nonce make each signed string differ.
        headers.put("X-Timestamp", String.valueOf(System.currentTimeMillis()));
        headers.put("X-Nonce", APJStringUtil.getUUID());
        headers.put("Apj-Agent", "APJ-ANDROID-SDK-UA");
        headers.put("X-Key",APJHttp.getSdkParam().getAppKey());
        headers.put("X-Channel-Key",APJHttp.getSdkParam().getAppChannelKey());
        headers.put("X-Version", "1");
        headers.put("Accept", "application/json; charset=utf-8");
        headers.put("Content-Type","application/json");

        // The access token header is added, and so signed, only when a token exists.
        String accessToken = APJUserModel.accessToken();
        if(!APJStringUtil.isEmpty(accessToken)){
            headers.put("X-AccessToken",accessToken);
        }
        return headers;
    }

    /**
     * Builds "POST&<Accept>&X-Channel-Key:v&...&<path>&<query>&<base64 of JSON params>", plus the
     * comma-joined names of the signed headers. For path /api/x with no query and null params, the
     * string ends in "&/api/x&&".
     */
    private static Map<String, Object> getSignDic(URL url, Map<String, String> headers, Map<String, Object> dict) {
        Map<String, Object> resultDic = new HashMap<>();
        StringBuilder signKeysStr = new StringBuilder();
        StringBuilder willSignStr = new StringBuilder();
        try {
            willSignStr.append("POST").append("&");
            willSignStr.append(headers.get("Accept")).append("&");
            for (String key : headers.keySet()) {
                if (key.startsWith("X-")) {
                    signKeysStr.append(key).append(",");
                    willSignStr.append(String.format(Locale.CHINA, "%s:%s", key, headers.get(key))).append("&");
                }
            }
            // Drops the trailing comma and "&" left by the loop. With no X- header, deleteCharAt
            // on an empty builder would throw and end in the catch.
            signKeysStr.deleteCharAt(signKeysStr.length() - 1);
            willSignStr.deleteCharAt(willSignStr.length() - 1);
            willSignStr.append("&").append(url.getPath());

            String query = url.getQuery() != null ? url.getQuery() : "";
            willSignStr.append("&").append(query);
            willSignStr.append("&");
            if (dict != null) {
                // The params are serialised again with org.json here, separately from the body
                // built in postRequest.
                JSONObject jsonObject = new JSONObject(dict);
                String dictStr = jsonObject.toString();
                willSignStr.append(APJStringUtil.getBase64(dictStr));
            }
        } catch (Exception ex) {
            APJDeviceUtil.print("getSignDic失败：" + ex.getMessage());
            ex.printStackTrace();
        }
        resultDic.put(willSignKeys,signKeysStr.toString());
        resultDic.put(willSignStrings,willSignStr.toString());
        return resultDic;
    }
}
