/*
 * Runs a timed multiple-choice quiz in which each round shows a banknote-style reverse image and
 * four country names, one of them correct. ClickPlay calls Load, which asks a Parse cloud function
 * for a quiz item, builds three distractors and loads the image with Picasso; only a successful
 * image load shows the answers, sets the games flag and starts the countdown in Play. A tap on an
 * answer (ClickAnswer1..4 into CalcRes) or the timer running out (MyTimerTask into GameLose)
 * clears the flag and ends the round, and UpdateUI then redraws the score and error marks. When
 * the errors pass the allowance, SaveExiteGame submits the score and a dialog closes the activity.
 * An interstitial ad loaded in onCreate can grant one extra life, but only if it is shown before
 * the first round starts.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuizeActivity extends AppCompatActivity {

    /**
     * The four answer views. Each round is judged by comparing a view's text with trueanswer, so
     * their texts must be exactly the entries of list_answer.
     */
    private TextView b_otvet1, b_otvet2, b_otvet3, b_otvet4;
    private Button b_next;
    /**
     * Running total that only grows. It is compared against porog1..porog3 (and 2000 in Play) to
     * choose the scoring formula and round length, and against 100 in Load to choose the question
     * complexity.
     */
    private int score = 0;
    /**
     * trueanswer is the localized name of the correct country, which the answer views compare
     * against. trueanswer_en is its English name, used in Load only to keep confusable countries
     * out of the distractors.
     */
    private String trueanswer = "", trueanswer_en = "";

    private ImageView error1, error2, error3, error4;
    /**
     * Counts wrong taps plus timeouts. UpdateUI ends the game once this exceeds 2, or 3 when
     * extralife is set.
     */
    private int count_error = 0;
    /**
     * The current question's four options: the correct name plus three distinct distractors,
     * sorted alphabetically before they are shown.
     */
    private ArrayList<String> list_answer = new ArrayList<>();
    /**
     * Country marks of recent questions, sent to the cloud function as "list" and kept by Load as
     * a sliding window of roughly a quarter of the country map.
     */
    private ArrayList<String> my_list = new ArrayList<>();
    private Random random = new Random();
    /**
     * games is true only while a question is on screen and waiting for an answer, so it gates
     * every answer handler. start_games turns true on the first Play press, and after that an ad
     * no longer grants an extra life.
     */
    private boolean games = false, start_games = false;
    /**
     * timer holds the seconds left in the current round and is decremented by MyTimerTask.
     * maxtimer is the round's full length and doubles as the progress bar maximum.
     */
    private int timer = 0, maxtimer = 0;
    private MyTimerTask mMyTimerTask;
    private Timer mTimer;
    /**
     * Timestamps used to reject rapid repeats. back_pressed drives the double-press exit,
     * button_pressed is shared by ClickPlay (1500 ms) and ClickAds (1000 ms), and button_pressed2
     * limits how often the ad-loaded handler can show foto_life.
     */
    private long back_pressed = 0, button_pressed = 0, button_pressed2 = 0;
    /**
     * URL of the current reverse image. It falls back to mini_revers when empty and is reloaded
     * full-size after each answer or timeout.
     */
    private String revers= "";
    private ImageView fotobon;
    private ImageButton foto_life;
    private ProgressBar progressTime;
    private TextView tscore;
    //////  Toast
    private TextView textView;
    /**
     * Overlay holding textView, which shows the "+points" gain. CalcScore fades it in, and it is
     * hidden again when the animation ends.
     */
    private LinearLayout toast_layout_root;

    /**
     * Score thresholds in ascending order. CalcScore and Play test them with strict "greater
     * than", so a score of exactly 100 still gets the lowest tier.
     */
    final private int porog1=100, porog2=200, porog3=1000;
    ////////////    Yandex
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the first screen: all answer views hidden, b_next visible with the start label,
        // and both the fourth life slot and the extra-life button hidden.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.quize));
        // Ad loading begins before any play, so foto_life can appear while the game has not
        // started yet and an extra life can still be earned.
        loadAd();

        error1 = (ImageView)findViewById(R.id.error1);
        error2 = (ImageView)findViewById(R.id.error2);
        error3 = (ImageView)findViewById(R.id.error3);
        error4 = (ImageView)findViewById(R.id.error4);
        foto_life = (ImageButton)findViewById(R.id.foto_life);
        // error4 is the optional fourth life slot, shown only once extralife is set (see ClickAds
        // and UpdateUI).
        error4.setVisibility(View.INVISIBLE);
        foto_life.setVisibility(View.INVISIBLE);

        fotobon = (ImageView)findViewById(R.id.fotobon);
        tscore = (TextView)findViewById(R.id.tscore);
        textView = findViewById(R.id.textView);
        toast_layout_root = findViewById(R.id.toast_layout_root);

        b_otvet1= (TextView)findViewById(R.id.b_otvet1);
        b_otvet2= (TextView)findViewById(R.id.b_otvet2);
        b_otvet3= (TextView)findViewById(R.id.b_otvet3);
        b_otvet4= (TextView)findViewById(R.id.b_otvet4);
        b_next= (Button)findViewById(R.id.b_next);
        progressTime = (ProgressBar) findViewById(R.id.progressTime);
        b_otvet1.setVisibility(View.INVISIBLE);
        b_otvet2.setVisibility(View.INVISIBLE);
        b_otvet3.setVisibility(View.INVISIBLE);
        b_otvet4.setVisibility(View.INVISIBLE);

        progressTime.setVisibility(View.GONE);
        b_next.setVisibility(View.VISIBLE);
        b_next.setText(getResources().getString(R.string.quize_start));     // Начать
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quize, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow routes through onBackPressed, so leaving that way also needs the double
        // press. merecord opens RecordActivity.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else
        if (id == R.id.merecord) {
            Intent intent = new Intent(this, RecordActivity.class);
            startActivity(intent);
        }
        return true;
    }
    public void ClickPlay(View view){
        // b_next serves as both the Start and the Next button, and this 1500 ms guard keeps a
        // double tap from firing two cloud requests. The first press marks the game as started,
        // which hides foto_life for good; every press then fetches a new question via Load.
        if(button_pressed + 1500 < System.currentTimeMillis()) {
            button_pressed = System.currentTimeMillis();
            if(!GetStartGame()) SetStartGame(true);
            Load();
        }
    }
    public void ClickAds(View view){
        // Shows the loaded interstitial. The extra life is granted in onAdShown, and only if no
        // round has been started yet, so an ad watched mid-game changes nothing.
        if (button_pressed + 1000 < System.currentTimeMillis()) {
            button_pressed = System.currentTimeMillis();
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                    @Override
                    public void onAdShown() {
                        if (!GetStartGame()) {          // если игра ещё не начиналась - то даём предыдущий 1 билет
                            // Setting extralife raises UpdateUI's error limit by one, and the
                            // visible error4 view becomes the extra slot.
                            extralife = true;
                            ShowFotoLife(false);
                            error4.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onAdDismissed() {
                    }
                    @Override
                    public void onAdClicked() {
                    }
                    @Override
                    public void onAdFailedToShow(@NonNull AdError adError) {
                    }
                    @Override
                    public void onAdImpression(@Nullable ImpressionData impressionData) {
                    }
                });
            }
        }
    }
    public void ClickAnswer1(View view){
        // Testing and clearing games before anything else means only the first tap on a question
        // counts, and taps after a timeout are ignored. The tapped view turns red if wrong or
        // green if right, the correct view is always turned green, and the other views are grayed.
        if(GetStatusGame()){
            SetStatusGame(false);
            boolean f=false;
            if(!b_otvet1.getText().equals(trueanswer)){
                b_otvet1.setBackgroundResource(R.drawable.r_normal);
                b_otvet1.setTextColor(Color.WHITE);
            }else{
                b_otvet1.setBackgroundResource(R.drawable.g_normal);
                b_otvet1.setTextColor(Color.WHITE);
                f=true;
            }
            if(!b_otvet2.getText().equals(trueanswer)){
                b_otvet2.setTextColor(Color.GRAY);
            }else{
                b_otvet2.setBackgroundResource(R.drawable.g_normal);
                b_otvet2.setTextColor(Color.WHITE);
            }
            if(!b_otvet3.getText().equals(trueanswer)){
                b_otvet3.setTextColor(Color.GRAY);
            }else{
                b_otvet3.setBackgroundResource(R.drawable.g_normal);
                b_otvet3.setTextColor(Color.WHITE);
            }
            if(!b_otvet4.getText().equals(trueanswer)){
                b_otvet4.setTextColor(Color.GRAY);
            }else{
                b_otvet4.setBackgroundResource(R.drawable.g_normal);
                b_otvet4.setTextColor(Color.WHITE);
            }
            CalcRes(f);
        }
    }
    /**
     * Same as ClickAnswer1, except that the second view is the one marked red or green as the
     * player's choice.
     */
    public void ClickAnswer2(View view){
        if(GetStatusGame()){
            SetStatusGame(false);
            boolean f=false;
            if(!b_otvet1.getText().equals(trueanswer)){
                b_otvet1.setTextColor(Color.GRAY);
            }else{
                b_otvet1.setBackgroundResource(R.drawable.g_normal);
                b_otvet1.setTextColor(Color.WHITE);
            }
            if(!b_otvet2.getText().equals(trueanswer)){
                b_otvet2.setBackgroundResource(R.drawable.r_normal);
                b_otvet2.setTextColor(Color.WHITE);
            }else{
                b_otvet2.setBackgroundResource(R.drawable.g_normal);
                b_otvet2.setTextColor(Color.WHITE);
                f=true;
            }
            if(!b_otvet3.getText().equals(trueanswer)){
                b_otvet3.setTextColor(Color.GRAY);
            }else{
                b_otvet3.setBackgroundResource(R.drawable.g_normal);
                b_otvet3.setTextColor(Color.WHITE);
            }
            if(!b_otvet4.getText().equals(trueanswer)){
                b_otvet4.setTextColor(Color.GRAY);
            }else{
                b_otvet4.setBackgroundResource(R.drawable.g_normal);
                b_otvet4.setTextColor(Color.WHITE);
            }
            CalcRes(f);
        }
    }
    /**
     * Same as ClickAnswer1, except that the third view is the one marked red or green as the
     * player's choice.
     */
    public void ClickAnswer3(View view){
        if(GetStatusGame()){
            SetStatusGame(false);
            boolean f=false;
            if(!b_otvet1.getText().equals(trueanswer)){
                b_otvet1.setTextColor(Color.GRAY);
            }else{
                b_otvet1.setBackgroundResource(R.drawable.g_normal);
                b_otvet1.setTextColor(Color.WHITE);
            }
            if(!b_otvet2.getText().equals(trueanswer)){
                b_otvet2.setTextColor(Color.GRAY);
            }else{
                b_otvet2.setBackgroundResource(R.drawable.g_normal);
                b_otvet2.setTextColor(Color.WHITE);
            }
            if(!b_otvet3.getText().equals(trueanswer)){
                b_otvet3.setBackgroundResource(R.drawable.r_normal);
                b_otvet3.setTextColor(Color.WHITE);
            }else{
                b_otvet3.setBackgroundResource(R.drawable.g_normal);
                b_otvet3.setTextColor(Color.WHITE);
                f=true;
            }
            if(!b_otvet4.getText().equals(trueanswer)){
                b_otvet4.setTextColor(Color.GRAY);
            }else{
                b_otvet4.setBackgroundResource(R.drawable.g_normal);
                b_otvet4.setTextColor(Color.WHITE);
            }
            CalcRes(f);
        }
    }
    /**
     * Same as ClickAnswer1, except that the fourth view is the one marked red or green as the
     * player's choice.
     */
    public void ClickAnswer4(View view){
        if(GetStatusGame()){
            SetStatusGame(false);
            boolean f=false;
            if(!b_otvet1.getText().equals(trueanswer)){
                b_otvet1.setTextColor(Color.GRAY);
            }else{
                b_otvet1.setBackgroundResource(R.drawable.g_normal);
                b_otvet1.setTextColor(Color.WHITE);
            }
            if(!b_otvet2.getText().equals(trueanswer)){
                b_otvet2.setTextColor(Color.GRAY);
            }else{
                b_otvet2.setBackgroundResource(R.drawable.g_normal);
                b_otvet2.setTextColor(Color.WHITE);
            }
            if(!b_otvet3.getText().equals(trueanswer)){
                b_otvet3.setTextColor(Color.GRAY);
            }else{
                b_otvet3.setBackgroundResource(R.drawable.g_normal);
                b_otvet3.setTextColor(Color.WHITE);
            }
            if(!b_otvet4.getText().equals(trueanswer)){
                b_otvet4.setBackgroundResource(R.drawable.r_normal);
                b_otvet4.setTextColor(Color.WHITE);
            }else{
                b_otvet4.setBackgroundResource(R.drawable.g_normal);
                b_otvet4.setTextColor(Color.WHITE);
                f=true;
            }
            CalcRes(f);
        }
    }
    //////////////////////////////////// Проверка правильного и не правильного ответа

    private void CalcRes(boolean f){        // правильно/не правильно
        // Ends an answered round: the full reverse image is shown again, the countdown stops,
        // b_next returns as Next, and the score or error count is updated before UpdateUI so the
        // end-of-game check sees the new values.
        Picasso.get().load(revers)// загружаю реверс
                .placeholder(R.drawable.progress_animation)
                .into(fotobon);
        // Cancelling here keeps a pending tick from reaching GameLose and counting a second error
        // for a question that has already been answered.
        if(mTimer!=null) mTimer.cancel();       //  останавливаю
        progressTime.setVisibility(View.GONE);
        b_next.setVisibility(View.VISIBLE);
        b_next.setText(getResources().getString(R.string.quize_next));     // Продолжить или потдвердить результаты
        if(f){
            // CalcScore runs before the addition, so the tier is chosen by the score held before
            // this answer.
            score += CalcScore(timer);
        }else{
            count_error++;
        }
        UpdateUI();     // Вывод на экран
    }
    private int CalcScore(int t){
        // Gain per correct answer, where t is the seconds left. Example: score 150 (above 100, not
        // above 200) with t = 12 gives 12 + 5 = 17. Score 1200 with t = 3 gives (3 + 1) * 5 = 20.
        // Score 50 with t = 0 still gives 1.
        int sc;
        if(score > porog3){
            sc = (t + 1) * 5;
        }else if(score > porog2){
            sc = (t + 1) * 2;
        }else if(score > porog1){
            sc = t+5;
        }else {
            sc = t+1;
        }
        textView.setText("+" + Integer.toString(sc));     // очки
        // The overlay is made visible before the fade starts and set back to GONE when it ends, so
        // it does not stay on screen over the answer views.
        toast_layout_root.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade);  // Использую готовую анимацию
        toast_layout_root.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {   // Обработчик анимации
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {               // Когда анимация останавливается, убираю слой в невидимое состояние
                toast_layout_root.setVisibility(View.GONE);                 // Делаю его невидимым чтобы случайно на него не кликнуть
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return sc;
    }
    private void UpdateUI(){
        // Error marks fill in order: error1 at one error, error2 at two, error3 at three, error4
        // at four. p4 is 1 only with extralife, so the game ends at 3 errors without it and at 4
        // with it. Example: extralife with count_error 3 gives 3 > 3, false, so play continues.
        tscore.setText(Integer.toString(score));
        if(count_error > 0){
            error1.setImageResource(R.drawable.error);
        }else {
            error1.setImageResource(R.drawable.no_error);
        }
        if(count_error > 1){
            error2.setImageResource(R.drawable.error);
        }else {
            error2.setImageResource(R.drawable.no_error);
        }
        if(count_error > 2){
            error3.setImageResource(R.drawable.error);
        }else {
            error3.setImageResource(R.drawable.no_error);
        }
        int p4=0;
        if(extralife) {
            error4.setVisibility(View.VISIBLE);
            p4=1;
        }else error4.setVisibility(View.INVISIBLE);

        if(count_error > 3){
            error4.setImageResource(R.drawable.error);
        }else {
            error4.setImageResource(R.drawable.no_error);
        }

        // Once the limit is passed b_next is hidden, so no further question can be requested while
        // the end dialog is up.
        if(count_error > p4+2) b_next.setVisibility(View.INVISIBLE);
        else b_next.setVisibility(View.VISIBLE);

        if(count_error > p4+2){
            // The score is submitted before the dialog. The dialog cannot be cancelled, and its
            // only button finishes the activity.
            SaveExiteGame();
            new AlertDialog.Builder(this, R.style.MyAlertDialog).setCancelable(false)
                    .setTitle(getResources().getString(R.string.endgame))
                    .setMessage(getResources().getString(R.string.youscore) + " " + Integer.toString(score))
                    .setPositiveButton(getResources().getString(R.string.b_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();
        }
    }
    private void SaveExiteGame() {
        // Submits the result only for a signed-in user (a Parse user is preferred over a Firebase
        // user) and only when score is above 0. The call runs in the background and its callback
        // ignores both result and error, so a failed save is not reported.
        if(ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser() != null){
            if(score>0){
                String user_id="", user_name="", user_email="";
                Map<String, Object> params = new HashMap<>();
                if(ParseUser.getCurrentUser() != null) {
                    user_id = ParseUser.getCurrentUser().getObjectId();
                    user_email = ParseUser.getCurrentUser().getEmail();
                    user_name = ParseUser.getCurrentUser().getString("name");
                }else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    user_name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                    user_email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                }
                params.put(getResources().getString(R.string.id_user), user_id);
                params.put("score", score);
                params.put("user_name", user_name);
                params.put("user_email", user_email);
                ////////////////////////////////////////////////////   расшифровывается только с ключём
                params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
                // An empty id, such as from a Parse user without an object id, skips the cloud
                // call entirely.
                if(!user_id.equals("")) {
                    ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.SaveResQuizfunc), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                        public void done(Integer code, @Nullable ParseException e) {}
                    });
                }
            }
        }
    }
    private void Load(){
        // Starts a round: the image is reset to the quiz icon, every button is hidden and games is
        // cleared so stale answers cannot be tapped, a modal wait dialog is shown, and the cloud
        // function is asked for a question.
        Picasso.get().load(R.drawable.quize_icon)// загружаю иконку викторины
                .into(fotobon);
        Map<String, Object> params_main = new HashMap<>();
        int compl = 0;
        // Complexity switches at score 100 inclusive. Example: score 100 requests complexity 1,
        // while CalcScore and Play still treat 100 as the lowest tier.
        if(score < 100){compl = 0;} else compl = 1;
        ////////////////////////////////////////////////////  забираю из интернета код (зашифрован)
        params_main.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
        params_main.put("complexity", compl);
        // Lets the cloud side see the recently asked country marks.
        params_main.put("list", my_list);
        b_next.setVisibility(View.INVISIBLE);
        b_otvet1.setVisibility(View.INVISIBLE);
        b_otvet2.setVisibility(View.INVISIBLE);
        b_otvet3.setVisibility(View.INVISIBLE);
        b_otvet4.setVisibility(View.INVISIBLE);
        SetStatusGame(false);
        final ProgressDialog WaitingDialog = ProgressDialog.show(QuizeActivity.this, getResources().getString(R.string.quize), getResources().getString(R.string.quizewait), true);

        ////////////////////////////////////////////////////   расшифровывается только с ключём
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.GetQUIZfunc), getResources().getString(R.string.keyDeCode)), params_main, new FunctionCallback<ParseObject>() {
            public void done(ParseObject Quiz_Json, @Nullable ParseException e) {
                // Dismissed first, so the wait dialog closes on success and on every failure path
                // alike.
                if(WaitingDialog!=null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
                if(Quiz_Json != null){
                    revers = Quiz_Json.getString("revers");     // ссылка на реверс
                    if (revers==null) revers="";
                    String mini_revers = Quiz_Json.getString("mini_revers");     // ссылка на уменьшенный реверс
                    if (mini_revers==null) mini_revers="";
                    // When the full image URL is missing, the smaller image is used instead. If
                    // both are empty the question is rejected below.
                    if(revers.equals(""))revers = mini_revers;
                    String country_mark = Quiz_Json.getString("country_mark_default");
                    if(country_mark==null)country_mark="";
                    // Sliding window: when the list is over a quarter of the map size, its oldest
                    // mark is dropped before the new one is added. Example: with 40 countries the
                    // cap test is size > 10, so the list grows to 11 entries and then stays at 11.
                    if(my_list.size() > UserData.GetSizeMapCountry()/4 && my_list.size() >0) my_list.remove(0);    // максимум 1/4 от общего списка
                    my_list.add(country_mark);
                    // A mark not present in the country map leaves trueanswer empty, which sends
                    // the callback to the error toast instead of starting a round.
                    if(UserData.ExistMapCountry(country_mark)){
                        MyCountry myCountry = new MyCountry();
                        myCountry = UserData.GetMapCountry(country_mark);
                        trueanswer = myCountry.nameCountry;
                        trueanswer_en = myCountry.nameCountryEN;
                    }else trueanswer = "";

                    if(!trueanswer.equals("") && !revers.equals("")){
                        // A second wait dialog covers the image download. Only the Picasso
                        // callback below dismisses it.
                        final ProgressDialog WaitingDialog2 = ProgressDialog.show(QuizeActivity.this, getResources().getString(R.string.quize), getResources().getString(R.string.imagewait), true);

                        list_answer.clear();
                        // The correct name goes in first. Random countries are then drawn until
                        // the list holds four, with names already present skipped, so the map must
                        // contain at least three acceptable countries besides the answer.
                        list_answer.add(trueanswer);
                        for(boolean f=false; !f; ){
                            int i = random.nextInt(UserData.GetSizeMapCountry());                       // индекс страны
                            MyCountry myCountry = new MyCountry();
                            myCountry = UserData.GetiMapCountry(i);
                            if(!list_answer.contains(myCountry.nameCountry)){        // если такого ещё нет в ответах
                                // Members of this group are never offered as distractors for one
                                // another. The list is rebuilt on each pass of the loop.
                                List<String> kriwoi = Collections.unmodifiableList(Arrays.asList("Benin", "Burkina Faso", "Guinea-Bissau", "Ivory Coast", "Mali",
                                        "Niger", "Senegal", "Togo"));
                                // The empty branches reject a candidate. The three tests, on
                                // English names, keep out any other member of the kriwoi group,
                                // the Russia/USSR/RSFSR family, the Germany variants, and
                                // Russia/USSR/RSFSR when the answer is Transnistria.
                                if(kriwoi.indexOf(trueanswer_en) != -1 && kriwoi.indexOf(myCountry.nameCountryEN) != -1){
                                }else if((trueanswer_en.equals("Russia") && (myCountry.nameCountryEN.equals("USSR") || myCountry.nameCountryEN.equals("RSFSR")))
                                        || (trueanswer_en.equals("USSR") && (myCountry.nameCountryEN.equals("Russia") || myCountry.nameCountryEN.equals("RSFSR")))
                                        || (trueanswer_en.equals("RSFSR") && (myCountry.nameCountryEN.equals("USSR") || myCountry.nameCountryEN.equals("Russia")))
                                ) {
                                }else if((trueanswer_en.equals("Germany") && (myCountry.nameCountryEN.equals("Germany(DDR)") || myCountry.nameCountryEN.equals("Germany(FRG)")))
                                        || (trueanswer_en.equals("Transnistria") && (myCountry.nameCountryEN.equals("Russia") || myCountry.nameCountryEN.equals("USSR") || myCountry.nameCountryEN.equals("RSFSR")))
                                        || (trueanswer_en.equals("Germany(DDR)") && myCountry.nameCountryEN.equals("Germany")) || (trueanswer_en.equals("Germany(FRG)") && myCountry.nameCountryEN.equals("Germany"))
                                ){
                                }else {
                                    list_answer.add(myCountry.nameCountry);
                                }
                            }
                            // The loop ends only once four entries have been collected.
                            if(list_answer.size() >= 4){
                                f = true;
                            }
                        }
                        // Without the sort the correct answer would always be in the first view,
                        // since it was added first.
                        Collections.sort(list_answer);     // сортирую ответы по алфавиту

                        // The image is cropped to a square. This callback is the only place where
                        // a round actually starts, so the answers appear only once the image is on
                        // screen.
                        Picasso.get().load(revers)// загружаю реверс
                                .transform(new CropSquareTransformation())
                                .placeholder(R.drawable.quize_icon)
                                .into(fotobon, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        if(WaitingDialog2!=null) WaitingDialog2.dismiss();      // если загрузил, то убираем сообщение об ожидании загрузки
                                        // Resets colours and backgrounds left over from the
                                        // previous round's red, green and gray marking before the
                                        // new options are written.
                                        b_otvet1.setTextColor(getResources().getColor(R.color.MainText));
                                        b_otvet2.setTextColor(getResources().getColor(R.color.MainText));
                                        b_otvet3.setTextColor(getResources().getColor(R.color.MainText));
                                        b_otvet4.setTextColor(getResources().getColor(R.color.MainText));
                                        b_otvet1.setBackgroundResource(R.drawable.n_button);
                                        b_otvet2.setBackgroundResource(R.drawable.n_button);
                                        b_otvet3.setBackgroundResource(R.drawable.n_button);
                                        b_otvet4.setBackgroundResource(R.drawable.n_button);

                                        b_otvet1.setText(list_answer.get(0));
                                        b_otvet2.setText(list_answer.get(1));
                                        b_otvet3.setText(list_answer.get(2));
                                        b_otvet4.setText(list_answer.get(3));
                                        b_otvet1.setVisibility(View.VISIBLE);
                                        b_otvet2.setVisibility(View.VISIBLE);
                                        b_otvet3.setVisibility(View.VISIBLE);
                                        b_otvet4.setVisibility(View.VISIBLE);
                                        // The answer handlers are enabled only now, after the
                                        // texts are set, so a tap is always compared against the
                                        // current options.
                                        SetStatusGame(true);
                                        Play();    // Играем
                                    }
                                    @Override
                                    public void onError(Exception e) {
                                        // On image failure no round starts and games stays false.
                                        // b_next comes back so the player can try another
                                        // question.
                                        if(WaitingDialog2!=null) WaitingDialog2.dismiss();      // если не загрузил то выдаём сообщение и кнопку обратно
                                        Toast.makeText(QuizeActivity.this, getResources().getString(R.string.msg_error_load_img), Toast.LENGTH_LONG).show();
                                        b_next.setVisibility(View.VISIBLE);
                                        Log.e("Quize", "Exception load=" + e.getMessage());
                                    }
                                });

                    }else{
                        Toast.makeText(QuizeActivity.this, getResources().getString(R.string.msg_error_load_quize), Toast.LENGTH_LONG).show();
                        b_next.setVisibility(View.VISIBLE);
                    }

                }else{      // была ошибка загрузки
                    Toast.makeText(QuizeActivity.this, getResources().getString(R.string.msg_error_load_quize), Toast.LENGTH_LONG).show();
                }
                // Shown so the player can retry, unless the question already opened (an image
                // from the cache shows before this line).
                if(!GetStatusGame()) b_next.setVisibility(View.VISIBLE);
                // Any Parse error is also passed to MyCode.alert_error, in addition to the toast
                // shown above.
                if(e != null){
                    e.printStackTrace();
                    MyCode.alert_error(e.getMessage(), QuizeActivity.this);
                }
            }
        });
    }
    private void Play(){
        // Picks the round length in seconds from the score, with each later test overriding the
        // earlier ones: up to 100 gives 20, above 100 gives 15, above 200 gives 10, above 1000
        // gives 5, above 2000 gives 3. Example: score 1500 is set to 15, then 10, then 5.
        if(score> porog1){
            timer = 15; maxtimer=15; // в критические моменты игры сложность растёт
        }else {
            timer = 20; maxtimer=20;
        }
        if(score> porog2){
            timer = 10; maxtimer=10;
        }
        if(score> porog3){
            timer = 5; maxtimer=5;
        }
        if(score>2000){
            timer = 3; maxtimer=3;
        }
        progressTime.setProgress(0);
        progressTime.setSecondaryProgress(0);
        progressTime.setVisibility(View.VISIBLE);
        b_next.setVisibility(View.GONE);
        progressTime.setMax(maxtimer);
        // Any earlier Timer is cancelled so only one countdown ticks at a time. A cancelled Timer
        // cannot be reused, which is why a new one is created each round.
        if(mTimer!=null) mTimer.cancel();
        mTimer = new Timer();      // таймер 1 сек
        mMyTimerTask = new MyTimerTask();
        mTimer.schedule(mMyTimerTask, 1000, 1000); // через 1(1000) сек сработает, потом будет ждать по 1(1000) сек.

    }
    /**
     * Runs on the Timer's background thread: it decrements timer, then posts the progress update
     * to the UI thread. The primary bar shows elapsed seconds until the last three; from then the
     * secondary bar shows them with the primary zeroed. Example with maxtimer 10: after 4 ticks
     * timer is 6 and progress is 4, after 7 ticks timer is 3 and secondary is 7, and the 11th tick
     * takes timer to -1 and calls GameLose.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            timer--;
            // нужно, если присутствует работа с UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(timer<0){
                        if(mTimer!=null) mTimer.cancel();
                        GameLose();
                    }else if(timer>3){
                        progressTime.setProgress(maxtimer-timer);
                        progressTime.setSecondaryProgress(0);
                    }else {
                        progressTime.setProgress(0);
                        progressTime.setSecondaryProgress(maxtimer-timer);
                    }
                }
            });
        }
    }
    private void GameLose(){
        // A timeout counts as one error and adds no score. The correct answer is revealed in green
        // and the rest grayed; nothing is shown red because no answer was picked.
        SetStatusGame(false);
        Picasso.get().load(revers)// загружаю реверс
                .placeholder(R.drawable.progress_animation)
                .into(fotobon);
        count_error++;
        if(!b_otvet1.getText().equals(trueanswer)){
            b_otvet1.setTextColor(Color.GRAY);
        }else{
            b_otvet1.setBackgroundResource(R.drawable.g_normal);
            b_otvet1.setTextColor(Color.WHITE);
        }
        if(!b_otvet2.getText().equals(trueanswer)){
            b_otvet2.setTextColor(Color.GRAY);
        }else{
            b_otvet2.setBackgroundResource(R.drawable.g_normal);
            b_otvet2.setTextColor(Color.WHITE);
        }
        if(!b_otvet3.getText().equals(trueanswer)){
            b_otvet3.setTextColor(Color.GRAY);
        }else{
            b_otvet3.setBackgroundResource(R.drawable.g_normal);
            b_otvet3.setTextColor(Color.WHITE);
        }
        if(!b_otvet4.getText().equals(trueanswer)){
            b_otvet4.setTextColor(Color.GRAY);
        }else{
            b_otvet4.setBackgroundResource(R.drawable.g_normal);
            b_otvet4.setTextColor(Color.WHITE);
        }
        progressTime.setVisibility(View.GONE);
        b_next.setVisibility(View.VISIBLE);
        b_next.setText(getResources().getString(R.string.quize_next));     // Продолжить
        UpdateUI();     // Вывод на экран
    }

    /**
     * Set once an ad is shown before the first round and never cleared within this activity. It
     * raises the allowed error count by one.
     */
    private boolean extralife = false;
    /**
     * These accessors are synchronized on the activity, since games and start_games are read and
     * written from handlers and callbacks.
     */
    private synchronized boolean GetStatusGame() {
        return games;
    }
    private synchronized void SetStatusGame(boolean f) {
        games = f;
    }
    private synchronized boolean GetStartGame() {
        return start_games;
    }
    private synchronized void SetStartGame(boolean f) {
        // Starting a game hides foto_life, so an extra life cannot be requested once play has
        // begun.
        start_games = f;
        if(f) {
            ShowFotoLife(false);    // если хочу начать играть убираю кнопку запроса билета
        }
    }private synchronized void ShowFotoLife(boolean f){
        // foto_life is shown only from the ad-loaded callback, and only while no game has started.
        if(f) foto_life.setVisibility(View.VISIBLE);    // показываю кнопку запроса билета
        else foto_life.setVisibility(View.INVISIBLE);    // убираю кнопку запроса билета

    }

    //////////////////////  Yandex
    private int error = 0;
    /**
     * Minimum gap in ms between two ad-loaded events that may show foto_life again.
     */
    final private long  timer_ads = 1000;

    public void loadAd(){
        // Each call creates a fresh loader. On success the ad is stored and, if the game has not
        // started, foto_life appears.
        mInterstitialAdLoader  = new InterstitialAdLoader(this);
        mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                if(button_pressed2 + timer_ads < System.currentTimeMillis()) {
                    button_pressed2 = System.currentTimeMillis();
                    if (!GetStartGame()) {          // если игра ещё не начиналась - показываю кнопку запроса билета
                        ShowFotoLife(true);
                    }
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // Failures are counted across calls. Retries happen while the count is below 5, so
                // there are at most five load requests in total: the first one plus four retries.
                error++;
                if(error < 5) {
                    loadAd();
                }
            }
        });

        // The ad unit id is read from the yandex_quiz string resource.
        mInterstitialAdLoader.loadAd(new AdRequestConfiguration.Builder(getString(R.string.yandex_quiz)).build());
    }
    //////////////////////
    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the previous one stops the countdown and leaves.
        // Otherwise a hint is toasted. back_pressed is updated on every press, so the window
        // always counts from the latest press.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            if(mTimer!=null) mTimer.cancel();
            super.onBackPressed();
        } else
            Toast.makeText(this, getResources().getString(R.string.click_exit), Toast.LENGTH_LONG).show();
        back_pressed = System.currentTimeMillis();
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown, the ad load and the ad listener, dropping the reference, so none
        // calls into this activity any more.
        if(mTimer!=null) mTimer.cancel();
        if(mInterstitialAdLoader!=null) mInterstitialAdLoader.setAdLoadListener(null);
        destroyInterstitialAd();
        super.onDestroy();
    }
    private void destroyInterstitialAd() {
        // Detaches the event listener before dropping the reference, so a loaded ad does not keep
        // calling back into this activity.
        if(mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }
}
