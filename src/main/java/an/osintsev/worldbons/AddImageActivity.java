/*
 * Lets the user attach or clear a back and a front picture for one item, shown on two tabs. On
 * start it reads the item's stored picture strings from the UserData cache, and the selected tab
 * sets the revers flag that both UpdateList and ClickAdd read. ClickAdd either opens the system
 * document picker, whose launcher callback keeps the chosen URI and calls SaveRevers or SaveAvers,
 * or blanks the current string and then saves it, or calls DeleteBon when the entry would be left
 * empty. Each save runs a Parse cloud function in the background; on success it writes the cache,
 * sets RESULT_OK and redraws, and on failure it reloads the field from the cache.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddImageActivity extends AppCompatActivity {
	/**
	 * An empty string means no picture for that side. UpdateList and ClickAdd test these with
	 * equals(""), so they must never be null.
	 */
	private String id_monet = "", id_user = "", id_razdel = "", str_avers = "", str_revers = "", nametilt;
	private TabLayout t_zagolovok;
	/**
	 * True while tab 0 is selected. It chooses which string, which launcher and which save method
	 * ClickAdd uses.
	 */
	private boolean revers = true;
	private ImageView image;
	private Button b_add;
	private TextView txt_error;
	/**
	 * The launchers are registered as field initializers because registerForActivityResult must be
	 * called before the activity reaches the started state.
	 */
	private ActivityResultLauncher<Intent> reversActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// A cancelled pick returns a code other than RESULT_OK, so nothing is saved
					// and the button keeps its add label.
					if (result.getResultCode() == RESULT_OK) {
						if (result.getData() != null) {
							// The picked document URI is stored as text and saved at once. Glide
							// later loads that same string, so the read grant is kept past this run.
							getContentResolver().takePersistableUriPermission(result.getData().getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
							str_revers=result.getData().getData().toString();
							SaveRevers();
						}
					}
				}
			});
	private ActivityResultLauncher<Intent> aversActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK) {
						if (result.getData() != null) {
							// The read grant is taken before the save, so UpdateList can load the
							// URI with Glide once the save succeeds, and again on later runs.
							getContentResolver().takePersistableUriPermission(result.getData().getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
							str_avers=result.getData().getData().toString();
							SaveAvers();
						}
					}
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setimage_main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_zagolovok = findViewById(R.id.zagolovok);
		image = findViewById(R.id.imgfull);
		b_add = findViewById(R.id.butadd);
		txt_error = findViewById(R.id.txt_error);
		txt_error.setVisibility(View.GONE);
		id_monet = getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
		id_razdel = getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
		id_user = getIntent().getStringExtra("an.osintsev.worldbons.id_user");
		MyList ml = new MyList();
		// The cache entry read here seeds both strings. A failed save later restores its field
		// from this same cache.
		ml = UserData.GetMapBons(id_monet);
		str_avers = ml.avers;
		str_revers = ml.revers;
		nametilt = getIntent().getStringExtra("an.osintsev.worldbons.name_monet");
		setTitle(nametilt);
		t_zagolovok.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 0 shows the back side (revers); any other position shows the front.
				if (tab.getPosition() == 0) revers = true;
				else revers = false;
				UpdateList();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Draws the starting state with revers still true, so the back side is shown first.
		UpdateList();
	}

	/**
	 * Redraws the image and button for the current side. An empty string shows a placeholder and
	 * the add label; otherwise Glide loads the string with a progress placeholder and an error
	 * image, and the label becomes clear.
	 */
	private void UpdateList() {
		// Hides an error left over from the other side or from an earlier load.
		txt_error.setVisibility(View.GONE);
		if (revers) {
			if (str_revers.equals("")) {
				b_add.setText(getResources().getString(R.string.addimg));
				image.setImageResource(R.drawable.img_no);
			} else {
				Glide.with(this)
						.load(str_revers)
						.apply(new RequestOptions()
								.placeholder(R.drawable.progress_animation)
								.error(R.drawable.nofoto)
								.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								// The failing URI text is shown so the user can see which source
								// broke. Returning false lets Glide still draw the error drawable.
								txt_error.setText(getResources().getString(R.string.msg_error_img) + " " + str_revers);
								txt_error.setVisibility(View.VISIBLE);
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						})
						.into(image);
				// The label is set at once and does not wait for the load. It depends only on the
				// string being non-empty, which is the same test ClickAdd uses.
				b_add.setText(getResources().getString(R.string.clearimg));
			}
		} else {
			if (str_avers.equals("")) {
				b_add.setText(getResources().getString(R.string.addimg));
				image.setImageResource(R.drawable.img_no);
			} else {
				Glide.with(this)
						.load(str_avers)
						.apply(new RequestOptions()
								.placeholder(R.drawable.progress_animation)
								.error(R.drawable.nofoto)
								.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								txt_error.setText(getResources().getString(R.string.msg_error_img) + " " + str_avers);
								txt_error.setVisibility(View.VISIBLE);
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						})
						.into(image);
				b_add.setText(getResources().getString(R.string.clearimg));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow behaves like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * An empty side opens the picker, and the result arrives later in that side's launcher
	 * callback. A filled side is cleared instead. Example: on the back tab, with str_revers
	 * filled, str_avers empty, cached comment and seria empty, and count and raznovid 0, the check
	 * passes and DeleteBon removes the entry; if str_avers were filled, SaveRevers would send an
	 * empty revers.
	 */
	public void ClickAdd(View v) {
		if (revers) {
			if (str_revers.equals("")) {
				Intent photoPickerIntent = new Intent();
				photoPickerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				photoPickerIntent.setType("image/*");
				reversActivityResultLauncher.launch(photoPickerIntent);
			} else {
				MyList ml = new MyList();
				ml = UserData.GetMapBons(id_monet);
				// Cleared before the check, so the check counts this side as already empty.
				str_revers="";
				// The other fields come fresh from the cache, so an entry that still has a
				// comment, series, count or variant is kept.
				if (ml.comment.equals("") && ml.seria.equals("") && str_revers.equals("") && str_avers.equals("")
						&& ml.count == 0 && ml.raznovid ==0) {
					DeleteBon();
				} else SaveRevers();
			}
		} else {
			if (str_avers.equals("")) {
				Intent photoPickerIntent = new Intent();
				photoPickerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
				photoPickerIntent.setType("image/*");
				aversActivityResultLauncher.launch(photoPickerIntent);
			} else {
				MyList ml = new MyList();
				ml = UserData.GetMapBons(id_monet);
				str_avers="";
				if (ml.comment.equals("") && ml.seria.equals("") && str_revers.equals("") && str_avers.equals("")
						&& ml.count == 0 && ml.raznovid ==0) {
					DeleteBon();
				} else SaveAvers();
			}
		}
	}

	/**
	 * For a content URI this asks the provider for DISPLAY_NAME. If no name is found, or the
	 * scheme is different, it falls back to the text after the last separator in the path; for
	 * example "/a/b/pic.jpg" gives "pic.jpg".
	 */
	private String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf(File.separator);
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Sends the item id, the user id and a key to a cloud function whose name is decoded from
	 * resources. On failure it restores both strings from the cache, because ClickAdd has already
	 * blanked one of them. On success it drops the cache entry.
	 */
	private void DeleteBon() {
		Map<String, String> params = new HashMap<>();
		params.put(getResources().getString(R.string.id_bon), id_monet);
		params.put(getResources().getString(R.string.id_user), id_user);
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
		final ProgressDialog WaitingDialog = ProgressDialog.show(AddImageActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
		// Dismissing the dialog does not stop the call; done still runs when the call ends.
		WaitingDialog.setCancelable(true);
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.DeleteRes), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
			public void done(Integer response, ParseException exception) {
				// response - поля в который записан ответ.
				if (WaitingDialog != null) {
					WaitingDialog.dismiss();
				}
				if (exception != null) {
					MyCode.alert_error(exception.getMessage(), AddImageActivity.this);
					str_revers = UserData.GetMapBons(id_monet).revers;
					str_avers = UserData.GetMapBons(id_monet).avers;
				} else {
					Toast.makeText(AddImageActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
					UserData.DeleteMapBons(id_monet);
					// RESULT_OK tells the caller that data changed.
					setResult(RESULT_OK);
					// After the deletion the current string is empty, so UpdateList shows the
					// placeholder and the add label.
					UpdateList();
				}
			}
		});
	}

	/**
	 * Sends str_avers, which may be empty when the image is being cleared. If the call fails, the
	 * cache keeps its old value, str_avers goes back to it and the screen is not redrawn.
	 */
	private void SaveAvers() {
		Map<String, String> params = new HashMap<>();
		params.put(getResources().getString(R.string.id_bon), id_monet);
		params.put(getResources().getString(R.string.id_user), id_user);
		params.put("avers", str_avers);
		params.put(getResources().getString(R.string.id_razdel), id_razdel);
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
		final ProgressDialog WaitingDialog = ProgressDialog.show(AddImageActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
		WaitingDialog.setCancelable(true);
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSaveAvers), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
			public void done(Integer response, ParseException exception) {
				// response - поля в который записан ответ.
				if (WaitingDialog != null) {
					WaitingDialog.dismiss();
				}
				if (exception != null) {
					MyCode.alert_error(exception.getMessage(), AddImageActivity.this);
					str_avers = UserData.GetMapBons(id_monet).avers;
				} else {
					Toast.makeText(AddImageActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
					MyList ml = new MyList();
					ml = UserData.GetMapBons(id_monet);
					// Only avers is replaced; the other fields of the cached entry keep the values
					// read just now.
					ml.avers = str_avers;
					UserData.AddMapBons(id_monet, ml);
					setResult(RESULT_OK);
					UpdateList();
				}
			}
		});
	}

	/**
	 * The back-side counterpart of SaveAvers. It sends str_revers, which is empty when clearing.
	 * On failure it restores the string from the cache without redrawing, so the button keeps its
	 * clear label.
	 */
	private void SaveRevers() {
		Map<String, String> params = new HashMap<>();
		params.put(getResources().getString(R.string.id_bon), id_monet);
		params.put(getResources().getString(R.string.id_user), id_user);
		params.put("revers", str_revers);
		params.put(getResources().getString(R.string.id_razdel), id_razdel);
		params.put(getResources().getString(R.string.keycloud),
				DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
		final ProgressDialog WaitingDialog = ProgressDialog.show(AddImageActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
		WaitingDialog.setCancelable(true);
		ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSaveRevers), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
			public void done(Integer response, ParseException exception) {
				// response - поля в который записан ответ.
				if (WaitingDialog != null) {
					WaitingDialog.dismiss();
				}
				if (exception != null) {
					MyCode.alert_error(exception.getMessage(), AddImageActivity.this);
					str_revers = UserData.GetMapBons(id_monet).revers;
				} else {
					Toast.makeText(AddImageActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
					MyList ml = new MyList();
					ml = UserData.GetMapBons(id_monet);
					ml.revers = str_revers;
					UserData.AddMapBons(id_monet, ml);
					// Lets the calling screen know that stored data changed, so it can refresh.
					setResult(RESULT_OK);
					UpdateList();
				}
			}
		});
	}
}
