// Stands in for the app server's web pages (GET /pages/NAME: license agreement, disclosure, privacy policy, terms of use, find an agent, book a showing) that the app shows in its web page screen.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Serves standin/pages/NAME.html from the class path as text/html; an unknown page answers 404. */
final class PagesEndpoint implements HttpHandler {
  @Override
  public void handle(HttpExchange exchange) throws IOException {
    if (!"GET".equals(exchange.getRequestMethod())) {
      Http.send(exchange, 405, Http.error("Use GET"));
      return;
    }
    String name = exchange.getRequestURI().getPath().substring("/pages/".length());
    InputStream page = name.matches("[a-z-]+") ? PagesEndpoint.class.getResourceAsStream("/standin/pages/" + name + ".html") : null;
    if (page == null) {
      Http.send(exchange, 404, Http.error("No page " + name));
      return;
    }
    byte[] body;
    try (InputStream in = page) {
      body = in.readAllBytes();
    }
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
