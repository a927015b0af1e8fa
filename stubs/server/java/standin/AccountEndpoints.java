// Stands in for the app server's user accounts: consumer login, registration, password reset and the start of an agent's trial (POST, form fields).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Paths under /account, all POST with form fields:
 * <ul>
 * <li>/account/login (username = username or email, password; no password when the app does not
 * require one): {"body": login}, status "success" with sessionId, apiToken and the account, or
 * "error" with errorType 1 (the account needs a password) or 2 (wrong username or password).
 * Consumer accounts only: agents log in at /login/verify, through their subscription gate.</li>
 * <li>/account/register (the registration form's fields: first_name/last_name or fname/name or
 * fullname, email_address or email_address_1, optional username, password, phone, agent_id,
 * termsofuse): a new consumer account, and a verification mail. The same username or email with
 * the same password again is the repeat of a consumer's registration: its verification mail is sent
 * again. A username or email that another account uses is refused.</li>
 * <li>/account/password/reset (email): a reset mail to an address that an account uses.</li>
 * <li>/account/trial (username, email): the trial of an agent account that never had a trial or a
 * subscription, for {@link #TRIAL_TERM_MS}; a refusal answers {"error": {"type": "trial",
 * "message"}}.</li>
 * </ul>
 * Registration and reset answer {"body": {"status": "success"|"error", ...}}, with the error's
 * message in "error" (and "errorTitle").
 */
final class AccountEndpoints implements HttpHandler {
  /** The term of a trial: 14 days. */
  static final long TRIAL_TERM_MS = 14 * 86_400_000L;
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  private static final Pattern PASSWORD = Pattern.compile("[a-zA-Z0-9]{6,25}");

  private final State state;

  AccountEndpoints(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Map.of("error", Map.of("message", "Use POST")));
      return;
    }
    Map<String, String> form = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    synchronized (state) {
      switch (path) {
        case "/account/login":
          Http.send(exchange, 200, Map.of("body", login(form)));
          break;
        case "/account/register":
          Http.send(exchange, 200, Map.of("body", register(form)));
          break;
        case "/account/password/reset":
          Http.send(exchange, 200, Map.of("body", resetPassword(form.get("email"))));
          break;
        case "/account/trial":
          startTrial(exchange, form.get("username"), form.get("email"));
          break;
        default:
          Http.send(exchange, 404, Map.of("error", Map.of("message", "No such account path: " + path)));
      }
    }
  }

  private Map<String, Object> login(Map<String, String> form) {
    Map<String, Object> account = consumer(form.get("username"));
    String password = form.get("password");
    String expected = State.str(account, "password");
    if (account != null && expected != null && (password == null || password.isEmpty())) {
      return loginError(1, "Enter the password of this account.");
    }
    if (account == null || (expected != null && !expected.equals(password))) {
      return loginError(2, "Invalid username or password.");
    }
    Map<String, Object> user = new LinkedHashMap<>();
    for (String key : List.of("username", "email", "firstName", "lastName", "linkedAgentId")) {
      if (account.get(key) != null) {
        user.put(key.equals("linkedAgentId") ? "agentId" : key, account.get(key));
      }
    }
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", "success");
    body.put("sessionId", state.newEntryId("session"));
    body.put("apiToken", account.get("apiToken"));
    body.put("account", user);
    return body;
  }

  private static Map<String, Object> loginError(int type, String message) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", "error");
    body.put("errorType", type);
    body.put("errorMessage", message);
    return body;
  }

  private Map<String, Object> register(Map<String, String> form) {
    String email = trimmed(form.get("email_address") != null ? form.get("email_address") : form.get("email_address_1"));
    String username = trimmed(form.get("username")) != null ? trimmed(form.get("username")) : email;
    String password = form.get("password");
    Map<String, Object> existing = consumer(username);
    if (existing != null && password != null && password.equals(State.str(existing, "password"))) {
      mail(State.str(existing, "email"), "verification", List.of(State.str(existing, "username")));
      return status("success", "message", "The verification email has been sent again.");
    }
    String first = trimmed(form.get("first_name") != null ? form.get("first_name") : form.get("fname"));
    String last = trimmed(form.get("last_name") != null ? form.get("last_name") : form.get("name"));
    String fullName = trimmed(form.get("fullname"));
    if (fullName != null && first == null && last == null) {
      int space = fullName.lastIndexOf(' ');
      first = space > 0 ? fullName.substring(0, space) : fullName;
      last = space > 0 ? fullName.substring(space + 1) : null;
    }
    if (first == null || (last == null && fullName == null)) {
      return refusal("Missing information", "Enter your first and last name.");
    }
    if (email == null || !EMAIL.matcher(email).matches()) {
      return refusal("Missing information", "Enter a valid email address.");
    }
    if (password != null && !PASSWORD.matcher(password).matches()) {
      return refusal("Invalid password", "The password must be 6 to 25 letters or digits.");
    }
    if (state.accountByUsername(username) != null || !withEmail(email).isEmpty()) {
      return refusal("Account exists", "An account already exists for " + (state.accountByUsername(username) != null ? username : email) + ".");
    }
    String agentId = trimmed(form.get("agent_id"));
    Map<String, Object> account = new LinkedHashMap<>();
    account.put("id", state.accounts.stream().mapToLong(a -> State.num(a, "id")).max().orElse(0) + 1);
    account.put("username", username);
    account.put("password", password);
    account.put("agentId", null);
    account.put("apiToken", "tok-" + UUID.randomUUID());
    account.put("email", email);
    account.put("firstName", first);
    account.put("lastName", last);
    account.put("phone", trimmed(form.get("phone")));
    account.put("linkedAgentId", agentId != null && state.agent(agentId) != null ? agentId : null);
    account.put("termsAccepted", "1".equals(form.get("termsofuse")));
    account.put("subscription", new LinkedHashMap<>(Map.of("state", "none")));
    state.accounts.add(account);
    mail(email, "verification", List.of(username));
    Map<String, Object> body = status("success", "message", "Your account has been created.");
    if (account.get("linkedAgentId") != null) {
      body.put("agentId", account.get("linkedAgentId"));
    }
    return body;
  }

  private Map<String, Object> resetPassword(String email) {
    List<Map<String, Object>> accounts = email == null ? List.of() : withEmail(email.trim());
    if (accounts.isEmpty()) {
      return refusal("Unknown email", "No account uses this email address.");
    }
    mail(email.trim(), "password-reset", accounts.stream().map(a -> State.str(a, "username")).collect(Collectors.toList()));
    return status("success", "message", "A link to reset your password has been sent to " + email.trim() + ".");
  }

  private void startTrial(HttpExchange exchange, String username, String email) throws IOException {
    Map<String, Object> account = state.accountByUsername(username);
    if (account == null && username != null) {
      Map<String, Object> agent = state.agents.stream()
          .filter(a -> username.equalsIgnoreCase(State.str(a, "username"))).findFirst().orElse(null);
      account = agent != null ? state.accountOfAgent(State.str(agent, "id")) : null;
    }
    if (account == null || state.agent(State.str(account, "agentId")) == null) {
      Http.send(exchange, 404, Map.of("error", Map.of("type", "trial", "message", "No agent account has this username.")));
      return;
    }
    if (email == null || !EMAIL.matcher(email.trim()).matches()) {
      Http.send(exchange, 400, Map.of("error", Map.of("type", "trial", "message", "Enter a valid email address.")));
      return;
    }
    Map<String, Object> subscription = State.map(account.get("subscription"));
    if (subscription != null && !"none".equals(State.str(subscription, "state"))) {
      Http.send(exchange, 409, Map.of("error", Map.of("type", "trial", "message", "This account has already had a trial or a subscription.")));
      return;
    }
    Map<String, Object> trial = new LinkedHashMap<>();
    trial.put("state", "trial");
    trial.put("trialEndsAt", System.currentTimeMillis() + TRIAL_TERM_MS);
    trial.put("trialEmail", email.trim());
    account.put("subscription", trial);
    Http.send(exchange, 200, Map.of("body", Map.of("status", "success", "trialEndsAt", trial.get("trialEndsAt"))));
  }

  /** The consumer account (no agent) with this username or email address, or null. */
  private Map<String, Object> consumer(String usernameOrEmail) {
    if (usernameOrEmail == null) {
      return null;
    }
    Map<String, Object> account = state.accountByUsername(usernameOrEmail);
    if (account == null) {
      account = state.accounts.stream()
          .filter(a -> usernameOrEmail.equalsIgnoreCase(State.str(a, "email"))).findFirst().orElse(null);
    }
    return account != null && account.get("agentId") == null ? account : null;
  }

  /** The accounts that use this email address: a consumer's own, or an agent account's agent's. */
  private List<Map<String, Object>> withEmail(String email) {
    return state.accounts.stream()
        .filter(a -> email.equalsIgnoreCase(State.str(a, "email"))
            || email.equalsIgnoreCase(State.str(state.agent(State.str(a, "agentId")), "email")))
        .collect(Collectors.toList());
  }

  private void mail(String to, String kind, List<String> usernames) {
    Map<String, Object> mail = new LinkedHashMap<>();
    mail.put("to", to);
    mail.put("kind", kind);
    mail.put("usernames", usernames);
    mail.put("sentAt", State.now());
    state.mails.add(mail);
  }

  private static Map<String, Object> refusal(String title, String message) {
    Map<String, Object> body = status("error", "error", message);
    body.put("errorTitle", title);
    return body;
  }

  private static Map<String, Object> status(String status, String key, String message) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("status", status);
    body.put(key, message);
    return body;
  }

  private static String trimmed(String value) {
    return value == null || value.trim().isEmpty() ? null : value.trim();
  }
}
