package com.aldevex.http;

import com.aldevex.BaseApplication;
import com.aldevex.config.AppConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP calls to the app server. Once authenticated, requests carry the stored api_token.
 */
public class BaseHttpService {

    private static BaseHttpService instance;
    private static boolean authenticated;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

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
        String token = BaseApplication.getAppPreferences().getString("api_token", null);
        if (authenticated && token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            return body != null ? body.string() : "";
        }
    }
}
