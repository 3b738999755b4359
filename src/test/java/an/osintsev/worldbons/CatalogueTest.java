/*
 * Checks the catalogue screen reached from the splash against the seeded server data, and supplies
 * the list readers that other tests use. countries and sections read names by building each group
 * or child view from the ExpandableListView's adapter. They therefore reflect the adapter's
 * current, filtered data rather than what is drawn on screen. catalogue starts the app and polls
 * until at least one country is listed. The tests cover the full country list, the region tabs and
 * the search menu's filtering.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogueTest extends AppTest {

    static List<String> countries(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            TextView name = adapter.getGroupView(i, false, null, list).findViewById(R.id.textgroupname);
            names.add(name.getText().toString());
        }
        return names;
    }

    static List<String> sections(MainActivity main, int group) {
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            TextView name = adapter.getChildView(group, i, false, null, list).findViewById(R.id.namechild);
            names.add(name.getText().toString());
        }
        return names;
    }

    static MainActivity catalogue(AppTest test) {
        MainActivity main = test.startApp();
        // A non-empty country list is the sign that the catalogue has loaded.
        test.waitFor("the catalogue", () -> !countries(main).isEmpty());
        return main;
    }

    @Test
    public void splashOpensTheCatalogueWithCountriesAndTheirPublishedSections() {
        MainActivity main = catalogue(this);
        assertEquals(Arrays.asList("Australia", "Canada", "France", "Germany", "Japan", "Kenya"), countries(main));
        // Group 1 is Canada in the list above; only its published section is expected.
        assertEquals(Arrays.asList("· 1986-1991 issue"), sections(main, 1));
    }

    @Test
    public void regionTabsNarrowTheList() {
        MainActivity main = catalogue(this);
        TabLayout tabs = main.findViewById(R.id.zagolovok);
        // Tab 2 narrows the list to France and Germany, and tab 5 to Australia.
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("France", "Germany"), countries(main));
        tabs.getTabAt(5).select();
        assertEquals(Arrays.asList("Australia"), countries(main));
    }

    @Test
    public void searchFindsACountryByItsSectionAndShowsNothingForNoMatch() {
        MainActivity main = catalogue(this);
        // A bare MenuBuilder lets the test build the options menu and reach its SearchView without
        // a toolbar.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // With submit false the query still filters as it is set; "polymer" matches only through
        // Australia's section.
        search.setQuery("polymer", false);
        assertEquals(Arrays.asList("Australia"), countries(main));
        search.setQuery("no such banknote", false);
        assertTrue(countries(main).isEmpty());
    }
}
