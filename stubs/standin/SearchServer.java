/*
 * Stand-in for the image-search web server that both apps call (www.google.com, and the
 * www.google.<tld> hosts of the hourly trends), which no machine here can reach. The apps reach it
 * unchanged: a hosts file given by -Djdk.net.hosts.file maps those hosts to 127.0.0.1, and a trust
 * store made by tools/standin.sh is given by -Djavax.net.ssl.trustStore.
 *
 * Every answer is computed from the request over a folder of images. An image's words come from
 * its file name, its site from the sub-folder it lies in; a query matches the images that have all
 * its words; width, height, type, size and age come from the file; the tbs filters that the files
 * decide (size, aspect, file type, colour and type words of the name, animation, age) are applied;
 * paging slices the matches; a similar-image id names an image and finds those sharing its words;
 * suggestions come from the words in the folder and the queries seen; trends are the queries seen
 * most often. Without a folder it draws a small sample one of plain coloured shapes.
 *
 * Run alone: java -cp <classes> standin.SearchServer [folder] (ports from -Dstandin.https.port,
 * default 443, and -Dstandin.http.port, default 80; key store from -Dstandin.keystore).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance per process lives in sInstance and serves every request on both listeners from
 * shared state. mImages is replaced whole by setFolder, while mQueries grows with each non-blank
 * query and is read by suggest and trends.
 */
public class SearchServer {
    /**
     * Every image and thumbnail address starts with this prefix. The /searchbyimage branch of
     * handle recognises an uploaded address only when it begins with BASE.
     */
    static final String BASE = "https://www.google.com/standin/image/";
    /**
     * Parallel to RGB: index i names the colour whose value is RGB[i]. drawSample picks a colour
     * by its name here, and nearestColor returns the name for the closest value.
     */
    static final String[] COLORS = {"red", "orange", "yellow", "green", "teal", "blue", "purple",
            "pink", "white", "gray", "black", "brown"};
    static final int[] RGB = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00897B, 0x1E88E5, 0x8E24AA,
            0xEC407A, 0xFFFFFF, 0x9E9E9E, 0x000000, 0x6D4C41};

    static SearchServer sInstance;

    /**
     * Volatile so that handler threads see a list swapped in by setFolder at once. The list is
     * never changed after it is published.
     */
    private volatile List<Image> mImages = new ArrayList<>();
    /**
     * Every non-blank query, lower-cased and trimmed, in arrival order with duplicates kept.
     * trends counts them. Iteration must hold the list's lock, as suggest and trends do.
     */
    private final List<String> mQueries = Collections.synchronizedList(new ArrayList<String>());
    private final List<HttpServer> mServers = new ArrayList<>();

    /**
     * One image file found by scan. id is the URL-safe Base64 of "site/filename", so it never
     * contains a dot. w and h stay 0 when measure cannot read the file, and frames stays 1 for
     * anything but a readable GIF.
     */
    static class Image {
        String id, site, name, type, words[];
        File file;
        int w, h, frames = 1;
        long size, mtime;
        boolean alpha;

        /**
         * The address that handle serves back from /standin/image/. handle cuts everything from
         * the first dot to recover the id.
         */
        String url() {
            return BASE + id + "." + type;
        }

        /** The thumbnail: the same file under its own address, as the results give it apart. */
        String thumb() {
            return BASE.replace("/image/", "/thumb/") + id + "." + type;
        }

        String page() {
            return "http://" + site + "/" + name + ".html";
        }

        String title() {
            return String.join(" ", words);
        }

        /**
         * An exact match against the lower-cased words of the name, so has("red") is true for
         * "red-circle" but false for "reddish-circle".
         */
        boolean has(String word) {
            return Arrays.asList(words).contains(word);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? new File(args[0]) : null);
        System.out.println("search stand-in listening on 443 and 80");
    }

    /**
     * Starts the server once in this process, or points the running one at another folder.
     */
    public static synchronized SearchServer start(File folder) throws Exception {
        // listen runs before sInstance is set. If binding or loading the key store throws,
        // sInstance stays null and a later call tries again.
        if (sInstance == null) {
            SearchServer server = new SearchServer();
            server.listen(Integer.getInteger("standin.https.port", 443),
                    Integer.getInteger("standin.http.port", 80));
            sInstance = server;
        }
        // This also runs when the server already exists. A second start reloads the folder and
        // clears the seen queries.
        sInstance.setFolder(folder);
        return sInstance;
    }

    /** Stops answering, as a server out of reach; start opens it again. */
    public static synchronized void stop() {
        if (sInstance != null) {
            // stop(0) closes each listener without waiting for exchanges in progress. The executor
            // threads are daemons, so they do not hold the JVM open.
            for (HttpServer server : sInstance.mServers) {
                server.stop(0);
            }
            // Clearing the instance makes the next start bind fresh listeners, not reuse the
            // stopped ones.
            sInstance = null;
        }
    }

    public void setFolder(File folder) throws IOException {
        // With no folder, each call draws the sample into a new temporary directory.
        if (folder == null) {
            folder = Files.createTempDirectory("standin-sample").toFile();
            drawSample(folder);
        }
        List<Image> images = new ArrayList<>();
        scan(folder, folder, images);
        // Sorting by "site/name" fixes the order that results, paging, trends and upload matching
        // rely on, whatever order the file system lists in.
        images.sort((a, b) -> (a.site + "/" + a.name).compareTo(b.site + "/" + b.name));
        mImages = images;
        // Queries from the previous folder would otherwise keep appearing in suggestions and
        // trends.
        mQueries.clear();
    }

    private void listen(int httpsPort, int httpPort) throws Exception {
        // The key store is read from the path in standin.keystore, or from the relative default,
        // which depends on the working directory.
        String store = System.getProperty("standin.keystore", "target/standin/standin.jks");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        // The HTTPS and plain HTTP listeners share one handler and so answer the same paths. Each
        // gets its own pool of four daemon threads.
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            mServers.add(server);
        }
    }

    // ---------------------------------------------------------------------------------- folder

    public static void drawSample(File dir) throws IOException {
        // Each row holds site folder, file name without extension, format, width and height. The
        // first word of the name must be one of COLORS, because its index picks the fill colour. A
        // "circle", "triangle" or other word picks the shape, and "animated" picks the two-frame
        // GIF.
        String[][] shapes = {
            {"shapes.example", "red-circle", "png", "320", "320"},
            {"shapes.example", "blue-square", "png", "640", "640"},
            {"shapes.example", "green-triangle", "jpg", "1200", "800"},
            {"shapes.example", "yellow-circle", "gif", "96", "96"},
            {"shapes.example", "red-square", "jpg", "400", "1000"},
            {"colors.example", "blue-circle", "png", "1600", "600"},
            {"colors.example", "purple-triangle", "bmp", "300", "200"},
            {"colors.example", "orange-circle-animated", "gif", "200", "200"},
            {"colors.example", "gray-square", "png", "128", "128"},
            {"colors.example", "teal-star", "svg", "240", "240"},
        };
        for (String[] s : shapes) {
            File site = new File(dir, s[0]);
            site.mkdirs();
            String color = s[1].split("-")[0];
            // indexOf gives -1 for a word not in COLORS, and RGB[-1] would throw. Every row in the
            // table starts with a known colour.
            int rgb = RGB[Arrays.asList(COLORS).indexOf(color)];
            int w = Integer.parseInt(s[3]), h = Integer.parseInt(s[4]);
            File out = new File(site, s[1] + "." + s[2]);
            // An SVG is written as text: one rectangle filling the whole canvas in the colour,
            // whatever shape the name gives. measure later reads its width and height back from
            // these attributes.
            if (s[2].equals("svg")) {
                Files.write(out.toPath(), String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\"><rect width=\"%d\" height=\"%d\" fill=\"#%06x\"/></svg>", w, h, w, h, rgb).getBytes(StandardCharsets.UTF_8));
                continue;
            }
            if (s[1].contains("animated")) {
                writeGif(out, w, h, rgb);
                continue;
            }
            // Only PNGs get an alpha channel and are left unfilled, so the space around the shape
            // stays transparent. measure reports them as alpha, which the ic:trans filter needs.
            // JPEG, BMP and the still GIF get a white background.
            boolean alpha = s[2].equals("png");
            BufferedImage img = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            if (!alpha) {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
            g.setColor(new Color(rgb));
            drawShape(g, s[1], w, h);
            g.dispose();
            // ImageIO registers the JPEG writer as "jpeg", so the "jpg" extension is mapped for
            // the writer only.
            ImageIO.write(img, s[2].equals("jpg") ? "jpeg" : s[2], out);
        }
    }

    static void drawShape(Graphics2D g, String name, int w, int h) {
        if (name.contains("circle")) {
            g.fillOval(0, 0, w, h);
        } else if (name.contains("triangle")) {
            // The triangle's apex is at the top middle, with its base along the bottom edge.
            g.fillPolygon(new int[] {w / 2, 0, w}, new int[] {0, h, h}, 3);
        } else {
            g.fillRect(0, 0, w, h);
        }
    }

    /** A two-frame GIF: the shape, then the shape on the other half. */
    static void writeGif(File out, int w, int h, int rgb) throws IOException {
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (javax.imageio.stream.ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            // Two frames are written, so measure counts 2 via getNumImages and the itp:animated
            // filter keeps this file. Frame 0 has the oval on the left half, frame 1 on the right
            // half.
            for (int i = 0; i < 2; i++) {
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.setColor(new Color(rgb));
                g.fillOval(i * w / 2, 0, w / 2, h);
                g.dispose();
                writer.writeToSequence(new javax.imageio.IIOImage(img, null, null), null);
            }
            // endWriteSequence must run before the stream closes, or the GIF trailer is not
            // written.
            writer.endWriteSequence();
        }
    }

    /**
     * Recurses through every sub-folder. root stays fixed so that each file's site is the first
     * folder below it, however deep the file lies.
     */
    static void scan(File root, File dir, List<Image> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Sorting makes the walk order, and so the order of files with equal keys, independent of
        // the file system.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(root, f, out);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // A missing extension (-1) or a name that starts with its only dot (0, e.g. ".png") is
            // skipped.
            if (dot <= 0) {
                continue;
            }
            String type = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            // ".jpeg" and ".jpg" share one type, so the ift:jpg filter and contentType treat them
            // alike.
            if (type.equals("jpeg")) {
                type = "jpg";
            }
            if (!Arrays.asList("jpg", "png", "gif", "bmp", "svg", "webp", "ico").contains(type)) {
                continue;
            }
            Image img = new Image();
            img.file = f;
            img.type = type;
            img.name = name.substring(0, dot);
            // The name splits on every run of characters that are neither letters nor digits, e.g.
            // "orange-circle-animated" gives [orange, circle, animated]. A name that starts with
            // such a character gets a leading empty word.
            img.words = img.name.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            String rel = root.toPath().relativize(f.getParentFile().toPath()).toString();
            // A file directly in the root has an empty relative path and gets a fixed site name.
            // Otherwise the first path component is used, whether the separator is / or \.
            img.site = rel.isEmpty() ? "images.example" : rel.split("[/\\\\]")[0];
            // The filename in the id includes its extension, so "a.png" and "a.jpg" in one site
            // get different ids.
            img.id = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString((img.site + "/" + name).getBytes(StandardCharsets.UTF_8));
            img.size = f.length();
            img.mtime = f.lastModified();
            measure(img);
            out.add(img);
        }
    }

    static void measure(Image img) {
        try {
            // An SVG has no raster reader, so its size is taken from the first width="N" and
            // height="N" in the text. A missing attribute gives 0.
            if (img.type.equals("svg")) {
                String text = new String(Files.readAllBytes(img.file.toPath()), StandardCharsets.UTF_8);
                img.w = number(text, "width");
                img.h = number(text, "height");
                return;
            }
            try (ImageInputStream in = ImageIO.createImageInputStream(img.file)) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(in);
                    img.w = reader.getWidth(0);
                    img.h = reader.getHeight(0);
                    // getNumImages(true) may read the whole GIF to count its frames. Other types
                    // are taken as one frame.
                    img.frames = img.type.equals("gif") ? reader.getNumImages(true) : 1;
                    // The raw image type can be null for some formats, and alpha then stays false.
                    img.alpha = reader.getRawImageType(0) != null
                            && reader.getRawImageType(0).getColorModel().hasAlpha();
                }
            }
        } catch (Exception e) {
            // an unreadable file keeps size 0 x 0
        }
    }

    static int number(String text, String attr) {
        // Only digits directly after the opening quote count, so width="100%" gives 100 and
        // width="auto" gives 0.
        Matcher m = Pattern.compile(attr + "=\"(\\d+)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * A linear scan of the current list. It gives null for an unknown id, which callers treat as
     * no match.
     */
    Image byId(String id) {
        for (Image img : mImages) {
            if (img.id.equals(id)) {
                return img;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------- search

    /**
     * The images for a query, the tbs filters, the safe-search flag and a site.
     */
    List<Image> search(String query, String tbs, boolean safe, String site) {
        // tbs is comma-separated key:value pairs, e.g. "isz:l,ic:gray" gives {isz=l, ic=gray}. A
        // token without a colon, or one that starts with it, is dropped. A repeated key keeps the
        // last value.
        Map<String, String> opts = new HashMap<>();
        if (tbs != null) {
            for (String token : tbs.split(",")) {
                int colon = token.indexOf(':');
                if (colon > 0) {
                    opts.put(token.substring(0, colon), token.substring(colon + 1));
                }
            }
        }
        // A blank query splits to [""], and leading punctuation gives a leading "". Both pass the
        // word test below because empty words are skipped, so a blank query matches every image.
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("[^\\p{L}\\p{N}]+");
        Image similar = null;
        String simg = opts.get("simg");
        boolean sameWords = false;
        // simg is a three-character prefix followed by an image id. "CAQ" asks for images with
        // exactly the same word list, any other prefix (meta emits "CAE") for images sharing at
        // least one word. The query words are then ignored.
        if (simg != null && simg.length() > 3) {
            similar = byId(simg.substring(3));
            sameWords = simg.startsWith("CAQ");
        }
        List<Image> out = new ArrayList<>();
        for (Image img : mImages) {
            if (similar != null) {
                if (sameWords ? !Arrays.equals(img.words, similar.words) : !shareWord(img, similar)) {
                    continue;
                }
            } else if (simg != null) {
                continue;
            } else {
                boolean all = true;
                for (String w : words) {
                    all &= w.isEmpty() || img.has(w);
                }
                if (!all) {
                    continue;
                }
            }
            // With safe search on, any image whose name has the word "unsafe" is dropped.
            if (safe && img.has("unsafe")) {
                continue;
            }
            // A suffix match on the site folder, so "example" keeps both sample sites and
            // "colors.example" only one.
            if (site != null && !site.isEmpty() && !img.site.endsWith(site)) {
                continue;
            }
            if (passes(img, opts)) {
                out.add(img);
            }
        }
        return out;
    }

    static boolean shareWord(Image a, Image b) {
        for (String w : a.words) {
            if (b.has(w)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each filter is skipped when its key is absent. big is the longer side and px the pixel
     * count, in long so that huge sizes do not overflow.
     */
    static boolean passes(Image img, Map<String, String> o) {
        long big = Math.max(img.w, img.h), px = (long) img.w * img.h;
        String isz = o.get("isz");
        // isz:l needs a longer side of at least 1000, isz:m 200 to 999, isz:i at most 150. For
        // example, 1600 x 600 passes l and 640 x 640 passes m.
        if ("l".equals(isz) && big < 1000 || "m".equals(isz) && (big < 200 || big >= 1000)
                || "i".equals(isz) && big > 150) {
            return false;
        }
        // isz:lt with islt sets a minimum pixel count, e.g. islt:vga needs 307200, so 640 x 480
        // passes and 400 x 1000 (400000) passes too.
        if ("lt".equals(isz) && o.containsKey("islt") && px < minPixels(o.get("islt"))) {
            return false;
        }
        String iar = o.get("iar");
        // r is width over height, with an unmeasured 0-height image counted as square. For
        // example, 400 x 1000 is 0.4 (t), 640 x 640 is 1 (s), 1200 x 800 is 1.5 (w) and 1600 x 600
        // is 2.67 (xw). A ratio of exactly 0.8 passes both t and s.
        double r = img.h == 0 ? 1 : (double) img.w / img.h;
        if ("t".equals(iar) && r > 0.8 || "s".equals(iar) && (r < 0.8 || r > 1.25)
                || "w".equals(iar) && (r < 1.25 || r >= 2) || "xw".equals(iar) && r < 2) {
            return false;
        }
        String ift = o.get("ift");
        if (ift != null && !ift.equals(img.type)) {
            return false;
        }
        String ic = o.get("ic");
        // Colour filters read only the name words and the alpha flag: specific needs the isc word,
        // trans needs alpha, gray needs gray, black or white, and color needs none of those three.
        if ("specific".equals(ic) && !img.has(o.get("isc")) || "trans".equals(ic) && !img.alpha
                || "gray".equals(ic) && !(img.has("gray") || img.has("black") || img.has("white"))
                || "color".equals(ic) && (img.has("gray") || img.has("black") || img.has("white"))) {
            return false;
        }
        String itp = o.get("itp");
        // itp:animated needs at least two frames. Any other itp value must appear as a word of the
        // name, e.g. itp:photo keeps "cat-photo.jpg".
        if ("animated".equals(itp) && img.frames < 2 || itp != null && !"animated".equals(itp) && !img.has(itp)) {
            return false;
        }
        String qdr = o.get("qdr");
        if (qdr != null) {
            long day = 24L * 3600 * 1000;
            // d, w and m give 1, 7 and 31 days. Any other qdr value gives 366 days. The file's
            // modification time is compared with now.
            long age = "d".equals(qdr) ? day : "w".equals(qdr) ? 7 * day : "m".equals(qdr) ? 31 * day : 366 * day;
            if (System.currentTimeMillis() - img.mtime > age) {
                return false;
            }
        }
        return true;
    }

    /**
     * Named sizes map to fixed pixel counts. Otherwise the value is read as megapixels, e.g. "2mp"
     * gives 2000000. A non-numeric value throws NumberFormatException, which handle turns into a
     * 500.
     */
    static long minPixels(String islt) {
        switch (islt) {
            case "qsvga": return 400 * 300;
            case "vga": return 640 * 480;
            case "svga": return 800 * 600;
            case "xga": return 1024 * 768;
            default: return Long.parseLong(islt.replace("mp", "")) * 1000000L;
        }
    }

    /**
     * Both bounds are clamped to the list size, so a start past the end gives an empty list, e.g.
     * 25 items with start 40 and size 20 give subList(25, 25).
     */
    static <T> List<T> page(List<T> all, int start, int size) {
        return all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()));
    }

    // ---------------------------------------------------------------------------------- answers

    private void handle(HttpExchange ex) throws IOException {
        // Each request is logged with its Host header, which tells apart the hosts that the hosts
        // file sends here.
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (path.equals("/search")) {
                search(ex, q);
            } else if (path.equals("/_/VisualFrontendUi/data/batchexecute")) {
                batchExecute(ex);
            } else if (path.equals("/complete/search")) {
                suggest(ex, q.get("q"));
            } else if (path.equals("/searchbyimage")) {
                String url = q.getOrDefault("image_url", "");
                // Only an image address under BASE is looked up. The id runs up to the first dot,
                // which ids never contain. A thumbnail or foreign address gives null and a page
                // with no link.
                Image img = url.startsWith(BASE) ? byId(url.substring(BASE.length()).replaceAll("\\..*$", "")) : null;
                similarPage(ex, img);
            } else if (path.equals("/searchbyimage/upload")) {
                similarPage(ex, uploaded(ex));
            } else if (path.equals("/trends/hottrends/atom/hourly")) {
                trends(ex);
            } else if (path.startsWith("/standin/image/") || path.startsWith("/standin/thumb/")) {
                // "/standin/image/" and "/standin/thumb/" have the same length, so one substring
                // serves both prefixes, and both return the same file.
                Image img = byId(path.substring("/standin/image/".length()).replaceAll("\\..*$", ""));
                if (img == null) {
                    send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(img.type), Files.readAllBytes(img.file.toPath()));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String contentType(String type) {
        switch (type) {
            case "jpg": return "image/jpeg";
            case "svg": return "image/svg+xml";
            case "ico": return "image/x-ico";
            default: return "image/" + type;
        }
    }

    /**
     * A pair without '=' maps its key to "". A repeated key keeps its last value, and insertion
     * order is kept.
     */
    static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                out.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    /**
     * A string that URLDecoder rejects, such as one with a stray %, is returned undecoded instead
     * of failing the request.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that there is no body. Writing the empty array and
        // closing the stream still completes the exchange.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendText(HttpExchange ex, String type, CharSequence text) throws IOException {
        send(ex, 200, type + "; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The trimmed, lower-cased form is stored, so " Red " and "red" count as the same query for
     * trends.
     */
    private void seen(String query) {
        if (query != null && !query.trim().isEmpty()) {
            mQueries.add(query.trim().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * GET /search: the form follows the asker's browser, as the real pages did: the old Internet
     * Explorer gets result anchors with a JSON object each, Android's browser gets the basic page
     * of image links, and a current browser the page whose script holds the results.
     */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.get("q");
        seen(query);
        List<Image> found = search(query, q.get("tbs"), "active".equals(q.get("safe")), q.get("as_sitesearch"));
        // Requests without start begin at 0. A non-numeric start throws, which handle turns into a
        // 500.
        int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
        // A missing User-Agent becomes the string "null" and so gets the script page.
        String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
        StringBuilder sb = new StringBuilder();
        if (agent.contains("MSIE")) {
            sb.append("<html><body><div id=\"rg\">\n");
            for (Image img : page(found, start, 20)) {
                int[] t = thumb(img);
                // Each result carries its size in whole kilobytes (sz) and the thumbnail size,
                // tbnh being height and tbnw width. The rg_meta div holds the JSON object from
                // meta.
                sb.append("<div class=\"rg_di\"> <a class=\"rg_l\" href=\"/imgres?imgurl=").append(img.url())
                        .append("&amp;imgrefurl=").append(img.page()).append("&amp;h=").append(img.h)
                        .append("&amp;w=").append(img.w).append("&amp;sz=").append(img.size / 1024)
                        .append("&amp;tbnid=").append(img.id).append(":&amp;tbnh=").append(t[1])
                        .append("&amp;tbnw=").append(t[0]).append("&amp;start=").append(start)
                        .append("\"><img src=\"").append(img.thumb()).append("\"></a><div class=\"rg_meta\">")
                        .append(meta(img, t)).append("</div></div>\n");
            }
            sb.append("</div></body></html>\n");
            sendText(ex, "text/html", sb);
        } else if (agent.contains("Android")) {
            sb.append("<html><body><div id=\"ires\">\n");
            List<Image> part = page(found, start, 20);
            for (Image img : part) {
                sb.append("<a class=\"image\" href=\"/imgres?imgurl=").append(img.url()).append("&amp;imgrefurl=")
                        .append(img.page()).append("&amp;h=").append(img.h).append("&amp;w=").append(img.w)
                        .append("\"><img src=\"").append(img.thumb()).append("&amp;s\"></a>\n");
            }
            // The navbar shows the one-based page number, e.g. start 40 gives page 3. A next link
            // appears only when matches remain after this page.
            sb.append("</div><div id=\"navbar\"><a>").append(start / 20 + 1).append("</a>");
            if (start + part.size() < found.size()) {
                sb.append("<a href=\"/search?start=").append(start + 20).append("\">&gt;</a>");
            }
            sb.append("</div></body></html>\n");
            sendText(ex, "text/html", sb);
        } else {
            // Current browsers get up to 100 results per page, embedded as the script's data
            // rather than as HTML.
            sb.append("<!doctype html>\n<html><head><script>AF_initDataCallback({key: 'ds:2', hash: '2', data:function(){return ")
                    .append(resultData(page(found, start, 100)))
                    .append("}});</script></head><body></body></html>\n");
            sendText(ex, "text/html", sb);
        }
    }

    /**
     * Fits the longer side to at most 160 without enlarging, e.g. 1200 x 800 gives 160 x 107 and
     * 96 x 96 stays 96 x 96. The max with 1 keeps an unmeasured 0 x 0 image at 0 x 0 instead of
     * dividing by zero.
     */
    static int[] thumb(Image img) {
        double scale = Math.min(1.0, 160.0 / Math.max(1, Math.max(img.w, img.h)));
        return new int[] {(int) Math.round(img.w * scale), (int) Math.round(img.h * scale)};
    }

    static String meta(Image img, int[] t) {
        // The si entry links to images sharing any word with this one (prefix CAE, not CAQ). All
        // values, numbers included, are written as JSON strings.
        return "{" + q("id") + ":" + q(img.id) + "," + q("isu") + ":" + q(img.site) + ","
                + q("si") + ":" + q("/search?tbs=simg:CAE" + img.id) + "," + q("tu") + ":" + q(img.thumb()) + ","
                + q("pt") + ":" + q(img.title()) + "," + q("is") + ":" + q(img.w + " x " + img.h) + ","
                + q("os") + ":" + q(String.valueOf(img.size)) + "," + q("ity") + ":" + q(img.type) + ","
                + q("ou") + ":" + q(img.url()) + "," + q("ru") + ":" + q(img.page()) + ","
                + q("th") + ":" + q(String.valueOf(t[1])) + "," + q("tw") + ":" + q(String.valueOf(t[0])) + ","
                + q("ow") + ":" + q(String.valueOf(img.w)) + "," + q("oh") + ":" + q(String.valueOf(img.h)) + ","
                + q("st") + ":" + q(img.title() + " on " + img.site) + "}";
    }

    /** JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The results as the script data of the current pages: element 31 holds [[..12 x null..,
     * [null, null, entries]]], an entry [1, [0, id, [thumb, h, w], [image, h, w], .., info]].
     */
    static String resultData(List<Image> images) {
        StringBuilder entries = new StringBuilder();
        for (Image img : images) {
            int[] t = thumb(img);
            if (entries.length() > 0) {
                entries.append(',');
            }
            // In each entry the thumbnail and image triples list height before width. The page
            // address, title and a "w x h type" line sit in the object under key "2003", and the
            // site under the other key.
            entries.append("[1,[0,").append(q(img.id)).append(",[").append(q(img.thumb())).append(',').append(t[1])
                    .append(',').append(t[0]).append("],[").append(q(img.url())).append(',').append(img.h).append(',')
                    .append(img.w).append("],null,null,null,null,null,{\"2003\":[null,null,").append(q(img.page()))
                    .append(',').append(q(img.title())).append(",null,null,null,null,null,null,null,null,")
                    .append(q(img.w + " x " + img.h + " " + img.type)).append("],\"183836587\":[")
                    .append(q(img.site)).append("]}]]");
        }
        StringBuilder sb = new StringBuilder("[");
        // 31 nulls place the result block at index 31 of the outer array.
        for (int i = 0; i < 31; i++) {
            sb.append("null,");
        }
        sb.append("[[");
        for (int i = 0; i < 12; i++) {
            sb.append("null,");
        }
        // The five closing brackets end, in order, the entries, the [null, null, entries] triple,
        // the array opened after the 12 nulls, element 31 and the outer array.
        return sb.append("[null,null,[").append(entries).append("]]]]]").toString();
    }

    /**
     * POST batchexecute: f.req = [[["HoAMBc", P, null, "generic"]]], P = [null, null, [page, ..],
     * "", tbs, .. 23 more .., [query, hl, null, "active" | "images", ..]].
     */
    private void batchExecute(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = params(body);
        // f.req holds P as a JSON string inside the outer array, so it is parsed twice: once for
        // the wrapper and once for the text of element [0][0][1]. Any deviation from this shape
        // throws, and handle turns that into a 500.
        List<?> p = (List<?>) new Json(String.valueOf(((List<?>) ((List<?>) ((List<?>) new Json(form.get("f.req")).value()).get(0)).get(0)).get(1))).value();
        List<?> terms = (List<?>) p.get(p.size() - 1);
        String query = (String) terms.get(0);
        seen(query);
        // The page number is counted in pages of 100, so page 2 returns matches 200 to 299. The
        // Json reader gives numbers as Double, hence intValue.
        int pageNo = ((Number) ((List<?>) p.get(2)).get(0)).intValue();
        List<Image> found = search(query, (String) p.get(4), "active".equals(terms.get(3)), null);
        // The result data goes in as a JSON string (escaped by q), not as nested arrays.
        String data = "[[\"wrb.fr\",\"HoAMBc\"," + q(resultData(page(found, pageNo * 100, 100))) + ",null,null,null,\"generic\"]]";
        String tail1 = "[[\"di\",90],[\"af.httprm\",89,\"-1\",1]]";
        String tail2 = "[[\"e\",4,null,null," + data.length() + "]]";
        // The body starts with the )]}' line and a blank line. Then each chunk follows its length
        // in characters on its own line: the data, then two trailing chunks, the last of which
        // repeats the data length.
        sendText(ex, "application/json", ")]}'\n\n" + data.length() + "\n" + data + "\n" + tail1.length() + "\n" + tail1
                + "\n" + tail2.length() + "\n" + tail2 + "\n");
    }

    /** Suggestions: phrases of the folder and queries seen that start with the text typed. */
    private void suggest(HttpExchange ex, String typed) throws IOException {
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ROOT).trim();
        // A TreeSet removes duplicates and orders the candidates alphabetically, so "red" comes
        // before "red circle" and "red square".
        Set<String> candidates = new TreeSet<>();
        synchronized (mQueries) {
            candidates.addAll(mQueries);
        }
        for (Image img : mImages) {
            candidates.add(img.title());
            candidates.addAll(Arrays.asList(img.words));
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        int n = 0;
        for (String c : candidates) {
            // Nothing is suggested for empty input. n rises only on a match, so at most the first
            // 10 matches in alphabetical order are written.
            if (!prefix.isEmpty() && c.startsWith(prefix) && n++ < 10) {
                // Only & and " are escaped, which is enough for a value inside a double-quoted XML
                // attribute.
                sb.append("<CompleteSuggestion><suggestion data=\"").append(c.replace("&", "&amp;").replace("\"", "&quot;"))
                        .append("\"/></CompleteSuggestion>");
            }
        }
        sendText(ex, "text/xml", sb.append("</toplevel>\n"));
    }

    /** The page of a search by image: a link to the similar images of the image, with its words. */
    private void similarPage(HttpExchange ex, Image img) throws IOException {
        StringBuilder sb = new StringBuilder("<html><body>");
        if (img != null) {
            // The link's simg uses the CAE prefix, so following it lists images sharing any word
            // with this one. The q value is carried along, but search ignores it once the id is
            // found.
            sb.append("<a href=\"/search?q=").append(encode(img.title())).append("&amp;tbs=simg:CAE").append(img.id)
                    .append("&amp;tbm=isch\">").append(img.title()).append("</a>");
        }
        sendText(ex, "text/html", sb.append("</body></html>\n"));
    }

    /** The image a multipart upload carries: the same file, else one of its main colour. */
    private Image uploaded(HttpExchange ex) throws IOException {
        // The boundary comes from the Content-Type header, with or without quotes. A request
        // without one gives null.
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
        if (!m.find()) {
            return null;
        }
        byte[] data = part(body, m.group(1), "encoded_image");
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] sum = md.digest(data);
            for (Image img : mImages) {
                // The size is compared first, so only files of the same byte length are read and
                // hashed. digest also resets md for the next use.
                if (img.size == data.length && Arrays.equals(sum, md.digest(Files.readAllBytes(img.file.toPath())))) {
                    return img;
                }
            }
        } catch (Exception e) {
            // no digest: match by colour
        }
        BufferedImage picture = ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (picture == null) {
            return null;
        }
        String color = nearestColor(picture);
        // The first image in "site/name" order whose words include the colour name wins. With no
        // such image the upload finds nothing.
        for (Image img : mImages) {
            if (img.has(color)) {
                return img;
            }
        }
        return null;
    }

    static byte[] part(byte[] body, String boundary, String name) {
        // ISO-8859-1 maps each byte to one char and back, so binary image data survives the split
        // and the getBytes below.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(Pattern.quote(delimiter))) {
            // The part headers end at the first blank line. The part is taken only if they name
            // the field, e.g. name="encoded_image".
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                String content = part.substring(head + 4);
                // The CRLF before the next delimiter belongs to the framing, not the content, so
                // it is removed.
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The named colour closest to the mean of the picture's opaque, not white pixels. */
    static String nearestColor(BufferedImage picture) {
        long r = 0, g = 0, b = 0, n = 0;
        // The step keeps sampling near 64 points per side, e.g. a 640-wide picture is read every
        // 10 columns. Pictures under 64 pixels on a side are read pixel by pixel.
        for (int y = 0; y < picture.getHeight(); y += Math.max(1, picture.getHeight() / 64)) {
            for (int x = 0; x < picture.getWidth(); x += Math.max(1, picture.getWidth() / 64)) {
                int argb = picture.getRGB(x, y);
                // Only pixels with alpha above 128 that are not pure white count, so a shape on a
                // white or transparent background is judged by the shape.
                if ((argb >>> 24) > 128 && (argb & 0xFFFFFF) != 0xFFFFFF) {
                    r += (argb >> 16) & 255;
                    g += (argb >> 8) & 255;
                    b += argb & 255;
                    n++;
                }
            }
        }
        // A picture with no counted pixel, all white or all transparent, is called white.
        if (n == 0) {
            return "white";
        }
        String best = COLORS[0];
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < COLORS.length; i++) {
            // The integer mean of each channel is compared with each named colour by squared RGB
            // distance. A picture entirely 0xE53935 gives distance 0 to "red". On a tie the
            // earlier colour in COLORS wins, because the test is strict.
            long dr = r / n - ((RGB[i] >> 16) & 255), dg = g / n - ((RGB[i] >> 8) & 255), db = b / n - (RGB[i] & 255);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = COLORS[i];
            }
        }
        return best;
    }

    /** The hourly trends: the queries seen most often, most often first. */
    private void trends(HttpExchange ex) throws IOException {
        Map<String, Integer> counts = new HashMap<>();
        synchronized (mQueries) {
            for (String query : mQueries) {
                counts.merge(query, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
        // Higher counts come first, and equal counts are ordered alphabetically, so the list is
        // stable from one request to the next.
        top.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Hot Trends</title><entry><content type=\"html\">\n<ol>\n");
        // At most 10 entries are listed, each linking to a search for that query.
        for (Map.Entry<String, Integer> e : page(top, 0, 10)) {
            sb.append("<li><span><a href=\"/search?q=").append(encode(e.getKey())).append("\">")
                    .append(e.getKey()).append("</a></span></li>\n");
        }
        sendText(ex, "application/atom+xml", sb.append("</ol>\n</content></entry></feed>\n"));
    }

    /** A small JSON reader: arrays become lists, objects maps, numbers Double, null null. */
    static class Json {
        private final String s;
        /**
         * The read position, shared by the recursive calls. value leaves it just past the value it
         * returned.
         */
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            // The reader expects well-formed input. Running off the end of the text throws
            // StringIndexOutOfBoundsException.
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            char c = s.charAt(i);
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                // A comma is consumed after each element, which also tolerates a trailing comma
                // before the closing bracket.
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            }
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    // skip lands on the ':' between key and value, and i++ steps over it.
                    skip();
                    i++;
                    map.put(key, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (d == 'n') {
                            d = '\n';
                        } else if (d == 't') {
                            d = '\t';
                        }
                    }
                    sb.append(d);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            // A bare token runs up to a comma, closing bracket, closing brace, space or newline,
            // or to the end of the text.
            while (i < s.length() && ",]} \n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            // Anything other than null, true or false must parse as a number, e.g. "2" gives 2.0.
            // Other text throws NumberFormatException.
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : Double.valueOf(word);
        }

        /**
         * Returns the next non-whitespace character without consuming it.
         */
        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }
    }
}
