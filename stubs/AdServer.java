/*
 * A plain stand-in for the cover-ad server, for trying the library on this machine. It is not the
 * real ad server: it serves the ads of one JSON file, whatever the request asks.
 *
 * Run: java stubs/AdServer.java PORT ADS_FILE   (for instance: java stubs/AdServer.java 8080 stubs/ads.json)
 *
 * It answers a POST on /cover/list as the library's NetworkRequestTask expects: it reads the
 * "appkey" header, decrypts the body with DES under the key's first four and last four characters
 * (Base64 over the cipher text), and answers 200 with the file's ad array encrypted the same way.
 * A body that does not decrypt gets 400, with an error encrypted under the same key when the key
 * is long enough, so that the library can read it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/AdServer.java PORT ADS_FILE");
            System.exit(2);
        }
        Path ads = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cover/list", exchange -> {
            try {
                answer(exchange, ads);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/cover/list, serving " + ads);
    }

    static void answer(HttpExchange exchange, Path ads) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "POST only");
            return;
        }
        String appKey = exchange.getRequestHeaders().getFirst("appkey");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = appKey != null && appKey.length() >= 8
                ? appKey.substring(0, 4) + appKey.substring(appKey.length() - 4) : null;
        String request;
        try {
            request = new String(des(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(body)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("refused: appkey=" + appKey + ", the body does not decrypt");
            send(exchange, 400, key == null ? "bad appkey" : encrypt("{\"error\":\"bad request\"}", key));
            return;
        }
        System.out.println("request: appkey=" + appKey + " " + request);
        send(exchange, 200, encrypt(Files.readString(ads, StandardCharsets.UTF_8).trim(), key));
    }

    static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(
                    des(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] des(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher.doFinal(data);
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
