/*
 * Shows the list of items for one id_razdel, fetched through a Parse cloud function, with up to
 * two native ad rows mixed in, and overlays the signed-in user's own record for each item.
 * onCreate reads the intent extras and calls LoadData. LoadData's callback fills MonetList_list,
 * builds the row plan in mData through SetAds, then either fetches the user's records with
 * LoadDataUser or redraws at once, and finally starts the ad loaders. myAdapter reads mData to
 * decide whether each row is an item or an ad, and reads MonetList_list and UserData's per-item
 * records to draw it. Taps on a row open other screens through result launchers whose callbacks
 * either reload the whole list or only redraw it.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonetActivity  extends AppCompatActivity {
    /**
     * Row plan for the ListView. Each Pair holds (view type, index). For TYPE_ITEM the index
     * points into MonetList_list. For TYPE_ADS it is -1 for the slot that shows nativeView1 and -2
     * for the slot that shows nativeView2. SetAds rebuilds it from MonetList_list. Both lists are
     * cleared together before a reload, because getView indexes MonetList_list with the stored
     * index and would fail on a stale entry.
     */
    private final List<Pair<Integer, Integer>> mData = new ArrayList<>();
    /**
     * Items of the current id_razdel, in the order the cloud function returns them. LoadData
     * clears it before each fetch and fills it in its callback; rows and click handlers read it by
     * real_pos.
     */
    private ArrayList<MonetList> MonetList_list;
    private ListView Myview;
    private myAdapter mAdapter;
    /**
     * Single-bit values 2^0 to 2^8. getView tests the user's qulity value against each one and
     * keeps the last match, which yields a grade from 1 to 9, or 0 when no listed bit is set.
     */
    private int[] mask = {1,2,4,8,16,32,64,128,256};
    /**
     * Created only in edit mode; its click opens AddMonet, and a RESULT_OK answer reloads the
     * list.
     */
    FloatingActionButton fabAdd;
    private String id_razdel = "";
    private String str_country = "";
    private String str_countryEN = "";
    /**
     * Taken once from UserData.GetSub() in onCreate. When true, SetAds adds no ad rows and
     * LoadData starts no ad loaders.
     */
    private boolean mozg;
    /**
     * Taken from the intent. Every per-item editing tap opens its screen only when this is true
     * and otherwise shows msg_no_publick. Deletion in edit mode is refused when it is true.
     */
    private boolean show;
    /**
     * Edit-mode flag read from shared preferences. It enables the add button and the long-press
     * edit and delete dialog on item rows.
     */
    private boolean mode;
    private SharedPreferences mSettings;
    TextView t_dosearch;
    /**
     * Ad unit id for both loaders. It comes from the intent, falls back to the admobNative
     * resource when empty, and is replaced by admobNativeEn under the check in onCreate.
     */
    private String str_ads = "";
    /**
     * Loaded ads for the -1 and -2 slots. They stay null until the matching listener runs, and
     * until then an ad row shows only its progress animation.
     */
    private NativeAd nativeView1 = null;
    private NativeAd nativeView2 = null;
    /**
     * Count of reload attempts for each loader after a failure. Each loader reloads at most three
     * times, so it makes at most four requests in all.
     */
    private Integer errore1 = 0;
    private Integer errore2 = 0;
    private NativeAdLoader mNativeAdLoader;
    private NativeAdLoader mNativeAdLoader2;
    /**
     * Listener for the first loader. On success it stores the ad and redraws, so the -1 row can
     * bind it. On failure it sends a fresh request until the retry budget is spent; after that the
     * row keeps its progress animation.
     */
    private final NativeAdLoadListener mNativeAdLoadListener = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(final NativeAd nativeAd) {
            // The ad is stored and the adapter notified on the UI thread, because getView reads
            // nativeView1 there and adapter change notices must come from that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeView1 = nativeAd;
                    notifyData();
                }
            });
        }
        @Override
        public void onAdFailedToLoad(final AdRequestError error) {
            // errore1 passes this check while it is 0, 1 or 2, giving three reloads. The fourth
            // failure ends the retries.
            if(errore1<3) {
                final NativeAdRequestConfiguration reloadAdRequestConfiguration =
                        new NativeAdRequestConfiguration.Builder(str_ads)
                                .setShouldLoadImagesAutomatically(true).build();
                mNativeAdLoader.loadAd(reloadAdRequestConfiguration);
                errore1++;
            }

        }
    };
    /**
     * Same scheme as the first listener, for the second loader and the -2 row, with its own retry
     * count errore2.
     */
    private final NativeAdLoadListener mNativeAdLoadListener2 = new NativeAdLoadListener() {
        @Override
        public void onAdLoaded(final NativeAd nativeAd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeView2 = nativeAd;
                    notifyData();
                }
            });
        }
        @Override
        public void onAdFailedToLoad(final AdRequestError error) {
            if(errore2<3) {
                final NativeAdRequestConfiguration reloadAdRequestConfiguration =
                        new NativeAdRequestConfiguration.Builder(str_ads)
                                .setShouldLoadImagesAutomatically(true).build();
                mNativeAdLoader2.loadAd(reloadAdRequestConfiguration);
                errore2++;
            }

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any findViewById call below, since those lookups search this
        // content view.
        setContentView(R.layout.city_main);

        // The edit-mode key is itself a string resource, so this screen reads the same preference
        // entry that other screens write under that name.
        mSettings = this.getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
        mode = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_EDITEMODE), false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // All screen inputs arrive as intent extras: the id_razdel used in every cloud call and
        // child screen, the country strings (str_countryEN is forwarded to add and edit screens),
        // the title caption, the ad unit id and the show flag.
        id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        str_country = getIntent().getStringExtra("an.osintsev.worldbons.str_country");
        String caption = getIntent().getStringExtra("an.osintsev.worldbons.caption");
        str_countryEN = getIntent().getStringExtra("an.osintsev.worldbons.str_country_en");
        str_ads = getIntent().getStringExtra("an.osintsev.worldbons.ads");
        show = getIntent().getBooleanExtra("an.osintsev.worldbons.show", false);
        mozg = UserData.GetSub();

        // An empty ad unit id from the intent falls back to the admobNative resource.
        if(str_ads.equals("")){str_ads = getResources().getString(R.string.admobNative);}
        // When the name_monet string resource holds anything other than "name_ru", the
        // admobNativeEn unit replaces whatever was chosen above, including a value passed in the
        // intent.
        if (!(getResources().getString(R.string.name_monet).equals("name_ru"))) {
            str_ads = getResources().getString(R.string.admobNativeEn);
        }

        t_dosearch =(TextView)findViewById(R.id.dosearch);
        this.setTitle(caption);

        // Only in edit mode: the floating button opens AddMonet with this id_razdel. Its result
        // goes to AddDataMonetActivityResultLauncher, which refetches the list on RESULT_OK.
        if(mode){
            fabAdd = new  FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.bfloat))
                    .withButtonColor(Color.WHITE)
                    .withGravity(Gravity.BOTTOM| Gravity.RIGHT )
                    .withMargins(0, 0, 16, 16)
                    .create();
            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MonetActivity.this, AddMonet.class);
                    intent.putExtra("an.osintsev.worldbons.razdelId",id_razdel);
                    intent.putExtra("an.osintsev.worldbons.str_country_en", str_countryEN);
                    AddDataMonetActivityResultLauncher.launch(intent);
                }});
        }

        // The list and adapter are created before LoadData, because its callback adds to
        // MonetList_list and notifyData skips the redraw while mAdapter is null.
        MonetList_list = new ArrayList<>();
        Myview =(ListView)findViewById(R.id.list_of_city);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);

        LoadData();
    }
    /**
     * Single redraw entry used by the load callbacks, the ad listeners and the result launchers.
     * The null check covers calls that come before the adapter exists.
     */
    private synchronized void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds one request with automatic image loading and starts the first loader; the result
     * comes back through mNativeAdLoadListener. LoadData calls this after each successful fetch,
     * so each reload creates a new loader.
     */
    private void createNativeAdLoader() {
        final NativeAdRequestConfiguration nativeAdRequestConfiguration = new NativeAdRequestConfiguration
                .Builder(str_ads)
                .setShouldLoadImagesAutomatically(true)
                .build();
        mNativeAdLoader = new NativeAdLoader(this);
        mNativeAdLoader.setNativeAdLoadListener(mNativeAdLoadListener);
        mNativeAdLoader.loadAd(nativeAdRequestConfiguration);
    }
    /**
     * Second loader for the -2 slot. LoadData starts it only for more than 12 items, which matches
     * SetAds, where the -2 row exists only from 13 items up.
     */
    private void createNativeAdLoader2() {
        final NativeAdRequestConfiguration nativeAdRequestConfiguration = new NativeAdRequestConfiguration
                .Builder(str_ads)
                .setShouldLoadImagesAutomatically(true)
                .build();
        mNativeAdLoader2 = new NativeAdLoader(this);
        mNativeAdLoader2.setNativeAdLoadListener(mNativeAdLoadListener2);
        mNativeAdLoader2.loadAd(nativeAdRequestConfiguration);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Rebuilds mData from MonetList_list. With fewer than 5 items, or when mozg is set, items keep
     * their order and one ad row follows at the end unless mozg is set. For example, 3 items give
     * I0, I1, I2, A-1, and an empty list gives a lone A-1. Larger lists get one ad placed in the
     * middle, and from 13 items up a second ad near the end.
     */
    private void SetAds(){
        mData.clear();
        if(MonetList_list.size()<5||mozg){
            for (int i = 0; i < MonetList_list.size(); i++) {
                Pair<Integer, Integer> pair = new Pair<>(TYPE_ITEM, i);
                mData.add(pair);
            }
            if(!mozg) {
                Pair<Integer, Integer> pair = new Pair<>(TYPE_ADS, -1);
                mData.add(pair);
            }
        }else{
            // -1 never equals a loop index, so a slot left at -1 places no ad row.
            int max=-1;
            int min=-1;
            // For 5 to 12 items only min is set, to size/2. For example, 8 items give min 4:
            // I0..I4, A-1, I5..I7, for 9 rows.
            if(MonetList_list.size()<13) {
                min=(MonetList_list.size()/2);
            }else{
                // From 13 items up: with 20 items, min is 20/2-2 = 8 and max is 18, giving A-1
                // after I8 and A-2 after I18, before I19. With 13 items, min is 4 and max is 11.
                max = (MonetList_list.size()-2);
                min=(MonetList_list.size()/2)-2;
            }
            for (int i = 0; i < MonetList_list.size(); i++) {
                Pair<Integer, Integer> pair = new Pair<>(TYPE_ITEM, i);
                mData.add(pair);
                if(i==min) {
                    Pair<Integer, Integer> pair2 = new Pair<>(TYPE_ADS, -1);
                    mData.add(pair2);
                }
                if(i==max) {
                    Pair<Integer, Integer> pair2 = new Pair<>(TYPE_ADS, -2);
                    mData.add(pair2);
                }
            }

        }
    }
    /**
     * Fetches the items of id_razdel through a cloud function running in the background. The
     * callback turns each returned ParseObject into a MonetList and replaces missing strings with
     * "" and missing flags with false. Because of that, getView can call equals on every field
     * without null checks. Callers that want a fresh view clear mData and MonetList_list first.
     */
    private void LoadData() {
        MonetList_list.clear();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(getResources().getString(R.string.id_razdel), id_razdel);
        // The sort keys follow the user's setting: year first and then nominal, or nominal first
        // and then year. Both values are passed to the cloud function, which returns the list in
        // that order.
        if (UserData.GetSettingSort_Year()) {
            params.put(getResources().getString(R.string.sort_period), getResources().getString(R.string.sortyear));
            params.put("secondsort", getResources().getString(R.string.sortnominal));
        } else {
            params.put(getResources().getString(R.string.sort_period), getResources().getString(R.string.sortnominal));
            params.put("secondsort", getResources().getString(R.string.sortyear));
        }
        // substring(10, 20) takes the ten characters at indices 10 to 19 of the
        // default_web_client_id resource and throws StringIndexOutOfBoundsException if that string
        // is shorter than 20 characters. The result is the key DeCode.decode uses for the keyRead
        // value sent under keycloud. The function name itself is decoded with keyDeCode.
        String inputwebclientid = getString(R.string.default_web_client_id).substring(10, 20);
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),inputwebclientid));
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.BonList),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {

            @Override
            public void done(List<ParseObject> object_bonList, ParseException e) {
                // A null list is the only failure path. If e is null as well, nothing is shown and
                // the t_dosearch view stays visible.
                if (object_bonList != null) {
                    for (ParseObject proxy_bon : object_bonList) {
                        MonetList mon = new MonetList();

                        // The display name is read from the field named by name_monet. It falls
                        // back to the name_monet_default field when that is missing or empty, and
                        // ends as "" if both are absent.
                        mon.name_monet = proxy_bon.getString(getResources().getString(R.string.name_monet));
                        if (mon.name_monet == null) {
                            mon.name_monet = "";
                        }
                        if(mon.name_monet.equals("")){
                            mon.name_monet = proxy_bon.getString(getResources().getString(R.string.name_monet_default));
                        }
                        if (mon.name_monet == null) {
                            mon.name_monet = "";
                        }

                        mon.mini_revers = proxy_bon.getString("mini_revers");
                        if (mon.mini_revers == null) {
                            mon.mini_revers = "";
                        }
                        mon.mini_avers = proxy_bon.getString("mini_avers");
                        if (mon.mini_avers == null) {
                            mon.mini_avers = "";
                        }
                        mon.avers = proxy_bon.getString("avers");
                        if (mon.avers == null) {
                            mon.avers = "";
                        }
                        mon.revers = proxy_bon.getString("revers");
                        if (mon.revers == null) {
                            mon.revers = "";
                        }
                        mon.katalog = proxy_bon.getString("katalog");
                        if (mon.katalog == null) {
                            mon.katalog = "";
                        }
                        mon.price = proxy_bon.getString("price");
                        if (mon.price == null) {
                            mon.price = "";
                        }
                        mon.size = proxy_bon.getString("size");
                        if (mon.size == null) {
                            mon.size = "";
                        }
                        mon.year = proxy_bon.getString("year");
                        if (mon.year == null) {
                            mon.year = "";
                        }
                        // The mark follows the same two-step fallback as the name: the name_mark
                        // field, then name_mark_default, then "".
                        mon.mark = proxy_bon.getString(getResources().getString(R.string.name_mark));
                        if (mon.mark == null) {
                            mon.mark = "";
                        }
                        if(mon.mark.equals("")){
                            mon.mark = proxy_bon.getString(getResources().getString(R.string.name_mark_default));
                        }
                        if (mon.mark == null) {
                            mon.mark = "";
                        }

                        mon.tiraz = proxy_bon.getString("tiraz");
                        if (mon.tiraz == null) {
                            mon.tiraz = "";
                        }
                        // Both flags default to false. raznovid controls the icon that opens
                        // RaznovidActivity; orientation, read from the field named by
                        // save_vertical, picks the thumbnail layout in getView.
                        mon.raznovid = proxy_bon.getBoolean("raznovid");
                        if (mon.raznovid == null) {
                            mon.raznovid = false;
                        }
                        mon.orientation = proxy_bon.getBoolean(getResources().getString(R.string.save_vertical));
                        if (mon.orientation == null) {
                            mon.orientation = false;
                        }



                        // The objectId is the key that UserData.GetMapBons looks up for the user's
                        // record, and the id sent for edit, delete and every child screen.
                        mon.id = proxy_bon.getObjectId();
                        mon.id_Razdel = id_razdel;
                        MonetList_list.add(mon);
                    }
                    // The t_dosearch view is hidden only once a list has arrived, even an empty
                    // one.
                    t_dosearch.setVisibility(View.GONE);

                    // SetAds must run before any notifyData, because the adapter's row count and
                    // row types come from mData.
                    SetAds();

                    // A user counts as signed in through either Parse or Firebase. Their records
                    // are fetched only when UserData does not yet mark this id_razdel as loaded,
                    // and LoadDataUser redraws when they arrive. In every other case the list is
                    // drawn now, with the records UserData already holds.
                    if (ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser() != null) {
                        if (!UserData.GetMapRazdel(id_razdel)) {
                            LoadDataUser();
                        }else{
                            notifyData();
                        }
                    }else{
                        notifyData();
                    }
                    // Ads are requested after the list is drawn, so ad rows first appear with
                    // their progress animation and fill in when a listener stores a loaded ad.
                    if(!mozg ) {
                        createNativeAdLoader();
                        if(MonetList_list.size()>12){
                            createNativeAdLoader2();
                        }
                    }

                } else {
                    // On failure the stack trace is logged and the message is shown to the user.
                    // The lists stay empty because they were cleared before the call.
                    if (e != null) {
                        e.printStackTrace();
                        MyCode.alert_error(e.getMessage(), MonetActivity.this);
                    }
                }
            }
        });
    }
    /**
     * Sends id_razdel and the signed-in user's id to a second cloud function. Each returned record
     * is stored in UserData under its id_bon, which getView matches against the item's objectId.
     * Records with a missing or empty id_bon are skipped, and a single redraw follows once all of
     * them are stored.
     */
    private void LoadDataUser() {       //Загрузка бонов пользователя в карту
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(getResources().getString(R.string.id_razdel), id_razdel);
        // A Parse user's objectId wins over a Firebase uid when both sessions exist. Both callers
        // in this class check that one of the two is present before calling, so id_user is always
        // filled from there.
        if (ParseUser.getCurrentUser() != null){
            params.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
        }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        // The key and the function name are derived the same way as in LoadData; only the encoded
        // function name differs (UserBonList).
        String inputwebclientid = getString(R.string.default_web_client_id).substring(10,20);
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),inputwebclientid));
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserBonList),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> object_UserList, ParseException e) {
                // The section is marked as loaded only when the call succeeds, so a failed call
                // is fetched again on the next visit.
                if (e == null) UserData.AddMapRazdel(id_razdel);
                if (object_UserList != null) {
                    for (ParseObject proxy_Usermon : object_UserList) {
                        MyList bon = new MyList();
                        // Missing numbers become 0 and missing strings "", so the count, qulity
                        // and string tests in getView need no null checks.
                        bon.raznovid = proxy_Usermon.getLong("raznovid");
                        bon.count = proxy_Usermon.getInt("count");
                        if (bon.count==null){bon.count = 0;}
                        bon.qulity = proxy_Usermon.getInt("qulity");
                        if (bon.qulity==null){bon.qulity = 0;}
                        bon.comment = proxy_Usermon.getString("comment");
                        if (bon.comment == null) {
                            bon.comment = "";
                        }
                        bon.seria = proxy_Usermon.getString("seria");
                        if (bon.seria==null){bon.seria = "";}
                        bon.myprice = proxy_Usermon.getString("myprice");
                        if (bon.myprice==null){bon.myprice = "";}
                        bon.revers = proxy_Usermon.getString("revers");
                        if (bon.revers==null){bon.revers = "";}
                        bon.avers = proxy_Usermon.getString("avers");
                        if (bon.avers==null){bon.avers = "";}
                        bon.id = proxy_Usermon.getObjectId();
                        String id_bon = proxy_Usermon.getString("id_bon");
                        if (id_bon == null) {
                            id_bon = "";
                        }
                        // id_bon links the user's record to an item; an empty value matches no
                        // item, so the record is not stored.
                        if(!id_bon.equals("")) {
                            UserData.AddMapBons(id_bon, bon);
                        }
                    }
                    // One notifyData after the loop redraws every row with the records just
                    // stored, rather than one redraw per record.
                    notifyData();
                } else {
                    if (e != null) {
                        e.printStackTrace();
                        MyCode.alert_error(e.getMessage(), MonetActivity.this);
                    }
                }
            }
        });
    }
    /**
     * Result of the add and edit screens. On RESULT_OK both lists are cleared and the empty state
     * is drawn before the refetch, so no row keeps an index into the cleared MonetList_list.
     * LoadData then rebuilds everything. Like the two launchers below, it is registered in a field
     * initializer so the registration happens before the activity starts, as the result API
     * requires.
     */
    private ActivityResultLauncher<Intent> AddDataMonetActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        mData.clear();
                        MonetList_list.clear();
                        notifyData();
                        LoadData();
                    }
                }
            });
    /**
     * Result of the per-item user screens (quantity, quality, price, series, photo, comment,
     * varieties). On RESULT_OK it only redraws from what UserData holds now and does not fetch
     * again.
     */
    private ActivityResultLauncher<Intent> AddDataUsersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        notifyData();
                    }
                }
            });
    /**
     * Runs after the profile screen closes, whatever its result code. If a Parse or Firebase
     * session now exists, the user's records are fetched, and their callback redraws the list.
     */
    private ActivityResultLauncher<Intent> AuthorizationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (ParseUser.getCurrentUser() != null || FirebaseAuth.getInstance().getCurrentUser() != null) {
                        LoadDataUser();
                    }
                }
            });
    /**
     * The view types must be 0 and 1: getViewTypeCount returns 2, and ListView requires every type
     * to lie between 0 and that count minus 1.
     */
    static final private int TYPE_ITEM = 0;
    static final private int TYPE_ADS = 1;
    /**
     * Adapter over mData. The row count and the type of each row come from the pairs; item rows
     * draw MonetList_list entries together with the user's record from UserData.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).first;
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * The adapter keeps no item objects of its own; it returns the row position as both the
         * item and the id.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or refills one row. A recycled convertView is reused only for the same type,
         * since ListView hands back views by type, so the tag cast matches. Every listener is set
         * again on each call, so a recycled row's taps act on its current real_pos and not on the
         * item it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final  ViewHolderMonet holder;
            final  ViewHolderAds ads_holder;
            int type = getItemViewType(position);
            // For item rows this is the index into MonetList_list; for ad rows it is -1 or -2. It
            // is final so the click listeners below can capture it.
            final int real_pos =mData.get(position).second;
            switch (type) {
                case TYPE_ADS:
                    if (convertView == null) {
                        // An ad row inflates its layout once and caches every ad asset view in a
                        // ViewHolderAds stored as the row's tag.
                        convertView = mLayoutInflater.inflate(R.layout.ads_item_monet2, null);
                        ads_holder = new ViewHolderAds();
                        ads_holder.nativeBannerView =
                                (NativeAdView) convertView.findViewById(R.id.native_ad_container);
                        ads_holder.progressBarAds =
                                (LottieAnimationView) convertView.findViewById(R.id.progressBarAds);

                        ads_holder.age = (TextView) convertView.findViewById(R.id.age);
                        ads_holder.body = (TextView) convertView.findViewById(R.id.body);
                        ads_holder.call_to_action = (Button) convertView.findViewById(R.id.call_to_action);
                        ads_holder.domain = (TextView) convertView.findViewById(R.id.domain);
                        ads_holder.favicon = (ImageView) convertView.findViewById(R.id.favicon);
                        ads_holder.feedback = (ImageView) convertView.findViewById(R.id.feedback);
                        ads_holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        ads_holder.media = (MediaView) convertView.findViewById(R.id.media);
                        ads_holder.price = (TextView) convertView.findViewById(R.id.price);
                        ads_holder.rating = (MyRatingView) convertView.findViewById(R.id.rating);
                        ads_holder.review_count = (TextView) convertView.findViewById(R.id.review_count);
                        ads_holder.sponsored = (TextView) convertView.findViewById(R.id.sponsored);
                        ads_holder.title = (TextView) convertView.findViewById(R.id.title);
                        ads_holder.warning = (TextView) convertView.findViewById(R.id.warning);
                        convertView.setTag(ads_holder);
                    }else {
                        ads_holder = (ViewHolderAds)convertView.getTag();
                    }
                    // The -1 row binds nativeView1 and any other ad row, that is -2, binds
                    // nativeView2. While the ad is still null, only the progress animation shows.
                    // If binding throws NativeAdException, both the ad view and the animation are
                    // hidden, leaving an empty row.
                    if(real_pos==-1) {
                        if (nativeView1 != null) {
                            try {
                                // The binder maps each cached view to its ad asset and is rebuilt
                                // on every bind, because a recycled ad row may show either slot.
                                ads_holder.nativeAdViewBinder =
                                        new NativeAdViewBinder.Builder(ads_holder.nativeBannerView)
                                                .setAgeView(ads_holder.age)
                                                .setBodyView(ads_holder.body)
                                                .setCallToActionView(ads_holder.call_to_action)
                                                .setDomainView(ads_holder.domain)
                                                .setFaviconView(ads_holder.favicon)
                                                .setFeedbackView(ads_holder.feedback)
                                                .setIconView(ads_holder.icon)
                                                .setMediaView(ads_holder.media)
                                                .setPriceView(ads_holder.price)
                                                .setRatingView(ads_holder.rating)
                                                .setReviewCountView(ads_holder.review_count)
                                                .setSponsoredView(ads_holder.sponsored)
                                                .setTitleView(ads_holder.title)
                                                .setWarningView(ads_holder.warning)
                                                .build();
                                nativeView1.bindNativeAd(ads_holder.nativeAdViewBinder);
                                ads_holder.nativeBannerView.setVisibility(View.VISIBLE);
                                ads_holder.progressBarAds.setVisibility(View.GONE);
                            } catch (NativeAdException e) {
                                ads_holder.nativeBannerView.setVisibility(View.GONE);
                                ads_holder.progressBarAds.setVisibility(View.GONE);
                            }
                        } else {
                            ads_holder.nativeBannerView.setVisibility(View.GONE);
                            ads_holder.progressBarAds.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (nativeView2 != null) {
                            try {
                                ads_holder.nativeAdViewBinder =
                                        new NativeAdViewBinder.Builder(ads_holder.nativeBannerView)
                                                .setAgeView(ads_holder.age)
                                                .setBodyView(ads_holder.body)
                                                .setCallToActionView(ads_holder.call_to_action)
                                                .setDomainView(ads_holder.domain)
                                                .setFaviconView(ads_holder.favicon)
                                                .setFeedbackView(ads_holder.feedback)
                                                .setIconView(ads_holder.icon)
                                                .setMediaView(ads_holder.media)
                                                .setPriceView(ads_holder.price)
                                                .setRatingView(ads_holder.rating)
                                                .setReviewCountView(ads_holder.review_count)
                                                .setSponsoredView(ads_holder.sponsored)
                                                .setTitleView(ads_holder.title)
                                                .setWarningView(ads_holder.warning)
                                                .build();
                                nativeView2.bindNativeAd(ads_holder.nativeAdViewBinder);
                                ads_holder.nativeBannerView.setVisibility(View.VISIBLE);
                                ads_holder.progressBarAds.setVisibility(View.GONE);
                            } catch (NativeAdException e) {
                                ads_holder.nativeBannerView.setVisibility(View.GONE);
                                ads_holder.progressBarAds.setVisibility(View.GONE);
                            }
                        } else {
                            ads_holder.nativeBannerView.setVisibility(View.GONE);
                            ads_holder.progressBarAds.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_ITEM:
                    if (convertView == null) {
                        // An item row inflates item_monet once and caches its views in a
                        // ViewHolderMonet stored as the tag.
                        convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
                        holder = new ViewHolderMonet();
                        holder.mini_revers = (ImageView) convertView.findViewById(R.id.imagerevers);
                        holder.mini_avers = (ImageView) convertView.findViewById(R.id.imageavers);
                        holder.img_raznovid = (ImageView) convertView.findViewById(R.id.iconraznovid);
                        holder.img_seria = (ImageView) convertView.findViewById(R.id.img_seria);
                        holder.img_foto = (ImageView) convertView.findViewById(R.id.img_foto);
                        holder.iquality = (ImageView) convertView.findViewById(R.id.iconQuality);
                        holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
                        holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);

                        holder.myprice = (TextView) convertView.findViewById(R.id.myprice);
                        holder.iconMyprice = (ImageView) convertView.findViewById(R.id.iconMyprice);

                        holder.name_monet = (TextView) convertView.findViewById(R.id.tnominal);
                        holder.katalog = (TextView) convertView.findViewById(R.id.tnumber);
                        holder.price = (TextView) convertView.findViewById(R.id.tprice);
                        holder.year = (TextView) convertView.findViewById(R.id.tyear);
                        holder.mark = (TextView) convertView.findViewById(R.id.tdvor);
                        holder.lay_oriention = (LinearLayout) convertView.findViewById(R.id.lay_oriention);

                        convertView.setTag(holder);
                    }else {
                        holder = (ViewHolderMonet)convertView.getTag();
                    }

                    // In edit mode a long press opens a dialog with three buttons: cancel, delete
                    // (neutral) and edit (positive).
                    if(mode){
                        convertView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.edite_data))
                                        .setMessage(getResources().getString(R.string.edite_data_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Deletion is refused while show is true. Otherwise
                                                // a second dialog, titled with the item's name, asks
                                                // for confirmation.
                                                if (show) {
                                                    MyCode.alert_error(getResources().getString(R.string.no_delete), MonetActivity.this);
                                                } else {
                                                    new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                                            .setTitle(MonetList_list.get(real_pos).name_monet)
                                                            .setMessage(getResources().getString(R.string.msg_delete))
                                                            .setNegativeButton(android.R.string.cancel, null)
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // Before deleting, the code counts objects in the
                                                                    // sectionraznovid class whose id_bon equals this
                                                                    // item's id. Any match blocks the delete with a
                                                                    // message. With no match, the item is fetched by id
                                                                    // from the sectionbon class and deleted. On success
                                                                    // both lists are cleared and reloaded the same way
                                                                    // the add launcher does it. Each failing step shows
                                                                    // its own error message.
                                                                    ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionraznovid));
                                                                    query.whereEqualTo(getResources().getString(R.string.id_bon) , MonetList_list.get(real_pos).id);
                                                                    query.countInBackground(new CountCallback() {
                                                                        public void done(int count, ParseException e) {
                                                                            if (e == null) {
                                                                                if (count > 0) {
                                                                                    MyCode.alert_error(getResources().getString(R.string.no_delete_bone_true_raznovid), MonetActivity.this);
                                                                                } else {
                                                                                    ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionbon));
                                                                                    query.getInBackground(MonetList_list.get(real_pos).id, new GetCallback<ParseObject>() {
                                                                                        @Override
                                                                                        public void done(ParseObject object, ParseException e1) {
                                                                                            if (e1 == null) {
                                                                                                object.deleteInBackground(new DeleteCallback() {
                                                                                                    @Override
                                                                                                    public void done(ParseException e) {
                                                                                                        if (e == null) {
                                                                                                            mData.clear();
                                                                                                            MonetList_list.clear();
                                                                                                            notifyData();
                                                                                                            LoadData();
                                                                                                        } else {
                                                                                                            MyCode.alert_error(e.getMessage(), MonetActivity.this);
                                                                                                        }
                                                                                                    }
                                                                                                });
                                                                                            } else {
                                                                                                MyCode.alert_error(e1.getMessage(), MonetActivity.this);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                }
                                                                            } else {
                                                                                MyCode.alert_error(e.getMessage(), MonetActivity.this);
                                                                            }
                                                                        }
                                                                    });
                                                                }}).create().show();
                                                }}}).setPositiveButton(getResources().getString(R.string.edite_but), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Edit opens EditeMonet with this item's objectId
                                                // and returns through
                                                // AddDataMonetActivityResultLauncher, so a
                                                // successful edit triggers a full reload.
                                                Intent intent = new Intent(MonetActivity.this, EditeMonet.class);
                                                intent.putExtra("an.osintsev.worldbons.razdelId", id_razdel);
                                                intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(real_pos).id);
                                                intent.putExtra("an.osintsev.worldbons.str_country_en", str_countryEN);
                                                AddDataMonetActivityResultLauncher.launch(intent);
                                            }}).create().show();
                                // Returning false leaves the long press unconsumed.
                                return false;
                            }});
                    }
                    // Density converts dp to pixels. At density 2.0, 150 dp becomes 300 px and 75
                    // dp becomes 150 px.
                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;

                    // orientation true puts the two thumbnails side by side, each 75 dp wide and
                    // 150 dp tall, with a 2 dp left margin on mini_avers. Otherwise they are
                    // stacked, 150 dp wide and 75 dp tall, with a 2 dp top margin. Each branch
                    // zeroes the other branch's margin, because a recycled row may carry either
                    // setting.
                    if (MonetList_list.get(real_pos).orientation){
                        holder.lay_oriention.setOrientation(LinearLayout.HORIZONTAL);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mini_avers.getLayoutParams();
                        layoutParams.height = (int)(150*scale);
                        layoutParams.width = (int)(75*scale);
                        layoutParams.leftMargin = (int)(2*scale);
                        layoutParams.topMargin = 0;
                        holder.mini_avers.setLayoutParams(layoutParams);

                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.mini_revers.getLayoutParams();
                        layoutParams2.height = (int)(150*scale);
                        layoutParams2.width = (int)(75*scale);
                        holder.mini_revers.setLayoutParams(layoutParams2);
                    }else{
                        holder.lay_oriention.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mini_avers.getLayoutParams();
                        layoutParams.height = (int)(75*scale);
                        layoutParams.width = (int)(150*scale);
                        layoutParams.topMargin = (int)(2*scale);
                        layoutParams.leftMargin = 0;
                        holder.mini_avers.setLayoutParams(layoutParams);

                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.mini_revers.getLayoutParams();
                        layoutParams2.height = (int)(75*scale);
                        layoutParams2.width = (int)(150*scale);
                        holder.mini_revers.setLayoutParams(layoutParams2);
                    }
                    // The varieties icon shows only when the item has raznovid and the user's
                    // setting allows it.
                    if (MonetList_list.get(real_pos).raznovid) {
                        if (UserData.GetSettingRaznovid()) {
                            holder.img_raznovid.setVisibility(View.VISIBLE);
                        } else {
                            holder.img_raznovid.setVisibility(View.GONE);
                        }
                    } else {
                        holder.img_raznovid.setVisibility(View.GONE);
                    }

                    // Opens RaznovidActivity with the item and id_razdel ids, the show flag, the
                    // signed-in user's id if any, and a title built as name, space, year. For
                    // example "10 rubles" and "1997" give "10 rubles 1997".
                    holder.img_raznovid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MonetActivity.this, RaznovidActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            intent.putExtra("an.osintsev.worldbons.show", show);
                            if (ParseUser.getCurrentUser() != null){
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet+" "+MonetList_list.get(real_pos).year);
                            AddDataUsersActivityResultLauncher.launch(intent);
                        }
                    });

                    // Empty catalogue, price, year and mark values are made INVISIBLE rather than
                    // GONE, so they keep their space and the row layout stays the same across
                    // rows.
                    holder.name_monet.setText(MonetList_list.get(real_pos).name_monet);
                    holder.katalog.setText(MonetList_list.get(real_pos).katalog);
                    holder.katalog.setBackgroundResource(R.drawable.textwinner2);

                    if (MonetList_list.get(real_pos).katalog.equals("")) {
                        holder.katalog.setVisibility(View.INVISIBLE);
                    } else {
                        holder.katalog.setVisibility(View.VISIBLE);
                    }
                    if (MonetList_list.get(real_pos).price.equals("")) {
                        holder.price.setVisibility(View.INVISIBLE);
                    } else {
                        holder.price.setText(MonetList_list.get(real_pos).price);
                        holder.price.setVisibility(View.VISIBLE);
                    }
                    if (MonetList_list.get(real_pos).year.equals("")) {
                        holder.year.setVisibility(View.INVISIBLE);
                    } else {
                        holder.year.setText(MonetList_list.get(real_pos).year);
                        holder.year.setVisibility(View.VISIBLE);
                    }
                    if (MonetList_list.get(real_pos).mark.equals("")) {
                        holder.mark.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mark.setText(MonetList_list.get(real_pos).mark);
                        holder.mark.setVisibility(View.VISIBLE);
                    }

                    // An empty thumbnail URL shows img_no. Clearing the view first cancels a load
                    // still pending for the item it showed before.
                    if (!MonetList_list.get(real_pos).mini_revers.equals("")) {
                        Glide.with(MonetActivity.this)
                                .load(MonetList_list.get(real_pos).mini_revers)
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                                .fitCenter()
                                .into(holder.mini_revers);
                    } else {
                        Glide.with(MonetActivity.this).clear(holder.mini_revers);
                        holder.mini_revers.setImageResource(R.drawable.img_no);
                    }
                    if (!MonetList_list.get(real_pos).mini_avers.equals("")) {
                        Glide.with(MonetActivity.this)
                                .load(MonetList_list.get(real_pos).mini_avers)
                                .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                                .fitCenter()
                                .into(holder.mini_avers);
                    } else {
                        Glide.with(MonetActivity.this).clear(holder.mini_avers);
                        holder.mini_avers.setImageResource(R.drawable.img_no);
                    }
                    // Both thumbnails open OldFullMonetActivity with the item's objectId. This is
                    // a plain start with no result, so coming back does not redraw the list.
                    holder.mini_revers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MonetActivity.this, OldFullMonetActivity.class);
                            intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(real_pos).id);
                            startActivity(intent);
                        }
                    });
                    holder.mini_avers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MonetActivity.this, OldFullMonetActivity.class);
                            intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(real_pos).id);
                            startActivity(intent);
                        }
                    });

                    // bon is the user's record for this item, taken from UserData by the item's
                    // objectId. It drives the quality icon, the count badge, the price and the
                    // comment, series and photo icons.
                    MyList bon = new MyList();
                    bon = UserData.GetMapBons(MonetList_list.get(real_pos).id);
                    int num_qual = 0;

                    // The highest set quality bit picks the grade icon
                    for (int j = 0; j < mask.length; j++) {
                        // Example: qulity 37 has the bits 1, 4 and 32 set. The mask indices 0, 2
                        // and 5 match, so num_qual ends at 6 and q_vf is shown. Bits above 256 are
                        // ignored, and a qulity of 0 leaves num_qual at 0, which shows q_zero.
                        if ((bon.qulity & mask[j]) == mask[j]) {
                            num_qual = j + 1;
                        }
                    }
                    switch (num_qual) {
                        case 1:{
                            holder.iquality.setImageResource(R.drawable.q_pr);
                            break;
                        }
                        case 2:{
                            holder.iquality.setImageResource(R.drawable.q_fr);
                            break;
                        }
                        case 3:{
                            holder.iquality.setImageResource(R.drawable.q_g);
                            break;
                        }
                        case 4:{
                            holder.iquality.setImageResource(R.drawable.q_vg);
                            break;
                        }
                        case 5:{
                            holder.iquality.setImageResource(R.drawable.q_f);
                            break;
                        }
                        case 6:{
                            holder.iquality.setImageResource(R.drawable.q_vf);
                            break;
                        }
                        case 7:{
                            holder.iquality.setImageResource(R.drawable.q_xf);
                            break;
                        }
                        case 8:{
                            holder.iquality.setImageResource(R.drawable.q_au);
                            break;
                        }
                        case 9:{
                            holder.iquality.setImageResource(R.drawable.q_unc);
                            break;
                        }
                        default:{
                            holder.iquality.setImageResource(R.drawable.q_zero);
                            break;
                        }
                    }

                    // The user's price text shows only when they own at least one and the price is
                    // not empty. The price icon shows whenever they own at least one and the
                    // myprice setting is on.
                    if(bon.count>0) {
                        if (bon.myprice.equals("")) {
                            holder.myprice.setVisibility(View.GONE);
                        } else {
                            holder.myprice.setVisibility(View.VISIBLE);
                            holder.myprice.setText(bon.myprice);
                        }
                        if(UserData.GetSettingMyprice()){
                            holder.iconMyprice.setVisibility(View.VISIBLE);
                        }else{
                            holder.iconMyprice.setVisibility(View.GONE);
                        }
                    }else{
                        holder.iconMyprice.setVisibility(View.GONE);
                        holder.myprice.setVisibility(View.GONE);
                    }

                    // Every user-data tap follows the same pattern. With no Parse or Firebase
                    // session, a dialog offers to sign in through ProfileActivity. When show is
                    // true, the editor opens with the item id, id_razdel, the user's id and the
                    // item's name. Otherwise msg_no_publick is shown. This one opens EditePrice.
                    holder.iconMyprice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (show) {
                                Intent intent = new Intent(MonetActivity.this, EditePrice.class);

                                intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                if (ParseUser.getCurrentUser() != null){
                                    intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    intent.putExtra("an.osintsev.worldbons.id_user",FirebaseAuth.getInstance().getCurrentUser().getUid());
                                }
                                intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                AddDataUsersActivityResultLauncher.launch(intent);
                            } else {
                                MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                            }
                        }
                    });

                    // Quality editing adds one more gate: a signed-in user without
                    // UserData.GetSub() gets the subscription message captioned save_quality, and
                    // AddQualityActivity is not opened.
                    holder.iquality.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null ) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (UserData.GetSub()) {
                                if (show) {
                                    Intent intent = new Intent(MonetActivity.this, AddQualityActivity.class);

                                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                    if (ParseUser.getCurrentUser() != null){
                                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                    }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    }
                                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                    AddDataUsersActivityResultLauncher.launch(intent);
                                } else {
                                    MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                                }
                            } else {
                                MyCode.alert_error_caption(getResources().getString(R.string.msg_subscrip), getResources().getString(R.string.save_quality), MonetActivity.this);
                            }
                        }
                    });

                    // The badge shows the owned count and opens AddMonetActivity under the usual
                    // sign-in and show gates.
                    holder.nmon.setText(bon.count.toString());
                    holder.nmon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (show) {
                                Intent intent = new Intent(MonetActivity.this, AddMonetActivity.class);

                                intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                if (ParseUser.getCurrentUser() != null){
                                    intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                }
                                intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                AddDataUsersActivityResultLauncher.launch(intent);
                            } else {
                                MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                            }
                        }
                    });


                    // The three tests do not overlap, so each count gets exactly one background:
                    // buttonedit2 for 0 or less, buttonedit0 for exactly 1, buttonedit1 for 2 or
                    // more.
                    if (bon.count>1){
                        holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
                    }
                    if (bon.count<1) {
                        holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
                    }
                    if (bon.count==1) {
                        holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
                    }

                    // The quality icon is hidden for a count of 0; otherwise the grading setting
                    // decides. INVISIBLE keeps its space either way.
                    if(bon.count==0){
                        holder.iquality.setVisibility(View.INVISIBLE);
                    }else{
                        if (UserData.GetSettingGrading()) {
                            holder.iquality.setVisibility(View.VISIBLE);
                        } else {
                            holder.iquality.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The icon picks notepad or notepad_wb depending on whether a comment exists;
                    // whether it shows at all depends only on the remark setting.
                    if (!bon.comment.equals("")) {
                        holder.icomment.setImageResource(R.drawable.notepad);
                    } else {
                        holder.icomment.setImageResource(R.drawable.notepad_wb);
                    }
                    if (UserData.GetSettingRemark()) {
                        holder.icomment.setVisibility(View.VISIBLE);
                    } else {
                        holder.icomment.setVisibility(View.INVISIBLE);
                    }

                    // The series icon picks seria or seria_wb by whether a series is saved. The
                    // photo icon picks foto when the user saved either an avers or a revers image,
                    // and foto_wb when both are empty.
                    if (!bon.seria.equals("")) {
                        holder.img_seria.setImageResource(R.drawable.seria);
                    } else {
                        holder.img_seria.setImageResource(R.drawable.seria_wb);
                    }
                    if (bon.avers.equals("") && bon.revers.equals("")) {
                        holder.img_foto.setImageResource(R.drawable.foto_wb);
                    } else {
                        holder.img_foto.setImageResource(R.drawable.foto);
                    }
                    if (UserData.GetSettingRseria()) {
                        holder.img_seria.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_seria.setVisibility(View.GONE);
                    }
                    if (UserData.GetSettingFoto()) {
                        holder.img_foto.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_foto.setVisibility(View.GONE);
                    }

                    // Opens AddSeriaActivity behind the same sign-in and show gates as the other
                    // user-data taps.
                    holder.img_seria.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (show) {
                                Intent intent = new Intent(MonetActivity.this, AddSeriaActivity.class);

                                intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                if (ParseUser.getCurrentUser() != null){
                                    intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                }
                                intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                AddDataUsersActivityResultLauncher.launch(intent);
                            } else {
                                MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                            }
                        }
                    });
                    // Opens AddImageActivity behind the same gates; its RESULT_OK only redraws,
                    // showing whatever UserData now holds for the photos.
                    holder.img_foto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null ) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (show) {
                                Intent intent = new Intent(MonetActivity.this, AddImageActivity.class);

                                intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                if (ParseUser.getCurrentUser() != null){
                                    intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                }
                                intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                AddDataUsersActivityResultLauncher.launch(intent);
                            } else {
                                MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                            }
                        }
                    });

                    // The comment editor needs a subscription as well as sign-in and show. Without
                    // a subscription it shows the subscription message captioned save_remark.
                    holder.icomment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null ) {
                                new AlertDialog.Builder(MonetActivity.this,R.style.MyAlertDialog)
                                        .setTitle(getResources().getString(R.string.Autorisation))
                                        .setMessage(getResources().getString(R.string.Autorisation_str))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent intent = new Intent(MonetActivity.this, ProfileActivity.class);
                                                AuthorizationActivityResultLauncher.launch(intent);
                                            }
                                        }).create().show();
                            } else if (UserData.GetSub()) {
                                if (show) {
                                    Intent intent = new Intent(MonetActivity.this, AddCommentActivity.class);

                                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                                    if (ParseUser.getCurrentUser() != null){
                                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                                    }else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    }
                                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                                    AddDataUsersActivityResultLauncher.launch(intent);
                                } else {
                                    MyCode.alert_error(getResources().getString(R.string.msg_no_publick), MonetActivity.this);
                                }
                            } else {
                                MyCode.alert_error_caption(getResources().getString(R.string.msg_subscrip), getResources().getString(R.string.save_remark), MonetActivity.this);
                            }
                        }
                    });
                    break;
            }
            // Both branches assign convertView, so every row type returns a filled view.
            return convertView;
        }
    }
    /**
     * Cached child views of one item row, stored as the row's tag so that recycling a row skips
     * the findViewById calls.
     */
    static class ViewHolderMonet {
        TextView name_monet;
        TextView katalog;
        TextView price;
        TextView year;
        TextView mark;
        TextView nmon;
        ImageView mini_revers;
        ImageView mini_avers;
        ImageView img_raznovid;
        ImageView img_seria;
        ImageView img_foto;
        ImageView iquality;
        ImageView icomment;

        TextView myprice;
        ImageView iconMyprice;

        LinearLayout lay_oriention;
    }


    /**
     * Cached ad asset views of one ad row, plus the last binder built for it and the progress
     * animation shown while no ad has loaded.
     */
    static class ViewHolderAds{
        TextView age;
        TextView body;
        Button call_to_action;
        TextView domain;
        ImageView favicon;
        ImageView feedback;
        ImageView icon;
        MediaView media;
        TextView price;
        MyRatingView rating;
        TextView review_count;
        TextView sponsored;
        TextView title;
        TextView warning;
        NativeAdView nativeBannerView;
        NativeAdViewBinder nativeAdViewBinder;
        LottieAnimationView progressBarAds;
    }
}
