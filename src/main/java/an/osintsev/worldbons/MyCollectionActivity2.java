/*
 * Shows the signed-in user's collection records as an expandable list grouped by country, with
 * search filtering and export to an .xls spreadsheet. LoadDataUser pulls records from a Parse
 * cloud function in pages of 100. It stores each user record in UserData and each linked catalog
 * entry in MonetList_list, and after the first empty page it sorts the entries and calls
 * UpdateShow. UpdateShow turns the query into showlist, a list of indices into MonetList_list, and
 * rebuilds CountryList_list and RazdelList_list. MyExpandableAdapter reads those lists directly
 * when binding rows.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * All list state lives in fields of the activity, so the loader, the search filter, the export
 * callback and the inner adapter share it. The adapter keeps no copy of its own, which means any
 * change to the group or child lists only shows after notifyDataSetChanged.
 */
public class MyCollectionActivity2 extends AppCompatActivity {

    /**
     * Expandable list whose groups are countries and whose children are catalog entries. It is
     * bound to mAdapter in onCreate before any data has arrived, so it starts with zero groups.
     */
    private ExpandableListView Myview;
    private MyExpandableAdapter mAdapter;
    /**
     * Every catalog entry loaded for this user, in arrival order until Sort reorders it once
     * loading ends. showlist holds positions in this list, so reordering it after UpdateShow would
     * make those positions point at other entries.
     */
    private ArrayList<MonetList> MonetList_list = new ArrayList<>();
    /**
     * Collects the id_bon of each loaded record that has a non-empty one. It is cleared in
     * onCreate and filled in LoadDataUser.
     */
    private ArrayList<String> myBon_list = new ArrayList<>();
    /**
     * Positions in MonetList_list that pass the current search query, in MonetList_list order. An
     * empty query puts every position here. The export walks this list, so it writes exactly the
     * filtered set.
     */
    private ArrayList<Integer> showlist = new ArrayList<>();
    TextView t_dosearch;
    private BottomNavigationView navigation;

    /**
     * Nine single-bit flags; flag j (0-based) stands for grade j+1. The decode loops keep the last
     * flag that is set, so the highest set bit wins. Example: a qulity of 0x14 has 0x4 (j=2) and
     * 0x10 (j=4) set, which gives grade 5. A qulity of 0 matches no flag and leaves grade 0.
     */
    private int[] mask = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100};


    /**
     * Maps a group index in CountryList_list to the entries shown under that group. UpdateShow
     * rebuilds it with one key for each group index, and getChildrenCount depends on that, because
     * it calls size() on the value for each group without a null check.
     */
    private HashMap<Integer, ArrayList<MonetList>> RazdelList_list = new HashMap<>();
    /**
     * Distinct countries of the shown entries, sorted by display name in Sort2. A country's
     * position in this list is its group position in the expandable list and its key in
     * RazdelList_list.
     */
    private ArrayList<MyCountry> CountryList_list = new ArrayList<>();

    /**
     * Sets up the views and listeners, then starts the paged load. The list stays empty until the
     * last page arrives and UpdateShow fills the group lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection_main2);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // Hidden once the last page has loaded, just before the first UpdateShow.
        t_dosearch = findViewById(R.id.dosearch);

        navigation = findViewById(R.id.navigation);
        // The bottom bar starts hidden. UpdateShow shows it only when at least one entry passes
        // the filter, so the export action is not offered for an empty result.
        navigation.setVisibility(View.GONE);

        // Get ListView object from xml
        Myview = findViewById(R.id.list_of_city);

        mAdapter = new MyExpandableAdapter(this);

        // Assign adapter to ListView
        Myview.setAdapter(mAdapter);
        // Pixel factor read from the dp string resource, used to turn dp offsets into pixels for
        // the group expand indicator. Example: with a width of 1080 and a scale of 3, start is
        // 1080 - 129 = 951 and end is 1080 - 21 = 1059, which puts the indicator in a 36 dp band
        // near the right edge.
        float scale = Float.parseFloat(getResources().getString(R.string.dp));

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int start = width - (int) (43 * scale);
        int end = (int) (width - (7 * scale));
        Myview.setIndicatorBoundsRelative(start, end);



        // Hides the bottom bar when the first visible row index grows, which is scrolling down,
        // and shows it again when that index shrinks. An unchanged index leaves the bar as it is.
        // The remembered index starts at 0 and is updated on every callback.
        Myview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (this.lastFirstVisibleItem < firstVisibleItem) {
                    navigation.setVisibility(View.GONE);
                }
                if (this.lastFirstVisibleItem > firstVisibleItem) {
                    navigation.setVisibility(View.VISIBLE);
                }
                this.lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Only the save_to_excel item triggers an action. Returning true for every item still
        // marks the tapped item as selected.
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.save_to_excel) {
                    // Lets the user pick where the new document goes. The chosen URI comes back to
                    // the save launcher, which builds the workbook and copies it there.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/x-excel");
                    Calendar currentDate = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the +1. Example: day 5 in month index 2
                    // of year Y gives the suggested name my_collection_5_3_Y.xls. Single-digit
                    // parts are not zero-padded.
                    String month = Integer.toString(currentDate.get(Calendar.MONTH) + 1);
                    intent.putExtra(Intent.EXTRA_TITLE, "my_collection_" + currentDate.get(Calendar.DATE) + "_" + month + "_" + currentDate.get(Calendar.YEAR) + ".xls");
                    SaveFile_REQUEST_CODEActivityResultLauncher.launch(intent);
                }
                return true;
            }
        });


        // Both lists are cleared before the first page so that the paged loader only ever appends
        // to them. Passing 0 ms starts the cursor that each later page advances to the update time
        // of the last record received.
        setTitle(getResources().getString(R.string.mycollection));
        MonetList_list.clear();
        myBon_list.clear();
        LoadDataUser(0L);
    }

    /**
     * Result handler shared by every per-row editor screen. On RESULT_OK it only redraws the list.
     * Rows read UserData.GetMapBons again when they rebind, so the redraw shows whatever that map
     * holds at that moment; nothing is reloaded from the cloud here.
     */
    private ActivityResultLauncher<Intent> AddDataUsersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    }
                }
            });


    /**
     * Export handler. It builds the workbook in a local File obtained from the chosen URI through
     * FileUtil.from, then copies that file's bytes into the URI's output stream. Results other
     * than RESULT_OK, or a missing data intent, do nothing.
     */
    private ActivityResultLauncher<Intent> SaveFile_REQUEST_CODEActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The document selected by the user won't be returned in the intent.
                        // Instead, a URI to that document will be contained in the return intent
                        // provided to this method as a parameter.
                        if (result.getData() != null) {
                            // The workbook is declared outside the try so it can be written and
                            // closed after every cell has been added.
                            WritableWorkbook workbook = null;
                            try {
                                File file = FileUtil.from(MyCollectionActivity2.this, result.getData().getData());
                                workbook = Workbook.createWorkbook(file);
                                // create a sheet named "Page1" and insert this sheet into the first position
                                WritableSheet sheet = workbook.createSheet("Page1", 0);

                                // the column advances only when a cell was written
                                int column = 0;
                                // Header row 0 holds nine titles, and their order must match the
                                // nine data cells written for each item below. Each cell has its
                                // own try block, so one failed write shows a toast and the
                                // remaining cells are still attempted.
                                Label label = new Label(column, 0, getResources().getString(R.string.save_country));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.info_name_bon));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.save_year));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                label = new Label(column, 0, getResources().getString(R.string.info_mark));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.info_katalog));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.save_count));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.save_quality));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                label = new Label(column, 0, getResources().getString(R.string.save_remark));
                                try {
                                    sheet.addCell(label);
                                    column++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }


                                // Last header column, so the column counter is not advanced.
                                label = new Label(column, 0, getResources().getString(R.string.myprice));
                                try {
                                    sheet.addCell(label);
                                } catch (RowsExceededException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                // Number of extra rows taken so far by serial-number lines, which
                                // pushes each later item down. Example: the item at i=0 goes in
                                // row 1, and its two serial lines go in rows 2 and 3, so add
                                // becomes 2. The item at i=1 then gets position 3 and goes in row
                                // 4.
                                int add = 0;

                                // Walks showlist in MonetList_list order, so the sheet holds the
                                // current search result sorted by Sort, not in country group
                                // order.
                                for (int i = 0; i < showlist.size(); i++) {
                                    int position = i + add;
                                    int id_CatList = showlist.get(i);
                                    int my_quality = 0;
                                    MyList myBon = new MyList();
                                    // The user's own record for this catalog entry supplies count,
                                    // grade bits, comment, price and serial text. It is looked up
                                    // by the entry's id, which LoadDataUser set from id_bon.
                                    myBon = UserData.GetMapBons(MonetList_list.get(id_CatList).id);

                                    // Same highest-bit decode as in getChildView. A grade of 0
                                    // means no flag is set.
                                    for (int j = 0; j < mask.length; j++) {
                                        int aa = myBon.qulity;
                                        if ((mask[j] & aa) == mask[j]) {
                                            my_quality = (j + 1);
                                        }
                                    }

                                    // Each item row restarts at column 0 and is written at
                                    // position + 1, because row 0 holds the headers.
                                    column = 0;
                                    label = new Label(column, position + 1, MonetList_list.get(id_CatList).country);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, MonetList_list.get(id_CatList).name_monet);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, MonetList_list.get(id_CatList).year);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, MonetList_list.get(id_CatList).mark);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, MonetList_list.get(id_CatList).katalog);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, Integer.toString(myBon.count));
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }


                                    // Turns the grade number 1 to 9 into its abbreviation. A grade
                                    // of 0 leaves an empty cell. case 9 is the last branch, so
                                    // leaving out its break changes nothing.
                                    String save_quality = "";
                                    switch (my_quality) {
                                        case 1: {
                                            save_quality = "PR";
                                            break;
                                        }
                                        case 2: {
                                            save_quality = "FR";
                                            break;
                                        }
                                        case 3: {
                                            save_quality = "G";
                                            break;
                                        }
                                        case 4: {
                                            save_quality = "VG";
                                            break;
                                        }
                                        case 5: {
                                            save_quality = "F";
                                            break;
                                        }
                                        case 6: {
                                            save_quality = "VF";
                                            break;
                                        }
                                        case 7: {
                                            save_quality = "XF";
                                            break;
                                        }
                                        case 8: {
                                            save_quality = "AU";
                                            break;
                                        }
                                        case 9: {
                                            save_quality = "UNC";
                                        }
                                    }


                                    label = new Label(column, position + 1, save_quality);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    label = new Label(column, position + 1, myBon.comment);
                                    try {
                                        sheet.addCell(label);
                                        column++;
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    // Price is the last data column, so the column counter is not
                                    // advanced here.
                                    label = new Label(column, position + 1, myBon.myprice);
                                    try {
                                        sheet.addCell(label);
                                    } catch (RowsExceededException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }

                                    // Serial lines are exported only when the record has serial
                                    // text and the serial setting is on. Otherwise the item takes
                                    // a single row and add is unchanged.
                                    if (!myBon.seria.equals("") && UserData.GetSettingRseria()) {
                                        String[] str_array;
                                        String vol_ser2 = myBon.seria;
                                        String[] str_array2;
                                        ArrayList<SeriaList> SeriaList_list = new ArrayList<>();
                                        SeriaList SeriaList;

                                        SeriaList_list.clear();
                                        if (vol_ser2.length() > 0) {
                                            // Serial text is a list of entries separated by "#@#",
                                            // with fields inside an entry separated by "!@!" in
                                            // the order prefix, number, remark, image mark.
                                            // Example: "A!@!12!@!x#@#B!@!34" gives two entries,
                                            // and the second keeps the default remark of a new
                                            // SeriaList. A non-numeric image mark becomes 0.
                                            str_array2 = vol_ser2.split("#@#");
                                            for (int k = 0; k < str_array2.length; k++) {
                                                String str_array3 = str_array2[k];
                                                str_array = str_array3.split("!@!");
                                                SeriaList = new SeriaList();
                                                for (int s = 0; s < str_array.length; s++) {
                                                    if (s == 0) {
                                                        SeriaList.prefix = str_array[s];
                                                    }
                                                    if (s == 1) {
                                                        SeriaList.number = str_array[s];
                                                    }
                                                    if (s == 2) {
                                                        SeriaList.remark = str_array[s];
                                                    }
                                                    if (s == 3) {
                                                        try {
                                                            SeriaList.img_mark = Integer.parseInt(str_array[s]);
                                                        } catch (Throwable t) {
                                                            SeriaList.img_mark = 0;
                                                        }
                                                    }
                                                }
                                                SeriaList_list.add(SeriaList);
                                            }
                                        }
                                        for (int j = 0; j < SeriaList_list.size(); j++) {
                                            // Serial lines go directly under their item row,
                                            // starting at position + 2. Only prefix, number and
                                            // remark are written, in columns 0 to 2; the image
                                            // mark is not exported.
                                            int seriaRow = position + 2 + j;
                                            label = new Label(0, seriaRow, SeriaList_list.get(j).prefix);
                                            Label label2 = new Label(1, seriaRow, SeriaList_list.get(j).number);
                                            Label label3 = new Label(2, seriaRow, SeriaList_list.get(j).remark);
                                            try {
                                                sheet.addCell(label);
                                                sheet.addCell(label2);
                                                sheet.addCell(label3);
                                                // add is raised only when all three cells of a line
                                                // were written. A failed line does not push later
                                                // items down, so the next line overwrites its row.
                                                add++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // write() flushes the sheet into the local file. An IOException
                                // here goes to the outer catch, while a WriteException from close
                                // only shows a toast and the copy still runs.
                                workbook.write();
                                try {
                                    workbook.close();
                                } catch (WriteException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();

                                }


                                // Copies the local workbook into the document chosen by the user,
                                // 1 KB at a time, until read returns -1.
                                OutputStream out = null;

                                FileInputStream in = null;
                                try {
                                    out = getContentResolver().openOutputStream(result.getData().getData());
                                    in = new FileInputStream(file);
                                    byte[] buffer = new byte[1024];
                                    int read;
                                    do {
                                        read = in.read(buffer);
                                        if (read != -1) {
                                            out.write(buffer, 0, read);
                                        } else break;
                                    } while (true);
                                    // The success message appears only after the whole file was
                                    // copied. An IOException during the copy skips it and shows
                                    // the error instead.
                                    Toast.makeText(MyCollectionActivity2.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                } finally {
                                    // Any error while closing the streams is ignored, because the
                                    // success or error toast has already been shown.
                                    try {
                                        if (out != null) out.close();
                                        if (in != null) in.close();
                                    } catch (IOException e) {

                                    }
                                }
                            } catch (IOException e) {
                                Toast.makeText(MyCollectionActivity2.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
            });

    /**
     * Adds the search action. Every text change refilters the list at once through UpdateShow;
     * submit adds nothing, because the list already matches the typed text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mycollection_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.hint_mycollection));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                UpdateShow(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * The toolbar home arrow acts like Back. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case (android.R.id.home): {
                onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds showlist, CountryList_list and RazdelList_list from the query, then redraws. Within
     * one entry, each tag adds at most 1 to count, because every successful test ends in continue.
     * So count >= tags.length means every tag matched some field. Example: "paris 1995" shows an
     * entry only if "paris" matches its name, country or mark and "1995" matches its year or
     * nominal.
     */
    private void UpdateShow(String query) {
        showlist.clear();
        CountryList_list.clear();
        RazdelList_list.clear();

        // Trims the query, then splits it on runs of spaces, so "a   b" gives the two tags "a" and
        // "b".
        String[] tags = query.trim().split(" +");


        if (!query.equals("")) {
            for (int i = 0; i < MonetList_list.size(); i++) {
                int count = 0;
                for (int s = 0; s < tags.length; s++) {
                    // A tag that is not all digits matches a case-insensitive substring of the
                    // entry name, the local country name or the English country name.
                    if (!TextUtils.isDigitsOnly(tags[s].toLowerCase())
                            && (MonetList_list.get(i).name_monet.toLowerCase().contains(tags[s].toLowerCase())
                            || MonetList_list.get(i).country.toLowerCase().contains(tags[s].toLowerCase())
                            || MonetList_list.get(i).country_en.toLowerCase().contains(tags[s].toLowerCase()))) {
                        count++;
                        continue;
                    }
                    // An all-digit tag of three or more characters first tries the year as a
                    // substring, so "199" matches the year "1995". Shorter digit tags skip the
                    // year and go straight to the nominal test.
                    if (TextUtils.isDigitsOnly(tags[s].toLowerCase())) {
                        if (tags[s].length() > 2 && MonetList_list.get(i).year.toLowerCase().contains(tags[s].toLowerCase())) {
                            count++;
                            continue;
                        }

                        // parseInt fails for digit strings beyond int range, for example ten
                        // nines. The number then stays -1 and the nominal test is skipped.
                        int number = -1;
                        try {
                            number = Integer.parseInt(tags[s]);
                        } catch (NumberFormatException e) {

                        }
                        if (number > -1) {
                            double val = MonetList_list.get(i).nominal;
                            // Nominals below 1 are compared in whole hundredths. Example: 0.5
                            // becomes 50, so the tag "50" matches both a 0.5 and a 50 nominal, and
                            // 0.29 is matched by "29".
                            if (val < 1) {
                                val = Math.round(val * 100d);
                            }

                            if (((int) val) == number) {
                                count++;
                                continue;
                            }
                        }
                    }

                    // Only a non-digit tag is compared with the mark, and only when the entry has
                    // a mark.
                    if (!TextUtils.isDigitsOnly(tags[s].toLowerCase()) && !MonetList_list.get(i).mark.equals("")
                            && MonetList_list.get(i).mark.toLowerCase().contains(tags[s].toLowerCase())) {
                        count++;
                        continue;
                    }

                    // Last test: the user's comment on this entry. It needs a record in UserData,
                    // a non-empty comment and a tag of at least two characters, so single
                    // characters never match through comments.
                    MyList myBon = new MyList();
                    if (UserData.ExistMapBons(MonetList_list.get(i).id)) {
                        myBon = UserData.GetMapBons(MonetList_list.get(i).id);
                        if (!myBon.comment.equals("")) {
                            if (tags[s].length() > 1) {
                                if (myBon.comment.toLowerCase().contains(tags[s].toLowerCase())) {
                                    count++;
                                    continue;
                                }
                            }
                        }
                    }


                }
                // count > 0 keeps an entry from passing when tags is empty.
                if (count >= tags.length && count > 0) {
                    showlist.add(i);
                }
            }
        } else {
            // An empty query shows every loaded entry.
            for (int i = 0; i < MonetList_list.size(); i++) {
                showlist.add(i);
            }
        }

        if (showlist.size() > 0) {
            navigation.setVisibility(View.VISIBLE);
        } else {
            navigation.setVisibility(View.GONE);
        }


        // Groups come only from entries whose country key exists in UserData's country map, and
        // each country is added once. An entry with an unknown key stays in showlist and is
        // exported, but gets no group and so is not listed.
        for (int i = 0; i < showlist.size(); i++) {
            if (UserData.ExistMapCountry(MonetList_list.get(showlist.get(i)).country_mark_default)) {
                MyCountry country = new MyCountry();
                country = UserData.GetMapCountry(MonetList_list.get(showlist.get(i)).country_mark_default);
                if (!CountryList_list.contains(country)) CountryList_list.add(country);
            }
        }
        // Groups are sorted before the child lists are built, so that the group indices used below
        // match the final group order.
        Sort2();
        ArrayList<MonetList> razdeList = new ArrayList<MonetList>();


        ArrayList<ArrayList<MonetList>> list_raz = new ArrayList<>();

        // Creates one child list for each group, so RazdelList_list gets a key for every group
        // index that getChildrenCount may ask for.
        for (int j = 0; j < CountryList_list.size(); j++) {
            razdeList = new ArrayList<MonetList>();
            list_raz.add(razdeList);
        }

        // An entry goes under the first group whose English country name equals the entry's
        // country key. An entry with no such group (rr stays -1) is left out of the list view.
        for (int i = 0; i < showlist.size(); i++) {
            int rr = -1;
            for (int j = 0; j < CountryList_list.size(); j++) {
                if (CountryList_list.get(j).nameCountryEN.equals(MonetList_list.get(showlist.get(i)).country_mark_default)) {
                    rr = j;
                    break;
                }
            }
            if (rr > -1) list_raz.get(rr).add(MonetList_list.get(showlist.get(i)));

        }

        for (int j = 0; j < CountryList_list.size(); j++)
            RazdelList_list.put(j, list_raz.get(j));

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * In-place bubble sort of MonetList_list. With the year setting on, it orders by year and then
     * by nominal; otherwise by nominal and then by year. It swaps only on a strict greater, so
     * equal entries keep their load order. Years are compared as strings, so "999" sorts after
     * "1995", because '9' > '1'.
     */
    private void Sort() {
        for (int i = MonetList_list.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (UserData.GetSettingSort_Year()) {
                    if (MonetList_list.get(j).year.compareTo(MonetList_list.get(j + 1).year) > 0) {
                        MonetList c = MonetList_list.get(j);
                        MonetList_list.set(j, MonetList_list.get(j + 1));
                        MonetList_list.set(j + 1, c);
                    } else if (MonetList_list.get(j).year.compareTo(MonetList_list.get(j + 1).year) == 0) {
                        if (MonetList_list.get(j).nominal.compareTo(MonetList_list.get(j + 1).nominal) > 0) {
                            MonetList c = MonetList_list.get(j);
                            MonetList_list.set(j, MonetList_list.get(j + 1));
                            MonetList_list.set(j + 1, c);
                        }
                    }
                } else {
                    if (MonetList_list.get(j).nominal.compareTo(MonetList_list.get(j + 1).nominal) > 0) {
                        MonetList c = MonetList_list.get(j);
                        MonetList_list.set(j, MonetList_list.get(j + 1));
                        MonetList_list.set(j + 1, c);
                    } else if (MonetList_list.get(j).nominal.compareTo(MonetList_list.get(j + 1).nominal) == 0) {
                        if (MonetList_list.get(j).year.compareTo(MonetList_list.get(j + 1).year) > 0) {
                            MonetList c = MonetList_list.get(j);
                            MonetList_list.set(j, MonetList_list.get(j + 1));
                            MonetList_list.set(j + 1, c);
                        }
                    }
                }
            }
        }
    }


    /**
     * Bubble sort of the groups by display name using String.compareTo. That ordering is
     * case-sensitive and by character code, so "Zambia" comes before "austria".
     */
    private void Sort2() {
        for (int i = CountryList_list.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (CountryList_list.get(j).nameCountry.compareTo(CountryList_list.get(j + 1).nameCountry) > 0) {
                    MyCountry c = CountryList_list.get(j);
                    CountryList_list.set(j, CountryList_list.get(j + 1));
                    CountryList_list.set(j + 1, c);
                }
            }
        }
    }


    /**
     * Serves CountryList_list as groups and the RazdelList_list values as children. It reads those
     * fields live on every call, so they must not be changed without a following
     * notifyDataSetChanged.
     */
    public class MyExpandableAdapter extends BaseExpandableListAdapter {
        private Context context;


        public MyExpandableAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public int getGroupCount() {
            return CountryList_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return RazdelList_list.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return CountryList_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return RazdelList_list.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so ids change whenever a refilter
            // moves a group or child.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Uses the view-holder pattern: a new row inflates once and stores its holder as the tag.
         * Every visible property and listener is set again on each bind, because a recycled row
         * still carries the state of the entry it showed before.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderMonet holder = null;
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inf.inflate(R.layout.item_mycollection,
                        null);
                holder = new ViewHolderMonet();
                holder.mini_revers = convertView.findViewById(R.id.imagerevers);
                holder.mini_avers = convertView.findViewById(R.id.imageavers);
                holder.img_raznovid = convertView.findViewById(R.id.iconraznovid);
                holder.img_seria = convertView.findViewById(R.id.img_seria);
                holder.img_foto = convertView.findViewById(R.id.img_foto);
                holder.iquality = convertView.findViewById(R.id.iconQuality);
                holder.icomment = convertView.findViewById(R.id.comment);
                holder.nmon = convertView.findViewById(R.id.nmonet);
                holder.myprice = convertView.findViewById(R.id.myprice);
                holder.iconMyprice = convertView.findViewById(R.id.iconMyprice);
                holder.tcountr = convertView.findViewById(R.id.tcountr);
                holder.imagecountry = convertView.findViewById(R.id.imagecountry);
                holder.name_monet = convertView.findViewById(R.id.tnominal);
                holder.katalog = convertView.findViewById(R.id.tnumber);
                holder.price = convertView.findViewById(R.id.tprice);
                holder.year = convertView.findViewById(R.id.tyear);
                holder.mark = convertView.findViewById(R.id.tdvor);
                holder.lay_oriention = convertView.findViewById(R.id.lay_oriention);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMonet) convertView.getTag();
            }
            // This image sizing uses display density, while onCreate scales the indicator with the
            // dp resource. A true orientation gives a horizontal row of two 75×150 dp images, and
            // false gives a vertical stack of 150×75 dp images. Example: at density 2, 150 dp
            // becomes 300 px.
            float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            if (RazdelList_list.get(groupPosition).get(childPosition).orientation) {
                holder.lay_oriention.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mini_avers.getLayoutParams();
                params.height = (int) (150 * scale);
                params.width = (int) (75 * scale);
                params.leftMargin = (int) (2 * scale);
                params.topMargin = (int) (0 * scale);
                holder.mini_avers.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.mini_revers.getLayoutParams();
                params.height = (int) (150 * scale);
                params.width = (int) (75 * scale);
                holder.mini_revers.setLayoutParams(params);

            } else {
                holder.lay_oriention.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mini_avers.getLayoutParams();
                params.height = (int) (75 * scale);
                params.width = (int) (150 * scale);
                params.topMargin = (int) (2 * scale);
                params.leftMargin = (int) (0 * scale);
                holder.mini_avers.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) holder.mini_revers.getLayoutParams();
                params.height = (int) (75 * scale);
                params.width = (int) (150 * scale);
                holder.mini_revers.setLayoutParams(params);
            }
            // The variant icon shows only when the entry is flagged and the variant setting is on.
            if (RazdelList_list.get(groupPosition).get(childPosition).raznovid) {
                if (UserData.GetSettingRaznovid()) {
                    holder.img_raznovid.setVisibility(View.VISIBLE);
                } else {
                    holder.img_raznovid.setVisibility(View.GONE);
                }
            } else {
                holder.img_raznovid.setVisibility(View.GONE);
            }
            // Each listener captures the positions from this bind and reads RazdelList_list again
            // when tapped. A tap therefore opens whatever entry sits at those positions at tap
            // time.
            holder.img_raznovid.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent = new Intent(MyCollectionActivity2.this,
                            RaznovidActivity.class);
                    myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                    myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);
                    myIntent.putExtra("an.osintsev.worldbons.show", true);

                    // The user id comes from Parse first and from Firebase otherwise. With neither
                    // signed in, the extra is left out.
                    if (ParseUser.getCurrentUser() != null) {
                        myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                .getObjectId());
                    } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    }
                    myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet + " " + RazdelList_list.get(groupPosition).get(childPosition).year);
                    startActivity(myIntent);
                }
            });

            holder.name_monet.setText(RazdelList_list.get(groupPosition).get(childPosition).name_monet);

            holder.katalog.setText(RazdelList_list.get(groupPosition).get(childPosition).katalog);
            holder.katalog.setBackgroundResource(R.drawable.textwinner2);

            // Empty price, year and mark use INVISIBLE rather than GONE, so the row layout keeps
            // its spacing.
            if (RazdelList_list.get(groupPosition).get(childPosition).price.equals("")) {
                holder.price.setVisibility(View.INVISIBLE);
            } else {
                holder.price.setText(RazdelList_list.get(groupPosition).get(childPosition).price);
                holder.price.setVisibility(View.VISIBLE);
            }

            // The country label and flag are hidden in rows, because the group header already
            // shows them.
            holder.tcountr.setVisibility(View.GONE);
            holder.imagecountry.setVisibility(View.GONE);

            if (RazdelList_list.get(groupPosition).get(childPosition).year.equals("")) {
                holder.year.setVisibility(View.INVISIBLE);
            } else {
                holder.year.setText(RazdelList_list.get(groupPosition).get(childPosition).year);
                holder.year.setVisibility(View.VISIBLE);
            }
            if (RazdelList_list.get(groupPosition).get(childPosition).mark.equals("")) {
                holder.mark.setVisibility(View.INVISIBLE);
            } else {
                holder.mark.setText(RazdelList_list.get(groupPosition).get(childPosition).mark);
                holder.mark.setVisibility(View.VISIBLE);
            }
            // For an empty image URL, the Glide request is cleared first so that a pending load
            // from the row's previous entry cannot replace the img_no placeholder afterwards.
            if (!RazdelList_list.get(groupPosition).get(childPosition).mini_revers.equals("")) {
                Glide.with(MyCollectionActivity2.this)
                        .load(RazdelList_list.get(groupPosition).get(childPosition).mini_revers)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.mini_revers);
            } else {
                Glide.with(MyCollectionActivity2.this).clear(holder.mini_revers);
                holder.mini_revers.setImageResource(R.drawable.img_no);
            }
            if (!RazdelList_list.get(groupPosition).get(childPosition).mini_avers.equals("")) {
                Glide.with(MyCollectionActivity2.this)
                        .load(RazdelList_list.get(groupPosition).get(childPosition).mini_avers)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.mini_avers);
            } else {
                Glide.with(MyCollectionActivity2.this).clear(holder.mini_avers);
                holder.mini_avers.setImageResource(R.drawable.img_no);
            }

            // Both thumbnails open the same detail screen for this entry's id.
            holder.mini_revers.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent myIntent = new Intent(MyCollectionActivity2.this, OldFullMonetActivity.class);
                    myIntent.putExtra("an.osintsev.worldbons.razdel_objectId", RazdelList_list.get(groupPosition).get(childPosition).id);
                    startActivity(myIntent);
                }
            });
            holder.mini_avers.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent myIntent = new Intent(MyCollectionActivity2.this, OldFullMonetActivity.class);
                    myIntent.putExtra("an.osintsev.worldbons.razdel_objectId", RazdelList_list.get(groupPosition).get(childPosition).id);
                    startActivity(myIntent);
                }
            });


            // The user record drives every personal field of the row: grade, count, price,
            // serials, photos and comment.
            MyList myBon = new MyList();

            myBon = UserData
                    .GetMapBons(RazdelList_list.get(groupPosition).get(childPosition).id);
            int my_quality = 0;

            for (int j = 0; j < mask.length; j++) {
                if ((mask[j] & myBon.qulity) == mask[j]) {
                    my_quality = (j + 1);
                }
            }


            // Chooses the grade badge. Grade 0 or any value without a case shows q_zero.
            switch (my_quality) {
                case 1: {
                    holder.iquality.setImageResource(R.drawable.q_pr);
                    break;
                }
                case 2: {
                    holder.iquality.setImageResource(R.drawable.q_fr);
                    break;
                }
                case 3: {
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                }
                case 4: {
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                }
                case 5: {
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                }
                case 6: {
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                }
                case 7: {
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                }
                case 8: {
                    holder.iquality.setImageResource(R.drawable.q_au);
                    break;
                }
                case 9: {
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                }
                default: {
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
                }
            }

            // The price editor icon and the stored price show only for items the user holds, that
            // is count > 0. The icon also depends on the price setting, and the price on being
            // non-empty.
            if (myBon.count > 0) {
                if (UserData.GetSettingMyprice()) {
                    holder.iconMyprice.setVisibility(View.VISIBLE);
                } else {
                    holder.iconMyprice.setVisibility(View.GONE);
                }
                if (!myBon.myprice.equals("")) {
                    holder.myprice.setVisibility(View.VISIBLE);
                    holder.myprice.setText(myBon.myprice);
                } else {
                    holder.myprice.setVisibility(View.GONE);
                }
            } else {
                holder.myprice.setVisibility(View.GONE);
                holder.iconMyprice.setVisibility(View.GONE);
            }


            // Each editor icon follows the same rule: with no Parse or Firebase user, it offers
            // the profile screen; otherwise it starts the editor through the shared result
            // launcher, so the list redraws when the editor returns RESULT_OK.
            holder.iconMyprice.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        Intent myIntent = new Intent(MyCollectionActivity2.this, EditePrice.class);

                        myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                        myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                        if (ParseUser.getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                    .getObjectId());
                        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                    .getUid());
                        }
                        myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                        AddDataUsersActivityResultLauncher.launch(myIntent);
                    }

                }
            });

            holder.iquality.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        // The grade, serial and comment editors also need UserData.GetSub() to
                        // return true, and show an error otherwise. The price, count and photo
                        // editors have no such check.
                        if (UserData.GetSub()) {
                            Intent myIntent = new Intent(MyCollectionActivity2.this, AddQualityActivity.class);

                            myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                            myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                            if (ParseUser.getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                        .getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid());
                            }
                            myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                            AddDataUsersActivityResultLauncher.launch(myIntent);
                        } else {
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity2.this);
                        }
                    }

                }
            });


            // count can't be null here for records from LoadDataUser, which replaces null with 0.
            holder.nmon.setText(myBon.count.toString());
            holder.nmon.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        Intent myIntent = new Intent(MyCollectionActivity2.this, AddMonetActivity.class);

                        myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                        myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                        if (ParseUser.getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                    .getObjectId());
                        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                    .getUid());
                        }
                        myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                        AddDataUsersActivityResultLauncher.launch(myIntent);
                    }

                }
            });


            // The three checks exclude each other. Above 1 gives buttonedit1, 0 or below gives
            // buttonedit2, and exactly 1 gives buttonedit0.
            if (myBon.count > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if (myBon.count < 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (myBon.count == 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            // The grade badge is hidden for items the user doesn't hold. For held items, it also
            // depends on the grading setting.
            if (myBon.count == 0) {
                holder.iquality.setVisibility(View.INVISIBLE);
            } else {
                if (UserData.GetSettingGrading()) {
                    holder.iquality.setVisibility(View.VISIBLE);
                } else {
                    holder.iquality.setVisibility(View.INVISIBLE);
                }
            }


            // Filled or outlined icons show whether serials, photos or a comment exist. The
            // matching settings decide only whether each icon is visible at all.
            if (!myBon.seria.equals("")) {
                holder.img_seria.setImageResource(R.drawable.seria);
            } else {
                holder.img_seria.setImageResource(R.drawable.seria_wb);
            }

            if (!myBon.avers.equals("") || !myBon.revers.equals("")) {
                holder.img_foto.setImageResource(R.drawable.foto);
            } else {
                holder.img_foto.setImageResource(R.drawable.foto_wb);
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



            holder.img_seria.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        if (UserData.GetSub()) {
                            Intent myIntent = new Intent(MyCollectionActivity2.this, AddSeriaActivity.class);

                            myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                            myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                            if (ParseUser.getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                        .getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid());
                            }
                            myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                            AddDataUsersActivityResultLauncher.launch(myIntent);
                        }else{
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity2.this);
                        }
                    }
                }
            });

            holder.img_foto.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        Intent myIntent = new Intent(MyCollectionActivity2.this, AddImageActivity.class);

                        myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                        myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                        if (ParseUser.getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                    .getObjectId());
                        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                    .getUid());
                        }
                        myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                        AddDataUsersActivityResultLauncher.launch(myIntent);
                    }
                }
            });


            if (!myBon.comment.equals("")) {
                holder.icomment.setImageResource(R.drawable.notepad);
            } else {
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }

            if (UserData.GetSettingRemark()) {
                holder.icomment.setVisibility(View.VISIBLE);
            } else {
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            holder.icomment.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (ParseUser.getCurrentUser() == null && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        new AlertDialog.Builder(MyCollectionActivity2.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent = new Intent(MyCollectionActivity2.this, ProfileActivity.class);
                                                startActivity(myIntent);
                                            }
                                        })
                                .create()
                                .show();
                    } else {
                        if (UserData.GetSub()) {
                            Intent myIntent = new Intent(MyCollectionActivity2.this, AddCommentActivity.class);

                            myIntent.putExtra("an.osintsev.worldbons.id_monet", RazdelList_list.get(groupPosition).get(childPosition).id);
                            myIntent.putExtra("an.osintsev.worldbons.id_razdel", RazdelList_list.get(groupPosition).get(childPosition).id_Razdel);

                            if (ParseUser.getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser()
                                        .getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                myIntent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser()
                                        .getUid());
                            }
                            myIntent.putExtra("an.osintsev.worldbons.name_monet", RazdelList_list.get(groupPosition).get(childPosition).name_monet);
                            AddDataUsersActivityResultLauncher.launch(myIntent);
                        }else{
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity2.this);
                        }
                    }
                }
            });



            return convertView;
        }

        /**
         * Group header with the country name and flag. The flag is loaded through Glide on every
         * bind, so a recycled header gets the correct image.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolderGroup holder = null;
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inf.inflate(R.layout.country_groupmain,
                        null);
                holder = new ViewHolderGroup();
                holder.textgroupname = convertView.findViewById(R.id.textgroupname);
                holder.image = convertView.findViewById(R.id.imagegroup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGroup) convertView.getTag();

            }
            holder.textgroupname.setText(CountryList_list.get(groupPosition).nameCountry);
            holder.textgroupname.setTextColor(getResources().getColor(R.color.MainText));
            Glide.with(MyCollectionActivity2.this)
                    .load(CountryList_list.get(groupPosition).img_flag)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_animation))
                    .fitCenter()
                    .into(holder.image);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds the views of a group header, so they are looked up once per inflated view.
         */
        class ViewHolderGroup {
            TextView textgroupname;
            ImageView image;
        }

        /**
         * Holds the views of a child row, so a recycled row skips all the findViewById calls.
         */
        class ViewHolderMonet {
            ImageView mini_revers, mini_avers, img_raznovid, img_seria, img_foto, iquality, icomment, iconMyprice, imagecountry;
            TextView nmon, myprice, name_monet, tcountr, katalog, year, price, mark;
            LinearLayout lay_oriention;
        }
    }


    /**
     * Requests one page of at most 100 records. The next call passes the update time of the last
     * record as last, and this repeats until a page comes back empty. Only then are the entries
     * sorted and the list built, so even a short page costs one more request. An error stops
     * loading and shows the message, and the list stays empty.
     */
    private void LoadDataUser(Long last) {
        String func = getResources().getString(R.string.GetMyBonsListLimit);
        Map<String, Object> params = new HashMap<>();
        // With neither a Parse nor a Firebase user, the request is sent without a user id.
        if (ParseUser.getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
        }

        params.put("last", new Date(last));
        params.put("limit", 100);
        // The cloud key parameter is decoded from a resource string, using characters 10 to 19 of
        // the web client id as the second argument. substring throws if that id is shorter than 20
        // characters.
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
        ParseCloud.callFunctionInBackground(func, params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> bonList, ParseException e) {
                // A null list with a null error does nothing, which leaves the screen without
                // data.
                if (bonList != null) {
                    Long last = 0L;
                    for (ParseObject obj_s : bonList) {

                        MyList myList = new MyList();

                        // Every field of the user record falls back to 0 or an empty string, so
                        // later code can call equals and compare values without null checks.
                        myList.raznovid = obj_s.getLong("raznovid");
                        myList.count = obj_s.getInt("count");
                        if (myList.count == null) myList.count = 0;
                        myList.qulity = obj_s.getInt("qulity");
                        if (myList.qulity == null) myList.qulity = 0;
                        myList.comment = obj_s.getString("comment");
                        if (myList.comment == null) myList.comment = "";
                        myList.seria = obj_s.getString("seria");
                        if (myList.seria == null) myList.seria = "";
                        myList.myprice = obj_s.getString("myprice");
                        if (myList.myprice == null) myList.myprice = "";
                        myList.revers = obj_s.getString("revers");
                        if (myList.revers == null) myList.revers = "";
                        myList.avers = obj_s.getString("avers");
                        if (myList.avers == null) myList.avers = "";
                        myList.id = obj_s.getObjectId();
                        String id_bon = obj_s.getString("id_bon");
                        if (id_bon == null) id_bon = "";
                        // Only records with an id_bon go into the UserData map. Rows and the
                        // export look entries up by that same id, which is stored as monet.id
                        // below.
                        if (!id_bon.equals("")) {
                            UserData.AddMapBons(id_bon, myList);
                            myBon_list.add(id_bon);
                        }
                        MonetList monet = new MonetList();
                        // BonsID is the linked catalog object. The name and the mark come from a
                        // field named by a resource string, with a fallback to a default field
                        // when that one is empty.
                        monet.name_monet = obj_s.getParseObject("BonsID").getString(getResources().getString(R.string.name_monet));
                        if (monet.name_monet == null) monet.name_monet = "";
                        if (monet.name_monet.equals(""))
                            monet.name_monet = obj_s.getParseObject("BonsID").getString(getResources().getString(R.string.name_monet_default));
                        if (monet.name_monet == null) monet.name_monet = "";

                        monet.mini_revers = obj_s.getParseObject("BonsID").getString("mini_revers");
                        if (monet.mini_revers == null) monet.mini_revers = "";

                        monet.mini_avers = obj_s.getParseObject("BonsID").getString("mini_avers");
                        if (monet.mini_avers == null) monet.mini_avers = "";

                        monet.id_Razdel = obj_s.getParseObject("BonsID").getString("id_razdel");
                        if (monet.id_Razdel == null) monet.id_Razdel = "";

                        monet.katalog = obj_s.getParseObject("BonsID").getString("katalog");
                        if (monet.katalog == null) monet.katalog = "";

                        monet.price = obj_s.getParseObject("BonsID").getString("price");
                        if (monet.price == null) monet.price = "";

                        monet.size = obj_s.getParseObject("BonsID").getString("size");
                        if (monet.size == null) monet.size = "";

                        monet.year = obj_s.getParseObject("BonsID").getString("year");
                        if (monet.year == null) monet.year = "";

                        monet.nominal = obj_s.getParseObject("BonsID").getDouble("nominal");
                        if (monet.nominal == null) monet.nominal = 0d;


                        monet.mark = obj_s.getParseObject("BonsID").getString(getResources().getString(R.string.name_mark));
                        if (monet.mark == null) monet.mark = "";


                        if (monet.mark.equals(""))
                            monet.mark = obj_s.getParseObject("BonsID").getString(getResources().getString(R.string.name_mark_default));
                        if (monet.mark == null) monet.mark = "";

                        monet.tiraz = obj_s.getParseObject("BonsID").getString("tiraz");
                        if (monet.tiraz == null) monet.tiraz = "";

                        String country_mark_default = obj_s.getParseObject("BonsID").getString("country_mark_default");
                        if (country_mark_default == null) country_mark_default = "";
                        monet.country_mark_default = country_mark_default;

                        // Country names and the flag come from UserData's country map. An unknown
                        // key leaves all three empty, and UpdateShow then gives that entry no
                        // group.
                        if (UserData.ExistMapCountry(country_mark_default)) {
                            MyCountry MyCountry = new MyCountry();
                            MyCountry = UserData.GetMapCountry(country_mark_default);
                            monet.img_flag = MyCountry.img_flag;
                            monet.country_en = MyCountry.nameCountryEN;
                            monet.country = MyCountry.nameCountry;
                        } else {
                            monet.img_flag = "";
                            monet.country_en = "";
                            monet.country = "";
                        }
                        monet.raznovid = obj_s.getParseObject("BonsID").getBoolean("raznovid");
                        if (monet.raznovid == null) monet.raznovid = false;
                        monet.orientation = obj_s.getParseObject("BonsID").getBoolean(getResources().getString(R.string.save_vertical));

                        if (monet.orientation == null) monet.orientation = false;

                        monet.id = obj_s.getString("id_bon");
                        if (monet.id == null) monet.id = "";

                        MonetList_list.add(monet);
                        // After the loop this holds the update time of the last record in the
                        // page, which becomes the cursor for the next request.
                        last = obj_s.getUpdatedAt().getTime();
                    }
                    // An empty page ends loading: the entries are sorted, the loading indicator is
                    // hidden and the full unfiltered list is built.
                    if (bonList.size() == 0) {
                        Sort();
                        t_dosearch.setVisibility(View.GONE);
                        UpdateShow("");
                    } else {
                        LoadDataUser(last);
                    }
                } else if (e != null) {
                    e.printStackTrace();
                    MyCode.alert_error(e.getMessage(), MyCollectionActivity2.this);
                }
            }
        });
    }


}
