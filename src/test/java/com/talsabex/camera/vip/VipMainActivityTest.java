/*
 * Robolectric tests drive the VIP purchase screen, the subscription offer and the terms page.
 * BillingService's static owned, price and supported settings and the shadow AccountManager decide
 * which branch a tap takes. Outcomes are read from toasts, dialogs, view visibility and the
 * activities that get started. setUp starts a StubServer for every test. tearDown stops it and
 * resets the billing settings, because they are static and would otherwise carry into the next
 * test.
 */
package com.talsabex.camera.vip;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.talsabex.camera.TestUtil;
import com.talsabex.camera.camera.CameraPaths;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.net.ServerConfig;
import com.talsabex.camera.vip.subscription.SVipActivity;
import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipMainActivityTest {

    /**
     * The SKUs that tearDown resets. A test that changes the owned flag or price of any other SKU
     * would leak that change into later tests.
     */
    private static final String[] SKUS = {InappPurchaser.SKU_VIP, InappPurchaser.SKU_VIP_SALE,
            InappPurchaser.SKU_ADS, InappPurchaser.SKU_FILTER};
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer(new File("stubs/server/data"));
    }

    @After
    public void tearDown() {
        TestUtil.stopServer(server);
        for (String sku : SKUS) {
            BillingService.setOwned(sku, false);
            BillingService.setPrice(sku, null);
        }
        // Restores billing support, which the not-supported test switches off.
        BillingService.setSupported(true);
    }

    /**
     * finishOnBack travels as IS_MAIN_ENTER. With true, back only finishes the screen; with false,
     * back starts MainActivity first, as the back test shows.
     */
    private VipMainActivity open(boolean finishOnBack) {
        Intent intent = new Intent(app, VipMainActivity.class).putExtra(VipMainActivity.IS_MAIN_ENTER, finishOnBack);
        VipMainActivity activity = Robolectric.buildActivity(VipMainActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during start, so prices and bought states are
        // applied before a test reads views.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * The number of accounts decides the buy flow in these tests. None gives the ue toast, one
     * goes straight to the purchase, and two open a picker dialog.
     */
    private void addAccounts(String... names) {
        for (String name : names) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        }
    }

    /**
     * Ticks the aci agreement box. Without it, a buy tap only shows the tu toast.
     */
    private void agree(VipMainActivity activity) {
        ((CheckBox) activity.findViewById(R.id.aci)).setChecked(true);
    }

    /**
     * Polls because the purchase answer arrives asynchronously and the toast appears only
     * afterwards.
     */
    private boolean waitForToast(final String text) throws InterruptedException {
        return TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void entryOpensOfferWithoutPurchaseAndThisScreenWithOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing owned, the entry opens SVipActivity. Once SKU_ADS is owned, it opens this
        // screen instead, with IS_MAIN_ENTER true and enter_name 10.
        VipMainActivity.startVipAcitivity(host, true, 10);
        assertEquals(SVipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        BillingService.setOwned(InappPurchaser.SKU_ADS, true);
        VipMainActivity.startVipAcitivity(host, true, 10);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VipMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(VipMainActivity.IS_MAIN_ENTER, false));
        assertEquals(10, intent.getIntExtra("enter_name", -1));
    }

    @Test
    public void showsStorePricesAndOwnedItemAsBought() {
        BillingService.setPrice(InappPurchaser.SKU_VIP, "$4.99");
        BillingService.setPrice(InappPurchaser.SKU_FILTER, "$2.99");
        BillingService.setOwned(InappPurchaser.SKU_ADS, true);
        VipMainActivity activity = open(true);
        // agb shows the SKU_VIP price and agj the SKU_FILTER price.
        assertEquals("$4.99", ((TextView) activity.findViewById(R.id.agb)).getText().toString());
        assertEquals("$2.99", ((TextView) activity.findViewById(R.id.agj)).getText().toString());
        // For the owned ads item, the price view agf hides, agg shows, and the row agd stops
        // taking clicks. The VIP row ag8 stays clickable.
        assertEquals(View.GONE, activity.findViewById(R.id.agf).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agg).getVisibility());
        assertFalse(activity.findViewById(R.id.agd).isClickable());
        assertTrue(activity.findViewById(R.id.ag8).isClickable());
    }

    @Test
    public void billingNotSupportedShowsToast() {
        BillingService.setSupported(false);
        open(true);
        // An unsupported billing service is reported with toast o3 as soon as the screen opens.
        assertEquals(app.getString(R.string.o3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyNeedsTheAgreementThenAnAccount() {
        VipMainActivity activity = open(true);
        // Checks happen in order: without the agreement, the tap gives tu; with the agreement but
        // no account, it gives ue.
        activity.findViewById(R.id.ag8).performClick();
        assertEquals(app.getString(R.string.tu), ShadowToast.getTextOfLatestToast());
        agree(activity);
        activity.findViewById(R.id.ag8).performClick();
        assertEquals(app.getString(R.string.ue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseIsRefusedAndUnlocksNothing() throws Exception {
        addAccounts("a@example.com");
        VipMainActivity activity = open(true);
        agree(activity);
        activity.findViewById(R.id.agd).performClick();
        // The purchase is not granted, so the flow ends with toast tt. isAdsVip stays false and
        // the ads row keeps showing its price.
        assertTrue(waitForToast(app.getString(R.string.tt)));
        assertFalse(CameraPaths.isAdsVip());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agf).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.agg).getVisibility());
    }

    @Test
    public void ownedPurchaseShowsItemAsBought() throws Exception {
        addAccounts("a@example.com");
        final VipMainActivity activity = open(true);
        // Ownership is set after the screen has loaded, so the bought state that follows must come
        // from the tap's purchase flow.
        BillingService.setOwned(InappPurchaser.SKU_FILTER, true);
        agree(activity);
        activity.findViewById(R.id.agh).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return activity.findViewById(R.id.agk).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, activity.findViewById(R.id.agj).getVisibility());
        assertFalse(activity.findViewById(R.id.agh).isClickable());
    }

    @Test
    public void severalAccountsArePickedFromTheDialog() throws Exception {
        addAccounts("a@example.com", "b@example.com");
        VipMainActivity activity = open(true);
        agree(activity);
        activity.findViewById(R.id.ag8).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The agv spinner lists the accounts in the order they were added. The agx button closes
        // the picker and goes on with the purchase, which again ends with tt.
        Spinner spinner = (Spinner) picker.findViewById(R.id.agv);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("b@example.com", spinner.getAdapter().getItem(1));
        picker.findViewById(R.id.agx).performClick();
        assertFalse(picker.isShowing());
        assertTrue(waitForToast(app.getString(R.string.tt)));
    }

    @Test
    public void restoreWithoutNetworkShowsToast() {
        VipMainActivity activity = open(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, restore stops at toast uf before any account or agreement
        // check.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ah2).performClick();
        assertEquals(app.getString(R.string.uf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreIsRefusedAndLeavesTheScreenUnchanged() throws Exception {
        addAccounts("a@example.com");
        VipMainActivity activity = open(true);
        agree(activity);
        activity.findViewById(R.id.ah2).performClick();
        // The latest dialog right after the tap is the waiting dialog, and it closes once the
        // restore answer arrives.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            public boolean met() {
                return !waiting.isShowing();
            }
        }));
        // A refused restore leaves isVip false, agc hidden and the restore button ah2 still shown.
        assertFalse(CameraPaths.isVip());
        assertEquals(View.GONE, activity.findViewById(R.id.agc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ah2).getVisibility());
    }

    @Test
    public void agreementLinkAndSubscriptionRowOpenTheirScreens() {
        VipMainActivity activity = open(true);
        TextView agreement = (TextView) activity.findViewById(R.id.acj);
        // The first ClickableSpan in the acj text opens VipAgreeActivity with show_loading set to
        // true.
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        spans[0].onClick(agreement);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipAgreeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("show_loading", false));
        activity.findViewById(R.id.agl).performClick();
        assertEquals(SVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementPageLoadsTheTerms() {
        Intent intent = new Intent(app, VipAgreeActivity.class).putExtra("show_loading", true);
        VipAgreeActivity page = Robolectric.buildActivity(VipAgreeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip_agree_loading).getVisibility());
        WebView web = (WebView) page.findViewById(R.id.vip_agree_page);
        // The terms address is the system property named by ServerConfig.KEY_SERVER plus a fixed
        // path.
        assertEquals(System.getProperty(ServerConfig.KEY_SERVER) + "/zcamera/Service_en.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void subscriptionOfferAnswersUnpaid() {
        SVipActivity offer = Robolectric.buildActivity(SVipActivity.class).setup().get();
        offer.findViewById(R.id.svip_buy).performClick();
        shadowOf(offer.getMainLooper()).idle();
        // An unpaid answer shows purchase_failed, keeps the offer open and leaves VipManager's
        // status at 0.
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isFinishing());
        assertEquals(0, VipManager.getStatus());
    }

    @Test
    public void backGoesToMainOrFinishesAsTheExtraSays() {
        VipMainActivity activity = open(false);
        // A volume key is not back, so the screen must not finish on it. ah0 is the on-screen back
        // button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ah0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity = open(true);
        activity.findViewById(R.id.ah0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
