/*
 * Robolectric tests of the premium subscription. PlayStore.install() gives a store whose owned,
 * toSell and acknowledged lists the tests fill and read, and the billing library's proxy activity
 * carries each buy flow's result back. The tests check the premium dialog's price, flows that end
 * without a valid purchase, a pending purchase, acknowledgement of a new purchase, a subscription
 * from an owned purchase, and the web payment page used in the Russian locale when the server
 * config enables it. purchase builds the JSON the store holds, and buy drives one purchase attempt
 * end to end.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.PlayStore;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class SubscriptionTest extends AppTest {

    /**
     * The tests use state 0 for a completed purchase and 4 for a pending one; the token tells
     * purchases apart and carries the app's mark or not.
     */
    private static String purchase(int state, boolean acknowledged, String token) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"an.osintsev.worldbons\","
                + "\"productId\":\"worldbons_premium_year\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}";
    }

    /** Premium → Subscribe: the library's proxy starts the store's buy screen, whose result the host hands back to it. */
    private void buy(MainActivity main) {
        // Subscribe is clicked only after the price has made it visible. The buy screen is already
        // finishing when followed, so its result code and intent are final when they are handed to
        // the proxy with request code 100, and the idle then delivers the callbacks.
        main.onOptionsItemSelected(ProfileTest.item(main, R.id.menu_premium));
        View subscribe = ShadowDialog.getLatestDialog().findViewById(R.id.butok);
        waitFor("the price", () -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        ProxyBillingActivity proxy = follow(main, ProxyBillingActivity.class);
        PlayStore.BuyScreen screen = follow(proxy, PlayStore.BuyScreen.class);
        assertTrue(screen.isFinishing());
        shadowOf(proxy).callOnActivityResult(100, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidUserSeesPremiumWithTheStoresPriceAndSubscribesThroughThePlayStore() throws Exception {
        PlayStore store = PlayStore.install();
        store.owned.add(purchase(0, true, "foreign-token")); // counts only with the app's mark (trueId) in its token
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        // The premium item appears only after the store has answered the app.
        waitFor("the store's answer", () -> ProfileTest.item(main, R.id.menu_premium).isVisible());
        assertFalse(UserData.GetSub());

        main.onOptionsItemSelected(ProfileTest.item(main, R.id.menu_premium));
        Dialog premium = ShadowDialog.getLatestDialog();
        TextView price = premium.findViewById(R.id.txt_price);
        waitFor("the price", () -> price.getVisibility() == View.VISIBLE);
        // The price text is the store's price, a slash and the localized year period.
        assertEquals(PlayStore.ORIGINAL_PRICE + "/" + main.getString(R.string.periodyear), price.getText().toString());
        // The close control dismisses the dialog without buying anything.
        premium.findViewById(R.id.closed).performClick();
        assertFalse(premium.isShowing());

        // The store takes no payment: the flow ends with no purchase and the user stays unsubscribed.
        buy(main);
        assertFalse(UserData.GetSub());
        assertTrue(ProfileTest.item(main, R.id.menu_premium).isVisible());

        // A purchase that comes back already acknowledged is not acknowledged again and doesn't subscribe.
        store.toSell.add(purchase(0, true, "worldbons-old"));
        buy(main);
        assertFalse(UserData.GetSub());

        store.toSell.add(purchase(4, false, "worldbons-pending"));
        buy(main);
        // A pending purchase shows the pending message in a dialog, and the user stays
        // unsubscribed.
        assertEquals(main.getString(R.string.PENDING_purchased),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserData.GetSub());

        // Test code hands the store a purchase: the flow returns it, the app acknowledges it and the ads go.
        store.toSell.add(purchase(0, false, "worldbons-new"));
        buy(main);
        waitFor("the acknowledgement", UserData::GetSub);
        // every started MainActivity's billing client hears the flow's result, so each acknowledges it
        assertEquals(Collections.singleton("worldbons-new"), new HashSet<>(store.acknowledged));
        // Once the user is subscribed, the premium item hides.
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());
        assertSectionShowsNoAds(main);
    }

    @Test
    public void aPurchaseTheStoreReportsMakesASubscriberWhoseSectionsShowNoAds() throws Exception {
        // An owned, acknowledged purchase carrying the app's mark subscribes at startup without
        // any buy flow.
        PlayStore.install().owned.add(purchase(0, true, "worldbons-token"));
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        waitFor("the store's purchase", UserData::GetSub);
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());
        assertSectionShowsNoAds(main);
    }

    private void assertSectionShowsNoAds(MainActivity main) {
        // The section opens the same way as SectionTest's tapSection.
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        int canada = CatalogueTest.countries(main).indexOf("Canada");
        list.expandGroup(canada);
        View row = list.getExpandableListAdapter().getChildView(canada, 0, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(canada, 0)),
                list.getExpandableListAdapter().getChildId(canada, 0));
        MonetActivityNew monet = follow(main, MonetActivityNew.class);
        waitFor("the banknotes", () -> monet.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        RecyclerView bons = monet.findViewById(R.id.recyclerView);
        bons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        bons.layout(0, 0, 1080, 20000);
        assertEquals(4, bons.getChildCount()); // the section's four banknotes and no ad row
        // Every child having tnominal confirms that none of them is an ad row.
        for (int i = 0; i < bons.getChildCount(); i++) assertNotNull(bons.getChildAt(i).findViewById(R.id.tnominal));
    }

    @Test
    public void inRussiaWithWebPaymentOnPremiumOpensThePaymentPageAndASubscriberIsSentBack() throws Exception {
        // This server config flag turns on web payment. The finally block switches it off and
        // restores the default locale so later tests are not affected.
        master("PUT", "config", "{\"params\":{\"yandex_pay\":true}}");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            PlayStore.install();
            startApp();
            ParseUser user = signUp();
            // The email is saved on the user because the payment page URL carries it.
            user.setEmail(user.getUsername() + "@example.com");
            user.save();
            MainActivity main = CatalogueTest.catalogue(this);
            waitFor("the store's answer", () -> ProfileTest.item(main, R.id.menu_premium).isVisible());
            main.onOptionsItemSelected(ProfileTest.item(main, R.id.menu_premium));
            Full2 full = follow(main, Full2.class);
            WebView page = full.findViewById(R.id.webyandex);
            waitFor("the payment page", () -> shadowOf(page).getLastLoadedUrl() != null);
            // The URL passes the user's object id as data and the email as mail, with no encoding.
            String url = "http://127.0.0.1:1337/pay?data=" + user.getObjectId() + "&mail=" + user.getEmail();
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            assertEquals(user.getEmail(), ((TextView) full.findViewById(R.id.profile_email)).getText().toString());
            assertFalse(full.isFinishing());
            // The local server's page echoes both values back in its HTML.
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains("User: " + user.getObjectId()) && html.contains("E-mail: " + user.getEmail()));
            }

            subscribe(user);
            // After subscribing, a fresh Full2 finishes by itself and loads no page.
            Full2 subscribed = start(Full2.class, new Intent(main, Full2.class));
            waitFor("the subscriber to be sent back", subscribed::isFinishing);
            assertTrue(UserData.GetSub());
            assertNull(shadowOf((WebView) subscribed.findViewById(R.id.webyandex)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
            master("PUT", "config", "{\"params\":{\"yandex_pay\":false}}");
        }
    }
}
