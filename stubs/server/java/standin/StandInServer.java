// Stands in for the app's servers (REST paths and /graphql) on localhost: one HTTP server over in-memory state seeded from seed.json, and the listings' documents over HTTPS with a certificate of its own.
package standin;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {
  private static final char[] KEY_PASSWORD = "standin".toCharArray();
  /** The certificate and its key, made by the JDK's keytool when the first stand-in of this process starts. */
  private static KeyStore keys;

  private final HttpServer server;
  private final HttpsServer documents;
  private final ExecutorService executor;
  private final State state;

  private StandInServer(HttpServer server, HttpsServer documents, ExecutorService executor, State state) {
    this.server = server;
    this.documents = documents;
    this.executor = executor;
    this.state = state;
  }

  /**
   * Port 0 takes any free port. Binds the loopback address; fresh state from seed.json. The
   * documents are served over HTTPS on a free port of their own.
   */
  public static StandInServer start(int port) {
    HttpServer server;
    HttpsServer documents;
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      documents = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys(), KEY_PASSWORD);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(keyManagers.getKeyManagers(), null, null);
      documents.setHttpsConfigurator(new HttpsConfigurator(tls));
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to listen on port " + port, e);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Unable to set up HTTPS", e);
    }
    ExecutorService executor = Executors.newCachedThreadPool(task -> {
      Thread thread = new Thread(task, "standin-http");
      thread.setDaemon(true);
      return thread;
    });
    server.setExecutor(executor);
    documents.setExecutor(executor);
    StandInServer standIn = new StandInServer(server, documents, executor, State.load());
    standIn.route("/graphql", new GraphQlEndpoint(standIn.state));
    standIn.route("/load", new FeedEndpoint(standIn.state));
    standIn.route("/info/askforreview", new AskForReviewEndpoint());
    standIn.route("/info/legend", new MapEndpoints(standIn.state));
    standIn.route("/walkscore", new WalkScoreEndpoint());
    standIn.route("/login/verify", new LoginEndpoint(standIn.state));
    standIn.route("/agent/share", new ShareEndpoint(standIn.state));
    standIn.route("/search", new SearchEndpoints(standIn.state));
    ListingDetailsEndpoints listingDetails = new ListingDetailsEndpoints(standIn.state, standIn.documentsUrl());
    standIn.route("/listing", listingDetails);
    standIn.route(documents, "/listing/documents/", listingDetails);
    standIn.route("/certificate", standIn::certificate);
    standIn.route("/leads", listingDetails);
    standIn.route("/geocode", listingDetails);
    standIn.route("/account", new AccountEndpoints(standIn.state));
    ProfileEndpoints profile = new ProfileEndpoints(standIn.state);
    standIn.route("/agent/", profile);
    standIn.route("/agents", profile);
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
    documents.start();
    return standIn;
  }

  /** An EC key and a self-signed certificate for localhost, by keytool into a file that is read and deleted. */
  private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
    if (keys == null) {
      Path file = Files.createTempDirectory("standin").resolve("keys.p12");
      Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
          "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
          "-validity", "365", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(KEY_PASSWORD))
          .redirectErrorStream(true).start();
      String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      try {
        if (keytool.waitFor() != 0) {
          throw new IOException("keytool: " + output);
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IOException("keytool was interrupted", e);
      }
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(file)) {
        store.load(in, KEY_PASSWORD);
      }
      Files.delete(file);
      Files.delete(file.getParent());
      keys = store;
    }
    return keys;
  }

  /** GET /certificate: the stand-in's certificate (DER), for a device to trust. */
  private void certificate(HttpExchange exchange) throws IOException {
    try {
      byte[] der = keys().getCertificate("standin").getEncoded();
      exchange.getResponseHeaders().set("Content-Type", "application/pkix-cert");
      exchange.sendResponseHeaders(200, der.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(der);
      }
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /**
   * This JVM's HTTPS connections trust the certificate of the stand-in at url (as a phone does
   * once its user installs a certificate).
   */
  public static void trust(String url) throws IOException, GeneralSecurityException {
    KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
    trusted.load(null, null);
    try (InputStream in = new URL(url + "/certificate").openStream()) {
      trusted.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(in));
    }
    TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagers.init(trusted);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(null, trustManagers.getTrustManagers(), null);
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public String url() {
    return "http://localhost:" + port();
  }

  /** Where the listings' documents are served, over HTTPS. */
  public String documentsUrl() {
    return "https://localhost:" + documents.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    documents.stop(0);
    executor.shutdownNow();
  }

  public State state() {
    return state;
  }

  /** Serves requests whose path starts with pathPrefix; malformed JSON answers 400, another exception 500. */
  public void route(String pathPrefix, HttpHandler handler) {
    route(server, pathPrefix, handler);
  }

  private void route(HttpServer target, String pathPrefix, HttpHandler handler) {
    target.createContext(pathPrefix, exchange -> {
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
