/*
 * Drives the per-user holdings screens of the banknote catalogue under Robolectric and checks what
 * the backend stores for the signed-in user. A test usually signs a user up with signedIn, opens a
 * country section through catalogue and section, and finds a banknote's row with row. It then
 * either follows a tap from that row into an editor or starts the editor directly with editor,
 * which sends the same extras a row sends. After a save, saved waits for the editor to finish with
 * RESULT_OK, and returnTo passes the editor's result back to the list so the row redraws. Stored
 * state is read straight from the server's REST API through query, bon, records and record, not
 * through the app.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The signed-in user's holdings of a banknote: the editors opened from a section row, and their cloud functions. */
public class HoldingsTest extends AppTest {

    /**
     * section looks this name up among the catalogue's country groups with indexOf, so it must
     * match a group title exactly.
     */
    private static final String CANADA = "Canada";

    @Test
    public void countSetFromASectionRowIsSavedAndShownAfterTheRedraw() throws Exception {
        ParseUser user = signedIn(false);
        MonetActivityNew list = section(catalogue(), CANADA);
        row(list, "10 DOLLARS").findViewById(R.id.nmonet).performClick();
        AddMonetActivity count = follow(list, AddMonetActivity.class);
        count.findViewById(R.id.right).performClick();
        count.findViewById(R.id.right).performClick();
        count.findViewById(R.id.ok).performClick();
        saved(count);
        // The row still reads "0" after the save, so the list does not change until returnTo hands
        // it the editor's result.
        assertEquals("0", ((TextView) row(list, "10 DOLLARS").findViewById(R.id.nmonet)).getText().toString());
        returnTo(list, count);
        assertEquals("2", ((TextView) row(list, "10 DOLLARS").findViewById(R.id.nmonet)).getText().toString());
        assertEquals(2, record(user, "10 DOLLARS").getInt("count"));
    }

    @Test
    public void subscriberSavesGradesSerialsCommentAndVarieties() throws Exception {
        ParseUser user = signedIn(true);
        MonetActivityNew list = section(catalogue(), CANADA);
        // The varieties list loads asynchronously, so the adapter is awaited before its two
        // entries are counted.
        row(list, "20 DOLLARS").findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity varieties = follow(list, RaznovidActivity.class);
        ListView rows = varieties.findViewById(R.id.gvMonet);
        waitFor("the varieties", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        // Checking the variety at position 1 is stored as raznovid 2, the bit 1 << 1.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkRaznovid).performClick();
        varieties.findViewById(R.id.com_ok).performClick();
        waitFor("the varieties saved", () -> shadowOf(varieties).getResultCode() == Activity.RESULT_OK);
        assertEquals(2, record(user, "20 DOLLARS").getLong("raznovid"));
        String bon20 = varieties.getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
        // Unchecking the same variety leaves the record holding nothing, so the save deletes it.
        // The wait is on UserData.ExistMapBons for this banknote's id rather than on the activity
        // finishing, and afterwards the user has no UserBons record left.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.checkRaznovid).performClick();
        varieties.findViewById(R.id.com_ok).performClick();
        waitFor("the emptied record deleted", () -> !UserData.ExistMapBons(bon20));
        assertEquals(0, records(user).length());

        // Grades at positions 0 and 8 are checked, which the final assertion expects to be stored
        // as qulity 1 + 256, that is 1 << 0 plus 1 << 8.
        AddQualityActivity grades = editor(AddQualityActivity.class, user, "10 DOLLARS");
        ListView grid = grades.findViewById(R.id.gvMain);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkedTextView).performClick();
        grid.getAdapter().getView(8, null, grid).findViewById(R.id.checkedTextView).performClick();
        // findViewsWithText matches any view in the window whose text contains "Save", ignoring
        // case, and the first match is clicked.
        ArrayList<View> save = new ArrayList<>();
        grades.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        saved(grades);

        AddSeriaActivity serials = editor(AddSeriaActivity.class, user, "10 DOLLARS");
        // fabAdd opens a dialog for a single serial entry. The prefix, number, remark and green
        // radio choice typed here come back in the seria string checked at the end.
        serials.fabAdd.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.editprefix)).setText("AB");
        ((TextView) add.findViewById(R.id.editnumber)).setText("1234567");
        ((TextView) add.findViewById(R.id.editremark)).setText("star note");
        add.findViewById(R.id.radiogreen).performClick();
        add.findViewById(R.id.butOk).performClick();
        // The dialog's butOk adds the entry to the list, and only com_ok on the editor saves it
        // and finishes.
        serials.findViewById(R.id.com_ok).performClick();
        saved(serials);

        // The comment contains a line break, which the final assertion expects to be stored as
        // "(%*)".
        AddCommentActivity comment = editor(AddCommentActivity.class, user, "10 DOLLARS");
        ((TextView) comment.findViewById(R.id.e_comment)).setText("from a fair\nin Ottawa");
        comment.findViewById(R.id.com_ok).performClick();
        saved(comment);

        JSONObject held = record(user, "10 DOLLARS");
        assertEquals(1 + 256, held.getInt("qulity"));
        // Each field of an entry (prefix, number, remark, and 1 for the green choice) is followed
        // by "!@!", and "#@#" closes the entry.
        assertEquals("AB!@!1234567!@!star note!@!1!@!#@#", held.getString("seria"));
        assertEquals("from a fair(%*)in Ottawa", held.getString("comment"));
    }

    @Test
    public void withoutSubscriptionGradesCommentsSerialsAndVarietiesAreRefused() throws Exception {
        ParseUser user = signedIn(false);
        JSONObject bon = bon("10 DOLLARS");
        // master writes a UserBons record with count 1 straight to the server, so the 10-dollar
        // row counts as held and shows its grade icon without going through any editor.
        master("POST", "classes/UserBons", "{\"id_user\":\"" + user.getObjectId() + "\",\"id_bon\":\""
                + bon.getString("objectId") + "\",\"id_razdel\":\"" + bon.getString("id_razdel") + "\",\"count\":1}");
        // The subscription refusal text that each paid action below is expected to show in the
        // error dialog.
        String refused = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.msg_subscrip);
        MonetActivityNew list = section(catalogue(), CANADA);

        View grade = row(list, "10 DOLLARS").findViewById(R.id.iconQuality);
        assertEquals(View.VISIBLE, grade.getVisibility());
        grade.performClick();
        assertEquals(refused, message());
        Thread.sleep(1100);
        row(list, "10 DOLLARS").findViewById(R.id.comment).performClick();
        assertEquals(refused, message());
        // Neither the grade tap nor the comment tap started an activity: the refusal came from the
        // row itself.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        Thread.sleep(1100);
        row(list, "10 DOLLARS").findViewById(R.id.img_seria).performClick();
        // Serials behave differently: the editor opens and accepts an entry, but refuses at com_ok
        // and stays open.
        AddSeriaActivity serials = follow(list, AddSeriaActivity.class);
        serials.fabAdd.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.editnumber)).setText("7654321");
        add.findViewById(R.id.butOk).performClick();
        serials.findViewById(R.id.com_ok).performClick();
        assertEquals(refused, message());
        assertFalse(serials.isFinishing());

        Thread.sleep(1100);
        row(list, "20 DOLLARS").findViewById(R.id.iconraznovid).performClick();
        RaznovidActivity varieties = follow(list, RaznovidActivity.class);
        ListView rows = varieties.findViewById(R.id.gvMonet);
        waitFor("the varieties", () -> rows.getAdapter() != null);
        // Checking a variety is allowed, and the refusal only appears when com_ok tries to save.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkRaznovid).performClick();
        varieties.findViewById(R.id.com_ok).performClick();
        assertEquals(refused, message());

        // The server still holds only the record written above, with count 1 and no seria field,
        // so none of the refused saves reached it.
        JSONArray held = records(user);
        assertEquals(1, held.length());
        assertEquals(1, held.getJSONObject(0).getInt("count"));
        assertFalse(held.getJSONObject(0).has("seria"));
    }

    @Test
    public void photoAndOwnPriceAreSaved() throws Exception {
        ParseUser user = signedIn(false);
        AddImageActivity photos = editor(AddImageActivity.class, user, "50 DOLLARS");
        // A document-picker content URI. pickPhoto returns it as the picker's result, and the
        // record's revers field stores its string form.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A17");
        pickPhoto(photos, picked);
        assertEquals(picked.toString(), record(user, "50 DOLLARS").getString("revers"));
        // the saved link stays readable later: the picker's read grant is kept
        assertEquals(picked, photos.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The photo editor sets RESULT_OK once a photo has been saved.
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());

        // With My price on, a held banknote's row opens the price editor; an over-long price is cut to 128 characters.
        start(Settings.class, null).findViewById(R.id.switch_myprice).performClick();
        // The price icon is tapped on the 2-dollar row, so that banknote is made held first.
        setCount(user, 1);
        MonetActivityNew list = section(catalogue(), CANADA);
        row(list, "2 DOLLARS").findViewById(R.id.iconMyprice).performClick();
        EditePrice price = follow(list, EditePrice.class);
        // Each repeat is 14 characters, and 11 of them give 154 characters, 26 past the 128 the
        // editor keeps.
        String typed = "about 40 CAD, ".repeat(11);
        ((TextView) price.findViewById(R.id.e_edite)).setText(typed);
        price.findViewById(R.id.edite_ok).performClick();
        saved(price);
        returnTo(list, price);
        // Both the stored myprice and the redrawn row hold the first 128 characters, so the text
        // is cut before it is saved.
        assertEquals(typed.substring(0, 128), record(user, "2 DOLLARS").getString("myprice"));
        assertEquals(typed.substring(0, 128), ((TextView) row(list, "2 DOLLARS").findViewById(R.id.myprice)).getText().toString());
    }

    @Test
    public void aRecordIsDeletedOnlyWhenNothingElseIsHeld() throws Exception {
        ParseUser user = signedIn(false);
        // With nothing else held, a count of 1 creates the record and a count of 0 removes it
        // entirely.
        setCount(user, 1);
        assertEquals(1, record(user, "2 DOLLARS").getInt("count"));
        setCount(user, 0);
        assertEquals(0, records(user).length());

        // A photo gives the record something else to keep, so raising the count to 2 and then
        // lowering it to 0 leaves the record in place with count 0.
        AddImageActivity photos = editor(AddImageActivity.class, user, "2 DOLLARS");
        pickPhoto(photos, Uri.parse("content://com.android.providers.media.documents/document/image%3A5"));
        setCount(user, 2);
        setCount(user, 0);
        assertEquals(0, record(user, "2 DOLLARS").getInt("count"));

        // The same button now clears the photo. With the count already 0 and no photo left, the
        // record is deleted, and the button text going back to addimg marks that the clear has
        // finished.
        TextView button = photos.findViewById(R.id.butadd);
        button.performClick();
        waitFor("the photo removed", () -> button.getText().toString().equals(photos.getString(R.string.addimg)));
        assertEquals(0, records(user).length());
    }

    @Test
    public void signedOutARowEditorAsksToSignIn() {
        // No user is signed in here, so section does not wait for holdings and any row editor must
        // ask for a sign-in instead.
        MonetActivityNew list = section(catalogue(), CANADA);
        row(list, "10 DOLLARS").findViewById(R.id.nmonet).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.Autorisation), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handling run before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // --- the way there ---

    /** Starts the app once (Parse), signs a new user up, optionally subscribes it; the next start sees it. */
    private ParseUser signedIn(boolean subscribed) throws Exception {
        // startApp and signUp come from AppTest. A subscribed user is needed for grades, comments,
        // serials and varieties.
        startApp();
        ParseUser user = signUp();
        if (subscribed) subscribe(user);
        return user;
    }

    private MainActivity catalogue() {
        return CatalogueTest.catalogue(this);
    }

    /** Taps the country's first section and waits for its banknotes (and the user's holdings when signed in). */
    private MonetActivityNew section(MainActivity main, String country) {
        // indexOf gives -1 for a country that is not listed, which the tree calls below cannot
        // handle.
        int group = CatalogueTest.countries(main).indexOf(country);
        ExpandableListView tree = main.findViewById(R.id.listSeries2);
        tree.expandGroup(group);
        // performItemClick needs the flat list position of child 0 in the expanded group, while
        // the view it receives is built from the adapter.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        tree.performItemClick(tree.getExpandableListAdapter().getChildView(group, 0, false, null, tree), flat, 0);
        MonetActivityNew list = follow(main, MonetActivityNew.class);
        String razdel = list.getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The wait ends once rows exist and, only when a user is signed in, once UserData reports
        // that this section's holdings have loaded.
        waitFor("the section's banknotes", () -> rows.getAdapter().getItemCount() > 0
                && (ParseUser.getCurrentUser() == null || UserData.GetMapRazdel(razdel)));
        return list;
    }

    /** The shown row of the banknote with this name. */
    private View row(MonetActivityNew list, String name) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only laid-out rows have holders, so each position is scrolled into view and the looper
        // is idled before its holder is looked up. Holders still off screen come back null and are
        // skipped.
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(p);
            // Only holders of view type 0 are compared by their nominal text, and the first one
            // that matches is returned.
            if (holder != null && holder.getItemViewType() == 0
                    && ((TextView) holder.itemView.findViewById(R.id.tnominal)).getText().toString().equals(name)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Hands the finished editor's result to the list, as the system does on return. */
    private void returnTo(Activity list, Activity editor) {
        // The editor's own start intent serves as the request, and the result data it set is
        // delivered. Idling then lets the list redraw.
        shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saved(Activity editor) {
        // An editor that finishes without RESULT_OK passes the wait but fails the assertion that
        // follows.
        waitFor(editor.getLocalClassName() + " saved", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Opens an editor with the extras a section row sends. */
    private <T extends Activity> T editor(Class<T> type, ParseUser user, String bonName) throws Exception {
        // The banknote is looked up on the server by its default name, and its objectId and
        // id_razdel fill the same extras a row sends.
        JSONObject bon = bon(bonName);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
                .putExtra("an.osintsev.worldbons.id_monet", bon.getString("objectId"))
                .putExtra("an.osintsev.worldbons.id_razdel", bon.getString("id_razdel"))
                .putExtra("an.osintsev.worldbons.id_user", user.getObjectId())
                .putExtra("an.osintsev.worldbons.name_monet", bonName);
        return start(type, intent);
    }

    private void setCount(ParseUser user, int wanted) throws Exception {
        // setCount always edits the 2-dollar banknote. It types the number into kolmonet instead
        // of using the arrows, so any value, including 0, can be set in one save.
        AddMonetActivity count = editor(AddMonetActivity.class, user, "2 DOLLARS");
        ((TextView) count.findViewById(R.id.kolmonet)).setText(Integer.toString(wanted));
        count.findViewById(R.id.ok).performClick();
        saved(count);
    }

    /** Taps "add image" on the reverse tab and answers the document picker with a content URI. */
    private void pickPhoto(AddImageActivity photos, Uri picked) {
        TextView button = photos.findViewById(R.id.butadd);
        // Precondition: the button still offers to add an image, so no photo is attached yet.
        assertEquals(photos.getString(R.string.addimg), button.getText().toString());
        button.performClick();
        // No picker runs under Robolectric, so the test checks the ACTION_OPEN_DOCUMENT request
        // for images and answers it itself with RESULT_OK and the URI.
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The save has finished once the button switches to the clear-image text.
        waitFor("the photo saved", () -> button.getText().toString().equals(photos.getString(R.string.clearimg)));
    }


    /** The text of the error dialog on screen, which is then closed. */
    private String message() {
        // Dismissing the dialog after reading it means a later call fails the isShowing check
        // unless a new dialog has appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.txt_er)).getText().toString();
        dialog.dismiss();
        return text;
    }

    // --- the server, read with the master key ---

    private static JSONArray query(String type, String where) throws Exception {
        // The where constraint is JSON, URL-encoded into the query string. The application-id and
        // master-key headers let the read see every row regardless of the records' access rules.
        URL url = new URL("http://127.0.0.1:1337/parse/classes/" + type + "?where="
                + URLEncoder.encode(where, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "worldbons");
        c.setRequestProperty("X-Parse-Master-Key", "worldbonsMasterKey");
        // The stream is closed by try-with-resources. A non-success response makes getInputStream
        // throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
        }
    }

    private static JSONObject bon(String name) throws Exception {
        // The first banknote with this default name is used. If none exists, getJSONObject(0)
        // throws on the empty results.
        return query("Bons", "{\"name_monet_default\":\"" + name + "\"}").getJSONObject(0);
    }

    private static JSONArray records(ParseUser user) throws Exception {
        // Every UserBons record of the user, so an empty array means nothing is held.
        return query("UserBons", "{\"id_user\":\"" + user.getObjectId() + "\"}");
    }

    private static JSONObject record(ParseUser user, String bonName) throws Exception {
        // Fails unless exactly one record links this user to this banknote.
        JSONArray found = query("UserBons", "{\"id_user\":\"" + user.getObjectId() + "\",\"id_bon\":\""
                + bon(bonName).getString("objectId") + "\"}");
        assertEquals(1, found.length());
        return found.getJSONObject(0);
    }
}
