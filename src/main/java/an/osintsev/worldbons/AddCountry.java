/*
 * Form for creating a new country record in Parse, holding the English name, an optional Russian
 * name, the editCol value stored under the img_flag key, and five continent switches. onCreate
 * shows the objectId passed in the intent, if any. Save_Click builds the object and saves it in
 * the background only when no objectId was given, and Cancel_Click closes without a result. A
 * successful save returns RESULT_OK and finishes, while a failure shows an alert and keeps the
 * form open.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class AddCountry extends AppCompatActivity {
    TextView t_objectId;
    EditText editName_en,editName_ru,editCol;
    private ParseUser currentUser;
    private Switch switchamerika,switcheurope,switchasia,switchafrica,switchoceania;
    String str_objectId="";
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_country);
        currentUser = ParseUser.getCurrentUser();
        setTitle(getResources().getString(R.string.addCountry));
        t_objectId = (TextView) findViewById(R.id.tObjectID);
        editName_en = (EditText) findViewById(R.id.editName_en);
        editName_ru = (EditText) findViewById(R.id.editName_ru);
        editCol = (EditText) findViewById(R.id.editCol);
        switchamerika = (Switch) findViewById(R.id.switchamerika);
        switcheurope = (Switch) findViewById(R.id.switcheurope);
        switchasia = (Switch) findViewById(R.id.switchasia);
        switchafrica = (Switch) findViewById(R.id.switchafrica);
        switchoceania = (Switch) findViewById(R.id.switchoceania);
        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.objectId");
        // A missing extra becomes "" so the later equals checks never run on null.
        if (str_objectId==null) str_objectId="";
        if (str_objectId.equals(""))
            t_objectId.setVisibility(View.GONE);
        else {
            t_objectId.setVisibility(View.VISIBLE);
            t_objectId.setText(str_objectId);
        }
    }
    public void Save_Click(View view) {
        // Only a new record is saved here; with a non-empty objectId the click has no effect.
        if (str_objectId.equals("")) {
            // Anyone may read the record, and write access goes to the logged-in user only; with
            // no current user the ACL gives write access to nobody.
            ParseACL defaultACL = new ParseACL();
            defaultACL.setPublicReadAccess(true);
            if (currentUser != null) {
                defaultACL.setWriteAccess(currentUser, true);
            }
            // The English name is the one required field, and leaving it empty stops the save with
            // an alert.
            if (editName_en.getText().toString().equals(""))
                MyCode.alert_error(getResources().getString(R.string.msg_nocountry_name),AddCountry.this);
            else {
                ParseObject country = new ParseObject(getResources().getString(R.string.sectioncountry));
                country.put(getResources().getString(R.string.name_country_default),editName_en.getText().toString());
                // The Russian name is put only when typed, so an empty field leaves the key unset
                // instead of storing "".
                if (!editName_ru.getText().toString().equals(""))
                    country.put(getResources().getString(R.string.name_country_ru), editName_ru.getText().toString());
                // The editCol text is stored even when empty.
                country.put(getResources().getString(R.string.img_flag),editCol.getText().toString());
                country.put(getResources().getString(R.string.american),switchamerika.isChecked());
                country.put(getResources().getString(R.string.europe),switcheurope.isChecked());
                country.put(getResources().getString(R.string.asia),switchasia.isChecked());
                country.put(getResources().getString(R.string.afrika),switchafrica.isChecked());
                country.put(getResources().getString(R.string.oceane),switchoceania.isChecked());
                country.setACL(defaultACL);
                // The indeterminate progress dialog is dismissed in done() on both success and
                // failure.
                final ProgressDialog WaitingDialog=ProgressDialog.show(this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait),true);
                 country.saveInBackground(new SaveCallback() {
                     @Override
                     public void done(ParseException e) {
                         if (WaitingDialog!=null) {
                             WaitingDialog.dismiss();
                         }
                         if (e == null) {
                             setResult(RESULT_OK);
                             Toast.makeText(AddCountry.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                             finish();
                         } else {
                             // The exception message is appended to the error text, and the form
                             // stays open for another try.
                             MyCode.alert_error(getResources().getString(R.string.msg_error_save)+e.getMessage(),AddCountry.this);

                         }
                     }
                 });
            }

        }
    }
    public void Cancel_Click(View view) {
        finish();
    }
}
