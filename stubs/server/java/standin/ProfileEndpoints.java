// Stands in for the app server's agent profile and branding paths: the agent roster (GET /agents), an agent's
// profile (GET /agent/{id}), the agent's photo (POST /homespotter/update_profile_photo/{code}, GET /agent/photo/{id}), the brand prompt
// (POST /account/brandprompt/{code}) and the account's branded agent (POST /account/update/{code}).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileEndpoints implements HttpHandler {
  private final State state;

  ProfileEndpoints(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    if (path.equals("/agents") && method.equals("GET")) {
      roster(exchange);
    } else if (path.startsWith("/agent/photo/") && method.equals("GET")) {
      photo(exchange, path.substring("/agent/photo/".length()));
    } else if (path.startsWith("/agent/") && method.equals("GET")) {
      profile(exchange, path.substring("/agent/".length()));
    } else if (path.startsWith("/homespotter/update_profile_photo/") && method.equals("POST")) {
      updatePhoto(exchange);
    } else if (path.startsWith("/account/brandprompt/") && method.equals("POST")) {
      brandPrompt(exchange, path.substring("/account/brandprompt/".length()));
    } else if (path.startsWith("/account/update/") && method.equals("POST")) {
      updateAccount(exchange, path.substring("/account/update/".length()));
    } else {
      Http.send(exchange, 404, Http.error("No such path"));
    }
  }

  /** The app server's answer envelope. */
  private static Map<String, Object> body(Object body) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("body", body);
    return answer;
  }

  private static Map<String, Object> failure(String message) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("error", Map.of("message", message));
    return answer;
  }

  private void profile(HttpExchange exchange, String agentId) throws IOException {
    Map<String, Object> agent = state.agent(agentId);
    if (agent == null) {
      Http.send(exchange, 404, failure("No agent " + agentId));
      return;
    }
    Map<String, Object> profile = new LinkedHashMap<>();
    synchronized (state) {
      profile.put("agentId", State.str(agent, "id"));
      profile.put("mlsAgentId", agent.get("mlsAgentId"));
      profile.put("firstName", agent.get("firstName"));
      profile.put("lastName", agent.get("lastName"));
      profile.put("photoUrl", agent.get("photoUrl"));
      profile.put("email", agent.get("email"));
      profile.put("phone", agent.get("phone"));
      profile.put("officeName", agent.get("officeName"));
      profile.put("licenseNumber", agent.get("licenseNumber"));
      profile.put("idxDisabled", Boolean.TRUE.equals(agent.get("idxDisabled")));
    }
    Http.send(exchange, 200, body(profile));
  }

  /**
   * The seeded agents as the roster lists them: the chat id of the agent's account (hsAgentId, "u-" and the
   * account id), phone and email as extras; the listings button only for an agent who lists homes.
   */
  private void roster(HttpExchange exchange) throws IOException {
    List<Map<String, Object>> roster = new ArrayList<>();
    synchronized (state) {
      for (Map<String, Object> agent : state.agents) {
        String id = State.str(agent, "id");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("agentId", id);
        for (Map<String, Object> account : state.accounts) {
          if (id.equals(State.str(account, "agentId"))) {
            entry.put("hsAgentId", "u-" + State.str(account, "id"));
          }
        }
        for (String key : List.of("mlsAgentId", "firstName", "lastName", "photoUrl", "licenseNumber", "officeName")) {
          entry.put(key, agent.get(key));
        }
        entry.put("brandingAllowed", true);
        entry.put("myListingsEnabled", state.listings.stream().anyMatch(listing -> id.equals(State.str(listing, "agentId"))));
        entry.put("extras", List.of(Map.of("key", "Phone", "value", agent.get("phone")), Map.of("key", "Email", "value", agent.get("email"))));
        roster.add(entry);
      }
    }
    Http.send(exchange, 200, body(roster));
  }

  private void photo(HttpExchange exchange, String agentId) throws IOException {
    Map<String, Object> agent = state.agent(agentId);
    byte[] png = agent != null ? (byte[]) agent.get("photoPng") : null;
    if (png == null) {
      Http.send(exchange, 404, failure("No photo"));
      return;
    }
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, png.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(png);
    }
  }

  /**
   * The signed-in agent's new photo: the "agent_photo" part of a multipart form, a PNG. The agent's
   * photo address changes with each upload.
   */
  private void updatePhoto(HttpExchange exchange) throws IOException {
    Map<String, Object> account = Http.caller(state, exchange);
    Map<String, Object> agent = account != null ? state.agent(State.str(account, "agentId")) : null;
    if (agent == null) {
      Http.send(exchange, 401, failure("Sign in as an agent to change the profile photo"));
      return;
    }
    byte[] png = part(exchange, "agent_photo");
    if (png == null || png.length < 8 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
      Http.send(exchange, 400, failure("agent_photo must be a PNG image"));
      return;
    }
    String photoUrl;
    synchronized (state) {
      long version = State.num(agent, "photoVersion") + 1;
      agent.put("photoVersion", version);
      agent.put("photoPng", png);
      photoUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/agent/photo/" + State.str(agent, "id")
          + "?v=" + version;
      agent.put("photoUrl", photoUrl);
    }
    Http.send(exchange, 200, body(Map.of("success", true, "photoUrl", photoUrl)));
  }

  /** The bytes of the named part of a multipart/form-data body; null when there is none. */
  private static byte[] part(HttpExchange exchange, String name) throws IOException {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    int at = type != null ? type.indexOf("boundary=") : -1;
    if (at < 0) {
      return null;
    }
    byte[] boundary = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
    byte[] data = exchange.getRequestBody().readAllBytes();
    int start = indexOf(data, boundary, 0);
    while (start >= 0) {
      int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int next = indexOf(data, boundary, start + boundary.length);
      if (headersEnd < 0 || next < 0) {
        return null;
      }
      String headers = new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1);
      if (headers.contains("name=\"" + name + "\"")) {
        int from = headersEnd + 4;
        int to = next - 2; // the CRLF before the boundary
        byte[] content = new byte[to - from];
        System.arraycopy(data, from, content, 0, content.length);
        return content;
      }
      start = next;
    }
    return null;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /** The account the form's email_address (user name) and password sign in to; null otherwise. */
  private Map<String, Object> signedIn(Map<String, String> form) {
    Map<String, Object> account = state.accountByUsername(form.get("email_address"));
    return account != null && State.str(account, "password").equals(form.get("password")) ? account : null;
  }

  /** A user with no account (the app sends empty credentials) may choose or remove an agent too. */
  private static boolean noAccount(Map<String, String> form) {
    return form.getOrDefault("email_address", "").isEmpty();
  }

  /**
   * The texts of the prompt that confirms a change of the account's agent: to the agent in agent_id, or, without
   * one, the removal of the account's agent.
   */
  private void brandPrompt(HttpExchange exchange, String code) throws IOException {
    Map<String, String> form = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    Map<String, Object> account = signedIn(form);
    if (account == null && !noAccount(form)) {
      Http.send(exchange, 401, failure("The email address or password is not correct"));
      return;
    }
    Map<String, Object> confirm = new LinkedHashMap<>();
    if (form.get("agent_id") != null) {
      Map<String, Object> agent = state.agent(form.get("agent_id"));
      if (agent == null) {
        Http.send(exchange, 404, failure("No agent " + form.get("agent_id")));
        return;
      }
      String name = State.str(agent, "firstName") + " " + State.str(agent, "lastName");
      confirm.put("title", "Set " + name + " as your agent?");
      confirm.put("message", name + " of " + State.str(agent, "officeName") + " will see your saved homes and searches.");
    } else {
      confirm.put("title", "Remove your agent?");
      confirm.put("message", "You will see the " + code + " app without an agent.");
    }
    confirm.put("ok_button", "OK");
    confirm.put("cancel_button", "Cancel");
    Http.send(exchange, 200, body(Map.of("confirm", confirm)));
  }

  /**
   * Sets the account's branded agent (agent_id; none removes it) and answers the brand the account is now under:
   * the agent's brand "{code}-{agentId}", or the app's own code without an agent. Without an account nothing is kept.
   */
  private void updateAccount(HttpExchange exchange, String code) throws IOException {
    Map<String, String> form = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    Map<String, Object> account = signedIn(form);
    if (account == null && !noAccount(form)) {
      Http.send(exchange, 401, failure("The email address or password is not correct"));
      return;
    }
    String agentId = form.get("agent_id");
    if (agentId != null && state.agent(agentId) == null) {
      Http.send(exchange, 404, failure("No agent " + agentId));
      return;
    }
    synchronized (state) {
      if (account != null && agentId != null) {
        account.put("brandedAgentId", agentId);
      } else if (account != null) {
        account.remove("brandedAgentId");
      }
    }
    Http.send(exchange, 200, body(Map.of("brand", agentId != null ? code + "-" + agentId : code)));
  }
}
