/*
 * Shows one catalog section as a scrolling list and routes taps on its rows to detail and edit
 * screens. onCreate reads the section id, title and flags from the launching intent, builds a
 * RecyclerView around MonetRecycler, and then calls LoadData. LoadData fetches the section's
 * entries through a Parse cloud function, fills MonetList_list, and lays out display rows in mData
 * with SetAds. For a signed-in Parse or Firebase user whose section is not yet marked in UserData,
 * it chains LoadDataUser to fetch that user's own records. When mozg is false, up to two native
 * ads are loaded and handed to the adapter, and each change reaches the screen through notifyData.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonetActivityNew extends AppCompatActivity implements MonetRecycler.ItemClickListener{

    /**
     * Filled by LoadData in the order the server returns. The item rows of mData point into this
     * list by index, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<MonetList> MonetList_list = new ArrayList<>();//Основной массив данных
    /**
     * Display rows built by SetAds. For each pair, first is the row type: 0 for a catalog item, 1
     * for an ad. Second is the MonetList_list index for items, and -1 or -2 for the first or
     * second ad slot.
     */
    private List<Pair<Integer, Integer>> mData = new ArrayList<Pair<Integer, Integer>>();
    /**
     * Section id from the intent. It is sent to both cloud functions, used as the UserData key for
     * this section, and copied into every entry's id_Razdel.
     */
    private String id_razdel = "";
    /**
     * Visible until a catalog fetch returns a result, then set to GONE.
     */
    private TextView t_dosearch;
    private MonetRecycler adapter;
    private String str_countryEN = "";
    /**
     * Set once in onCreate from UserData.GetSub(). The tap handlers call GetSub() again rather
     * than reading this field.
     */
    private boolean mozg = false; //убираем рекламу?
    /**
     * Ad unit id used for both native ad requests.
     */
    private String str_ads = "";
    /**
     * Passed on to RaznovidActivity and checked before any of the edit screens is launched.
     */
    private boolean show = false; //можно редактировать?
    /**
     * Both are null when the adapter is built. They are filled by the load listeners and then
     * passed to the adapter with SetNative1 and SetNative2.
     */
    private NativeAd nativeView1 = null, nativeView2 = null;
    /**
     * Kept as fields so the failure listeners can call loadAd again on the same loader.
     */
    private NativeAdLoader mNativeAdLoader, mNativeAdLoader2;
    /**
     * Retry counters for the first and second ad loads, each capped at 3 retries.
     */
    private Integer errore1 = 0, errore2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monet_main);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        t_dosearch = (TextView) findViewById(R.id.dosearch);

        // If the show extra is missing, getBooleanExtra leaves show false, so the edit screens are
        // refused.
        id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        String caption = getIntent().getStringExtra("an.osintsev.worldbons.caption");
        str_countryEN = getIntent().getStringExtra("an.osintsev.worldbons.str_country_en");
        str_ads = getIntent().getStringExtra("an.osintsev.worldbons.ads");
        show = getIntent().getBooleanExtra("an.osintsev.worldbons.show", false);
        mozg = UserData.GetSub();
        // An empty ads extra falls back to the default native unit. The check below then replaces
        // any choice, including one passed in the intent, with the English unit whenever the
        // name_monet resource is not "name_ru".
        if (str_ads.equals(""))
            str_ads = getResources().getString(R.string.admobNative);
        if (!getResources().getString(R.string.name_monet).equals("name_ru"))
            str_ads = getResources().getString(R.string.admobNativeEn);

        setTitle(caption);

        // Screen density is passed to the adapter, which gets it only at construction.
        float density
                = getApplicationContext().getResources().getDisplayMetrics().density;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter gets the current field values, so nativeView1 and nativeView2 are null here.
        // Later ads reach it only through SetNative1 and SetNative2.
        adapter = new MonetRecycler(MonetActivityNew.this, MonetList_list, density, MonetActivityNew.this, mData, nativeView1, nativeView2);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Only the first ad is requested here. The second one waits until LoadData knows the list
        // has more than 12 entries.
        if (!mozg) {
            createNativeAdLoader();
        }

        // Called after the adapter exists, so notifyData from the fetch callbacks has something to
        // refresh.
        LoadData();
    }

    /**
     * Builds a request for str_ads with automatic image loading, attaches mNativeAdLoadListener,
     * and starts the first ad load.
     */
    private void createNativeAdLoader() {
        NativeAdRequestConfiguration adRequestConfiguration =
                new NativeAdRequestConfiguration.Builder(str_ads).setShouldLoadImagesAutomatically(true).build();
        mNativeAdLoader = new NativeAdLoader(this);
        mNativeAdLoader.setNativeAdLoadListener(mNativeAdLoadListener);
        mNativeAdLoader.loadAd(adRequestConfiguration);
    }

    /**
     * Same request as createNativeAdLoader, but on a separate loader and listener, so the second
     * ad slot gets its own ad.
     */
    private void createNativeAdLoader2() {
        NativeAdRequestConfiguration adRequestConfiguration =
                new NativeAdRequestConfiguration.Builder(str_ads).setShouldLoadImagesAutomatically(true).build();
        mNativeAdLoader2 = new NativeAdLoader(this);
        mNativeAdLoader2.setNativeAdLoadListener(mNativeAdLoadListener2);
        mNativeAdLoader2.loadAd(adRequestConfiguration);
    }

    /**
     * A loaded ad is stored, passed to the adapter as the first native ad, and the list is
     * redrawn.
     */
    private final NativeAdLoadListener mNativeAdLoadListener = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(@NonNull final NativeAd nativeAd) {
            // Load callbacks can come off the main thread. The field writes and the adapter
            // notification are posted to the UI thread because RecyclerView must be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeView1 = nativeAd;
                    adapter.SetNative1(nativeView1);
                    notifyData();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull final AdRequestError error) {
            // Each failure re-requests on the same loader while errore1 is below 3. With counts 0,
            // 1 and 2 this allows 3 retries, so 4 attempts in all. After that, further failures
            // are ignored and the ad row keeps no ad.
            if(errore1 < 3) {
                NativeAdRequestConfiguration adRequestConfiguration =
                        new NativeAdRequestConfiguration.Builder(str_ads).setShouldLoadImagesAutomatically(true).build();
                mNativeAdLoader.loadAd(adRequestConfiguration);
                errore1++;
                return;
            }
        }
    };

    /**
     * Mirror of mNativeAdLoadListener for the second ad slot, with its own counter errore2 and its
     * own adapter setter.
     */
    private final NativeAdLoadListener mNativeAdLoadListener2 = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(@NonNull final NativeAd nativeAd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeView2 = nativeAd;
                    adapter.SetNative2(nativeView2);
                    notifyData();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull final AdRequestError error) {
            if(errore2 < 3) {
                NativeAdRequestConfiguration adRequestConfiguration =
                        new NativeAdRequestConfiguration.Builder(str_ads).setShouldLoadImagesAutomatically(true).build();
                mNativeAdLoader2.loadAd(adRequestConfiguration);
                errore2++;
                return;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds mData from MonetList_list and mozg. It must run after the list is filled and before
     * notifyData, because the adapter's rows come from mData.
     */
    private void SetAds() {
        mData.clear();
        int i = 0, poz1 = 1, poz2 = -1;
        Pair<Integer,Integer> row1;
        Integer type1 = 0;
        Integer type_ads = 1;

        // Short lists, or any list when mozg is true, get one row per entry. One ad row (-1) is
        // appended at the end only when mozg is false. For example, 3 entries without mozg give 4
        // rows: items 0, 1, 2, then the ad.
        if (MonetList_list.size() < 4 || mozg) { //если элементов меньше 4 или есть подписка, реклама внутри списка не вставляется (без подписки - одна в конце)
            for (; i < MonetList_list.size(); i++) {
                row1 = new Pair<>(type1, i);
                mData.add(row1);
            }
            if (!mozg) {
                row1 = new Pair<>(type_ads, -1);
                mData.add(row1);
            }
        }
        else {
            // The second ad slot is used only from 13 entries up. It goes after index size-2, so
            // it sits just before the last entry. This matches LoadData, which starts the second
            // ad loader only when the size is above 12.
            if (MonetList_list.size() >= 13)
                poz2 = MonetList_list.size() - 2; //перед последней картинкой
            for (; i < MonetList_list.size(); i++) {
                row1 = new Pair<>(type1, i);
                mData.add(row1);
                // poz1 is 1, so the first ad follows the second entry. For 13 entries this gives
                // 15 rows: items 0 and 1, ad -1, items 2 to 11, ad -2, then item 12. For 5 entries
                // it gives 6 rows with only the -1 ad.
                if (i == poz1) { //после второй
                    row1 = new Pair<>(type_ads, -1);
                    mData.add(row1);
                }
                if (i == poz2) {
                    row1 = new Pair<>(type_ads, -2);
                    mData.add(row1);
                }
            }
        }
    }

    /**
     * Fetches the section's catalog, rebuilds the rows, and then either redraws or chains
     * LoadDataUser. It is started from onCreate, and its results arrive in the Parse callback.
     */
    private void LoadData(){

        // The list is emptied before the request returns. It stays empty until the callback
        // refills it.
        MonetList_list.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.id_razdel), id_razdel);
        // The user's sort setting picks the primary sort and sends the other key as "secondsort".
        // Year-first gives year then nominal; otherwise nominal then year.
        if(UserData.GetSettingSort_Year()) {
            params.put(getResources().getString(R.string.sort_period), getResources().getString(R.string.sortyear));
            params.put("secondsort", getResources().getString(R.string.sortnominal));
        } else {
            params.put(getResources().getString(R.string.sort_period), getResources().getString(R.string.sortnominal));
            params.put("secondsort", getResources().getString(R.string.sortyear));
        }
        // The key value is decoded from resources using characters 10 to 19 of
        // default_web_client_id. substring(10,20) throws if that string is shorter than 20
        // characters.
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10,20)));

        // The cloud function name is also decoded from a resource before the call. The result
        // arrives as a list of ParseObjects in done.
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.BonList), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> result, ParseException e) {

                // A null result with a non-null exception shows an error. If both are null,
                // nothing happens and no rows are built.
                if(result != null) {
                    for(ParseObject object : result) {
                        MonetList obj = new MonetList();
                            // The name is read under a resource-chosen column. If that is missing
                            // or empty, the default-language column is used, and a second null
                            // check leaves "" if both are absent.
                            obj.name_monet = object.getString(getResources().getString(R.string.name_monet));
                            if (obj.name_monet == null)
                                obj.name_monet = "";
                            if (obj.name_monet.equals("")) {
                                obj.name_monet = object.getString(getResources().getString(R.string.name_monet_default));
                            }
                            if (obj.name_monet == null)
                                obj.name_monet = "";
                            obj.mini_revers = object.getString("mini_revers");
                            if (obj.mini_revers == null)
                                obj.mini_revers = "";
                            obj.mini_avers = object.getString("mini_avers");
                            if (obj.mini_avers == null)
                                obj.mini_avers = "";
                            obj.avers = object.getString("avers");
                            if (obj.avers == null)
                                obj.avers = "";
                            obj.revers = object.getString("revers");
                            if (obj.revers == null)
                                obj.revers = "";
                            obj.katalog = object.getString("katalog");
                            if (obj.katalog == null)
                                obj.katalog = "";
                            obj.price = object.getString("price");
                            if (obj.price == null)
                                obj.price = "";
                            obj.size = object.getString("size");
                            if (obj.size == null)
                                obj.size = "";
                            obj.year = object.getString("year");
                            if (obj.year == null)
                                obj.year = "";
                            // Same two-column fallback as name_monet, using the mark keys.
                            obj.mark = object.getString(getResources().getString(R.string.name_mark));
                            if (obj.mark == null)
                                obj.mark = "";
                            if (obj.mark.equals("")) {
                                obj.mark = object.getString(getResources().getString(R.string.name_mark_default));
                            }
                            if (obj.mark == null)
                                obj.mark = "";

                            obj.tiraz = object.getString("tiraz");
                            if (obj.tiraz == null)
                                obj.tiraz = "";
                        obj.raznovid = object.getBoolean("raznovid");
                        if (obj.raznovid == null)
                            obj.raznovid = false;

                            obj.orientation = object.getBoolean(getResources().getString(R.string.save_vertical));
                            if (obj.orientation == null)
                                obj.orientation = false;
                            // The object id is what the tap handlers send as id_monet.
                            obj.id = object.getObjectId();
                            obj.id_Razdel = id_razdel;
                            MonetList_list.add(obj);
                    }

                    // The search indicator is hidden as soon as a result arrives, even if that
                    // result is empty.
                    t_dosearch.setVisibility(View.GONE);
                    // Rows are built before any redraw, so notifyData here or after LoadDataUser
                    // sees a matching mData.
                    SetAds();

                    // For a signed-in Parse or Firebase user, the per-user records are fetched
                    // only once per section. They are fetched the first time, or again after a
                    // failed fetch. If UserData already marks this section, the list is just
                    // redrawn. Without sign-in, there is nothing to fetch.
                    if(ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if (UserData.GetMapRazdel(id_razdel)){
                            notifyData();
                        }
                        else{
                            LoadDataUser();
                        }
                    }
                    else
                        notifyData();

                    // The second loader starts only after the list size is known and the SetAds
                    // rows already contain the -2 slot.
                    if (!mozg) {
                        if (MonetList_list.size() > 12)
                            createNativeAdLoader2();
                    }

                } else {
                    // The stack trace is printed and the message is shown to the user in an alert.
                    if (e != null) {
                        e.printStackTrace();
                        MyCode.alert_error(e.getMessage(), MonetActivityNew.this);
                    }
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's records for this section and stores each under its id_bon in
     * UserData. It then redraws the list. It is called from LoadData and after returning from the
     * profile screen.
     */
    private void LoadDataUser() {

        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.id_razdel), id_razdel);
        // The Parse user id is used when both sign-ins exist. If neither exists, no user id
        // parameter is sent at all.
        if(ParseUser.getCurrentUser() != null) params.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
        else if(FirebaseAuth.getInstance().getCurrentUser() != null) params.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10,20)));

        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserBonList), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> result, ParseException e) {
                // Only a successful call makes GetMapRazdel true for this section, so later
                // LoadData calls fetch again after a failed one.
                if (e == null) UserData.AddMapRazdel(id_razdel);

                // As in LoadData, a null result with a non-null exception shows an error, and the
                // list is not redrawn.
                if(result != null) {
                    for(ParseObject object : result) {
                        MyList obj = new MyList();
                        obj.raznovid = object.getLong("raznovid");
                        obj.count = object.getInt("count");
                        if (obj.count == null)
                            obj.count = 0;
                        obj.qulity = object.getInt("qulity");
                        if (obj.qulity == null)
                            obj.qulity = 0;
                        obj.comment = object.getString("comment");
                        if (obj.comment == null)
                            obj.comment = "";
                        obj.seria = object.getString("seria");
                        if (obj.seria == null)
                            obj.seria = "";
                        obj.myprice = object.getString("myprice");
                        if (obj.myprice == null)
                            obj.myprice = "";
                        obj.revers = object.getString("revers");
                        if (obj.revers == null)
                            obj.revers = "";
                        obj.avers = object.getString("avers");
                        if (obj.avers == null)
                            obj.avers = "";
                        obj.id = object.getObjectId();
                        // Records without an id_bon, or with an empty one, are read but never
                        // stored, so they cannot be matched to any catalog entry.
                        String id_bon = object.getString("id_bon");
                        if (id_bon == null)
                            id_bon = "";
                        if(!id_bon.equals("")){
                            UserData.AddMapBons(id_bon, obj);
                        }
                    }
                    // One redraw after all records are stored, not one per record.
                    notifyData();
                } else {
                    if (e != null) {
                        e.printStackTrace();
                        MyCode.alert_error(e.getMessage(), MonetActivityNew.this);
                    }
                }
            }
        });
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Calling it later in a click handler would throw.
     */
    private ActivityResultLauncher<Intent> AddDataUsersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // A RESULT_OK return only redraws the adapter; nothing is fetched again. Any
                    // other result code leaves the list as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        notifyData();
                    }
                }
            });

    /**
     * Used when returning from ProfileActivity. It ignores the result code and checks whether a
     * user is signed in now.
     */
    private ActivityResultLauncher<Intent> AuthorizationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // After sign-in, LoadDataUser runs even if UserData already marks the section,
                    // so the new user's records are fetched.
                    if (ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser() != null) {
                        LoadDataUser();
                    }
                }
            });

    /**
     * Maps a tapped view in an adapter row to an action, using the view id. Each id is tested
     * separately, and a view has one id, so at most one branch runs for a tap.
     */
    @Override
    public void onItemClick(View view, int position) {

        // Positions outside mData, for example a stale position after the rows were rebuilt, are
        // ignored.
        if(mData.size() <= position || position < 0)
            return;

        // For item rows, this is the MonetList_list index. Ad rows hold -1 or -2 here.
        int pos = mData.get(position).second;

        // Either image opens the full view of the entry by its object id. No sign-in is needed.
        if (view.getId() == R.id.imagerevers || view.getId() == R.id.imageavers) {
            Intent intent = new Intent(this, OldFullMonetActivity.class);
            intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(pos).id);
            startActivity(intent);
        }

        // The variants screen opens without sign-in. id_user is added only when a Parse or
        // Firebase user exists, and the Parse id is preferred.
        if (view.getId() == R.id.iconraznovid) {
                Intent intent = new Intent(this, RaznovidActivity.class);
                intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                intent.putExtra("an.osintsev.worldbons.show", show);
                if (ParseUser.getCurrentUser() != null)
                    intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                    intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                // The name and year are joined with a space; for example, name "A" and year "1961"
                // give "A 1961". An empty year leaves a trailing space.
                intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet + " " + MonetList_list.get(pos).year);

                AddDataUsersActivityResultLauncher.launch(intent);
        }

        // Checks are made in order: sign-in first, then subscription, then the show flag. Each
        // failure gives its own dialog.
        if (view.getId() == R.id.iconQuality) {

            // Without a Parse or Firebase user, a dialog offers the profile screen. Its return
            // goes through AuthorizationActivityResultLauncher, which then fetches the user's
            // records.
            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                // The subscription is read anew here, not taken from mozg, so a change made during
                // this session is seen.
                if (UserData.GetSub()) {
                    if (show) {
                        Intent intent = new Intent(MonetActivityNew.this, AddQualityActivity.class);
                        intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                        intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                        if (ParseUser.getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                        else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                        AddDataUsersActivityResultLauncher.launch(intent);
                    }
                    else{
                        MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                    }
                }
                else{
                    MyCode.alert_error_caption(getResources().getString(R.string.msg_subscrip), getResources().getString(R.string.save_quality), MonetActivityNew.this);
                }
            }
        }

        // The price editor needs sign-in and show, but no subscription check. The name, series and
        // photo actions below follow the same pattern.
        if (view.getId() == R.id.iconMyprice) {

            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                if (show) {
                    Intent intent = new Intent(MonetActivityNew.this, EditePrice.class);
                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                    if (ParseUser.getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                    else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                    AddDataUsersActivityResultLauncher.launch(intent);
                }
                else {
                    MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                }
            }
        }

        // Opens AddMonetActivity under the same sign-in and show rules as the price editor.
        if (view.getId() == R.id.nmonet) {
            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                if (show) {
                    Intent intent = new Intent(MonetActivityNew.this, AddMonetActivity.class);
                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                    if (ParseUser.getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                    else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                    AddDataUsersActivityResultLauncher.launch(intent);
                }
                else {
                    MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                }
            }
        }

        // Same sign-in and show rules, leading to AddSeriaActivity.
        if (view.getId() == R.id.img_seria) {//Добавить серию
            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                if (show) {
                    Intent intent = new Intent(MonetActivityNew.this, AddSeriaActivity.class);
                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                    if (ParseUser.getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                    else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                    AddDataUsersActivityResultLauncher.launch(intent);
                }
                else {
                    MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                }
            }
        }

        // Same sign-in and show rules, leading to AddImageActivity.
        if (view.getId() == R.id.img_foto) {//Добавить фото дублей
            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                    if (show) {
                        Intent intent = new Intent(MonetActivityNew.this, AddImageActivity.class);
                        intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                        intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                        if (ParseUser.getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                        else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                        AddDataUsersActivityResultLauncher.launch(intent);
                    }
                    else {
                        MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                    }
            }
        }

        // The comment editor uses the same three checks as the quality editor. The subscription
        // alert shows a different caption.
        if (view.getId() == R.id.comment) {
            if(ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialog).setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(MonetActivityNew.this, ProfileActivity.class);
                        AuthorizationActivityResultLauncher.launch(intent);
                    }
                })
                        .setTitle(getResources().getString(R.string.Autorisation))
                        .setMessage(getResources().getString(R.string.Autorisation_str))
                        .setNegativeButton(android.R.string.cancel, null);
                alert.create();
                alert.show();
            }
            else {
                if (UserData.GetSub()) {
                    if (show) {
                        Intent intent = new Intent(MonetActivityNew.this, AddCommentActivity.class);
                        intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(pos).id);
                        intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(pos).id_Razdel);
                        if (ParseUser.getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                        else if (FirebaseAuth.getInstance().getCurrentUser() != null)
                            intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(pos).name_monet);
                        AddDataUsersActivityResultLauncher.launch(intent);
                    }
                    else{
                        MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivityNew.this);
                    }
                }
                else{
                    MyCode.alert_error_caption(getResources().getString(R.string.msg_subscrip), getResources().getString(R.string.save_remark), MonetActivityNew.this);
                }
            }
        }
    }

    //обновляем список
    private synchronized void notifyData() {
        // Synchronized on the activity. It does nothing until onCreate has assigned the adapter.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
