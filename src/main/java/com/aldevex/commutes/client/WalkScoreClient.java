/*
 * Makes one blocking Walk Score travel-time call per CommuteSettings and turns the JSON answer
 * into a WalkScoreResult in minutes. Each instance carries only its API key and shares one HTTP
 * client with every other instance. Network faults and unreadable answers come out as IOException.
 * A missing URL setting, or a calculation the API refuses, comes out as AldeVexException.
 */
package com.aldevex.commutes.client;

import com.aldevex.commute.models.CommuteSettings;
import com.aldevex.commute.models.WalkScoreResult;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.search.Coordinate;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the Walk Score travel-time API (its base URL is the mraWalkScoreApiUrl setting) how long
 * the trip of a CommuteSettings takes.
 */
public class WalkScoreClient {

    /**
     * The client is static, so all instances share one connection pool; 20 s limits both
     * connecting and each read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final String apiKey;

    public WalkScoreClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * GET {base}/traveltime?wsapikey=&mode=&origin=lat,lng&destination=lat,lng, the mode being the
     * settings' type in lower case. The answer is {"status": 1, "travel_time": seconds, ...}; any
     * other status comes with a "description" and throws with it. The seconds are rounded to
     * whole minutes.
     */
    public WalkScoreResult fetchWalkScore(CommuteSettings settings) throws IOException, AldeVexException {
        String baseUrl = AppConfig.getInstance().getString("mraWalkScoreApiUrl");
        // A missing setting, or a base URL that HttpUrl cannot parse, leaves endpoint null and
        // ends in the exception below.
        HttpUrl endpoint = baseUrl == null ? null : HttpUrl.parse(baseUrl + "/traveltime");
        if (endpoint == null) {
            throw new AldeVexException("Walk Score is not configured.");
        }
        HttpUrl url = endpoint.newBuilder()
                .addQueryParameter("wsapikey", apiKey)
                .addQueryParameter("mode", settings.getType().name().toLowerCase(Locale.US))
                .addQueryParameter("origin", latLng(settings.getOrigin()))
                .addQueryParameter("destination", latLng(settings.getDestination()))
                .build();
        // try-with-resources closes the response on every path, including the throws inside it.
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            JsonObject answer;
            try {
                // An empty or missing body parses to JSON null, whose getAsJsonObject throws
                // IllegalStateException, and non-JSON text throws JsonParseException. Both become
                // an IOException that carries the HTTP code.
                answer = JsonParser.parseString(body != null ? body.string() : "").getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw new IOException("Unreadable Walk Score answer (HTTP " + response.code() + ")", e);
            }
            // A missing status counts as 0, so it is handled as a failure.
            int status = answer.has("status") ? answer.get("status").getAsInt() : 0;
            if (status != 1) {
                throw new AldeVexException(answer.has("description")
                        ? answer.get("description").getAsString()
                        : "Walk Score could not calculate the travel time.");
            }
            // Seconds are rounded to the nearest minute: 89 gives 1 and 90 gives 2.
            return new WalkScoreResult(Math.round(answer.get("travel_time").getAsInt() / 60f));
        }
    }

    private static String latLng(Coordinate coordinate) {
        // Six decimals with Locale.US keep the decimal point a dot in any device locale, so 40.7
        // becomes "40.700000".
        return String.format(Locale.US, "%.6f,%.6f", coordinate.getLatitude(), coordinate.getLongitude());
    }
}
