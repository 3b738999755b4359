/*
 * Form that creates a new item record in the Parse backend. onCreate binds the inputs and reads
 * the section id, country and an optional object id from the intent. Save_Click does nothing when
 * an object id was passed in and requires an English name. It then builds a ParseObject from only
 * the non-empty fields, sets the ACL and saves in the background. On success it returns RESULT_OK
 * and closes; on failure it shows an error and stays open.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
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

public class AddMonet extends AppCompatActivity {
	private ParseUser currentUser;
	TextView t_objectId;
	/**
	 * A non-empty str_objectId marks an existing record; then it is only displayed, and Save_Click
	 * returns at once.
	 */
	String str_objectId="", str_razdelId="", str_countryEN="";
	EditText editName_en,editName_ru,editRevers,editAvers, editNominal,
	editCatalog,editYear,editSize,editPrice,editTiraz,editMarkEN,editMarkRU,editInfoEN,editInfoRU;
	private Switch switcheck, switraznovid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_monet);
		currentUser = ParseUser.getCurrentUser();
		setTitle(getResources().getString(R.string.addBons));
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
		switraznovid = findViewById(R.id.switraznovid);
		switcheck = findViewById(R.id.check);
		str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.razdel_objectId");
		str_razdelId = getIntent().getStringExtra("an.osintsev.worldbons.razdelId");
		str_countryEN = getIntent().getStringExtra("an.osintsev.worldbons.str_country_en");
		// A missing extra becomes "", so the equals checks here and in Save_Click cannot throw.
		if (str_objectId ==null) str_objectId="";
		if (str_objectId.equals("")) t_objectId.setVisibility(View.GONE);
		else {
			t_objectId.setVisibility(View.VISIBLE);
			t_objectId.setText(str_objectId);
		}
		if (str_razdelId==null) str_razdelId="";
	}

	public void Save_Click(View v){
		if (!str_objectId.equals("")) return;
		ParseACL acl = new ParseACL();
		acl.setPublicReadAccess(true);
		// With no logged-in user only public read is granted, so no user gets write access.
		if (currentUser != null) acl.setWriteAccess(currentUser, true);

		if (editName_en.getText().toString().equals("")) {
			MyCode.alert_error(getResources().getString(R.string.msg_nobone_name),this);
			return;
		}
		ParseObject bon = new ParseObject(getResources().getString(R.string.sectionbon));
		bon.put(getResources().getString(R.string.country_mark_default), str_countryEN);
		// Both names are trimmed and uppercased; the other text fields are stored exactly as
		// typed.
		bon.put(getResources().getString(R.string.name_monet_default), editName_en.getText().toString().trim().toUpperCase());
		if (!editName_ru.getText().toString().equals("")) bon.put(getResources().getString(R.string.name_monet_default_ru),
				editName_ru.getText().toString().trim().toUpperCase());
		if (!editRevers.getText().toString().equals("")) {
			Log.e("AddMonet","editRevers.getText().equals");
			bon.put(getResources().getString(R.string.bons_revers), editRevers.getText().toString());
		}
		if (!editAvers.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_avers), editAvers.getText().toString());
		// Nominal is stored as a number. Text that does not parse makes parseDouble throw before
		// anything is saved.
		if (!editNominal.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_nominal), Double.parseDouble(editNominal.getText().toString()));
		if (!editCatalog.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_catalog), editCatalog.getText().toString());
		if (!editYear.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_year), editYear.getText().toString());
		if (!editSize.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_size), editSize.getText().toString());
		if (!editPrice.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_price), editPrice.getText().toString());
		if (!editTiraz.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.bons_tiraz), editTiraz.getText().toString());
		if (!editMarkEN.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.name_mark_default), editMarkEN.getText().toString());
		if (!editMarkRU.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.name_mark_default_ru), editMarkRU.getText().toString());
		if (!editInfoEN.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.name_info_default), editInfoEN.getText().toString());
		if (!editInfoRU.getText().toString().equals(""))
			bon.put(getResources().getString(R.string.name_info_default_ru), editInfoRU.getText().toString());
		// Both switches and the section id are always stored, even when off or empty.
		bon.put(getResources().getString(R.string.save_switraznovid), switraznovid.isChecked());
		bon.put(getResources().getString(R.string.save_vertical), switcheck.isChecked());
		bon.put(getResources().getString(R.string.bons_id_razdel), str_razdelId);

		bon.setACL(acl);
		final ProgressDialog WaitingDialog = ProgressDialog.show(this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
		bon.saveInBackground(new SaveCallback() {
			public void done(ParseException ex) {
				if (WaitingDialog != null) {
					WaitingDialog.dismiss();
				}
				// On error the activity stays open, so the user can correct the input and save
				// again.
				if (ex == null) {
					setResult(RESULT_OK);
					Toast.makeText(AddMonet.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
					finish();
				} else
					MyCode.alert_error(getResources().getString(R.string.msg_error_save) + ex.getMessage(), AddMonet.this);
			}
		});

	}
	/**
	 * Closes without setResult, so the caller gets RESULT_CANCELED.
	 */
	public void Cancel_Click(View v){
		finish();
	}
}
