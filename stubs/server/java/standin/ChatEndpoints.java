// Stands in for the chat server (mraChatServerUrl = {server}/chat; the app's chat.ChatManager): conversations, messages and unread marks, contacts, name verification, push devices and chat on-boarding.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Every call but on-boarding's first steps needs the caller's api token (else 401). A participant is
 * an account (id = the account's id, uuid "u-" + id) or a phone contact (id = the number's digits).
 * A message is unread for each participant other than its sender until that participant marks the
 * conversation read. A conversation deleted by a participant is hidden from them until a new
 * message comes. Each message sent to an account with a verified chat device, and each device
 * registration (its verification-token), is recorded in state.pushes, and on-boarding codes in
 * state.texts: what the device and the phone would receive.
 */
final class ChatEndpoints implements HttpHandler {
  private final State state;
  private final Random random = new Random();
  /** Chat devices: accountId, token, verificationToken, verified. */
  private final List<Map<String, Object>> devices = new ArrayList<>();
  /** On-boarding in progress by session: kind, firstName, lastName, email, password, phone, code. */
  private final Map<String, Map<String, Object>> sessions = new HashMap<>();
  private long lastMessageId;
  private long lastConversationId;

  ChatEndpoints(State state) {
    this.state = state;
    synchronized (state) {
      for (Map<String, Object> conversation : state.chatConversations) {
        lastConversationId = Math.max(lastConversationId, Long.parseLong(State.str(conversation, "id").substring(2)));
        List<Map<String, Object>> participants = new ArrayList<>();
        for (Map<String, Object> participant : State.list(conversation.get("participants"))) {
          participants.add(participant.containsKey("account") ? accountParticipant(State.str(participant, "account")) : participant);
        }
        conversation.put("participants", participants);
        conversation.put("deletedFor", new ArrayList<String>());
        for (Map<String, Object> message : State.list(conversation.get("messages"))) {
          message.put("id", "m-" + (++lastMessageId));
          message.put("conversationId", conversation.get("id"));
          message.put("sentAt", Instant.parse(State.str(message, "sentAt")).toEpochMilli());
          Set<String> readBy = new LinkedHashSet<>();
          readBy.add(State.str(message, "from"));
          if (!Boolean.TRUE.equals(message.remove("unread"))) {
            participants.forEach(p -> readBy.add(State.str(p, "id")));
          }
          message.put("readBy", new ArrayList<>(readBy));
        }
      }
    }
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring("/chat".length());
    String method = exchange.getRequestMethod();
    synchronized (state) {
      if (path.equals("/onboarding")) {
        if ("GET".equals(method)) {
          Http.send(exchange, 200, onboardingConfig());
        } else {
          Http.send(exchange, 200, onboardingStep(Http.readJson(exchange), Http.caller(state, exchange)));
        }
        return;
      }
      Map<String, Object> caller = Http.caller(state, exchange);
      if (caller == null) {
        Http.send(exchange, 401, Map.of("error", Map.of("message", "Please sign in to chat")));
        return;
      }
      String me = State.str(caller, "id");
      if (path.equals("/account") && "GET".equals(method)) {
        Map<String, Object> user = participantJson(accountParticipant(me));
        Http.send(exchange, 200, Map.of("user", user, "verified", State.str(user, "phone") != null));
      } else if (path.equals("/conversations") && "GET".equals(method)) {
        Http.send(exchange, 200, conversations(caller));
      } else if (path.equals("/conversations/find") && "POST".equals(method)) {
        Map<String, Object> body = Http.readJson(exchange);
        Map<String, Object> found = find(me, body);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("conversation", found == null ? null : conversationJson(found, me, 0, (int) State.num(body, "limit")));
        Http.send(exchange, 200, answer);
      } else if (path.matches("/conversations/[^/]+(/messages|/read)?")) {
        String[] parts = path.split("/");
        Map<String, Object> conversation = conversation(parts[2], me);
        if (conversation == null) {
          Http.send(exchange, 404, Map.of("error", Map.of("message", "No such conversation")));
        } else if (parts.length == 3 && "DELETE".equals(method)) {
          deletedFor(conversation).add(me);
          Http.send(exchange, 200, Map.of("deleted", true));
        } else if (parts.length == 4 && parts[3].equals("read") && "POST".equals(method)) {
          for (Map<String, Object> message : messages(conversation)) {
            List<String> readBy = readBy(message);
            if (!readBy.contains(me)) readBy.add(me);
          }
          Http.send(exchange, 200, Map.of("conversation", conversationJson(conversation, me, 0, 1)));
        } else if (parts.length == 4 && parts[3].equals("messages") && "GET".equals(method)) {
          Map<String, String> query = Http.query(exchange);
          int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
          int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
          Http.send(exchange, 200, Map.of("conversation", conversationJson(conversation, me, offset, limit)));
        } else {
          Http.send(exchange, 405, Map.of("error", Map.of("message", "Not allowed")));
        }
      } else if (path.equals("/messages") && "POST".equals(method)) {
        send(exchange, caller, Http.readJson(exchange));
      } else if (path.equals("/contacts/verify") && "POST".equals(method)) {
        Http.send(exchange, 200, Map.of("verifications", verify(caller, State.list(Http.readJson(exchange).get("participants")))));
      } else if (path.equals("/devices") && "POST".equals(method)) {
        registerDevice(me, Http.readJson(exchange));
        Http.send(exchange, 200, Map.of("status", "verification-pending"));
      } else if (path.equals("/devices/verify") && "POST".equals(method)) {
        String token = State.str(Http.readJson(exchange), "token");
        boolean verified = false;
        for (Map<String, Object> device : devices) {
          if (me.equals(device.get("accountId")) && token != null && token.equals(device.get("verificationToken"))) {
            device.put("verified", true);
            verified = true;
          }
        }
        Http.send(exchange, 200, Map.of("verified", verified));
      } else {
        Http.send(exchange, 404, Map.of("error", Map.of("message", "Unknown chat call " + method + " " + path)));
      }
    }
  }

  // Conversations and messages

  private Map<String, Object> conversations(Map<String, Object> caller) {
    String me = State.str(caller, "id");
    List<Map<String, Object>> list = state.chatConversations.stream()
        .filter(c -> isParticipant(c, me) && !deletedFor(c).contains(me))
        .sorted(Comparator.comparingLong((Map<String, Object> c) -> lastSentAt(c)).reversed())
        .map(c -> conversationJson(c, me, 0, 1))
        .collect(Collectors.toList());
    List<Map<String, Object>> contacts = new ArrayList<>();
    String agentId = State.str(caller, "agentId");
    if (agentId != null) {
      for (Map<String, Object> contact : state.contactsOf(agentId)) {
        for (Map<String, Object> phone : State.list(contact.get("phoneNumbers"))) {
          Map<String, Object> participant = new LinkedHashMap<>();
          participant.put("id", digits(State.str(phone, "phoneNumber")));
          participant.put("name", (State.str(contact, "firstName") + " " + Objects.toString(State.str(contact, "lastName"), "")).trim());
          participant.put("phone", State.str(phone, "phoneNumber"));
          participant.put("type", "contact");
          contacts.add(participant);
          break;
        }
      }
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("conversations", list);
    answer.put("contacts", contacts);
    return answer;
  }

  /** A conversation of the caller by an address (phone or email of a participant) or by its exact recipients. */
  private Map<String, Object> find(String me, Map<String, Object> body) {
    String address = State.str(body, "address");
    Set<String> wanted = null;
    if (address == null) {
      wanted = new LinkedHashSet<>();
      for (Map<String, Object> recipient : State.list(body.get("participants"))) {
        wanted.add(State.str(resolve(recipient), "id"));
      }
      wanted.remove(me);
    }
    Map<String, Object> best = null;
    for (Map<String, Object> conversation : state.chatConversations) {
      if (!isParticipant(conversation, me) || deletedFor(conversation).contains(me)) continue;
      boolean match;
      if (wanted != null) {
        Set<String> others = participantIds(conversation);
        others.remove(me);
        match = others.equals(wanted);
      } else {
        match = participants(conversation).stream().anyMatch(p -> !me.equals(State.str(p, "id"))
            && (address.equalsIgnoreCase(String.valueOf(State.str(participantJson(p), "email")))
            || !digits(address).isEmpty() && digits(address).equals(digits(State.str(participantJson(p), "phone")))));
      }
      if (match && (best == null || lastSentAt(conversation) > lastSentAt(best))) best = conversation;
    }
    return best;
  }

  private void send(HttpExchange exchange, Map<String, Object> caller, Map<String, Object> body) throws IOException {
    String me = State.str(caller, "id");
    String text = Objects.toString(State.str(body, "text"), "").trim();
    Map<String, Object> property = State.map(body.get("property"));
    if (text.isEmpty() && property == null) {
      Http.send(exchange, 400, Map.of("error", Map.of("message", "A message needs text or a listing")));
      return;
    }
    String conversationId = State.str(body, "conversationId");
    Map<String, Object> conversation = conversationId != null ? conversation(conversationId, me) : null;
    if (conversationId != null && conversation == null) {
      Http.send(exchange, 404, Map.of("error", Map.of("message", "No such conversation")));
      return;
    }
    boolean created = false;
    if (conversation == null) {
      List<Map<String, Object>> recipients = State.list(body.get("recipients"));
      if (recipients.isEmpty()) {
        Http.send(exchange, 400, Map.of("error", Map.of("message", "A new conversation needs a recipient")));
        return;
      }
      conversation = find(me, Map.of("participants", recipients));
      if (conversation == null) {
        conversation = new LinkedHashMap<>();
        conversation.put("id", "c-" + (++lastConversationId));
        List<Map<String, Object>> participants = new ArrayList<>();
        participants.add(accountParticipant(me));
        for (Map<String, Object> recipient : recipients) {
          Map<String, Object> participant = resolve(recipient);
          if (!me.equals(State.str(participant, "id"))) participants.add(participant);
        }
        conversation.put("participants", participants);
        conversation.put("messages", new ArrayList<Map<String, Object>>());
        conversation.put("deletedFor", new ArrayList<String>());
        state.chatConversations.add(conversation);
        created = true;
      }
    }
    deletedFor(conversation).clear();
    Map<String, Object> message = new LinkedHashMap<>();
    message.put("id", "m-" + (++lastMessageId));
    message.put("conversationId", conversation.get("id"));
    message.put("from", me);
    message.put("text", text);
    message.put("property", property);
    message.put("shareApp", Boolean.TRUE.equals(body.get("shareApp")));
    message.put("sentAt", System.currentTimeMillis());
    message.put("readBy", new ArrayList<>(List.of(me)));
    messages(conversation).add(message);
    String senderName = State.str(participantJson(accountParticipant(me)), "name");
    for (Map<String, Object> participant : participants(conversation)) {
      String accountId = State.str(participant, "account");
      if (accountId == null || accountId.equals(me)) continue;
      for (Map<String, Object> device : devices) {
        if (accountId.equals(device.get("accountId")) && Boolean.TRUE.equals(device.get("verified"))) {
          push(accountId, State.str(device, "token"), Map.of("conversation", State.str(conversation, "id"),
              "message", senderName + ": " + (text.isEmpty() ? "shared a listing" : text)));
        }
      }
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("message", messageJson(message, conversation, me));
    answer.put("newConversation", created);
    Http.send(exchange, 200, answer);
  }

  // Name verification and devices

  private List<Map<String, Object>> verify(Map<String, Object> caller, List<Map<String, Object>> participants) {
    List<Map<String, Object>> answers = new ArrayList<>();
    for (Map<String, Object> given : participants) {
      String phone = State.str(given, "phone");
      String name = Objects.toString(State.str(given, "fullName"), Objects.toString(State.str(given, "name"), "")).trim();
      String known = knownName(caller, digits(phone));
      String status;
      if (known != null) {
        status = known.equalsIgnoreCase(name) ? "OK" : "VERIFY";
      } else {
        status = name.contains(" ") && name.length() >= 4 ? "OK" : "REJECT";
      }
      Map<String, Object> answer = new LinkedHashMap<>();
      answer.put("phone", phone);
      answer.put("fullName", known != null ? known : name);
      answer.put("status", status);
      answers.add(answer);
    }
    return answers;
  }

  /** The name a number goes by: an account's, or one of the caller's CRM contacts'. */
  private String knownName(Map<String, Object> caller, String digits) {
    if (digits.isEmpty()) return null;
    Map<String, Object> account = accountByPhone(digits);
    if (account != null) return State.str(participantJson(accountParticipant(State.str(account, "id"))), "name");
    String agentId = State.str(caller, "agentId");
    if (agentId != null) {
      for (Map<String, Object> contact : state.contactsOf(agentId)) {
        for (Map<String, Object> phone : State.list(contact.get("phoneNumbers"))) {
          if (digits.equals(digits(State.str(phone, "phoneNumber")))) {
            return (State.str(contact, "firstName") + " " + Objects.toString(State.str(contact, "lastName"), "")).trim();
          }
        }
      }
    }
    return null;
  }

  private void registerDevice(String me, Map<String, Object> body) {
    String token = State.str(body, "token");
    devices.removeIf(d -> Objects.equals(d.get("token"), token));
    Map<String, Object> device = new LinkedHashMap<>();
    device.put("accountId", me);
    device.put("token", token);
    device.put("platform", State.str(body, "platform"));
    device.put("verificationToken", UUID.randomUUID().toString());
    device.put("verified", false);
    devices.add(device);
    push(me, token, Map.of("verification-token", State.str(device, "verificationToken")));
  }

  private void push(String accountId, String token, Map<String, String> data) {
    Map<String, Object> push = new LinkedHashMap<>();
    push.put("accountId", accountId);
    push.put("token", token);
    push.put("target", "chat");
    push.put("data", new LinkedHashMap<>(data));
    push.put("sentAt", State.now());
    state.pushes.add(push);
  }

  // On-boarding

  private Map<String, Object> onboardingConfig() {
    Map<String, Object> prompts = new LinkedHashMap<>();
    Map<String, Object> answer = new LinkedHashMap<>();
    for (Map<String, Object> entry : state.chatOnboarding) {
      String action = State.str(entry, "action");
      if ("greeting".equals(action)) {
        answer.put("greeting", State.str(entry, "prompt"));
      } else {
        prompts.put(action, State.str(entry, "prompt"));
        if (Boolean.TRUE.equals(entry.get("first"))) answer.put("firstAction", action);
      }
    }
    answer.put("prompts", prompts);
    return answer;
  }

  /**
   * ChooseAuthType ("mls" logs in, "email" signs up with an email, anything else with the phone),
   * CreateAccount (names, an email no account has, a password of 6 or more), ConfirmPhone (10
   * digits; a code is texted), VerifyPhone (the texted code: the account is made), Login (the
   * caller's token from the agent login). A refused answer keeps the step and tells why.
   */
  private Map<String, Object> onboardingStep(Map<String, Object> body, Map<String, Object> caller) {
    String action = State.str(body, "action");
    Object value = body.get("value");
    String sessionId = State.str(body, "session");
    Map<String, Object> session = sessionId != null ? sessions.get(sessionId) : null;
    if (session == null) {
      sessionId = "ob-" + (sessions.size() + 1);
      session = new LinkedHashMap<>();
      sessions.put(sessionId, session);
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("session", sessionId);
    switch (Objects.toString(action, "")) {
      case "ChooseAuthType":
        answer.put("next", "mls".equals(value) ? "Login" : "email".equals(value) ? "CreateAccount" : "ConfirmPhone");
        break;
      case "Login":
        if (caller == null) {
          answer.put("error", "That login didn't work. Please try again.");
        } else {
          answer.put("next", "Done");
          answer.put("user", participantJson(accountParticipant(State.str(caller, "id"))));
          answer.put("apiToken", State.str(caller, "apiToken"));
        }
        break;
      case "CreateAccount": {
        Map<String, Object> form = State.map(value);
        String first = form == null ? "" : Objects.toString(State.str(form, "first-name"), "").trim();
        String last = form == null ? "" : Objects.toString(State.str(form, "last-name"), "").trim();
        String email = form == null ? "" : Objects.toString(State.str(form, "email"), "").trim();
        String password = form == null ? "" : Objects.toString(State.str(form, "password"), "");
        if (first.isEmpty() || last.isEmpty()) {
          answer.put("error", "Please give your first and last name.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
          answer.put("error", "That email address doesn't look right.");
        } else if (state.accounts.stream().anyMatch(a -> email.equalsIgnoreCase(State.str(a, "email")) || email.equalsIgnoreCase(State.str(a, "username")))) {
          answer.put("error", "There is already an account with " + email + ". Log in instead.");
        } else if (password.length() < 6) {
          answer.put("error", "The password needs at least 6 characters.");
        } else {
          session.put("firstName", first);
          session.put("lastName", last);
          session.put("email", email);
          session.put("password", password);
          answer.put("next", "ConfirmPhone");
        }
        break;
      }
      case "ConfirmPhone": {
        String phone = value instanceof String ? (String) value : "";
        String digits = digits(phone);
        if (digits.length() != 10) {
          answer.put("error", "Please give a 10-digit mobile number.");
        } else if (accountByPhone(digits) != null) {
          answer.put("error", "That number already has an account. Log in instead.");
        } else {
          String code = String.format("%04d", random.nextInt(10000));
          session.put("phone", phone);
          session.put("code", code);
          Map<String, Object> text = new LinkedHashMap<>();
          text.put("to", phone);
          text.put("text", "Your chat code is " + code);
          text.put("sentAt", State.now());
          state.texts.add(text);
          answer.put("next", "VerifyPhone");
          answer.put("value", phone);
        }
        break;
      }
      case "VerifyPhone":
        if (session.get("code") == null || !session.get("code").equals(value)) {
          answer.put("error", "That code doesn't match the one we texted. Please try again.");
          answer.put("value", State.str(session, "phone"));
        } else {
          Map<String, Object> account = new LinkedHashMap<>();
          long id = state.accounts.stream().mapToLong(a -> State.num(a, "id")).max().orElse(300) + 1;
          String name = (Objects.toString(State.str(session, "firstName"), "") + " " + Objects.toString(State.str(session, "lastName"), "")).trim();
          account.put("id", id);
          account.put("username", session.get("email") != null ? session.get("email") : digits(State.str(session, "phone")));
          account.put("email", session.get("email"));
          account.put("password", session.get("password"));
          account.put("fullName", name.isEmpty() ? State.str(session, "phone") : name);
          account.put("phone", session.get("phone"));
          account.put("apiToken", "tok-chat-" + id);
          state.accounts.add(account);
          sessions.remove(sessionId);
          answer.put("next", "Done");
          answer.put("user", participantJson(accountParticipant(String.valueOf(id))));
          answer.put("apiToken", account.get("apiToken"));
        }
        break;
      default:
        answer.put("error", "Unknown step " + action);
    }
    return answer;
  }

  // Records and their JSON

  private Map<String, Object> accountParticipant(String accountId) {
    Map<String, Object> participant = new LinkedHashMap<>();
    participant.put("id", accountId);
    participant.put("account", accountId);
    return participant;
  }

  /** A recipient the app names: an account by uuid or phone, else a phone contact. */
  private Map<String, Object> resolve(Map<String, Object> recipient) {
    String uuid = State.str(recipient, "uuid");
    if (uuid != null && uuid.startsWith("u-")) return accountParticipant(uuid.substring(2));
    String digits = digits(State.str(recipient, "phone"));
    if (digits.isEmpty()) digits = digits(State.str(recipient, "id"));
    Map<String, Object> account = accountByPhone(digits);
    if (account != null) return accountParticipant(State.str(account, "id"));
    Map<String, Object> contact = new LinkedHashMap<>();
    contact.put("id", digits);
    contact.put("name", Objects.toString(State.str(recipient, "fullName"), State.str(recipient, "name")));
    contact.put("phone", State.str(recipient, "phone"));
    return contact;
  }

  private Map<String, Object> accountByPhone(String digits) {
    if (digits == null || digits.isEmpty()) return null;
    for (Map<String, Object> account : state.accounts) {
      String phone = State.str(account, "phone");
      if (phone == null && State.str(account, "agentId") != null) phone = State.str(state.agent(State.str(account, "agentId")), "phone");
      if (digits.equals(digits(phone))) return account;
    }
    return null;
  }

  private Map<String, Object> participantJson(Map<String, Object> participant) {
    Map<String, Object> json = new LinkedHashMap<>();
    String accountId = State.str(participant, "account");
    if (accountId == null) {
      json.put("id", State.str(participant, "id"));
      json.put("name", State.str(participant, "name"));
      json.put("fullName", State.str(participant, "name"));
      json.put("phone", State.str(participant, "phone"));
      json.put("type", "contact");
      json.put("verified", State.str(participant, "name") != null);
      return json;
    }
    Map<String, Object> account = state.accounts.stream().filter(a -> accountId.equals(State.str(a, "id"))).findFirst().orElse(Map.of());
    Map<String, Object> agent = State.str(account, "agentId") != null ? state.agent(State.str(account, "agentId")) : null;
    String first = agent != null ? State.str(agent, "firstName") : null;
    String last = agent != null ? State.str(agent, "lastName") : null;
    String name = agent != null ? (first + " " + last).trim()
        : Objects.toString(State.str(account, "fullName"), State.str(account, "username"));
    json.put("id", accountId);
    json.put("uuid", "u-" + accountId);
    json.put("name", name);
    json.put("firstName", first);
    json.put("lastName", last);
    json.put("fullName", name);
    json.put("phone", agent != null ? State.str(agent, "phone") : State.str(account, "phone"));
    json.put("email", agent != null ? State.str(agent, "email") : State.str(account, "email"));
    json.put("avatarUrl", null);
    json.put("type", agent != null ? "verified-agent" : "consumer");
    json.put("verified", true);
    return json;
  }

  /** The conversation with the newest messages window: [limit] messages before the newest [offset]. */
  private Map<String, Object> conversationJson(Map<String, Object> conversation, String me, int offset, int limit) {
    List<Map<String, Object>> messages = messages(conversation);
    int end = Math.max(0, messages.size() - offset);
    int start = Math.max(0, end - limit);
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("id", conversation.get("id"));
    json.put("brandedAgentId", conversation.get("brandedAgentId"));
    json.put("participants", participants(conversation).stream().map(this::participantJson).collect(Collectors.toList()));
    json.put("messages", messages.subList(start, end).stream().map(m -> messageJson(m, conversation, me)).collect(Collectors.toList()));
    json.put("totalMessages", messages.size());
    json.put("unread", messages.stream().filter(m -> !readBy(m).contains(me)).count());
    return json;
  }

  private Map<String, Object> messageJson(Map<String, Object> message, Map<String, Object> conversation, String me) {
    String from = State.str(message, "from");
    Map<String, Object> sender = participants(conversation).stream().filter(p -> from.equals(State.str(p, "id")))
        .findFirst().orElseGet(() -> accountParticipant(from));
    List<String> readBy = readBy(message);
    Map<String, Object> json = new LinkedHashMap<>();
    json.put("id", message.get("id"));
    json.put("conversationId", conversation.get("id"));
    json.put("sender", participantJson(sender));
    json.put("text", message.get("text"));
    json.put("property", message.get("property"));
    json.put("shareApp", Boolean.TRUE.equals(message.get("shareApp")));
    json.put("sentAt", State.num(message, "sentAt"));
    json.put("read", readBy.contains(me));
    json.put("status", participants(conversation).stream().allMatch(p -> readBy.contains(State.str(p, "id"))) ? "read" : "sent");
    return json;
  }

  private Map<String, Object> conversation(String id, String me) {
    return state.chatConversations.stream().filter(c -> id.equals(State.str(c, "id")) && isParticipant(c, me)).findFirst().orElse(null);
  }

  private boolean isParticipant(Map<String, Object> conversation, String me) {
    return participantIds(conversation).contains(me);
  }

  private Set<String> participantIds(Map<String, Object> conversation) {
    return participants(conversation).stream().map(p -> State.str(p, "id")).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private static List<Map<String, Object>> participants(Map<String, Object> conversation) {
    return State.list(conversation.get("participants"));
  }

  private static List<Map<String, Object>> messages(Map<String, Object> conversation) {
    return State.list(conversation.get("messages"));
  }

  @SuppressWarnings("unchecked")
  private static List<String> readBy(Map<String, Object> message) {
    return (List<String>) message.get("readBy");
  }

  @SuppressWarnings("unchecked")
  private static List<String> deletedFor(Map<String, Object> conversation) {
    return (List<String>) conversation.get("deletedFor");
  }

  private static long lastSentAt(Map<String, Object> conversation) {
    List<Map<String, Object>> messages = messages(conversation);
    return messages.isEmpty() ? 0 : State.num(messages.get(messages.size() - 1), "sentAt");
  }

  static String digits(String phone) {
    if (phone == null) return "";
    String digits = phone.replaceAll("\\D", "");
    return digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
  }
}
