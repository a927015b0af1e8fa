// Stands in for the servers' data stores: agents, accounts, listings, CRM contacts, feed events, devices and pushes, in memory, seeded from seed.json.
package standin;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Records are plain maps as read from seed.json (whole numbers are Long, others Double). Endpoints
 * lock the state for the whole of a request, so the lists may be read and changed under
 * {@code synchronized (state)}.
 */
public final class State {
  public final List<Map<String, Object>> agents;
  public final List<Map<String, Object>> accounts;
  public final List<Map<String, Object>> listings;
  /** Each contact carries the agentId it belongs to. */
  public final List<Map<String, Object>> contacts;
  /** Each event carries the agentId whose feed it is in; events with an absoluteIndex are inserted ones. */
  public final List<Map<String, Object>> feedEvents;
  /** Registered push devices: accountId, customerId, token, deviceId, platform, environment, timezone, supportedNotificationTypes. */
  public final List<Map<String, Object>> devices = new ArrayList<>();
  /** Pushes sent: accountId, token, deviceId, target, title, text, data, sentAt. */
  public final List<Map<String, Object>> pushes = new ArrayList<>();
  /** Emails sent: to, kind ("verification" or "password-reset"), usernames, sentAt. */
  public final List<Map<String, Object>> mails = new ArrayList<>();
  /** Feedback about the app: message, accountId (null when sent signed out), receivedAt. */
  public final List<Map<String, Object>> feedback = new ArrayList<>();
  /** The app's releases per platform: platform, minimumVersion (older versions may not start), storeUrl. */
  public final List<Map<String, Object>> appReleases;
  /** App starts: deviceId, platform, appVersion, startedAt. */
  public final List<Map<String, Object>> launches = new ArrayList<>();
  /** Leads received: type (info, showing, mortgage), listingUid, the form's fields, receivedAt. */
  public final List<Map<String, Object>> leads = new ArrayList<>();
  /** Named places the geocoder knows besides the listings' addresses: name, address, latitude, longitude. */
  public final List<Map<String, Object>> places;
  /** Chat conversations: id, brandedAgentId, participants (an account, or a phone contact: id, name, phone), messages (from, text, property, sentAt, unread). */
  public final List<Map<String, Object>> chatConversations;
  /** Chat on-boarding prompts: action (or "greeting"), prompt, first. */
  public final List<Map<String, Object>> chatOnboarding;
  /** Text messages sent to phones: to, text, sentAt. */
  public final List<Map<String, Object>> texts = new ArrayList<>();

  private long lastContactId;
  private long lastEntryId;

  private State(Map<String, List<Map<String, Object>>> seed) {
    agents = seed.get("agents");
    accounts = seed.get("accounts");
    listings = seed.get("listings");
    contacts = seed.get("contacts");
    feedEvents = seed.get("feedEvents");
    appReleases = seed.get("appReleases");
    places = seed.getOrDefault("places", new ArrayList<>());
    chatConversations = seed.getOrDefault("chatConversations", new ArrayList<>());
    chatOnboarding = seed.getOrDefault("chatOnboarding", new ArrayList<>());
    long now = System.currentTimeMillis();
    for (Map<String, Object> account : accounts) {
      Map<String, Object> subscription = map(account.get("subscription"));
      Object days = subscription != null ? subscription.remove("trialEndsInDays") : null;
      if (days != null) {
        subscription.put("trialEndsAt", now + ((Number) days).longValue() * 86_400_000L);
      }
    }
    for (Map<String, Object> contact : contacts) {
      lastContactId = Math.max(lastContactId, Long.parseLong(str(contact, "id")));
    }
    lastEntryId = 1000;
  }

  /** Fresh state from /standin/seed.json on the class path. */
  public static State load() {
    try (Reader in = new InputStreamReader(
        Objects.requireNonNull(State.class.getResourceAsStream("/standin/seed.json"), "/standin/seed.json"),
        StandardCharsets.UTF_8)) {
      Map<String, Object> seed = Http.GSON.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
      seed.remove("about");
      Map<String, List<Map<String, Object>>> lists = new LinkedHashMap<>();
      seed.forEach((key, value) -> lists.put(key, list(value)));
      return new State(lists);
    } catch (java.io.IOException e) {
      throw new IllegalStateException("Unable to read seed.json", e);
    }
  }

  public synchronized Map<String, Object> accountByToken(String token) {
    return token == null ? null : find(accounts, "apiToken", token);
  }

  public synchronized Map<String, Object> accountByUsername(String username) {
    return username == null ? null : accounts.stream()
        .filter(a -> username.equalsIgnoreCase(str(a, "username"))).findFirst().orElse(null);
  }

  public synchronized Map<String, Object> accountOfAgent(String agentId) {
    return agentId == null ? null : find(accounts, "agentId", agentId);
  }

  public synchronized Map<String, Object> agent(String id) {
    return id == null ? null : find(agents, "id", id);
  }

  /** A listing by its uid or its MLS number. */
  public synchronized Map<String, Object> listing(String uidOrMlsNumber) {
    Map<String, Object> byUid = find(listings, "uid", uidOrMlsNumber);
    return byUid != null ? byUid : find(listings, "mlsNumber", uidOrMlsNumber);
  }

  public synchronized Map<String, Object> contact(String id) {
    return id == null ? null : find(contacts, "id", id);
  }

  /** All of an agent's contacts, hidden ones included. */
  public synchronized List<Map<String, Object>> contactsOf(String agentId) {
    return contacts.stream().filter(c -> Objects.equals(agentId, c.get("agentId"))).collect(Collectors.toList());
  }

  /** An agent's feed events, newest first (inserted events included). */
  public synchronized List<Map<String, Object>> feedOf(String agentId) {
    return feedEvents.stream().filter(e -> Objects.equals(agentId, e.get("agentId")))
        .sorted(Comparator.comparingLong((Map<String, Object> e) -> num(e, "timestamp")).reversed())
        .collect(Collectors.toList());
  }

  public synchronized String newContactId() {
    return String.valueOf(++lastContactId);
  }

  /** A new id for a phone number ("p-...") or an email address ("e-..."). */
  public synchronized String newEntryId(String prefix) {
    return prefix + "-" + (++lastEntryId);
  }

  /** Null when the agent's seeded MLS login for system ("matrix" or "paragon") matches, else why not. */
  public synchronized String checkMls(Map<String, Object> agent, String system, String username, String password) {
    Map<String, Object> login = map(map(agent.get("mlsCredentials")) != null ? map(agent.get("mlsCredentials")).get(system) : null);
    String name = system.substring(0, 1).toUpperCase() + system.substring(1);
    if (login == null) {
      return "No " + name + " account is linked to this agent";
    }
    if (!Objects.equals(login.get("username"), username) || !Objects.equals(login.get("password"), password)) {
      return name + " rejected the username or password";
    }
    return null;
  }

  /**
   * Logs in to the agent's MLS and imports the MLS contacts not yet in the CRM. Answers a sync
   * result: status "success" or "error", a message, and the system.
   */
  public synchronized Map<String, Object> syncMls(Map<String, Object> agent, String system, String username, String password) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("system", system);
    String problem = checkMls(agent, system, username, password);
    if (problem != null) {
      result.put("status", "error");
      result.put("message", problem);
      return result;
    }
    int imported = 0;
    Map<String, Object> pending = map(agent.get("mlsContacts"));
    for (Map<String, Object> mlsContact : list(pending != null ? pending.get(system) : null)) {
      Map<String, Object> source = list(mlsContact.get("sources")).get(0);
      if (contactBySource(str(agent, "id"), str(source, "sourceType"), str(source, "refId")) == null) {
        Map<String, Object> contact = copy(mlsContact);
        contact.put("id", newContactId());
        contact.put("agentId", agent.get("id"));
        contact.put("activeSince", now());
        contact.put("hidden", false);
        contact.put("savedListings", new ArrayList<>());
        contact.put("savedSearches", new ArrayList<>());
        list(contact.get("phoneNumbers")).forEach(p -> p.put("id", newEntryId("p")));
        list(contact.get("emailAddresses")).forEach(e -> e.put("id", newEntryId("e")));
        contacts.add(contact);
        imported++;
      }
    }
    result.put("status", "success");
    result.put("message", imported == 0 ? "Contacts are up to date" : "Imported " + imported + " contacts");
    return result;
  }

  /** The agent's contact that has a source of this type and ref id, or null. */
  public synchronized Map<String, Object> contactBySource(String agentId, String sourceType, String refId) {
    for (Map<String, Object> contact : contactsOf(agentId)) {
      for (Map<String, Object> source : list(contact.get("sources"))) {
        if (Objects.equals(sourceType, source.get("sourceType")) && Objects.equals(refId, source.get("refId"))) {
          return contact;
        }
      }
    }
    return null;
  }

  /**
   * Whether a listing meets search criteria: city, minPrice, maxPrice, minBeds, minBaths,
   * propertyType, status (Active when not given); absent criteria match all.
   */
  public static boolean matches(Map<String, Object> listing, Map<String, Object> criteria) {
    String status = criteria.get("status") != null ? str(criteria, "status") : "Active";
    return status.equalsIgnoreCase(str(listing, "status"))
        && (criteria.get("city") == null || str(criteria, "city").equalsIgnoreCase(str(listing, "city")))
        && (criteria.get("propertyType") == null || str(criteria, "propertyType").equalsIgnoreCase(str(listing, "propertyType")))
        && (criteria.get("minPrice") == null || dbl(listing, "price") >= dbl(criteria, "minPrice"))
        && (criteria.get("maxPrice") == null || dbl(listing, "price") <= dbl(criteria, "maxPrice"))
        && (criteria.get("minBeds") == null || dbl(listing, "beds") >= dbl(criteria, "minBeds"))
        && (criteria.get("minBaths") == null || dbl(listing, "baths") >= dbl(criteria, "minBaths"));
  }

  /** The current time as the API writes DateTime values, e.g. 2024-06-04T15:20:00Z. */
  public static String now() {
    return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
  }

  public static String str(Map<String, ?> record, String key) {
    Object value = record == null ? null : record.get(key);
    return value == null ? null : value instanceof Double && (Double) value % 1 == 0
        ? String.valueOf(((Double) value).longValue()) : value.toString();
  }

  public static long num(Map<String, ?> record, String key) {
    Object value = record == null ? null : record.get(key);
    return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(value.toString());
  }

  public static double dbl(Map<String, ?> record, String key) {
    Object value = record == null ? null : record.get(key);
    return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0 : Double.parseDouble(value.toString());
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Object> map(Object value) {
    return (Map<String, Object>) value;
  }

  /** A list of records; null gives an empty list. */
  @SuppressWarnings("unchecked")
  public static List<Map<String, Object>> list(Object value) {
    return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
  }

  /** A deep copy of a record, for answers that must not share state. */
  public static Map<String, Object> copy(Map<String, Object> record) {
    return Http.GSON.fromJson(Http.GSON.toJson(record), new TypeToken<Map<String, Object>>() {}.getType());
  }

  private static Map<String, Object> find(List<Map<String, Object>> records, String key, Object value) {
    return records.stream().filter(r -> Objects.equals(str(r, key), value)).findFirst().orElse(null);
  }
}
