// Stand-in for the app's API server (https://api.service.example/v1) and its file host
// (https://<bucket>.s3.amazonaws.com), neither of which can be reached here. One HTTPS server on
// port 443 of this machine serves both; the settings -Djdk.net.hosts.file=stubs/hosts and
// -Djavax.net.ssl.trustStore=target/stub-server.jks point the app's names at it. Accounts and
// history live in memory; stages, meditations, topics and content come from stubs/server/data.json
// and files from stubs/server/files/<bucket>/<path>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path ROOT = Paths.get("stubs", "server");
    private static HttpsServer server;

    private final JsonObject data;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();

    static class Account {
        int id;
        String firstName, lastName, email, password, dateOfBirth, postcode, facebookId;
        boolean newsletters;
        int minderType;
        LocalDate dueDate;
        final List<JsonObject> history = new ArrayList<>();
    }

    StubServer(JsonObject data) {
        this.data = data;
    }

    /** While set, every API request is answered 503, as by a server that is down. */
    public static volatile boolean unavailable;

    /** Starts the server once for this JVM; a server already on the port is left serving. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        JsonObject data = JsonParser.parseString(Files.readString(ROOT.resolve("data.json"))).getAsJsonObject();
        StubServer handler = new StubServer(data);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            server = https;
        } catch (BindException alreadyServing) {
            // Another copy of this class (another Robolectric sandbox) is serving already.
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server listening on https://127.0.0.1:443");
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        // Any request to a bucket host, whatever its method, only reads a file here, whereas S3
        // stores an object on PUT and deletes it on DELETE.
        if (host.endsWith(".s3.amazonaws.com")) {
            serveFile(exchange, host.substring(0, host.indexOf('.')), path);
            return;
        }
        if (unavailable) {
            send(exchange, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = 200;
        JsonElement reply;
        synchronized (this) {
            try {
                reply = api(exchange.getRequestMethod(), path.replaceFirst("^/v1/", ""), exchange);
                if (reply == null) {
                    status = 404;
                    reply = message("Message", "No such resource");
                }
            } catch (Refusal refusal) {
                status = 400;
                reply = message(refusal.field, refusal.getMessage());
            }
        }
        send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static class Refusal extends Exception {
        final String field;

        Refusal(String field, String message) {
            super(message);
            this.field = field;
        }
    }

    JsonElement api(String method, String path, HttpExchange exchange) throws IOException, Refusal {
        String[] parts = path.split("/");
        if (method.equals("GET")) {
            String listName = path.replaceFirst("^content/", "");
            if (data.has(listName))
                return data.get(listName);
            if (parts.length == 3 && parts[0].equals("accounts")) {
                Account account = account(parts[1]);
                return parts[2].equals("profile") ? profile(account) : parts[2].equals("history") ? history(account) : null;
            }
            return null;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("accounts/history"))
            return addHistory(JsonParser.parseString(body).getAsJsonObject());
        Map<String, String> form = form(body);
        switch (path) {
            case "auth/register":
                return profile(register(form));
            case "auth/login":
                for (Account account : accounts.values())
                    if (account.email.equalsIgnoreCase(form.getOrDefault("EmailAddress", ""))
                            && account.password.equals(form.get("Password")))
                        return profile(account);
                throw new Refusal("Message", "The email or password is incorrect");
            case "auth/login-facebook":
                for (Account account : accounts.values())
                    if (account.facebookId != null && account.facebookId.equals(form.get("FacebookId")))
                        return profile(account);
                throw new Refusal("Message", "User was not found");
            case "accounts/profile": {
                Account account = account(form.get("MinderId"));
                account.minderType = Integer.parseInt(form.getOrDefault("MinderType", "0"));
                String due = form.get("DueDate");
                account.dueDate = due == null || due.isEmpty() ? null : LocalDate.parse(due);
                return profile(account);
            }
            case "accounts/changepassword": {
                Account account = account(form.get("MinderId"));
                if (!account.password.equals(form.get("previousPassword")))
                    throw new Refusal("Message", "The previous password is incorrect");
                account.password = form.get("NewPassword");
                return new JsonObject();
            }
            case "accounts/forgotpassword":
                for (Account account : accounts.values())
                    if (account.email.equalsIgnoreCase(form.getOrDefault("EmailAddress", "")))
                        return new JsonObject();
                throw new Refusal("Message", "No account uses that address");
            default:
                return null;
        }
    }

    Account register(Map<String, String> form) throws Refusal {
        String email = form.getOrDefault("EmailAddress", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Refusal("EmailAddress", "A valid email address is required");
        for (Account other : accounts.values())
            if (other.email.equalsIgnoreCase(email))
                throw new Refusal("EmailAddress", "An account with that email address already exists");
        String dateOfBirth = form.get("DateOfBirth");
        if (dateOfBirth == null || !dateOfBirth.matches("\\d{4}-\\d{2}-\\d{2}"))
            throw new Refusal("DateOfBirth", "A date of birth is required");
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.firstName = form.get("FirstName");
        account.lastName = form.get("LastName");
        account.email = email;
        account.password = form.getOrDefault("Password", "");
        account.dateOfBirth = dateOfBirth;
        account.postcode = form.get("Postcode");
        account.newsletters = Boolean.parseBoolean(form.get("Newsletters"));
        account.facebookId = form.get("FacebookId");
        accounts.put(account.id, account);
        return account;
    }

    Account account(String id) throws Refusal {
        Account account = id == null || !id.matches("\\d+") ? null : accounts.get(Integer.parseInt(id));
        if (account == null)
            throw new Refusal("Message", "No account has that id");
        return account;
    }

    JsonObject profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("Name", account.firstName + " " + account.lastName);
        profile.addProperty("FirstName", account.firstName);
        profile.addProperty("LastName", account.lastName);
        profile.addProperty("EmailAddress", account.email);
        profile.addProperty("MinderId", account.id);
        profile.addProperty("MinderType", account.minderType);
        if (account.dueDate == null)
            profile.add("DueDate", JsonNull.INSTANCE);
        else
            profile.addProperty("DueDate", account.dueDate.toString());
        profile.addProperty("DaysUntil", account.dueDate == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), account.dueDate));
        int seconds = 0;
        for (JsonObject entry : account.history) {
            JsonObject meditation = meditation(entry.get("MeditationId").getAsInt());
            if (meditation != null)
                seconds += meditation.getAsJsonObject("File").get("Duration").getAsInt();
        }
        profile.addProperty("MeditationMinutes", seconds);
        profile.addProperty("MeditationsCompleted", account.history.size());
        return profile;
    }

    JsonArray history(Account account) {
        JsonArray entries = new JsonArray();
        account.history.forEach(entries::add);
        return entries;
    }

    JsonObject addHistory(JsonObject posted) throws Refusal {
        Account account = account(posted.has("MinderId") ? posted.get("MinderId").getAsString() : null);
        JsonObject meditation = meditation(posted.get("MeditationId").getAsInt());
        if (meditation == null)
            throw new Refusal("Message", "No meditation has that id");
        SimpleDateFormat apiDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        apiDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject entry = new JsonObject();
        entry.add("StageId", posted.get("StageId"));
        entry.add("MeditationId", posted.get("MeditationId"));
        entry.add("MeditationTitle", meditation.get("Title"));
        entry.addProperty("Date", apiDate.format(new Date()));
        entry.add("Responses", posted.has("Responses") ? posted.get("Responses") : new JsonArray());
        account.history.add(entry);
        return entry;
    }

    JsonObject meditation(int id) {
        for (JsonElement meditation : data.getAsJsonArray("meditations"))
            if (meditation.getAsJsonObject().get("MeditationId").getAsInt() == id)
                return meditation.getAsJsonObject();
        return null;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static JsonObject message(String field, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty(field, text);
        return reply;
    }

    void serveFile(HttpExchange exchange, String bucket, String path) throws IOException {
        Path file = ROOT.resolve("files").resolve(bucket).resolve(path.substring(1)).normalize();
        if (!file.startsWith(ROOT.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Unlike S3, which answers with the Content-Type stored with each object, the type here
        // comes from the extension alone: .png gives image/png and any other file audio/wav.
        send(exchange, 200, path.endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
