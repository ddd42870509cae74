/*
 * Stand-in for the shop's ajax server (Configuration.MOBILE_SITE_AJAX_URL), which can't be had
 * here. It takes the app's POST form at /faces/jsp/ajax/ajax.jsp on 127.0.0.1 and answers by the
 * form's actionname:
 *   MobileAppAjaxHandler.getAndroidMobileAppVersion     the current app version it was started with;
 *   MobileAppAjaxHandler.registerDeviceForNotification  keeps the device's registration id by
 *       DEVICE_ANDROID_ID and answers {"status":"registered"} for a new device, {"status":"updated"}
 *       for a known one;
 *   anything else                                       404.
 * Run: java stubs/ajax/shopserver/AjaxServer.java PORT VERSION
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each POST body is decoded by parseForm into a name-to-value map, where a repeated name keeps its
 * last value, and handle picks the answer by actionname. The public devices map and requests
 * counter, which counts every request including 404s, let a run read back what arrived. The server
 * listens from construction until stop is called.
 */
public class AjaxServer {
    /** Registration ids by DEVICE_ANDROID_ID. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    private final String version;
    private final HttpServer server;

    public AjaxServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/faces/jsp/ajax/ajax.jsp", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = form.getOrDefault("actionname", "");
        int code = 200;
        String answer;
        if (action.equals("MobileAppAjaxHandler.getAndroidMobileAppVersion")) {
            answer = version;
        } else if (action.equals("MobileAppAjaxHandler.registerDeviceForNotification")) {
            String known = devices.put(form.getOrDefault("DEVICE_ANDROID_ID", ""),
                    form.getOrDefault("NOTIFICATION_REGISTRATION_ID", ""));
            answer = "{\"status\":\"" + (known == null ? "registered" : "updated") + "\"}";
        } else {
            code = 404;
            answer = "unknown actionname";
        }
        System.out.println("ajax " + action + ": " + code + " " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        new AjaxServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("Ajax server stand-in on 127.0.0.1:" + args[0] + ", app version " + (args.length > 1 ? args[1] : ""));
    }
}
