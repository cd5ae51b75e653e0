// Small working stand-in for the apps' web API (https://api.example/make_money/), which can't be
// had here. It takes the form posts of saveGetPaypalCredit.php (name, email) and
// save_errorGetPaypalCredit.php (error) under /make_money/, appends each one, as its form body,
// to a line of <folder>/<script>.log, and answers 200. It speaks HTTPS with a certificate for
// api.example that keytool makes once, in <folder>/webapi.p12 (password "webapi"). Apps reach it
// through the JVM's https.proxyHost and https.proxyPort, which point at its port: there it takes
// each CONNECT as a tunnel to itself, so their address stays as written. They trust it through
// javax.net.ssl.trustStore=<folder>/webapi.p12 and javax.net.ssl.trustStorePassword=webapi.
//
// Run: java -cp stubs/target/stubs-1.0.jar webapi.WebApiServer [port] [folder]
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApiServer {
    static final List<String> SCRIPTS = Arrays.asList("saveGetPaypalCredit.php", "save_errorGetPaypalCredit.php");

    static final char[] PASSWORD = "webapi".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final File folder;

    public WebApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore())));
        server.createContext("/make_money/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.start();
    }

    /** The port that the apps' https.proxyPort names. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** Makes the key store with the server's key, and its certificate as the clients' trust. */
    private File keyStore() throws IOException {
        File store = new File(folder, "webapi.p12");
        if (!store.exists()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api.example",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
                    "-ext", "SAN=dns:api.example", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool could not make " + store);
                }
                // Also as a trusted certificate, which is what trust managers read.
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                keys.setCertificateEntry("trusted", keys.getCertificate("api.example"));
                try (OutputStream out = new FileOutputStream(store)) {
                    keys.store(out, PASSWORD);
                }
            } catch (InterruptedException | GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return store;
    }

    private static SSLContext tls(File store) throws IOException {
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers a CONNECT and then carries the bytes both ways between the client and the server. */
    private void tunnel(Socket client) {
        try (Socket socket = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            client.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (connect) {
                Thread up = daemon(() -> copy(in, target));
                copy(target.getInputStream(), client);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client or the server went away
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = from.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side is closed
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Where the posts to a script are kept, one form body a line. */
    public File log(String script) {
        return new File(folder, script + ".log");
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        int status;
        if (!SCRIPTS.contains(script)) {
            status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                try (OutputStream out = new FileOutputStream(log(script), true)) {
                    out.write(body);
                    out.write('\n');
                }
            }
            status = 200;
        }
        byte[] answer = (status == 200 ? "ok" : "no").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "target/webapi");
        WebApiServer server = new WebApiServer(port, folder);
        System.out.println("Web API stand-in on 127.0.0.1:" + server.port() + ", storing posts under "
                + folder.getAbsolutePath());
    }
}
