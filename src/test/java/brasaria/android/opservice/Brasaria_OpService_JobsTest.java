/*
 * Tests of the customer-service question page: opening it, asking whether there is a new reply,
 * and uploading an image when the page's script asks for one. Each test launches a new Game and
 * uses the shared PublisherServer, whose settings map decides what the server answers. The upload
 * helper feeds a picked file back into the service activity and then finds the page's answer among
 * the game events by its callback id. The uploads helper reads the server's request log to show
 * which upload requests actually reached the server.
 */
package brasaria.android.opservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import host.Game;
import host.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_OpService_JobsTest {
	private Game game;
	private PublisherServer server;
	/**
	 * Status codes handed to GetNewReplyInfo listeners through got::add, in the order they arrive.
	 */
	private final List<Integer> got = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game = Game.launch();
		server = Game.server();
	}

	@After
	public void close() {
		// The server outlives a single test, so a "serviceReply" value put here would otherwise
		// still hold for later tests.
		server.getSettings().remove("serviceReply");
		game.close();
	}

	private void openServicePage() {
		Brasaria_Entry.getInstance(game.main()).EnterServiceQuestion();
		// Lets the work posted by EnterServiceQuestion run before callers look at page events.
		game.settle(300);
	}

	/** The page asks to upload with that size limit, the user picks the image; returns the page's answer. */
	private String upload(byte[] image, String limit) throws Exception {
		// The name "shot.png" is what the tests later expect at the end of the returned url and in
		// the multipart filename.
		File file = new File(game.app.getCacheDir(), "shot.png");
		Files.write(file.toPath(), image);
		// The read permission is granted before the page is opened, so the whole upload runs with
		// it held.
		shadowOf(game.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		openServicePage();
		// toPage returns the callback id that later marks the page's answer. The size limit is
		// passed as a string; the tests use "1000" and "99" against a 100-byte image.
		String callbackId = game.toPage("invokeSdkUploadImg", new JSONObject().put("uploadurl", server.base() + "/gsc/upload")
				.put("filesize", limit).toString());
		game.settle(300);
		// The picker is started from the service activity's static instance, which is only read
		// after the settle so the page has had time to ask for an image.
		Activity service = Brasaria_OpService_Activity.mOpService_Activity;
		ShadowActivity.IntentForResult picker = shadowOf(service).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// Answers the pick request with RESULT_OK and the file's Uri, which plays the part of the
		// user choosing the image.
		shadowOf(service).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		game.settle(500);
		// Only events of the form "page got: {json}" that contain this upload's callback id count.
		// The prefix is cut off and responseData is taken from the JSON; the method returns null
		// if no such answer came within the settle.
		for (String e : game.events()) {
			if (e.startsWith("page got: ") && e.contains(callbackId)) {
				return new JSONObject(e.substring("page got: ".length())).getString("responseData");
			}
		}
		return null;
	}

	/** The uploads the server got, from the request with that index on. */
	private List<PublisherServer.Request> uploads(int from) {
		List<PublisherServer.Request> out = new ArrayList<>();
		// from must lie between 0 and the log size, or subList throws IndexOutOfBoundsException.
		// Passing the size taken before an action keeps only that action's requests.
		for (PublisherServer.Request r : server.getRequests().subList(from, server.getRequests().size())) {
			if (r.path.equals("/gsc/upload")) {
				out.add(r);
			}
		}
		return out;
	}

	@Test
	public void serviceCentreOpensTheQuestionPageWithTheSdkHeaders() {
		Brasaria_Entry.getInstance(game.main()).EnterServiceQuestion();
		// The headers are read straight after the call and before any settle, so they are the ones
		// passed with the page's most recent load.
		Map<String, String> headers = shadowOf(game.page()).getLastAdditionalHttpHeaders();
		game.settle(300);
		assertTrue(game.events().contains("page loaded: " + server.base() + "/sdkPage/question"));
		assertEquals("1001", headers.get("oService"));
	}

	@Test
	public void aFrontUrlWithNoPathStillOpensTheQuestionPage() {
		// With a front url that is only the server base, the page must still end up at
		// /sdkPage/question.
		Brasaria_Entry_Model.getInstance().netInitData.setGscFrontUrl(server.base());
		openServicePage();
		assertTrue(game.events().contains("page loaded: " + server.base() + "/sdkPage/question"));
	}

	@Test
	public void replyStatusIsZeroForNoNewReplyAndOneForANewOne() {
		// The user signs in before both queries. A setting of "0" and then "1" must reach the
		// listener as 0 and then 1, in that order.
		game.main().login();
		game.settle(500);
		server.getSettings().put("serviceReply", "0");
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		game.settle(300);
		server.getSettings().put("serviceReply", "1");
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		game.settle(300);
		assertEquals(Arrays.asList(0, 1), got);
	}

	@Test
	public void eachOfTwoReplyStatusCallsInFlightAnswersItsOwnListener() {
		// No one has signed in here, so both calls answer 2, the same code as the no-user test.
		// The point is that each listener gets exactly one answer, even with both calls in flight
		// at once.
		List<Integer> first = new ArrayList<>();
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(first::add);
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		game.settle(300);
		assertEquals(Arrays.asList(2), first);
		assertEquals(Arrays.asList(2), got);
	}

	@Test
	public void replyStatusOfNoSignedInUserIsAFailure() {
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		game.settle(300);
		assertEquals(Arrays.asList(2), got);
	}

	@Test
	public void thePageUploadsThePickedImage() throws Exception {
		// A 100-byte image under a 1000 limit is accepted, and the answer holds a url.
		String answer = upload(new byte[100], "1000");
		assertTrue(answer, new JSONObject(answer).getString("url").endsWith("/shot.png"));
		// uploads(0) searches the whole log; this is the test's only upload, so index 0 is that
		// request.
		PublisherServer.Request last = uploads(0).get(0);
		assertTrue(last.headers.get("Content-Type").startsWith("multipart/form-data"));
		assertTrue(last.body.contains("filename=\"shot.png\""));
	}

	@Test
	public void anImageOverTheSizeLimitIsRefused() throws Exception {
		// The log size is taken first so that uploads(before) counts only requests made by this
		// upload. With a 100-byte image and a limit of 99, the page is told "false" and no request
		// goes to /gsc/upload.
		int before = server.getRequests().size();
		assertEquals("false", upload(new byte[100], "99"));
		assertEquals(0, uploads(before).size());
	}
}
