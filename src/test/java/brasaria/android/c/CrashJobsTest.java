/*
 * Checks crash reporting against the publisher server. A Java uncaught exception posts a log
 * packet, and a failed post leaves a file under the SDK folder. A blocked main thread becomes an
 * ANR upload, and native dump files left in the crash folder are zipped, uploaded and deleted.
 * Each test launches a fresh game in @Before, and crash() reinstalls Brasaria_CrashHandler and
 * resets its sent flag so every test can crash again.
 */
package brasaria.android.c;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.application.Brasaria_Application;
import brasaria.android.c.anr.Brasaria_ANRError;
import brasaria.android.pay.Brasaria_Entry_Model;
import host.Game;
import host.PublisherServer;
import host.StatisticsRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash reports, ANR reports and native crash files. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {
	private Game game;
	private PublisherServer server;
	/**
	 * Unique per test instance via nanoTime; thrown as the message and searched for in packets,
	 * files and uploads, so reports from other tests are ignored.
	 */
	private final String stamp = "h9-" + System.nanoTime();

	@Before
	public void launch() throws Exception {
		server = Game.server();
		game = Game.launch();
	}

	@After
	public void close() {
		// Undoes the failing-upload switch one test sets, so later crash reports are not forced to
		// fail.
		server.getSettings().remove("statisticsDown");
		game.close();
	}

	/** A thread dies of an uncaught exception carrying the stamp (the handler reports once a process). */
	private void crash() throws Exception {
		// the process's first start installed the crash handler; each test gives the JVM its own back
		Thread.setDefaultUncaughtExceptionHandler(Brasaria_CrashHandler.getInstance());
		// Clears isSended so this crash is reported even after an earlier test already sent one.
		ReflectionHelpers.setField(Brasaria_CrashHandler.getInstance(), "isSended", false);
		// Throwing on a separate thread lets the handler see an uncaught exception without ending
		// the test thread.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(stamp);
		});
		t.start();
		// join waits for the handler to run; the settle then lets its post reach the server.
		t.join();
		game.settle(500);
	}

	/** The log the server got whose message is the stamp, or null. */
	private JSONObject crashLog(List<JSONObject> packets) throws Exception {
		for (JSONObject p : packets) {
			// Only the first log of each packet is looked at.
			JSONObject log = p.getJSONArray("logs").getJSONObject(0);
			if (log.getString("val").contains(stamp)) {
				return log;
			}
		}
		return null;
	}

	/** Turns the device until the server got an upload to this path whose packet has the needle. */
	private JSONObject upload(String path, String needle, long ms) throws Exception {
		// A do-while, so at least one settle and one scan happen even when ms is tiny.
		long end = System.currentTimeMillis() + ms;
		do {
			game.settle(200);
			// Each pass rereads all uploads so far; the first whose path matches and whose packet
			// JSON contains the needle is returned.
			for (JSONObject u : StatisticsRoutes.uploads(server)) {
				if (u.getString("path").equals(path) && u.getJSONObject("jsonStr").toString().contains(needle)) {
					return u;
				}
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	@Test
	public void uncaughtExceptionSendsLog110() throws Exception {
		crash();
		JSONObject log = crashLog(StatisticsRoutes.packets(server));
		assertEquals("110", log.getString("id"));
		assertEquals("sdk-crash", log.getString("key"));
		JSONObject val = new JSONObject(log.getString("val"));
		assertEquals(stamp, val.getString("message"));
		// detail holds the stack trace, which starts with the exception's class and message.
		assertTrue(val.getString("detail").startsWith("java.lang.IllegalStateException: " + stamp));
		assertEquals(game.main().getPackageName(), val.getString("packageName"));
	}

	@Test
	public void resendChecksWithNoActivityKeepTheContextForLaterCrashes() throws Exception {
		// what the resend thread does when init ran before any activity was set
		android.app.Activity activity = Brasaria_Entry_Model.mActivity;
		Brasaria_Entry_Model.mActivity = null;
		try {
			// Each check gets a null activity; the crash afterwards must still be reported, so
			// these calls must not lose the context the handler got at launch.
			Brasaria_CrashHandler.getInstance().CheackCrash(Brasaria_Entry_Model.mActivity);
			Brasaria_CrashHandler.getInstance().CheackAnr(Brasaria_Entry_Model.mActivity);
			Brasaria_CrashHandler.getInstance().CheackNativelog(Brasaria_Entry_Model.mActivity);
		} finally {
			// Restored in finally so the rest of the run sees the activity even if a check threw.
			Brasaria_Entry_Model.mActivity = activity;
		}
		crash();
		assertNotNull(crashLog(StatisticsRoutes.packets(server)));
	}

	@Test
	public void netStateOnMobileDataWithNoApnInfoIsMobileNet() {
		Brasaria_CrashInfo info = Brasaria_CrashInfo.getInstance(game.main());
		// Uses the CrashInfo's own ConnectivityManager so the shadowed network states below are
		// the ones getNetState reads.
		ConnectivityManager cm = ReflectionHelpers.getField(info, "mConnectivityManager");
		// Wi-Fi down and mobile up, with no APN info, is expected to be reported as "2".
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("2", info.getNetState());
	}

	@Test
	public void theSdkApplicationKeepsItsBaseContext() {
		Brasaria_Application app = new Brasaria_Application();
		// attachBaseContext is called directly, as the system would; getPackageName must then come
		// from that base context.
		app.attachBaseContext(RuntimeEnvironment.getApplication());
		assertEquals("com.dalritix.sydh.zq", app.getPackageName());
	}

	@Test
	public void crashReportThatFailsIsSavedUnderTheSdkFolder() throws Exception {
		// Makes the statistics post fail so the report is written to a file instead.
		server.getSettings().put("statisticsDown", "true");
		crash();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/data/o_our/carshLogFile");
		JSONObject saved = null;
		// Every saved file is scanned, since other crashes may be there; the stamped one is parsed
		// and then deleted so reruns do not pile files up.
		for (File f : dir.listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (text.contains(stamp)) {
				saved = new JSONObject(text);
				f.delete();
			}
		}
		assertEquals("110", saved.getString("id"));
	}

	@Test
	public void mainThreadBlockedIsReportedAndUploadedAsNoResponse() throws Exception {
		// this test runs on the main thread: while it sleeps the looper is blocked
		long end = System.currentTimeMillis() + 15000;
		// The sleeping test method is on the blocked main thread, so its name shows in the ANR
		// message; String.valueOf turns a null message into "null" so the loop keeps waiting.
		while (!String.valueOf(Brasaria_ANRError.getAnrErrorMsg()).contains("mainThreadBlocked")
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(Brasaria_ANRError.getAnrErrorMsg().contains("CrashJobsTest.mainThreadBlocked"));
		// The upload follows the report after a while, so it is polled for up to 20 s.
		JSONObject upload = upload("/logmonitor/sdk/upload/noresponse", "CrashJobsTest.mainThreadBlocked", 20000);
		assertNotNull(upload);
		JSONObject log = upload.getJSONObject("jsonStr").getJSONArray("logs").getJSONObject(0);
		assertEquals("11004", log.getString("id"));
		assertEquals("brasaria_AndroidANR", new JSONObject(log.getString("val")).getString("code"));
		String base = upload.getString("filename");
		// Zip archives begin with "PK", so this shows the file part was sent zipped.
		assertTrue(upload.getString("file").startsWith("PK"));
		// The .txt and .log files named after filename must be gone once the upload is done.
		assertFalse(new File(base + ".txt").exists());
		assertFalse(new File(base + ".log").exists());
	}

	@Test
	public void nativeCrashFilesAreZippedUploadedAndDeleted() throws Exception {
		// the device's native catcher left a dump and its record in the SDK's crash folder
		File dir = new File((String) ReflectionHelpers.getStaticField(Brasaria_CrashHandler.class, "File_Path"));
		dir.mkdirs();
		File dmp = new File(dir, stamp + ".dmp");
		File tmp = new File(dir, stamp + ".tmp");
		Files.write(dmp.toPath(), "MDMP".getBytes(StandardCharsets.UTF_8));
		// The .tmp record points at the dump and carries the message and time the uploaded log
		// must report.
		JSONObject record = new JSONObject().put("crashmsg", stamp).put("filename", dmp.getAbsolutePath())
				.put("filetime", "2024-05-06 07:08:09");
		Files.write(tmp.toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
		// what the handler's resend thread does after init
		Brasaria_CrashHandler.getInstance().CheackCrash(game.main());
		// Allows 5 s for the resend to zip and post the pair.
		JSONObject upload = upload("/logmonitor/sdk/upload/crash", stamp, 5000);
		assertNotNull(upload);
		JSONObject log = upload.getJSONObject("jsonStr").getJSONArray("logs").getJSONObject(0);
		assertEquals("11002", log.getString("id"));
		JSONObject val = new JSONObject(log.getString("val"));
		assertEquals("brasaria_AndroidNative", val.getString("code"));
		assertEquals("2024-05-06 07:08:09", val.getString("time"));
		assertEquals(dmp.getAbsolutePath(), val.getString("detail"));
		assertTrue(upload.getString("file").startsWith("PK"));
		// The zip holds the dump as an entry, so its name appears in the file text.
		assertTrue(upload.getString("file").contains(stamp + ".dmp"));
		// Both files must be deleted after a successful upload.
		assertFalse(dmp.exists());
		assertFalse(tmp.exists());
	}
}
