/*
 * MusicServer: a stand-in for nahxa's online music server, used by the tests and by the
 * README's start instructions. It answers as an HTTP proxy on 127.0.0.1 (the app's requests
 * arrive with absolute URIs such as "GET http://m.songhost.example/newsong.aspx HTTP/1.1")
 * and also to plain requests; it routes on the path and query only, whatever the host.
 * Every answer is computed from stubs/catalogue.txt (songs, albums, singers, rings, banners,
 * version): searches filter it, lists are paged from it, files are generated from its ids.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class MusicServer {

    static final int PAGE = 10;
    static final String SONG_HOST = "http://m.songhost.example";

    record Singer(int id, String name, String letter) {}
    record Album(int id, String title, int singer, String time, boolean recommended) {}
    record Song(int id, String title, int singer, int album, String date, int plays, boolean zone, List<String> lyrics) {}
    record Ring(int id, int song, int carrier, String money, String company, String to, String num) {}
    record Banner(int n, String action, String content) {}

    // ---- catalogue ----
    final Map<Integer, Singer> singers = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Integer, Song> songs = new LinkedHashMap<>();
    final List<Ring> rings = new ArrayList<>();
    final Map<Integer, Banner> banners = new LinkedHashMap<>();
    final Map<Integer, String> carriers = new HashMap<>();
    String version = "1.0";
    String notes = "";

    private HttpServer server;
    private ExecutorService pool;

    private MusicServer() {}

    public static MusicServer start(Path catalogue) throws IOException {
        MusicServer s = new MusicServer();
        s.load(catalogue);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public MusicServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public static void main(String[] args) throws IOException {
        Path cat = Paths.get(args.length > 0 ? args[0] : "stubs/catalogue.txt");
        MusicServer s = start(cat);
        System.out.println(s.port());
        System.out.flush();
    }

    void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "version" -> { version = f[1]; notes = f[2]; }
                    case "carrier" -> carriers.put(num(f[1]), f[2]);
                    case "singer" -> singers.put(num(f[1]), new Singer(num(f[1]), f[2], f[3]));
                    case "album" -> albums.put(num(f[1]), new Album(num(f[1]), f[2], num(f[3]), f[4], f[5].equals("1")));
                    case "song" -> songs.put(num(f[1]), new Song(num(f[1]), f[2], num(f[3]), num(f[4]), f[5], num(f[6]),
                            f[7].equals("1"), f[8].equals("null") ? null : List.of(f[8].split("/"))));
                    case "ring" -> rings.add(new Ring(num(f[1]), num(f[2]), num(f[3]), f[4], f[5], f[6], f[7]));
                    case "banner" -> banners.put(num(f[1]), new Banner(num(f[1]), f[2], f[3]));
                    default -> throw new IOException("unknown record kind " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + (i + 1) + ": bad line: " + e, e);
            }
        }
    }

    static int num(String s) {
        return Integer.parseInt(s.strip());
    }

    // ---- HTTP ----
    record Reply(int status, String type, byte[] body) {}

    static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            Reply r;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                r = new Reply(405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            } else {
                URI uri = ex.getRequestURI();
                try {
                    r = route(uri.getPath() == null ? "/" : uri.getPath(), query(uri.getRawQuery()));
                } catch (RuntimeException e) {
                    r = new Reply(500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body().length));
                ex.sendResponseHeaders(r.status(), -1);
            } else {
                ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body());
                }
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.putIfAbsent(k, v);
            }
        }
        return q;
    }

    static final Pattern FILE = Pattern.compile("/(file/song|file/ring|lrc|img/album|img/singer|img/banner|page)/(\\d+)\\.(mp3|lrc|png|html)");

    Reply route(String path, Map<String, String> q) {
        int page = intParam(q.get("page"), 1);
        switch (path) {
            case "/search.aspx": return xml(search(q.getOrDefault("q", ""), page));
            case "/newsong.aspx": return xml(songList(s -> true, Comparator.comparing(Song::date).reversed().thenComparing(Song::id, Comparator.reverseOrder()), page));
            case "/ranksong.aspx": return xml(songList(s -> true, Comparator.comparing(Song::plays).reversed().thenComparing(Song::id), page));
            case "/ulinixsong.aspx": return xml(songList(Song::zone, Comparator.comparing(Song::date).reversed().thenComparing(Song::id, Comparator.reverseOrder()), page));
            case "/album.aspx": return xml(albumList(a -> true, page));
            case "/goodalbum.aspx": return xml(albumList(Album::recommended, page));
            case "/albumsong.aspx": return xml(albumSongs(intParam(q.get("id"), -1)));
            case "/singer.aspx": return xml(singerList(null, page));
            case "/singerfromindex.aspx": return xml(singerList(q.getOrDefault("id", "").strip().toUpperCase(), page));
            case "/singeralbum.aspx": return xml(singerAlbums(intParam(q.get("id"), -1)));
            case "/good_ring.aspx": return xml(goodRings(intParam(q.get("id"), -1), page));
            case "/ringinfo.aspx": return xml(ringInfo(intParam(q.get("type"), -1), intParam(q.get("id"), -1)));
            case "/check.aspx": return xml(check());
            default: break;
        }
        if (path.equals("/file/nahxa-" + version + ".apk")) {
            return new Reply(200, "application/vnd.android.package-archive", bytes("apk" + version, 64 * 1024, false));
        }
        Matcher m = FILE.matcher(path);
        if (!m.matches()) return NOT_FOUND;
        String dir = m.group(1), ext = m.group(3);
        int id = Integer.parseInt(m.group(2).length() > 9 ? "-1" : m.group(2));
        switch (dir + "." + ext) {
            case "file/song.mp3":
                return songs.containsKey(id) ? new Reply(200, "audio/mpeg", bytes("song" + id, 48 * 1024, true)) : NOT_FOUND;
            case "file/ring.mp3":
                return ringById(id) != null ? new Reply(200, "audio/mpeg", bytes("ring" + id, 12 * 1024, true)) : NOT_FOUND;
            case "lrc.lrc":
                return songs.containsKey(id) && songs.get(id).lyrics() != null ? text("text/plain; charset=utf-8", lrc(songs.get(id))) : NOT_FOUND;
            case "img/album.png":
                return albums.containsKey(id) ? png(64, 64, "album" + id) : NOT_FOUND;
            case "img/singer.png":
                return singers.containsKey(id) ? png(64, 64, "singer" + id) : NOT_FOUND;
            case "img/banner.png":
                return banners.containsKey(id) ? png(160, 80, "banner" + id) : NOT_FOUND;
            case "page.html":
                return banners.containsKey(id) ? text("text/html; charset=utf-8", htmlPage(id)) : NOT_FOUND;
            default:
                return NOT_FOUND;
        }
    }

    /** The tiny page a banner links to: "naxsha tor bekiti" (nahxa web site), page N. */
    static String htmlPage(int n) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>nahxa " + n + "</title></head>"
                + "<body dir=\"rtl\"><h1>ناخشا تور بېكىتى</h1><p>" + n + "</p></body></html>\n";
    }

    static int intParam(String s, int dflt) {
        if (s == null) return dflt;
        try {
            return Integer.parseInt(s.strip());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- list answers ----
    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&apos;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }

    /** An item element from name/value pairs; a null value is written as the text "null". */
    static String item(String... kv) {
        StringBuilder b = new StringBuilder("<item");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
        }
        return b.append("/>").toString();
    }

    static Reply xml(List<String> rows) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (rows.isEmpty()) {
            b.append("<items/>");
        } else {
            b.append("<items>");
            for (String r : rows) b.append(r);
            b.append("</items>");
        }
        return text("text/xml; charset=utf-8", b.toString());
    }

    static Reply text(String type, String body) {
        return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Page number page (1-based) of rows, with a "more" row when rows remain after it. */
    static List<String> page(List<String> rows, int page) {
        List<String> out = new ArrayList<>();
        if (page < 1) page = 1;
        int from = (page - 1) * PAGE;
        if (from >= rows.size()) return out;
        int to = Math.min(rows.size(), from + PAGE);
        out.addAll(rows.subList(from, to));
        if (to < rows.size()) out.add(item("type", "more", "value", String.valueOf(page + 1)));
        return out;
    }

    String singerName(int id) {
        Singer s = singers.get(id);
        return s == null ? "" : s.name();
    }

    String songRow(Song s, Integer number) {
        List<String> kv = new ArrayList<>(List.of("type", "item"));
        if (number != null) kv.addAll(List.of("value", String.valueOf(number)));
        kv.addAll(List.of("id", String.valueOf(s.id()), "title", s.title(), "songer", singerName(s.singer()),
                "url", SONG_HOST + "/file/song/" + s.id() + ".mp3",
                "lrc", s.lyrics() == null ? "null" : "lrc/" + s.id() + ".lrc",
                "img", "img/album/" + s.album() + ".png"));
        return item(kv.toArray(new String[0]));
    }

    String albumRow(Album a) {
        return item("type", "item", "id", String.valueOf(a.id()), "title", a.title(), "songer", singerName(a.singer()),
                "url", "img/album/" + a.id() + ".png");
    }

    String singerRow(Singer s) {
        return item("type", "item", "id", String.valueOf(s.id()), "title", s.name(), "url", "img/singer/" + s.id() + ".png");
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFKC).strip();
    }

    List<String> search(String q, int page) {
        String needle = norm(q);
        List<String> rows = songs.values().stream()
                .filter(s -> !needle.isEmpty() && (norm(s.title()).contains(needle) || norm(singerName(s.singer())).contains(needle)))
                .map(s -> songRow(s, null)).collect(Collectors.toList());
        List<String> out = new ArrayList<>();
        if (page <= 1) {
            // "«Q» boyiche N naxsha tépildi": N songs were found for Q
            out.add(item("type", "head", "value", "«" + needle + "» بويىچە " + rows.size() + " ناخشا تېپىلدى"));
        }
        out.addAll(page(rows, page));
        return out;
    }

    List<String> songList(Predicate<Song> filter, Comparator<Song> order, int page) {
        return page(songs.values().stream().filter(filter).sorted(order).map(s -> songRow(s, null)).collect(Collectors.toList()), page);
    }

    List<String> albumList(Predicate<Album> filter, int page) {
        return page(albums.values().stream().filter(filter).map(this::albumRow).collect(Collectors.toList()), page);
    }

    List<String> albumSongs(int id) {
        Album a = albums.get(id);
        List<String> out = new ArrayList<>();
        if (a == null) return out;
        List<Song> list = songs.values().stream().filter(s -> s.album() == id).collect(Collectors.toList());
        out.add(item("type", "head", "title", a.title(), "songer", singerName(a.singer()), "time", a.time(),
                "count", String.valueOf(list.size()), "url", "img/album/" + a.id() + ".png"));
        for (int i = 0; i < list.size(); i++) out.add(songRow(list.get(i), i + 1));
        out.add(item("type", "bottom"));
        return out;
    }

    /** Singers by index letter then name; letter == null means all letters, grouped under head rows. */
    List<String> singerList(String letter, int page) {
        List<Singer> all = singers.values().stream()
                .filter(s -> letter == null || s.letter().equals(letter))
                .sorted(Comparator.comparing(Singer::letter).thenComparing(Singer::name))
                .collect(Collectors.toList());
        List<String> out = new ArrayList<>();
        if (page < 1) page = 1;
        int from = (page - 1) * PAGE;
        if (from >= all.size()) return out;
        int to = Math.min(all.size(), from + PAGE);
        String current = null;
        for (Singer s : all.subList(from, to)) {
            if (letter == null && !s.letter().equals(current)) {
                current = s.letter();
                out.add(item("type", "head", "value", current));
            }
            out.add(singerRow(s));
        }
        if (to < all.size()) out.add(item("type", "more", "value", String.valueOf(page + 1)));
        return out;
    }

    List<String> singerAlbums(int id) {
        Singer s = singers.get(id);
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        List<Album> list = albums.values().stream().filter(a -> a.singer() == id).collect(Collectors.toList());
        out.add(item("type", "head", "title", s.name(), "count", String.valueOf(list.size()), "url", "img/singer/" + s.id() + ".png"));
        for (Album a : list) out.add(albumRow(a));
        out.add(item("type", "bottom"));
        return out;
    }

    Ring ringById(int id) {
        for (Ring r : rings) if (r.id() == id) return r;
        return null;
    }

    List<String> goodRings(int carrier, int page) {
        List<String> out = new ArrayList<>();
        if (!carriers.containsKey(carrier)) return out;
        List<String> rows = new ArrayList<>();
        for (Ring r : rings) {
            if (r.carrier() != carrier) continue;
            Song s = songs.get(r.song());
            rows.add(item("type", "item", "title", s == null ? "" : s.title(), "url", SONG_HOST + "/file/ring/" + r.id() + ".mp3",
                    "money", r.money(), "company", r.company(), "to", r.to(), "num", r.num()));
        }
        if (page <= 1) {
            // "<carrier>: qongghuraq awazliri (N)": the carrier's N ring tones
            out.add(item("type", "head", "value", carriers.get(carrier) + ": قوڭغۇراق ئاۋازلىرى (" + rows.size() + ")"));
        }
        out.addAll(page(rows, page));
        return out;
    }

    List<String> ringInfo(int carrier, int song) {
        for (Ring r : rings) {
            if (r.carrier() == carrier && r.song() == song) {
                return List.of(item("type", "item", "money", r.money(), "company", r.company(), "to", r.to(), "num", r.num()));
            }
        }
        return List.of(item("type", "none"));
    }

    List<String> check() {
        List<String> out = new ArrayList<>();
        for (Banner b : banners.values()) {
            out.add(item("img", "img/banner/" + b.n() + ".png", "action", b.action(), "content", b.content()));
        }
        out.add("<item version=\"" + esc(version) + "\" url=\"" + SONG_HOST + "/file/nahxa-" + esc(version) + ".apk\">" + esc(notes) + "</item>");
        return out;
    }

    // ---- generated files ----
    static String lrc(Song s) {
        StringBuilder b = new StringBuilder();
        int centis = 200 + (s.id() % 5) * 50; // first line after 2 to 4 seconds
        for (String line : s.lyrics()) {
            b.append(String.format("[%02d:%02d.%02d]%s\n", centis / 6000, centis / 100 % 60, centis % 100, line.strip()));
            centis += 450 + (line.length() % 4) * 50; // a line every 4.5 to 6 seconds
        }
        return b.toString();
    }

    /** Deterministic bytes for a name; mp3 ones start with an ID3 header and MPEG frame headers. */
    static byte[] bytes(String name, int size, boolean mp3) {
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        if (mp3) {
            byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
            System.arraycopy(id3, 0, b, 0, id3.length);
            for (int off = id3.length; off + 4 <= size; off += 417) { // MPEG-1 layer III, 128 kbit/s, 44.1 kHz
                b[off] = (byte) 0xFF; b[off + 1] = (byte) 0xFB; b[off + 2] = (byte) 0x90; b[off + 3] = (byte) 0x64;
            }
        } else {
            b[0] = 'P'; b[1] = 'K'; b[2] = 3; b[3] = 4;
        }
        return b;
    }

    static Reply png(int w, int h, String name) {
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
