// Stands in for the app server's start-up check (POST /startup, the app's StartupService): may this app version start, and is there a message to show first.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form deviceId, appVersion, platform. Records the start in {@link State#launches}. A version older
 * than its platform's minimumVersion ({@link State#appReleases}) answers {"body": {"message":
 * {title, message, positiveButtonText, url}}} with the store link; any other answers {"body": {}}.
 * No deviceId answers {"error": {"message"}}.
 */
final class StartupEndpoint implements HttpHandler {
  private final State state;

  StartupEndpoint(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use POST"));
      return;
    }
    Map<String, String> form = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String deviceId = form.get("deviceId");
    if (deviceId == null || deviceId.isEmpty()) {
      Http.send(exchange, 200, Map.of("error", Map.of("message", "deviceId is required")));
      return;
    }
    String platform = form.getOrDefault("platform", "android");
    String version = form.getOrDefault("appVersion", "");
    Map<String, Object> body = new LinkedHashMap<>();
    synchronized (state) {
      Map<String, Object> launch = new LinkedHashMap<>();
      launch.put("deviceId", deviceId);
      launch.put("platform", platform);
      launch.put("appVersion", version);
      launch.put("startedAt", State.now());
      state.launches.add(launch);
      for (Map<String, Object> release : state.appReleases) {
        if (platform.equals(release.get("platform")) && compareVersions(version, State.str(release, "minimumVersion")) < 0) {
          Map<String, Object> message = new LinkedHashMap<>();
          message.put("title", "Update required");
          message.put("message", "This version of the app (" + version + ") is no longer supported. Please update to version "
              + release.get("minimumVersion") + " or later.");
          message.put("positiveButtonText", "Update");
          message.put("url", release.get("storeUrl"));
          body.put("message", message);
        }
      }
    }
    Http.send(exchange, 200, Map.of("body", body));
  }

  /** Dotted versions compared part by part as numbers ("1.10" > "1.9"); a missing or odd part counts as 0. */
  static int compareVersions(String a, String b) {
    String[] left = a.split("\\.");
    String[] right = b.split("\\.");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      int difference = Integer.compare(part(left, i), part(right, i));
      if (difference != 0) {
        return difference;
      }
    }
    return 0;
  }

  private static int part(String[] parts, int index) {
    try {
      return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
