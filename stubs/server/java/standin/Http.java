// Stands in for the servers' HTTP plumbing: JSON bodies, query strings and the caller's token header.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {
  /** Whole numbers read as Long, others as Double; nulls are written out. */
  static final Gson GSON = new GsonBuilder().serializeNulls()
      .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

  private Http() {}

  /** The request body as a JSON object; an empty body gives an empty map. */
  static Map<String, Object> readJson(HttpExchange exchange) throws IOException {
    try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      Map<String, Object> body = GSON.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
      return body != null ? body : new LinkedHashMap<>();
    }
  }

  static void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, Object> error(String message) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", "error");
    body.put("message", message);
    return body;
  }

  static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> params = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  /**
   * The calling account, from the api token the app sends as "Authorization: Bearer <token>" or
   * "Api-key: <token>"; null when neither names a seeded or registered account.
   */
  static Map<String, Object> caller(State state, HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
      Map<String, Object> account = state.accountByToken(authorization.substring(7).trim());
      if (account != null) {
        return account;
      }
    }
    String apiKey = exchange.getRequestHeaders().getFirst("Api-key");
    return apiKey != null ? state.accountByToken(apiKey.trim()) : null;
  }
}
