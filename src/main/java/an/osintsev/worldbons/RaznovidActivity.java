/*
 * Shows the varieties of one item, which a cloud function returns, and lets a signed-in user tick
 * the ones they own. The ticks are kept as one long bitmask, where bit i belongs to row i.
 * my_raznovid holds the current ticks and old_raznovid the last saved baseline, and the change
 * flag drives the save panel whenever the two differ. LoadData rebuilds my_list and the adapter,
 * and each checkbox click flips one bit. SaveData either deletes the user's record on the server
 * or sends the bitmask, and onBackPressed asks before unsaved ticks are dropped. In edit mode, a
 * floating button and a long-press menu add, edit or delete varieties, and the list reloads after
 * each of them.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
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
import java.util.Map;

public class RaznovidActivity extends AppCompatActivity {

    private static int show_ads;

    private ListView Myview;
    private myAdapter mAdapter;
    private ArrayList<RaznovidList> my_list;

    /**
     * These three ids come from the launching intent. id_monet selects both the cloud list and the
     * local UserData record, and id_user and id_razdel are sent only with saves.
     */
    private String id_monet = "";
    private String id_user = "";
    private String id_razdel = "";
    /**
     * Bit i of my_raznovid is set when row i is ticked. old_raznovid is the value last known to be
     * saved, and comparing the two decides whether anything is unsaved.
     */
    private long my_raznovid = 0, old_raznovid = 0;
    /**
     * This is true while ticks differ from the baseline or a save has failed. ShowSavePannel reads
     * it to show or hide the save panel.
     */
    boolean change = false;
    private String info_name = "";
    /**
     * Edit mode is read from preferences in onCreate. When it is on, the add button and the
     * long-press edit or delete menu appear.
     */
    private boolean mode = false;
    /**
     * When true, deletion from the long-press menu is refused with a message instead of being
     * carried out.
     */
    private boolean show = false;

    FloatingActionButton fabAdd;
    TextView t_dosearch;
    private LinearLayout save_panel;
    
    private SharedPreferences mSettings;

    /**
     * The add and edit screens are both launched through this one launcher. The list reloads only
     * when they return RESULT_OK, so a cancelled screen leaves the rows and ticks as they are.
     */
    private ActivityResultLauncher<Intent> AddDataRaznovidActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        LoadData();
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.raznovid_main);

        mSettings = getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
        // The preference key is a string resource, and the value defaults to false, which means
        // view-only mode.
        mode = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_EDITEMODE), false);

        t_dosearch = findViewById(R.id.dosearch);
        save_panel = findViewById(R.id.save_panel);

        // The panel stays hidden until a tick differs from the baseline.
        save_panel.setVisibility(View.GONE);

        Intent intent = getIntent();
        id_monet = intent.getStringExtra("an.osintsev.worldbons.id_monet");
        id_razdel = intent.getStringExtra("an.osintsev.worldbons.id_razdel");
        id_user = intent.getStringExtra("an.osintsev.worldbons.id_user");
        show = intent.getBooleanExtra("an.osintsev.worldbons.show", false);

        MyList sng = new MyList();
        // The local record for this item seeds both the current and the baseline bitmask, so the
        // screen opens with no unsaved changes.
        sng = UserData.GetMapBons(id_monet);
        my_raznovid = sng.raznovid;
        old_raznovid = sng.raznovid;

        my_list = new ArrayList<RaznovidList>();
        info_name = intent.getStringExtra("an.osintsev.worldbons.name_monet");
        this.setTitle(info_name);

        // The floating add button exists only in edit mode, so fabAdd stays null otherwise.
        if (mode) {
            fabAdd = new FloatingActionButton.Builder(this)
                    .withDrawable(getResources().getDrawable(R.drawable.bfloat))
                    .withButtonColor(Color.WHITE)
                    .withGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .withMargins(0, 0, 16, 16)
                    .create();

            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RaznovidActivity.this, AddRaznovid.class);
                    intent.putExtra("an.osintsev.worldbons.bonaId", id_monet);
                    intent.putExtra("an.osintsev.worldbons.str_bona", info_name);
                    // Launching through the launcher, rather than with startActivity, makes a
                    // successful add reload the list.
                    AddDataRaznovidActivityResultLauncher.launch(intent);
                }
            });
        }

        // This first load fills the list. Later loads come only from the launcher or after a
        // delete.
        LoadData();
    }

    /**
     * This only mirrors change into the panel's visibility, so callers must update change before
     * calling it.
     */
    public void ShowSavePannel() {
        if (change) {
            save_panel.setVisibility(View.VISIBLE);
        } else {
            save_panel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the list at once and refills it when the cloud call returns. Until then the old
     * adapter, if any, is told that the list is empty.
     */
    private void LoadData() {
        my_list.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        // The request carries the item id and a key. The key is decoded from one resource using
        // characters 10 to 19 of another, so substring throws if that resource is shorter than 20
        // characters.
        Map<String, String> data = new HashMap<>();
        data.put(getResources().getString(R.string.id_bon), id_monet);
        data.put(getResources().getString(R.string.keycloud),
                DeCode.decode(getResources().getString(R.string.keyRead),
                        getString(R.string.default_web_client_id).substring(10, 20)));

        // The function name itself is also decoded from a resource. The callback gets a list of
        // server objects, one per variety, in the order that the ticks' bits follow.
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.RaznovidList), getResources().getString(R.string.keyDeCode)), data, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> items, ParseException e) {
                // If items is null and there is no error, nothing happens. If items is null with
                // an error, only an alert is shown, and the list stays empty with the search
                // indicator still showing.
                if (items != null) {
                    RaznovidList t;
                    // iCount is both the row index and the bit position. With my_raznovid = 5
                    // (binary 101), rows 0 and 2 come back ticked and row 1 does not.
                    long iCount = 0;
                    for (ParseObject item : items) {
                        t = new RaznovidList();
                        // Each text field falls back to "" so that the equals checks in getView
                        // never meet null.
                        t.fedorin = item.getString("number");
                        if (t.fedorin == null) {
                            t.fedorin = "";
                        }
                        t.vf = item.getString("price");
                        if (t.vf == null) {
                            t.vf = "";
                        }

                        t.revers = item.getString("img_revers");
                        if (t.revers == null) {
                            t.revers = "";
                        }
                        t.avers = item.getString("img_avers");
                        if (t.avers == null) {
                            t.avers = "";
                        }
                        // Localized keys fall back in two steps. If the info_revers field is
                        // missing or empty, info_revers_def is read, and if that is missing too,
                        // the value becomes "". The same pattern follows for the other three
                        // texts.
                        t.inforevers = item.getString(getResources().getString(R.string.info_revers));
                        if (t.inforevers == null) {
                            t.inforevers = "";
                        }
                        if (t.inforevers.equals("")) {
                            t.inforevers = item.getString(getResources().getString(R.string.info_revers_def));
                        }
                        if (t.inforevers == null) {
                            t.inforevers = "";
                        }
                        t.infoavers = item.getString(getResources().getString(R.string.info_avers));
                        if (t.infoavers == null) {
                            t.infoavers = "";
                        }
                        if (t.infoavers.equals("")) {
                            t.infoavers = item.getString(getResources().getString(R.string.info_avers_def));
                        }
                        if (t.infoavers == null) {
                            t.infoavers = "";
                        }
                        t.namerevers = item.getString(getResources().getString(R.string.name_revers));
                        if (t.namerevers == null) {
                            t.namerevers = "";
                        }
                        if (t.namerevers.equals("")) {
                            t.namerevers = item.getString(getResources().getString(R.string.name_revers_def));
                        }
                        if (t.namerevers == null) {
                            t.namerevers = "";
                        }
                        t.nameavers = item.getString(getResources().getString(R.string.name_avers));
                        if (t.nameavers == null) {
                            t.nameavers = "";
                        }
                        if (t.nameavers.equals("")) {
                            t.nameavers = item.getString(getResources().getString(R.string.name_avers_def));
                        }
                        if (t.nameavers == null) {
                            t.nameavers = "";
                        }
                        // The server object id is kept so that the delete and edit actions can
                        // find this variety again.
                        t.id = item.getObjectId();
                        // each bit of my_raznovid marks a variety as owned
                        t.check = ((my_raznovid >> iCount) & 1) == 1;
                        my_list.add(t);
                        iCount++;
                    }
                    // Once data has arrived, the waiting indicator is hidden for good.
                    t_dosearch.setVisibility(View.GONE);

                    Myview = (ListView) findViewById(R.id.gvMonet);
                    // Each load sets a fresh adapter on the ListView. The earlier
                    // notifyDataSetChanged in LoadData reaches only the previous adapter.
                    mAdapter = new myAdapter(RaznovidActivity.this);
                    Myview.setAdapter(mAdapter);
                } else if (e != null) {
                    MyCode.alert_error(e.getMessage(), RaznovidActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it gets the same unsaved-changes prompt
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This does nothing unless change is set. It picks between deleting the user's whole record
     * and saving the bitmask, and in both cases the server call runs in the background while a
     * modal dialog waits.
     */
    void SaveData() {
        if (change) {
            Map<String, Object> data;
            MyList sng = new MyList();
            sng = UserData.GetMapBons(id_monet);
            // The baseline moves before the server answers, so onBackPressed stops prompting for
            // these ticks once a save has started. A failed save puts it back.
            old_raznovid = my_raznovid;
            // If the record would hold nothing at all (no comment, count 0, empty avers, seria and
            // revers, and no ticks), it is deleted on the server rather than saved as zeros. For
            // example, unticking the last variety of an otherwise empty record takes this branch.
            if (sng.comment.equals("") && sng.count == 0 && sng.avers.equals("") && sng.seria.equals("") && sng.revers.equals("") && my_raznovid == 0) {
                data = new HashMap<String, Object>();
                data.put(getResources().getString(R.string.id_bon), id_monet);
                data.put(getResources().getString(R.string.id_user), id_user);
                data.put(getResources().getString(R.string.keycloud),
                        DeCode.decode(getResources().getString(R.string.keyRead),
                                getString(R.string.default_web_client_id).substring(10, 20)));

                // This indeterminate progress dialog blocks the screen until the callback
                // dismisses it.
                final ProgressDialog WaitingDialog = ProgressDialog.show(RaznovidActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
                ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.DeleteRes), getResources().getString(R.string.keyDeCode)), data, new FunctionCallback<Integer>() {
                    public void done(Integer my_res, ParseException e) {
                        if (WaitingDialog != null) {
                            WaitingDialog.dismiss();
                        }
                        // On failure, the baseline goes back to the raznovid in UserData, which
                        // still holds the last saved value, and change is forced true so the panel
                        // comes back for another try.
                        if (e != null) {
                            Toast.makeText(RaznovidActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            old_raznovid = UserData.GetMapBons(id_monet).raznovid;
                            change = true;
                            ShowSavePannel();
                        } else {
                            Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                            // On success, the local record is dropped to match the server, and
                            // RESULT_OK tells the calling screen to refresh.
                            UserData.DeleteMapBons(id_monet);
                            setResult(RESULT_OK);
                        }
                    }
                });
            } else {
                data = new HashMap<String, Object>();
                data.put(getResources().getString(R.string.id_bon), id_monet);
                data.put(getResources().getString(R.string.id_user), id_user);
                // The whole bitmask is sent as one long under the save key, so the server gets
                // every tick at once and not one by one.
                data.put(getResources().getString(R.string.save_switraznovid), my_raznovid);
                data.put(getResources().getString(R.string.id_razdel), id_razdel);
                data.put(getResources().getString(R.string.keycloud),
                        DeCode.decode(getResources().getString(R.string.keyRead),
                                getString(R.string.default_web_client_id).substring(10, 20)));

                final ProgressDialog WaitingDialog = ProgressDialog.show(RaznovidActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
                ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserSaveRaznovid), getResources().getString(R.string.keyDeCode)), data, new FunctionCallback<Integer>() {
                    public void done(Integer my_res, ParseException e) {
                        if (WaitingDialog != null) {
                            WaitingDialog.dismiss();
                        }
                        if (e != null) {
                            Toast.makeText(RaznovidActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            old_raznovid = UserData.GetMapBons(id_monet).raznovid;
                            change = true;
                            ShowSavePannel();
                        } else {
                            Toast.makeText(RaznovidActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                            // The local record takes the new bitmask only after the server
                            // confirms it. A later failure therefore restores the baseline from
                            // this value.
                            MyList sng = new MyList();
                            sng = UserData.GetMapBons(id_monet);
                            sng.raznovid = my_raznovid;
                            UserData.AddMapBons(id_monet, sng);
                            setResult(RESULT_OK);
                        }
                    }
                });
            }
            // The panel hides as soon as the request is sent, and shows again if it fails.
            change = false;
            ShowSavePannel();
        }
    }

    @Override
    public void onBackPressed() {
        // Users without a subscription cannot save, because button_Click blocks them, so they
        // leave without a prompt.
        if (!UserData.GetSub()) {
            finish();
        } else if (my_raznovid != old_raznovid) {
            new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(getResources().getString(R.string.msg_nosavedata))
                    .setMessage(getResources().getString(R.string.msg_nosavedata2))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } else {
            finish();
        }
    }

    /**
     * This handles the views with ids com_ok and com_cancel, which are the buttons of the save
     * panel.
     */
    public void button_Click(View v) {
        switch (v.getId()) {
            case R.id.com_ok:
                // Saving needs a signed-in user from either Parse or Firebase. Without one, the
                // dialog offers to open the profile screen and saves nothing.
                if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                    new AlertDialog.Builder(this, R.style.MyAlertDialog).setTitle(getResources().getString(R.string.Autorisation)).setMessage(getResources().getString(R.string.Autorisation_str)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(RaznovidActivity.this, ProfileActivity.class);
                                    startActivity(intent);
                                }
                            }).create().show();
                } else {
                    // A signed-in user without a subscription gets a message instead of a save.
                    if (UserData.GetSub()) {
                        SaveData();
                    } else {
                        MyCode.alert_error(getResources().getString(R.string.msg_subscrip), RaznovidActivity.this);
                    }
                }
                break;
            case R.id.com_cancel:
                // Cancel closes the screen without the unsaved-changes prompt.
                finish();
                break;
        }
    }

    /**
     * The adapter reads my_list in the outer activity directly, so getCount follows every clear or
     * refill of that list.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return my_list.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position itself and not the RaznovidList, so any caller that needs
            // row data must index my_list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolderRaznovid holder;

            // Each row view is inflated once, and its children are cached in the tag. Recycled
            // views skip the findViewById lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_raznovid, null);
                holder = new ViewHolderRaznovid();
                holder.nameavers = (TextView) convertView.findViewById(R.id.nameavers);
                holder.namerevers = (TextView) convertView.findViewById(R.id.namerevers);
                holder.vf = (TextView) convertView.findViewById(R.id.priceVF);
                holder.fedorin = (TextView) convertView.findViewById(R.id.fedorin);
                holder.infoavers = (TextView) convertView.findViewById(R.id.infoavers);
                holder.inforevers = (TextView) convertView.findViewById(R.id.inforevers);
                holder.iconrevers = (ImageView) convertView.findViewById(R.id.iconrevers);
                holder.iconavers = (ImageView) convertView.findViewById(R.id.iconavers);
                holder.check_raznovid = (CheckBox) convertView.findViewById(R.id.checkRaznovid);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderRaznovid) convertView.getTag();
            }

            // The long-press menu is attached only in edit mode. Returning false leaves the long
            // click unconsumed.
            if (mode) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {

                        new AlertDialog.Builder(RaznovidActivity.this, R.style.MyAlertDialog).setTitle(getResources().getString(R.string.edite_data)).setMessage(getResources().getString(R.string.edite_data_str)).setNegativeButton(android.R.string.cancel, null).setNeutralButton(getResources().getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // When show is set, the delete choice is refused before
                                        // any confirmation is asked for.
                                        if (show) {
                                            MyCode.alert_error(getResources().getString(R.string.no_delete), RaznovidActivity.this);
                                        } else {
                                            new AlertDialog.Builder(RaznovidActivity.this, R.style.MyAlertDialog).setTitle(my_list.get(position).fedorin).setMessage(getResources().getString(R.string.msg_delete_raznovid)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {

                                                            ParseQuery<ParseObject> query = ParseQuery.getQuery(getResources().getString(R.string.sectionraznovid));
                                                            // The object is fetched by id and then deleted. A
                                                            // failed fetch is shown as an error.
                                                            query.getInBackground(my_list.get(position).id, new GetCallback<ParseObject>() {
                                                                public void done(ParseObject object, ParseException e) {
                                                                    if (e == null) {
                                                                        object.deleteInBackground(new DeleteCallback() {
                                                                            public void done(ParseException e) {
                                                                                if (e == null) {
                                                                                    // The rows after the deleted one move up, and so
                                                                                    // do their ownership bits. Reloading rebuilds the
                                                                                    // rows from the server list.
                                                                                    my_raznovid = (my_raznovid & (((long) 1 << position) - 1)) | ((my_raznovid >>> (position + 1)) << position);
                                                                                    // The shifted mask is not saved automatically. It is
                                                                                    // compared with the baseline, so the panel appears
                                                                                    // and the user must still save it.
                                                                                    change = my_raznovid != old_raznovid;
                                                                                    ShowSavePannel();
                                                                                    LoadData();
                                                                                } else {
                                                                                    MyCode.alert_error(e.getMessage(), RaznovidActivity.this);
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        MyCode.alert_error(e.getMessage(), RaznovidActivity.this);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).create().show();
                                        }
                                    }
                                }).setPositiveButton(getResources().getString(R.string.edite_but),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Intent intent = new Intent(RaznovidActivity.this, EditeRaznovid.class);
                                        // The edit screen gets only the object id. It returns
                                        // through the same launcher, so a successful edit reloads
                                        // the list.
                                        intent.putExtra("an.osintsev.worldbons.objectId", my_list.get(position).id);

                                        AddDataRaznovidActivityResultLauncher.launch(intent);
                                    }
                                }).create().show();

                        return false;
                    }
                });
            }

            // Because views are recycled, the checkbox must be set from the row every time, or it
            // would keep the tick of an earlier row.
            holder.check_raznovid.setChecked(my_list.get(position).check);
            // The listener is replaced on each bind so that it captures this row's position and
            // not the position of the view's earlier row.
            holder.check_raznovid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RaznovidList t;
                    t = my_list.get(position);
                    t.check = !t.check;
                    my_list.set(position, t);

                    // XOR flips only this row's bit. For example, 5 with position 1 becomes 7, and
                    // a second click returns it to 5, which clears change when 5 is the baseline.
                    my_raznovid = my_raznovid ^ ((long) 1 << position);
                    if (my_raznovid != old_raznovid) {
                        change = true;
                    } else {
                        change = false;
                    }
                    ShowSavePannel();
                }
            });

            holder.vf.setText(my_list.get(position).vf);
            // Empty texts hide their view. Visibility is set both ways because a recycled view may
            // have been hidden for an earlier row.
            if (my_list.get(position).fedorin.equals("")) {
                holder.fedorin.setVisibility(View.GONE);
            } else {
                holder.fedorin.setVisibility(View.VISIBLE);
                holder.fedorin.setText(my_list.get(position).fedorin);
            }
            holder.fedorin.setBackgroundResource(R.drawable.textwinner2);

            if (my_list.get(position).nameavers.equals("")) {
                holder.nameavers.setVisibility(View.GONE);
            } else {
                holder.nameavers.setVisibility(View.VISIBLE);
                holder.nameavers.setText(my_list.get(position).nameavers);
            }
            if (my_list.get(position).namerevers.equals("")) {
                holder.namerevers.setVisibility(View.GONE);
            } else {
                holder.namerevers.setVisibility(View.VISIBLE);
                holder.namerevers.setText(my_list.get(position).namerevers);
            }
            if (my_list.get(position).infoavers.equals("")) {
                holder.infoavers.setVisibility(View.GONE);
            } else {
                holder.infoavers.setVisibility(View.VISIBLE);
                holder.infoavers.setText(my_list.get(position).infoavers);
            }
            if (my_list.get(position).inforevers.equals("")) {
                holder.inforevers.setVisibility(View.GONE);
            } else {
                holder.inforevers.setVisibility(View.VISIBLE);
                holder.inforevers.setText(my_list.get(position).inforevers);
            }

            // The background image is set before loading, and Glide shows its placeholder
            // animation until the URL has loaded.
            holder.iconrevers.setBackgroundResource(R.drawable.image1);
            if (my_list.get(position).revers.equals("")) {
                holder.iconrevers.setVisibility(View.GONE);
            } else {
                holder.iconrevers.setVisibility(View.VISIBLE);
                Glide.with(RaznovidActivity.this)
                        .load(my_list.get(position).revers)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.iconrevers);
            }
            // Clicking opens the full image screen with this side's URL. The listener is set even
            // when the icon is hidden.
            holder.iconrevers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RaznovidActivity.this, FullImg.class);
                    intent.putExtra("an.osintsev.worldbons.img", my_list.get(position).revers);
                    startActivity(intent);

                }
            });

            holder.iconavers.setBackgroundResource(R.drawable.image1);
            if (my_list.get(position).avers.equals("")) {
                holder.iconavers.setVisibility(View.GONE);
            } else {
                holder.iconavers.setVisibility(View.VISIBLE);
                Glide.with(RaznovidActivity.this)
                        .load(my_list.get(position).avers)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.iconavers);
            }
            holder.iconavers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RaznovidActivity.this, FullImg.class);
                    intent.putExtra("an.osintsev.worldbons.img", my_list.get(position).avers);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * One holder exists per row view and is stored in its tag. It is static, so it keeps no
     * reference to the activity.
     */
    static class ViewHolderRaznovid {
        TextView namerevers, nameavers, fedorin, vf, inforevers, infoavers;
        ImageView iconrevers, iconavers;
        CheckBox check_raznovid;
    }
}
