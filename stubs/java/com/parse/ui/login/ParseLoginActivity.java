// Stand-in for the Parse login UI (replaces ParseUI-Login, not served by Maven Central): a login screen built in code that logs in or signs up a ParseUser on the server and returns RESULT_OK.
package com.parse.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;

/** Views carry the tags "username", "password", "email", "name", "login", "signup" and "status". */
public class ParseLoginActivity extends Activity {
    private EditText username;
    private EditText password;
    private EditText email;
    private EditText name;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        username = field("username", "Username", InputType.TYPE_CLASS_TEXT);
        password = field("password", "Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        email = field("email", "Email (to sign up)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = field("name", "Name (to sign up)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        Button login = button("login", "Log in");
        Button signup = button("signup", "Sign up");
        status = new TextView(this);
        status.setId(View.generateViewId());
        status.setTag("status");

        layout.addView(username);
        layout.addView(password);
        layout.addView(email);
        layout.addView(name);
        layout.addView(login);
        layout.addView(signup);
        layout.addView(status);
        setContentView(layout);

        login.setOnClickListener(v -> {
            status.setText("Logging in...");
            // The fields go to the server as typed, empty ones included, while the ParseUI login
            // screen first refuses an empty username or password itself.
            ParseUser.logInInBackground(username.getText().toString(), password.getText().toString(),
                    (user, e) -> done(e));
        });
        signup.setOnClickListener(v -> {
            status.setText("Signing up...");
            ParseUser user = new ParseUser();
            user.setUsername(username.getText().toString());
            user.setPassword(password.getText().toString());
            String mail = email.getText().toString();
            if (!mail.isEmpty()) {
                user.setEmail(mail);
            }
            user.put("name", name.getText().toString());
            // Sign-up happens on this same screen, while ParseUI opens a separate sign-up form
            // that also asks to confirm the password.
            user.signUpInBackground(this::done);
        });
    }

    private void done(ParseException e) {
        if (e == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            status.setText(e.getMessage());
        }
    }

    private EditText field(String tag, String hint, int inputType) {
        EditText view = new EditText(this);
        view.setId(View.generateViewId());
        view.setTag(tag);
        view.setHint(hint);
        view.setInputType(inputType);
        return view;
    }

    private Button button(String tag, String text) {
        Button view = new Button(this);
        view.setId(View.generateViewId());
        view.setTag(tag);
        view.setText(text);
        return view;
    }
}
