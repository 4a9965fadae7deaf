package brasaria.tools.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

/** The SDK's HTTP client against a plain server: "/moved?<location>" redirects there, any other path answers "got <path>". */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_Go_HttpTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		Device.ready();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] out = ("got " + path).getBytes(StandardCharsets.UTF_8);
			int code = 200;
			if (path.equals("/moved")) {
				ex.getResponseHeaders().set("Location", ex.getRequestURI().getRawQuery());
				code = 302;
				out = new byte[0];
			}
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.getResponseHeaders().set("Connection", "close");
			// A length of -1 sends no body, used for the redirect; every other answer sends its
			// exact byte count.
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String get(Brasaria_Go_Http http, String url) {
		return http.Get_HttpString(url, null, false, false, null, 0);
	}

	@Test
	public void redirectsToAPathOfTheSameServerAndUnderATurkishLocaleAreFollowed() {
		assertEquals("got /b", get(new Brasaria_Go_Http(app), base + "/moved?/b"));
		Locale locale = Locale.getDefault();
		// Under tr-TR, default-locale case conversion maps "i" and "I" to dotted and dotless
		// forms; the old default is restored in finally so later tests are unaffected.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			assertEquals("got /c", get(new Brasaria_Go_Http(app), base + "/moved?" + base + "/c"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void anInstanceAnswersAgainAfterARequestFailed() {
		Brasaria_Go_Http http = new Brasaria_Go_Http(app);
		// The request to port 9 must fail and give null, and the same instance must then still
		// answer.
		assertNull(get(http, "http://127.0.0.1:9/down"));
		assertEquals("got /up", get(http, base + "/up"));
	}

	@Test
	public void aWholeBodyDownloadReplacesTheFile() throws Exception {
		File file = new File(app.getFilesDir(), "download.txt");
		Files.write(file.toPath(), "old content".getBytes(StandardCharsets.UTF_8));
		// The whole body "got /file" must replace the old content, not be added to it.
		new Brasaria_Go_Http(app).downLoadFiles(base + "/file", null, false, null, file, new Handler(Looper.getMainLooper()), 0);
		assertEquals("got /file", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
