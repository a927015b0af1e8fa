// Stands in for the app server's agent login (POST, form username/password), with its subscription and trial gate.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers {"body": login} for a success or a wrong password, and {"error": {"type":
 * "subscription", "code", ...}} with 402 when the agent's subscription refuses the login: code 0
 * no subscription (a trial may be started), 1 the trial has ended, 2 the subscription has ended.
 */
final class LoginEndpoint implements HttpHandler {
  private final State state;

  LoginEndpoint(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    synchronized (state) {
      Map<String, Object> account = state.accountByUsername(form.get("username"));
      if (account == null && form.get("username") != null) {
        // The app keeps the agent's user name from the login's answer and offers it next time.
        Map<String, Object> agent = state.agents.stream()
            .filter(a -> form.get("username").equalsIgnoreCase(State.str(a, "username"))).findFirst().orElse(null);
        account = agent != null ? state.accountOfAgent(State.str(agent, "id")) : null;
      }
      if (account == null || !String.valueOf(account.get("password")).equals(form.get("password"))) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "error");
        body.put("errorType", 1);
        body.put("errorMessage", "Invalid username or password.");
        Http.send(exchange, 200, Map.of("body", body));
        return;
      }
      Map<String, Object> agent = state.agent(State.str(account, "agentId"));
      if (agent == null) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "error");
        body.put("errorType", 2);
        body.put("errorMessage", "This account is not an agent account.");
        Http.send(exchange, 200, Map.of("body", body));
        return;
      }
      Integer code = subscriptionError(State.map(account.get("subscription")));
      if (code != null) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("type", "subscription");
        error.put("code", code);
        error.put("email", agent.get("email"));
        error.put("message", code == 0 ? "This account has no subscription."
            : code == 1 ? "Your trial has ended." : "Your subscription has ended.");
        Http.send(exchange, 402, Map.of("error", error));
        return;
      }
      Map<String, Object> agentInfo = new LinkedHashMap<>();
      agentInfo.put("username", agent.get("username"));
      agentInfo.put("agentId", agent.get("id"));
      agentInfo.put("numericAgentId", agent.get("id"));
      agentInfo.put("role", "agent");
      agentInfo.put("email", agent.get("email"));
      agentInfo.put("firstName", agent.get("firstName"));
      agentInfo.put("lastName", agent.get("lastName"));
      agentInfo.put("uuid", "agent-" + agent.get("id"));
      agentInfo.put("mlsIds", agent.getOrDefault("mlsIds", List.of()));
      Map<String, Object> body = new LinkedHashMap<>();
      body.put("status", "success");
      body.put("apiToken", account.get("apiToken"));
      body.put("sessionId", state.newEntryId("session"));
      body.put("agent", agentInfo);
      Http.send(exchange, 200, Map.of("body", body));
    }
  }

  /** Null when the subscription lets the agent in: an active one, or a trial still in its term. */
  static Integer subscriptionError(Map<String, Object> subscription) {
    String status = subscription != null ? State.str(subscription, "state") : "none";
    switch (status) {
      case "active":
        return null;
      case "trial":
        return State.num(subscription, "trialEndsAt") > System.currentTimeMillis() ? null : 1;
      case "expired":
        return 2;
      default:
        return 0;
    }
  }

  static Map<String, String> form(String body) {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }
}
