/*
 * Edits which condition grades a user holds for one item, stored as a bit set in the cached
 * record's qulity field. onCreate unpacks the bits into mBool through mask, and the adapter shows
 * one checkbox row per ListQuality entry bound to mBool. Save_Click packs the flags back into an
 * int and sends them to a Parse Cloud function, writing the cache only once the call succeeds.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class AddQualityActivity extends Activity {
	private ListView gridview;
	private int qulity = 0;
    /**
     * mBool[i] mirrors bit mask[i], and its size of 9 matches mask; getView indexes it by row
     * position, so ListQuality may have at most nine entries.
     */
    boolean[] mBool = new boolean[9];
	private myAdapter mAdapter;
	/**
	 * Each entry is 2 to the power of its index, so every grade owns one distinct bit.
	 */
	private int[] mask = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };
	private String id_monet = "";
	private String id_user = "";
	private String id_razdel = "";
	private String nametilt;

	public class myAdapter extends BaseAdapter {

		/**
		 * The string array is loaded again from resources on every getCount and label lookup
		 * rather than kept.
		 */
		public int getCountRazdel() { // возвращаем размер массива
			String[] tmp = getResources().getStringArray(
					R.array.ListQuality);
			int count = tmp.length;
			return count;
		}

		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return getCountRazdel();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Inside the adapter this overload hides Activity.getString for int arguments, so getView
		 * gets a list label rather than a string resource.
		 */
		public String getString(int position) {
			return getResources()
					.getStringArray(
							R.array.ListQuality)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused, so the text, check state, listener and icon are all set
			// again for the new position on each bind.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.quality_item,
						null);
			}

			TextView gridtext = (TextView) convertView.findViewById(R.id.qtext);
			gridtext.setText(getString(position));

			final CheckBox ct = (CheckBox) convertView
					.findViewById(R.id.checkedTextView);
			ct.setChecked(mBool[position]);
			
			// A click listener is used because the setChecked above does not fire it, so binding
			// never writes back into mBool.
			ct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ct.isChecked()) {
						mBool[position] = true;
					} else {
						mBool[position] = false;
					}
				}
			});

			ImageView qicon = (ImageView) convertView
					.findViewById(R.id.qicon);
			// Positions 0 to 8 each have their own drawable, in the same order as the checkbox
			// flags.
			switch (position) {
			case 0:
				qicon.setImageResource(R.drawable.q_pr);
				break;
			case 1:
				qicon.setImageResource(R.drawable.q_fr);
				break;
			case 2:
				qicon.setImageResource(R.drawable.q_g);
				break;
			case 3:
				qicon.setImageResource(R.drawable.q_vg);
				break;
			case 4:
				qicon.setImageResource(R.drawable.q_f);
				break;
			case 5:
				qicon.setImageResource(R.drawable.q_vf);
				break;
			case 6:
				qicon.setImageResource(R.drawable.q_xf);
				break;
			case 7:
				qicon.setImageResource(R.drawable.q_au);
				break;
			case 8:
				qicon.setImageResource(R.drawable.q_unc);
				break;
			}

			return convertView;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_main);

		id_monet = getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
		id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
		id_user = getIntent().getStringExtra("an.osintsev.worldbons.id_user");

		MyList mapItem = new MyList();
		mapItem = UserData.GetMapBons(id_monet);
		qulity = mapItem.qulity;
		nametilt = getIntent().getStringExtra("an.osintsev.worldbons.name_monet");
		setTitle(nametilt);

		// For example, qulity 5 is 1 + 4, so mBool[0] and mBool[2] become true and the other seven
		// false.
		for (int i = 0; i < mask.length; i++) {
			if ((qulity & mask[i]) == mask[i]) {
				mBool[i] = true;
			} else {
				mBool[i] = false;
			}
		}

		gridview = (ListView) findViewById(R.id.gvMain);

		// создаем адаптер
		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);

	}

	public void Save_Click(View v) {
		// The value is rebuilt from zero, and adding distinct powers of two works like a bitwise
		// OR; checks at 0, 2 and 8 give 1 + 4 + 256 = 261.
		qulity = 0;
		for (int i = 0; i < mask.length; i++) {
			if (mBool[i] == true) {
				qulity = qulity + mask[i];
			}
		}
		// создадим объект Intent для ответа
		Intent answerInent = new Intent();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(getResources().getString(R.string.id_bon), id_monet);
		params.put(getResources().getString(R.string.id_user), id_user);
		params.put(getResources().getString(R.string.data_qulity), qulity);

		params.put(getResources().getString(R.string.id_razdel), id_razdel);
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead),
						getString(R.string.default_web_client_id).substring(10,
								20)));
		final ProgressDialog WaitingDialog = ProgressDialog.show(
				AddQualityActivity.this,
				getResources().getString(R.string.addwait),
				getResources().getString(R.string.bodywait), true);
		// The packed value is still in the qulity field when the callback runs, so success copies
		// it into the cache. Failure shows the exception and keeps the screen open.
		ParseCloud.callFunctionInBackground(
				DeCode.decode(getResources()
						.getString(R.string.UserSaveQulity),
						getResources().getString(R.string.keyDeCode)), params,
				new FunctionCallback<Integer>() {
					public void done(Integer result, ParseException e) {
						if (WaitingDialog != null) {
							WaitingDialog.dismiss();
						}
						if (e != null) {
							Toast.makeText(AddQualityActivity.this,
									e.toString(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									AddQualityActivity.this,
									getResources().getString(R.string.msg_save_ok),
									Toast.LENGTH_LONG).show();

							MyList mapItem = new MyList();
							mapItem = UserData.GetMapBons(id_monet);
							mapItem.qulity = qulity;
							UserData.AddMapBons(id_monet, mapItem);

							// положим ответ в интент
							AddQualityActivity.this.setResult(RESULT_OK,
									answerInent);
							// заканчиваем с активити
							finish();
						}
					}
				});

	}

	/**
	 * Closing without setResult gives the caller RESULT_CANCELED, and the cache is left unchanged.
	 */
	public void Cancel_Click(View v) {
		finish();
	}

}
