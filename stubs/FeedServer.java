// Stand-in for the three web sites the app reads (the image-of-the-day feed, the space news feed and
// the maker's site), which can't be reached here. Serves the files under stubs/<host>/<path> over
// HTTPS on 127.0.0.1:443; a path ending in "/" serves that folder's index.xml, a missing file is a 404.
// The self-signed certificate for the three hosts is made with keytool at first start (stubs/feeds.p12).
// Run from the project root: java stubs/FeedServer.java
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {
    static final Path ROOT = Path.of("stubs").toAbsolutePath();
    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        Path keystore = ROOT.resolve("feeds.p12");
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "feeds", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.nasa.gov",
                    "-ext", "SAN=dns:www.nasa.gov,dns:phys.org,dns:www.studyapp.example",
                    "-storetype", "PKCS12", "-keystore", keystore.toString(),
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Path file = ROOT.resolve(host + (path.endsWith("/") ? path + "index.xml" : path)).normalize();
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : ("Not found: " + path).getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("feed stand-in serving " + ROOT + " on https://127.0.0.1:443");
    }
}
