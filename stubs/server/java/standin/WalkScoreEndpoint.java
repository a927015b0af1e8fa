// Stands in for the third-party Walk Score travel-time API (GET {mraWalkScoreApiUrl}/traveltime) that the app's WalkScoreClient calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /walkscore/traveltime?wsapikey=&mode=&origin=lat,lng&destination=lat,lng answers {"status":
 * 1, "mode", "origin", "destination", "distance": meters, "travel_time": seconds}: the great-circle
 * distance between the two points at the mode's average speed. Errors carry a Walk Score status
 * and a description: 40 (403) for a key other than the one the app's settings give
 * (mraWalkScoreApiKey), 30 (400) for a missing or out-of-range coordinate or an unknown mode.
 */
final class WalkScoreEndpoint implements HttpHandler {
  static final String API_KEY = "ws-sample-key-0000";

  private static final double EARTH_RADIUS_METERS = 6_371_008.8;

  /** Average speed of each mode, in meters per second. */
  private static final Map<String, Double> SPEEDS = Map.of(
      "walk", 5.0 / 3.6,
      "bike", 15.0 / 3.6,
      "transit", 25.0 / 3.6,
      "drive", 50.0 / 3.6);

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"GET".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, failure(0, "Use GET"));
      return;
    }
    if (!"/walkscore/traveltime".equals(exchange.getRequestURI().getPath())) {
      Http.send(exchange, 404, failure(0, "No such Walk Score API: " + exchange.getRequestURI().getPath()));
      return;
    }
    Map<String, String> query = Http.query(exchange);
    if (!API_KEY.equals(query.get("wsapikey"))) {
      Http.send(exchange, 403, failure(40, "Invalid Walk Score API key."));
      return;
    }
    Double speed = SPEEDS.get(query.get("mode"));
    if (speed == null) {
      Http.send(exchange, 400, failure(30, "Unknown travel mode: " + query.get("mode")));
      return;
    }
    double[] origin = point(query.get("origin"));
    double[] destination = point(query.get("destination"));
    if (origin == null || destination == null) {
      Http.send(exchange, 400, failure(30, "Invalid origin or destination; give lat,lng in degrees."));
      return;
    }
    // The distance here is the straight great-circle one, and the time is that distance at a fixed
    // speed per mode, so streets, routes and timetables play no part; the Walk Score service
    // instead times the trip over real networks.
    double meters = distance(origin, destination);
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", 1);
    body.put("mode", query.get("mode"));
    body.put("origin", query.get("origin"));
    body.put("destination", query.get("destination"));
    body.put("distance", Math.round(meters));
    body.put("travel_time", Math.round(meters / speed));
    Http.send(exchange, 200, body);
  }

  /** "lat,lng" in range, or null. */
  private static double[] point(String value) {
    if (value == null) {
      return null;
    }
    String[] parts = value.split(",");
    if (parts.length != 2) {
      return null;
    }
    try {
      double lat = Double.parseDouble(parts[0].trim());
      double lng = Double.parseDouble(parts[1].trim());
      return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Haversine distance in meters. */
  private static double distance(double[] a, double[] b) {
    double dLat = Math.toRadians(b[0] - a[0]);
    double dLng = Math.toRadians(b[1] - a[1]);
    double h = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
  }

  private static Map<String, Object> failure(int status, String description) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", status);
    body.put("description", description);
    return body;
  }
}
