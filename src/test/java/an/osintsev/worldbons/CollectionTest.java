/*
 * Tests My collection for a returning user whose holdings are written straight to the server
 * through cloud functions before the screen opens. catalogueSignedIn starts the splash, signs up,
 * optionally adds a subscription record, and only then starts MainActivity, so the catalogue sees
 * the user as signed in. hold looks a banknote up by its default name and calls one save function
 * for it. openCollection fires the menu item, and the tests then follow whichever activity it
 * started: the collection for a subscriber, the AdsLoad video screen otherwise. shown reads
 * country groups and banknote names from the adapter.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/** My collection, its Excel export and the rewarded video in front of it. */
public class CollectionTest extends AppTest {

    /**
     * Set by catalogueSignedIn and used by hold, so hold only works after it.
     */
    private ParseUser user;

    /** A returning user: signed in (and maybe subscribed) when Main starts after the splash. */
    private MainActivity catalogueSignedIn(boolean subscribed) throws Exception {
        // The splash is started before any user exists, so Parse is initialised for signUp.
        SplashActivity splash = start(SplashActivity.class, null);
        user = signUp();
        if (subscribed) subscribe(user);
        // Started after the sign-up and subscription, from the intent the splash fired.
        MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        waitFor("the catalogue", () -> !CatalogueTest.countries(main).isEmpty());
        return main;
    }

    /** Saves one field of the user's record for a banknote, with the params the app's editors send. */
    private void hold(String function, String banknote, String field, Object value) throws Exception {
        // getFirst throws if no banknote has that default name, so the test fails at once.
        ParseObject bon = ParseQuery.getQuery("Bons").whereEqualTo("name_monet_default", banknote).getFirst();
        Map<String, Object> params = new HashMap<>();
        params.put("id_bon", bon.getObjectId());
        params.put("id_user", user.getObjectId());
        params.put("id_razdel", bon.getString("id_razdel"));
        params.put(field, value);
        params.put("key", "worldbons-cloud-key");
        // A blocking call: the record is saved before hold returns.
        ParseCloud.callFunction(function, params);
    }

    private void openCollection(MainActivity main) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // Delivers the My collection item directly; what opens next depends on the subscription
        // state.
        main.onOptionsItemSelected(menu.findItem(R.id.mycollection));
    }

    private MyCollectionActivity2 loaded(MyCollectionActivity2 collection) {
        waitFor("the collection", () -> collection.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        return collection;
    }

    /** Country group -> the banknote names shown under it. */
    private static Map<String, List<String>> shown(MyCollectionActivity2 collection) {
        ExpandableListView list = collection.findViewById(R.id.list_of_city);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Insertion order follows the adapter, though map equality in the assertions ignores group
        // order; the lists inside do check banknote order.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                names.add(((TextView) row.findViewById(R.id.tnominal)).getText().toString());
            }
            TextView country = adapter.getGroupView(g, false, null, list).findViewById(R.id.textgroupname);
            groups.put(country.getText().toString(), names);
        }
        return groups;
    }

    private static SearchView search(MyCollectionActivity2 collection) {
        MenuBuilder menu = new MenuBuilder(collection);
        collection.onCreateOptionsMenu(menu);
        return (SearchView) menu.findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void subscriberOpensTheCollectionGroupedByCountryAndNarrowsItByTags() throws Exception {
        MainActivity main = catalogueSignedIn(true);
        hold("UserSaveCount", "10 DOLLARS", "count", 1);
        hold("UserSaveCount", "2 DOLLARS", "count", 3);
        hold("UserSaveCount", "1000 YEN", "count", 2);
        hold("UserSavecomment", "10 DOLLARS", "comment", "from grandfather");

        openCollection(main);
        MyCollectionActivity2 collection = loaded(follow(main, MyCollectionActivity2.class));
        Map<String, List<String>> all = new LinkedHashMap<>();
        // 2 DOLLARS is expected before 10 DOLLARS, though it was saved second.
        all.put("Canada", Arrays.asList("2 DOLLARS", "10 DOLLARS"));
        all.put("Japan", Arrays.asList("1000 YEN"));
        assertEquals(all, shown(collection));

        SearchView search = search(collection);
        search.setQuery("yen", false);
        assertEquals(Collections.singletonMap("Japan", Arrays.asList("1000 YEN")), shown(collection));
        // Each word must match: "dollars" alone keeps both Canadian notes, and 1989 keeps only the
        // 10 dollars one.
        search.setQuery("dollars 1989", false);
        assertEquals(Collections.singletonMap("Canada", Arrays.asList("10 DOLLARS")), shown(collection));
        search.setQuery("grandfather", false);
        // The comment saved with hold is searchable too.
        assertEquals(Collections.singletonMap("Canada", Arrays.asList("10 DOLLARS")), shown(collection));
        search.setQuery("yen 1989", false);
        assertTrue(shown(collection).isEmpty());
        BottomNavigationView navigation = collection.findViewById(R.id.navigation);
        // The bottom navigation is hidden while a query is active and shown again once it is
        // cleared.
        assertEquals(View.GONE, navigation.getVisibility());
        search.setQuery("", false);
        assertEquals(all, shown(collection));
        assertEquals(View.VISIBLE, navigation.getVisibility());
    }

    @Test
    public void exportWritesTheShownBanknotesWithGradeAndSerialRowsToThePickedDocument() throws Exception {
        MainActivity main = catalogueSignedIn(true);
        hold("UserSaveCount", "2 DOLLARS", "count", 3);
        // Two serial entries, split by #@#, with fields split by !@!. The export expects the first
        // three fields of each entry as a row under the banknote.
        hold("UserSaveSeria", "2 DOLLARS", "seria", "AB!@!1234567!@!fine!@!1!@!#@#CD!@!7654321!@!!@!0!@!#@#");
        hold("UserSaveMyPrice", "2 DOLLARS", "myprice", "4 USD");
        hold("UserSaveCount", "10 DOLLARS", "count", 1);
        hold("UserSaveQulity", "10 DOLLARS", "qulity", 0x14);
        hold("UserSaveCount", "1000 YEN", "count", 2);
        openCollection(main);
        MyCollectionActivity2 collection = loaded(follow(main, MyCollectionActivity2.class));
        // Narrows the list to Canada, so the export holds only the shown Canadian notes and not
        // the 1000 YEN.
        search(collection).setQuery("canada", false);

        BottomNavigationView navigation = collection.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.save_to_excel, 0);
        Intent pick = shadowOf(collection).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        // Suggested file name: my_collection_, two numbers and a four-digit number, ending in
        // .xls.
        assertTrue(pick.getStringExtra(Intent.EXTRA_TITLE).matches("my_collection_\\d+_\\d+_\\d{4}\\.xls"));

        // The document the picker created: empty, then holding what the app writes to it.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Amy_collection.xls");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The document starts empty; everything the app writes to it is captured in written.
        shadowOf(collection.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[0]));
        shadowOf(collection.getContentResolver()).registerOutputStream(document, written);
        // Plays the picker's answer back to the activity, which is expected to write the workbook
        // and show a success toast.
        shadowOf(collection).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(collection.getString(R.string.msg_save_ok), ShadowToast.getTextOfLatestToast());

        Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(written.toByteArray()));
        Sheet sheet = book.getSheet("Page1");
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            List<String> row = new ArrayList<>();
            for (Cell cell : sheet.getRow(r)) row.add(cell.getContents());
            rows.add(row);
        }
        book.close();
        // A header row, then each banknote row followed by one row per serial entry; empty cells
        // are fields with no saved value.
        assertEquals(Arrays.asList(
                Arrays.asList(collection.getString(R.string.save_country), collection.getString(R.string.info_name_bon),
                        collection.getString(R.string.save_year), collection.getString(R.string.info_mark),
                        collection.getString(R.string.info_katalog), collection.getString(R.string.save_count),
                        collection.getString(R.string.save_quality), collection.getString(R.string.save_remark),
                        collection.getString(R.string.myprice)),
                Arrays.asList("Canada", "2 DOLLARS", "1986", "Birds of Canada", "P-94a", "3", "", "", "4 USD"),
                Arrays.asList("AB", "1234567", "fine"),
                Arrays.asList("CD", "7654321", ""),
                Arrays.asList("Canada", "10 DOLLARS", "1989", "Birds of Canada", "P-96a", "1", "F", "", "")), rows);
    }

    @Test
    public void withoutSubscriptionTheRewardedVideoOpensTheCollection() throws Exception {
        MainActivity main = catalogueSignedIn(false);
        // Only a Kenyan note is held, so the collection shows a single group.
        hold("UserSaveCount", "50 SHILLINGS", "count", 1);
        openCollection(main);
        AdsLoad ads = follow(main, AdsLoad.class);
        Button button = ads.findViewById(R.id.ads);
        // The button turns enabled once the video is ready.
        waitFor("the video", button::isEnabled);

        button.performClick();
        waitFor("the reward", () -> button.getText().toString().equals(ads.getString(R.string.go_mycollection)));
        // Watching the video only changes the label; nothing is started until the second tap.
        assertNull(shadowOf(ads).getNextStartedActivity());

        button.performClick();
        MyCollectionActivity2 collection = loaded(follow(ads, MyCollectionActivity2.class));
        // AdsLoad finishes itself when it opens the collection.
        assertTrue(ads.isFinishing());
        assertEquals(Collections.singletonMap("Kenya", Arrays.asList("50 SHILLINGS")), shown(collection));
    }
}
