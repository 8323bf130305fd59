package com.weldaza.fma.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the studio servers (the engage JSON server and the SOAP server): a small HTTP
 * server on 127.0.0.1 that computes every answer from the request and its data file,
 * stubs/data/studio-data.json, which it keeps in memory and changes as requests book classes or
 * register devices. Run on its own with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.weldaza.fma.stub.StubServer [-Dexec.args=PORT]
 */
public class StubServer {

    public static final String DATA_FILE = "stubs/data/studio-data.json";

    private final HttpServer server;
    private final JSONObject data;
    private final JSONArray devices = new JSONArray();
    private final StubSoapService soap;

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        soap = new StubSoapService(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on the port, or on a free one when the port is 0.
     */
    public static StubServer start(int port) throws IOException, JSONException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The data the answers are computed from; tests may change it.
     */
    public JSONObject data() {
        return data;
    }

    /**
     * The device registrations received, as {"token", "clientId", "ownerId"} objects.
     */
    public JSONArray devices() {
        return devices;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (data) {
                if (path.startsWith("/0_5/") && path.endsWith("Service.asmx")) {
                    type = "text/xml; charset=utf-8";
                    StubSoapService.Answer soapAnswer = soap.handle(
                            exchange.getRequestHeaders().getFirst("SOAPAction"), body);
                    status = soapAnswer.status;
                    answer = soapAnswer.body;
                } else {
                    answer = engage(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), body);
                    if (answer == null) {
                        status = 404;
                        answer = new JSONObject().put("error", "Not found: " + path).toString();
                    }
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The engage server's JSON answers, or null for an unknown resource.
     */
    private String engage(String method, String path, String query, String body) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("owners")) {
            JSONObject owner = data.getJSONObject("owners").optJSONObject(parts[2]);
            if (parts[3].equals("gyms")) {
                return ownerGyms(owner).toString();
            }
            if (parts[3].equals("apiuser") && owner != null) {
                int version = Integer.parseInt(query.replaceAll(".*appVersion=(\\d+).*", "$1"));
                boolean enabled = owner.getBoolean("apiUserEnabled")
                        && version >= owner.optInt("minAppVersion", 0);
                return new JSONObject().put("enabled", enabled).toString();
            }
        }
        if (parts.length == 4 && parts[1].equals("gyms") && parts[3].equals("info")) {
            JSONObject gym = data.getJSONObject("gyms").optJSONObject(parts[2]);
            return gym == null ? null : gymInfo(parts[2], gym).toString();
        }
        if (path.equals("/devices") && method.equals("POST")) {
            JSONObject registration = new JSONObject(body);
            devices.put(registration);
            return new JSONObject().put("registered", true).toString();
        }
        return null;
    }

    private JSONArray ownerGyms(JSONObject owner) throws JSONException {
        JSONArray answer = new JSONArray();
        if (owner == null) {
            return answer;
        }
        if (owner.has("error")) {
            return answer.put(new JSONObject().put("error", owner.getString("error")).put("code", owner.optString("code")));
        }
        JSONArray ids = owner.getJSONArray("gyms");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject gym = data.getJSONObject("gyms").getJSONObject(ids.getString(i));
            answer.put(new JSONObject().put("id", ids.getString(i))
                    .put("studio", gym.getString("studio")).put("state", gym.getString("state")));
        }
        return answer;
    }

    private static JSONObject gymInfo(String id, JSONObject gym) throws JSONException {
        return new JSONObject().put("gymId", id)
                .put("contact", new JSONObject().put("name", gym.getString("studio"))
                        .put("siteid", gym.getString("siteid")).put("locationid", gym.getString("locationid")))
                .put("settings", gym.getJSONObject("settings"));
    }
}
