/*
 * Covers the coin features reached from the account page: buying coins through WeChat Pay,
 * redeeming codes that are typed or scanned, paying for membership with coins, a seller generating
 * redeem codes, and the seller's payable and receivable ledger. Each test signs in and opens
 * MyAccountFragment with account, then steps through started screens with Ui.follow. Results are
 * checked in the stub server's tables and in users' "point" balances; user 1 starts with 500
 * coins. weChatAnswers stands in for the payment app's reply by building WXPayEntryActivity from a
 * reply-shaped intent.
 */
package com.lanmeto.music2gather.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.BuyCoinsActivity;
import com.lanmeto.music2gather.activities.ExchangeCoinsActivity;
import com.lanmeto.music2gather.activities.GenQRCodeActivity;
import com.lanmeto.music2gather.activities.LedgerAccountActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.MembershipActivity;
import com.lanmeto.music2gather.activities.MyCoinsActivity;
import com.lanmeto.music2gather.activities.WeixinPaymentActivity;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.fragments.my.MyFragment;
import com.lanmeto.music2gather.fragments.my.PayableFragment;
import com.lanmeto.music2gather.fragments.my.ReceivableFragment;
import com.lanmeto.music2gather.quiz.Ui;
import com.lanmeto.music2gather.ui.InputField;
import com.lanmeto.music2gather.view.activities.PayableRecordsActivity;
import com.lanmeto.music2gather.view.activities.ReceivableRecordActivity;
import com.lanmeto.music2gather.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Coins, membership and the seller's ledger, from MyAccountFragment (tab 3, inner tab 2). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class CoinsAndLedgerTest {

    /** M2GApp registers RxJava's error handler once per process; the next test's app registers it again. */
    @org.junit.After
    public void releaseRxPlugins() {
        // RxJava 1's RxJavaPlugins throws IllegalStateException when an error handler is
        // registered a second time. Clearing the plugins after each test keeps the next app start
        // from failing.
        rx.plugins.RxJavaPlugins.getInstance().reset();
    }

    @Before
    public void setUp() {
        // Every test starts from a reset server, so starting balances and tables are the same each
        // time.
        StubServer.reset();
    }

    /**
     * Clicks the "my" tab, then the third inner tab by clicking the parent of its custom view,
     * which is the view that handles tab clicks. Each step idles 500 ms so the fragments can
     * attach. Each call repeats these clicks and returns the account fragment's root view.
     */
    private static View account(MainActivity main) {
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(500);
        TabLayout tabs = Ui.fragment(main, MyFragment.class).getView().findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        AppLauncher.idle(500);
        return Ui.fragment(main, MyAccountFragment.class).getView();
    }

    private static int coins(int uid) {
        // Reads the balance from the server's user record, not from any screen.
        return StubServer.db().user(uid).get("point").getAsInt();
    }

    private static AlertDialog dialog() {
        // The idle gives a dialog opened by the previous click time to show before the latest one
        // is taken. The cast throws if that dialog is not an AlertDialog.
        AppLauncher.idle(200);
        return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The shown alert whose message holds the text, or null. */
    private static AlertDialog alertWith(String text) {
        // Looks through every dialog shown so far rather than only the latest, skipping dialogs
        // already dismissed and ones that are not alerts. It returns the first message containing
        // the text.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView m = d.isShowing() && d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
            if (m != null && m.getText().toString().contains(text)) return (AlertDialog) d;
        }
        return null;
    }

    /** The WeChat app's answer to a payment request, as its SDK hands it to WXPayEntryActivity. */
    private static WXPayEntryActivity weChatAnswers(int errCode, String orderNo) {
        // The reply carries the result code, and the order number is sent back in extData.
        // toBundle writes the reply's fields into the Bundle, and the remaining extras give the
        // message header the SDK reads on arrival. The _mmessage_checksum extra is computed from
        // the same content, version and package values passed alongside it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = orderNo;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 621086720;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, pkg))
                .putExtra("_wxapi_command_type", 5);
        // setup runs the entry activity's lifecycle so it handles the intent. The 1000 ms idle
        // lets any server check it starts finish before the caller asserts.
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        AppLauncher.idle(1000);
        return a;
    }

    @Test
    public void buyCoinsWithWeChatPayLeavesCoinsUnpaid() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        account(main).findViewById(R.id.my_coins).performClick();
        MyCoinsActivity myCoins = Ui.follow(main, MyCoinsActivity.class);
        myCoins.findViewById(R.id.buyCoinsButton).performClick();
        BuyCoinsActivity buy = Ui.follow(myCoins, BuyCoinsActivity.class);
        // Five coin products are awaited. The ten-coin product is found by its formatted label and
        // scrolled into view before its purchase button is clicked.
        RecyclerView products = Ui.waitItems(buy.findViewById(R.id.recyclerView), 5);
        String tenCoins = buy.getString(R.string.formatted_credit, 10);
        View row = Ui.row(Ui.scrollTo(products, tenCoins));
        row.findViewById(R.id.purchase_button).performClick();
        WeixinPaymentActivity pay = Ui.follow(buy, WeixinPaymentActivity.class);
        // The payment screen shows the chosen product's 10 coins.
        assertEquals("10", ((TextView) pay.findViewById(R.id.pointsTextView)).getText().toString());
        pay.findViewById(R.id.confirmButton).performClick();
        // Confirming creates a prepayment order on the server, and the screen then finishes as the
        // request goes to WeChat Pay.
        AppLauncher.waitUntil("prepayment order", () -> !StubServer.db().table("weixin_orders").isEmpty());
        AppLauncher.waitUntil("handed to WeChat", pay::isFinishing);
        JsonObject order = StubServer.db().table("weixin_orders").get(0);
        assertEquals(1, order.get("uid").getAsInt());

        // WeChat Pay answers unpaid (cancelled): the entry screen closes, the coins stay.
        WXPayEntryActivity entry = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, order.get("order_no").getAsString());
        // After a cancel answer the entry screen finishes and the balance stays at the starting
        // 500.
        assertTrue(entry.isFinishing());
        assertEquals(500, coins(1));
    }

    @Test
    public void weChatPayCreditsOnlyAnOrderItsServerSaysIsPaid() {
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // An order for 10 coins to uid 1 is seeded straight into weixin_orders, unpaid and not
        // credited, without going through the purchase screens.
        JsonObject order = new JsonObject();
        order.addProperty("order_no", "WXTEST0001"); order.addProperty("uid", 1); order.addProperty("product_id", 1);
        order.addProperty("point", 10); order.addProperty("trade_state", "NOTPAY"); order.addProperty("credited", false);
        StubServer.db().table("weixin_orders").add(order);
        // An OK from the app alone is checked with the server, which has no payment.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK, "WXTEST0001").isFinishing());
        // The answer says OK, yet the balance stays 500 because the server's trade_state is what
        // decides.
        assertEquals(500, coins(1));
        // Paid (a test alone may make it pay): the check credits the coins once.
        order.addProperty("trade_state", "SUCCESS");
        // Setting trade_state on the added object changes the order the server checks. Two OK
        // answers then give 500 + 10 = 510, so the repeated answer deposits nothing more.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "WXTEST0001");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "WXTEST0001");
        assertEquals(510, coins(1));
    }

    @Test
    public void redeemACodeTypedOrScannedFromMyCoins() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted because the same exchange screen is used to scan a code
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        account(main).findViewById(R.id.my_coins).performClick();
        MyCoinsActivity myCoins = Ui.follow(main, MyCoinsActivity.class);
        TextView balance = myCoins.findViewById(R.id.coinsView);
        // The balance view is filled from the server and first shows user 1's 500 coins.
        AppLauncher.waitUntil("balance", () -> "500".contentEquals(balance.getText()));

        myCoins.findViewById(R.id.redeemButton).performClick();
        ExchangeCoinsActivity exchange = Ui.follow(myCoins, ExchangeCoinsActivity.class);
        ((InputField) exchange.findViewById(R.id.couponView)).setText("M2G-0050-ALPHA");
        // Redeeming the typed code first shows its value in an alert, found by the "50" in its
        // message.
        exchange.findViewById(R.id.redeemButton).performClick();
        AppLauncher.waitUntil("value shown", () -> alertWith("50") != null);
        alertWith("50").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting that alert deposits the code's value, 500 + 50 = 550, and the exchange screen
        // then closes.
        AppLauncher.waitUntil("deposit", () -> coins(1) == 550);
        AppLauncher.waitUntil("closed", exchange::isFinishing);

        // Back on My coins, the balance is the server's.
        InstrumentationHelper.pauseAndResume(myCoins);
        // After My coins is paused and resumed, its balance view must show the server's 550.
        AppLauncher.waitUntil("new balance", () -> "550".contentEquals(balance.getText()));

        // Scanned: the scanner's result is redeemed at once.
        myCoins.findViewById(R.id.redeemButton).performClick();
        ExchangeCoinsActivity scan = Ui.follow(myCoins, ExchangeCoinsActivity.class);
        // handleResult is handed a QR result directly, as the scanner would, and the code is
        // redeemed without pressing redeem: 550 + 100 = 650.
        scan.handleResult(new Result("M2G-0100-BRAVO", null, null, BarcodeFormat.QR_CODE));
        AppLauncher.waitUntil("value shown", () -> alertWith("100") != null);
        alertWith("100").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.waitUntil("deposit", () -> coins(1) == 650);
    }

    @Test
    public void usedOrUnknownCodesAreRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        account(main).findViewById(R.id.my_coins).performClick();
        MyCoinsActivity myCoins = Ui.follow(main, MyCoinsActivity.class);
        myCoins.findViewById(R.id.redeemButton).performClick();
        ExchangeCoinsActivity exchange = Ui.follow(myCoins, ExchangeCoinsActivity.class);
        // One code is already used and one does not exist. Each attempt must produce a toast
        // mentioning "code".
        for (String code : new String[]{"M2G-0020-USED1", "M2G-9999-NONE"}) {
            // Clearing toasts before each attempt makes the wait see only that attempt's toast.
            ShadowToast.reset();
            ((InputField) exchange.findViewById(R.id.couponView)).setText(code);
            exchange.findViewById(R.id.redeemButton).performClick();
            AppLauncher.waitUntil("refusal of " + code, () -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("code"));
        }
        // No deposit happened, and the exchange screen stayed open for another try.
        assertEquals(500, coins(1));
        assertFalse(exchange.isFinishing());
    }

    @Test
    public void membershipWithEnoughCoinsOrBuyCoins() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        account(main).findViewById(R.id.upgrade).performClick();
        MembershipActivity membership = Ui.follow(main, MembershipActivity.class);
        RecyclerView plans = Ui.waitItems(membership.findViewById(R.id.recyclerView), 2);
        Ui.row(Ui.scrollTo(plans, "Monthly member")).performClick();
        // Choosing the monthly plan asks for confirmation, and accepting it charges 100 coins (500
        // becomes 400) and sets is_downloadable and the silver level.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.waitUntil("member", () -> StubServer.db().user(1).get("is_downloadable").getAsBoolean());
        assertEquals(400, coins(1));
        assertEquals("silver", StubServer.db().user(1).get("membership_level").getAsString());
        // The app's local preference must change along with the server's flag.
        assertTrue(main.prefsHelper.isDownloadable());
        AppLauncher.waitUntil("closed", membership::isFinishing);
    }

    @Test
    public void tooFewCoinsForMembershipOpensBuyCoins() {
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        account(main).findViewById(R.id.upgrade).performClick();
        MembershipActivity membership = Ui.follow(main, MembershipActivity.class);
        RecyclerView plans = Ui.waitItems(membership.findViewById(R.id.recyclerView), 2);
        Ui.row(Ui.scrollTo(plans, "Monthly member")).performClick();
        // This account (uid 5) holds 20 coins, too few for the plan, so the alert shows
        // insufficient_credits_to_redeem.
        assertEquals(membership.getString(R.string.insufficient_credits_to_redeem),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(200);
        // Accepting that alert starts BuyCoinsActivity; nothing is charged and membership stays
        // off.
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(membership).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, coins(5));
        assertFalse(StubServer.db().user(5).get("is_downloadable").getAsBoolean());
    }

    @Test
    public void sellerGeneratesAQrRedeemCode() {
        MainActivity alice = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // The signed-in account here (uid 1) has both seller entries, gen_qrcode and payments,
        // hidden. The second sign-in below (uid 2) shows them.
        assertEquals(View.GONE, account(alice).findViewById(R.id.gen_qrcode).getVisibility());
        assertEquals(View.GONE, account(alice).findViewById(R.id.payments).getVisibility());

        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        View acc = account(main);
        assertEquals(View.VISIBLE, acc.findViewById(R.id.gen_qrcode).getVisibility());
        acc.findViewById(R.id.gen_qrcode).performClick();
        AppLauncher.idle(1000);
        GenQRCodeActivity qr = Ui.follow(main, GenQRCodeActivity.class);
        // The history starts with two codes, one of which is the code redeemed in the typed-code
        // test.
        RecyclerView history = Ui.waitItems(qr.findViewById(R.id.historyRecyclerView), 2);
        Ui.scrollTo(history, "M2G-0050-ALPHA");
        // The table size is noted first, so the new code is the row at that index once it is
        // added.
        int codes = StubServer.db().table("redeem_codes").size();
        qr.findViewById(R.id.generateButton).performClick();
        AppLauncher.waitUntil("new code", () -> StubServer.db().table("redeem_codes").size() == codes + 1);
        JsonObject code = StubServer.db().table("redeem_codes").get(codes);
        // The new code belongs to seller uid 2. Its serial must appear on screen with a QR image
        // drawn, and the history must grow to three.
        assertEquals(2, code.get("seller").getAsInt());
        String serial = code.get("serial_no").getAsString();
        AppLauncher.waitUntil("code shown", () -> serial.contentEquals(((TextView) qr.findViewById(R.id.serialNoView)).getText()));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.qrCodeView)).getDrawable());
        Ui.waitItems(history, 3);
    }

    @Test
    public void payablesAndReceivablesWithNoticeAndPayoutRequest() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        account(main).findViewById(R.id.payments).performClick();
        LedgerAccountActivity ledger = Ui.follow(main, LedgerAccountActivity.class);
        PayableFragment payable = Ui.fragment(ledger, PayableFragment.class);
        RecyclerView payables = Ui.waitItems(payable.getView().findViewById(R.id.recycler_view), 2);
        assertEquals(2, payables.getAdapter().getItemCount());

        // The payable action opens its records, whose action plus a confirmation sends a payment
        // notice. That notice is logged in payable_logs for uid 2 with a summary of 90.
        payable.getView().findViewById(R.id.action).performClick();
        PayableRecordsActivity records = Ui.follow(ledger, PayableRecordsActivity.class);
        AppLauncher.idle(500);
        records.findViewById(R.id.action).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.waitUntil("payment notice", () -> !StubServer.db().where("payable_logs", l -> l.get("uid").getAsInt() == 2).isEmpty());
        assertEquals(90, StubServer.db().where("payable_logs", l -> l.get("uid").getAsInt() == 2).get(0).get("summary").getAsInt());

        ((TabLayout) ledger.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second ledger tab shows ReceivableFragment, and the idles let it attach
        // and load.
        AppLauncher.idle(1000);
        ReceivableFragment receivable = Ui.fragment(ledger, ReceivableFragment.class);
        AppLauncher.idle(500);
        receivable.getView().findViewById(R.id.action).performClick();
        ReceivableRecordActivity transfers = Ui.follow(ledger, ReceivableRecordActivity.class);
        RecyclerView logs = Ui.waitItems(transfers.findViewById(R.id.recyclerView), 1);
        // The withdrawals count is noted first, so the payout request must add exactly one row.
        int withdrawals = StubServer.db().table("withdrawals").size();
        transfers.findViewById(R.id.action).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.waitUntil("payout request", () -> StubServer.db().table("withdrawals").size() == withdrawals + 1);
    }
}
