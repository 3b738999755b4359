/*
 * Edits one record of the Parse class named by the sectionrazdel resource. onCreate reads the
 * object id, country name and country id from the intent, turns missing values into empty strings,
 * shows the country name and calls LoadData. LoadData fetches the record in the background and
 * fills the two name fields, the sort field and the ads field. Save_Click fetches the record
 * again, copies the form values onto it and saves it, returning RESULT_OK and closing on success.
 * A progress dialog covers each background step and is dismissed in its callback.
 */
package an.osintsev.worldbons;

import android.app.Activity;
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

public class EditeRazdel extends AppCompatActivity {

    private ParseUser currentUser;

    /**
     * Both LoadData and Save_Click use these fields, so each one must be paired with the same
     * column key in both methods.
     */
    EditText editName_en, editName_ru, editSort, editAds;
    /**
     * t_objectId shows the record id, and t_country shows the country name passed in; neither can
     * be edited.
     */
    TextView t_objectId, t_country;

    String str_objectId = "";//id суть edite
    String str_country = "";
    String str_countryId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_razdel);

        currentUser = ParseUser.getCurrentUser();

        this.setTitle(getResources().getString(R.string.editePeriod));

        t_objectId = (TextView) findViewById(R.id.tObjectID);
        t_country = (TextView) findViewById(R.id.tCountry);
        editName_en = (EditText) findViewById(R.id.editName_en);
        editName_ru = (EditText) findViewById(R.id.editName_ru);
        editSort = (EditText) findViewById(R.id.editSort);
        editAds = (EditText) findViewById(R.id.editAds);

        // Any of these extras may be missing, in which case getStringExtra returns null.
        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.razdel_objectId");
        str_country = getIntent().getStringExtra("an.osintsev.worldbons.country");
        str_countryId = getIntent().getStringExtra("an.osintsev.worldbons.countryId");

        // A null id becomes empty before equals is called on it, and an empty id hides the id
        // label.
        if (str_objectId == null) str_objectId = "";
        if (str_objectId.equals("")){
            t_objectId.setVisibility(View.GONE);
        }else{
            t_objectId.setVisibility(View.VISIBLE);
            t_objectId.setText(str_objectId);
        }
        // Missing country values become empty strings, so the label shows nothing instead of
        // failing.
        if (str_country == null) str_country = "";
        if (str_countryId == null) str_countryId = "";
        t_country.setText(str_country);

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
                new ParseQuery<ParseObject>(getResources().getString(R.string.sectionrazdel));

        query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // The dialog is dismissed first so that it closes on success and on failure alike.
                if (WaitingDialog != null) {
                    WaitingDialog.dismiss();
                }
                // Each text column read as null is shown as an empty field.
                if (object != null){

                    String str = "";
                    str = object.getString(getResources().getString(R.string.name_razdel_default));
                    if (str == null) str ="";
                    editName_en.setText(str);

                    str = object.getString(getResources().getString(R.string.name_period_ru));
                    if (str == null) str ="";
                    editName_ru.setText(str);

                    // The sort order is an int column shown as decimal text, so 3 shows as "3",
                    // which Save_Click parses back with Integer.parseInt.
                    Integer rez = (object.getInt(getResources().getString(R.string.sort_period)));
                    if (rez == null){
                        str = "";
                    }else{
                        str = Integer.toString(rez);
                    }

                    editSort.setText(str);

                    // The ads id is a plain text column, and Save_Click writes it back trimmed.
                    str = object.getString(getResources().getString(R.string.ads_id));
                    if (str == null) str ="";
                    editAds.setText(str);

                }else{
                    // With no object and no exception, nothing is shown and the form stays empty.
                    if (e != null){
                        MyCode.alert(e.toString(),EditeRazdel.this);
                    }
                }
            }
        });
    }

        /**
         * Button handler. It requires a non-empty English name, then fetches the record again,
         * copies the form values onto it and saves it. When the name is empty, no request is made.
         */
        public void Save_Click(View v){

        // Only the English name is checked here; the Russian name and the ads field may be empty.
        if (editName_en.getText().toString().equals("")){
            MyCode.alert(getResources().getString(R.string.msg_noperiod_name),this);
        }else{

            final ProgressDialog WaitingDialog = ProgressDialog.show(this,getResources().getString(R.string.addwait),
                    getResources().getString(R.string.bodywait), true);

            ParseQuery<ParseObject> query =
                    new ParseQuery<ParseObject>(getResources().getString(R.string.sectionrazdel));

            // The record is fetched again so that the put calls below apply to the server copy of
            // the object with this id.
            query.getInBackground(str_objectId, new GetCallback<ParseObject>() {
                public void done(ParseObject period, ParseException e) {
                    if (e == null){
                        // Names are trimmed but keep their case, so " Early Period " is saved as
                        // "Early Period".
                        period.put(getResources().getString(R.string.name_razdel_default), editName_en.getText().toString().trim());
                        period.put(getResources().getString(R.string.name_period_ru), editName_ru.getText().toString().trim());
                        // The sort order is saved as an int, the same type LoadData reads with
                        // getInt. A sort that is no int is refused and nothing is saved.
                        try {
                            period.put(getResources().getString(R.string.sort_period), Integer.parseInt(editSort.getText().toString()));
                        } catch (NumberFormatException ex) {
                            WaitingDialog.dismiss();
                            MyCode.alert(getResources().getString(R.string.msg_error_save)+ex.toString(),EditeRazdel.this);
                            return;
                        }
                        // The ads id is trimmed before saving, so surrounding spaces never reach
                        // the server.
                        period.put(getResources().getString(R.string.ads_id),editAds.getText().toString().trim());
                        // The dialog is dismissed by this callback after a save, by a refused sort
                        // above, or by the else branch when the fetch fails.
                        period.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (WaitingDialog != null) {
                                    WaitingDialog.dismiss();
                                }
                                if (e == null){
                                    // RESULT_OK tells the caller that the record was saved; it is
                                    // set before finish closes the screen.
                                    setResult(Activity.RESULT_OK);
                                    Toast.makeText(EditeRazdel.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                    finish();
                                }else{
                                    // After a failed save the screen stays open with the form
                                    // intact, so the user can press save again.
                                    MyCode.alert(getResources().getString(R.string.msg_error_save)+e.toString(),EditeRazdel.this);
                                }
                            }
                        });
                    }else{
                        // A failed fetch dismisses the dialog and shows the exception, and nothing
                        // is written.
                        if (WaitingDialog != null) {
                            WaitingDialog.dismiss();
                        }
                        MyCode.alert(e.toString(),EditeRazdel.this);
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
