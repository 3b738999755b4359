/*
 * Edits the user's price note for one bon. The current text comes from the UserData cache entry
 * for the bon id. On confirm, the text is sent with the bon, user and razdel ids to a Parse cloud
 * function. After a successful call the same text is written back into the cache entry, and the
 * screen returns RESULT_OK.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class EditePrice extends Activity {

    /**
     * All ids and the title come from intent extras in onCreate and are reused by button_Click.
     */
    private String nametilt, id_monet = "", id_user = "", text_edite, id_razdel="";
    TextView t_edite, t_info;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.priceedite);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        t_edite =(TextView) findViewById(R.id.e_edite);

        id_monet =  getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
        id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        id_user =  getIntent().getStringExtra("an.osintsev.worldbons.id_user");
        nametilt =  getIntent().getStringExtra("an.osintsev.worldbons.name_monet");

        MyList localList = new MyList();
        // The text shown comes from the local cache, not from the server.
        localList = UserData.GetMapBons(id_monet);

        text_edite = localList.myprice;

        t_info = (TextView)findViewById(R.id.textInfoEdite);
        t_info.setText(getResources().getString(R.string.editeprice));
        t_edite.setText(text_edite);

        this.setTitle(nametilt);
    }

    /**
     * Handles both buttons by view id: edite_ok sends the price, and edite_cancel closes without a
     * result.
     */
    public void button_Click(View v){
        Intent answerInent=new Intent();
        switch (v.getId()) {
            case R.id.edite_ok:
                final HashMap params = new HashMap();
                params.put(getResources().getString(R.string.id_bon), id_monet);
                params.put(getResources().getString(R.string.id_user), id_user);

                String msg_edit = t_edite.getText().toString();
                // Text longer than 128 characters is cut, so 200 typed characters send only the
                // first 128, and that same cut text is what gets cached later.
                if (msg_edit.length() > 128){
                    msg_edit = msg_edit.substring(0, 128);
                }
                params.put("myprice", msg_edit);
                params.put(getResources().getString(R.string.id_razdel), id_razdel);
                // The key parameter is DeCode.decode of one resource string, keyed with the
                // characters at indices 10 to 19 of another resource.
                params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));


                final ProgressDialog WaitingDialog = ProgressDialog.show(this,getResources().getString(R.string.addwait),
                        getResources().getString(R.string.bodywait), true);

                // The cloud function name is likewise produced by DeCode.decode from a resource
                // string and a resource key.
                ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSaveMyPrice),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                    public void done(Integer result, ParseException e) {
                        if (WaitingDialog != null) {
                            WaitingDialog.dismiss();
                        }
                        if(e != null){
                            // On error the cache is left unchanged and the screen stays open.
                            Toast.makeText(EditePrice.this, e.toString(),Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(EditePrice.this, getResources().getString(R.string.msg_save_ok),Toast.LENGTH_LONG).show();

                            MyList localList = new MyList();

                            // The cached entry is fetched again, given the price that was sent
                            // and stored back under the same bon id.
                            localList = UserData.GetMapBons(id_monet);
                            localList.myprice = (String) params.get("myprice");

                            UserData.AddMapBons(id_monet,localList);

                            // The reply intent carries no extras, so the caller learns of the save
                            // only through RESULT_OK.
                            setResult(RESULT_OK, answerInent);
                            finish();
                        }
                    }
                });

                break;
            case R.id.edite_cancel:
                finish();
                break;
        }
    }
}
