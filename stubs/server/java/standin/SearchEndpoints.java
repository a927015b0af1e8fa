// Stands in for the search server: property search by region and criteria, search suggestions, the areas suggestions point at, and saved searches.
package standin;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Paths under /search:
 * <ul>
 * <li>POST /search/properties, form "criteria" = the app's FilterCriteria JSON: the seeded listings
 * that meet it, as {"total": matches, "listings": [the page asked for]}; a Favorite or HiddenListing
 * criterion keeps the caller's favorites or hidden listings; an "agent" criterion keeps the listings
 * of that agent (by id) or of that office (by the listing agent's office name).</li>
 * <li>POST /search/suggestions, form "query" (and "latitude"/"longitude"): areas (cities, zip
 * codes) and listings (address, MLS number) matching it, as {"suggestions": [...]}.</li>
 * <li>GET /search/area?city=|zip=: that area as GeoJSON, the box around its listings.</li>
 * <li>GET /search/saved: the caller's saved searches; POST /search/saved (form name, criteria,
 * frequency) saves one; POST /search/saved/{id} changes it.</li>
 * </ul>
 * FilterCriteria JSON leaves out values that equal their defaults, so a missing value means the
 * default: no region, no ranges, no options, no limit.
 */
final class SearchEndpoints implements HttpHandler {
  private static final double AREA_MARGIN = 0.01;
  private static final int MAX_SUGGESTIONS = 10;
  private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

  private final State state;
  private long lastSavedSearchId = 500;

  SearchEndpoints(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    synchronized (state) {
      if (path.equals("/search/properties") && method.equals("POST")) {
        searchProperties(exchange);
      } else if (path.equals("/search/suggestions") && method.equals("POST")) {
        suggestions(exchange);
      } else if (path.equals("/search/area") && method.equals("GET")) {
        area(exchange);
      } else if (path.startsWith("/search/saved")) {
        savedSearches(exchange, path.substring("/search/saved".length()), method);
      } else {
        Http.send(exchange, 404, Http.error("No such search path: " + method + " " + path));
      }
    }
  }

  // ---- property search

  private void searchProperties(HttpExchange exchange) throws IOException {
    String json = form(exchange).get("criteria");
    if (json == null) {
      Http.send(exchange, 400, Http.error("criteria is required"));
      return;
    }
    Map<String, Object> criteria = Http.GSON.fromJson(json, MAP);
    Map<String, Object> caller = Http.caller(state, exchange);
    List<Map<String, Object>> matches = state.listings.stream()
        .filter(listing -> meets(listing, criteria) && onCallersLists(listing, criteria, caller) && listedBy(listing, criteria))
        .collect(Collectors.toCollection(ArrayList::new));
    matches.sort(order(criteria));

    int start = (int) Math.max(0, number(criteria.get("resultsStartIndex"), 0));
    int size = (int) number(criteria.get("searchResultsSize"), 0);
    int end = size > 0 ? Math.min(matches.size(), start + size) : matches.size();
    List<Map<String, Object>> page = new ArrayList<>();
    for (int i = start; i < end; i++) {
      page.add(State.copy(matches.get(i)));
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("total", matches.size());
    answer.put("listings", page);
    Http.send(exchange, 200, answer);
  }

  /** Every criterion given must hold; see the class comment for what a missing one means. */
  static boolean meets(Map<String, Object> listing, Map<String, Object> criteria) {
    List<String> uids = strings(criteria.get("propertyUids"));
    List<String> mlsNumbers = new ArrayList<>(strings(criteria.get("mlsNumbers")));
    if (!isEmpty(criteria.get("_mlsNumber"))) {
      mlsNumbers.add(criteria.get("_mlsNumber").toString());
    }
    boolean byIds = !uids.isEmpty() || !mlsNumbers.isEmpty();
    if (!uids.isEmpty() && !uids.contains(State.str(listing, "uid"))) {
      return false;
    }
    if (!mlsNumbers.isEmpty() && !mlsNumbers.contains(State.str(listing, "mlsNumber"))) {
      return false;
    }

    double latitude = State.dbl(listing, "latitude");
    double longitude = State.dbl(listing, "longitude");
    String type = (String) criteria.get("locationSearchType");
    boolean listSearch = "LIST".equals(type) || "REGION_LIST".equals(type);
    Map<String, Object> region = State.map(criteria.get("_locationSearchRegion"));
    if (!byIds && !listSearch && region != null && !(
        latitude >= State.dbl(region, "minLatitude") && latitude <= State.dbl(region, "maxLatitude")
            && longitude >= State.dbl(region, "minLongitude") && longitude <= State.dbl(region, "maxLongitude"))) {
      return false;
    }
    List<Map<String, Object>> polygons = State.list(criteria.get("_mapPolygonRegions"));
    if (!polygons.isEmpty() && polygons.stream().noneMatch(p -> inPolygon(p, latitude, longitude))) {
      return false;
    }
    String cityOrZip = (String) criteria.get("locationSearchCityOrZipCode");
    if ("REGION_LIST".equals(type) && !isEmpty(cityOrZip)
        && !cityOrZip.equalsIgnoreCase(State.str(listing, "city")) && !cityOrZip.equals(State.str(listing, "zip"))) {
      return false;
    }

    Map<String, Object> ranges = State.map(criteria.get("rangeFields"));
    if (ranges != null) {
      for (Map.Entry<String, Object> range : ranges.entrySet()) {
        String key = LISTING_KEYS.get(range.getKey());
        if (key != null && !inRange(State.dbl(listing, key), State.map(range.getValue()))) {
          return false;
        }
      }
    }
    Map<String, Object> options = State.map(criteria.get("optionFields"));
    if (options != null) {
      for (Map.Entry<String, Object> option : options.entrySet()) {
        String key = LISTING_KEYS.get(option.getKey());
        List<Map<String, Object>> selected = State.list(option.getValue());
        if (key != null && !selected.isEmpty() && selected.stream()
            .noneMatch(item -> String.valueOf(item.get("value")).equalsIgnoreCase(State.str(listing, key)))) {
          return false;
        }
      }
    }
    Map<String, Object> flags = State.map(criteria.get("booleanFields"));
    if (flags != null && Boolean.TRUE.equals(flags.get("OpenHouse")) && strings(listing.get("openHouseDates")).isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * "Favorite" and "HiddenListing" criteria keep the listings on the caller's favorites or hidden
   * listings; without a caller nothing is on them.
   */
  static boolean onCallersLists(Map<String, Object> listing, Map<String, Object> criteria, Map<String, Object> caller) {
    Map<String, Object> flags = State.map(criteria.get("booleanFields"));
    String uid = State.str(listing, "uid");
    if (flags != null && Boolean.TRUE.equals(flags.get("Favorite"))
        && (caller == null || !strings(caller.get("favorites")).contains(uid))) {
      return false;
    }
    return flags == null || !Boolean.TRUE.equals(flags.get("HiddenListing"))
        || (caller != null && strings(caller.get("hiddenListings")).contains(uid));
  }

  /** An "agent" criterion is the listing agent's id or the office name of the listing agent. */
  private boolean listedBy(Map<String, Object> listing, Map<String, Object> criteria) {
    String agent = (String) criteria.get("agent");
    Map<String, Object> listingAgent = state.agent(State.str(listing, "agentId"));
    return isEmpty(agent) || listingAgent != null
        && (agent.equals(State.str(listingAgent, "id")) || agent.equals(State.str(listingAgent, "officeName")));
  }

  /** The app's field names and the listing values they filter and sort on. */
  private static final Map<String, String> LISTING_KEYS = Map.of(
      "Price", "price", "Bedrooms", "beds", "Bathrooms", "baths", "SqrFootage", "sqft",
      "PropertyStatus", "status", "PropertyType", "propertyType", "ListingDate", "listingDate");

  /** A RangeValue's ends are options whose values are numbers; a missing end is open. */
  private static boolean inRange(double value, Map<String, Object> range) {
    Map<String, Object> min = range != null ? State.map(range.get("minItem")) : null;
    Map<String, Object> max = range != null ? State.map(range.get("maxItem")) : null;
    return (min == null || value >= number(min.get("value"), Double.NEGATIVE_INFINITY))
        && (max == null || value <= number(max.get("value"), Double.POSITIVE_INFINITY));
  }

  /** Ray casting over the polygon's points; a point inside one of its pocket rings is outside. */
  private static boolean inPolygon(Map<String, Object> polygon, double latitude, double longitude) {
    if (!inRing(State.list(polygon.get("points")), latitude, longitude)) {
      return false;
    }
    Object pockets = polygon.get("pocketPoints");
    if (pockets instanceof List) {
      for (Object ring : (List<?>) pockets) {
        if (inRing(State.list(ring), latitude, longitude)) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean inRing(List<Map<String, Object>> points, double latitude, double longitude) {
    boolean inside = false;
    for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
      double latI = State.dbl(points.get(i), "latitude");
      double lngI = State.dbl(points.get(i), "longitude");
      double latJ = State.dbl(points.get(j), "latitude");
      double lngJ = State.dbl(points.get(j), "longitude");
      if ((latI < latitude && latJ >= latitude) || (latJ < latitude && latI >= latitude)) {
        if (lngI + (latitude - latI) / (latJ - latI) * (lngJ - lngI) < longitude) {
          inside = !inside;
        }
      }
    }
    return inside;
  }

  /** The criteria's sort fields in turn (listing date and text values as text); seed order when none. */
  private static Comparator<Map<String, Object>> order(Map<String, Object> criteria) {
    Comparator<Map<String, Object>> order = (a, b) -> 0;
    for (Map<String, Object> sort : State.list(criteria.get("_sortFields"))) {
      String key = LISTING_KEYS.get(String.valueOf(sort.get("name")));
      if (key == null) {
        continue;
      }
      Comparator<Map<String, Object>> byKey = (a, b) -> a.get(key) instanceof Number && b.get(key) instanceof Number
          ? Double.compare(State.dbl(a, key), State.dbl(b, key))
          : String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key)));
      order = order.thenComparing("DESCENDING".equals(sort.get("order")) ? byKey.reversed() : byKey);
    }
    return order;
  }

  // ---- suggestions and areas

  private void suggestions(HttpExchange exchange) throws IOException {
    Map<String, String> form = form(exchange);
    String query = form.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
    if (query.isEmpty()) {
      Http.send(exchange, 400, Http.error("query is required"));
      return;
    }
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    List<Map<String, Object>> suggestions = new ArrayList<>();

    Set<String> areas = new LinkedHashSet<>();
    for (Map<String, Object> listing : state.listings) {
      String city = State.str(listing, "city");
      if (city.toLowerCase(Locale.ROOT).startsWith(query) && areas.add("city:" + city)) {
        suggestions.add(suggestion("area", city + ", " + State.str(listing, "state"), city, null,
            base + "/search/area?city=" + city.replace(" ", "%20")));
      }
      String zip = State.str(listing, "zip");
      if (zip.startsWith(query) && areas.add("zip:" + zip)) {
        suggestions.add(suggestion("area", zip, zip, null, base + "/search/area?zip=" + zip));
      }
    }

    List<Map<String, Object>> listings = state.listings.stream()
        .filter(l -> State.str(l, "address").toLowerCase(Locale.ROOT).contains(query)
            || State.str(l, "mlsNumber").toLowerCase(Locale.ROOT).startsWith(query))
        .collect(Collectors.toCollection(ArrayList::new));
    if (form.get("latitude") != null && form.get("longitude") != null) {
      double latitude = Double.parseDouble(form.get("latitude"));
      double longitude = Double.parseDouble(form.get("longitude"));
      listings.sort(Comparator.comparingDouble(l -> Math.hypot(State.dbl(l, "latitude") - latitude,
          State.dbl(l, "longitude") - longitude)));
    }
    for (Map<String, Object> listing : listings) {
      suggestions.add(suggestion("listing",
          State.str(listing, "address") + ", " + State.str(listing, "city") + ", " + State.str(listing, "state")
              + " " + State.str(listing, "zip"),
          State.str(listing, "mlsNumber"), State.str(listing, "status"), null));
    }
    Http.send(exchange, 200, Map.of("suggestions",
        suggestions.subList(0, Math.min(MAX_SUGGESTIONS, suggestions.size()))));
  }

  private static Map<String, Object> suggestion(String type, String displayString, String searchTitle, String status, String url) {
    Map<String, Object> item = new LinkedHashMap<>();
    item.put("type", type);
    item.put("displayString", displayString);
    item.put("searchTitle", searchTitle);
    item.put("status", status);
    item.put("url", url);
    return item;
  }

  private void area(HttpExchange exchange) throws IOException {
    Map<String, String> query = Http.query(exchange);
    List<Map<String, Object>> inArea = state.listings.stream()
        .filter(l -> (query.get("city") != null && query.get("city").equalsIgnoreCase(State.str(l, "city")))
            || (query.get("zip") != null && query.get("zip").equals(State.str(l, "zip"))))
        .collect(Collectors.toList());
    if (inArea.isEmpty()) {
      Http.send(exchange, 404, Http.error("No such area"));
      return;
    }
    double minLat = inArea.stream().mapToDouble(l -> State.dbl(l, "latitude")).min().getAsDouble() - AREA_MARGIN;
    double maxLat = inArea.stream().mapToDouble(l -> State.dbl(l, "latitude")).max().getAsDouble() + AREA_MARGIN;
    double minLng = inArea.stream().mapToDouble(l -> State.dbl(l, "longitude")).min().getAsDouble() - AREA_MARGIN;
    double maxLng = inArea.stream().mapToDouble(l -> State.dbl(l, "longitude")).max().getAsDouble() + AREA_MARGIN;
    // GeoJSON positions are [longitude, latitude]; the ring closes on its first position.
    List<List<Double>> ring = List.of(List.of(minLng, minLat), List.of(maxLng, minLat), List.of(maxLng, maxLat),
        List.of(minLng, maxLat), List.of(minLng, minLat));
    Map<String, Object> feature = new LinkedHashMap<>();
    feature.put("type", "Feature");
    feature.put("properties", Map.of("name", query.getOrDefault("city", query.get("zip"))));
    feature.put("geometry", Map.of("type", "Polygon", "coordinates", List.of(ring)));
    Http.send(exchange, 200, Map.of("type", "FeatureCollection", "features", List.of(feature)));
  }

  // ---- saved searches

  private void savedSearches(HttpExchange exchange, String rest, String method) throws IOException {
    Map<String, Object> account = Http.caller(state, exchange);
    if (account == null) {
      Http.send(exchange, 401, Http.error("Sign in to use saved searches"));
      return;
    }
    List<Map<String, Object>> saved = State.list(account.get("savedSearches"));
    account.put("savedSearches", saved);

    if (method.equals("GET") && rest.isEmpty()) {
      Http.send(exchange, 200, Map.of("saved_search_ids", saved));
      return;
    }
    if (!method.equals("POST")) {
      Http.send(exchange, 405, Http.error("Use GET or POST"));
      return;
    }
    Map<String, String> form = form(exchange);
    Map<String, Object> search;
    if (rest.isEmpty()) {
      search = new LinkedHashMap<>();
      search.put("id", String.valueOf(++lastSavedSearchId));
      search.put("can_edit", true);
      search.put("can_edit_name", true);
      search.put("can_delete", true);
      saved.add(search);
    } else {
      String id = rest.substring(1);
      search = saved.stream().filter(s -> Objects.equals(id, s.get("id"))).findFirst().orElse(null);
      if (search == null) {
        Http.send(exchange, 404, Http.error("No saved search " + id));
        return;
      }
    }
    if (form.get("name") != null) {
      search.put("name", form.get("name"));
    }
    if (form.get("frequency") != null) {
      search.put("notification_frequency", form.get("frequency"));
    }
    if (form.get("criteria") != null) {
      search.put("criteria", Http.GSON.fromJson(form.get("criteria"), MAP));
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("status", "success");
    answer.put("searchId", search.get("id"));
    Http.send(exchange, 200, answer);
  }

  // ---- helpers

  private static Map<String, String> form(HttpExchange exchange) throws IOException {
    return LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
  }

  private static List<String> strings(Object value) {
    List<String> strings = new ArrayList<>();
    if (value instanceof List) {
      for (Object item : (List<?>) value) {
        strings.add(String.valueOf(item));
      }
    }
    return strings;
  }

  private static boolean isEmpty(Object value) {
    return value == null || value.toString().isEmpty();
  }

  private static double number(Object value, double fallback) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    try {
      return value != null ? Double.parseDouble(value.toString()) : fallback;
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
