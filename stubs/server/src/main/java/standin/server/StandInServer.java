/*
 * Stand-in for the app's web services host (https://servicos.rnsi.garlanix.gov.pt/): a small
 * in-memory HTTP server on 127.0.0.1 that answers the app's calls — public reference data and
 * occurrences/fire risk under maimobile/api/v1/, the SOAP plate check, the vs/eac/eaa request
 * services, and the users/alerts API under maimobile/users/api/ — plus debug listings under
 * _debug/ of what arrived (submitted requests, e-mailed links, device tokens) and POST
 * _debug/warning, which raises a general warning.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final ReferenceData data = new ReferenceData();
    private final PlateCheck plateCheck = new PlateCheck();
    private final Tokens tokens = new Tokens();
    private final LocatorApi locators = new LocatorApi(data, tokens);
    private final UsersApi users = new UsersApi(data, tokens);
    /** All state changes and reads happen under this lock, one request at a time. */
    private final Object lock = new Object();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(Integer.getInteger("standin.port", 8089));
        System.out.println("[stand-in] listening on " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- read access for tests

    /** Requests stored by POST {vs,eac,eaa}/pedidos: {"id","prefix","time","body":{...}}. */
    public List<JsonObject> submittedRequests() {
        synchronized (lock) {
            return locators.requests();
        }
    }

    /** E-mails the real server would send: {"kind":"activation"|"reset","to","link","guid","time"}. */
    public List<JsonObject> outbox() {
        synchronized (lock) {
            return users.outbox();
        }
    }

    /** Registered device tokens: {"token","devicetype","app_version","userID","lastSeen"}. */
    public List<JsonObject> deviceTokens() {
        synchronized (lock) {
            return users.devices();
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange exchange) throws IOException {
        Http.Response res;
        try {
            Http.Request req = new Http.Request(exchange);
            synchronized (lock) {
                res = route(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Json.error(500, "Erro interno do servidor");
        }
        if (res.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", res.contentType);
        }
        boolean noBody = res.bytes.length == 0 || exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(res.status, noBody ? -1 : res.bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.bytes);
            }
        }
        exchange.close();
    }

    private Http.Response route(Http.Request req) {
        List<String> p = req.path;
        String first = p.isEmpty() ? "" : p.get(0).toLowerCase(Locale.ROOT);
        if (LocatorApi.PREFIXES.contains(first)) {
            return locators.handle(first, req, p.subList(1, p.size()));
        }
        if (first.equals("img") && p.size() == 2) {
            return ReferenceData.image(p.get(1));
        }
        if (first.equals("_debug") && p.size() == 2 && p.get(1).equalsIgnoreCase("warning")
                && req.method.equals("POST")) {
            return users.alerts.raiseWarning(req);
        }
        if (first.equals("_debug") && p.size() == 2 && req.method.equals("GET")) {
            return debug(p.get(1).toLowerCase(Locale.ROOT));
        }
        if (first.equals("maimobile") && p.size() >= 3) {
            String second = p.get(1).toLowerCase(Locale.ROOT);
            if (second.equals("api") && p.get(2).equalsIgnoreCase("v1")) {
                return data.handleV1(req, p.subList(3, p.size()), baseUrl());
            }
            if (second.equals("api") && p.size() == 4 && p.get(2).equalsIgnoreCase("platecheck")
                    && p.get(3).equalsIgnoreCase("Service.svc")) {
                return plateCheck.handle(req);
            }
            if (second.equals("users") && p.get(2).equalsIgnoreCase("api")) {
                return users.handle(req, p.subList(3, p.size()));
            }
        }
        return Json.error(404, "Recurso não encontrado");
    }

    /** GET _debug/requests, _debug/outbox, _debug/devices. */
    private Http.Response debug(String what) {
        List<JsonObject> list;
        switch (what) {
            case "requests": list = locators.requests(); break;
            case "outbox": list = users.outbox(); break;
            case "devices": list = users.devices(); break;
            default: return Json.error(404, "Recurso não encontrado");
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return Http.Response.json(200, out);
    }
}
