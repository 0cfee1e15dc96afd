// Stand-in for the campus portal, https://<school>.campus-portal.example, which can't be had here.
// It serves on 127.0.0.1:443 the links that Helper.getLink builds, for the schools and users in
// schools.properties beside it; the school is the first label of the request's host. Its TLS key is the
// JDK's key store (-Djavax.net.ssl.keyStore), and stubs/hosts points the schools' names at it.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class CampusPortal {
    private static final String DIR = "stubs/portal/";
    private static final Properties schools = new Properties();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;
    // What the portal was sent: the device fields under each mobile key, and the Google sign-in posts.
    public static final Map<String, Map<String, String>> mobileKeys = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> googlePosts = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream(DIR + "schools.properties")) {
            schools.load(in);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", CampusPortal::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String school = host.substring(0, host.indexOf('.'));
        String logo = schools.getProperty(school);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String text;
        switch (path) {
            case "/":
                text = logo == null ? "{\"status\":\"0\"}" : "{\"status\":\"1\",\"logo\":\"https://" + host + "/" + logo + "\"}";
                break;
            case "/users/login":
                String password = schools.getProperty(school + "." + form.get("uname"));
                text = "{\"status\":" + (password != null && password.equals(form.get("upass")) ? 1 : 0) + "}";
                break;
            case "/auth/mobileKey":
                int key;
                do {
                    key = random.nextInt(Integer.MAX_VALUE) + 1;
                } while (mobileKeys.putIfAbsent(String.valueOf(key), form) != null);
                text = String.valueOf(key);
                break;
            case "/auth/mobileGoogle":
                googlePosts.add(form);
                text = "Received";
                break;
            default:
                text = null;
        }
        byte[] body;
        if (text != null) {
            body = text.getBytes(StandardCharsets.UTF_8);
        } else if (logo != null && path.equals("/" + logo)) {
            body = Files.readAllBytes(Paths.get(DIR + logo));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
