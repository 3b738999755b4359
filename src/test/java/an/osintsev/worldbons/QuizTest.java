/*
 * Robolectric tests of the banknote quiz against a local Parse server. One test signs a player up
 * through the login screens, plays to three mistakes and checks the saved score and both
 * leaderboard tabs. Another fills Picasso's cache so the pre-game ad appears and grants a fourth
 * life, and a third checks the question countdown across Up and closing. openQuiz starts the quiz
 * from the main menu, nextQuestion taps Next and reads the right country from the reverse the
 * activity holds, and answer taps a button by its text. query reads server records over REST, and
 * settle polls while advancing the main looper's clock.
 */
package an.osintsev.worldbons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseUser;
import com.parse.ui.login.ParseLoginActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public class QuizTest extends AppTest {

    @Test
    public void aGameScoresRightAnswersEndsAtTheThirdMistakeAndPutsTheSignedInPlayerOnTheLeaderboard() throws Exception {
        // The sign-up goes the way a user would: from the main menu to the profile screen, then to
        // the Parse login activity.
        MainActivity main = CatalogueTest.catalogue(this);
        main.onOptionsItemSelected(ProfileTest.item(main, R.id.login));
        ProfileActivity profile = follow(main, ProfileActivity.class);
        profile.findViewById(R.id.login_or_logout_button).performClick();
        ParseLoginActivity login = follow(profile, ParseLoginActivity.class);
        // The nanoTime suffix keeps the username unique, so repeated runs against the same server
        // don't collide.
        String username = "player" + System.nanoTime(), name = "Player " + username;
        ProfileTest.submit(login, username, "secret", "", name, "signup");
        waitFor("the sign-up", login::isFinishing);
        ParseUser user = ParseUser.getCurrentUser();
        String lastMonth = "Last month " + System.nanoTime();
        // A score written straight to the server with the previous UTC year-month as its period
        // should appear only under the second leaderboard tab.
        master("POST", "classes/QuizScore", "{\"id_user\":\"someone\",\"user_name\":\"" + lastMonth
                + "\",\"score\":40,\"period\":\"" + YearMonth.now(ZoneOffset.UTC).minusMonths(1) + "\"}");
        QuizeActivity quiz = openQuiz(main);
        TextView score = quiz.findViewById(R.id.tscore);

        String right = nextQuestion(quiz);
        List<String> shown = new ArrayList<>();
        for (TextView answer : answers(quiz)) shown.add(answer.getText().toString());
        // Four distinct answers are required, one of them the right country, and all of them taken
        // from the catalogue's country list.
        assertEquals(4, new HashSet<>(shown).size());
        assertTrue(shown + " has " + right, shown.contains(right));
        assertTrue(CatalogueTest.countries(main).containsAll(shown));
        // Only the sign of the points is asserted; the value read back is then reused to check
        // that the mistakes, the end dialog and the leaderboard leave it unchanged.
        answer(quiz, right, true);
        int points = Integer.parseInt(score.getText().toString());
        assertTrue("points for a quick right answer: " + points, points > 0);

        // Three wrong answers in a row add nothing to the score. The third one ends the game, so
        // Next stays hidden and the result dialog shows the points kept.
        for (int mistake = 1; mistake <= 3; mistake++) {
            answer(quiz, nextQuestion(quiz), false);
            assertEquals(String.valueOf(points), score.getText().toString());
        }
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.b_next).getVisibility());
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertEquals("Your score: " + points, ((TextView) end.findViewById(android.R.id.message)).getText().toString());
        // The score reaches the server asynchronously, so this polls the user's QuizScore row
        // until it holds the same points; savedScore gives -1 while no row exists.
        settle("the saved score", () -> savedScore(user) == points);

        // The quiz's own options menu leads to the leaderboard.
        MenuBuilder menu = new MenuBuilder(quiz);
        quiz.onCreateOptionsMenu(menu);
        quiz.onOptionsItemSelected(menu.findItem(R.id.merecord));
        RecordActivity record = follow(quiz, RecordActivity.class);
        // The first tab lists this month only. The wait lasts until the player's row is there and
        // last month's seeded row is absent, because both depend on the server's answer.
        settle("this month's leaderboard", () -> row(record, name) != null && row(record, lastMonth) == null);
        View mine = row(record, name);
        assertEquals(String.valueOf(points), ((TextView) mine.findViewById(R.id.textrecord)).getText().toString());
        // The signed-in player's own row is marked by the NoSelectTab colour as its background.
        assertEquals(record.getResources().getColor(R.color.NoSelectTab),
                ((ColorDrawable) mine.findViewById(R.id.main_lay).getBackground()).getColor());
        // The first row of the current month carries the prize countdown as two-digit days, hours
        // and minutes, for example "Prize in: 05d 13h 42m".
        TextView countdown = rows(record).get(0).findViewById(R.id.txt_time_end);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("Prize in: \\d\\dd \\d\\dh \\d\\dm"));

        ((TabLayout) record.findViewById(R.id.zagolovok)).getTabAt(1).select();
        // Selecting the second tab switches to last month: the seeded score of 40 appears, the new
        // player does not, and the first row has no countdown.
        settle("last month's leaderboard", () -> row(record, lastMonth) != null);
        assertEquals("40", ((TextView) row(record, lastMonth).findViewById(R.id.textrecord)).getText().toString());
        assertEquals(null, row(record, name));
        assertEquals(View.GONE, rows(record).get(0).findViewById(R.id.txt_time_end).getVisibility());

        // The click's work is posted, so the looper is idled before checking that OK on the end
        // dialog finishes the quiz.
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void theAdBeforeTheGameGivesAnExtraLifeForAFourthMistake() throws Exception {
        QuizeActivity quiz = openQuiz(CatalogueTest.catalogue(this));
        // A returning player: the seed's reverses are in Picasso's memory cache already, so each question shows at once.
        JSONArray bons = query("Bons", new JSONObject().put("revers", new JSONObject().put("$regex", "^http://127\\.0\\.0\\.1:1337/img/")));
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < bons.length(); i++) {
            // Picasso's cache key includes the transformation, so the same transformation is
            // applied here. Both success and error count as done, so one failed image can't stall
            // the wait.
            Picasso.get().load(bons.getJSONObject(i).getString("revers")).transform(new CropSquareTransformation()).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    done.incrementAndGet();
                }

                @Override
                public void onError(Exception e) {
                    done.incrementAndGet();
                }
            });
        }
        // settle advances the looper clock, which Picasso's batched callbacks need before the
        // counter can reach the total.
        settle("the cached reverses", () -> done.get() == bons.length());
        View life = quiz.findViewById(R.id.foto_life);
        View fourth = quiz.findViewById(R.id.error4);
        // The ad's life icon has to show up first; until it is tapped, the fourth-mistake marker
        // stays hidden.
        settle("the ad", () -> life.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, fourth.getVisibility());
        life.performClick();
        // Tapping the icon grants the life: the fourth marker appears and the icon hides.
        settle("the extra life", () -> fourth.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, life.getVisibility());

        // With four lives, three mistakes leave Next visible and only the fourth ends the game.
        for (int mistake = 1; mistake <= 3; mistake++) {
            answer(quiz, nextQuestion(quiz), false);
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.b_next).getVisibility());
        }
        answer(quiz, nextQuestion(quiz), false);
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.b_next).getVisibility());
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end instanceof AlertDialog && end.isShowing());
    }

    @Test
    public void upOnceKeepsTheQuestionsCountdownAndClosingTheQuizStopsIt() throws Exception {
        QuizeActivity quiz = openQuiz(CatalogueTest.catalogue(this));
        nextQuestion(quiz);
        ProgressBar time = quiz.findViewById(R.id.progressTime);
        // Pressing Up once during a question doesn't finish the quiz, and the progress bar keeps
        // moving past the value read at that point.
        quiz.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(quiz.isFinishing());
        int shown = time.getProgress();
        settle("the countdown to go on", () -> time.getProgress() > shown);

        // After closing, the progress read with the looper drained must be the same 1.5 s later,
        // which shows the countdown stopped with the activity.
        close(quiz);
        shadowOf(Looper.getMainLooper()).idle();
        int left = time.getProgress();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, time.getProgress());
    }

    /**
     * The quiz is reached through the main activity's menu item, as a user does, and the started
     * QuizeActivity is returned.
     */
    private QuizeActivity openQuiz(MainActivity main) {
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_quize));
        return follow(main, QuizeActivity.class);
    }

    /** Taps Start/Next (after its 1.5 s guard) and waits for the four answers; returns the banknote's country. */
    private String nextQuestion(QuizeActivity quiz) throws Exception {
        // Sleeping 1600 ms leaves a 100 ms margin past the guard, so the tap is not ignored.
        Thread.sleep(1600);
        View next = quiz.findViewById(R.id.b_next);
        next.performClick();
        // Next hides at once on the tap, and while a question is open it is GONE rather than
        // INVISIBLE.
        assertTrue(next.getVisibility() != View.VISIBLE);
        // The fourth answer becoming visible is taken as the sign that all four are filled.
        settle("a question", () -> answers(quiz).get(3).getVisibility() == View.VISIBLE);
        assertEquals("Next while a question is open", View.GONE, next.getVisibility());
        // The user sees the reverse the app loaded: its banknote's country is the right answer.
        Field revers = QuizeActivity.class.getDeclaredField("revers");
        revers.setAccessible(true);
        JSONArray bons = query("Bons", new JSONObject().put("revers", revers.get(quiz)));
        return bons.getJSONObject(0).getString("country_mark_default");
    }

    /** Taps the right answer, or a wrong one. */
    private void answer(QuizeActivity quiz, String right, boolean correctly) {
        // With correctly true this taps the button whose text equals right; with false it taps the
        // first button that differs. Idling runs the posted click work, after which the timer bar
        // must be GONE. If no button qualifies, an AssertionError is thrown.
        for (TextView answer : answers(quiz)) {
            if (answer.getText().toString().equals(right) == correctly) {
                answer.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.GONE, quiz.findViewById(R.id.progressTime).getVisibility());
                return;
            }
        }
        throw new AssertionError("no such answer");
    }

    /**
     * The fixed button order lets nextQuestion treat index 3 as the last answer filled.
     */
    private static List<TextView> answers(QuizeActivity quiz) {
        List<TextView> views = new ArrayList<>();
        for (int id : new int[] {R.id.b_otvet1, R.id.b_otvet2, R.id.b_otvet3, R.id.b_otvet4}) views.add(quiz.findViewById(id));
        return views;
    }

    /**
     * Each row is inflated fresh with no convertView, so it reflects the adapter's current data
     * even if the ListView was never laid out.
     */
    private static List<View> rows(RecordActivity record) {
        ListView list = record.findViewById(R.id.list_result);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /**
     * Rows are matched on the exact message_text name; the result is null when none matches, which
     * the leaderboard waits test for.
     */
    private static View row(RecordActivity record, String name) {
        for (View row : rows(record)) {
            TextView text = row.findViewById(R.id.message_text);
            if (text != null && text.getText().toString().equals(name)) return row;
        }
        return null;
    }

    /**
     * Checked exceptions are wrapped so the method can run inside a BooleanSupplier passed to
     * settle.
     */
    private static int savedScore(ParseUser user) {
        try {
            JSONArray found = query("QuizScore", new JSONObject().put("id_user", user.getObjectId()));
            return found.length() == 0 ? -1 : found.getJSONObject(0).getInt("score");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads the server's records directly, with the master key. */
    private static JSONArray query(String className, JSONObject where) throws Exception {
        // The where JSON is URL-encoded into the query string. The application id and master key
        // headers let the read ignore access rules, and the response's results array is returned,
        // empty when nothing matches.
        URL url = new URL("http://127.0.0.1:1337/parse/classes/" + className + "?where="
                + URLEncoder.encode(where.toString(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "worldbons");
        c.setRequestProperty("X-Parse-Master-Key", "worldbonsMasterKey");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
        }
    }

    /** Like waitFor, but also moves the clock, which Picasso's delayed batches wait on. */
    private void settle(String what, BooleanSupplier condition) {
        // The deadline is 20 s of real time. Each pass moves the main looper 50 ms of virtual time
        // and sleeps 20 ms so background threads progress. A timeout reports the latest toast to
        // show what the app last said.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
