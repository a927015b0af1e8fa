// Stands in for the brokerage's VOW (virtual office website) terms page, which the app shows before VOW-restricted listings.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** GET /vow/terms: the terms a user accepts to see VOW-restricted (sold) listings, as a web page. */
final class VowEndpoint implements HttpHandler {
  private static final String TERMS = "<html><body><h1>VOW terms of use</h1>"
      + "<p>Sold listings are shown to registered members for their own real-estate decisions only."
      + " They may not be copied, redistributed or shown to others.</p></body></html>";

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    byte[] page = TERMS.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, page.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(page);
    }
  }
}
