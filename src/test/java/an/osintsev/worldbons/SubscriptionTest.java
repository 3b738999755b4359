package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class SubscriptionTest extends AppTest {

    private static String purchase(int state, boolean acknowledged, String token) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"an.osintsev.worldbons\","
                + "\"productId\":\"worldbons_premium_year\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + token + "\",\"autoRenewing\":true,\"acknowledged\":" + acknowledged + "}";
    }

    @Test
    public void anUnpaidUserSeesPremiumWithTheStoresPriceAndAnAcknowledgedPurchaseSubscribes() throws Exception {
        FakePlayStore store = FakePlayStore.install();
        store.owned.add(purchase(0, true, "foreign-token")); // counts only with the app's mark (trueId) in its token
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        waitFor("the store's answer", () -> ProfileTest.item(main, R.id.menu_premium).isVisible());
        assertFalse(UserData.GetSub());

        main.onOptionsItemSelected(ProfileTest.item(main, R.id.menu_premium));
        Dialog premium = ShadowDialog.getLatestDialog();
        TextView price = premium.findViewById(R.id.txt_price);
        waitFor("the price", () -> price.getVisibility() == View.VISIBLE);
        assertEquals(FakePlayStore.ORIGINAL_PRICE + "/" + main.getString(R.string.periodyear), price.getText().toString());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.butok).getVisibility());
        premium.findViewById(R.id.closed).performClick();
        assertFalse(premium.isShowing());

        // What onPurchasesUpdated hands on: only a bought, not yet acknowledged one goes to the store, and counts once it's acknowledged.
        main.handlePurchase(new Purchase(purchase(0, true, "worldbons-old"), "sig"));
        main.handlePurchase(new Purchase(purchase(4, false, "worldbons-pending"), "sig"));
        assertEquals(main.getString(R.string.PENDING_purchased),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(UserData.GetSub());
        main.handlePurchase(new Purchase(purchase(0, false, "worldbons-new"), "sig"));
        waitFor("the acknowledgement", UserData::GetSub);
        assertEquals(Arrays.asList("worldbons-new"), store.acknowledged);
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());
    }

    @Test
    public void aPurchaseTheStoreReportsMakesASubscriberWhoseSectionsShowNoAds() throws Exception {
        FakePlayStore.install().owned.add(purchase(0, true, "worldbons-token"));
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        waitFor("the store's purchase", UserData::GetSub);
        assertFalse(ProfileTest.item(main, R.id.menu_premium).isVisible());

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
        for (int i = 0; i < bons.getChildCount(); i++) assertNotNull(bons.getChildAt(i).findViewById(R.id.tnominal));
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
