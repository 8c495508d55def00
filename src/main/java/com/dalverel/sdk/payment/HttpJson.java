package com.dalverel.sdk.payment;

import com.dalverel.sdk.exception.IswException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP to the payment and passport API. The base URL is the system property
 * {@value #BASE_URL_PROPERTY} (default {@value #DEFAULT_BASE_URL}, this machine).
 */
public final class HttpJson {

    public static final String BASE_URL_PROPERTY = "dalverel.api.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8094";

    private HttpJson() {
    }

    /**
     * Sends one request and reads the JSON answer. An answer with an error status becomes an
     * IswException carrying the server's code and message.
     *
     * @param authorization the Authorization header, or null
     * @param contentType   the body's type, or null for a call without body
     */
    public static JSONObject call(String method, String path, String authorization, String contentType, String body)
            throws IOException, IswException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            JSONObject json;
            try {
                json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("Unreadable answer (HTTP " + status + ") from " + path, e);
            }
            if (status >= 400) {
                String message = json.optString("message", connection.getResponseMessage());
                throw new IswException(message, json.optString("code", String.valueOf(status)),
                        json.has("transactionRef") ? json.optString("transactionRef") : null);
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * @return the object's non-null String and boolean fields (its class's and superclasses'),
     * leaving out static and transient ones
     */
    public static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        try {
            for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value instanceof String || value instanceof Boolean) {
                        json.put(field.getName(), value);
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Copies the answer's values into the bean's String and boolean fields of the same names.
     */
    public static <T> T fromJson(JSONObject json, T bean) {
        try {
            for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if ((field.getModifiers() & Modifier.STATIC) != 0 || json.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == String.class) {
                        field.set(bean, json.getString(field.getName()));
                    } else if (field.getType() == boolean.class) {
                        field.set(bean, json.getBoolean(field.getName()));
                    }
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return bean;
    }
}
