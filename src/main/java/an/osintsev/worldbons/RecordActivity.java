/*
 * Shows two leaderboards, the current one and the previous one, each fetched from a Parse cloud
 * function, in one ListView switched by tabs. onCreate builds the views and calls LoadTime. Only
 * when the time request succeeds does LoadTime start LoadNow and LoadLast, which run in parallel.
 * Each load callback refills its own list with 1-based positions and calls UpdateList. UpdateList
 * copies the selected tab's list into list_cur, rebuilds the row map mData through SetReward and
 * notifies myAdapter, which draws a header row followed by one row per entry.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends AppCompatActivity{

	/**
	 * list_now and list_last hold the rankings from the two cloud functions; list_cur is a copy of
	 * whichever one the tab selects, and it is what the ranking rows index into.
	 */
	private ArrayList<RecordUser> list_now = new ArrayList<RecordUser>();
	private ArrayList<RecordUser> list_last = new ArrayList<RecordUser>();
	private ArrayList<RecordUser> list_cur = new ArrayList<RecordUser>();
	private myAdapter mAdapter;
	private ListView Myview;
	/**
	 * Each pair is (view type, index into list_cur): type 1 is the single header row with index
	 * -1, and type 0 is a ranking row. Only SetReward fills this list.
	 */
	private final List<Pair<Integer, Integer>> mData = new ArrayList<>();
	ProgressBar t_dosearch;
	TabLayout t_zagolovok;
	boolean load_list = false;
	/**
	 * True while tab 0 is selected; it also decides whether the header row shows the remaining
	 * time.
	 */
	boolean show_now = true;
	/**
	 * Set from LoadTime's response; the header shows the time only while this is above 0.
	 */
	private int minutes = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.statistic_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		t_dosearch = (ProgressBar) findViewById(R.id.progressBar);
		t_zagolovok = (TabLayout) findViewById(R.id.zagolovok);
		// Stays hidden until a ranking callback runs; that same callback also hides the progress
		// bar.
		t_zagolovok.setVisibility(View.INVISIBLE);
		Myview = (ListView) findViewById(R.id.list_result);
		mAdapter = new myAdapter(this);
		Myview.setAdapter(mAdapter);
		Myview.setVisibility(View.VISIBLE);

		// Tab position 0 selects the current ranking and any other position selects the previous
		// one; each switch rebuilds the rows.
		t_zagolovok.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if(tab.getPosition() == 0){
					show_now = true;
				} else {
					show_now = false;
				}
				UpdateList();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// The two rankings are requested only from LoadTime's success branch, so if the time
		// request fails, an error is shown and neither list is loaded.
		LoadTime();

	}

	/**
	 * Calls a cloud function whose name and parameter value are decoded from string resources, and
	 * stores the Integer response in minutes before starting both ranking loads.
	 */
	private void LoadTime(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10,20)));
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.GetMonRewardTimeUp),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
			public void done(Integer response, ParseException e) {
				if (e == null) {
					minutes = response;
					LoadNow();
					LoadLast();
				} else {
					MyCode.alert_error(e.getMessage(), RecordActivity.this);
				}
			}
		});
	}

	/**
	 * Must run after every data load and every tab change. Example: list_now holds 3 entries and
	 * tab 0 is selected, so list_cur gets 3 entries and mData gets 4 rows.
	 */
	private void UpdateList(){
		list_cur.clear();
		if(show_now){
			for(int i = 0; i<list_now.size();i++) list_cur.add(list_now.get(i));
		} else {
			for(int i = 0; i<list_last.size();i++) list_cur.add(list_last.get(i));
		}
		SetReward();
		if(mAdapter!= null) mAdapter.notifyDataSetChanged();
	}

	/**
	 * On success with a non-null result, this replaces list_now in server order and fills missing
	 * name or id with "". Ranks start at 1, so the first object gets position 1. On error the old
	 * list is kept. In both cases the progress bar is hidden and the rows are rebuilt.
	 */
	private void LoadNow() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10,20)));
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.GetQUIZnow),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
		  public void done(List<ParseObject> result, ParseException e) {
		    if (e == null) {

				if (result != null) {
					list_now.clear();
					int position = 1;
					for (ParseObject bon : result) {

						RecordUser bonrec = new RecordUser();
						bonrec.displayname = bon.getString("user_name");
						if (bonrec.displayname == null) bonrec.displayname = "";
						bonrec.id = bon.getString("id_user");
						if (bonrec.id == null) bonrec.id = "";
						bonrec.mozg = bon.getInt("score");
						if (bonrec.mozg == null) bonrec.mozg = 0;
						bonrec.position = position;
						list_now.add(bonrec);

						position++;
					}
				}
				
			} else {
				MyCode.alert_error(e.getMessage(), RecordActivity.this);
			}
			// Only this callback sets load_list; LoadLast does not.
			load_list = true;
			
			t_dosearch.setVisibility(View.GONE);
			t_zagolovok.setVisibility(View.VISIBLE);
			UpdateList();
			  
		  }
		});
	}
	
	/**
	 * Works like LoadNow but fills list_last from a different cloud function.
	 */
	private void LoadLast() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10,20)));
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.GetQUIZnlast),getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
			public void done(List<ParseObject> result, ParseException e) {
				if (e == null) {

					if (result != null) {
						list_last.clear();
						int position = 1;
						for (ParseObject bon : result) {

							RecordUser bonrec = new RecordUser();
							bonrec.displayname = bon.getString("user_name");
							if (bonrec.displayname == null) bonrec.displayname = "";
							bonrec.mozg = bon.getInt("score");
							if (bonrec.mozg == null) bonrec.mozg = 0;
							bonrec.id = bon.getString("id_user");
							if (bonrec.id == null) bonrec.id = "";
							bonrec.position = position;
							list_last.add(bonrec);

							position++;
						}
					}

				} else {
					MyCode.alert_error(e.getMessage(), RecordActivity.this);
				}
				t_dosearch.setVisibility(View.GONE);
				t_zagolovok.setVisibility(View.VISIBLE);
				UpdateList();

			}
		});
	}

	/**
	 * Renders mData. The two view types let ListView recycle views only within the same type, so
	 * the getTag casts in getView always get the matching holder class.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// pair.first is always 0 or 1, so it stays within the 2 types declared above.
			return mData.get(position).first;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup)
		{

			int type = getItemViewType(i);

			switch (type) {
				case 0:
					final ViewHolderCollection holder;
					// pair.second is an index into list_cur, one less than the list row: row i
					// shows list_cur entry i-1.
					int position = mData.get(i).second;
					if (view == null) {
						view = mLayoutInflater.inflate(R.layout.statistic_item, null);
						holder = new ViewHolderCollection();
						holder.messageUsername = (TextView) view.findViewById(R.id.message_text);
						holder.messageMozg = (TextView) view.findViewById(R.id.textrecord);
						holder.messagePosition = (TextView) view.findViewById(R.id.position);
						holder.main_lay = (LinearLayout) view.findViewById(R.id.main_lay);
						view.setTag(holder);
					} else {
						holder = (ViewHolderCollection) view.getTag();
					}

					holder.messageUsername.setText(list_cur.get(position).displayname);
					holder.messagePosition.setText(Integer.toString(list_cur.get(position).position));
					holder.messageMozg.setText(Integer.toString(list_cur.get(position).mozg));


					// Finds the signed-in user, trying the Parse user first, then the Firebase
					// user, and otherwise using the placeholder "none_id". The row whose id
					// matches gets the NoSelectTab background.
					String id_user = "none_id";
					if (ParseUser.getCurrentUser() != null) {
						id_user = ParseUser.getCurrentUser().getObjectId();
					} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						id_user = FirebaseAuth.getInstance().getCurrentUser().getUid();
					}
					if(id_user.equals(list_cur.get(position).id)){
						holder.main_lay.setBackgroundColor(getResources().getColor(R.color.NoSelectTab));
					} else {
						holder.main_lay.setBackgroundColor(getResources().getColor(R.color.MainFon));
					}



					// Sets the badge by rank: positions 1 to 3 use textwinner1, 4 to 10 use
					// textwinner2 and 11 and up use textwinner3. For example, position 7 gets
					// textwinner2. Every rank gets one of these backgrounds, so a recycled view
					// never keeps an old badge.
					if (list_cur.get(position).position <= 3) {
						holder.messagePosition.setBackgroundResource(R.drawable.textwinner1);
					}
					if (list_cur.get(position).position > 3 && list_cur.get(position).position <= 10) {
						holder.messagePosition.setBackgroundResource(R.drawable.textwinner2);
					}
					if (list_cur.get(position).position > 10) {
						holder.messagePosition.setBackgroundResource(R.drawable.textwinner3);
					}

					break;
				case 1:
					final ViewHolderPrize holderprize;
					if (view == null) {
						view = mLayoutInflater.inflate(R.layout.prize_item, null);
						holderprize = new ViewHolderPrize();
						holderprize.txt_time_end = (TextView) view.findViewById(R.id.txt_time_end);
						view.setTag(holderprize);
					} else {
						holderprize = (ViewHolderPrize) view.getTag();
					}

					// The remaining time appears only on the current-ranking tab and only when
					// minutes is positive; otherwise the text is removed from the layout.
					if(show_now && minutes > 0){
						holderprize.txt_time_end.setVisibility(View.VISIBLE);
						holderprize.txt_time_end.setText(getResources().getString(R.string.txt_need_time) + " "
								+ MyCode.IntToTimeRewardStr(minutes, getResources().getString(R.string.hort_day), getResources().getString(R.string.hort_hour), getResources().getString(R.string.hort_min)));
					} else {
						holderprize.txt_time_end.setVisibility(View.GONE);
					}

					break;
			}
			return view;
		}
	}

	/**
	 * Cached in the row view's tag so the findViewById lookups run only when a view is first
	 * inflated.
	 */
	static class ViewHolderCollection
	{
		LinearLayout main_lay;
		TextView messageUsername;
		TextView messagePosition;
		TextView messageMozg;
	}

	static class ViewHolderPrize
	{
		TextView txt_time_end;
	}

	/**
	 * Always puts the header first, even when list_cur is empty. Example: with 2 entries, mData
	 * becomes [(1,-1), (0,0), (0,1)].
	 */
	private void SetReward(){
		mData.clear();
		Pair<Integer, Integer> pair = new Pair<>(1, -1);
		mData.add(pair);
		for(int i = 0; i<list_cur.size();i++){
			pair = new Pair<>(0, i);
			mData.add(pair);
		}
	}

	/**
	 * One ranking entry; position is its 1-based rank in the order the server returned.
	 */
	class RecordUser
	{
		
		String id = "";
		String displayname = "";
		Integer mozg = 0;
		int position = 0;
	}
}
