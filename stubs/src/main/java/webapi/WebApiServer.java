// Small working stand-in for the apps' web API (http://api.example/make_money/), which can't be
// had here. It takes the form posts of saveGetPaypalCredit.php (name, email) and
// save_errorGetPaypalCredit.php (error) under /make_money/, appends each one, as its form body,
// to a line of <folder>/<script>.log, and answers 200. Apps reach it through the JVM's
// http.proxyHost and http.proxyPort, so their address stays as written.
//
// Run: java -cp stubs/target/stubs-1.0.jar webapi.WebApiServer [port] [folder]
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class WebApiServer {
    static final List<String> SCRIPTS = Arrays.asList("saveGetPaypalCredit.php", "save_errorGetPaypalCredit.php");

    private final HttpServer server;
    private final File folder;

    public WebApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/make_money/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Where the posts to a script are kept, one form body a line. */
    public File log(String script) {
        return new File(folder, script + ".log");
    }

    public void stop() {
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
