// Stands in for the activity-feed server's POST /load (the app's FeedApi): pages of the calling agent's feed events.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Events are ordered newest first. "older" gives the events after the cursor event (from the
 * newest without a cursor); "newer" gives the events before it and ends with the cursor event
 * itself; "middle" gives the events around it. "more" (1 or 0) says whether the feed goes on past
 * the page in the asked direction. Inserted events (those with an absoluteIndex) come in
 * temporaryList, with the first page only.
 */
final class FeedEndpoint implements HttpHandler {
  private static final int MAX_LIMIT = 100;

  private final State state;

  FeedEndpoint(State state) {
    this.state = state;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use POST"));
      return;
    }
    Map<String, Object> request = Http.readJson(exchange);
    synchronized (state) {
      Map<String, Object> account = Http.caller(state, exchange);
      if (account == null) {
        Http.send(exchange, 401, Http.error("Unauthorized"));
        return;
      }
      if (account.get("agentId") == null) {
        Http.send(exchange, 403, Http.error("The activity feed is for agent accounts"));
        return;
      }
      Object feedGroup = request.getOrDefault("feedGroup", "agent_activity");
      Object limitValue = request.get("limit");
      String direction = request.get("direction") != null ? request.get("direction").toString() : "older";
      Object cursor = request.get("eventIdCursor");
      if (!"agent_activity".equals(feedGroup)) {
        Http.send(exchange, 400, Http.error("Unknown feedGroup: " + feedGroup));
        return;
      }
      if (!(limitValue instanceof Number) || ((Number) limitValue).intValue() < 1) {
        Http.send(exchange, 400, Http.error("limit must be a positive number"));
        return;
      }
      int limit = Math.min(MAX_LIMIT, ((Number) limitValue).intValue());
      List<Map<String, Object>> all = state.feedOf(State.str(account, "agentId"));
      List<Map<String, Object>> inserted = all.stream().filter(e -> e.get("absoluteIndex") != null).collect(Collectors.toList());
      List<Map<String, Object>> events = all.stream().filter(e -> e.get("absoluteIndex") == null).collect(Collectors.toList());
      int at = -1;
      for (int i = 0; cursor != null && i < events.size(); i++) {
        if (cursor.equals(events.get(i).get("eventID"))) {
          at = i;
        }
      }
      if (cursor != null && at < 0) {
        Http.send(exchange, 400, Http.error("Unknown eventIdCursor: " + cursor));
        return;
      }
      if (cursor == null && !direction.equals("older")) {
        Http.send(exchange, 400, Http.error("Direction " + direction + " needs an eventIdCursor"));
        return;
      }
      int from;
      int to;
      boolean more;
      switch (direction) {
        case "older":
          from = at + 1;
          to = Math.min(events.size(), from + limit);
          more = to < events.size();
          break;
        case "newer":
          to = at + 1;
          from = Math.max(0, to - limit);
          more = from > 0;
          break;
        case "middle":
          from = Math.max(0, at - (limit - 1) / 2);
          to = Math.min(events.size(), from + limit);
          more = from > 0 || to < events.size();
          break;
        default:
          Http.send(exchange, 400, Http.error("Unknown direction: " + direction));
          return;
      }
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("more", more ? 1 : 0);
      data.put("activitiesList", wire(events.subList(from, to)));
      data.put("temporaryList", cursor == null ? wire(inserted) : new ArrayList<>());
      Map<String, Object> response = new LinkedHashMap<>();
      response.put("status", "success");
      response.put("data", data);
      Http.send(exchange, 200, response);
    }
  }

  /** Events as the app reads them: without the agentId they are stored under. */
  private static List<Map<String, Object>> wire(List<Map<String, Object>> events) {
    return events.stream().map(e -> {
      Map<String, Object> copy = State.copy(e);
      copy.remove("agentId");
      return copy;
    }).collect(Collectors.toList());
  }
}
