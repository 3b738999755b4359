/*
 * Edits one record of the Parse class named by R.string.sectionraznovid, chosen by the object id
 * passed in the intent extra. onCreate binds twelve text fields, reads that id and calls LoadData,
 * which fetches the record in the background and fills each field from one string column.
 * Save_Click fetches the record again, copies the trimmed text of each field into the same
 * columns, saves it, and on success returns RESULT_OK and closes. LoadData and Save_Click use the
 * same field-to-column pairs, so a column added to one must be added to the other.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class EditeRaznovid extends AppCompatActivity {

    private ParseUser currentUser;
    /**
     * Each EditText mirrors one string column of the record, with the column key taken from a
     * R.string.raznovid_* resource.
     */
    EditText editNameReverse_en, editNameReverse_ru, editInfoReverse_en, editInfoReverse_ru, editNameAverse_en, editNameAverse_ru, editInfoAverse_en, editInfoAverse_ru, editRevers, editAvers, editCatalog, editPrice;
    TextView t_objectId;
    /**
     * Id of the record being edited; after onCreate it is never null, and it is empty when the
     * extra was absent.
     */
    String str_objectId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_raznovid);
        currentUser = ParseUser.getCurrentUser();
        setTitle(getResources().getString(R.string.editeRaznovid));
        t_objectId = (TextView) findViewById(R.id.tObjectID);
        editNameReverse_en = (EditText) findViewById(R.id.editNameReverse_en);
        editNameReverse_ru = (EditText) findViewById(R.id.editNameReverse_ru);
        editInfoReverse_en = (EditText) findViewById(R.id.editInfoReverse_en);
        editInfoReverse_ru = (EditText) findViewById(R.id.editInfoReverse_ru);
        editNameAverse_en = (EditText) findViewById(R.id.editNameAverse_en);
        editNameAverse_ru = (EditText) findViewById(R.id.editNameAverse_ru);
        editInfoAverse_en = (EditText) findViewById(R.id.editInfoAverse_en);
        editInfoAverse_ru = (EditText) findViewById(R.id.editInfoAverse_ru);
        editRevers = (EditText) findViewById(R.id.editRevers);
        editAvers = (EditText) findViewById(R.id.editAvers);
        editCatalog = (EditText) findViewById(R.id.editCatalog);
        editPrice = (EditText) findViewById(R.id.editPrice);
        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.objectId");
        // Turning null into an empty string lets the equals checks here and in Save_Click run
        // without a NullPointerException.
        if(str_objectId ==null) str_objectId ="";
        // With no id there is nothing to show, so the label is removed from the layout rather than
        // shown blank.
        if(str_objectId.equals("")) {
            t_objectId.setVisibility(View.GONE);
        } else {
            t_objectId.setVisibility(View.VISIBLE);
            t_objectId.setText(str_objectId);
        }
        // Runs after every view is bound, because the load callback writes straight into these
        // fields.
        LoadData();
    }

    private void LoadData() {
        // The indeterminate dialog is closed at the start of the callback, so it closes on both
        // success and failure.
        final ProgressDialog WaitingDialog= ProgressDialog.show(this,
                getResources().getString(R.string.loadwait),
                getResources().getString(R.string.bodyloadwait),
                true);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionraznovid));
        query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (WaitingDialog!=null)
                    WaitingDialog.dismiss();
                if (object != null) {
                    // getString gives null for a missing column, so each missing column becomes
                    // empty text in its field.
                    String s =  object.getString(getResources().getString(R.string.raznovid_NameReverse_en));
                    if (s == null) s="";
                    editNameReverse_en.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_NameReverse_ru));
                    if (s == null) s="";
                    editNameReverse_ru.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_NameAverse_en));
                    if (s == null) s="";
                    editNameAverse_en.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_NameAverse_ru));
                    if (s == null) s="";
                    editNameAverse_ru.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_InfoReverse_en));
                    if (s == null) s="";
                    editInfoReverse_en.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_InfoReverse_ru));
                    if (s == null) s="";
                    editInfoReverse_ru.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_InfoAverse_en));
                    if (s == null) s="";
                    editInfoAverse_en.setText(s);
                    s =  object.getString(getResources().getString(R.string.raznovid_InfoAverse_ru));
                    if (s == null) s="";
                    editInfoAverse_ru.setText(s);
                    s = object.getString(getResources().getString(R.string.raznovid_img_revers));
                    if(s ==null) s="";
                    editRevers.setText(s);
                    s = object.getString(getResources().getString(R.string.raznovid_img_avers));
                    if(s ==null) s="";
                    editAvers.setText(s);
                    s = object.getString(getResources().getString(R.string.raznovid_number));
                    if(s ==null) s="";
                    editCatalog.setText(s);
                    s = object.getString(getResources().getString(R.string.raznovid_price));
                    if(s ==null) s="";
                    editPrice.setText(s);
                } else {
                    // If neither an object nor an error arrives, the fields stay empty and no
                    // message is shown.
                    if(e != null) {
                        MyCode.alert(e.toString(), EditeRaznovid.this);
                    }
                }
            }
        });
    }

    public void Save_Click(View v) {
        // Without an id there is no record to update, so the click does nothing and no dialog
        // opens.
        if (!str_objectId.equals("")) {
            final ProgressDialog WaitingDialog=ProgressDialog.show(this,
                    getResources().getString(R.string.addwait),
                    getResources().getString(R.string.bodywait),
                    true);
            ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionraznovid));
            // The stored object is fetched so that put changes only these twelve columns of the
            // existing record instead of creating a new one.
            query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // Text is trimmed before storing, and an empty field stores an empty
                        // string rather than removing the column. The catalog number and price are
                        // also stored as strings, which matches how LoadData reads them back.
                        object.put(getResources().getString(R.string.raznovid_NameReverse_en), editNameReverse_en.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_NameReverse_ru), editNameReverse_ru.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_NameAverse_en), editNameAverse_en.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_NameAverse_ru), editNameAverse_ru.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_InfoReverse_en), editInfoReverse_en.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_InfoReverse_ru), editInfoReverse_ru.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_InfoAverse_en), editInfoAverse_en.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_InfoAverse_ru), editInfoAverse_ru.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_img_revers), editRevers.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_img_avers), editAvers.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_number), editCatalog.getText().toString().trim());
                        object.put(getResources().getString(R.string.raznovid_price), editPrice.getText().toString().trim());
                        // The dialog stays open through both the fetch and the save, and is closed
                        // here or in the fetch-error branch below.
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (WaitingDialog!=null)
                                    WaitingDialog.dismiss();
                                if (e == null) {
                                    // RESULT_OK tells the calling screen that the record changed.
                                    // Cancel_Click finishes without setting a result, so the
                                    // caller gets RESULT_CANCELED.
                                    setResult(RESULT_OK);
                                    Toast toast = Toast.makeText(EditeRaznovid.this,
                                            getResources().getString(R.string.msg_save_ok),
                                            Toast.LENGTH_LONG);
                                    toast.show();
                                    finish();
                                } else
                                    MyCode.alert(getResources().getString(R.string.msg_error_save) + e.toString(), EditeRaznovid.this);
                            }
                        });
                    } else {
                        // The fetch failed before any save began, so the dialog must be closed
                        // here or it would stay on screen.
                        if (WaitingDialog != null)
                            WaitingDialog.dismiss();
                        MyCode.alert(e.toString(), EditeRaznovid.this);
                    }
                }
            });
        }
    }

    public void Cancel_Click(View v) {
        finish();
    }

}
