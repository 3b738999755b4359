/*
 * Shows a form for entering a new variety record, builds a Parse object from the form and saves it
 * in the background. onCreate reads the intent extras, and a non-empty object id is shown on
 * screen and makes Save do nothing, so only new records are stored. Save_Click puts each filled
 * field under a column name taken from string resources, links the record to the section id from
 * the intent, sets access rules, and closes the screen with RESULT_OK once the save succeeds.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class AddRaznovid  extends AppCompatActivity {
    /**
     * Bound in onCreate from the layout; Save_Click reads each one and adds its text to the record
     * only when it is not empty.
     */
    EditText editNameReverse_en, editNameReverse_ru, editInfoReverse_en, editInfoReverse_ru,
            editNameAverse_en, editNameAverse_ru, editInfoAverse_en, editInfoAverse_ru,
            editRevers, editAvers, editCatalog,
            editPrice;
    /**
     * Read once in onCreate and may be null when no user is logged in; Save_Click checks for that
     * when building the ACL.
     */
    private ParseUser currentUser;
    TextView t_objectId;
    /**
     * Empty means a new record is being created; any other value makes Save_Click return at once.
     */
    String str_objectId = "";
    /**
     * Written to every saved record as the link to its parent section; empty when the extra is
     * missing.
     */
    String str_razdelId = "";
    String str_countryEN = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_raznovid);
        currentUser = ParseUser.getCurrentUser();
        setTitle(getResources().getString(R.string.addRaznovid));

        t_objectId = (TextView) findViewById(R.id.tObjectID);

        editNameReverse_en = (EditText)findViewById(R.id.editNameReverse_en);// Название реверса
        editNameReverse_ru = (EditText)findViewById(R.id.editNameReverse_ru);// Название реверса
        editInfoReverse_en = (EditText)findViewById(R.id.editInfoReverse_en);// Описание реверса
        editInfoReverse_ru = (EditText)findViewById(R.id.editInfoReverse_ru);// Описание реверса
        editNameAverse_en = (EditText)findViewById(R.id.editNameAverse_en);// Название аверса
        editNameAverse_ru = (EditText)findViewById(R.id.editNameAverse_ru);// Название аверса
        editInfoAverse_en = (EditText)findViewById(R.id.editInfoAverse_en);// Описание аверса
        editInfoAverse_ru = (EditText)findViewById(R.id.editInfoAverse_ru);// Описание аверса
        editRevers = (EditText)findViewById(R.id.editRevers);// номер рисунка реверса
        editAvers = (EditText)findViewById(R.id.editAvers);// номер рисунка аверса
        editCatalog = (EditText)findViewById(R.id.editCatalog);// Номер по каталогу
        editPrice = (EditText)findViewById(R.id.editPrice);// Цена

        // ----------- Получим параметры, переданные в активити
        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.objectId");
        str_razdelId = getIntent().getStringExtra("an.osintsev.worldbons.bonaId");
        str_countryEN = getIntent().getStringExtra("an.osintsev.worldbons.str_bona");

        // A missing extra is turned into an empty string so the equals calls here and in
        // Save_Click cannot throw.
        if (str_objectId == null) { str_objectId = ""; }
        if (str_objectId.equals("")) {
            // The id label is hidden for new records and shows the id otherwise.
            t_objectId.setVisibility(View.GONE);
        }
        else {
            t_objectId.setVisibility(View.VISIBLE);
            t_objectId.setText(str_objectId);
        }
        // With this, put receives an empty string rather than null when no section id was passed.
        if (str_razdelId == null) { str_razdelId = ""; }
    }

    public void Save_Click( View view ) {

        if ( !str_objectId.equals("") ) { return; }// сохранение только вновь создаваемых объектов

        // Установим разрешения
        ParseACL acl = new ParseACL();
        // Anyone can read the record; only the current user gets write access, and with no
        // logged-in user no write access is granted to anyone.
        acl.setPublicReadAccess(true);
        if (currentUser != null) {
            acl.setWriteAccess(currentUser, true);
        }

        // Создадим новый объект
        ParseObject podbor = new ParseObject(getResources().getString(R.string.sectionraznovid));
        // A field that is empty or only spaces adds no column at all rather than an empty value;
        // stored text is trimmed.
        if ( !editNameReverse_en.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_NameReverse_en), editNameReverse_en.getText().toString().trim());
        }
        if ( !editNameReverse_ru.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_NameReverse_ru), editNameReverse_ru.getText().toString().trim());
        }
        if ( !editNameAverse_en.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_NameAverse_en), editNameAverse_en.getText().toString().trim());
        }
        if ( !editNameAverse_ru.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_NameAverse_ru), editNameAverse_ru.getText().toString().trim());
        }
        if ( !editInfoReverse_en.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_InfoReverse_en), editInfoReverse_en.getText().toString().trim());
        }
        if ( !editInfoReverse_ru.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_InfoReverse_ru), editInfoReverse_ru.getText().toString().trim());
        }
        if ( !editInfoAverse_en.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_InfoAverse_en), editInfoAverse_en.getText().toString().trim());
        }
        if ( !editInfoAverse_ru.getText().toString().trim().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_InfoAverse_ru), editInfoAverse_ru.getText().toString().trim());
        }


        // These three fields are tested before trimming but stored trimmed, so " 12 " is saved as
        // "12".
        if ( !editRevers.getText().toString().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_img_revers), editRevers.getText().toString().trim());
        }
        if ( !editAvers.getText().toString().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_img_avers), editAvers.getText().toString().trim());
        }
        if ( !editCatalog.getText().toString().equals("")) {
            podbor.put(getResources().getString(R.string.raznovid_number), editCatalog.getText().toString().trim());
        }
        if ( !editPrice.getText().toString().equals("") ) {
            // The price is stored exactly as typed, without trimming.
            podbor.put(getResources().getString(R.string.raznovid_price), editPrice.getText().toString());
        }
        // Always written, even when empty, so every record carries a section link column.
        podbor.put(getResources().getString(R.string.raznovid_id_bons), str_razdelId);
        podbor.setACL(acl);

        // The indeterminate dialog stays on screen until the save callback runs.
        final ProgressDialog WaitingDialog = ProgressDialog.show(AddRaznovid.this,
                getResources().getString(R.string.addwait),
                getResources().getString(R.string.bodywait), true);
        podbor.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException ex) {
                if (WaitingDialog != null) {
                    // Dismissed first so the dialog closes on both success and failure.
                    WaitingDialog.dismiss();
                }
                if (ex == null) {
                    // Tells the calling screen that a record was added before finish closes this
                    // one.
                    setResult(RESULT_OK);

                    Toast toast = Toast.makeText(AddRaznovid.this,
                            getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG);
                    toast.show();

                    finish();
                } else {
                    // On failure the screen stays open with the entered data and the error text is
                    // shown, so the user can retry.
                    MyCode.alert(getResources().getString(R.string.msg_error_save) + ex.toString(),AddRaznovid.this);
                }
            }
        });
    }

    public void Cancel_Click( View view ) {
        // Closes without saving; no result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        finish();
    }
}
