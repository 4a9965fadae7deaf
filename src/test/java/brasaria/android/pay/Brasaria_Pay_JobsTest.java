/*
 * Payment, gift-exchange and init tests drive Brasaria_Entry and check both the requests the
 * server got and the callbacks the game received. Every payment and gift callback is written to
 * got as a string, such as "fail -4 p1" or "order 104 p2", so a whole sequence can be compared in
 * one assert. The server settings chargeTypeWeb, payCode and chargeLimit steer its answers. close
 * puts them back and turns wifi on again, because the server and Device outlive a single test.
 * openPayPage forces web charging and returns the model's order id. returnFromWeChat makes the
 * page ask for a native pay, answers the activity started for result, and waits for the order
 * query that follows.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dalritix.sydh.zq.PayManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import host.Device;
import host.Game;
import host.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_Pay_JobsTest {
	private Game game;
	private PublisherServer server;
	private final List<String> got = new ArrayList<>();
	/**
	 * A null propId shows up as the text "null", as in "fail -4 null".
	 */
	private final Brasaria_PaymentCallBack pay = new Brasaria_PaymentCallBack() {
		public void Brasaria_PaymentSuccess(int code, String orderId, String propId) {
			got.add("success " + code + " " + propId);
		}

		public void Brasaria_PaymentFail(int code, String orderId, String propId) {
			got.add("fail " + code + " " + propId);
		}

		public void Brasaria_OrderSuccess(int code, String orderId, String propId) {
			got.add("order " + code + " " + propId);
		}
	};
	private final Brasaria_GiftExchangeCallBack gift = new Brasaria_GiftExchangeCallBack() {
		public void Brasaria_Success(String packageId, String extendParams) {
			got.add("success " + packageId + " " + extendParams);
		}

		public void Brasaria_Fail(int code) {
			got.add("fail " + code);
		}
	};

	@Before
	public void start() throws Exception {
		game = Game.launch();
		server = Game.server();
	}

	@After
	public void close() {
		server.getSettings().put("chargeTypeWeb", "false");
		server.getSettings().put("payCode", "1");
		server.getSettings().remove("chargeLimit");
		Device.wifi(true);
		game.close();
	}

	private Brasaria_Entry entry() {
		return Brasaria_Entry.getInstance(game.main());
	}

	private void signIn() {
		game.main().login();
		game.settle(500);
		// A role login comes after the account login; several pay tests expect its values, such as
		// "5" and "1", to come back in the request.
		game.main().RoleLogin("s1", "10", "hero", "r1", "5", "1");
		game.settle(300);
		// The events of signing in are read and thrown away, so they are not mixed into the test's
		// own event checks.
		game.events();
	}

	/** The options of the last billing request with that interfaceId. */
	private JSONObject lastRequest(String interfaceId) throws Exception {
		JSONObject last = null;
		for (PublisherServer.Request r : server.getRequests()) {
			// Billing requests carry interfaceId inside "common", and their data in "options".
			// getJSONObject throws JSONException if a matching request has no "options"; the
			// result is null if no request matches.
			JSONObject common = r.json == null ? null : r.json.optJSONObject("common");
			if (common != null && interfaceId.equals(common.optString("interfaceId"))) {
				last = r.json.getJSONObject("options");
			}
		}
		return last;
	}

	/** Signs in and pays through the web pay page; returns the order id. */
	private String openPayPage() {
		signIn();
		// Must be set after signIn and before Brasaria_Pay, so that this charge is sent to the web
		// pay page.
		server.getSettings().put("chargeTypeWeb", "true");
		entry().Brasaria_Pay("p2", "12", "1", "gems", "2", "two gems", "http://game/deliver", "ext", pay, "5", "1");
		game.settle(500);
		// Read after the settle, once the charge reply has filled mChargeInfo.
		return Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
	}

	private void returnFromWeChat(String json) throws Exception {
		game.toPage("invokeSdkOpenNativePay", server.schemeU(new JSONObject(json)));
		game.settle(500);
		// The weixin intent is expected as an activity started for result with request code 21000.
		// The same code is then fed back with RESULT_OK to stand for the return to the game.
		ShadowActivity.IntentForResult wechat = shadowOf(game.main()).getNextStartedActivityForResult();
		assertEquals(21000, wechat.requestCode);
		shadowOf(game.main()).callOnActivityResult(21000, Activity.RESULT_OK, null);
		// The 4500 ms settle is much longer than the others; it covers the order query sent after
		// the return, which callers then assert on.
		game.settle(4500);
		assertEquals("weixin", wechat.intent.getData().getScheme());
	}

	@Test
	public void chargeOrderGoesToTheChannelWhichAnswersUnpaid() throws Exception {
		signIn();
		// netGameExtendInfo is built from the last two arguments, "5" and "1", as "5|1".
		PayManager.Pay("p1", "6", "1", "gem", "1", "a gem", "go1", "http://game/deliver", "5", "1");
		game.settle(500);
		JSONObject options = lastRequest("0002");
		assertEquals("p1", options.getString("propId"));
		assertEquals("5|1", options.getString("netGameExtendInfo"));
		// The channel's pay intent is the newest one in Matrix.Intents. Its app_order_id must name
		// an order the server recorded for p1.
		Intent channelPay = Matrix.Intents.get(Matrix.Intents.size() - 1);
		assertEquals(1025, channelPay.getIntExtra("function_code", 0));
		assertEquals("p1", server.getOrders().get(channelPay.getStringExtra("app_order_id")).getString("propId"));
		assertTrue(game.events().contains("toast: 支付失败了"));
	}

	@Test
	public void aNullReplyOfThe360PayScreenFailsWithMinus4() throws Exception {
		signIn();
		entry().Brasaria_Pay_Console("p1", "6", "1", "gem", "1", "a gem", "ext", pay);
		game.settle(500);
		// mPayCallback is fished out of the static mCharging_Base by reflection. onFinished(null)
		// then stands for the channel's pay screen replying with nothing.
		IDispatcherCallback payScreen = ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(Brasaria_Channels_Manage.class, "mCharging_Base"), "mPayCallback");
		payScreen.onFinished(null);
		// Both failures must arrive, 103 first and then -4.
		assertEquals(Arrays.asList("fail 103 p1", "fail -4 p1"), got);
	}

	@Test
	public void aChargeOverTheServersLimitShowsItsTip() {
		signIn();
		// A limit of 100 against a charge of 648 trips the server's limit. Clicking the tip's
		// confirm button then gives -4 with a null propId.
		server.getSettings().put("chargeLimit", "100");
		entry().Brasaria_Pay_Console("p1", "648", "1", "gems", "1", "gems", "ext", pay);
		game.settle(500);
		assertTrue(game.events().toString().contains("a charge may be at most 100"));
		ShadowDialog.getLatestDialog().findViewById(Brasaria_GetResId.GetId(game.main(), "brasaria_tip_confirm_btn", "id"))
				.performClick();
		assertEquals(Arrays.asList("fail -4 null"), got);
	}

	@Test
	public void beforeLoginTheUserIdErrorShows() {
		entry().Brasaria_Pay_Console("p1", "6", "1", "gem", "1", "a gem", "ext", pay);
		game.settle(300);
		assertTrue(game.events().contains("toast: 用户ID为空，请先登录"));
		// Before any login the console pay fails at once with Charging_Params_Error and shows a
		// toast.
		assertEquals(Arrays.asList("fail " + Brasaria_ErrorCode.Charging_Params_Error + " p1"), got);
	}

	@Test
	public void withNoNetworkTheOpenNetworkDialogShows() {
		signIn();
		// With wifi off, the dialog offers the network settings. Pressing its negative button ends
		// the pay with -5.
		Device.wifi(false);
		entry().Brasaria_Pay_Console("p1", "6", "1", "gem", "1", "a gem", "ext", pay);
		game.settle(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不可用，是否打开网络设置？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		game.settle(100);
		assertEquals(Arrays.asList("fail -5 p1"), got);
	}

	@Test
	public void webPayPageGetsTheOrderAndReportsThePayResult() throws Exception {
		String orderId = openPayPage();
		assertTrue(game.events().contains("page loaded: " + server.base() + "/gw/driver?orderId=" + orderId));
		String callbackId = game.toPage("invokeSdkGetOrderInfo", "");
		game.settle(300);
		String answer = game.events().toString();
		assertTrue(answer.contains(callbackId));
		// The order info sits inside the event as a JSON string, so its quotes show up escaped.
		// The check also fixes the field order: orderId, goodsName, cost.
		assertTrue(answer.contains("\\\"orderId\\\":\\\"" + orderId + "\\\",\\\"goodsName\\\":\\\"gems\\\",\\\"cost\\\":\\\"12\\\""));
		// A payResult of "0" from the page is reported as success 101.
		game.toPage("invokeSdkPayResult", "{\"payResult\":\"0\"}");
		game.settle(300);
		assertEquals(Arrays.asList("success 101 p2"), got);
	}

	@Test
	public void aNativePayThisBuildLacksFailsWith107() throws Exception {
		openPayPage();
		// This driverid names a native pay that this build does not have; the user gets a toast
		// and the game gets 107.
		game.toPage("invokeSdkOpenNativePay", server.schemeU(new JSONObject("{\"driverid\":\"2103910000140134\",\"data\":{}}")));
		game.settle(300);
		assertTrue(game.events().contains("toast: 该支付方式暂不可用"));
		assertEquals(Arrays.asList("fail 107 p2"), got);
	}

	@Test
	public void thePayPagesCloseButtonGivesOrderSuccess() {
		openPayPage();
		View page = game.page().getRootView();
		page.findViewById(Brasaria_GetResId.GetId(game.main(), "brasaria_ui_webview_closebtn", "id")).performClick();
		// This is asserted without a settle, so the close button reports order 104 synchronously.
		assertEquals(Arrays.asList("order 104 p2"), got);
	}

	@Test
	public void weChatH5OpensTheDeepLinkAndQueriesTheOrderOnReturn() throws Exception {
		String orderId = openPayPage();
		returnFromWeChat("{\"driverid\":\"2105440001120000\",\"data\":{\"mweb_url\":\"" + server.base()
				+ "/wechat/mweb\",\"Referer\":\"http://game.example\"}}");
		assertTrue(server.getOrders().get(orderId).getString("deepLink").startsWith("weixin://"));
		assertEquals(orderId, lastRequest("0003").getString("orderId"));
		assertEquals(Arrays.asList("success 101 p2"), got);
	}

	@Test
	public void anUnpaidOrderAfterWeChatFailsWith102() throws Exception {
		openPayPage();
		// A payCode of "0" makes the order query answer unpaid, which gives fail 102.
		server.getSettings().put("payCode", "0");
		returnFromWeChat("{\"driverid\":\"2105440001120000\",\"data\":{\"deeplink\":\"weixin://wap/pay?prepayid=1\"}}");
		assertEquals(Arrays.asList("fail 102 p2"), got);
	}

	@Test
	public void giftExchangeGivesThePackage() throws Exception {
		signIn();
		entry().Brasaria_GiftExchange("GIFT1", "http://game/deliver", "ext1", gift);
		game.settle(500);
		assertEquals("GIFT1", lastRequest("0008").getString("gamecode"));
		assertEquals(Arrays.asList("success PKG-GIFT1 ext1"), got);
	}

	@Test
	public void giftExchangeFailsOnAnEmptyCodeAnErrorResetOrNoNetwork() {
		signIn();
		// An empty code and a code made only of a space are both tried. The toast shows, and two
		// failures come before the one for no network.
		entry().Brasaria_GiftExchange("", "http://game/deliver", "ext1", gift);
		entry().Brasaria_GiftExchange(" ", "http://game/deliver", "ext1", gift);
		game.settle(500);
		assertTrue(game.events().contains("toast: 礼包码不能为空"));
		Device.wifi(false);
		entry().Brasaria_GiftExchange("GIFT2", "http://game/deliver", "ext1", gift);
		// The no-network failure, -5, is asserted with no settle after the call, so it is reported
		// synchronously.
		assertEquals(Arrays.asList("fail 111", "fail 21185", "fail -5"), got);
	}

	@Test
	public void offlineManagerRecordsWhetherTheSdkIsOnline() {
		entry().Brasaria_Init("2", "1.0.0", "1", Brasaria_Statics.mCallBackListener);
		game.settle(2000);
		// mOnline is private, so it is read by reflection. It is true after init with wifi on and
		// false after an init with wifi off.
		assertTrue((Boolean) ReflectionHelpers.getField(Brasaria_OfflineManager.getInstance(), "mOnline"));
		Device.wifi(false);
		entry().Brasaria_Init("1", "1.0.0", "1", Brasaria_Statics.mCallBackListener);
		game.settle(300);
		assertFalse((Boolean) ReflectionHelpers.getField(Brasaria_OfflineManager.getInstance(), "mOnline"));
	}

	@Test
	public void implicitLoginOfAConsoleGameReportsAPaidPendingOrder() throws Exception {
		String orderId = openPayPage();
		// Re-init with "2" after a web order: payCode is still "1", so the order-status query
		// (0003) for the pending order finds it paid and reports success 101.
		entry().Brasaria_Init("2", "1.0.0", "1", Brasaria_Statics.mCallBackListener);
		game.settle(3000);
		assertEquals(orderId, lastRequest("0003").getString("orderId"));
		assertEquals(Arrays.asList("success 101 p2"), got);
	}
}
