/*
 * Shows a two-level list of countries and their sections, both loaded from Parse Cloud functions,
 * and handles the subscription checks and menu actions around it. onCreate starts the chain:
 * CheckUserEx asks the server and Google Play Billing about the subscription and then calls
 * LoadCountry, which calls LoadRazdel once the countries arrive, and LoadRazdel ends in
 * UpdateShowCountry. The shared state is a set of index-keyed collections. CountryList_list holds
 * every country, RazdelList_list holds the sections per country index, and cur_CountryID and
 * cur_RazdelID hold the filtered subset that MyExpandableAdapter draws. The mode flag, read once
 * from preferences, turns on the add, edit and delete controls and changes the server mode
 * parameter and the detail screen that opens.
 */
package an.osintsev.worldbons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every index used by the list must resolve through cur_CountryID and cur_RazdelID before it
 * touches the full lists, because group and child positions count only the rows that passed the
 * current tab and search filter.
 */
public class MainActivity extends AppCompatActivity {

	private MyExpandableAdapter	 mAdapter;
	private ExpandableListView 	 mExpandableListView;
	private SharedPreferences    mSettings;
	LottieAnimationView t_dosearch;
	TextView t_loadmsg;
	TabLayout t_zagolovok;

	private ArrayList<Integer> test_list = new ArrayList<>();
	/**
	 * The key is a position in CountryList_list, and the value holds the sections whose country id
	 * list named that country. One section object can sit in several countries' lists at once.
	 */
	private HashMap<Integer,ArrayList<RazdelList>> RazdelList_list = new HashMap<>();// Раздел
	private ArrayList<CountryList> CountryList_list = new ArrayList<>();// Страны
	/**
	 * Filled only for countries that are currently shown. The key is the country's index in
	 * CountryList_list, and the value lists indexes into that country's RazdelList_list entry.
	 */
	private HashMap<Integer,ArrayList<Integer>> cur_RazdelID =new HashMap<>();//выбранные разделы
	/**
	 * Maps an adapter group position to an index in CountryList_list. For example, [2,5] makes
	 * group 1 show country 5.
	 */
	private ArrayList<Integer> cur_CountryID =new ArrayList<>();//выбранные страны

	/**
	 * Parsed from the R.string.dp resource in onCreate and used only to scale the group indicator
	 * bounds.
	 */
	float dpi=1;
	/**
	 * Assigned only in onCreate from preferences. When true, it shows the add button, pencil icons
	 * and flag long-click, opens MonetActivity instead of MonetActivityNew, and sends mode 0
	 * instead of 1 to the cloud functions.
	 */
	boolean mode=false;

	FloatingActionButton fabAdd;

	/**
	 * Set once the country list arrives and never cleared. The quiz and collection menu items
	 * refuse to open until it is true.
	 */
	private boolean load_country=false;
	/**
	 * Set when the Google subscription query answers. Until then onPrepareOptionsMenu keeps the
	 * premium item hidden.
	 */
	private boolean load_sub=false;
	private BillingClient mBillingClient;

	ExpandableListView.OnChildClickListener myOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Translates the visible positions through both index lists. For example, group 0 with
			// cur_CountryID [3] and child 1 with cur_RazdelID {3:[0,1]} resolves to section
			// RazdelList_list.get(3).get(1) of country 3.
			int groupCurPosition=cur_CountryID.get(groupPosition);//выбранная страна
			int childCurPosition=cur_RazdelID.get(groupCurPosition).get(childPosition);//выбранный раздел

			Intent intent;

			if (mode) {
				intent = new Intent(MainActivity.this, MonetActivity.class);
			} else {
				intent = new Intent(MainActivity.this, MonetActivityNew.class);
			}

			intent.putExtra("an.osintsev.worldbons.id_razdel",RazdelList_list.get(groupCurPosition).get(childCurPosition).id);
			intent.putExtra("an.osintsev.worldbons.str_country",CountryList_list.get(groupCurPosition).nameCountry);
			intent.putExtra("an.osintsev.worldbons.caption",RazdelList_list.get(groupCurPosition).get(childCurPosition).nameRazdel);
			intent.putExtra("an.osintsev.worldbons.str_country_en",CountryList_list.get(groupCurPosition).nameCountryEN);
			intent.putExtra("an.osintsev.worldbons.ads",RazdelList_list.get(groupCurPosition).get(childCurPosition).ads);
			intent.putExtra("an.osintsev.worldbons.show",RazdelList_list.get(groupCurPosition).get(childCurPosition).show);

			startActivity(intent);

			// Returning true tells the list that the click is handled.
			return true;
		}
	};

	ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false leaves expanding and collapsing to the list's default handling.
			return false;
		}
	};

	ExpandableListView.OnGroupCollapseListener myOnGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		public void onGroupCollapse(int groupPosition) {
		}
	};

	ExpandableListView.OnGroupExpandListener myOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		public void onGroupExpand(int groupPosition) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_main);

		// Clears UserData before any load, so collection data and the country map built by
		// LoadCountry start empty.
		UserData.ClearData();//очистим множества для коллекции
		UserData.ClearCountry();//очистим данные стран

		mSettings = getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
		mode=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_EDITEMODE), false);

		// Each stored display preference is passed to UserData together with its default, where
		// the default applies when the key was never saved.
		UserData.SetSettingRemark(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_REMARK),true));
		UserData.SetSettingGrading(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_GRADING),true));
		UserData.SetSettingRaznovid(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_RAZNOVID),true));
		UserData.SetSettingRseria(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_SERIA),true));
		UserData.SetSettingFoto(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_FOTO),true));
		UserData.SetSettingMyprice(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_MYPRICE),false));
		UserData.SetSettingSort_Year(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_SORT_YEAR),false));

		// The floating add button exists only in edit mode. It opens AddCountry through the shared
		// launcher, which reloads everything when the result is RESULT_OK.
		if (mode) {
			fabAdd = new FloatingActionButton.Builder(this)
					.withDrawable(getResources().getDrawable(R.drawable.bfloat))
					.withButtonColor(Color.WHITE)
					.withGravity(Gravity.BOTTOM | Gravity.LEFT)
					.withMargins(0, 0, 16, 16)
					.create();

			fabAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent addintent = new Intent(MainActivity.this, AddCountry.class);
					AddDataActivityResultLauncher.launch(addintent);
				}
			});
		}

		//получили указатели на элементы
		t_dosearch= findViewById(R.id.progressBar);
		t_loadmsg= findViewById(R.id.doloadmsg);
		t_zagolovok= findViewById(R.id.zagolovok);

		//покажем
		t_dosearch.setVisibility(View.VISIBLE);
		// The progress animation and loading message stay on and the region tabs stay hidden until
		// LoadRazdel finishes.
		t_loadmsg.setVisibility(View.VISIBLE);
		t_zagolovok.setVisibility(View.INVISIBLE);

		// получить экспандабл лист вью
		mExpandableListView = findViewById(R.id.listSeries2);
		mAdapter = new MyExpandableAdapter(this);
		// The adapter reads cur_CountryID, which is still empty here, so the list starts with no
		// groups.
		mExpandableListView.setAdapter(mAdapter);
		//позиция
		dpi= Float.parseFloat(getResources().getString(R.string.dp));

		// Puts the expand indicator at the right edge. For example, width 1080 and dpi 3 give
		// bounds 1080-129=951 to 1080-21=1059.
		int widthin= this.getWindowManager().getDefaultDisplay().getWidth();
		mExpandableListView.setIndicatorBoundsRelative(widthin-(int)(43*dpi), (int)(widthin-7*dpi));
		// листенеры
		mExpandableListView.setOnChildClickListener(myOnChildClickListener);
		mExpandableListView.setOnGroupClickListener(myOnGroupClickListener);
		mExpandableListView.setOnGroupCollapseListener(myOnGroupCollapseListener);
		mExpandableListView.setOnGroupExpandListener(myOnGroupExpandListener);

		// Starts the whole load chain. The country list is loaded only from inside this call or
		// its server callback.
		CheckUserEx();

		t_zagolovok.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Collapses open groups before refiltering so that expanded positions do not carry
				// over to different countries. The tab position is the region index that
				// UpdateShowCountry expects, and the search text is dropped.
				ClosedList();
				UpdateShowCountry(tab.getPosition(),"");
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Builds the billing client, connects it, and on a successful setup queries subscription
	 * purchases. UserData's Google flag is set only for a purchase that lists the mSkuId product,
	 * is auto-renewing and has a token containing the trueId resource text. Any Throwable during
	 * setup is swallowed, leaving the flag unchanged.
	 */
	private void CheckGoogleSub(){
		try {
			mBillingClient = BillingClient
					.newBuilder(this)
					.setListener(new PurchasesUpdatedListener() {
						@Override
						public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
							// New purchases are processed only when the response is OK and the
							// list is not null.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
								for (Purchase purchase : purchases) {
									handlePurchase(purchase);
								}
							}
						}
					})
					.enablePendingPurchases()
					.build();

			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
							@Override
							public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
								// Marked loaded before the list is checked, so even an empty or
								// null answer lets the menu decide premium visibility.
								load_sub=true;
								if (list!=null){
									for (int i = 0; i <list.size() ; i++) {
										if (list.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))){
											if (list.get(i).isAutoRenewing()){
												if (list.get(i).getPurchaseToken().contains(getResources().getString(R.string.trueId))){
													UserData.SetSubGoogle(true);
												}
											}
										}
									}
								}
								// Rebuilds the menu so that onPrepareOptionsMenu sees the new
								// load_sub and subscription state.
								invalidateOptionsMenu();
							}
						});
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
		catch (Throwable e){
		}
	}

	/**
	 * A purchased but unacknowledged purchase is acknowledged, and only an OK acknowledgement sets
	 * the Google subscription flag and refreshes the menu. An already acknowledged purchase
	 * triggers neither. A pending purchase only shows an alert, and other states are ignored.
	 */
	public void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						UserData.SetSubGoogle(true);
						invalidateOptionsMenu();
					}
				}
			};

			if (purchase.isAcknowledged() == false) {
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
			}
		}
		else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			MyCode.alert(getResources().getString(R.string.PENDING_purchased),this);
		}
	}

	/**
	 * Filled by the product-details query in the premium dialog and keyed by product id.
	 * launchBilling reads from it.
	 */
	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap();
	public void launchBilling(String productId) {
		// Any Throwable while building or starting the purchase flow is turned into the
		// msg_no_support alert.
		try {
			BillingFlowParams billingFlowParams = BillingFlowParams
					.newBuilder()
					.setSkuDetails(mSkuDetailsMap.get(productId))
					.build();
			mBillingClient.launchBillingFlow(this, billingFlowParams);
		}
		catch (Throwable e){
			MyCode.alert(getResources().getString(R.string.msg_no_support),this);
		}
	}

	//проверим есть ли данные о пользователе и его подписке
	private void CheckUserEx(){
		if (ParseUser.getCurrentUser()== null && FirebaseAuth.getInstance().getCurrentUser()==null){
			if (UserData.GetSub()==false) CheckGoogleSub();
			LoadCountry();
		}
		else{

			//узнаем, куплено ли премиум-обновление
			Map<String, Object> params_ = new HashMap<>();

			// A Parse user takes precedence, so the Firebase uid is sent only when there is no
			// Parse user.
			if (ParseUser.getCurrentUser()!=null) {
				params_.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
			}
			else if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
				params_.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
			}

			// The google parameter is true exactly when the hyawey boolean resource is false.
			params_.put("google",getResources().getBoolean(R.bool.hyawey)==false);

			// Every cloud call in this activity sends this same value, produced by DeCode.decode
			// from keyRead and the 10 characters at indexes 10 to 19 of default_web_client_id.
			params_.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));

			ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSubscriptionEx),getString(R.string.default_web_client_id).substring(10,20)), params_, new FunctionCallback<HashMap>() {
				@Override
				public void done(HashMap response, ParseException e) {
					if (e == null) {
						// A missing key yields null, so each field gets a default: false for
						// subscriptions and yandex_pay, and -1 for count.
						Boolean sub= (Boolean) response.get("subscriptions");
						if (sub==null){
							sub=false;
						}
						UserData.SetSub(sub);

						Boolean ya= (Boolean) response.get("yandex_pay");
						if (ya==null){
							ya=false;
						}
						UserData.SetYandexPay(ya);

						Integer cou= (Integer) response.get("count");
						if (cou==null){
							cou=-1;
						}
						UserData.SetCountBons(cou);

						LoadCountry();
					}
					else {
						//покажем ошибку
						UserData.SetSub(false);
						// On failure the subscription is forced off and no country load is
						// started, so the list stays on its loading state.
						MyCode.alert_error(e.getMessage(),MainActivity.this);
					}

					// Runs after either branch, so a failed server check still leads to a Google
					// Play check.
					if (UserData.GetSub()==false) CheckGoogleSub();
				}
			});
		}
	}

	/**
	 * Same flow as CheckUserEx, but with string-only parameters, no google flag, a function name
	 * decoded with keyDeCode, and a plain Boolean answer that sets only the subscription flag.
	 */
	private void CheckUser(){
		if (ParseUser.getCurrentUser()== null && FirebaseAuth.getInstance().getCurrentUser()==null){

			if (UserData.GetSub()==false) CheckGoogleSub();

			LoadCountry();
		}
		else{

			//узнаем, куплено ли премиум-обновление
			Map<String, String> params_ = new HashMap<>();

			if (ParseUser.getCurrentUser()!=null) {
				params_.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
			}
			else if (FirebaseAuth.getInstance().getCurrentUser()!=null) {
				params_.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
			}

			params_.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));

			ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSubscription),getResources().getString(R.string.keyDeCode)), params_, new FunctionCallback<Boolean>() {
				@Override
				public void done(Boolean subscription, ParseException e) {
					if (e == null) {
						UserData.SetSub(subscription);
						LoadCountry();
					}
					else {
						//покажем ошибку
						UserData.SetSub(false);
						MyCode.alert_error(e.getMessage(),MainActivity.this);
					}

					if (UserData.GetSub()==false) CheckGoogleSub();
				}
			});
		}
	}

	/**
	 * Empties all country and section data, then asks the CountryList function for every country
	 * and hands over to LoadRazdel on success. It is called at startup and again after any
	 * successful add, edit or delete.
	 */
	private void LoadCountry() {

		CountryList_list.clear();
		RazdelList_list.clear();
		// the shown rows index these lists, so they go too until the reload draws them again
		cur_CountryID.clear();
		cur_RazdelID.clear();
		// Notifying now makes the list drop its rows while the reload is in flight.
		UpdateCountry();

		//загружаем все страны
		Map<String, Object> params_ = new HashMap<>();

		// Mode is sent as 0 in edit mode and 1 otherwise.
		if (mode) params_.put(getResources().getString(R.string.mode), 0);
		else params_.put(getResources().getString(R.string.mode), 1);

		params_.put(getResources().getString(R.string.namecountry), getResources().getString(R.string.name_country));

		params_.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));

		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.CountryList),getResources().getString(R.string.keyDeCode)), params_, new FunctionCallback<List<ParseObject>>() {
			@Override
			public void done(List<ParseObject> array_page, ParseException e) {
				// The order of the response becomes the index order of CountryList_list, and
				// LoadRazdel relies on these indexes. A null page with no exception does nothing
				// at all.
				if (array_page!=null){
					for (ParseObject c : array_page) {
						CountryList one = new CountryList();
						one.img_flag = c.getString(getResources().getString(R.string.img_flag));
						one.nameCountry = c.getString(getResources().getString(R.string.name_country));
						one.nameCountryEN = c.getString(getResources().getString(R.string.name_country_default));
						// Both names become non-null. An empty localized name then falls back to
						// the English one, so null plus an English name of X yields X.
						if (one.nameCountryEN==null) one.nameCountryEN="";//пустое имя
						if (one.nameCountry==null) one.nameCountry ="";//пустое имя
						if (one.nameCountry.equals("")) one.nameCountry =one.nameCountryEN;//пустое имя
						//в UserData добавим
						MyCountry my_country=new MyCountry();
						my_country.nameCountryEN=one.nameCountryEN;
						my_country.nameCountry=one.nameCountry;
						my_country.img_flag=one.img_flag;
						// Registered in UserData under the English name, after the fallbacks have
						// been applied.
						UserData.AddMapCountry(my_country.nameCountryEN,my_country);

						one.american = c.getBoolean(getResources().getString(R.string.american));
						one.europe = c.getBoolean(getResources().getString(R.string.europe));
						one.asia = c.getBoolean(getResources().getString(R.string.asia));
						one.afrika = c.getBoolean(getResources().getString(R.string.afrika));
						one.oceane = c.getBoolean(getResources().getString(R.string.oceane));
						one.show = c.getBoolean(getResources().getString(R.string.show_country));
						one.id = c.getObjectId();

						CountryList_list.add(one);
					}
					// Set before sections load, so the quiz and collection items open as soon as
					// the countries are in.
					load_country =true;
					LoadRazdel();
				}
				else{
					if (e != null) {
						//покажем ошибку
						e.printStackTrace();
						MyCode.alert_error(e.getMessage(), MainActivity.this);
					}
				}
			}
		});
	}

	private void LoadRazdel() {
		// One empty bucket per country, in CountryList_list order, so a country's index also
		// selects its bucket.
		ArrayList<ArrayList<RazdelList>>  r_list =new  ArrayList<>();//временный массив для заполнения разделов

		for (int i = 0; i <CountryList_list.size() ; i++) {
			r_list.add(new ArrayList());
		}

		Map<String, Object> params_ = new HashMap<>();

		if (mode) params_.put(getResources().getString(R.string.mode), 0);
		else params_.put(getResources().getString(R.string.mode), 1);

		params_.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead),getString(R.string.default_web_client_id).substring(10,20)));

		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.RazdelList),getResources().getString(R.string.keyDeCode)), params_, new FunctionCallback<List<ParseObject>>() {
			@Override
			public void done(List<ParseObject> array_page, ParseException e) {
				if (array_page!=null){
					for (ParseObject c : array_page) {
						RazdelList one=new RazdelList();
						one.nameRazdel=c.getString(getResources().getString(R.string.name_razdel));
						if (one.nameRazdel==null) one.nameRazdel="";
						// An empty localized section name falls back to the default-name field.
						// The second null check covers a missing fallback as well.
						if (one.nameRazdel.equals("")){
							one.nameRazdel= c.getString(getResources().getString(R.string.name_razdel_default));
						}
						if (one.nameRazdel==null) one.nameRazdel="";

						one.ads=c.getString(getResources().getString(R.string.ads_id));
						// The ads value is trimmed, and a missing one becomes an empty string
						// before being passed to the detail screen.
						if (one.ads==null) one.ads="";else one.ads=one.ads.trim();

						one.show=c.getBoolean(getResources().getString(R.string.show_country));

						one.id=c.getObjectId();
						//получим идшники стран
						List l=c.getList(getResources().getString(R.string.id_country));
						for (int i = 0; i <l.size() ; i++) {
							int pos=-1;
							String objectId= (String) l.get(i);
							// A linear search finds the country index for each id. For example,
							// ids [a,c] with countries [a,b,c] put the same section object into
							// buckets 0 and 2. An id with no matching country is skipped.
							for (int j = 0; j <CountryList_list.size() ; j++) {
								if (CountryList_list.get(j).id.equals(objectId)){
									pos=j;
									break;
								}
							}
							if (pos>-1){
								r_list.get(pos).add(one);
							}
						}
					}
					// Every country gets an entry, possibly empty, so later lookups by index find
					// a list rather than null.
					for (int i = 0; i <CountryList_list.size() ; i++) {
						RazdelList_list.put(i,r_list.get(i));
					}
					// The view changes are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							t_dosearch.setVisibility(View.GONE);
							t_loadmsg.setVisibility(View.GONE);
							t_zagolovok.setVisibility(View.VISIBLE);
							// UpdateShowCountry clears its index lists first, so the second call
							// with the selected tab decides what is finally shown.
							UpdateShowCountry(0,"");
							UpdateShowCountry(t_zagolovok.getSelectedTabPosition(),"");
						}
					});
				}
				else{
					if (e != null) {
						//покажем ошибку
						e.printStackTrace();
						// Shows the generic msg_dontserver text rather than the exception message.
						MyCode.alert_error(getResources().getString(R.string.msg_dontserver), MainActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Collapses rows by posting one collapse per index to the UI thread. The loop bound is
	 * getCount, the number of visible rows, which includes expanded children.
	 */
	private void ClosedList() {
		if (mAdapter != null) {
			for (int i=0;i<mExpandableListView.getCount();i++)
			{
				// The loop variable changes on each pass, so each runnable captures its own copy.
				int groupPosition=i;
				this.runOnUiThread(new Runnable() {
					public void run() {
						mExpandableListView.collapseGroup(groupPosition);
					}
				});
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);

		final SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		sv.setQueryHint(getResources().getString(R.string.hint_search));

		// Each keystroke collapses the groups and refilters within the current tab.
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				ClosedList();
				UpdateShowCountry(t_zagolovok.getSelectedTabPosition(),newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting returns true, so the key press goes no further.
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();


		if (id == R.id.login) {
			Intent startlogin = new Intent(MainActivity.this, ProfileActivity.class);
			startActivity(startlogin);
		}
		else if (id == R.id.menu_premium) {

			//проверим есть ли возможность предоставлять покупки
			if (UserData.GetSub()==false) {
				// The premium dialog opens unless the device country's ISO3 code is RUS and
				// UserData allows Yandex payment, in which case Full2 opens instead.
				if (Locale.getDefault().getISO3Country().equalsIgnoreCase("RUS")==false || UserData.GetYandexPay()==false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);

					View dialogLayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_premium,null);

					builder.setView(dialogLayout);

					Dialog dialog = builder.create();

					TextView txt_price=dialogLayout.findViewById(R.id.txt_price);

					ImageView img_close = dialogLayout.findViewById(R.id.closed);
					img_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});

					Button b_ok = dialogLayout.findViewById(R.id.butok);
					// The buy button stays hidden until the product details and price arrive.
					b_ok.setVisibility(View.INVISIBLE);
					b_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {

								// Starts the purchase with the details cached under mSkuId, then
								// closes the dialog.
								launchBilling(getResources().getString(R.string.mSkuId));

								dialog.dismiss();
							}
						}
					});

					// Сообщаем магазину, какие product id нам нужны
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					List<String> skuList = new ArrayList<String>();

					skuList.add(getResources().getString(R.string.mSkuId));

					params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
					// Uses the client created in CheckGoogleSub.
					mBillingClient.querySkuDetailsAsync(params.build(),
							new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(BillingResult billingResult,
																 List<SkuDetails> skuDetailsList) {
									// Process the result.
									if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
										for (SkuDetails skuDetails : skuDetailsList) {
											String sku = skuDetails.getSku();
											// Every returned product is cached by its product id
											// for launchBilling.
											mSkuDetailsMap.put(sku, skuDetails);
										}
										if (mSkuDetailsMap.get(getResources().getString(R.string.mSkuId))!=null){
											runOnUiThread(new Runnable() {
												public void run() {
													// The price label is the original price followed by
													// "/" and the periodyear text, so a price P reads P/
													// plus that text.
													String pr=mSkuDetailsMap.get(getResources().getString(R.string.mSkuId)).getOriginalPrice()+"/"+getResources().getString(R.string.periodyear);
													txt_price.setVisibility(View.VISIBLE);
													txt_price.setText(pr);
													b_ok.setVisibility(View.VISIBLE);
												}
											});
										}

									}
								}
							});
					// The dialog appears at once, and the price and button fill in later from the
					// query callback.
					dialog.show();
				}
				else {
					Intent startfull = new Intent(MainActivity.this, Full2.class);
					startActivity(startfull);
				}
			}
		}
		else if (id == R.id.settings) {
			Intent startsettings = new Intent(MainActivity.this, Settings.class);
			startActivity(startsettings);
		}
		else if (id == R.id.menu_quize) {
			if (load_country){
				Intent startquize = new Intent(MainActivity.this, QuizeActivity.class);
				startActivity(startquize);
			}
			else{
				Toast.makeText(this, getResources().getString(R.string.msg_wait_load), Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.mycollection) {
			//перейдем в мою коллекцию
			if (load_country){
				//проверим, зашел ли пользователь
				if (ParseUser.getCurrentUser()==null && FirebaseAuth.getInstance().getCurrentUser()==null) {

					new AlertDialog.Builder(this, R.style.MyAlertDialog)
							.setTitle(getResources().getString(R.string.Autorisation))
							.setMessage(getResources().getString(R.string.Autorisation_str))
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//перейдем на вход
									Intent Profileintent = new Intent(MainActivity.this, ProfileActivity.class);
									startActivity(Profileintent);
								}
							})
							.create()
							.show();
				}
				else{
					//проверим, подключена ли платная подписка
					if (UserData.GetSub()){
						//перейдем на свою коллекцию
						Intent startcollection = new Intent(MainActivity.this, MyCollectionActivity2.class);
						startActivity(startcollection);
					}
					else{
						//перейдем либо на загрузку данных либо на покупку подписки
						Intent datautentifikation = new Intent(this, AdsLoad.class);
						startActivity(datautentifikation);
					}
				}
			}
			else{
				Toast.makeText(this, getResources().getString(R.string.msg_wait_load), Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.mhelp) {
			Intent aboutintent = new Intent(this, AboutActivity.class);
			startActivity(aboutintent);
		}

		// Always returns true, including for items this method does not match.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The login item title shows the Parse username, or the Firebase email followed by (G), or
		// the login label when no one is signed in.
		if(ParseUser.getCurrentUser() != null){
			menu.findItem(R.id.login).setTitle(ParseUser.getCurrentUser().getUsername());
		}
		else if(FirebaseAuth.getInstance().getCurrentUser() != null){
			menu.findItem(R.id.login).setTitle(FirebaseAuth.getInstance().getCurrentUser().getEmail()+"(G)");
		}
		else {
			menu.findItem(R.id.login).setTitle(getResources().getString(R.string.profile_login_button_label));
		}

		// Premium is visible only to a signed-in user after the Google query has answered and
		// while UserData reports no subscription.
		if (ParseUser.getCurrentUser()==null && FirebaseAuth.getInstance().getCurrentUser()==null){
			menu.findItem(R.id.menu_premium).setVisible(false);
		}
		else {
			if (load_sub) {
				if (UserData.GetSub()==false) {
					menu.findItem(R.id.menu_premium).setVisible(true);
				} else {
					menu.findItem(R.id.menu_premium).setVisible(false);
				}
			} else {
				menu.findItem(R.id.menu_premium).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void UpdateCountry(){
		// Guards against being called before onCreate creates the adapter.
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the visible index lists. Tab 0 shows every country, tabs 1 to 5 use the matching
	 * region flag, and any other value shows none. A non-empty search keeps a country whose name
	 * or any section name contains the text, ignoring case. A shown country always lists all of
	 * its sections, not just the matching ones.
	 */
	private void UpdateShowCountry(int s_country,String sear){
		cur_RazdelID.clear();
		cur_CountryID.clear();

		for (int i = 0; i <CountryList_list.size() ; i++) {
			boolean show_country=true;

			if (s_country==0){}
			else if (s_country==1){//америка
				show_country=CountryList_list.get(i).american;
			}
			else if (s_country==2){//европа
				show_country=CountryList_list.get(i).europe;
			}
			else if (s_country==3){//азия
				show_country=CountryList_list.get(i).asia;
			}
			else if (s_country==4){//африка
				show_country=CountryList_list.get(i).afrika;
			}
			else if (s_country==5){//оеанийа
				show_country=CountryList_list.get(i).oceane;
			}
			else {//неизвестная вкладка
				show_country=false;
			}

			if (show_country && sear.equals("")==false) {
				// For example, the search text "ab" keeps a country named Abc. If the country name
				// does not match, the section names are checked.
				show_country = CountryList_list.get(i).nameCountry.toLowerCase().contains(sear.toLowerCase());
				//надо проверить и разделы
				if (show_country==false){
					if (RazdelList_list.get(i)!=null){
						for (int q = 0; q <RazdelList_list.get(i).size() ; q++) {
							show_country=RazdelList_list.get(i).get(q).nameRazdel.toLowerCase().contains(sear.toLowerCase());
							// Stops at the first section that matches, so the country stays shown.
							if (show_country) break;
						}
					}
				}
			}


			if (show_country){
				cur_CountryID.add(i);

				ArrayList<Integer> cur_rl_= new ArrayList<>();

				if (RazdelList_list.get(i)!=null){
					for (int q = 0; q <RazdelList_list.get(i).size() ; q++) {
						cur_rl_.add(q);
					}
				}

				// An empty list is stored rather than nothing, so getChildrenCount returns 0
				// instead of failing.
				cur_RazdelID.put(i,cur_rl_);//может быть 0
			}
		}
		UpdateCountry();
	}

	/**
	 * адаптер по списку, в котором реализована логика отображения страны и ее разделов
	 * в группе, и конкретных пунктов в дочерних элементах
	 */
	public class MyExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Used only to obtain the layout inflater.
		 */
		private Context context;

		public MyExpandableAdapter(Context context) {
			this.context = context;
		}

		// возвращаем данные для дочерних элементов раздела
		public Object getChild(int groupPosition, int childPosition) {
			// The group and child positions are visible positions, translated the same way as in
			// the click listener.
			int groupCurPosition=cur_CountryID.get(groupPosition);//выбранная страна
			int childCurPosition=cur_RazdelID.get(groupCurPosition).get(childPosition);//выбранный раздел
			return RazdelList_list.get(groupCurPosition).get(childCurPosition);
		}

		/**
		 * Holds the row's views in the view tag so that a recycled row skips findViewById.
		 */
		class ViewHolderChild {
			TextView namechild; //название раздела
			ImageView iconPensil; //иконка редактирования
		}

		public View getChildView(int groupPosition, final int childPosition,
								 boolean lastChild, View convertView, ViewGroup parent) {

			final View view;
			final ViewHolderChild viewHolderChild;

			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.country_colection, null);
				viewHolderChild=new ViewHolderChild();

				viewHolderChild.namechild = view.findViewById(R.id.namechild);
				viewHolderChild.iconPensil = view.findViewById(R.id.iconPensil);

				view.setTag(viewHolderChild);
			} else {
				view = convertView;
				viewHolderChild=(ViewHolderChild) view.getTag();
			}
			//
			final int gPosition=cur_CountryID.get(groupPosition);//выбранная страна
			final int cPosition=cur_RazdelID.get(gPosition).get(childPosition);//выбранный раздел
			//
			viewHolderChild.namechild.setText("\u00B7 "+RazdelList_list.get(gPosition).get(cPosition).nameRazdel);//покажем
			//в зависимости от public или нет покажем цвет шрифта
			if (RazdelList_list.get(gPosition).get(cPosition).show){
				viewHolderChild.namechild.setTextColor(getResources().getColor(R.color.MainText));
			}
			else {
				viewHolderChild.namechild.setTextColor(getResources().getColor(R.color.NotPublickColor));
			}

			// A new click listener is set on each bind because a recycled row may have shown a
			// different section. gPosition and cPosition are captured at bind time.
			if (mode) {
				viewHolderChild.iconPensil.setVisibility(View.VISIBLE);
				viewHolderChild.iconPensil.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mode) {
							new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialog)
									.setTitle(getResources().getString(R.string.edite_data))
									.setMessage(getResources().getString(R.string.edite_data_str))
									.setNegativeButton(android.R.string.cancel, null)
									.setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//удалим раздел, если не является public
											if (RazdelList_list.get(gPosition).get(cPosition).show){
												MyCode.alert_error(getResources().getString(R.string.no_delete),MainActivity.this);
											}
											else{
												new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialog)
														.setTitle(RazdelList_list.get(gPosition).get(cPosition).nameRazdel)
														.setMessage(getResources().getString(R.string.msg_delete_razdel))
														.setNegativeButton(android.R.string.cancel, null)
														.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																//перед тем, как удалить раздел, убедимся, что связанных бонов нет,
																//если связанные бонны есть покажем сообщение,
																//что бонны нужно удалить
																ParseQuery<ParseObject> querybon = ParseQuery.getQuery(getResources().getString(R.string.sectionbon));
																querybon.whereEqualTo(getResources().getString(R.string.id_razdel), RazdelList_list.get(gPosition).get(cPosition).id);
																querybon.countInBackground(new CountCallback() {
																	public void done(int count, ParseException e) {
																		if (e == null) {
																			if (count>0){//условие не выполняем, связанные бонны есть
																				MyCode.alert_error(getResources().getString(R.string.no_delete_razdel_true_bons), MainActivity.this);
																			}
																			else{
																				//удаляем раздел
																				ClosedList();
																				ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionrazdel));

																				query.getInBackground(RazdelList_list.get(gPosition).get(cPosition).id, new GetCallback<ParseObject>() {
																					public void done(ParseObject parseObject, ParseException e) {
																						if (e == null) {
																							parseObject.deleteInBackground(new DeleteCallback() {
																								public void done(ParseException e) {
																									if (e!=null) {
																										MyCode.alert_error(e.getMessage(), MainActivity.this);
																									}
																									else {
																										LoadCountry();//обновим страны
																									}
																								}
																							});
																						} else {
																							MyCode.alert_error(e.getMessage(), MainActivity.this);
																						}
																					}
																				});
																			}
																		} else {
																			// The request failed
																			MyCode.alert_error(e.getMessage(), MainActivity.this);
																		}
																	}
																});
															}
														})
														.create()
														.show();
											}
										}
									})
									.setPositiveButton(getResources().getString(R.string.edite_but), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ClosedList();
											// Positions are translated again at click time from
											// the row's group and child positions before
											// EditeRazdel opens through the shared launcher.
											final int groupCurPosition = cur_CountryID.get(groupPosition);//выбранная страна
											final int childCurPosition = cur_RazdelID.get(groupCurPosition).get(childPosition);//выбранный раздел

											Intent intent = new Intent(MainActivity.this, EditeRazdel.class);
											intent.putExtra("an.osintsev.worldbons.country", CountryList_list.get(groupCurPosition).nameCountry);
											intent.putExtra("an.osintsev.worldbons.countryId", CountryList_list.get(groupCurPosition).id);
											intent.putExtra("an.osintsev.worldbons.razdel_objectId", RazdelList_list.get(groupCurPosition).get(childCurPosition).id);
											AddDataActivityResultLauncher.launch(intent);
										}
									})
									.create()
									.show();
						}
					}
				});
			} else {
				viewHolderChild.iconPensil.setVisibility(View.GONE);
			}

			return view;
		}

		//возвращаем количество дочерних элементов в разделах стран
		public int getChildrenCount(int groupPosition) {
			// Counts the filtered section indexes for the country shown at this group.
			int groupCurPosition=cur_CountryID.get(groupPosition);
			return cur_RazdelID.get(groupCurPosition).size();
		}

		//возвращаем данные стран
		public Object getGroup(int groupPosition) {
			int groupCurPosition=cur_CountryID.get(groupPosition);
			return  CountryList_list.get(groupCurPosition);
		}
		public int getGroupCount() {
			// Only countries that passed the current filter count as groups.
			return cur_CountryID.size();
		}
		class ViewHolderGroup {
			TextView name;
			ImageView image;
		}
		/**
		 * Builds the country header with its name colored by public state and its flag loaded by
		 * Glide.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final View view;
			final ViewHolderGroup viewHolderGroup;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.country_groupmain, null);
				viewHolderGroup=new ViewHolderGroup();

				viewHolderGroup.name = view.findViewById(R.id.textgroupname);
				viewHolderGroup.image = view.findViewById(R.id.imagegroup);

				view.setTag(viewHolderGroup);
			} else {
				view = convertView;
				viewHolderGroup=(ViewHolderGroup) view.getTag();
			}
			//
			final int position=cur_CountryID.get(groupPosition);

			// mode is assigned only in onCreate, so either every header gets the long-click
			// listener or none does.
			if (mode) {
				viewHolderGroup.image.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mode) {
							ClosedList();
							Intent addintent = new Intent(MainActivity.this, AddRazdel.class);
							// A long press on the flag opens AddRazdel for this country. A
							// RESULT_OK return reloads the list.
							addintent.putExtra("an.osintsev.worldbons.country", CountryList_list.get(position).nameCountry);
							addintent.putExtra("an.osintsev.worldbons.countryId", CountryList_list.get(position).id);
							AddDataActivityResultLauncher.launch(addintent);
						}

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}

			//
			viewHolderGroup.name.setText(CountryList_list.get(position).nameCountry);//покажем

			if (CountryList_list.get(position).show){
				viewHolderGroup.name.setTextColor(getResources().getColor(R.color.MainText));
			}
			else {
				viewHolderGroup.name.setTextColor(getResources().getColor(R.color.NotPublickColor));
			}

			// Glide loads the flag into the image, showing the progress_animation placeholder
			// until it arrives.
			Glide.with( MainActivity.this)
					.load(CountryList_list.get(position).img_flag)
					.apply(new RequestOptions().placeholder(R.drawable.progress_animation))
					.fitCenter()
					.into(viewHolderGroup.image);
			return view;
		}

		/*
		Тут работает очень просто - вы просто регистрируете ваш адаптер для обозреваемых данных.
		Как только данные потребуют обновления, отправляем уведомление обсерверам.
		Другими словами, когда нужно обновить данные, адаптер закричит об этом уведомлениями.
		   */
		@Override
		public void registerDataSetObserver(
				DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		/**
		 * Ids are plain positions and hasStableIds is false, which matches rows that change
		 * whenever the filter changes.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Registered as a field initializer, which the Activity Result API requires to happen before
	 * the activity starts. AddCountry, AddRazdel and EditeRazdel all return through it, and only
	 * RESULT_OK triggers a full reload.
	 */
	private ActivityResultLauncher<Intent> AddDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			if (result.getResultCode() == RESULT_OK) {
				//надо загрузить обновленные страны
				LoadCountry();
			}
		}
	});
}
