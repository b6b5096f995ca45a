/*
 * Stand-in for the Eatz backend. The real server (the app's own REST backend) can't be had here, so
 * this is a small working replacement: it serves the app's 48 endpoints plus the Google geocode path
 * behind R.string.google_map_api, under http://127.0.0.1:18089/eatz/ (the base URL of the app's
 * url_authentication settings), with real logic on in-memory state loaded from stubs/seed.json.
 * Files: EatzBackend (HTTP server, routing, the accessors tests use), Api (the endpoints),
 * Store (state and seed), Query (lenient query-string parsing).
 *
 * Start it alone (from the checkout, see README.md):
 *   mvn -B -q compile exec:java -Dexec.mainClass=com.pelralin.eatz.backend.EatzBackend -Dexec.classpathScope=compile
 * The seed file is stubs/seed.json relative to the working directory, or the file named by the
 * system property eatz.seed. Tests start it in-process with EatzBackend.start(18089) and call reset()
 * between tests.
 *
 * The HTTP layer is a small socket server rather than com.sun.net.httpserver: the app sends its query
 * strings unencoded (raw spaces, braces and quotes of the cart JSON), which the JDK server rejects
 * with "400 Bad request URI" before any handler runs. A POST's form body is read as more query
 * parameters. Every answer is HTTP 200 with JSON (the app never looks at the status), except
 * payment_request (an HTML page) and images (a tiny PNG).
 * OTPs would go out by SMS: here they are printed to System.out and checked on verification.
 */
package com.pelralin.eatz.backend;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EatzBackend {

	public static final int DEFAULT_PORT = 18089;
	public static final String BASE_PATH = "/eatz/";

	/** A 1x1 transparent PNG, answered for every image path. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	private final File seedFile;
	private final Store store = new Store();
	private final Api api = new Api(store);
	private final ServerSocket serverSocket;
	private final ExecutorService workers;
	private final Thread acceptor;
	private volatile boolean running = true;

	private EatzBackend(int port, File seedFile) throws IOException {
		this.seedFile = seedFile;
		loadSeed();
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "eatz-backend-worker");
				t.setDaemon(true);
				return t;
			}
		});
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "eatz-backend-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the default seed file. */
	public static EatzBackend start(int port) {
		return start(port, defaultSeedFile());
	}

	public static EatzBackend start(int port, File seedFile) {
		try {
			return new EatzBackend(port, seedFile);
		} catch (IOException e) {
			throw new UncheckedIOException("Eatz backend stand-in could not start on port " + port, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final EatzBackend backend = start(port);
		System.out.println("Eatz backend stand-in on http://127.0.0.1:" + backend.port() + BASE_PATH);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				backend.stop();
			}
		}));
		backend.acceptor.join();
	}

	static File defaultSeedFile() {
		String path = System.getProperty("eatz.seed");
		return new File(path != null && !path.isEmpty() ? path : "stubs/seed.json");
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
			// already closed
		}
		workers.shutdownNow();
		try {
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Reloads the seed: everything the app's calls created is dropped. */
	public void reset() {
		loadSeed();
	}

	private void loadSeed() {
		String text;
		try {
			text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Eatz backend stand-in: cannot read seed " + seedFile.getAbsolutePath(), e);
		}
		JSONObject seed = Store.parseObject(text);
		if (seed == null) {
			throw new IllegalStateException("Eatz backend stand-in: seed " + seedFile.getAbsolutePath() + " is not a JSON object");
		}
		synchronized (store) {
			store.load(seed);
		}
	}

	// ------------------------------------------------------------------ state for tests (copies, read under the lock)

	public List<Store.Device> devices() {
		synchronized (store) {
			return new ArrayList<Store.Device>(store.devices.values());
		}
	}

	public List<Store.User> users() {
		synchronized (store) {
			return new ArrayList<Store.User>(store.users);
		}
	}

	public List<Store.Address> addresses() {
		synchronized (store) {
			return new ArrayList<Store.Address>(store.addresses);
		}
	}

	/** Venue ids the user has marked as favourite. */
	public List<Integer> favourites(int userId) {
		synchronized (store) {
			List<Integer> ids = new ArrayList<Integer>();
			if (store.favourites.containsKey(userId)) {
				ids.addAll(store.favourites.get(userId));
			}
			return ids;
		}
	}

	public List<Store.Order> orders() {
		synchronized (store) {
			return new ArrayList<Store.Order>(store.orders);
		}
	}

	public List<Store.Reservation> reservations() {
		synchronized (store) {
			return new ArrayList<Store.Reservation>(store.reservations);
		}
	}

	public List<Store.Review> reviews() {
		synchronized (store) {
			return new ArrayList<Store.Review>(store.reviews);
		}
	}

	public List<Store.Reward> rewards() {
		synchronized (store) {
			return new ArrayList<Store.Reward>(store.rewards);
		}
	}

	public List<Store.Notification> notifications() {
		synchronized (store) {
			return new ArrayList<Store.Notification>(store.notifications);
		}
	}

	/** The last OTP sent to a phone number (any formatting) or an email address, or null. */
	public String lastOtp(String phoneOrEmail) {
		synchronized (store) {
			if (phoneOrEmail == null) return null;
			String code = store.lastOtp.get(phoneOrEmail.trim().toLowerCase(Locale.ROOT));
			return code != null ? code : store.lastOtp.get(Store.phoneKey(phoneOrEmail));
		}
	}

	// ------------------------------------------------------------------ what the restaurant / admin side would do

	/** Moves an order to a status (3 verified, 4 picked up, 5 delivered, 7 loss ...), as the restaurant would. */
	public boolean setOrderStatus(int orderId, int status) {
		synchronized (store) {
			return api.setOrderStatus(orderId, status);
		}
	}

	/** Opens or closes a restaurant's online orders, as the restaurant would; reset() restores the seed's value. */
	public boolean setAcceptingOrders(int venueId, boolean accepting) {
		synchronized (store) {
			Store.Venue v = store.venue(venueId);
			if (v == null) return false;
			v.acceptingOrders = accepting;
			return true;
		}
	}

	/** Sets a reservation's booking_status (2 confirmed, 3 show, 4 no show), as the restaurant would. */
	public boolean setReservationStatus(int reservationId, int status) {
		synchronized (store) {
			return api.setReservationStatus(reservationId, status);
		}
	}

	/** App-update policy of save_device_data (empty = none); reset() restores the seed's values. */
	public void setAppVersions(String recommendedVersion, String forcedVersion) {
		synchronized (store) {
			store.recommendedVersion = recommendedVersion == null ? "" : recommendedVersion;
			store.forcedVersion = forcedVersion == null ? "" : forcedVersion;
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void acceptLoop() {
		while (running) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (running) {
					System.out.println("[eatz-backend] accept failed: " + e);
				}
				continue;
			}
			try {
				workers.execute(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
			} catch (RuntimeException e) {
				closeQuietly(socket);
			}
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.trim().isEmpty()) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			String method = requestLine.trim();
			String target = "";
			int first = method.indexOf(' ');
			if (first > 0) {
				target = method.substring(first + 1);
				method = method.substring(0, first);
				int last = target.lastIndexOf(' ');
				if (last >= 0 && target.substring(last + 1).startsWith("HTTP/")) {
					target = target.substring(0, last);
				}
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			if (length > 0) {
				// a POST's form body (the password change sends its fields so) adds to the query's parameters
				byte[] body = new byte[length];
				new DataInputStream(in).readFully(body);
				target = target.trim() + (target.indexOf('?') < 0 ? "?" : "&") + new String(body, StandardCharsets.ISO_8859_1);
			}
			Response response = handle(method, target.trim(), headers);
			OutputStream out = socket.getOutputStream();
			String head = "HTTP/1.1 200 OK\r\n"
					+ "Content-Type: " + response.contentType + "\r\n"
					+ "Content-Length: " + response.body.length + "\r\n"
					+ "Cache-Control: no-store\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!method.equalsIgnoreCase("HEAD")) {
				out.write(response.body);
			}
			out.flush();
		} catch (SocketException e) {
			// client went away
		} catch (IOException e) {
			System.out.println("[eatz-backend] " + e);
		} finally {
			closeQuietly(socket);
		}
	}

	private static final class Response {
		final String contentType;
		final byte[] body;

		Response(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		static Response json(JSONObject o) {
			return new Response("application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Response handle(String method, String target, Map<String, String> headers) {
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int hash = target.indexOf('#');
		if (hash >= 0) {
			target = target.substring(0, hash);
		}
		int question = target.indexOf('?');
		String path = Query.decode(question < 0 ? target : target.substring(0, question));
		Query query = Query.parse(question < 0 ? null : target.substring(question + 1));
		System.out.println("[eatz-backend] " + method + " " + path);

		String lower = path.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
				|| lower.startsWith(BASE_PATH + "images/")) {
			return new Response("image/png", PNG);
		}
		if (!path.startsWith(BASE_PATH)) {
			return Response.json(Store.obj("error", 1, "message", new org.json.JSONArray().put("Not found: " + path)));
		}
		String name = path.substring(BASE_PATH.length());
		while (name.startsWith("/")) name = name.substring(1);
		while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		try {
			synchronized (store) {
				if (name.equals("payment_request")) {
					return new Response("text/html; charset=utf-8", api.paymentPage(query).getBytes(StandardCharsets.UTF_8));
				}
				JSONObject answer = api.call(name, query, headers);
				if (answer == null) {
					answer = Store.obj("error", 1, "message", new org.json.JSONArray().put("Unknown endpoint: " + name));
				}
				return Response.json(answer);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			return Response.json(Store.obj("error", 1, "message", new org.json.JSONArray().put("Server error: " + e)));
		}
	}

	/** Reads one header line (up to LF, CR dropped) as UTF-8; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') break;
			if (buf.size() > 1 << 20) throw new IOException("request line too long");
			buf.write(b);
		}
		if (b == -1 && buf.size() == 0) return null;
		byte[] bytes = buf.toByteArray();
		int n = bytes.length;
		if (n > 0 && bytes[n - 1] == '\r') n--;
		return new String(bytes, 0, n, StandardCharsets.UTF_8);
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}
}
