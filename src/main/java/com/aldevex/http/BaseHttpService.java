/*
 * Wraps one shared OkHttpClient, with 20-second connect and read timeouts, behind a lazily created
 * singleton. Each call builds a request, adds the per-URL headers from AppConfig, and may add a
 * bearer token read from the app preferences; post and get add it only when the static
 * authenticated flag is set. post and uploadFile read the body whatever the status through
 * execute, while get throws on a status outside 2xx. All calls block the calling thread.
 */
package com.aldevex.http;

import com.aldevex.BaseApplication;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Plain HTTP calls to the app server. Once authenticated, requests carry the stored api_token.
 */
public class BaseHttpService {

    private static BaseHttpService instance;
    /**
     * Static, so one setAuthenticated call applies to every later post and get call.
     */
    private static boolean authenticated;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Synchronized so that two threads calling it first cannot create two instances, each with its
     * own client.
     */
    public static synchronized BaseHttpService getInstance() {
        if (instance == null) {
            instance = new BaseHttpService();
        }
        return instance;
    }

    public static void setAuthenticated(final boolean authenticated) {
        BaseHttpService.authenticated = authenticated;
    }

    /**
     * Posts the parameters form-encoded and returns the response text, whatever its status.
     */
    public String post(final String url, final Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : AppConfig.getInstance().getHeaders(url).entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // Read on every request, so a token stored or removed between calls takes effect on the
        // next one.
        String token = BaseApplication.getAppPreferences().getString("api_token", null);
        if (authenticated && token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        return execute(request);
    }

    /**
     * Gets the address and returns the response text; an error status is thrown as IOException.
     */
    public String get(final String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : AppConfig.getInstance().getHeaders(url).entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        String token = BaseApplication.getAppPreferences().getString("api_token", null);
        if (authenticated && token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        // try-with-resources closes the response even when the status check throws.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            // body.string() reads the whole answer into memory; a missing body gives an empty
            // string.
            return body != null ? body.string() : "";
        }
    }

    /**
     * Reads an answer's text into a model.
     */
    public interface ResponseMapper<T> {
        T map(String response) throws AldeVexException;
    }

    /**
     * Posts the data as the multipart file field fieldName (a PNG image) and returns the answer
     * read by the mapper. The listener hears the fraction sent, from 0 to 1.
     */
    public <T> T uploadFile(final String url, final String fieldName, final byte[] data, final ResponseMapper<T> mapper,
                            final ProgressListener listener) throws IOException, AldeVexException {
        final MediaType png = MediaType.get("image/png");
        RequestBody file = new RequestBody() {
            @Override
            public MediaType contentType() {
                return png;
            }

            @Override
            public long contentLength() {
                // The length is declared up front, so writeTo must write exactly data.length
                // bytes.
                return data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Writing in 8192-byte chunks lets progress be reported per chunk: a 20000-byte
                // image reports 0.4096, 0.8192 and 1.0.
                int chunk = 8192;
                for (int sent = 0; sent < data.length; sent += chunk) {
                    int count = Math.min(chunk, data.length - sent);
                    sink.write(data, sent, count);
                    if (listener != null) {
                        listener.onProgress((double) (sent + count) / data.length);
                    }
                }
            }
        };
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, fieldName + ".png", file).build();
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : AppConfig.getInstance().getHeaders(url).entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        String token = BaseApplication.getAppPreferences().getString("api_token", null);
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        // An AldeVexException from the mapper passes straight to the caller.
        return mapper.map(execute(request));
    }

    private String execute(final Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            // The status is not checked here; a failure reaches the caller through the body, such
            // as the error envelope ResponseParser2 reads.
            return body != null ? body.string() : "";
        }
    }
}
