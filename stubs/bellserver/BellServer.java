/*
 * Stand-in for the app's catalogue server (hosts data.bellserver.example and
 * updates.bellserver.example), which cannot be had here. It is not the real server: it answers
 * every URL that com.norvemex.common.Urls builds, and the ringtone and image URLs of its own
 * answers, from the small catalogue in stubs/catalog.txt, in the XML that the app's parsers read.
 * The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so requests come in proxy
 * form and are answered by their path. JDK only.
 *
 *   java stubs/bellserver/BellServer.java [port] [catalogue file]
 */
package bellserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BellServer {

	private static final String DATA = "http://data.bellserver.example/";
	private static final int NEW_UPDATES_PAGE = 20;
	private static final int CLIENT_LIST_SIZE = 20;

	private final HttpServer server;
	private String[] release;
	private final List<String[]> categories = new ArrayList<>();
	private final List<String[]> albums = new ArrayList<>();
	private final List<String[]> rings = new ArrayList<>();
	private final List<String[]> picks = new ArrayList<>();
	/** device -> what it sent: {content, contact, reply} */
	private final Map<String, List<String[]>> feedback = new HashMap<>();
	/** device -> pick ID -> how often it rated that pick */
	private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
	private final Random random = new Random();

	public BellServer(int port, Path catalogue) throws IOException {
		for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			String[] rest = Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "release": release = rest; break;
			case "category": categories.add(rest); break;
			case "album": albums.add(rest); break;
			case "ring": rings.add(rest); break;
			case "pick": picks.add(rest); break;
			case "feedback":
				feedback.computeIfAbsent(rest[0], d -> new ArrayList<>()).add(new String[] { rest[1], "", rest[2] });
				break;
			default: throw new IOException("unknown record: " + line);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/catalog.txt");
		BellServer s = new BellServer(port, catalogue);
		System.out.println("bell server stand-in on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> q = params(query, path.endsWith("apk_ring_search.php") ? "GBK" : "UTF-8");
			String device = q.containsKey("imei") ? q.get("imei") : q.get("");
			if (path.startsWith("/ring/") && path.endsWith(".mp3")) {
				audio(ex, ring(path.substring(6, path.length() - 4)));
				return;
			}
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path));
				return;
			}
			String xml = answer(path, q, device == null ? "" : device);
			if (xml == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/xml; charset=utf-8",
						("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String answer(String path, Map<String, String> q, String device) {
		switch (path) {
		case "/apk_artist_album.php": {
			int pageSize = number(q.get("pagenum"), 12);
			StringBuilder sb = new StringBuilder("<Items maxpage=\"" + (albums.size() + pageSize - 1) / pageSize + "\">");
			for (String[] a : page(albums, number(q.get("p"), 1), pageSize)) {
				sb.append("<Item").append(attr("title", a[1])).append(attr("albumid", a[0]))
						.append(attr("img_big", DATA + "img/album" + a[0] + ".png")).append("/>");
			}
			return sb.append("</Items>").toString();
		}
		case "/apk_artist_album_song.php":
			return items(select(r -> r[3].equals(q.get("albumid"))), 1, Integer.MAX_VALUE);
		case "/apk_ring_classification.php": {
			StringBuilder sb = new StringBuilder("<items>");
			for (String[] c : categories) {
				sb.append("<item").append(attr("tagname", c[1])).append(attr("tagvalue", c[0])).append("/>");
			}
			return sb.append("</items>").toString();
		}
		case "/apk_ring_type_songs.php":
			return items(select(r -> r[4].equals(q.get("tagvalue"))), number(q.get("p"), 1), number(q.get("pagenum"), 20));
		case "/apk_ring_search.php": {
			String word = q.getOrDefault("q", "");
			return items(select(r -> r[1].contains(word)), number(q.get("p"), 1), number(q.get("pagenum"), 20));
		}
		case "/apk_ring_newupdates.php": {
			List<String[]> newest = select(r -> true);
			newest.sort(Comparator.comparing((String[] r) -> r[6]).reversed());
			return items(newest, number(q.get("p"), 1), NEW_UPDATES_PAGE);
		}
		case "/apk_ring_top.php": {
			List<String[]> top = mostPlayed();
			return items(top.subList(0, Math.min(number(q.get("top"), 20), top.size())), 1, Integer.MAX_VALUE);
		}
		case "/apk_ring_client.php": {
			List<String[]> list = mostPlayed();
			if ("random".equals(q.get("class"))) {
				Collections.shuffle(list, random);
			}
			StringBuilder sb = new StringBuilder("<Songs>");
			for (String[] r : list.subList(0, Math.min(CLIENT_LIST_SIZE, list.size()))) {
				sb.append("<Song").append(attr("SongName", r[1])).append(attr("SongUrl", ringUrl(r)))
						.append(attr("SongId", r[0])).append(attr("Time", r[2])).append("/>");
			}
			return sb.append("</Songs>").toString();
		}
		case "/apk_ring_rec.php":
			return dailyPicks(q.getOrDefault("date", ""), device);
		case "/apk_ring_rec_evaluate.php": {
			String id = q.getOrDefault("id", "").trim();
			for (String[] p : picks) {
				if (p[0].equals(id)) {
					int column = "1".equals(q.get("comment")) ? 5 : 6;
					p[column] = String.valueOf(Integer.parseInt(p[column]) + 1);
					ratings.computeIfAbsent(device, d -> new HashMap<>()).merge(id, 1, Integer::sum);
					return "<result>ok</result>";
				}
			}
			return "<result>no such pick</result>";
		}
		case "/ring_user_opinion.php":
			feedback.computeIfAbsent(device, d -> new ArrayList<>())
					.add(new String[] { q.getOrDefault("content", ""), q.getOrDefault("contact", ""), "" });
			return "<result>ok</result>";
		case "/apk_ring_reply.php": {
			List<String[]> sent = feedback.getOrDefault(device, Collections.emptyList());
			StringBuilder sb = new StringBuilder("<Feedbacks FeedbackCount=\"" + sent.size() + "\">");
			for (String[] f : sent) {
				sb.append("<Feedback").append(attr("FeedbackContent", f[0])).append(attr("ReplyContent", f[2])).append("/>");
			}
			return sb.append("</Feedbacks>").toString();
		}
		case "/statistics.php": {
			Map<String, String> counters = new LinkedHashMap<>();
			for (String key : new String[] { "sum", "download", "setting", "classes" }) {
				counters.put(key, q.get(key));
			}
			System.out.println("statistics from " + device + ": " + counters);
			return "<result>ok</result>";
		}
		case "/android/bug.php":
			System.out.println("XML error report from " + device + ": " + q.get("bugurl"));
			return "<result>ok</result>";
		case "/android/update.php":
			return "<update" + attr("version", release[0]) + attr("url", release[1])
					+ attr("intro", String.join("br@@", release[2].split(";"))) + "/>";
		default:
			return null;
		}
	}

	/** The latest pick when date is empty, else the picks of the month yyyyMM. */
	private String dailyPicks(String date, String device) {
		List<String[]> chosen = new ArrayList<>();
		if (date.isEmpty()) {
			String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
			for (String[] p : picks) {
				if (p[1].compareTo(today) <= 0 && (chosen.isEmpty() || p[1].compareTo(chosen.get(0)[1]) > 0)) {
					chosen.clear();
					chosen.add(p);
				}
			}
		} else {
			for (String[] p : picks) {
				if (p[1].startsWith(date)) {
					chosen.add(p);
				}
			}
		}
		StringBuilder sb = new StringBuilder("<items Count=\"" + chosen.size() + "\">");
		for (String[] p : chosen) {
			String[] r = ring(p[2]);
			int rated = ratings.getOrDefault(device, Collections.emptyMap()).getOrDefault(p[0], 0);
			sb.append("<item").append(attr("EditName", p[3])).append(attr("EditContent", p[4]))
					.append(attr("SongName", r[1])).append(attr("SongId", r[0])).append(attr("Time", r[2]))
					.append(attr("SongUrl", ringUrl(r))).append(attr("Good", p[5])).append(attr("Bad", p[6]))
					.append(attr("Date", p[1].substring(0, 4) + "-" + p[1].substring(4, 6) + "-" + p[1].substring(6)))
					.append(attr("ID", p[0])).append(attr("Comment", String.valueOf(rated))).append("/>");
		}
		return sb.append("</items>").toString();
	}

	/** A page of ringtones, headed by the total count of matches. */
	private String items(List<String[]> matches, int page, int pageSize) {
		StringBuilder sb = new StringBuilder("<Items num=\"" + matches.size() + "\">");
		for (String[] r : page(matches, page, pageSize)) {
			sb.append("<Item").append(attr("songname", r[1])).append(attr("musicurl", ringUrl(r)))
					.append(attr("songid", r[0])).append(attr("img_small", DATA + "img/ring" + r[0] + ".png"))
					.append(attr("time", r[2])).append("/>");
		}
		return sb.append("</Items>").toString();
	}

	private static List<String[]> page(List<String[]> all, int page, int pageSize) {
		long from = Math.max(0, (long) (page - 1) * pageSize);
		return from >= all.size() ? Collections.emptyList()
				: all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
	}

	private List<String[]> select(Predicate<String[]> test) {
		List<String[]> out = new ArrayList<>();
		for (String[] r : rings) {
			if (test.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	private List<String[]> mostPlayed() {
		List<String[]> out = select(r -> true);
		out.sort(Comparator.comparingInt((String[] r) -> Integer.parseInt(r[5])).reversed());
		return out;
	}

	private String[] ring(String id) {
		for (String[] r : rings) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static String ringUrl(String[] r) {
		return DATA + "ring/" + r[0] + ".mp3";
	}

	/**
	 * The ringtone's audio: a tone of its length, 8 kHz 8-bit mono WAV; a Range is answered 206.
	 * It is sent at about 320 KB/s, as over a phone's connection, so a download takes a moment.
	 */
	private void audio(HttpExchange ex, String[] r) throws IOException {
		if (r == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] length = r[2].split(":");
		int samples = 8000 * (Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1]));
		byte[] wav = new byte[44 + samples];
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
				.putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		double hz = 220 + 20 * (Integer.parseInt(r[0]) % 20);
		for (int i = 0; i < samples; i++) {
			b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] span = range.substring(6).split("-", -1);
			int from = Integer.parseInt(span[0].trim());
			int to = span[1].trim().isEmpty() ? wav.length - 1 : Math.min(wav.length - 1, Integer.parseInt(span[1].trim()));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
			stream(ex, 206, Arrays.copyOfRange(wav, from, to + 1));
		} else {
			stream(ex, 200, wav);
		}
	}

	private static void stream(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int at = 0; at < body.length; at += 8192) {
				out.write(body, at, Math.min(8192, body.length - at));
				out.flush();
				Thread.sleep(25);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A small picture: 16x16 in one colour taken from its name. */
	private static byte[] image(String name) throws IOException {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[16 * (1 + 16 * 3)];
		for (int y = 0, i = 0; y < 16; y++) {
			raw[i++] = 0;
			for (int x = 0; x < 16; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[1024];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", Arrays.copyOf(buf, n));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(t);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Query parameters decoded in the given charset; a part with no "=" is the device's identifier, under "". */
	private static Map<String, String> params(String rawQuery, String charset) {
		Map<String, String> out = new HashMap<>();
		if (rawQuery == null) {
			return out;
		}
		for (String part : rawQuery.split("&")) {
			int eq = part.indexOf('=');
			try {
				if (eq < 0) {
					out.putIfAbsent("", URLDecoder.decode(part, charset));
				} else {
					out.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), charset));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String attr(String name, String value) {
		String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return " " + name + "=\"" + v + "\"";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
