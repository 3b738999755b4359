/*
 * Shows the signed-in user's name and email, taken from the Parse user if there is one and
 * otherwise from the Firebase user. When both an id and an email are known, it sets up the WebView
 * and asks a Parse cloud function whether the user has a subscription. The answer is stored
 * through UserData.SetSub. True closes the activity, false loads a web page built from the id and
 * email, and an error shows an alert. Uid, email and picView are filled in onCreate before
 * CheckUser runs, and LoadUrl reads all three afterwards. Links in the page that are not http or
 * https are passed to the system as ACTION_VIEW intents.
 */
package an.osintsev.worldbons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;


public class Full2 extends AppCompatActivity {

    private TextView emailTextView,nameTextView;
    /**
     * Stays "" when nobody is signed in, and the check in onCreate then skips the WebView setup
     * and the cloud call.
     */
    private String Uid="";
    private String email="";
    private WebView picView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_yandex);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        emailTextView = ((TextView) findViewById(R.id.profile_email));
        nameTextView = ((TextView) findViewById(R.id.profile_name));
        String name = "";

        // A Parse session takes precedence over Firebase. If neither user exists, name stays ""
        // and email and Uid keep their "" defaults.
        if (ParseUser.getCurrentUser() != null) {
            email=ParseUser.getCurrentUser().getEmail();
            name = ParseUser.getCurrentUser().getString("name");
            Uid = ParseUser.getCurrentUser().getObjectId();
        } else if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
            name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
            Uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        if (name!=null) nameTextView.setText(name);
        // A null email is replaced by "" so that the equals check below does not fail on null.
        if (email!=null) emailTextView.setText(email); else email = "";

        // Both the id and the email are required. Otherwise the WebView is never configured or
        // loaded, and only the two labels are filled.
        if (!Uid.equals("") && !email.equals("")) {
            picView = (WebView) findViewById(R.id.webyandex);
            picView.setWebViewClient(new MyWebViewClient());
            // Colour value 0 is fully transparent ARGB, so the layout behind the WebView shows
            // through.
            picView.setBackgroundColor(0);
            WebSettings webSettings = picView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(true);
            // With LOAD_NO_CACHE, each load fetches the page again instead of reusing the WebView
            // cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            CheckUser();
        }
    }

    /**
     * Re-reads the sign-in state with the same Parse-before-Firebase order as onCreate, instead of
     * using the stored Uid. The result decides whether the screen closes or shows the page.
     */
    private void CheckUser() {

        if (ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser()!=null){

            // определяем подписку и отправляем Uid на сервер
            HashMap<String, String> map_param = new HashMap<>();
            if (ParseUser.getCurrentUser() != null) {
                map_param.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
            } else if (FirebaseAuth.getInstance().getCurrentUser()!=null){
                map_param.put(getResources().getString(R.string.id_user),FirebaseAuth.getInstance().getCurrentUser().getUid());
            }

            // The second argument to DeCode.decode is substring(10,20) of default_web_client_id,
            // which is the ten characters at indices 10 through 19.
            map_param.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));

            // The name of the cloud function is not stored as plain text. It is produced at run
            // time by DeCode.decode from two string resources.
            ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSubscription),getResources().getString(R.string.keyDeCode)), map_param, new FunctionCallback<Boolean>() {
                public void done(Boolean flag, ParseException e) {
                    if (e == null) {
                        // The subscription state is recorded before branching. A subscribed user
                        // has no use for this screen, so it finishes; anyone else gets the page.
                        UserData.SetSub(flag);
                        if (flag) Full2.this.finish();
                        else LoadUrl();
                    } else {
                        // On failure the subscription is recorded as false and the error message
                        // is shown, and no page is loaded.
                        UserData.SetSub(false);
                        MyCode.alert_error(e.getMessage(), Full2.this);
                    }
                }
            });

        }
    }

    /**
     * Appends the stored id and email as query parameters to the yandex_sms resource. For example,
     * resource R, Uid "U1" and email "e1" give R + "?data=U1&mail=e1". Any Throwable is caught and
     * shown in a long toast on the UI thread.
     */
    private void LoadUrl(){


        try {

            String str_data = getResources().getString(R.string.yandex_sms)+"?data="+Uid+"&mail="+email;
            picView.loadUrl(str_data);

        } catch (final Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Full2.this, "Error: "+ e.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow enabled in onCreate acts like Back. All other items go to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has two overloads. Newer Android versions (API 24 and up) call the WebResourceRequest one
     * and older ones call the String one, and both apply the same scheme rule.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl() != null) {
                String url = request.getUrl().toString();
                // A non-web scheme is handed to whatever app handles ACTION_VIEW. Returning true
                // keeps the WebView from trying to load it, even when no app accepts it and the
                // exception is ignored.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // nop
                    }

                    return true;
                }
            }
            // Returning false for http and https links, or a null URL, lets the WebView load them
            // itself.
            return false;
        }
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // nop
                    }

                    return true;
                }
            }
            return false;
        }

    }

}
