// Stands in for the app server's GET /info/askforreview (the app's AskForReviewApi): whether to ask the user for a store review.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/** Only a user who says they like the app (user_likes_app=TRUE) is asked; FALSE and UNKNOWN are not. */
final class AskForReviewEndpoint implements HttpHandler {
  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"GET".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use GET"));
      return;
    }
    String sentiment = Http.query(exchange).get("user_likes_app");
    if (sentiment == null) {
      Http.send(exchange, 400, Http.error("user_likes_app is required"));
      return;
    }
    switch (sentiment.toUpperCase(Locale.ROOT)) {
      case "TRUE":
        Http.send(exchange, 200, Map.of("askforreview", true));
        break;
      case "FALSE":
      case "UNKNOWN":
        Http.send(exchange, 200, Map.of("askforreview", false));
        break;
      default:
        Http.send(exchange, 400, Http.error("Unknown user_likes_app value: " + sentiment));
    }
  }
}
