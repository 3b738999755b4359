/*
 * Drives one author session end to end against the local server. It signs up, grants the author
 * role and turns on edit mode in preferences, then creates, edits and deletes a country, section,
 * banknote and variety through the app's own forms. Each form is opened by following the intent
 * its parent started, filled with type, saved with tapSave and handed back to the parent through
 * saveAndReturn. Catalogue reloads are detected by counting adapter data-set changes in redraws.
 * Lists in the child screens are polled by rebuilding row views from their adapters. Dialog
 * buttons are pressed on the latest AlertDialog, and alert reads and dismisses its text.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Author mode: an author builds, edits and deletes a country, section, banknote and variety. */
public class AuthorTest extends AppTest {

    /**
     * Count of onChanged calls on the catalogue adapter; awaitRedraw compares it with a value read
     * before each save.
     */
    private int redraws;

    @Test
    public void authorAddsEditsAndDeletesACountrySectionBanknoteAndVariety() throws Exception {
        // Started first so Parse is initialised before signUp. The catalogue used afterwards comes
        // from a second start, made once the author role and edit mode are in place.
        startApp();
        ParseUser user = signUp();
        makeAuthor(user);
        // commit() writes synchronously, so the flag is stored before catalogue() creates the next
        // MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("mymainsettings", Context.MODE_PRIVATE).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.APP_PREFERENCES_EDITEMODE), true).commit();
        MainActivity main = CatalogueTest.catalogue(this);
        ((ExpandableListView) main.findViewById(R.id.listSeries2)).getExpandableListAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        redraws++;
                    }
                });
        // Up to six digits of nanoTime keep names apart between runs on one server: 123456789012
        // gives 789012.
        String n = Long.toString(System.nanoTime() % 1000000);
        String country = "Atlantis " + n, section = "Tide issue " + n, renamed = "Wave issue " + n;

        // The FAB opens AddCountry; an empty name is refused, a filled form is saved and listed.
        main.fabAdd.performClick();
        AddCountry addCountry = follow(main, AddCountry.class);
        // Saved with the name still empty: the form is expected to show the missing-name alert and
        // stay open.
        tapSave(addCountry);
        assertEquals(main.getString(R.string.msg_nocountry_name), alert());
        assertFalse(addCountry.isFinishing());
        type(addCountry, R.id.editName_en, country);
        ((Switch) addCountry.findViewById(R.id.switcheurope)).setChecked(true);
        // Read before the save so awaitRedraw waits only for changes made by this reload.
        int seen = redraws;
        saveAndReturn(main, addCountry);
        // While the catalogue reloads, every country it still reports can be drawn.
        ExpandableListView catalogue = main.findViewById(R.id.listSeries2);
        // The group count is read again on each pass, since the reload can change it between
        // calls.
        for (int g = 0; g < catalogue.getExpandableListAdapter().getGroupCount(); g++) {
            catalogue.getExpandableListAdapter().getGroupView(g, false, null, catalogue);
        }
        awaitRedraw("the new country", seen);
        assertTrue(countries(main).contains(country));

        // A long press on the flag opens AddRazdel for that country; the section is listed under it.
        flag(main, country).performLongClick();
        AddRazdel addRazdel = follow(main, AddRazdel.class);
        assertEquals(country, ((TextView) addRazdel.findViewById(R.id.tCountry)).getText().toString());
        type(addRazdel, R.id.editName_en, section);
        type(addRazdel, R.id.editName_ru, "Приливы");
        // Eleven digits exceed Integer.MAX_VALUE (2147483647); the form is expected to refuse the
        // save.
        type(addRazdel, R.id.editSort, "99999999999");
        assertSaveRefused(addRazdel);
        type(addRazdel, R.id.editSort, "1990");
        seen = redraws;
        saveAndReturn(main, addRazdel);
        awaitRedraw("the new section", seen);
        // Child names carry a "· " prefix, so lookups add it to the bare section name.
        assertEquals(List.of("· " + section), sectionsOf(main, country));

        // The pencil's Edit opens EditeRazdel filled from the record; a blank name is refused, a new one saved.
        pencil(main, country, section).performClick();
        // The positive button of the pencil's dialog is Edit; the neutral one, used further down,
        // is Delete.
        press(DialogInterface.BUTTON_POSITIVE);
        EditeRazdel editRazdel = follow(main, EditeRazdel.class);
        // The form fills its fields only once the record arrives, so the text is polled rather
        // than read once.
        waitFor("the section form", () -> text(editRazdel, R.id.editName_en).equals(section));
        assertEquals("Приливы", text(editRazdel, R.id.editName_ru));
        assertEquals("1990", text(editRazdel, R.id.editSort));
        type(editRazdel, R.id.editName_en, "");
        tapSave(editRazdel);
        assertEquals(main.getString(R.string.msg_noperiod_name), alert());
        type(editRazdel, R.id.editName_en, renamed);
        // An empty sort field counts as no number here and is refused like the oversized one.
        type(editRazdel, R.id.editSort, "");
        assertSaveRefused(editRazdel);
        type(editRazdel, R.id.editSort, "1990");
        seen = redraws;
        saveAndReturn(main, editRazdel);
        awaitRedraw("the renamed section", seen);
        assertEquals(List.of("· " + renamed), sectionsOf(main, country));

        // The section opens the author's list; its FAB adds a banknote, a long press edits it.
        int group = countries(main).indexOf(country);
        catalogue.expandGroup(group);
        // Converts the group and child index into the flat position that performItemClick expects.
        // The group is expanded first so the child has a position at all.
        int flat = catalogue.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group,
                sectionsOf(main, country).indexOf("· " + renamed)));
        catalogue.performItemClick(null, flat, 0);
        MonetActivity mon = follow(main, MonetActivity.class);
        // The dosearch indicator going GONE is the sign that the section's banknotes have loaded;
        // here there are none.
        waitFor("the empty section", () -> mon.findViewById(R.id.dosearch).getVisibility() == View.GONE);
        mon.fabAdd.performClick();
        AddMonet addMonet = follow(mon, AddMonet.class);
        type(addMonet, R.id.editName_en, "7 crowns");
        type(addMonet, R.id.editNominal, "7");
        type(addMonet, R.id.editYear, "2001");
        type(addMonet, R.id.editCatalog, "T-7");
        ((Switch) addMonet.findViewById(R.id.switraznovid)).setChecked(true);
        saveAndReturn(mon, addMonet);
        // The list shows the name upper-cased, so "7 crowns" is looked for as "7 CROWNS".
        waitFor("the new banknote", () -> rows(mon, R.id.tnominal).contains("7 CROWNS"));

        longPress(mon, R.id.list_of_city, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        EditeMonet editMonet = follow(mon, EditeMonet.class);
        waitFor("the banknote form", () -> text(editMonet, R.id.editName_en).equals("7 CROWNS"));
        // The nominal typed as 7 comes back from the record as 7.0.
        assertEquals("7.0", text(editMonet, R.id.editNominal));
        assertEquals("T-7", text(editMonet, R.id.editCatalog));
        assertTrue(((Switch) editMonet.findViewById(R.id.switraznovid)).isChecked());
        type(editMonet, R.id.editName_en, "8 crowns");
        type(editMonet, R.id.editNominal, "");
        assertSaveRefused(editMonet);
        type(editMonet, R.id.editNominal, "8");
        saveAndReturn(mon, editMonet);
        waitFor("the edited banknote", () -> rows(mon, R.id.tnominal).contains("8 CROWNS"));
        // The catalogue number was not edited and keeps its value T-7.
        assertEquals(List.of("T-7"), rows(mon, R.id.tnumber));

        // The variety icon opens its list; the FAB adds a variety, a long press edits it.
        ListView bons = mon.findViewById(R.id.list_of_city);
        // Builds a fresh row view for position 0 from the adapter and clicks its variety icon;
        // this view is not the one on screen.
        bons.getAdapter().getView(0, null, bons).findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity razn = follow(mon, RaznovidActivity.class);
        // An attached adapter, even an empty one, shows that the variety list has loaded.
        waitFor("the empty variety list", () -> ((ListView) razn.findViewById(R.id.gvMonet)).getAdapter() != null);
        razn.fabAdd.performClick();
        AddRaznovid addRaznovid = follow(razn, AddRaznovid.class);
        type(addRaznovid, R.id.editCatalog, "T-7a");
        type(addRaznovid, R.id.editNameReverse_en, "Castle");
        saveAndReturn(razn, addRaznovid);
        waitFor("the new variety", () -> rows(razn, R.id.fedorin).equals(List.of("T-7a")));
        assertEquals(List.of("Castle"), rows(razn, R.id.namerevers));

        longPress(razn, R.id.gvMonet, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        EditeRaznovid editRaznovid = follow(razn, EditeRaznovid.class);
        waitFor("the variety form", () -> text(editRaznovid, R.id.editCatalog).equals("T-7a"));
        assertEquals("Castle", text(editRaznovid, R.id.editNameReverse_en));
        type(editRaznovid, R.id.editCatalog, "T-7b");
        saveAndReturn(razn, editRaznovid);
        waitFor("the edited variety", () -> rows(razn, R.id.fedorin).equals(List.of("T-7b")));

        // A second variety, ticked as owned: it keeps its tick when the one above it is deleted.
        razn.fabAdd.performClick();
        AddRaznovid second = follow(razn, AddRaznovid.class);
        type(second, R.id.editCatalog, "T-7c");
        saveAndReturn(razn, second);
        waitFor("the second variety", () -> rows(razn, R.id.fedorin).equals(List.of("T-7b", "T-7c")));
        // Ticks the second row, T-7c, as owned. The tick is checked again after the row above it
        // is deleted.
        ticked(razn, 1).performClick();

        // Deletes keep their guards: children first, and never a published entry.
        longPress(mon, R.id.list_of_city, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.no_delete_bone_true_raznovid), alert());
        // The section still holds a banknote, so it cannot be deleted yet either.
        pencil(main, country, renamed).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.no_delete_razdel_true_bons), alert());
        // A seeded, published section: Delete is refused at once, with no confirmation dialog in
        // between.
        pencil(main, "France", "1993-1997 issue").performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.no_delete), alert());

        longPress(razn, R.id.gvMonet, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the first row goes, T-7c moves to position 0 and must still be ticked.
        waitFor("the first variety to go", () -> rows(razn, R.id.fedorin).equals(List.of("T-7c")));
        assertTrue(ticked(razn, 0).isChecked());
        longPress(razn, R.id.gvMonet, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the variety to go", () -> rows(razn, R.id.fedorin).isEmpty());
        longPress(mon, R.id.list_of_city, 0);
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the banknote to go", () -> rows(mon, R.id.tnominal).isEmpty());
        seen = redraws;
        pencil(main, country, renamed).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitRedraw("the section to go", seen);
        assertEquals(List.of(), sectionsOf(main, country));
        // The published France section is left untouched by the author's deletes.
        assertTrue(sectionsOf(main, "France").contains("· 1993-1997 issue"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the form's Save button (its onClick is Save_Click). */
    private static void tapSave(Activity form) {
        // Walks the whole window tree depth first and clicks the first Button whose text is
        // exactly "Save"; a translated label would not match.
        List<View> views = new ArrayList<>();
        collect(form.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof Button && ((Button) v).getText().toString().equals("Save")) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no Save button");
    }

    /** Taps Save on a form holding a number that is no number, expects the save-failed alert and the form still open. */
    private void assertSaveRefused(Activity form) {
        tapSave(form);
        assertTrue(alert().startsWith(form.getString(R.string.msg_error_save)));
        assertFalse(form.isFinishing());
    }

    /** Saves the form, waits until it closes with RESULT_OK and hands that result to the screen that opened it. */
    private void saveAndReturn(Activity parent, Activity form) {
        tapSave(form);
        // Polls until the form finishes or an alert appears. A failed save therefore ends the wait
        // early, and the next assertion reports the alert's text.
        waitFor("the save of " + form.getClass().getSimpleName(), () -> form.isFinishing() || !alertText().isEmpty());
        assertTrue("save failed: " + alertText(), form.isFinishing());
        ShadowActivity closed = shadowOf(form);
        assertEquals(Activity.RESULT_OK, closed.getResultCode());
        // The parent gets the result only through this call. The form's own intent stands as the
        // request, with the code and data the form set.
        shadowOf(parent).receiveResult(form.getIntent(), closed.getResultCode(), closed.getResultIntent());
    }

    /** The text of the alert now showing ("" if none), as MyCode.alert and MyCode.alert_error show it. */
    private static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AppCompat AlertDialog counts; a dismissed dialog or any other kind yields
        // an empty string.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return "";
        TextView message = d.findViewById(android.R.id.message);
        TextView error = d.findViewById(R.id.txt_er);
        // The custom error view txt_er wins over the standard message view when both exist.
        return error != null ? error.getText().toString() : message != null ? message.getText().toString() : "";
    }

    /** Waits for an alert, closes it and returns its text. */
    private String alert() {
        waitFor("an alert", () -> !alertText().isEmpty());
        String text = alertText();
        // Dismissed so that a later alertText() call does not read this alert again.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private void press(int button) {
        // The cast fails if the latest dialog is not an AppCompat AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        // Waits for the click's own handling to close the dialog before the next step runs.
        waitFor("the dialog to close", () -> !d.isShowing());
    }

    private static void collect(View v, List<View> into) {
        // Pre-order: a parent is added before its children.
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static List<String> sectionsOf(MainActivity main, String country) {
        return CatalogueTest.sections(main, countries(main).indexOf(country));
    }

    private static List<String> countries(MainActivity main) {
        return CatalogueTest.countries(main);
    }

    /** Waits until the catalogue is redrawn after a reload (LoadCountry empties it, LoadRazdel draws it again). */
    private void awaitRedraw(String what, int seen) {
        // Needs two changes past seen, one for the emptied list and one for the new data: seen 4
        // waits for 6.
        waitFor(what, () -> redraws > seen + 1);
    }

    private static View flag(MainActivity main, String country) {
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        // Builds a detached group view for the country and returns its flag image, whose long
        // click opens AddRazdel.
        return list.getExpandableListAdapter().getGroupView(countries(main).indexOf(country), false, null, list)
                .findViewById(R.id.imagegroup);
    }

    private static View pencil(MainActivity main, String country, String section) {
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        int group = countries(main).indexOf(country);
        int child = sectionsOf(main, country).indexOf("· " + section);
        // Builds the section's child view and returns its pencil icon, which opens the Edit/Delete
        // dialog.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.iconPensil);
    }

    /** The given text view of every item row (ad rows have none). */
    private static List<String> rows(Activity activity, int textId) {
        // Picks the list by screen: banknotes in MonetActivity, varieties otherwise.
        ListView list = activity.findViewById(activity instanceof MonetActivity ? R.id.list_of_city : R.id.gvMonet);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView t = adapter.getView(i, null, list).findViewById(textId);
            // Rows without the text view are skipped, so indexes in the result can differ from
            // adapter positions.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    private static CheckBox ticked(RaznovidActivity razn, int row) {
        ListView list = razn.findViewById(R.id.gvMonet);
        return list.getAdapter().getView(row, null, list).findViewById(R.id.checkRaznovid);
    }

    /** Long-presses a row as the list shows it (the row needs its parent for the context-menu fallback). */
    private static void longPress(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Runs pending main-looper work so the list has its latest data before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        if (list.getChildCount() <= position) {
            // If the row is not attached yet, lays the list out at 1080 by 4000 px so enough
            // children exist.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        // Child views are numbered from the first visible row, so the adapter position is shifted
        // by it.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
    }
}
