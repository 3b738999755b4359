package an.osintsev.worldbons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.ParseException;
import com.parse.ParseTestAccess;
import com.parse.ParseUser;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user starts it: SplashActivity first, against the local server in stubs/server.
 * Every test shares this one configuration, so the native library loads once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpHost() {
        Robolectric.setupContentProvider(PicassoProvider.class, "an.osintsev.worldbons.com.squareup.picasso");
    }

    @After
    public void tearDownHost() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        ParseTestAccess.reset();
        // the app keeps subscription flags in statics, and the Play one never clears itself
        UserData.SetSub(false);
        try {
            java.lang.reflect.Field google = UserData.class.getDeclaredField("subscription_google");
            google.setAccessible(true);
            google.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up on the server (after startApp, which initializes Parse) and keeps it signed in. */
    protected ParseUser signUp() throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername("user" + System.nanoTime());
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    /** Test code only: gives the user a subscription record on the server. */
    protected void subscribe(ParseUser user) throws IOException {
        master("POST", "classes/Subscription", "{\"id_user\":\"" + user.getObjectId() + "\",\"active\":true}");
    }

    /** Puts the user in the author role. */
    protected void makeAuthor(ParseUser user) throws Exception {
        Process make = new ProcessBuilder("node", "stubs/server/make-author.js", user.getUsername()).inheritIO().start();
        if (make.waitFor() != 0) throw new AssertionError("make-author failed");
    }

    /** A REST call to the local server with the master key. */
    protected static void master(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "worldbons");
        c.setRequestProperty("X-Parse-Master-Key", "worldbonsMasterKey");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 300) throw new IOException(method + " " + path + ": " + c.getResponseCode());
    }

    /** Starts the launcher activity and follows it to the catalogue. */
    protected MainActivity startApp() {
        SplashActivity splash = start(SplashActivity.class, null);
        return start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes a started activity as the system does: pause, stop, destroy. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                started.remove(controller);
                controller.pause().stop().destroy();
                return;
            }
        }
        throw new AssertionError(activity + " was not started here");
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return start(type, next);
    }

    /** Runs the main looper until the condition holds: the SDK posts its callbacks there. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
