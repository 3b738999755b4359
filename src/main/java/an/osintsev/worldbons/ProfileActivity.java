/*
 * Profile screen that shows whether a user is signed in through Parse or through Firebase with a
 * Google account, and signs them in or out. onStart chooses the logged-in or logged-out view. The
 * logged-in path fills name and email, queries the author role to decide whether the edit-mode
 * switch is shown, and asks a cloud function for the subscription flag kept in UserData. The
 * edit-mode flag lives both in shared preferences and in the mode field; the logged-out path and a
 * missing role both reset it to false. Google sign-in returns through the result launcher into
 * firebaseAuthWithGoogle, which redraws the screen when it completes.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ui.login.ParseLoginBuilder;

import java.util.HashMap;

public class ProfileActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView titleTextView, emailTextView, nameTextView, version;
    private Switch edite_mode;
    private Button loginOrLogoutButton;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private LinearLayout login_google;
    /**
     * In-memory copy of the edit-mode preference. Every change to it here is paired with a
     * savemode call.
     */
    boolean mode = false;
    /**
     * Settings file mymainsettings; the edit-mode key name comes from the
     * APP_PREFERENCES_EDITEMODE resource.
     */
    private SharedPreferences mSettings;

    private static final int RC_SIGN_IN = 9111;

    /**
     * Registered as a field initializer, which is before the activity starts, as the result API
     * requires. Any result other than RESULT_OK, such as a cancelled sign-in, leaves the screen
     * unchanged.
     */
    private ActivityResultLauncher<Intent> LoginGoogleActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if(result.getResultCode() == Activity.RESULT_OK){
                    // Результат возвращается из запущенного действия.
                    // заняться, если пользователь завершил вход.
                    Intent intent = result.getData();
                    // Пользователь успешно вошел в систему, и мы можем декодировать
                    // информация об учетной записи для аутентификации с помощью Firebase
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    try{
                        // Google Sign In был успешным, аутентификация с Firebase
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        firebaseAuthWithGoogle(account);
                    }catch(ApiException e){
                        // Google Sign In не удалось, обновите пользовательский интерфейс соответствующим образом
                        Log.e("Profile", "Google sign in failed", e);
                        showProfileLoggedOut();
                    }
                }
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Enables the Up arrow; its clicks arrive in onOptionsItemSelected as android.R.id.home.
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        mSettings = this.getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
        // The restored value is put on the switch before its listener is attached, so that
        // setChecked does not write back to preferences.
        mode = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_EDITEMODE), false);


        login_google = findViewById(R.id.login_google);

        titleTextView = findViewById(R.id.profile_title);
        emailTextView = findViewById(R.id.profile_email);
        nameTextView = findViewById(R.id.profile_name);
        version = findViewById(R.id.version);
        version.setText(getResources().getString(R.string.version_name));
        edite_mode = findViewById(R.id.switchedite);
        loginOrLogoutButton = findViewById(R.id.login_or_logout_button);
        titleTextView.setText(R.string.profile_title_logged_in);
        // Hidden until InfoRole finds the author role.
        edite_mode.setVisibility(View.INVISIBLE);
        edite_mode.setChecked(mode);

        if(edite_mode != null) {
            edite_mode.setOnCheckedChangeListener(this);
        }

        // Настроить кнопки входа и выхода
        loginOrLogoutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((ParseUser.getCurrentUser() == null)&&(FirebaseAuth.getInstance().getCurrentUser() == null)) {//ещё не залогинились
                            // The Parse login screen runs as an ordinary activity. When it
                            // returns, onStart redraws this screen for the new session.
                            ParseLoginBuilder builder = new ParseLoginBuilder(ProfileActivity.this);
                            startActivity(builder.build());
                        }else {
                            if(ParseUser.getCurrentUser() != null) ParseUser.logOut();//разлогинились
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                // so that the next Google sign-in lets the user choose the account
                                mGoogleSignInClient.signOut();
                            }
                            // showProfileLoggedOut clears UserData again and also drops the
                            // subscription flag and edit mode.
                            UserData.ClearData();
                            showProfileLoggedOut();
                        }
                    }
                });

        // Настраиваем Google Sign In
        // Включите идентификатор клиента по умолчанию (определен google-services.json)
        // и просить пользователя рассказать нам, кто он
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // The listener does nothing. It is added here and removed in onDestroy, so the two calls
        // must stay paired.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

            }
        };
        FirebaseAuth.getInstance().addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onDestroy() {
        FirebaseAuth.getInstance().removeAuthStateListener(mAuthListener);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change is persisted at once. This includes setChecked calls made in code after the
        // listener is attached, when they change the value.
        mode = isChecked;
        savemode(mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home){
            // Up behaves exactly like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Runs on first show and on every return, including from the Parse login screen. A Parse
        // session takes precedence over a Firebase one.
        super.onStart();

        // покажите соответствующее состояние входа в пользовательский интерфейс
        if (ParseUser.getCurrentUser() != null) {
            showProfileLoggedIn();
        } else {
            if(FirebaseAuth.getInstance().getCurrentUser() != null){
                    showProfileLoggedIn();
            }else{
                showProfileLoggedOut();
            }
        }

    }

    /**
     * Parse data wins when both sessions exist. A null name or email leaves the previous text in
     * place. InfoRole and CheckUser both start background calls, so role and subscription results
     * arrive later.
     */
    private void showProfileLoggedIn() {
        titleTextView.setText(R.string.profile_title_logged_in);

        String email = "";
        String name = "";
        if(ParseUser.getCurrentUser() != null) {
            email = ParseUser.getCurrentUser().getEmail();
            name = ParseUser.getCurrentUser().getString("name");
        }else{
            if(FirebaseAuth.getInstance().getCurrentUser() != null){
                email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
            }
        }
        login_google.setVisibility(View.GONE);
        if (name != null) {
            nameTextView.setText(name);
        }
        if (email != null) {
            emailTextView.setText(email);
        }
        loginOrLogoutButton.setText(R.string.profile_logout_button_label);
        InfoRole();
        CheckUser();
    }

    private void CheckUser(){
        // With no session at all, it returns before any call and leaves the subscription flag
        // unchanged.
        if((ParseUser.getCurrentUser() == null)&&(FirebaseAuth.getInstance().getCurrentUser() == null))return;

        HashMap<String, Object> params = new HashMap<>();
        // The user id parameter is the Parse objectId, or the Firebase uid when there is no Parse
        // user.
        if(ParseUser.getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
        }else{
            if(FirebaseAuth.getInstance().getCurrentUser() != null){
                params.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
            }
        }
        // Same key derivation as the detail screen: DeCode.decode on keyRead with characters 10
        // through 19 of the web client id.
        params.put(getResources().getString(R.string.keycloud),
                DeCode.decode(getResources().getString(R.string.keyRead),
                        getString(R.string.default_web_client_id).substring(10,20)));

        ParseCloud.callFunctionInBackground(
                DeCode.decode(getResources().getString(R.string.UserSubscription),
                        getResources().getString(R.string.keyDeCode)),
                params, new FunctionCallback<Boolean>() {
                    public void done(Boolean ret, ParseException e) {


                        // On success the returned value becomes the subscription flag; any error
                        // sets it to false.
                        if (e == null) {
                            UserData.SetSub(ret);
                        }else{// Произошла какая-то ошибка
                            UserData.SetSub(false);
                        }
                    }
                }
        );
    }

    /**
     * Resets to the signed-out state: clears the text fields and shows the Google button. It
     * forces edit mode off in preferences, the field and the switch, then clears UserData
     * including the subscription flag. If the switch was checked, setChecked(false) also fires
     * onCheckedChanged, which saves false a second time.
     */
    private void showProfileLoggedOut() {
        titleTextView.setText(R.string.profile_title_logged_out);
        emailTextView.setText("");
        nameTextView.setText("");
        login_google.setVisibility(View.VISIBLE);
        loginOrLogoutButton.setText(R.string.profile_login_button_label);
        savemode(false);
        mode = false;
        edite_mode.setChecked(mode);
        edite_mode.setVisibility(View.INVISIBLE);
        UserData.ClearData();
        UserData.SetSub(false);
    }


    /**
     * Looks for a _Role named by role_autor whose users relation contains the current Parse user.
     * getFirstInBackground gives a null object both when nothing matches and on error, and both
     * cases hide the switch.
     */
    private void InfoRole() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_Role");
        query.whereEqualTo("name", getResources().getString(R.string.role_autor));
        query.whereEqualTo("users", ParseUser.getCurrentUser());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (object == null) {
                    edite_mode.setVisibility(View.INVISIBLE);
                    // Edit mode left on from before is switched off, so a user without the role
                    // cannot keep it.
                    if(mode) {
                        savemode(false);
                        mode = false;
                        edite_mode.setChecked(mode);
                    }
                    // Что-то пошло не так.
                } else {
                    edite_mode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void savemode(boolean val){
        SharedPreferences.Editor ed = mSettings.edit();
        ed.putBoolean(getResources().getString(R.string.APP_PREFERENCES_EDITEMODE), val);
        // commit writes synchronously and returns whether it succeeded; that return value is
        // ignored here.
        ed.commit();
    }


    /**
     * Exchanges the Google ID token for a Firebase credential, with a null access token. The
     * listener is tied to this activity and is dropped if the activity stops before completion.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {//попытка входа удалась
                            showProfileLoggedIn();
                            // Tells a caller that started this screen for a result that sign-in
                            // succeeded.
                            setResult(Activity.RESULT_OK);
                        } else {
                            // Если вход не выполнен, отобразить сообщение пользователю.
                            Log.e("Profile", "signInWithCredential:failure", task.getException());
                            showProfileLoggedOut();
                        }

                        // The progress dialog is hidden on both outcomes.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Launched through the registered launcher, so the result reaches the callback defined above.
     */
    public void ClickGoogle(View v) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        LoginGoogleActivityResultLauncher.launch(signInIntent);
    }
}
