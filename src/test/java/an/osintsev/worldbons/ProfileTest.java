/*
 * Exercises signing in and out, the author switch, the settings switches and the About screen
 * under Robolectric against a Parse backend. Tests start the app through AppTest and open Profile
 * from main's login menu item with openProfile. Each Profile controller is kept in profiles so it
 * can be stopped and restarted around the login screen and destroyed in closeProfiles after the
 * test. item builds the options menu off screen so titles can be read and items selected, and
 * submit fills ParseLoginActivity's fields by tag. closeProfiles also resets the night mode, which
 * is process-wide and changed by the dark-mode test.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ui.login.ParseLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProfileTest extends AppTest {

    /**
     * Every Profile opened by openProfile, kept so that closeProfiles can take each one down after
     * the test.
     */
    private final List<ActivityController<ProfileActivity>> profiles = new ArrayList<>();

    @After
    public void closeProfiles() {
        // Controllers are taken down in lifecycle order. The night mode is reset because
        // AppCompatDelegate's default is static and would otherwise carry into the next test.
        for (ActivityController<ProfileActivity> profile : profiles) profile.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    static MenuItem item(MainActivity main, int id) {
        // A MenuBuilder stands in for the action bar menu. Calling onCreateOptionsMenu and then
        // onPrepareOptionsMenu gives the items their current titles, such as the login item
        // showing the username.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** Main's login item opens Profile; its controller is kept to take it through stop and restart. */
    private ActivityController<ProfileActivity> openProfile(MainActivity main) {
        main.onOptionsItemSelected(item(main, R.id.login));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the new Profile through create, start and resume.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, next).setup();
        profiles.add(profile);
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences settings(Activity activity) {
        // The private preferences file from which the tests read the app's stored switches.
        return activity.getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
    }

    /** Fills the login screen (the name is for sign-up) and taps the button with the given tag. */
    static void submit(ParseLoginActivity login, String username, String password, String email, String name, String button) {
        // Fields are found by tag in the window's decor view. Sign-in passes empty email and name,
        // which only sign-up uses.
        View screen = login.getWindow().getDecorView();
        ((EditText) screen.findViewWithTag("username")).setText(username);
        ((EditText) screen.findViewWithTag("password")).setText(password);
        ((EditText) screen.findViewWithTag("email")).setText(email);
        ((EditText) screen.findViewWithTag("name")).setText(name);
        screen.findViewWithTag(button).performClick();
    }

    @Test
    public void signUpSignOutAndSignInThroughTheLoginScreen() {
        MainActivity main = startApp();
        ActivityController<ProfileActivity> controller = openProfile(main);
        ProfileActivity profile = controller.get();
        assertEquals("You are not logged in", text(profile, R.id.profile_title));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.login_google).getVisibility());

        String name = "login" + System.nanoTime();
        profile.findViewById(R.id.login_or_logout_button).performClick();
        ParseLoginActivity login = follow(profile, ParseLoginActivity.class);
        // Profile is paused and stopped while the login screen is in front, as the system would
        // do, so restart().resume() later lets it redraw for the new user.
        controller.pause().stop();
        submit(login, name, "secret", name + "@example.com", "Vera " + name, "signup");
        waitFor("the sign-up", login::isFinishing);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        controller.restart().resume();
        assertEquals("You are logged in as:", text(profile, R.id.profile_title));
        assertEquals("Vera " + name, text(profile, R.id.profile_name));
        assertEquals(name + "@example.com", text(profile, R.id.profile_email));
        assertEquals("Log out", text(profile, R.id.login_or_logout_button));
        assertEquals(View.GONE, profile.findViewById(R.id.login_google).getVisibility());
        // After sign-in, main's login item takes the username as its title.
        assertEquals(name, item(main, R.id.login).getTitle().toString());

        profile.findViewById(R.id.login_or_logout_button).performClick();
        assertNull(ParseUser.getCurrentUser());
        assertEquals("You are not logged in", text(profile, R.id.profile_title));
        // Logging out clears the shown email as well as the title.
        assertEquals("", text(profile, R.id.profile_email));
        assertEquals("Log in", item(main, R.id.login).getTitle().toString());

        // A wrong password leaves the user signed out on the login screen; the right one signs in.
        profile.findViewById(R.id.login_or_logout_button).performClick();
        ParseLoginActivity again = follow(profile, ParseLoginActivity.class);
        TextView status = again.getWindow().getDecorView().findViewWithTag("status");
        submit(again, name, "wrong", "", "", "login");
        // The wait ends once the status no longer starts with "Logging in", meaning the attempt is
        // over. The screen stays open with no user.
        waitFor("the refusal", () -> !status.getText().toString().startsWith("Logging in"));
        assertNull(ParseUser.getCurrentUser());
        assertFalse(again.isFinishing());
        submit(again, name, "secret", "", "", "login");
        waitFor("the sign-in", again::isFinishing);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        assertEquals(name, item(main, R.id.login).getTitle().toString());
    }

    @Test
    public void googleSignInSignsInToFirebaseAndAFailedOneLeavesTheUserOut() {
        MainActivity main = startApp();
        ProfileActivity profile = openProfile(main).get();
        // The tappable sign-in button is the first child of the login_google container.
        Button google = (Button) ((ViewGroup) profile.findViewById(R.id.login_google)).getChildAt(0);

        google.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(profile).getNextStartedActivityForResult();
        // A RESULT_OK answer that carries no account signs nobody in, and the profile stays signed
        // out.
        shadowOf(profile).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("You are not logged in", text(profile, R.id.profile_title));

        // The account a Google sign-in screen returns; play-services-auth builds it only through its
        // obfuscated factory zaa(id, idToken, email, displayName, givenName, familyName, photo, expiry, obfuscatedId, scopes).
        String claims = "{\"email\":\"ann@example.com\",\"name\":\"Ann Lee\"}";
        // The token is three dot-joined parts. Its middle part is the claims JSON,
        // base64url-encoded without padding, and the two outer parts are fixed.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1001", idToken, "ann@example.com", "Ann Lee",
                "Ann", "Lee", null, 0L, "1001", new HashSet<>());
        google.performClick();
        signIn = shadowOf(profile).getNextStartedActivityForResult();
        // The account is returned to Profile under the googleSignInAccount extra, the same way the
        // sign-in screen would return it.
        shadowOf(profile).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        waitFor("the Firebase sign-in", () -> text(profile, R.id.profile_email).equals("ann@example.com"));
        assertEquals("Ann Lee", text(profile, R.id.profile_name));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // A Google sign-in is shown on the login item as the email followed by "(G)".
        assertEquals("ann@example.com(G)", item(main, R.id.login).getTitle().toString());
    }

    @Test
    public void onlyAnAuthorSeesTheAuthorSwitchAndItWritesThePreference() throws Exception {
        // The first startApp sets up Parse so that signUp can run. The second start then sees the
        // new user as current.
        startApp();
        String editMode = "edite_mode";
        ParseUser plain = signUp();
        MainActivity main = startApp();
        // Author mode left on from before: a user outside the role gets it turned off and no switch.
        settings(main).edit().putBoolean(editMode, true).commit();
        ProfileActivity profile = openProfile(main).get();
        // With true as the default, the wait only ends once false has actually been stored by the
        // role check.
        waitFor("the role check", () -> !settings(profile).getBoolean(editMode, true));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.switchedite).getVisibility());

        // A second signUp makes a new current user, and AppTest's makeAuthor puts it in the author
        // role before Profile is opened again.
        ParseUser author = signUp();
        makeAuthor(author);
        ProfileActivity authorProfile = openProfile(main).get();
        CompoundButton toggle = authorProfile.findViewById(R.id.switchedite);
        // The switch becomes visible only after the asynchronous role check succeeds.
        waitFor("the author switch", () -> toggle.getVisibility() == View.VISIBLE);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(settings(authorProfile).getBoolean(editMode, false));
        toggle.performClick();
        // Here too, true is the default, so only a stored false passes.
        assertFalse(settings(authorProfile).getBoolean(editMode, true));
    }

    @Test
    public void settingsSwitchesPersistAndDarkModeSwitchesTheTheme() {
        MainActivity main = startApp();
        main.onOptionsItemSelected(item(main, R.id.settings));
        Settings settings = follow(main, Settings.class);
        CompoundButton dark = settings.findViewById(R.id.switch_dark);
        CompoundButton sortYear = settings.findViewById(R.id.switch_sort_year);
        assertFalse(dark.isChecked());
        assertFalse(sortYear.isChecked());
        dark.performClick();
        sortYear.performClick();
        // The dark switch applies night mode at once, and both switches write their preference.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(settings(settings).getBoolean("dark_mode", false));
        assertTrue(settings(settings).getBoolean("sort_year", false));

        // The next start reads both back: the theme from Splash, the switches on a new Settings.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        main = startApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        main.onOptionsItemSelected(item(main, R.id.settings));
        settings = follow(main, Settings.class);
        dark = settings.findViewById(R.id.switch_dark);
        assertTrue(dark.isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_sort_year)).isChecked());
        // Turning dark mode off applies at once and stores false.
        dark.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(settings(settings).getBoolean("dark_mode", true));
    }

    @Test
    public void aboutShowsTheCountOfBanknotesOnTheServer() throws Exception {
        startApp();
        signUp();
        MainActivity main = CatalogueTest.catalogue(this);
        // whereExists on objectId matches every row, so this count is the total number of
        // banknotes on the server.
        int bons = ParseQuery.getQuery("Bons").whereExists("objectId").count();
        main.onOptionsItemSelected(item(main, R.id.mhelp));
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.textBoneInBase).getVisibility());
        assertEquals("Banknotes in the catalogue: " + bons, text(about, R.id.textBoneInBase));

        // butapp starts an ACTION_VIEW intent whose data is the clickapp string parsed as a URI.
        about.findViewById(R.id.butapp).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(about.getString(R.string.clickapp)), link.getData());
    }
}
