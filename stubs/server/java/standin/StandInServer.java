// Stands in for the app's servers (REST paths and /graphql) on localhost: one HTTP server over in-memory state seeded from seed.json.
package standin;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
  private final HttpServer server;
  private final ExecutorService executor;
  private final State state;

  private StandInServer(HttpServer server, ExecutorService executor, State state) {
    this.server = server;
    this.executor = executor;
    this.state = state;
  }

  /** Port 0 takes any free port. Binds the loopback address; fresh state from seed.json. */
  public static StandInServer start(int port) {
    HttpServer server;
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to listen on port " + port, e);
    }
    ExecutorService executor = Executors.newCachedThreadPool(task -> {
      Thread thread = new Thread(task, "standin-http");
      thread.setDaemon(true);
      return thread;
    });
    server.setExecutor(executor);
    StandInServer standIn = new StandInServer(server, executor, State.load());
    standIn.route("/graphql", new GraphQlEndpoint(standIn.state));
    standIn.route("/load", new FeedEndpoint(standIn.state));
    standIn.route("/info/askforreview", new AskForReviewEndpoint());
    standIn.route("/info/legend", new MapEndpoints(standIn.state));
    standIn.route("/walkscore", new WalkScoreEndpoint());
    standIn.route("/login/verify", new LoginEndpoint(standIn.state));
    standIn.route("/agent/share", new ShareEndpoint(standIn.state));
    standIn.route("/search", new SearchEndpoints(standIn.state));
    ListingDetailsEndpoints listingDetails = new ListingDetailsEndpoints(standIn.state);
    standIn.route("/listing", listingDetails);
    standIn.route("/leads", listingDetails);
    standIn.route("/geocode", listingDetails);
    standIn.route("/account", new AccountEndpoints(standIn.state));
    ProfileEndpoints profile = new ProfileEndpoints(standIn.state);
    standIn.route("/agent/", profile);
    standIn.route("/homespotter/update_profile_photo/", profile);
    standIn.route("/account/brandprompt/", profile);
    standIn.route("/account/update/", profile);
    standIn.route("/feedback", new FeedbackEndpoint(standIn.state));
    standIn.route("/chat", new ChatEndpoints(standIn.state));
    standIn.route("/mls", new MlsEndpoints(standIn.state));
    standIn.route("/vow/terms", new VowEndpoint());
    standIn.route("/startup", new StartupEndpoint(standIn.state));
    standIn.route("/pages/", new PagesEndpoint());
    server.start();
    return standIn;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public String url() {
    return "http://localhost:" + port();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public State state() {
    return state;
  }

  /** Serves requests whose path starts with pathPrefix; malformed JSON answers 400, another exception 500. */
  public void route(String pathPrefix, HttpHandler handler) {
    server.createContext(pathPrefix, exchange -> {
      try {
        handler.handle(exchange);
      } catch (JsonParseException e) {
        Http.send(exchange, 400, Http.error("Malformed JSON: " + e.getMessage()));
      } catch (RuntimeException | IOException e) {
        System.err.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
        try {
          Http.send(exchange, 500, Http.error(String.valueOf(e)));
        } catch (IOException | RuntimeException ignored) {
          // The answer had already begun; the client sees a cut-off response.
        }
      } finally {
        exchange.close();
      }
    });
  }

  /** Port from -Dstandin.port (default 8085); prints the URL and serves until killed. */
  public static void main(String[] args) throws InterruptedException {
    StandInServer standIn = start(Integer.getInteger("standin.port", 8085));
    System.out.println("Stand-in server at " + standIn.url());
    Thread.currentThread().join();
  }
}
