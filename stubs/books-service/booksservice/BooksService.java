package booksservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the books web service that the app's catalogue screens post to, which can't be
 * had here. It answers under /WS/ from a catalogue data file (see catalogue.tsv beside it), with
 * the JSON that the app reads, and serves plain placeholder pictures under /WS/book_image/.
 * Start: java stubs/books-service/booksservice/BooksService.java PORT stubs/books-service/catalogue.tsv
 */
public class BooksService {
	private final List<String[]> languages = new ArrayList<>();
	private final List<String[]> categories = new ArrayList<>();
	private final List<String[]> authors = new ArrayList<>();
	private final List<String[]> books = new ArrayList<>();
	private final List<String[]> settings = new ArrayList<>();
	private HttpServer server;

	public BooksService(Path catalogue) throws IOException {
		Map<String, List<String[]>> kinds = Map.of("language", languages, "category", categories, "author", authors, "book", books);
		for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			if (!kinds.containsKey(f[0])) {
				throw new IOException("Unknown record: " + line);
			}
			kinds.get(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
		}
	}

	/** Starts the service on the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/WS/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/WS/".length());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/WS/book_image/";
		if (path.startsWith("book_image/")) {
			String name = path.substring("book_image/".length());
			if (!pictureNames().contains(name)) {
				send(exchange, 404, "text/plain", "No such picture".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(exchange, 200, "image/png", picture(name));
			return;
		}
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String answer;
		switch (path.replaceAll("/$", "")) {
			case "get_language_list":
				answer = list(languages, "success", "No languages found", l -> obj("language_id", l[0], "language_title", l[1], "language_description", l[2]));
				break;
			case "get_category_list":
				answer = list(categories, "success", "No categories found", c -> obj("category_id", c[0], "category_title", c[1],
						"category_description", c[2], "book_count", String.valueOf(books.stream().filter(b -> b[3].equals(c[0])).count())));
				break;
			case "get_author_list":
				answer = list(authors, "success", "No authors found", a -> obj("aauthor_id", a[0], "author_title", a[1],
						"author_description", a[2], "author_image", URLEncoder.encode(base + a[3], StandardCharsets.UTF_8)));
				break;
			case "search_author":
				answer = list(matching(authors, 1, form.get("author")), "Author List", null, a -> obj("author_id", a[0], "title", a[1]));
				break;
			case "get_book_list":
				List<String[]> found = new ArrayList<>(books);
				String[][] filters = { { "book_id", "0" }, { "language", "2" }, { "category", "3" }, { "author", "4" } };
				for (String[] filter : filters) {
					String wanted = form.get(filter[0]);
					int column = Integer.parseInt(filter[1]);
					if (wanted != null) {
						found.removeIf(b -> !b[column].equals(wanted));
					}
				}
				answer = list(found, "Book List", "No books found", b -> book(b, base));
				break;
			case "search_book":
				answer = list(matching(books, 1, form.get("book")), "Search book result", null, b -> obj("b_book_id", b[0], "b_itle", b[1]));
				break;
			case "download_track":
				List<String[]> popular = new ArrayList<>(books);
				popular.sort(Comparator.comparing((String[] b) -> Integer.parseInt(b[6])).reversed());
				answer = list(popular, "Book List", "No books found", b -> book(b, base));
				break;
			case "save_user_setting":
				answer = saveSetting(form.getOrDefault("token_id", ""), form.getOrDefault("lang_id", ""), form.getOrDefault("cat_id", ""));
				break;
			default:
				send(exchange, 404, "text/plain", "No such service".getBytes(StandardCharsets.UTF_8));
				return;
		}
		send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.ISO_8859_1));
	}

	private synchronized String saveSetting(String token, String languageIds, String categoryIds) {
		if (languageIds.isEmpty() && categoryIds.isEmpty()) {
			return answer("0", "Choose at least one language or category", List.of());
		}
		if (!known(languages, languageIds) || !known(categories, categoryIds)) {
			return answer("0", "Unknown language or category", List.of());
		}
		settings.add(new String[] { token, languageIds, categoryIds });
		return answer("1", "Setting saved", List.of(obj("iSettingUserId", String.valueOf(settings.size()))));
	}

	private String book(String[] b, String base) {
		return obj("book_id", b[0], "book_title", b[1], "langid", b[2], "catid", b[3], "authorid", b[4], "b_ook_image", base + b[5],
				"author_title", title(authors, b[4]), "category_title", title(categories, b[3]), "language_title", title(languages, b[2]));
	}

	private static String title(List<String[]> records, String id) {
		return records.stream().filter(r -> r[0].equals(id)).map(r -> r[1]).findFirst().orElse("");
	}

	/** Whether each of the comma-separated ids names a record. */
	private static boolean known(List<String[]> records, String ids) {
		return ids.isEmpty() || Arrays.stream(ids.split(",")).allMatch(id -> records.stream().anyMatch(r -> r[0].equals(id)));
	}

	private static List<String[]> matching(List<String[]> records, int column, String text) {
		String wanted = text == null ? "" : text.toLowerCase(Locale.ROOT);
		List<String[]> found = new ArrayList<>(records);
		found.removeIf(r -> !r[column].toLowerCase(Locale.ROOT).contains(wanted));
		return found;
	}

	/** A reply listing the records; with none, noneMessage refuses, or a null one lists none. */
	private static String list(List<String[]> records, String message, String noneMessage, java.util.function.Function<String[], String> toJson) {
		if (records.isEmpty() && noneMessage != null) {
			return answer("0", noneMessage, List.of());
		}
		List<String> data = new ArrayList<>();
		records.forEach(r -> data.add(toJson.apply(r)));
		return answer("1", message, data);
	}

	private static String answer(String success, String message, List<String> data) {
		return "{\"settings\":" + obj("success", success, "message", message) + ",\"data\":[" + String.join(",", data) + "]}";
	}

	private static String obj(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}

	private List<String> pictureNames() {
		List<String> names = new ArrayList<>();
		authors.forEach(a -> names.add(a[3]));
		books.forEach(b -> names.add(b[5]));
		return names;
	}

	/** A plain placeholder: a solid square whose colour comes from the picture's name. */
	private static byte[] picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		BooksService service = new BooksService(Paths.get(args[1]));
		System.out.println("Books service on http://127.0.0.1:" + service.start(Integer.parseInt(args[0])) + "/WS/");
	}
}
