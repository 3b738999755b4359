package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SubscriptionTest extends AppTest {

    private static Purchase purchase(int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"an.osintsev.worldbons\","
                + "\"productId\":\"worldbons_premium_year\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"worldbons-token\",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}", "sig");
    }

    /** Billing has no Play Store here: it answers unavailable, so the premium item (which waits for its answer) stays hidden. */
    @Test
    public void withoutAStoreASignedInUserStaysUnpaidAndPurchasesGrantNothing() throws Exception {
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());
        assertFalse(UserData.GetSub());

        // What onPurchasesUpdated hands on: a purchase counts only once the store acknowledges it.
        main.handlePurchase(purchase(0, true));
        main.handlePurchase(purchase(0, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserData.GetSub());
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());

        main.handlePurchase(purchase(4, false));
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.PENDING_purchased),
                ((TextView) pending.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void paymentPageCarriesTheUsersIdAndEmailAndASubscriberIsSentBack() throws Exception {
        MainActivity main = startApp();
        ParseUser user = signUp();
        user.setEmail(user.getUsername() + "@example.com");
        user.save();

        Full2 full = start(Full2.class, new Intent(main, Full2.class));
        WebView page = full.findViewById(R.id.webyandex);
        waitFor("the payment page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:1337/pay?data=" + user.getObjectId() + "&mail=" + user.getEmail(),
                shadowOf(page).getLastLoadedUrl());
        assertEquals(user.getEmail(), ((TextView) full.findViewById(R.id.profile_email)).getText().toString());
        assertFalse(full.isFinishing());

        subscribe(user);
        Full2 subscribed = start(Full2.class, new Intent(main, Full2.class));
        waitFor("the subscriber to be sent back", subscribed::isFinishing);
        assertTrue(UserData.GetSub());
        assertNull(shadowOf((WebView) subscribed.findViewById(R.id.webyandex)).getLastLoadedUrl());
    }
}
