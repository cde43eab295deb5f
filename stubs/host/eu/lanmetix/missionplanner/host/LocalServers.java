package eu.lanmetix.missionplanner.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the servers the app talks to, on this machine (https on 127.0.0.1:443; the run's
 * jdk.net.hosts.file points the servers' names here and its trust store trusts tls/server.p12):
 * <ul>
 * <li>the documents server: GET /download with the headers customer, username, password,
 * service, login-as-driver and id. Accounts are in root/accounts.properties
 * ("customer.username=password"), files in root/files/customer/id. 400 for a missing or bad
 * header, 401 for an unknown account or a wrong password, 403 for a file of another customer,
 * 404 for an unknown id, 204 for an empty file;</li>
 * <li>the update config server: GET /ota/updator/appId/file serves root/ota/appId/file.</li>
 * </ul>
 * Each request is recorded as "host path".
 */
public final class LocalServers implements AutoCloseable {
    private final HttpsServer server;
    private final File root;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalServers(File root) throws Exception {
        this.root = root;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/host/tls/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/download", this::download);
        server.createContext("/ota/updator/", this::updateConfig);
        server.start();
    }

    private void download(HttpExchange exchange) throws IOException {
        record(exchange);
        String customer = header(exchange, "customer");
        String username = header(exchange, "username");
        String password = header(exchange, "password");
        String service = header(exchange, "service");
        String driver = header(exchange, "login-as-driver");
        String id = header(exchange, "id");
        if (customer == null || username == null || password == null || id == null
                || !("MP".equals(service) || "SC".equals(service))
                || !("true".equals(driver) || "false".equals(driver))) {
            send(exchange, 400, null);
            return;
        }
        Properties accounts = new Properties();
        File accountsFile = new File(root, "accounts.properties");
        if (accountsFile.exists()) {
            try (InputStream in = new FileInputStream(accountsFile)) {
                accounts.load(in);
            }
        }
        if (!password.equals(accounts.getProperty(customer + "." + username))) {
            send(exchange, 401, null);
            return;
        }
        File file = new File(new File(new File(root, "files"), customer), id);
        if (!file.isFile()) {
            File[] owners = new File(root, "files").listFiles();
            boolean ofAnother = false;
            for (File owner : owners != null ? owners : new File[0]) {
                ofAnother |= new File(owner, id).isFile();
            }
            send(exchange, ofAnother ? 403 : 404, null);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void updateConfig(HttpExchange exchange) throws IOException {
        record(exchange);
        String path = exchange.getRequestURI().getPath().substring("/ota/updator/".length());
        File file = new File(new File(root, "ota"), path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, null);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private void record(HttpExchange exchange) {
        requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI().getPath());
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(code == 200 && empty ? 204 : code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
