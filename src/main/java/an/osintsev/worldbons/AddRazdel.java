/*
 * Form for creating a new section record on Parse, tied to a country passed in the Intent.
 * onCreate reads the optional object id, the country name and the country id, turning nulls into
 * empty strings. Save_Click builds a ParseObject from the filled fields, attaches an ACL and saves
 * it in the background, returning RESULT_OK on success. A passed object id is only displayed, and
 * Save_Click then does nothing.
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

import java.util.ArrayList;
import java.util.List;

public class AddRazdel extends AppCompatActivity {
	TextView t_objectId;
	TextView t_country;
	EditText editName_en;
	EditText editName_ru;
	EditText editSort;
	EditText editAds;
	
	private ParseUser currentUser;
	
	String str_objectId ="";
	String str_country="";
	String str_countryId="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_razdel);
		
		currentUser = ParseUser.getCurrentUser();
		
		setTitle(getResources().getString(R.string.addPeriod));
		
		t_objectId = findViewById(R.id.tObjectID);
		t_country = findViewById(R.id.tCountry);
		
		editName_en = findViewById(R.id.editName_en);
		editName_ru = findViewById(R.id.editName_ru);
		editSort = findViewById(R.id.editSort);
		editAds = findViewById(R.id.editAds);
		
		str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.razdel_objectId");
		str_country = getIntent().getStringExtra("an.osintsev.worldbons.country");
		str_countryId = getIntent().getStringExtra("an.osintsev.worldbons.countryId");
		
		// Nulls become empty strings so the equals checks here and in Save_Click cannot throw.
		if (str_objectId == null){
			str_objectId="";
		}
		
		if (str_objectId.equals("")){
			t_objectId.setVisibility(View.GONE);
		} else {
			t_objectId.setVisibility(View.VISIBLE);
			t_objectId.setText(str_objectId);
		}
		
		if (str_country == null) {str_country = "";}
		if (str_countryId == null) {str_countryId = "";}
		
		t_country.setText(str_country);
	
}
	
	public void Save_Click(View v) {
		
		if (str_objectId.equals("")) {
			
			// The record is readable by everyone, but write access is granted only to the
			// logged-in user; with no current user the ACL grants no write access.
			ParseACL defaultACL = new ParseACL();
			defaultACL.setPublicReadAccess(true);
			
			if (currentUser != null){
				defaultACL.setWriteAccess(currentUser, true);
			}
			
			
			
			// The English name is required; without it an alert is shown and nothing is saved.
			if (editName_en.getText().toString().equals("")){
				MyCode.alert(getResources().getString(R.string.msg_noperiod_name), AddRazdel.this);
			}else{
				ParseObject period = new ParseObject(getResources().getString(R.string.sectionrazdel));
				period.put(getResources().getString(R.string.name_razdel_default), editName_en.getText().toString());
				// Optional fields are put only when non-empty, so blank inputs are left out of the
				// object instead of being stored as empty strings.
				if (!editName_ru.getText().toString().equals("")) {
				   period.put(getResources().getString(R.string.name_period_ru), editName_ru.getText().toString());
				}
				if (!editSort.getText().toString().equals("")) {
					try {
						period.put(getResources().getString(R.string.sort_period), Integer.parseInt(editSort.getText().toString()));
					} catch (NumberFormatException e) {
						// a sort beyond the int range is refused before anything is sent
						MyCode.alert(getResources().getString(R.string.msg_error_save) + e.toString(), AddRazdel.this);
						return;
					}
				}
				if (!(editAds.getText().toString().equals(""))){
					period.put(getResources().getString(R.string.ads_id), editAds.getText().toString());
				}
				
				if (!str_countryId.equals("")) {
					// The country id is stored as a one-element list, not as a plain string.
					List<String> list = new ArrayList<>();
					list.add(str_countryId);
					period.put(getResources().getString(R.string.id_country),list);
				}
				
				period.setACL(defaultACL);
				// The dialog cannot be cancelled and is dismissed only in the save callback.
				final ProgressDialog WaitingDialog = ProgressDialog.show(AddRazdel.this, getResources().getString(R.string.addwait),
			       		getResources().getString(R.string.bodywait), true);
				period.saveInBackground(new SaveCallback() {
			      public void done(ParseException e) {
			    	  if (WaitingDialog != null) { 
			    		  WaitingDialog.dismiss();
			    	  }
			    	  // A failed save shows the error and leaves the form filled in, so the user
			    	  // can retry.
			    	  if (e!= null){
			    		  MyCode.alert(getResources().getString(R.string.msg_error_save) + e.toString(), AddRazdel.this);
			    	  }else{
			    		  // положим ответ в интент
			    		    AddRazdel.this.setResult(RESULT_OK);
			    		  Toast.makeText(AddRazdel.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
			    		  
			    		  finish();
			    	  }
			       }
			     });
			}
		}
	}

	/**
	 * Finishing without setResult returns RESULT_CANCELED to the caller.
	 */
	public void Cancel_Click(View v) {
		finish();
	}
}
