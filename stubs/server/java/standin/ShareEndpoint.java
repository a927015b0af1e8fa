// Stands in for the app server's agent share texts (POST, form agent_id; the app's ShareRequest): the texts that share the app under an agent's name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers {"body": {title, displayText, socialText, htmlText}} built from the seeded agent; each
 * text links to the agent's app page, {server}/app/{agent's username}. An unknown agent answers
 * 404 and a missing agent_id 400, both as {"error": {"message"}}.
 */
final class ShareEndpoint implements HttpHandler {
  private final State state;

  ShareEndpoint(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Map.of("error", Map.of("message", "Use POST")));
      return;
    }
    String agentId = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("agent_id");
    if (agentId == null || agentId.isEmpty()) {
      Http.send(exchange, 400, Map.of("error", Map.of("message", "agent_id is required")));
      return;
    }
    Map<String, Object> agent;
    synchronized (state) {
      agent = state.agent(agentId);
      agent = agent != null ? State.copy(agent) : null;
    }
    if (agent == null) {
      Http.send(exchange, 404, Map.of("error", Map.of("message", "Unknown agent " + agentId)));
      return;
    }
    String name = (State.str(agent, "firstName") + " " + State.str(agent, "lastName")).trim();
    String office = State.str(agent, "officeName");
    String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/app/" + State.str(agent, "username");
    Map<String, Object> texts = new LinkedHashMap<>();
    texts.put("title", "Search homes with " + name);
    texts.put("displayText", "Search homes for sale with " + name + (office != null ? " of " + office : "") + ": " + link);
    texts.put("socialText", "Find your next home with " + name + ": " + link);
    texts.put("htmlText", "<p>Search homes for sale with <b>" + html(name) + "</b>" + (office != null ? " of " + html(office) : "")
        + ".</p><p><a href=\"" + html(link) + "\">Get the app</a></p>");
    Http.send(exchange, 200, Map.of("body", texts));
  }

  private static String html(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
