// Stands in for the app server's feedback inbox (POST, form message): keeps the user's feedback about the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the message in {@link State#feedback}, with the calling account when the app sends its
 * token, and answers {"body": {"status": "success"}}; an empty message answers {"body": {"status":
 * "error", "error"}}.
 */
final class FeedbackEndpoint implements HttpHandler {
  private final State state;

  FeedbackEndpoint(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Map.of("error", Map.of("message", "Use POST")));
      return;
    }
    String message = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("message");
    if (message == null || message.trim().isEmpty()) {
      Http.send(exchange, 200, Map.of("body", Map.of("status", "error", "error", "The feedback is empty.")));
      return;
    }
    synchronized (state) {
      Map<String, Object> caller = Http.caller(state, exchange);
      Map<String, Object> feedback = new LinkedHashMap<>();
      feedback.put("message", message);
      feedback.put("accountId", caller != null ? caller.get("id") : null);
      feedback.put("receivedAt", State.now());
      state.feedback.add(feedback);
    }
    Http.send(exchange, 200, Map.of("body", Map.of("status", "success")));
  }
}
