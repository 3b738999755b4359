/*
 * Robolectric tests of browsing Canada's first catalogue section against a local server: its
 * banknotes and inline ad, a banknote's detail fields, the obverse and reverse pager, varieties
 * and their images, the author-mode list sorted by year, and a subscriber's holdings without ads.
 * tapSection opens a section through the expandable list as a tap would, and canadaSection waits
 * for loading to end. The two rows helpers build row views from a force-laid-out RecyclerView or
 * from a ListView adapter, and names maps rows to banknote names or ad markers so whole lists
 * compare at once.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Viewing: a section's banknotes, their details and full images, and their varieties. */
public class SectionTest extends AppTest {

    /**
     * This is the local server's image prefix, which the expected image URLs are built from.
     */
    private static final String IMG = "http://127.0.0.1:1337/img/";

    /** Expands the country and taps its section as a user does. */
    private static void tapSection(MainActivity main, String country, int child) {
        // The group is the country's index in the catalogue list. The packed child position is
        // turned into a flat position so that performItemClick reaches the child click handling
        // with the id the adapter gives.
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        int group = CatalogueTest.countries(main).indexOf(country);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, flat, list.getExpandableListAdapter().getChildId(group, child));
    }

    /** Lays every row of the section's RecyclerView out and returns the row views. */
    private static List<View> rows(MonetActivityNew monet) {
        // Measuring and laying out at 1080 by 20000 px makes the RecyclerView bind every row that
        // fits that height at once; rows beyond it would not appear in the result.
        RecyclerView list = monet.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Each row is inflated fresh from the adapter, so no layout pass is needed.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** A banknote row shows its name; an ad row shows "ad" once its ad is bound. */
    private static List<String> names(List<View> rows) {
        // A row without tnominal counts as an ad row. It reads "ad" only once its container is
        // visible and its title is non-empty, so waits can tell a bound ad from a pending one.
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            TextView name = row.findViewById(R.id.tnominal);
            if (name != null) names.add(name.getText().toString());
            else if (row.findViewById(R.id.native_ad_container).getVisibility() == View.VISIBLE
                    && ((TextView) row.findViewById(R.id.title)).getText().length() > 0) names.add("ad");
            else names.add("ad not bound");
        }
        return names;
    }

    /**
     * This throws instead of returning null, so a missing banknote fails right at the lookup.
     */
    private static View row(List<View> rows, String name) {
        for (View row : rows) {
            TextView text = row.findViewById(R.id.tnominal);
            if (text != null && text.getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * dosearch turning GONE is taken as the end of the section's loading.
     */
    private MonetActivityNew canadaSection() {
        MainActivity main = CatalogueTest.catalogue(this);
        tapSection(main, "Canada", 0);
        MonetActivityNew monet = follow(main, MonetActivityNew.class);
        waitFor("the banknotes", () -> monet.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        return monet;
    }

    /** Waits until Glide has put the served picture in place of its placeholder, and not its error image. */
    private void waitForPicture(ImageView image) {
        // The placeholder and error drawables are turned into bitmaps and compared by content with
        // sameAs, since the loaded picture arrives as a different BitmapDrawable instance either
        // way.
        Bitmap loading = ((BitmapDrawable) image.getContext().getDrawable(R.drawable.progress_animation)).getBitmap();
        Bitmap error = ((BitmapDrawable) image.getContext().getDrawable(R.drawable.nofoto)).getBitmap();
        waitFor("the picture", () -> image.getDrawable() instanceof BitmapDrawable
                && !((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(loading)
                && !((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(error));
    }

    @Test
    public void aSectionListsItsBanknotesByNominalWithAnAdAndABanknoteOpensItsDetailsAndImages() {
        MonetActivityNew monet = canadaSection();
        assertEquals("1986-1991 issue", monet.getTitle().toString());
        // In the default mode the list runs by nominal with the ad in third place.
        assertEquals(Arrays.asList("2 DOLLARS", "10 DOLLARS", "ad", "20 DOLLARS", "50 DOLLARS"), names(rows(monet)));

        row(rows(monet), "20 DOLLARS").findViewById(R.id.imageavers).performClick();
        OldFullMonetActivity details = follow(monet, OldFullMonetActivity.class);
        // Details closed while they load take their waiting dialog with them.
        ActivityController<OldFullMonetActivity> closed = Robolectric.buildActivity(OldFullMonetActivity.class, details.getIntent()).create();
        // Right after create, the latest dialog is the second instance's own waiting dialog, not
        // the first one's.
        Dialog waiting = ShadowDialog.getLatestDialog();
        closed.destroy();
        assertFalse(waiting.isShowing());
        ListView fields = details.findViewById(R.id.GridMonet);
        // The fields list getting an adapter marks that the details have loaded.
        waitFor("the details", () -> fields.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        // Each row holds one string, so labels and values alternate in a fixed order.
        for (View field : rows(fields)) shown.add(((TextView) field.findViewById(R.id.StrText)).getText().toString());
        assertEquals(Arrays.asList("Name", "20 DOLLARS", "Year", "1991", "Issuer", "Birds of Canada",
                "Catalogue number", "P-97", "Price", "30", "Size", "152 x 70 mm", "Mintage", "400,000,000",
                "Information", "Queen Elizabeth II; common loons."), shown);

        ImageView obverse = details.findViewById(R.id.iconavers);
        assertEquals(View.VISIBLE, obverse.getVisibility());
        obverse.performClick();
        FragmentAdapterImg images = follow(details, FragmentAdapterImg.class);
        TabLayout tabs = images.findViewById(R.id.tab_layout);
        // Reverse is tab 0 and obverse tab 1, so tapping the obverse icon must put the pager on
        // item 1.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Reverse", tabs.getTabAt(0).getText().toString());
        assertEquals("Obverse", tabs.getTabAt(1).getText().toString());
        ViewPager2 pager = images.findViewById(R.id.pager);
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so f1 is the
        // obverse page once its view exists.
        waitFor("the obverse page", () -> pager.getCurrentItem() == 1
                && images.getSupportFragmentManager().findFragmentByTag("f1") != null
                && images.getSupportFragmentManager().findFragmentByTag("f1").getView() != null);
        Fragment page = images.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(IMG + "ca-20-1991-a.jpg", page.getArguments().getString("arg_img"));
        waitForPicture(page.getView().findViewById(R.id.imgfull));
    }

    @Test
    public void theVarietyIconOpensTheBanknotesVarietiesAndTheirImages() {
        MonetActivityNew monet = canadaSection();
        List<View> rows = rows(monet);
        // Only a banknote with varieties shows the icon: 10 DOLLARS has none, while 20 DOLLARS has
        // the two listed below.
        assertEquals(View.GONE, row(rows, "10 DOLLARS").findViewById(R.id.iconraznovid).getVisibility());
        View icon = row(rows, "20 DOLLARS").findViewById(R.id.iconraznovid);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();

        RaznovidActivity varieties = follow(monet, RaznovidActivity.class);
        // The varieties title is the banknote's name followed by its year.
        assertEquals("20 DOLLARS 1991", varieties.getTitle().toString());
        ListView list = varieties.findViewById(R.id.gvMonet);
        waitFor("the varieties", () -> list.getAdapter() != null);
        List<View> items = rows(list);
        assertEquals(2, items.size());
        assertEquals("P-97a", ((TextView) items.get(0).findViewById(R.id.fedorin)).getText().toString());
        assertEquals("Signatures Thiessen-Crow", ((TextView) items.get(0).findViewById(R.id.nameavers)).getText().toString());
        assertEquals("P-97b", ((TextView) items.get(1).findViewById(R.id.fedorin)).getText().toString());
        assertEquals("Later signature pair.", ((TextView) items.get(1).findViewById(R.id.infoavers)).getText().toString());
        // The save panel stays GONE in this default, non-author mode.
        assertEquals(View.GONE, varieties.findViewById(R.id.save_panel).getVisibility());

        items.get(1).findViewById(R.id.iconrevers).performClick();
        FullImg full = follow(varieties, FullImg.class);
        // FullImg receives the reverse URL of the second, "b" variety in this extra.
        assertEquals(IMG + "ca-20-1991-b-r.jpg", full.getIntent().getStringExtra("an.osintsev.worldbons.img"));
        waitForPicture(full.findViewById(R.id.imgfull));
    }

    @Test
    public void inAuthorModeASectionOpensTheAuthorListInYearOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences are written before the catalogue starts to turn on author mode and year
        // sorting. commit writes synchronously, so the activities see the values when they start.
        app.getSharedPreferences("mymainsettings", Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.APP_PREFERENCES_EDITEMODE), true)
                .putBoolean(app.getString(R.string.APP_PREFERENCES_SORT_YEAR), true).commit();
        MainActivity main = CatalogueTest.catalogue(this);
        tapSection(main, "Canada", 0);
        // In author mode the section opens MonetActivity with a ListView instead of
        // MonetActivityNew.
        MonetActivity monet = follow(main, MonetActivity.class);
        ListView list = monet.findViewById(R.id.list_of_city);
        // The list is re-read until the ad is bound. With year sorting the order differs from the
        // nominal order, and the ad comes last.
        waitFor("the banknotes and the ad", () -> names(rows(list)).contains("ad"));
        assertEquals(Arrays.asList("2 DOLLARS", "50 DOLLARS", "10 DOLLARS", "20 DOLLARS", "ad"), names(rows(list)));
        // Author-mode screens carry a floating action button directly in their content frame.
        assertTrue(hasFab(monet));

        row(rows(list), "20 DOLLARS").findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity varieties = follow(monet, RaznovidActivity.class);
        ListView items = varieties.findViewById(R.id.gvMonet);
        waitFor("the varieties", () -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(hasFab(varieties));
    }

    @Test
    public void aSubscriberSeesTheirHoldingsAndNoAds() throws Exception {
        startApp();
        ParseUser user = signUp();
        subscribe(user);
        ParseObject bon = ParseQuery.getQuery("Bons").whereEqualTo("name_monet_default", "20 DOLLARS").getFirst();
        // The holding is written with the master key and linked by user, banknote and section ids,
        // with a count of 2.
        master("POST", "classes/UserBons", "{\"id_user\":\"" + user.getObjectId() + "\",\"id_bon\":\"" + bon.getObjectId()
                + "\",\"id_razdel\":\"" + bon.getString("id_razdel") + "\",\"count\":2}");

        MonetActivityNew monet = canadaSection(); // the app started again, signed in
        // Holdings arrive after the list itself, so the test waits on the count.
        waitFor("the holdings", () -> ((TextView) row(rows(monet), "20 DOLLARS").findViewById(R.id.nmonet)).getText().toString().equals("2"));
        // Four banknote rows and no ad row; a banknote with no holding record shows 0.
        assertEquals(Arrays.asList("2 DOLLARS", "10 DOLLARS", "20 DOLLARS", "50 DOLLARS"), names(rows(monet)));
        assertEquals("0", ((TextView) row(rows(monet), "10 DOLLARS").findViewById(R.id.nmonet)).getText().toString());
    }

    /**
     * Only the content frame's direct children are checked, not nested views.
     */
    private static boolean hasFab(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingActionButton) return true;
        }
        return false;
    }
}
