// Stands in for the listing details server (the details widgets of a listing, its documents), the lead server (requests for information, showings and mortgages), the geocoder, and the MLS photo service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Paths:
 * <ul>
 * <li>POST /listing/details, form "uid": the listing's widgets, {"widgets": [...]} (Header, Details,
 * ButtonAction for its disclosure PDF, street view and mortgage form, CommuteTime).</li>
 * <li>GET /listing/documents/{uid}.pdf, over HTTPS: the listing's disclosure as a one-page PDF; 404
 * when the listing has none on file ("disclosure": false).</li>
 * <li>POST /listing/photos/add?listing_key= (form url, title, description) and /listing/photos/edit
 * (form id, title, description): an agent's listing photo; the id is "{uid}-{n}" (n from 1). An
 * empty description in an edit keeps the old one. A title is required. An agent calling for the
 * details gets a ButtonAction "edit-photo" whose value is {"photo", "options"} as JSON.</li>
 * <li>POST /leads/request, form request_type ("info" or "showing"), listing_key and the form's
 * fields, and POST /leads/mortgage/{source}/{id}: a lead for an existing listing; "name" and an
 * "email" or "phone" are required. Kept in State.leads.</li>
 * <li>GET /geocode?address=: the places it may mean (a listing's address, a city, a zip code, or a
 * seeded place), {"results": [{"name", "address", "latitude", "longitude"}]}.</li>
 * </ul>
 */
final class ListingDetailsEndpoints implements HttpHandler {
  private final State state;
  private final String documentsUrl;

  /** documentsUrl: where the documents are served (over HTTPS, as the real servers do). */
  ListingDetailsEndpoints(State state, String documentsUrl) {
    this.state = state;
    this.documentsUrl = documentsUrl;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    synchronized (state) {
      if (path.equals("/listing/details") && method.equals("POST")) {
        details(exchange);
      } else if (path.startsWith("/listing/documents/") && path.endsWith(".pdf") && method.equals("GET")) {
        document(exchange, path.substring("/listing/documents/".length(), path.length() - 4));
      } else if (path.startsWith("/listing/photos/") && method.equals("POST")) {
        photo(exchange, path.substring("/listing/photos/".length()));
      } else if (path.startsWith("/leads/") && method.equals("POST")) {
        lead(exchange, path.substring("/leads/".length()));
      } else if (path.equals("/geocode") && method.equals("GET")) {
        geocode(exchange);
      } else {
        Http.send(exchange, 404, Http.error("No such path: " + method + " " + path));
      }
    }
  }

  // ---- details and documents

  private void details(HttpExchange exchange) throws IOException {
    Map<String, Object> listing = state.listing(form(exchange).get("uid"));
    if (listing == null) {
      Http.send(exchange, 404, Http.error("No such listing"));
      return;
    }
    String uid = State.str(listing, "uid");
    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
    List<Map<String, Object>> widgets = new ArrayList<>();

    Map<String, Object> header = widget("Header", null);
    header.put("labels", List.of(label(number(listing.get("beds")), "Beds"), label(number(listing.get("baths")), "Baths"),
        label(number(listing.get("sqft")), "Sq Ft")));
    widgets.add(header);

    Map<String, Object> details = widget("Details", "Property Details");
    List<Map<String, Object>> facts = new ArrayList<>();
    facts.add(row("Status", State.str(listing, "status"), null));
    facts.add(row("Type", State.str(listing, "propertyType"), null));
    facts.add(row("Price", NumberFormat.getCurrencyInstance(Locale.US).format(State.dbl(listing, "price")), null));
    facts.add(row("Listed", State.str(listing, "listingDate"), null));
    facts.add(row("MLS #", State.str(listing, "mlsNumber"), "copy"));
    details.put("sections", List.of(Map.of("title", "Facts", "values", facts),
        Map.of("title", "Location", "values", List.of(row(null, State.str(listing, "address") + ", " + State.str(listing, "city")
            + ", " + State.str(listing, "state") + " " + State.str(listing, "zip"), null)))));
    widgets.add(details);

    widgets.add(button("Documents", "Seller's Disclosure", "pdf-view", documentsUrl + "/listing/documents/" + uid + ".pdf"));
    widgets.add(button(null, "Street View", "street-view", null));
    widgets.add(button(null, "Get Pre-Qualified", "mortgage", null));
    widgets.add(widget("CommuteTime", "Commute Times"));
    Map<String, Object> caller = Http.caller(state, exchange);
    if (caller != null && caller.get("agentId") != null && !photosOf(listing).isEmpty()) {
      Map<String, Object> options = new LinkedHashMap<>();
      options.put("addAction", base + "/listing/photos/add?listing_key=" + uid);
      options.put("editAction", base + "/listing/photos/edit");
      options.put("titleRequired", true);
      options.put("titleField", Map.of("name", "title", "maxLength", 40, "type", 2,
          "values", List.of(Map.of("code", "FRONT", "text", "Front of Home"), Map.of("code", "KITCH", "text", "Kitchen"))));
      options.put("descField", Map.of("name", "description", "maxLength", 255, "type", 0));
      widgets.add(button("Agent", "Edit Photo", "edit-photo",
          Http.GSON.toJson(Map.of("photo", photosOf(listing).get(0), "options", options))));
    }
    Http.send(exchange, 200, Map.of("widgets", widgets));
  }

  private static Map<String, Object> widget(String type, String title) {
    Map<String, Object> widget = new LinkedHashMap<>();
    widget.put("type", type);
    if (title != null) {
      widget.put("title", title);
    }
    return widget;
  }

  private static Map<String, Object> label(String value, String label) {
    return Map.of("value", value, "label", label);
  }

  private static Map<String, Object> row(String label, String value, String action) {
    Map<String, Object> row = new LinkedHashMap<>();
    if (label != null) {
      row.put("label", label);
    }
    row.put("value", value);
    if (action != null) {
      row.put("action", action);
    }
    return row;
  }

  private static Map<String, Object> button(String title, String text, String type, String value) {
    Map<String, Object> action = new LinkedHashMap<>();
    action.put("type", type);
    if (value != null) {
      action.put("value", value);
    }
    Map<String, Object> widget = widget("ButtonAction", title);
    widget.put("value", Map.of("text", text, "action", action));
    return widget;
  }

  /** Whole numbers without a decimal point (2.5 stays 2.5). */
  private static String number(Object value) {
    double d = value instanceof Number ? ((Number) value).doubleValue() : 0;
    return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
  }

  private void document(HttpExchange exchange, String uid) throws IOException {
    Map<String, Object> listing = state.listing(uid);
    if (listing == null || Boolean.FALSE.equals(listing.get("disclosure"))) {
      Http.send(exchange, 404, Http.error("No such document"));
      return;
    }
    byte[] pdf = pdf("Seller's disclosure: " + State.str(listing, "address") + ", " + State.str(listing, "city"));
    exchange.getResponseHeaders().set("Content-Type", "application/pdf");
    exchange.sendResponseHeaders(200, pdf.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(pdf);
    }
  }

  /** A one-page PDF with one line of text, its cross-reference offsets counted as written. */
  static byte[] pdf(String text) {
    String stream = "BT /F1 14 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
    String[] objects = {
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    List<Integer> offsets = new ArrayList<>();
    for (int i = 0; i < objects.length; i++) {
      offsets.add(pdf.length());
      pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    int xref = pdf.length();
    pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
    for (int offset : offsets) {
      pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
    }
    pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  // ---- listing photos

  private void photo(HttpExchange exchange, String action) throws IOException {
    Map<String, String> form = form(exchange);
    String title = form.getOrDefault("title", "").trim();
    if (title.isEmpty()) {
      Http.send(exchange, 200, Http.error("A photo title is required"));
      return;
    }
    Map<String, Object> photo;
    if (action.equals("add")) {
      Map<String, Object> listing = state.listing(Http.query(exchange).get("listing_key"));
      if (listing == null || form.get("url") == null) {
        Http.send(exchange, 200, Http.error("A photo needs its listing and its file"));
        return;
      }
      List<Map<String, Object>> photos = photosOf(listing);
      photo = new LinkedHashMap<>();
      photo.put("id", State.str(listing, "uid") + "-" + (photos.size() + 1));
      photo.put("url", form.get("url"));
      photos.add(photo);
    } else if (action.equals("edit")) {
      String id = form.getOrDefault("id", "");
      int dash = id.lastIndexOf('-');
      Map<String, Object> listing = dash > 0 ? state.listing(id.substring(0, dash)) : null;
      photo = listing == null ? null : photosOf(listing).stream().filter(p -> id.equals(p.get("id"))).findFirst().orElse(null);
      if (photo == null) {
        Http.send(exchange, 200, Http.error("No such photo"));
        return;
      }
    } else {
      Http.send(exchange, 404, Http.error("No such photo action"));
      return;
    }
    photo.put("title", title);
    String description = form.getOrDefault("description", "");
    if (!description.isEmpty() || !photo.containsKey("description")) {
      photo.put("description", description);
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("status", "success");
    answer.put("photo", photo);
    Http.send(exchange, 200, answer);
  }

  /** The listing's photos with their titles and descriptions, made from its photo URLs at first use. */
  private static List<Map<String, Object>> photosOf(Map<String, Object> listing) {
    if (!(listing.get("photoDetails") instanceof List)) {
      List<Map<String, Object>> photos = new ArrayList<>();
      Object urls = listing.get("photos");
      if (urls instanceof List) {
        for (Object url : (List<?>) urls) {
          Map<String, Object> photo = new LinkedHashMap<>();
          photo.put("id", State.str(listing, "uid") + "-" + (photos.size() + 1));
          photo.put("url", String.valueOf(url));
          photo.put("title", "");
          photo.put("description", "");
          photos.add(photo);
        }
      }
      listing.put("photoDetails", photos);
    }
    return State.list(listing.get("photoDetails"));
  }

  // ---- leads

  private void lead(HttpExchange exchange, String kind) throws IOException {
    Map<String, String> form = form(exchange);
    Map<String, Object> listing;
    String type;
    if (kind.equals("request")) {
      type = form.getOrDefault("request_type", "");
      if (!type.equals("info") && !type.equals("showing")) {
        Http.send(exchange, 200, Http.error("Unknown request type"));
        return;
      }
      listing = state.listing(form.get("listing_key"));
    } else if (kind.startsWith("mortgage")) {
      type = "mortgage";
      String id = kind.lastIndexOf('/') > 0 ? kind.substring(kind.lastIndexOf('/') + 1) : null;
      listing = id != null ? state.listing(id) : null;
    } else {
      Http.send(exchange, 404, Http.error("No such lead path"));
      return;
    }
    if (listing == null) {
      Http.send(exchange, 200, Http.error("This listing is no longer available"));
      return;
    }
    if (isBlank(form.get("name"))) {
      Http.send(exchange, 200, Http.error("Please enter your name"));
      return;
    }
    if (isBlank(form.get("email")) && isBlank(form.get("phone"))) {
      Http.send(exchange, 200, Http.error("Please enter an email address or a phone number"));
      return;
    }
    if (!isBlank(form.get("email")) && !form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      Http.send(exchange, 200, Http.error("Please enter a valid email address"));
      return;
    }
    Map<String, Object> lead = new LinkedHashMap<>(form);
    lead.put("type", type);
    lead.put("listingUid", listing.get("uid"));
    lead.put("receivedAt", System.currentTimeMillis());
    state.leads.add(lead);
    Http.send(exchange, 200, Map.of("status", "success", "message", "Your request was sent"));
  }

  // ---- geocoding

  private void geocode(HttpExchange exchange) throws IOException {
    String query = Http.query(exchange).getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
    List<Map<String, Object>> results = new ArrayList<>();
    if (!query.isEmpty()) {
      for (Map<String, Object> place : state.places) {
        if (State.str(place, "name").toLowerCase(Locale.ROOT).contains(query)
            || State.str(place, "address").toLowerCase(Locale.ROOT).contains(query)) {
          results.add(result(State.str(place, "name"), State.str(place, "address"), State.dbl(place, "latitude"), State.dbl(place, "longitude")));
        }
      }
      Map<String, List<Map<String, Object>>> cities = new LinkedHashMap<>();
      for (Map<String, Object> listing : state.listings) {
        String full = State.str(listing, "address") + ", " + State.str(listing, "city") + ", " + State.str(listing, "state") + " " + State.str(listing, "zip");
        if (full.toLowerCase(Locale.ROOT).contains(query)) {
          results.add(result(State.str(listing, "address"), full, State.dbl(listing, "latitude"), State.dbl(listing, "longitude")));
        }
        String city = State.str(listing, "city");
        if (city.toLowerCase(Locale.ROOT).equals(query) || State.str(listing, "zip").equals(query)) {
          cities.computeIfAbsent(city.toLowerCase(Locale.ROOT).equals(query) ? city + ", " + State.str(listing, "state")
              : State.str(listing, "zip"), k -> new ArrayList<>()).add(listing);
        }
      }
      cities.forEach((name, inArea) -> results.add(result(name, name,
          inArea.stream().mapToDouble(l -> State.dbl(l, "latitude")).average().orElse(0),
          inArea.stream().mapToDouble(l -> State.dbl(l, "longitude")).average().orElse(0))));
    }
    Http.send(exchange, 200, Map.of("results", results));
  }

  private static Map<String, Object> result(String name, String address, double latitude, double longitude) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("name", name);
    result.put("address", address);
    result.put("latitude", latitude);
    result.put("longitude", longitude);
    return result;
  }

  // ---- helpers

  private static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

  private static Map<String, String> form(HttpExchange exchange) throws IOException {
    return LoginEndpoint.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
  }
}
