/*
 * Edits the free-text comment attached to one bon entry and saves it through a Parse cloud
 * function. The entry id, section id, user id and title come from intent extras, and the current
 * comment is read from UserData, where line breaks are stored as the marker "(%*)" and turned back
 * into newlines for editing. On OK, the comment is either saved or, when the whole entry would be
 * empty, the entry is deleted by another cloud function. UserData is changed and RESULT_OK
 * returned only after the server call succeeds.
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
import java.util.Map;

public class AddCommentActivity extends Activity {
    TextView t_comment;
    private String nametilt;
    private String text_comment;
    private String id_monet = "";
    private String id_user = "";
    private String id_razdel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        id_monet = getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
        id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        id_user = getIntent().getStringExtra("an.osintsev.worldbons.id_user");
        MyList list = new MyList();
        // list.comment is read and replace is called on it at once, so the entry for id_monet and
        // its comment must be present in UserData.
        list = UserData.GetMapBons(id_monet);
        t_comment = (TextView) findViewById(R.id.e_comment);
        text_comment=list.comment;
        nametilt = getIntent().getStringExtra("an.osintsev.worldbons.name_monet");
        t_comment.setText(text_comment.replace("(%*)", "\n"));
        setTitle(nametilt);
    }

    public void button_Click(View view) {
        final Intent answerInent = new Intent();
        switch (view.getId()) {
            case R.id.com_cancel:
                finish();
                break;
            case R.id.com_ok:
                // Empty text for an id that has no entry in UserData means there is nothing to
                // save or delete, so the screen closes without setting a result.
                if (t_comment.getText().toString().equals("") && !UserData.ExistMapBons(id_monet))
                    finish();
                else {
                    MyList list2 = new MyList();
                    list2 = UserData.GetMapBons(id_monet);
                    // An entry whose comment would be empty and whose seria, revers, avers, count
                    // and raznovid are all empty or zero holds nothing, so the record is removed
                    // on the server instead of getting an empty comment; for example count 1 with
                    // empty text still goes to the save branch.
                    if (t_comment.getText().toString().equals("") && list2.seria.equals("") && list2.revers.equals("") && list2.avers.equals("") && list2.count == 0 && list2.raznovid == 0) {
                        //удаляем всю запись
                        Map<String, String> params = new HashMap<>();
                        params.put(getResources().getString(R.string.id_bon), id_monet);
                        params.put(getResources().getString(R.string.id_user), id_user);
                        // The key value is DeCode.decode applied to the keyRead resource with
                        // characters 10 to 19 of default_web_client_id, so that string must be at
                        // least 20 characters long.
                        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
                        final ProgressDialog WaitingDialog = ProgressDialog.show(this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
                        // The cloud function name is itself obtained by decoding a resource string
                        // with keyDeCode.
                        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.DeleteRes), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                            public void done(Integer res_id, ParseException e) {
                                if (WaitingDialog != null)
                                    WaitingDialog.dismiss();
                                // On failure the dialog closes but the activity stays open with
                                // the text intact for a retry, and local data is unchanged.
                                if (e != null) {
                                    Toast.makeText(AddCommentActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(AddCommentActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                    UserData.DeleteMapBons(id_monet);
                                    // answerInent carries no extras; RESULT_OK only tells the
                                    // caller that the data changed.
                                    setResult(RESULT_OK, answerInent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put(getResources().getString(R.string.id_bon), id_monet);
                        params.put(getResources().getString(R.string.id_user), id_user);
                        // Newlines are turned back into "(%*)" before sending, matching how the
                        // comment is decoded in onCreate.
                        params.put(getResources().getString(R.string.data_comment), t_comment.getText().toString().replace("\n", "(%*)"));
                        params.put(getResources().getString(R.string.id_razdel), id_razdel);
                        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
                        final ProgressDialog WaitingDialog = ProgressDialog.show(this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
                        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSavecomment), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                            public void done(Integer res_id, ParseException e) {
                                if (WaitingDialog != null) {
                                    WaitingDialog.dismiss();
                                }
                                if (e != null) {
                                    Toast.makeText(AddCommentActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(AddCommentActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                    // The entry is read again and only its comment replaced, so
                                    // the other fields in UserData stay as they are.
                                    MyList list2 = new MyList();
                                    list2 = UserData.GetMapBons(id_monet);
                                    list2.comment = t_comment.getText().toString().replace("\n", "(%*)");
                                    UserData.AddMapBons(id_monet, list2);
                                    setResult(RESULT_OK, answerInent);
                                    finish();
                                }
                            }
                        });
                    }
                }
                break;
        }
    }
}
