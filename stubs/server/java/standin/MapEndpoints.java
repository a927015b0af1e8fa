// Stands in for the app server's map info page (GET /info/legend, the map legend's "more info"
// web page): what the map's markers and badges mean, with the listing statuses the search serves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** The page counts the listings of each status; "version=2" pages leave the colour legend to the app. */
final class MapEndpoints implements HttpHandler {
  private final State state;

  MapEndpoints(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"GET".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use GET"));
      return;
    }
    Map<String, Integer> statuses = new TreeMap<>();
    synchronized (state) {
      for (Map<String, Object> listing : state.listings) {
        statuses.merge(State.str(listing, "status"), 1, Integer::sum);
      }
    }
    StringBuilder html = new StringBuilder("<html><body><h3>About the map</h3>"
        + "<p>Each marker is a home for sale, labelled with its price. A number marks several homes close together: "
        + "tap it to zoom in. Badges mark open houses, new listings and price reductions.</p><ul>");
    for (Map.Entry<String, Integer> status : statuses.entrySet()) {
      html.append("<li>").append(status.getKey()).append(": ").append(status.getValue()).append(" listings</li>");
    }
    html.append("</ul>");
    if (!"2".equals(Http.query(exchange).get("version"))) {
      html.append("<p>Marker colours follow the listing's status.</p>");
    }
    html.append("</body></html>");
    byte[] body = html.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
