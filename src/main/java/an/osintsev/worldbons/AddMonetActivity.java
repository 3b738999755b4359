/*
 * Lets the user set how many copies of one catalogue item they hold, starting from the cached
 * record that UserData returns for the item id passed in the Intent. The count lives in kol_monet
 * and changes through typing, the left and right arrows, or the Enter or plus key. Every change
 * recolours the field: buttonedit2 below one, buttonedit0 at exactly one and buttonedit1 above
 * one. On OK the count goes to a Parse Cloud function, either a delete when the record would end
 * up empty or a count save otherwise. The local cache is updated only after the server call
 * succeeds, and then RESULT_OK is returned.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing TextWatcher lets afterTextChanged keep kol_monet in step with whatever text the
 * field holds.
 */
public class AddMonetActivity extends Activity implements
        android.text.TextWatcher {
    EditText nmon;
    /**
     * button_Click sends this field, not the text, so every input path writes the parsed count
     * here before OK is pressed.
     */
    private int kol_monet=0;
	private String id_monet = "";
	private String id_user = "";
	/**
	 * Only the count-save path sends the section id; the delete call sends just the item and user
	 * ids.
	 */
	private String id_razdel = "";
	private String nametilt;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmonet);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        nmon = (EditText) findViewById(R.id.kolmonet);
        
        // The digits-only listener accepts 0–9 with no sign or decimal point, so a negative count
        // cannot be typed; parsing can still fail for values beyond the int range.
        DigitsKeyListener defaultKeyListener = DigitsKeyListener.getInstance();
        
        nmon.setKeyListener(defaultKeyListener);
		// The watcher is registered before the setText below, so the initial value also passes through
		// afterTextChanged and sets the background.
		nmon.addTextChangedListener(this);
        
    	id_monet = getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
    	id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
    	id_user = getIntent().getStringExtra("an.osintsev.worldbons.id_user");
	    
    	// The new MyList is replaced at once by the cached record, and its count becomes the
    	// starting value.
    	MyList mapItem = new MyList();
    	mapItem = UserData.GetMapBons(id_monet);
    	kol_monet = mapItem.count;

        nametilt=getIntent().getStringExtra("an.osintsev.worldbons.name_monet");
        setTitle(nametilt); 
        
        // setText fires afterTextChanged, which parses the same number back, so kol_monet is
        // unchanged but the background gets set.
        nmon.setText(Integer.toString(kol_monet));

		// Enter or plus reparses the text and recolours the field, and returning true consumes the
		// key so it does not reach the EditText.
		nmon.setOnKeyListener(new View.OnKeyListener() {
           @Override
           public boolean onKey(View v, int keyCode, KeyEvent event) {
              if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                 (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_PLUS)){
                	 if (!nmon.getText().toString().equals("")){
                		 try {
                			 kol_monet = Integer.parseInt(nmon.getText().toString());
     						if (kol_monet > 1){
     							nmon.setBackgroundResource(R.drawable.buttonedit1);
     						}
     						if (kol_monet < 1){
     							nmon.setBackgroundResource(R.drawable.buttonedit2);
     						}
     						if (kol_monet == 1){
     							nmon.setBackgroundResource(R.drawable.buttonedit0);
     						}
     					} catch (Throwable t) {
     						Toast.makeText(AddMonetActivity.this,
     								getResources().getString(R.string.msg_moneta),
     								Toast.LENGTH_LONG).show();
     					}
      			   }    			   
                 return true;
              }
              return false;
           }
        });
        
		ImageView left = (ImageView) findViewById(R.id.left);
		ImageView right = (ImageView) findViewById(R.id.right);

		// This gives the same colouring that afterTextChanged already applied when the initial
		// setText ran.
		if (kol_monet > 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit1);
		}
		if (kol_monet < 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit2);
		}
		if (kol_monet == 1) {
			nmon.setBackgroundResource(R.drawable.buttonedit0);
		}

		// The right arrow adds one with no upper bound, and setText makes afterTextChanged parse
		// it again, e.g. 1 becomes 2 with background buttonedit1.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kol_monet = kol_monet + 1;
				nmon.setText(Integer.toString(kol_monet));
				if (kol_monet > 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit1);
				}
				if (kol_monet < 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit2);
				}
				if (kol_monet == 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit0);
				}
			}

		});

		// The left arrow only decrements above zero, so the arrows never take the count below 0;
		// going from 1 to 0 gives buttonedit2.
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kol_monet > 0) {
					kol_monet = kol_monet - 1;
					nmon.setText(Integer.toString(kol_monet));
					if (kol_monet > 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit1);
					}
					if (kol_monet < 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit2);
					}
					if (kol_monet == 1) {
						nmon.setBackgroundResource(R.drawable.buttonedit0);
					}
				}
			}
		});

	}
	   
    /**
     * One handler serves both OK and Cancel and picks by view id; Cancel finishes without
     * setResult, so the caller receives RESULT_CANCELED.
     */
    public void button_Click(View v) {
  		// создадим объект Intent для ответа
  		Intent answerInent = new Intent();
  		int id_search = v.getId();
        switch (id_search){
          case R.id.ok:
        	  // With a zero count and no cached record there is nothing to store or delete, so the
        	  // screen closes without a server call or a result.
        	  if ((kol_monet == 0) && (UserData.ExistMapBons(id_monet) == false)) {
        		  finish();
        	  } else {
	        	   MyList mapItem = new MyList();
	        	   mapItem = UserData.GetMapBons(id_monet);
	        	   boolean obnul = false;
	        	   // The record is deleted only when the count is zero and the series, comment,
	        	   // reverse and obverse texts are empty and raznovid is 0. A zero count on a
	        	   // record that still has notes is saved as count 0 instead. These fields must be
	        	   // non-null here because equals is called on them.
	        	   if (kol_monet == 0) {
	        	      if (mapItem.seria.equals("") && mapItem.comment.equals("") &&
	        	    		  mapItem.revers.equals("") && mapItem.avers.equals("") &&
	        			      (mapItem.raznovid == 0)){
	        	    	  obnul = true;
	        		  }
	        	   }else{
	        		   obnul = false;
	        	   }
	        	   if (obnul == true) {
		        	   Map<String, Object> params = new HashMap<String, Object>();
		        	    params.put(getResources().getString(R.string.id_bon), id_monet);
		        	    params.put(getResources().getString(R.string.id_user), id_user);
		        	    // The key value comes from DeCode.decode of keyRead and characters 10 to
		        	    // 19 of default_web_client_id, so that resource must be at least 20
		        	    // characters long.
		        	    params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),
		        	    		getString(R.string.default_web_client_id).substring(10, 20)));
		        	    
		        	    // The dialog cannot be cancelled by the user and stays up until the
		        	    // callback dismisses it, whether the call failed or not.
		        	    final ProgressDialog WaitingDialog = ProgressDialog.show(AddMonetActivity.this, getResources().getString(R.string.addwait),
		        		  		getResources().getString(R.string.bodywait), true);
		          	    
		        	    // The Integer result is never read, only e decides the outcome; on success
		        	    // the local entry is removed and RESULT_OK returned.
		        	    ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.DeleteRes), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
		        		  public void done(Integer result, ParseException e) {
		        			  if (WaitingDialog != null) {
		        		    	    WaitingDialog.dismiss();
		        			  }
		        		    if (e != null) {
		        		    	Toast.makeText(AddMonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
		        		    } else {
		        		    	Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
		        		    	UserData.DeleteMapBons(id_monet);
		        		    	// положим ответ в интент
		        		    	AddMonetActivity.this.setResult(RESULT_OK, answerInent);
		        		    	// заканчиваем с активити
		        		    	finish();
		        		     }
		        		  }
		        		});
	        	   }else{
	        		   Map<String, Object> params = new HashMap<String, Object>();
		        	    params.put(getResources().getString(R.string.id_bon), id_monet);
		        	    params.put(getResources().getString(R.string.id_user), id_user);
		        	    // Only this call carries the count, together with the section id.
		        	    params.put(getResources().getString(R.string.data_count), kol_monet);
		        	    params.put(getResources().getString(R.string.id_razdel), id_razdel);
		        	    params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),
		        	    		getString(R.string.default_web_client_id).substring(10, 20)));
		        	    
		        	    final ProgressDialog WaitingDialog = ProgressDialog.show(AddMonetActivity.this, getResources().getString(R.string.addwait),
		        		  		getResources().getString(R.string.bodywait), true);
		        	    
		        	    ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSaveCount), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
		        		  public void done(Integer result, ParseException e) {
		        			  if (WaitingDialog != null) {
		        		    	    WaitingDialog.dismiss();
		        			  }
		        		    // On failure the exception text is shown and the activity stays open,
		        		    // so the local cache keeps its old count and the user can retry.
		        		    if (e != null) {
		        		    	Toast.makeText(AddMonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
		        		    } else {
		        		    	Toast.makeText(AddMonetActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();

		        		    	// The cached record is read again and its count overwritten; a
		        		    	// zero count also clears the qulity bits, since no copies are
		        		    	// held.
		        		    	MyList mapItem = new MyList();
		        		    	mapItem = UserData.GetMapBons(id_monet);
		        		    	mapItem.count = kol_monet;
		        		    	if (kol_monet == 0){
		        		    		mapItem.qulity=0;
		        		    	}
		        		    	UserData.AddMapBons(id_monet, mapItem);

		        		    	// положим ответ в интент
		        		        AddMonetActivity.this.setResult(RESULT_OK, answerInent);
		        		    	// заканчиваем с активити
		        		    	finish();
		        		     }
		        		  }
		        		});
	        	   }
	        	}
          break;
          case R.id.cancel: 
        	  finish(); 
          break;
        }
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// An empty field counts as zero. If parsing fails, kol_monet keeps its previous
		// value and only the message is shown.
		if (!nmon.getText().toString().equals("")) {
			try {
				kol_monet = Integer.parseInt(nmon.getText().toString());
				if (kol_monet > 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit1);
				}
				if (kol_monet < 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit2);
				}
				if (kol_monet == 1) {
					nmon.setBackgroundResource(R.drawable.buttonedit0);
				}
			} catch (Throwable t) {
				Toast.makeText(AddMonetActivity.this,
						getResources().getString(R.string.msg_moneta),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Integer.parseInt would throw on an empty string, so this case is handled before
			// parsing.
			kol_monet = 0;
			nmon.setBackgroundResource(R.drawable.buttonedit2);
		}

	}
	}
