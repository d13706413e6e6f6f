/*
 * Builds a small HTTP client over HttpURLConnection for the API subclasses. Subclasses make a JSON
 * body, often starting from body(accessToken), and call post, postForList or the raw post. The raw
 * post sends the request and turns the status and error text into one of two exceptions. The typed
 * forms then parse the returned text with fastjson and turn parse failures into InternalException.
 * The base address is read from preferences on each request, so setBaseUrl takes effect on the
 * next call.
 */
package cn.zendenia.light.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;
import cn.zendenia.light.utils.EdgeUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Talks to the app's backend: every request is a POST of a JSON object to baseUrl + path, with
 * the parameters of EdgeUtils.createUrlParams in the query string. A 2xx answer carries the JSON
 * result; any other answer carries {"message": ...} and becomes an ApiException with the HTTP
 * status as its code.
 * <p>
 * The backend address is a setting, stored in the preferences "api.prefs" under "baseUrl". It
 * defaults to this machine, where the backend stand-in (stubs/backend) listens.
 */
public abstract class BaseApi {

    private static final String PREFS = "api.prefs";
    private static final String KEY_BASE_URL = "baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090";
    /**
     * Milliseconds, applied separately to connecting and to reading the answer.
     */
    private static final int TIMEOUT = 15000;

    public static String getBaseUrl() {
        return getPreferences().getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    public static void setBaseUrl(String baseUrl) {
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next getBaseUrl already sees the new value.
        getPreferences().edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    private static SharedPreferences getPreferences() {
        return EdgeApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Starting point for most request bodies; callers add their own fields to the returned object.
     */
    protected static JSONObject body(String accessToken) {
        JSONObject body = new JSONObject();
        body.put("accessToken", accessToken);
        return body;
    }

    protected <T> T post(String path, JSONObject body, Class<T> type) throws ApiException, HttpException, InternalException {
        String text = post(path, body);
        try {
            T result = JSON.parseObject(text, type);
            // An answer that parses to null is reported as an empty answer instead of being
            // returned.
            if (result == null) {
                throw new InternalException("空的应答：" + path);
            }
            return result;
        } catch (RuntimeException e) {
            throw new InternalException("无法解析的应答：" + path, e);
        }
    }

    protected <T> List<T> postForList(String path, JSONObject body, Class<T> type) throws ApiException, HttpException, InternalException {
        String text = post(path, body);
        try {
            return JSON.parseArray(text, type);
        } catch (RuntimeException e) {
            throw new InternalException("无法解析的应答：" + path, e);
        }
    }

    /**
     * Returns the raw answer text of a 2xx status; nothing is parsed here.
     */
    protected String post(String path, JSONObject body) throws ApiException, HttpException {
        HttpURLConnection connection = null;
        try {
            // The address is assembled on each call from the stored base, the path and freshly
            // built query parameters; if every parameter is null the URL ends in a bare "?".
            URL url = new URL(getBaseUrl() + path + "?" + toQuery(EdgeUtils.createUrlParams()));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // A null body is sent as an empty object, as UpdateApi.loadConfig does.
            byte[] data = (body == null ? "{}" : body.toJSONString()).getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            // The request body must be complete before getResponseCode, which sends the request
            // and waits for the answer.
            out.close();

            int status = connection.getResponseCode();
            // Below 400 the normal stream is read, and from 400 up the error stream, which
            // HttpURLConnection may give as null when there is no body; read() then yields empty
            // text. A 3xx is read here but still falls through to the error handling below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            if (status >= 200 && status < 300) {
                return text;
            }
            // The answer text is tried as {"message": ...}. For 404 with {"message":"x"} the
            // result is ApiException(404, "x"); for 500 with an HTML page parsing fails, message
            // stays null, and an HttpException naming the status is thrown.
            String message = null;
            try {
                JSONObject error = JSON.parseObject(text);
                message = error == null ? null : error.getString("message");
            } catch (RuntimeException e) {
                // not a JSON error answer
            }
            if (message == null) {
                throw new HttpException("HTTP " + status + "：" + path);
            }
            throw new ApiException(status, message);
        } catch (IOException e) {
            // Any I/O failure, including a timeout, becomes an HttpException with the path in its
            // message.
            throw new HttpException("网络请求失败：" + path, e);
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Entries with a null value are left out, and keys and values are form-encoded: {a="x y",
     * b=null} gives "a=x+y".
     */
    private static String toQuery(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads the whole stream as UTF-8 and always closes it, even if reading fails.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
