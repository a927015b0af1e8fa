// Stands in for the app's GraphQL API (POST /graphql): agents, CRM contacts with MLS sync, account links, notification tokens, preferences and pushes.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static standin.State.list;
import static standin.State.map;
import static standin.State.str;

final class GraphQlEndpoint implements HttpHandler {
  /** The push types an account has preferences for (PushNotificationTarget); each is on until turned off. */
  static final List<String> NOTIFICATION_TYPES =
      List.of("ACTIVITY_FEED", "ACTIVITY_FEED_SAVED_SEARCH_CREATED", "ACTIVITY_FEED_SAVED_SEARCH_MATCH");
  private static final int MAX_PAGE = 100;

  private final State state;
  private final GraphQL graphQL;

  GraphQlEndpoint(State state) {
    this.state = state;
    RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
        .scalar(opaque("Cursor")).scalar(opaque("DateTime"))
        .type("Query", t -> t
            .dataFetcher("agent", this::agent)
            .dataFetcher("contact", this::contact)
            .dataFetcher("contactSavedSearch", this::contactSavedSearch))
        .type("Mutation", t -> t
            .dataFetcher("createContact", this::createContact)
            .dataFetcher("createContacts", this::createContacts)
            .dataFetcher("updateContact", this::updateContact)
            .dataFetcher("setNotificationTokenDetails", this::setToken)
            .dataFetcher("deleteNotificationToken", this::deleteToken)
            .dataFetcher("updateAccountNotificationPreferences", this::updatePreferences)
            .dataFetcher("pushNotification", this::push))
        .type("Agent", t -> t
            .dataFetcher("office", env -> Collections.singletonMap("officeName", src(env).get("officeName")))
            .dataFetcher("account", env -> state.accountOfAgent(str(src(env), "id")))
            .dataFetcher("possibleLinkedAgents", this::possibleLinkedAgents)
            .dataFetcher("contacts", this::contacts))
        .type("Account", t -> t
            .dataFetcher("accountMergeRequests", this::mergeRequests)
            .dataFetcher("notificationPreferences", env -> preferences(src(env))))
        .type("AccountMergeRequest", t -> t.dataFetcher("agent", env -> state.agent(str(src(env), "agentId"))))
        .build();
    graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
        new SchemaParser().parse(resource("/standin/schema.graphqls")), wiring)).build();
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use POST"));
      return;
    }
    Map<String, Object> body = Http.readJson(exchange);
    Map<String, Object> answer;
    synchronized (state) {
      Map<String, Object> account = Http.caller(state, exchange);
      String query = (String) body.get("query");
      if (account == null || query == null) {
        answer = new LinkedHashMap<>();
        answer.put("data", null);
        answer.put("errors", List.of(Map.of("message", account == null ? "Unauthorized" : "PersistedQueryNotSupported")));
      } else {
        Map<String, Object> variables = map(body.get("variables"));
        answer = graphQL.execute(ExecutionInput.newExecutionInput()
            .query(query)
            .operationName((String) body.get("operationName"))
            .variables(variables != null ? variables : Map.of())
            .graphQLContext(Map.of("account", account))
            .build()).toSpecification();
      }
    }
    Http.send(exchange, 200, answer);
  }

  // Queries

  private Object agent(DataFetchingEnvironment env) {
    Map<String, Object> own = callerAgent(env);
    if (own == null) {
      return fail(env, "Not an agent account");
    }
    String id = env.getArgument("id");
    return "me".equals(id) || Objects.equals(id, own.get("id")) ? own : fail(env, "Forbidden");
  }

  private Object contact(DataFetchingEnvironment env) {
    Map<String, Object> agent = callerAgent(env);
    Map<String, Object> contact = ownContact(agent, env.getArgument("id"));
    if (contact == null) {
      return fail(env, agent == null ? "Not an agent account" : "Contact not found");
    }
    return withSyncError(env, contact, sync(env, agent));
  }

  /** The listings a contact's saved search finds now; an MLS saved search runs with that MLS's login. */
  private Object contactSavedSearch(DataFetchingEnvironment env) {
    Map<String, Object> agent = callerAgent(env);
    Map<String, Object> contact = ownContact(agent, env.getArgument("contactId"));
    if (contact == null) {
      return fail(env, agent == null ? "Not an agent account" : "Contact not found");
    }
    String sourceType = env.getArgument("sourceType");
    Map<String, Object> search = list(contact.get("savedSearches")).stream()
        .filter(s -> Objects.equals(sourceType, s.get("sourceType")) && Objects.equals(env.getArgument("refId"), s.get("refId")))
        .findFirst().orElse(null);
    if (search == null) {
      return fail(env, "Saved search not found");
    }
    if ("matrix".equals(sourceType) || "paragon".equals(sourceType)) {
      Map<String, Object> login = map(map(env.getArgument("sync")) != null ? map(env.getArgument("sync")).get(sourceType) : null);
      String problem = login == null ? "This saved search needs your " + sourceType + " login"
          : state.checkMls(agent, sourceType, str(login, "username"), str(login, "password"));
      if (problem != null) {
        return fail(env, problem);
      }
    }
    Map<String, Object> criteria = map(search.get("criteria")) != null ? map(search.get("criteria")) : Map.of();
    int first = pageSize(env, 75);
    List<Map<String, Object>> found = state.listings.stream().filter(l -> State.matches(l, criteria)).limit(first)
        .map(l -> Collections.<String, Object>singletonMap("uid", l.get("uid"))).collect(Collectors.toList());
    return Collections.singletonMap("list", found);
  }

  /** Agent.contacts: visible contacts, filtered by source, ordered, one page after the cursor. */
  private Object contacts(DataFetchingEnvironment env) {
    Map<String, Object> agent = src(env);
    Map<String, Object> syncResult = sync(env, agent);
    String sourceType = env.getArgument("sourceType");
    String refId = env.getArgument("refId");
    Map<String, Object> orderBy = env.getArgument("orderBy");
    String field = orderBy != null && orderBy.get("field") != null ? str(orderBy, "field") : "LAST_NAME";
    boolean descending = orderBy != null && "DESC".equals(orderBy.get("direction"));
    Function<Map<String, Object>, String> key = sortKey(field);
    Comparator<String> order = descending ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder();
    List<Map<String, Object>> all = state.contactsOf(str(agent, "id")).stream()
        .filter(c -> !Boolean.TRUE.equals(c.get("hidden")))
        .filter(c -> sourceType == null && refId == null || list(c.get("sources")).stream().anyMatch(s ->
            (sourceType == null || sourceType.equals(s.get("sourceType"))) && (refId == null || refId.equals(s.get("refId")))))
        .sorted(Comparator.comparing(key, order)).collect(Collectors.toList());

    Map<String, Object> pagination = env.getArgument("pagination");
    int start = 0;
    Object after = pagination != null ? pagination.get("after") : null;
    if (after != null) {
      String afterKey = decodeCursor(after.toString());
      if (afterKey == null) {
        return fail(env, "Invalid cursor");
      }
      while (start < all.size() && order.compare(key.apply(all.get(start)), afterKey) <= 0) {
        start++;
      }
    }
    int end = Math.min(all.size(), start + pageSize(env, 50));
    List<Map<String, Object>> page = all.subList(start, end);
    Map<String, Object> pageInfo = new LinkedHashMap<>();
    pageInfo.put("hasNextPage", end < all.size());
    pageInfo.put("endCursor", page.isEmpty() ? null : encodeCursor(key.apply(page.get(page.size() - 1))));
    Map<String, Object> connection = new LinkedHashMap<>();
    connection.put("pageInfo", pageInfo);
    connection.put("list", new ArrayList<>(page));
    return withSyncError(env, connection, syncResult);
  }

  private Object possibleLinkedAgents(DataFetchingEnvironment env) {
    Map<String, Object> agent = src(env);
    Map<String, Object> account = state.accountOfAgent(str(agent, "id"));
    Set<Object> merged = list(account != null ? account.get("accountMergeRequests") : null).stream()
        .filter(r -> "COMPLETE".equals(r.get("status"))).map(r -> r.get("agentId")).collect(Collectors.toSet());
    return state.agents.stream()
        .filter(other -> other != agent && !merged.contains(other.get("id")))
        .filter(other -> str(agent, "email") != null && str(agent, "email").equalsIgnoreCase(str(other, "email")))
        .collect(Collectors.toList());
  }

  private Object mergeRequests(DataFetchingEnvironment env) {
    List<String> statuses = env.getArgument("statuses");
    return list(src(env).get("accountMergeRequests")).stream()
        .filter(r -> statuses == null || statuses.contains(str(r, "status"))).collect(Collectors.toList());
  }

  /** One preference per push type, with the account's numeric id. */
  private List<Map<String, Object>> preferences(Map<String, Object> account) {
    List<Map<String, Object>> stored = list(account.get("notificationPreferences"));
    List<Map<String, Object>> answer = new ArrayList<>();
    for (String type : NOTIFICATION_TYPES) {
      Map<String, Object> preference = new LinkedHashMap<>();
      preference.put("accountId", account.get("id"));
      preference.put("enabled", stored.stream().filter(p -> type.equals(p.get("notificationType")))
          .map(p -> p.get("enabled")).findFirst().orElse(true));
      preference.put("notificationType", type);
      answer.add(preference);
    }
    return answer;
  }

  // Contact mutations

  private Object createContact(DataFetchingEnvironment env) {
    Map<String, Object> agent = callerAgent(env);
    Map<String, Object> input = env.getArgument("input");
    String problem = createProblem(agent, input);
    if (problem != null) {
      return fail(env, problem);
    }
    Map<String, Object> contact = addContact(agent, input);
    return payload(contact, sync(env, agent));
  }

  /** Adds each input (a device's address book, say); inputs that fail are reported and skipped. */
  private Object createContacts(DataFetchingEnvironment env) {
    Map<String, Object> agent = callerAgent(env);
    if (agent == null) {
      return fail(env, "Not an agent account");
    }
    List<GraphQLError> errors = new ArrayList<>();
    List<Map<String, Object>> created = new ArrayList<>();
    for (Map<String, Object> input : list(env.getArgument("input"))) {
      String problem = input == null ? "Missing contact input" : createProblem(agent, input);
      if (problem != null) {
        errors.add(GraphqlErrorBuilder.newError(env).message(problem).build());
      } else {
        created.add(addContact(agent, input));
      }
    }
    return DataFetcherResult.newResult().data(Collections.singletonMap("contacts", created)).errors(errors).build();
  }

  /** Edits the fields the input names; MLS-owned (not editable) numbers and addresses stay as they are. */
  private Object updateContact(DataFetchingEnvironment env) {
    Map<String, Object> agent = callerAgent(env);
    Map<String, Object> input = env.getArgument("input");
    if (agent == null) {
      return fail(env, "Not an agent account");
    }
    if (input.get("id") == null) {
      return fail(env, "Contact id is required");
    }
    Map<String, Object> contact = ownContact(agent, str(input, "id"));
    if (contact == null) {
      return fail(env, "Contact not found");
    }
    for (String field : List.of("firstName", "lastName", "notes", "photoUrl", "hidden")) {
      if (input.containsKey(field)) {
        contact.put(field, field.equals("hidden") ? Boolean.TRUE.equals(input.get(field)) : input.get(field));
      }
    }
    // An invite to the app is sent once; the contact keeps when it was first invited.
    if (Boolean.TRUE.equals(input.get("invite")) && contact.get("invitedAt") == null) {
      contact.put("invitedAt", State.now());
    }
    String sourceType = str(input, "sourceType");
    if (input.containsKey("phoneNumbers")) {
      contact.put("phoneNumbers", mergeEntries(list(contact.get("phoneNumbers")), list(input.get("phoneNumbers")), "p", sourceType));
    }
    if (input.containsKey("emailAddresses")) {
      contact.put("emailAddresses", mergeEntries(list(contact.get("emailAddresses")), list(input.get("emailAddresses")), "e", sourceType));
    }
    return payload(contact, sync(env, agent));
  }

  private String createProblem(Map<String, Object> agent, Map<String, Object> input) {
    if (agent == null) {
      return "Not an agent account";
    }
    return input.get("agentId") == null || Objects.equals(str(input, "agentId"), agent.get("id")) ? null : "Forbidden";
  }

  /** A new contact; one whose source (sourceType, refId) the agent already has is not added twice. */
  private Map<String, Object> addContact(Map<String, Object> agent, Map<String, Object> input) {
    String sourceType = str(input, "sourceType");
    Map<String, Object> existing = state.contactBySource(str(agent, "id"), sourceType, str(input, "refId"));
    if (existing != null) {
      return existing;
    }
    Map<String, Object> contact = new LinkedHashMap<>();
    contact.put("id", state.newContactId());
    contact.put("agentId", agent.get("id"));
    for (String field : List.of("firstName", "lastName", "notes", "photoUrl")) {
      contact.put(field, input.get(field));
    }
    contact.put("activeSince", State.now());
    contact.put("hidden", false);
    Map<String, Object> source = new LinkedHashMap<>();
    source.put("sourceType", sourceType);
    source.put("refId", str(input, "refId"));
    contact.put("sources", new ArrayList<>(List.of(source)));
    contact.put("phoneNumbers", mergeEntries(new ArrayList<>(), list(input.get("phoneNumbers")), "p", sourceType));
    contact.put("emailAddresses", mergeEntries(new ArrayList<>(), list(input.get("emailAddresses")), "e", sourceType));
    contact.put("savedListings", new ArrayList<>());
    contact.put("savedSearches", new ArrayList<>());
    state.contacts.add(contact);
    return contact;
  }

  /**
   * The given entries replace the editable ones; not editable entries are kept, and a given entry
   * with the ref id of one of them is dropped. A given entry keeps the id of the entry it replaces.
   */
  private List<Map<String, Object>> mergeEntries(List<Map<String, Object>> old, List<Map<String, Object>> given, String prefix, String sourceType) {
    List<Map<String, Object>> merged = old.stream().filter(e -> Boolean.FALSE.equals(e.get("editable"))).collect(Collectors.toList());
    Set<Object> locked = merged.stream().map(e -> e.get("refId")).filter(Objects::nonNull).collect(Collectors.toSet());
    for (Map<String, Object> entry : given) {
      if (entry == null || locked.contains(entry.get("refId"))) {
        continue;
      }
      Map<String, Object> before = entry.get("refId") == null ? null
          : old.stream().filter(e -> entry.get("refId").equals(e.get("refId"))).findFirst().orElse(null);
      Map<String, Object> saved = new LinkedHashMap<>();
      saved.put("id", before != null ? before.get("id") : state.newEntryId(prefix));
      saved.put("editable", true);
      saved.put("fieldName", entry.get("fieldName"));
      String value = prefix.equals("p") ? "phoneNumber" : "emailAddress";
      saved.put(value, entry.get(value));
      saved.put("sourceType", entry.get("sourceType") != null ? entry.get("sourceType") : sourceType);
      saved.put("refId", entry.get("refId") != null ? entry.get("refId") : saved.get("id"));
      merged.add(saved);
    }
    return merged;
  }

  /** Create/update answer; a successful MLS sync also puts the contact in that MLS (a source of its type). */
  private Map<String, Object> payload(Map<String, Object> contact, Map<String, Object> syncResult) {
    if (syncResult != null && "success".equals(syncResult.get("status"))) {
      String system = str(syncResult, "system");
      List<Map<String, Object>> sources = list(contact.get("sources"));
      if (sources.stream().noneMatch(s -> system.equals(s.get("sourceType")))) {
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("sourceType", system);
        source.put("refId", (system.equals("matrix") ? "M-" : "P-") + contact.get("id"));
        sources.add(source);
        contact.put("sources", sources);
      }
    }
    Map<String, Object> payload = new LinkedHashMap<>();
    payload.put("contact", contact);
    payload.put("syncResult", syncResult);
    return payload;
  }

  // Notifications

  private Object setToken(DataFetchingEnvironment env) {
    Map<String, Object> account = caller(env);
    Map<String, Object> input = env.getArgument("input");
    if (input.get("accountId") != null && !Objects.equals(str(input, "accountId"), str(account, "id"))) {
      return fail(env, "Forbidden");
    }
    Map<String, Object> device = new LinkedHashMap<>(input);
    device.put("accountId", account.get("id"));
    // A token belongs to one device and account; a device that registers again replaces its old token.
    state.devices.removeIf(d -> Objects.equals(d.get("token"), input.get("token"))
        || !"".equals(input.get("deviceId")) && Objects.equals(d.get("deviceId"), input.get("deviceId"))
        && Objects.equals(d.get("accountId"), account.get("id")));
    state.devices.add(device);
    return Collections.singletonMap("notificationToken", device);
  }

  private Object deleteToken(DataFetchingEnvironment env) {
    Map<String, Object> account = caller(env);
    Object token = env.getArgument("token");
    Map<String, Object> device = state.devices.stream()
        .filter(d -> token.equals(d.get("token")) && Objects.equals(d.get("accountId"), account.get("id")))
        .findFirst().orElse(null);
    if (device == null) {
      return fail(env, "Unknown notification token");
    }
    state.devices.remove(device);
    return Collections.singletonMap("notificationToken", device);
  }

  private Object updatePreferences(DataFetchingEnvironment env) {
    Map<String, Object> account = caller(env);
    Map<String, Object> input = env.getArgument("input");
    if (input.get("accountId") != null && !Objects.equals(str(input, "accountId"), str(account, "id"))) {
      return fail(env, "Forbidden");
    }
    Set<String> types = new LinkedHashSet<>();
    if (input.get("notificationType") != null) {
      types.add(str(input, "notificationType"));
    }
    if (input.get("notificationTypes") != null) {
      for (Object type : (List<?>) input.get("notificationTypes")) {
        types.add(String.valueOf(type));
      }
    }
    if (types.isEmpty()) {
      return fail(env, "notificationType or notificationTypes is required");
    }
    for (String type : types) {
      if (!NOTIFICATION_TYPES.contains(type)) {
        return fail(env, "Unknown notification type: " + type);
      }
    }
    List<Map<String, Object>> stored = list(account.get("notificationPreferences"));
    for (String type : types) {
      stored.removeIf(p -> type.equals(p.get("notificationType")));
      Map<String, Object> preference = new LinkedHashMap<>();
      preference.put("notificationType", type);
      preference.put("enabled", input.get("enabled"));
      stored.add(preference);
    }
    account.put("notificationPreferences", stored);
    return preferences(account).stream().filter(p -> types.contains(p.get("notificationType"))).collect(Collectors.toList());
  }

  /**
   * Pushes to each device of the account (of the given environment, if named): sent when the
   * device takes the push type and the account has not turned it off, else skipped.
   */
  private Object push(DataFetchingEnvironment env) {
    Map<String, Object> account = caller(env);
    Map<String, Object> input = env.getArgument("pushNotification");
    if (input.get("accountId") != null && !Objects.equals(str(input, "accountId"), str(account, "id"))) {
      return fail(env, "Forbidden");
    }
    String target = input.get("target") != null ? str(input, "target") : "ACTIVITY_FEED";
    boolean enabled = preferences(account).stream()
        .anyMatch(p -> target.equals(p.get("notificationType")) && Boolean.TRUE.equals(p.get("enabled")));
    List<Map<String, Object>> results = new ArrayList<>();
    for (Map<String, Object> device : state.devices) {
      if (!Objects.equals(device.get("accountId"), account.get("id"))
          || input.get("environment") != null && !input.get("environment").equals(device.get("environment"))) {
        continue;
      }
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("deviceId", device.get("deviceId"));
      result.put("platform", device.get("platform"));
      result.put("environment", device.get("environment"));
      List<?> supported = (List<?>) device.get("supportedNotificationTypes");
      String error = supported == null || !supported.contains(target) ? "The device does not take " + target + " pushes"
          : !enabled ? target + " pushes are turned off for this account" : null;
      result.put("status", error == null ? "sent" : "skipped");
      result.put("error", error);
      if (error == null) {
        Map<String, Object> sent = new LinkedHashMap<>(input);
        sent.put("accountId", account.get("id"));
        sent.put("target", target);
        sent.put("token", device.get("token"));
        sent.put("deviceId", device.get("deviceId"));
        sent.put("sentAt", State.now());
        state.pushes.add(sent);
      }
      results.add(result);
    }
    if (results.isEmpty()) {
      Map<String, Object> result = new LinkedHashMap<>();
      result.put("status", "error");
      result.put("error", "No device is registered for this account");
      results.add(result);
    }
    return results;
  }

  // Helpers

  private static Map<String, Object> caller(DataFetchingEnvironment env) {
    return env.getGraphQlContext().get("account");
  }

  private Map<String, Object> callerAgent(DataFetchingEnvironment env) {
    return state.agent(str(caller(env), "agentId"));
  }

  private Map<String, Object> ownContact(Map<String, Object> agent, Object id) {
    Map<String, Object> contact = agent == null || id == null ? null : state.contact(id.toString());
    return contact != null && Objects.equals(contact.get("agentId"), agent.get("id")) ? contact : null;
  }

  /** The sync the sync argument asks for (matrix and/or paragon with a login), or null when none. */
  private Map<String, Object> sync(DataFetchingEnvironment env, Map<String, Object> agent) {
    Map<String, Object> sync = env.getArgument("sync");
    Map<String, Object> result = null;
    for (String system : List.of("matrix", "paragon")) {
      Map<String, Object> login = sync != null ? map(sync.get(system)) : null;
      if (login != null && (login.get("username") != null || login.get("password") != null)) {
        result = state.syncMls(agent, system, str(login, "username"), str(login, "password"));
        if ("error".equals(result.get("status"))) {
          return result;
        }
      }
    }
    return result;
  }

  private static Object withSyncError(DataFetchingEnvironment env, Object data, Map<String, Object> syncResult) {
    if (syncResult == null || !"error".equals(syncResult.get("status"))) {
      return data;
    }
    return DataFetcherResult.newResult().data(data)
        .error(GraphqlErrorBuilder.newError(env).message(str(syncResult, "message")).build()).build();
  }

  private static int pageSize(DataFetchingEnvironment env, int byDefault) {
    Map<String, Object> pagination = env.getArgument("pagination");
    Object first = pagination != null ? pagination.get("first") : null;
    return first == null ? byDefault : Math.max(0, Math.min(MAX_PAGE, ((Number) first).intValue()));
  }

  /** Order key of a contact: the ordered field, then the other name and the id, so ties keep one order. */
  private static Function<Map<String, Object>, String> sortKey(String field) {
    return c -> {
      String first = Objects.toString(c.get("firstName"), "").toLowerCase();
      String last = Objects.toString(c.get("lastName"), "").toLowerCase();
      String lead = field.equals("FIRST_NAME") ? first + "\u0000" + last
          : field.equals("ACTIVE_SINCE") ? Objects.toString(c.get("activeSince"), "") : last + "\u0000" + first;
      return lead + "\u0000" + String.format("%12s", c.get("id"));
    };
  }

  private static String encodeCursor(String key) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(("c1:" + key).getBytes(StandardCharsets.UTF_8));
  }

  private static String decodeCursor(String cursor) {
    try {
      String decoded = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
      return decoded.startsWith("c1:") ? decoded.substring(3) : null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static Map<String, Object> src(DataFetchingEnvironment env) {
    return env.getSource();
  }

  private static DataFetcherResult<Object> fail(DataFetchingEnvironment env, String message) {
    return DataFetcherResult.newResult().error(GraphqlErrorBuilder.newError(env).message(message).build()).build();
  }

  /** Cursor and DateTime: opaque strings on the wire. */
  @SuppressWarnings("deprecation")
  private static GraphQLScalarType opaque(String name) {
    return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
      @Override
      public Object serialize(Object value) {
        return value.toString();
      }

      @Override
      public Object parseValue(Object value) {
        return value.toString();
      }

      @Override
      public Object parseLiteral(Object literal) {
        if (literal instanceof StringValue) {
          return ((StringValue) literal).getValue();
        }
        throw new CoercingParseLiteralException(name + " must be a string");
      }
    }).build();
  }

  private static String resource(String path) {
    try (InputStream in = Objects.requireNonNull(GraphQlEndpoint.class.getResourceAsStream(path), path)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException("Unable to read " + path, e);
    }
  }
}
