/*
 * Edits one record of the Parse class named by the sectionbon resource. onCreate reads the object
 * id, razdel id and English country name from the intent, turns missing ids into empty strings and
 * calls LoadData. LoadData fetches the record in the background and copies its columns into the
 * form. Save_Click fetches the same record again, puts every form value onto it and saves it in
 * the background, returning RESULT_OK and closing on success. A progress dialog covers each
 * background step and is dismissed in its callback.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class EditeMonet extends AppCompatActivity {

    private ParseUser currentUser;

    /**
     * One field per record column: LoadData fills them and Save_Click reads them back, so both
     * methods must use the same column key for each field.
     */
    EditText editName_en, editName_ru, editRevers, editAvers, editNominal, editCatalog, editYear, editSize, editPrice,
            editTiraz, editMarkEN, editMarkRU, editInfoEN, editInfoRU;
    /**
     * Shows the record id, and is hidden when the intent gave none.
     */
    TextView t_objectId;

    String str_objectId = "";//id суть edite
    String str_razdelId = "";//id может быть пусто
    /**
     * Written to the country column on save; no form field shows it, so the value comes only from
     * the intent.
     */
    String str_countryEN = "";

    /**
     * The two switches map to the boolean columns save_switraznovid and save_vertical, read in
     * LoadData and written from isChecked in Save_Click.
     */
    private Switch switraznovid,switcheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_monet);

        currentUser = ParseUser.getCurrentUser();

        this.setTitle(getResources().getString(R.string.editeBons));

        t_objectId = (TextView) findViewById(R.id.tObjectID);
        editName_en = (EditText) findViewById(R.id.editName_en);
        editName_ru = (EditText) findViewById(R.id.editName_ru);
        editRevers = (EditText) findViewById(R.id.editRevers);
        editAvers = (EditText) findViewById(R.id.editAvers);
        editNominal = (EditText) findViewById(R.id.editNominal);
        editCatalog = (EditText) findViewById(R.id.editCatalog);
        editYear = (EditText) findViewById(R.id.editYear);
        editSize = (EditText) findViewById(R.id.editSize);
        editPrice = (EditText) findViewById(R.id.editPrice);
        editTiraz = (EditText) findViewById(R.id.editTiraz);
        editMarkEN = (EditText) findViewById(R.id.editMarkEN);
        editMarkRU = (EditText) findViewById(R.id.editMarkRU);
        editInfoEN = (EditText) findViewById(R.id.editInfoEN);
        editInfoRU = (EditText) findViewById(R.id.editInfoRU);

        switraznovid = (Switch) findViewById(R.id.switraznovid);
        switcheck = (Switch) findViewById(R.id.check);

        // Any of these extras may be missing, in which case getStringExtra returns null.
        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.razdel_objectId");
        str_razdelId = getIntent().getStringExtra("an.osintsev.worldbons.razdelId");
        str_countryEN = getIntent().getStringExtra("an.osintsev.worldbons.str_country_en");

        // A null id becomes empty before equals is called on it, and an empty id hides the id
        // label.
        if (str_objectId == null) str_objectId = "";
        if (str_objectId.equals("")){
            t_objectId.setVisibility(View.GONE);
        }else{
            t_objectId.setVisibility(View.VISIBLE);
            t_objectId.setText(str_objectId);
        }
        // Save_Click writes str_razdelId as given, so a missing razdel id is stored as an empty
        // string rather than null.
        if (str_razdelId == null) str_razdelId = "";

        // Loading starts only after the extras are read, because the fetch uses str_objectId.
        LoadData();
    }

    /**
     * Fetches the record by str_objectId off the main thread and fills the form in the callback,
     * with an indeterminate progress dialog shown until the callback dismisses it.
     */
    private void LoadData(){

        final ProgressDialog WaitingDialog = ProgressDialog.show(this,getResources().getString(R.string.loadwait),
                getResources().getString(R.string.bodyloadwait), true);

        // The class name comes from the same resource that Save_Click queries, so load and save
        // address the same class.
        ParseQuery<ParseObject> query =
                new ParseQuery<ParseObject>(getResources().getString(R.string.sectionbon));

        query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // The dialog is dismissed first so that it closes on success and on failure alike.
                if (WaitingDialog != null) {
                    WaitingDialog.dismiss();
                }
                // Each text column is read by its resource key, and a null value is shown as an
                // empty field.
                if (object != null){

                    String str = "";
                    str = object.getString(getResources().getString(R.string.name_monet_default));
                    if (str == null) str ="";
                    editName_en.setText(str);

                    str = object.getString(getResources().getString(R.string.name_monet_default_ru));
                    if (str == null) str ="";
                    editName_ru.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_revers));
                    if (str == null) str ="";
                    editRevers.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_avers));
                    if (str == null) str ="";
                    editAvers.setText(str);

                    // Double.toString formats the number, so a nominal of 25 shows as "25.0",
                    // which Save_Click parses back to the same value.
                    Double nominal = object.getDouble(getResources().getString(R.string.bons_nominal));
                    str = Double.toString(nominal);
                    if (str == null) str ="";
                    editNominal.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_catalog));
                    if (str == null) str ="";
                    editCatalog.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_year));
                    if (str == null) str ="";
                    editYear.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_size));
                    if (str == null) str ="";
                    editSize.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_price));
                    if (str == null) str ="";
                    editPrice.setText(str);

                    str = object.getString(getResources().getString(R.string.bons_tiraz));
                    if (str == null) str ="";
                    editTiraz.setText(str);

                    str = object.getString(getResources().getString(R.string.name_mark_default));
                    if (str == null) str ="";
                    editMarkEN.setText(str);

                    str = object.getString(getResources().getString(R.string.name_mark_default_ru));
                    if (str == null) str ="";
                    editMarkRU.setText(str);

                    str = object.getString(getResources().getString(R.string.name_info_default));
                    if (str == null) str ="";
                    editInfoEN.setText(str);

                    str = object.getString(getResources().getString(R.string.name_info_default_ru));
                    if (str == null) str ="";
                    editInfoRU.setText(str);

                    // Switch states come from boolean columns so that Save_Click can write them
                    // back unchanged when the user does not touch them.
                    Boolean aBoolean = object.getBoolean(getResources().getString(R.string.save_switraznovid));
                    if (aBoolean == null) aBoolean =false;
                    switraznovid.setChecked(aBoolean);

                    aBoolean = object.getBoolean(getResources().getString(R.string.save_vertical));
                    if (aBoolean == null) aBoolean =false;
                    switcheck.setChecked(aBoolean);

                }else{
                    // With no object and no exception, nothing is shown and the form stays empty.
                    if (e != null){
                        MyCode.alert(e.toString(),EditeMonet.this);
                    }
                }
            }
        });
    }

    /**
     * Button handler. It requires a non-empty English name, then fetches the record again, copies
     * every form value onto it and saves it. When the name is empty, no request is made.
     */
    public void Save_Click(View v){

        // Only the English name is checked here; every other field may be left empty.
        if (editName_en.getText().toString().equals("")){
            MyCode.alert(getResources().getString(R.string.msg_nobone_name),this);
        }else{

            final ProgressDialog WaitingDialog = ProgressDialog.show(this,getResources().getString(R.string.addwait),
                    getResources().getString(R.string.bodywait), true);

            ParseQuery<ParseObject> query =
                    new ParseQuery<ParseObject>(getResources().getString(R.string.sectionbon));

            // The record is fetched again so that the put calls below apply to the server copy of
            // the object with this id.
            query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
                public void done(ParseObject monet, ParseException e) {
                    if (e == null){
                        // The country column takes the extra from the intent, unlike the other
                        // columns, which come from the form.
                        monet.put(getResources().getString(R.string.country_mark_default), str_countryEN);
                        // Both names are trimmed and upper-cased, so " Royal Bank " is saved as
                        // "ROYAL BANK"; the remaining text fields are saved as typed.
                        monet.put(getResources().getString(R.string.name_monet_default), editName_en.getText().toString().trim().toUpperCase());
                        monet.put(getResources().getString(R.string.name_monet_default_ru), editName_ru.getText().toString().trim().toUpperCase());

                        monet.put(getResources().getString(R.string.bons_revers), editRevers.getText().toString());
                        monet.put(getResources().getString(R.string.bons_avers), editAvers.getText().toString());

                        // Nominal is parsed back to a Double so it keeps the numeric type LoadData
                        // reads with getDouble. A nominal that is no number is refused and nothing
                        // is saved.
                        Double nominal;
                        try {
                            nominal = Double.parseDouble(editNominal.getText().toString());
                        } catch (NumberFormatException ex) {
                            WaitingDialog.dismiss();
                            MyCode.alert(getResources().getString(R.string.msg_error_save)+ex.toString(),EditeMonet.this);
                            return;
                        }
                        monet.put(getResources().getString(R.string.bons_nominal),nominal);
                        monet.put(getResources().getString(R.string.bons_catalog),editCatalog.getText().toString());
                        monet.put(getResources().getString(R.string.bons_year),editYear.getText().toString());
                        monet.put(getResources().getString(R.string.bons_size),editSize.getText().toString());
                        monet.put(getResources().getString(R.string.bons_price),editPrice.getText().toString());
                        monet.put(getResources().getString(R.string.bons_tiraz),editTiraz.getText().toString());
                        monet.put(getResources().getString(R.string.name_mark_default), editMarkEN.getText().toString());
                        monet.put(getResources().getString(R.string.name_mark_default_ru), editMarkRU.getText().toString());
                        monet.put(getResources().getString(R.string.name_info_default), editInfoEN.getText().toString());
                        monet.put(getResources().getString(R.string.name_info_default_ru), editInfoRU.getText().toString());

                        monet.put(getResources().getString(R.string.save_switraznovid),switraznovid.isChecked());
                        monet.put(getResources().getString(R.string.save_vertical),switcheck.isChecked());

                        // The razdel id is written as received, and is empty when the intent
                        // carried none.
                        monet.put(getResources().getString(R.string.bons_id_razdel),str_razdelId);

                        // The dialog is dismissed by this callback after a save, by a refused
                        // nominal above, or by the else branch when the fetch fails.
                        monet.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (WaitingDialog != null) {
                                    WaitingDialog.dismiss();
                                }
                                if (e == null){
                                    // RESULT_OK tells the caller that the record was saved; it is
                                    // set before finish closes the screen.
                                    setResult(Activity.RESULT_OK);
                                    Toast.makeText(EditeMonet.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                    finish();
                                }else{
                                    // After a failed save the screen stays open with the form
                                    // intact, so the user can press save again.
                                    MyCode.alert(getResources().getString(R.string.msg_error_save)+e.toString(),EditeMonet.this);
                                }
                            }
                        });
                    }else{
                        // A failed fetch dismisses the dialog and shows the exception, and nothing
                        // is written.
                        if (WaitingDialog != null) {
                            WaitingDialog.dismiss();
                        }
                        MyCode.alert(e.toString(),EditeMonet.this);
                    }
                }
            });
        }
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void Cancel_Click(View v){
        finish();
    }
}
