// Stand-ins for runs and tests (`java stubs/server/StubServer.java PORT`): an Aliyun OSS replacement, path-style
// /bucket/key, and a plain WeChat OAuth stand-in (sign-in is not rebuilt) deriving the user from the code or token.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on port " + start(Integer.parseInt(args[0])));
    }

    // Starts on loopback (port 0 takes a free one); returns the port.
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = new byte[0];
        int status = 200;
        if (path.startsWith("/sns/")) {
            answer = oauth(path, exchange.getRequestURI().getQuery()).getBytes();
        } else if (exchange.getRequestMethod().equals("PUT")) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
        } else if (exchange.getRequestMethod().equals("DELETE")) {
            objects.remove(path);
        } else if (objects.containsKey(path)) {
            answer = objects.get(path);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    // A code C signs in user "oC", whose tokens are "a." and "r." + that openid.
    private static String oauth(String path, String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            values.put(pair.substring(0, pair.indexOf('=') + 1), pair.substring(pair.indexOf('=') + 1));
        }
        String openid = values.get("openid=");
        String refresh = values.getOrDefault("refresh_token=", "");
        if (path.endsWith("/access_token") && values.containsKey("code=")) {
            openid = "o" + values.get("code=");
        } else if (path.endsWith("/refresh_token") && refresh.startsWith("r.")) {
            openid = refresh.substring(2);
        } else if (path.endsWith("/userinfo") && ("a." + openid).equals(values.get("access_token="))) {
            return "{\"openid\":\"" + openid + "\",\"nickname\":\"user-" + openid + "\"}";
        } else {
            return "{\"errcode\":40001,\"errmsg\":\"invalid code or token\"}";
        }
        return "{\"access_token\":\"a." + openid + "\",\"refresh_token\":\"r." + openid + "\",\"openid\":\"" + openid + "\"}";
    }
}
