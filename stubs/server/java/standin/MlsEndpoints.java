// Stands in for the agent's MLS (Matrix or Paragon) as the app's MLS API reaches it: the MLS login, and the agent's MLS contacts and carts (POST, form fields).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Paths under /mls, all POST with form fields:
 * <ul>
 * <li>/mls/login (username, password): checked against the MLS login an agent has (seed
 * mlsCredentials). Answers {"body": {status, session, agent, features}}; a refusal answers 401
 * {"error": {"type": "mls-login", "message", "loginForm"}}.</li>
 * <li>Every other path needs the session of a login ("session"); without a valid one it answers
 * 401 {"error": {"type": "mls-session", ...}}:
 * /mls/contacts (the agent's MLS contacts), /mls/contacts/detail (id: with its carts, saved
 * searches and auto emails), /mls/contacts/add and /mls/contacts/update (id, firstName, lastName,
 * email, homePhone, workPhone, cellPhone: names required, a valid email when given, at least one
 * valid phone), /mls/contacts/delete (id), /mls/carts (the agent's own carts), /mls/carts/listings
 * (id: a cart's listings, or the listings a saved search or auto email matches now).</li>
 * </ul>
 * MLS contacts start as the agent's seeded mlsContacts of its MLS, carts as its mlsCarts.
 */
final class MlsEndpoints implements HttpHandler {
  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

  private final State state;
  /** session -> agent id */
  private final Map<String, String> sessions = new HashMap<>();
  /** agent id -> the MLS contacts, then the carts (loaded from the seed on first use) */
  private final Map<String, List<Map<String, Object>>> contacts = new HashMap<>();
  private final Map<String, List<Map<String, Object>>> carts = new HashMap<>();
  private int lastId;

  MlsEndpoints(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String path = exchange.getRequestURI().getPath();
    synchronized (state) {
      if ("/mls/login".equals(path)) {
        login(exchange, form.get("username"), form.get("password"));
        return;
      }
      String agentId = sessions.get(form.get("session"));
      if (agentId == null) {
        Http.send(exchange, 401, Map.of("error", refusal("mls-session", "Your MLS session has ended. Log in to your MLS again.", null, null)));
        return;
      }
      List<Map<String, Object>> agentContacts = contactsOf(agentId);
      Map<String, Object> contact = form.get("id") != null ? find(agentContacts, form.get("id")) : null;
      switch (path) {
        case "/mls/contacts":
          Http.send(exchange, 200, body("contacts", agentContacts.stream().map(MlsEndpoints::summary).collect(Collectors.toList())));
          break;
        case "/mls/contacts/detail":
          if (contact == null) {
            notFound(exchange, "No contact has this id.");
          } else {
            Http.send(exchange, 200, body("contact", details(agentId, contact)));
          }
          break;
        case "/mls/contacts/add":
        case "/mls/contacts/update":
          boolean add = path.endsWith("add");
          String problem = invalid(form);
          if (!add && contact == null) {
            notFound(exchange, "No contact has this id.");
          } else if (problem != null) {
            Http.send(exchange, 400, Map.of("error", Map.of("type", "invalid", "message", problem)));
          } else {
            if (add) {
              contact = new LinkedHashMap<>();
              contact.put("id", "M-" + (++lastId));
              agentContacts.add(contact);
            }
            for (String key : List.of("firstName", "lastName", "email", "homePhone", "workPhone", "cellPhone")) {
              String value = form.get(key);
              contact.put(key, value == null || value.trim().isEmpty() ? null : value.trim());
            }
            Http.send(exchange, 200, body("contact", details(agentId, contact)));
          }
          break;
        case "/mls/contacts/delete":
          if (contact == null) {
            notFound(exchange, "No contact has this id.");
          } else {
            agentContacts.remove(contact);
            Object contactId = contact.get("id");
            cartsOf(agentId).removeIf(cart -> contactId.equals(cart.get("contactRefId")));
            Http.send(exchange, 200, body("status", "success"));
          }
          break;
        case "/mls/carts":
          Http.send(exchange, 200, body("carts", cartsOf(agentId).stream().filter(cart -> cart.get("contactRefId") == null)
              .map(this::cartSummary).collect(Collectors.toList())));
          break;
        case "/mls/carts/listings":
          Map<String, Object> cart = find(cartsOf(agentId), form.get("id"));
          if (cart == null) {
            notFound(exchange, "No cart has this id.");
          } else {
            Http.send(exchange, 200, body("listingIds", listingIds(cart)));
          }
          break;
        default:
          notFound(exchange, "No such MLS path: " + path);
      }
    }
  }

  private void login(HttpExchange exchange, String username, String password) throws IOException {
    for (Map<String, Object> agent : state.agents) {
      Map<String, Object> logins = State.map(agent.get("mlsCredentials"));
      for (String system : logins != null ? logins.keySet() : List.<String>of()) {
        if (username != null && username.equals(State.str(State.map(logins.get(system)), "username"))) {
          String problem = state.checkMls(agent, system, username, password);
          if (problem != null) {
            Http.send(exchange, 401, Map.of("error", refusal("mls-login", problem, system, username)));
            return;
          }
          String session = state.newEntryId("mls-session");
          sessions.put(session, State.str(agent, "id"));
          Map<String, Object> mlsAgent = new LinkedHashMap<>();
          mlsAgent.put("agentId", agent.get("id"));
          mlsAgent.put("username", username);
          mlsAgent.put("firstName", agent.get("firstName"));
          mlsAgent.put("lastName", agent.get("lastName"));
          mlsAgent.put("email", agent.get("email"));
          Map<String, Object> features = new LinkedHashMap<>();
          features.put("contactEditing", true);
          features.put("contactDeleting", true);
          features.put("emailRequired", false);
          features.put("phoneRequired", true);
          features.put("savedSearches", true);
          features.put("autoEmails", "matrix".equals(system));
          features.put("cartPaging", false);
          Map<String, Object> body = new LinkedHashMap<>();
          body.put("status", "success");
          body.put("session", session);
          body.put("agent", mlsAgent);
          body.put("features", features);
          Http.send(exchange, 200, Map.of("body", body));
          return;
        }
      }
    }
    Http.send(exchange, 401, Map.of("error", refusal("mls-login", "No MLS account has this user name.", null, username)));
  }

  /** The refusal, with the login form to show again: titles of the MLS, the user name, the message. */
  private static Map<String, Object> refusal(String type, String message, String system, String username) {
    String name = system == null ? "MLS" : system.substring(0, 1).toUpperCase() + system.substring(1);
    Map<String, Object> form = new LinkedHashMap<>();
    form.put("title", name + " login");
    form.put("username-label", name + " user name");
    form.put("password-label", name + " password");
    form.put("username", username);
    form.put("error-message", message);
    Map<String, Object> error = new LinkedHashMap<>();
    error.put("type", type);
    error.put("message", message);
    error.put("loginForm", form);
    return error;
  }

  /** Null when the contact's fields are acceptable, else why not. */
  private static String invalid(Map<String, String> form) {
    if (blank(form.get("firstName")) || blank(form.get("lastName"))) {
      return "A contact needs a first and a last name.";
    }
    if (!blank(form.get("email")) && !EMAIL.matcher(form.get("email").trim()).matches()) {
      return "The email address is not valid.";
    }
    boolean anyPhone = false;
    for (String key : List.of("homePhone", "workPhone", "cellPhone")) {
      String phone = form.get(key);
      if (!blank(phone)) {
        String digits = phone.split("x", 2)[0].replaceAll("\\D", "");
        if (digits.length() != 10 && !(digits.length() == 11 && digits.startsWith("1"))) {
          return "The phone number " + phone + " is not valid.";
        }
        anyPhone = true;
      }
    }
    return anyPhone ? null : "A contact needs at least one phone number.";
  }

  private List<Map<String, Object>> contactsOf(String agentId) {
    return contacts.computeIfAbsent(agentId, id -> {
      List<Map<String, Object>> list = new ArrayList<>();
      Map<String, Object> seeded = State.map(state.agent(id).get("mlsContacts"));
      for (Object system : seeded != null ? seeded.values() : List.of()) {
        for (Map<String, Object> mlsContact : State.list(system)) {
          Map<String, Object> contact = new LinkedHashMap<>();
          contact.put("id", State.str(State.list(mlsContact.get("sources")).get(0), "refId"));
          contact.put("firstName", mlsContact.get("firstName"));
          contact.put("lastName", mlsContact.get("lastName"));
          List<Map<String, Object>> emails = State.list(mlsContact.get("emailAddresses"));
          contact.put("email", emails.isEmpty() ? null : emails.get(0).get("emailAddress"));
          for (Map<String, Object> phone : State.list(mlsContact.get("phoneNumbers"))) {
            String field = State.str(phone, "fieldName");
            String key = "mobile".equals(field) || "cell".equals(field) ? "cellPhone"
                : "work".equals(field) || "office".equals(field) ? "workPhone" : "homePhone";
            contact.putIfAbsent(key, phone.get("phoneNumber"));
          }
          list.add(contact);
        }
      }
      return list;
    });
  }

  private List<Map<String, Object>> cartsOf(String agentId) {
    return carts.computeIfAbsent(agentId, id -> new ArrayList<>(State.list(state.agent(id).get("mlsCarts"))));
  }

  private static Map<String, Object> summary(Map<String, Object> contact) {
    return new LinkedHashMap<>(contact);
  }

  private Map<String, Object> details(String agentId, Map<String, Object> contact) {
    Map<String, Object> details = summary(contact);
    Map<String, String> keys = Map.of("cart", "carts", "savedSearch", "savedSearches", "autoEmail", "autoEmails");
    keys.values().forEach(key -> details.put(key, new ArrayList<>()));
    for (Map<String, Object> cart : cartsOf(agentId)) {
      if (contact.get("id").equals(cart.get("contactRefId"))) {
        ((List<Object>) details.get(keys.get(State.str(cart, "type")))).add(cartSummary(cart));
      }
    }
    return details;
  }

  private Map<String, Object> cartSummary(Map<String, Object> cart) {
    Map<String, Object> summary = new LinkedHashMap<>();
    summary.put("id", cart.get("id"));
    summary.put("name", cart.get("name"));
    summary.put("type", cart.get("type"));
    summary.put("count", listingIds(cart).size());
    return summary;
  }

  /** A cart's listings; for a saved search or an auto email, the listings its criteria match now. */
  private List<String> listingIds(Map<String, Object> cart) {
    if (cart.get("criteria") == null) {
      return new ArrayList<>((List<String>) cart.get("listings"));
    }
    return state.listings.stream().filter(listing -> State.matches(listing, State.map(cart.get("criteria"))))
        .map(listing -> State.str(listing, "uid")).collect(Collectors.toList());
  }

  private static Map<String, Object> find(List<Map<String, Object>> records, String id) {
    return records.stream().filter(record -> String.valueOf(record.get("id")).equals(id)).findFirst().orElse(null);
  }

  private static Map<String, Object> body(String key, Object value) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put(key, value);
    return Map.of("body", body);
  }

  private static void notFound(HttpExchange exchange, String message) throws IOException {
    Http.send(exchange, 404, Map.of("error", Map.of("type", "not-found", "message", message)));
  }

  private static boolean blank(String value) {
    return value == null || value.trim().isEmpty();
  }
}
