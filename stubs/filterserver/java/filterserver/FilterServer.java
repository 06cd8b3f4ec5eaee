package filterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Replacement for the filter server, which can't be had: serves over HTTP on this machine the
 * filter group list (GET /list.json, {"data": [...]} from data/groups.json, each group given the
 * url of its pack) and each group's pack (GET /packs/ID.zip, zipped from the folder
 * data/packs/ID). A pack holds one 512x512 colour lookup image per filter, what the app's
 * CloudFilterInfo reads; the folder keeps each as a small ".lut" text file of three channel gains
 * ("1.1 1.0 0.85") from which the image is drawn, and any other file goes into the zip as it is.
 * Run: java filterserver.FilterServer [port] [data folder]; then point the app's
 * "filter_list_url" preference at the printed address.
 */
public class FilterServer {
    private final File dataDir;
    private HttpServer server;

    public FilterServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The data folder of this project, relative to its root. */
    public FilterServer() {
        this(new File("stubs/filterserver/data"));
    }

    /**
     * Listens on 127.0.0.1 at port (0: any free one).
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String getListUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.json";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher pack = Pattern.compile("/packs/([A-Za-z0-9_-]+)\\.zip").matcher(path);
        if (path.equals("/list.json")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, 200, "application/json", list("http://" + host + "/packs/"));
        } else if (pack.matches() && new File(dataDir, "packs/" + pack.group(1)).isDirectory()) {
            send(exchange, 200, "application/zip", zip(new File(dataDir, "packs/" + pack.group(1))));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * groups.json with "url" set on each group that has none: base + id + ".zip".
     */
    private byte[] list(String base) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "groups.json").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{\\s*\"id\"\\s*:\\s*(\\d+)").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(m.group() + ", \"url\": \"" + base + m.group(1) + ".zip\""));
        }
        m.appendTail(out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File[] files = folder.listFiles();
        Arrays.sort(files);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(".lut")) {
                    zip.putNextEntry(new ZipEntry(name.substring(0, name.length() - 4) + ".png"));
                    ImageIO.write(drawLookup(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)), "png", zip);
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(f.toPath()));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The 64-level lookup image (8x8 tiles of 64x64; red across a tile, green down it, blue by
     * tile) with each channel scaled by its gain.
     */
    private static BufferedImage drawLookup(String gains) {
        String[] g = gains.trim().split("\\s+");
        float rGain = Float.parseFloat(g[0]), gGain = Float.parseFloat(g[1]), bGain = Float.parseFloat(g[2]);
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                int r = channel(x % 64, rGain);
                int gr = channel(y % 64, gGain);
                int b = channel((y / 64) * 8 + x / 64, bGain);
                image.setRGB(x, y, (r << 16) | (gr << 8) | b);
            }
        }
        return image;
    }

    private static int channel(int level, float gain) {
        return Math.min(255, Math.round(level * 255f / 63 * gain));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        FilterServer server = args.length > 1 ? new FilterServer(new File(args[1])) : new FilterServer();
        server.start(port);
        System.out.println("Filter list at " + server.getListUrl());
    }
}
