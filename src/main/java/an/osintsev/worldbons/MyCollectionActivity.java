/*
 * Shows the signed-in user's collection as a searchable list and exports the visible rows to an
 * .xls spreadsheet. At creation, LoadDataUser calls a Parse cloud function. It turns each returned
 * record into a per-user entry, stored in UserData's map under its id_bon, and a display entry in
 * MonetList_list, then sorts that list by year and calls UpdateShow with an empty query.
 * UpdateShow fills showlist with indices into MonetList_list, and the adapter, the search and the
 * export all reach items only through those indices. Row taps open editing activities through a
 * result launcher whose OK result only redraws the list. The bottom bar's save item asks the
 * system for a document location, and that result's callback writes the workbook.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * The activity's fields hold the screen state. MonetList_list is the sorted catalog data, showlist
 * is the filtered view of it, and UserData's shared map holds the per-user counts, grades and
 * notes keyed by item id.
 */
public class MyCollectionActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any data arrives. UpdateShow and the edit launcher still check it
     * for null before notifying.
     */
    private myAdapter mAdapter;
    /**
     * Hidden only when the cloud call returns a list. If the call fails, it stays as laid out.
     */
    TextView t_dosearch;
    private ListView Myview;
    /**
     * Starts hidden. UpdateShow shows it only when at least one row matches, and scrolling the
     * list toggles it after that.
     */
    private BottomNavigationView navigation;

    /**
     * Display entries built from each record's BonsID object and sorted by year string. Positions
     * in this list are what showlist stores, so reordering it invalidates showlist until
     * UpdateShow runs again.
     */
    private ArrayList<MonetList> MonetList_list = new ArrayList<>();
    /**
     * Receives every non-empty id_bon in server order, before sorting. It is cleared on each load.
     */
    private ArrayList<String> myBon_list = new ArrayList<>();
    /**
     * Indices into MonetList_list of the rows currently shown, in display order. The adapter's
     * count is its size, and the export writes exactly these rows.
     */
    private ArrayList<Integer> showlist = new ArrayList<>();
    /**
     * Nine single-bit flags tested against a user entry's qulity. Decoding keeps the highest
     * matching bit. For example, qulity 0x14 has bits 0x04 (j=2) and 0x10 (j=4) set, so q ends as
     * 5. Bits above 0x100 are ignored.
     */
    private int[] mask = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100};

    /**
     * Launcher shared by the quality, count, serial, photo and comment editors. It is registered
     * as a field initializer, so registration happens during construction, before the activity is
     * started, as androidx requires.
     */
    private ActivityResultLauncher<Intent> AddDataUsersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled editor leaves the list untouched. On OK, only a redraw happens:
                    // getView rereads each item's entry from UserData, so the list shows whatever
                    // that shared map holds now, without a new server load.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
    /**
     * Receives the result of the ACTION_CREATE_DOCUMENT request made by the bottom bar's save
     * item. Its data URI is the document the user picked.
     */
    private ActivityResultLauncher<Intent> SaveFile_REQUEST_CODEActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Without an intent there is no target URI, so nothing is written and no
                        // message is shown.
                        if (result.getData() != null) {
                            //перегоняем файл из память приложения во внешнюю авторизованную память
                            {
                                // This outer catch handles IOException from creating or writing
                                // the workbook. WriteException from individual cells and from
                                // close is caught closer to its source.
                                try {
                                    WritableWorkbook writableWorkbook = null;
                                    WritableSheet writableSheet = null;
                                    Label label = null;
                                    {
                                        // The workbook is built in the File returned for the
                                        // chosen URI. Its bytes are then copied into the URI
                                        // through the ContentResolver further down.
                                        File file = FileUtil.from(MyCollectionActivity.this, result.getData().getData());
                                        writableWorkbook = Workbook.createWorkbook(file);
                                        // The workbook has one sheet at index 0. Header cells go
                                        // in row 0, and item i of showlist goes in row i + 1.
                                        writableSheet = writableWorkbook.createSheet("Page1", 0);
                                        // col moves forward inside each try, only after addCell
                                        // returns. Every column position therefore depends on the
                                        // earlier cells of the same row having been added.
                                        int col = 0;
                                        // Header order: country, name, year, mark, catalog number,
                                        // count, quality, remark. The data cells below must be
                                        // written in the same order to stay under the right
                                        // headings.
                                        label = new Label(col, 0, getResources().getString(R.string.save_country));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.info_name_bon));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.save_year));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.info_mark));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.info_katalog));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.save_count));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        label = new Label(col, 0, getResources().getString(R.string.save_quality));
                                        try {
                                            writableSheet.addCell(label);
                                            col++;
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        // Last header column. No increment follows, because col is
                                        // reset to 0 at the start of each data row.
                                        label = new Label(col, 0, getResources().getString(R.string.save_remark));
                                        try {
                                            writableSheet.addCell(label);
                                        } catch (RowsExceededException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        // Only rows that pass the current search filter are
                                        // exported, in on-screen order. With a query that matches
                                        // nothing, the sheet holds just the header row.
                                        for (int i = 0; i < showlist.size(); i++) {
                                            // pos is the real index into MonetList_list. i is only
                                            // the row counter, so the sheet row is i + 1 whatever
                                            // pos is.
                                            int pos = showlist.get(i);
                                            MyList f = new MyList();
                                            // Looks up the per-user entry under the item id, which
                                            // is the same id_bon key LoadDataUser used when it
                                            // filled the map.
                                            f = UserData.GetMapBons(MonetList_list.get(pos).id);
                                            int q = 0;
                                            // Same decoding as in getView: q becomes j + 1 for the
                                            // highest bit set, and stays 0 when no bit is set.
                                            for (int j = 0; j < mask.length; j++) {
                                                if ((f.qulity & mask[j]) == mask[j]) {
                                                    q = j + 1;
                                                }
                                            }
                                            // Each data row starts again at column 0.
                                            col = 0;
                                            label = new Label(col, i + 1, MonetList_list.get(pos).country);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            label = new Label(col, i + 1, MonetList_list.get(pos).name_monet);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            label = new Label(col, i + 1, MonetList_list.get(pos).year);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            label = new Label(col, i + 1, MonetList_list.get(pos).mark);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            label = new Label(col, i + 1, MonetList_list.get(pos).katalog);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            // The count is written as text, so it becomes a label
                                            // cell rather than a numeric cell.
                                            label = new Label(col, i + 1, Integer.toString(f.count));
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            // Grade codes 1 to 9 map to the same order as the
                                            // icons in getView. A q of 0 leaves the quality cell
                                            // empty.
                                            String quality = "";
                                            switch (q) {
                                                case 1:
                                                    quality = "PR";
                                                    break;
                                                case 2:
                                                    quality = "FR";
                                                    break;
                                                case 3:
                                                    quality = "G";
                                                    break;
                                                case 4:
                                                    quality = "VG";
                                                    break;
                                                case 5:
                                                    quality = "F";
                                                    break;
                                                case 6:
                                                    quality = "VF";
                                                    break;
                                                case 7:
                                                    quality = "XF";
                                                    break;
                                                case 8:
                                                    quality = "AU";
                                                    break;
                                                case 9:
                                                    quality = "UNC";
                                                    break;
                                            }
                                            label = new Label(col, i + 1, quality);
                                            try {
                                                writableSheet.addCell(label);
                                                col++;
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                            // The user's comment fills the eighth column, under
                                            // the remark header.
                                            label = new Label(col, i + 1, f.comment);
                                            try {
                                                writableSheet.addCell(label);
                                            } catch (RowsExceededException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (WriteException e) {
                                                Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                        // write stores the cells in the file, and close finishes
                                        // it. The copy below runs only after both, so it reads a
                                        // complete file.
                                        writableWorkbook.write();
                                        try {
                                            writableWorkbook.close();
                                        } catch (WriteException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        // Second stage: the finished file is streamed into the
                                        // document the user picked.
                                        OutputStream outdata = null;
                                        FileInputStream inFile = null;
                                        try {
                                            // The stream targets the same URI the workbook file
                                            // was derived from. Failure to open it lands in the
                                            // IOException catch below.
                                            outdata = getContentResolver().openOutputStream(result.getData().getData());
                                            inFile = new FileInputStream(file);
                                            int bytesRead;
                                            // Copies in 1024-byte chunks until read returns -1.
                                            // For example, a 2500-byte file is written as 1024,
                                            // 1024 and 452 bytes.
                                            byte[] buffer = new byte[1024];
                                            while ((bytesRead = inFile.read(buffer)) != -1) {
                                                outdata.write(buffer, 0, bytesRead);
                                            }
                                            // The success message appears only after the whole
                                            // copy loop finishes without an IOException.
                                            Toast.makeText(MyCollectionActivity.this, getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG).show();
                                        } catch (IOException e) {
                                            Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                        } finally {
                                            // Both streams are closed even after a failed copy.
                                            // Close errors are ignored because a result message
                                            // has already been shown.
                                            try {
                                                if (outdata != null) outdata.close();
                                                if (inFile != null) inFile.close();
                                            } catch (IOException ignore) {
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    Toast.makeText(MyCollectionActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });

    /**
     * Builds the screen, wires the scroll, bottom-bar and adapter behaviour, then starts the
     * asynchronous load. Rows appear only when that load's callback runs UpdateShow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection_main);

        ActionBar actionBar = getSupportActionBar();
        // Enables the Up arrow, which onOptionsItemSelected handles as a back press.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        t_dosearch = (TextView) findViewById(R.id.dosearch);
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Hidden until UpdateShow finds at least one row to show.
        navigation.setVisibility(View.GONE);
        Myview = (ListView) findViewById(R.id.list_of_city);
        // showlist is still empty here, so the list stays blank until LoadDataUser's callback
        // fills it.
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
        Myview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the first visible row from the previous callback. It starts at 0.
            private int lastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling down hides the bar and scrolling up shows it. For example, a first
                // visible row moving from 3 to 5 hides it, 5 to 4 shows it, and an unchanged value
                // leaves it as is.
                if (lastFirstVisibleItem < firstVisibleItem) {
                    navigation.setVisibility(View.GONE);
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    navigation.setVisibility(View.VISIBLE);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Only the save item starts an export, but every item is reported as handled by
                // returning true.
                if (menuItem.getItemId() == R.id.save_to_excel) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/x-excel");
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
                    String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                    // Suggested file name, without zero padding. For example, day 5 of month index
                    // 0 gives my_collection_5_1_ followed by the year and .xls. The user can still
                    // change it in the picker.
                    intent.putExtra(Intent.EXTRA_TITLE, "my_collection_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + month + "_" + calendar.get(Calendar.YEAR) + ".xls");
                    // The picked URI arrives in the save launcher's callback, which writes the
                    // file.
                    SaveFile_REQUEST_CODEActivityResultLauncher.launch(intent);
                }
                return true;
            }
        });
        setTitle(getResources().getString(R.string.mycollection));
        // Runs last because its callback uses the views and adapter set up above.
        LoadDataUser();
    }

    /**
     * Rebuilds showlist from the query. Terms are split on runs of spaces, and an item is shown
     * only if every term matches it. An empty query shows every item in sorted order. The adapter
     * is refreshed at the end.
     */
    private void UpdateShow(String query) {
        // Cleared first, so indices from an earlier query never survive into the new result.
        showlist.clear();
        // Splits on runs of spaces after trimming. For example, "  10   bank " gives the two terms
        // "10" and "bank".
        String[] arr = query.trim().split(" +");
        // Checks the raw query, not the trimmed one. A query of only spaces goes through term
        // matching with one empty term, which passes none of the tests below, so nothing is shown.
        if (!query.equals("")) {
            for (int j = 0; j < MonetList_list.size(); j++) {
                // Counts how many terms this item satisfies. Each term adds at most 1, whichever
                // of the tests below it passes.
                int alloc = 0;
                for (int i = 0; i < arr.length; i++) {
                    // a numeric term is compared with the nominal; nominals below 1 are compared in hundredths
                    int number = -1;
                    // number stays -1 when the term is not all digits, or when parseInt overflows
                    // (for example "99999999999"). Such a term can then match only through year or
                    // comment.
                    if (TextUtils.isDigitsOnly(arr[i].toLowerCase())) {
                        try {
                            number = Integer.parseInt(arr[i]);
                        } catch (NumberFormatException e) {
                        }
                    }
                    double nominal = MonetList_list.get(j).nominal;
                    // Example: a nominal of 0.29 becomes 29, so the term "29" matches both 29 and
                    // 0.29. The later (int) cast drops the fraction, so 2.5 matches "2".
                    if (nominal < 1) {
                        nominal = Math.round(nominal * 100);
                    }
                    // A text term matches the name, either country name or a non-empty mark. A
                    // digit term matches the year only when it has 3 or more characters, so "10"
                    // never matches a year. A digit term equal to the nominal also matches. Any
                    // term of 2 or more characters matches the user's comment, and the
                    // ExistMapBons check comes first so GetMapBons is only called for stored ids.
                    if ((((!TextUtils.isDigitsOnly(arr[i].toLowerCase())) && ((MonetList_list.get(j).name_monet.toLowerCase().contains(arr[i].toLowerCase())) || (MonetList_list.get(j).country.toLowerCase().contains(arr[i].toLowerCase())) || (MonetList_list.get(j).country_en.toLowerCase().contains(arr[i].toLowerCase())))) ||
                            ((TextUtils.isDigitsOnly(arr[i].toLowerCase())) && ((arr[i].length() > 2) && (MonetList_list.get(j).year.toLowerCase().contains(arr[i].toLowerCase())))) ||
                            ((TextUtils.isDigitsOnly(arr[i].toLowerCase())) && (number > -1) && ((int) nominal == number)) ||
                            ((!TextUtils.isDigitsOnly(arr[i].toLowerCase())) && (!MonetList_list.get(j).mark.equals("")) && (MonetList_list.get(j).mark.toLowerCase().contains(arr[i].toLowerCase()))) ||
                            ((UserData.ExistMapBons(MonetList_list.get(j).id))) && ((!UserData.GetMapBons(MonetList_list.get(j).id).comment.equals("")) && (arr[i].length() > 1) && (UserData.GetMapBons(MonetList_list.get(j).id).comment.toLowerCase().contains(arr[i].toLowerCase()))
                            ))
                    ) {
                        alloc++;
                    }
                }
                // An item is kept only if every term matched. For example, "10 bank" keeps an item
                // with nominal 10 (or 0.10) whose name contains "bank", and drops one that matches
                // only "10".
                if ((alloc >= arr.length) && (alloc > 0)) {
                    showlist.add(j);
                }
            }
        } else {
            // An empty query lists every index in order, which is the year order left by Sort.
            for (int j = 0; j < MonetList_list.size(); j++) {
                showlist.add(j);
            }
        }
        // The bar carries the export action, so it is shown only when there is at least one row to
        // export.
        if (showlist.size() > 0) {
            navigation.setVisibility(View.VISIBLE);
        } else {
            navigation.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mycollection_menu, menu);

        // The search box is inside the menu's action view, so filtering is set up here rather than
        // in onCreate.
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setQueryHint(getResources().getString(R.string.hint_mycollection));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because the list is already filtered on each
                // change. Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Clearing the box passes "" and brings back the full
                // sorted list.
                UpdateShow(newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bubble sort of MonetList_list, ascending by year as a string. The comparison is lexical, so
     * "" sorts first and "900" sorts after "1920" because '9' > '1'. Equal years keep their server
     * order, since a swap needs a strictly greater value. It must run before UpdateShow, because
     * showlist stores positions in this list.
     */
    private void Sort() {
        for (int i = MonetList_list.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (MonetList_list.get(j).year.compareTo(MonetList_list.get(j + 1).year) > 0) {
                    MonetList m = MonetList_list.get(j);
                    MonetList_list.set(j, MonetList_list.get(j + 1));
                    MonetList_list.set(j + 1, m);
                }
            }
        }
    }


    /**
     * Loads the user's collection asynchronously and rebuilds both lists in the callback. It also
     * adds entries to UserData's map, which getView and the export read later.
     */
    private void LoadDataUser() {
        // Both lists are emptied before the request, so the old rows are gone even if the call
        // fails.
        MonetList_list.clear();
        myBon_list.clear();

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A Parse user takes precedence over a Firebase user. With neither signed in, no user id
        // parameter is sent.
        if (ParseUser.getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), ParseUser.getCurrentUser().getObjectId());
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            params.put(getResources().getString(R.string.id_user), FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        // The keycloud parameter value is produced by DeCode.decode from two resource strings, one
        // of them a fixed 10-character slice (characters 10 to 19) of default_web_client_id.
        params.put(getResources().getString(R.string.keycloud), DeCode.decode(getResources().getString(R.string.keyRead), getString(R.string.default_web_client_id).substring(10, 20)));
        // The cloud function's name is also produced by DeCode.decode from resources. The callback
        // receives the list of records, or an exception.
        ParseCloud.callFunctionInBackground(DeCode.decode(getResources().getString(R.string.UserBonList2), getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> bonList, ParseException e) {
                if (bonList != null) {
                    for (ParseObject list : bonList) {
                        // Per-user fields of the record. Every null is replaced by 0 or "", so
                        // later equals("") tests and count.toString() calls have a value to work
                        // on.
                        MyList m = new MyList();
                        m.raznovid = list.getLong("raznovid");
                        m.count = list.getInt("count");
                        if (m.count == null) m.count = 0;
                        m.qulity = list.getInt("qulity");
                        if (m.qulity == null) m.qulity = 0;
                        m.comment = list.getString("comment");
                        if (m.comment == null) m.comment = "";
                        m.seria = list.getString("seria");
                        if (m.seria == null) m.seria = "";
                        m.revers = list.getString("revers");
                        if (m.revers == null) m.revers = "";
                        m.avers = list.getString("avers");
                        if (m.avers == null) m.avers = "";
                        m.id = list.getObjectId();
                        // id_bon links the user record to a catalog item. It is the key under
                        // which the entry is stored and later looked up.
                        String id_bon = list.getString("id_bon");
                        if (id_bon == null) id_bon = "";
                        // An entry with an empty id_bon is not stored in the map or in myBon_list.
                        // Its display entry is still added below with id "".
                        if (!id_bon.equals("")) {
                            UserData.AddMapBons(id_bon, m);
                            myBon_list.add(id_bon);
                        }
                        // The catalog fields come from the BonsID object attached to each record,
                        // not from the record itself.
                        MonetList mm = new MonetList();
                        // The name is read under a resource-defined key, with a fallback to a
                        // second key when empty. Either may be missing, hence the two null checks.
                        mm.name_monet = list.getParseObject("BonsID").getString(getResources().getString(R.string.name_monet));
                        if (mm.name_monet == null) mm.name_monet = "";
                        if (mm.name_monet.equals("")) mm.name_monet = list.getParseObject("BonsID").getString(getResources().getString(R.string.name_monet_default));
                        if(mm.name_monet == null) mm.name_monet = "";
                        mm.mini_revers = list.getParseObject("BonsID").getString("mini_revers");
                        if (mm.mini_revers == null) mm.mini_revers = "";
                        mm.mini_avers = list.getParseObject("BonsID").getString("mini_avers");
                        if (mm.mini_avers == null) mm.mini_avers = "";
                        mm.id_Razdel = list.getParseObject("BonsID").getString("id_razdel");
                        if (mm.id_Razdel == null) mm.id_Razdel = "";
                        mm.katalog = list.getParseObject("BonsID").getString("katalog");
                        if (mm.katalog == null) mm.katalog = "";
                        mm.price = list.getParseObject("BonsID").getString("price");
                        if (mm.price == null) mm.price = "";
                        mm.size = list.getParseObject("BonsID").getString("size");
                        if (mm.size == null) mm.size = "";
                        mm.year = list.getParseObject("BonsID").getString("year");
                        if (mm.year == null) mm.year = "";
                        // A missing nominal becomes 0. Since 0 is below 1, UpdateShow rounds it to
                        // 0, so the search term "0" matches such items.
                        mm.nominal = list.getParseObject("BonsID").getDouble("nominal");
                        if (mm.nominal == null) mm.nominal = 0D;
                        mm.mark = list.getParseObject("BonsID").getString(getResources().getString(R.string.name_mark));
                        if (mm.mark == null) mm.mark = "";
                        if (mm.mark.equals("")) mm.mark = list.getParseObject("BonsID").getString(getResources().getString(R.string.name_mark_default));
                        if(mm.mark == null) mm.mark = "";
                        mm.tiraz = list.getParseObject("BonsID").getString("tiraz");
                        if (mm.tiraz == null) mm.tiraz = "";
                        // The country code is resolved through UserData's country map to a flag
                        // and names in two languages.
                        String cm = list.getParseObject("BonsID").getString("country_mark_default");
                        if (cm == null) cm = "";
                        // An unknown code leaves the flag and country names empty, which hides the
                        // flag and country text in getView and makes them unsearchable.
                        if (UserData.ExistMapCountry(cm)) {
                            MyCountry mc = new MyCountry();
                            mc = UserData.GetMapCountry(cm);
                            mm.img_flag = mc.img_flag;
                            mm.country_en = mc.nameCountryEN;
                            mm.country = mc.nameCountry;
                        } else {
                            mm.img_flag = "";
                            mm.country_en = "";
                            mm.country = "";
                        }
                        mm.raznovid = list.getParseObject("BonsID").getBoolean("raznovid");
                        if (mm.raznovid == null) mm.raznovid = false;
                        // This flag selects the thumbnail layout in getView: true gives
                        // side-by-side tall images, false gives stacked wide ones.
                        mm.orientation = list.getParseObject("BonsID").getBoolean(getResources().getString(R.string.save_vertical));
                        if (mm.orientation == null) mm.orientation = false;
                        // The display id equals the user entry's map key, which is how search, the
                        // row views and the export find the matching counts and notes.
                        mm.id = list.getString("id_bon");
                        if (mm.id == null) mm.id = "";
                        MonetList_list.add(mm);
                    }
                    // Sort must precede UpdateShow, because showlist records positions in the
                    // sorted list.
                    Sort();
                    t_dosearch.setVisibility(View.GONE);
                    UpdateShow("");
                } else if (e != null) {
                    e.printStackTrace();
                    MyCode.alert_error(e.getMessage(), MyCollectionActivity.this);
                }
            }
        });
    }

    /**
     * Binds rows through showlist, so list position n shows MonetList_list.get(showlist.get(n)).
     * Each bind also reads the item's user entry from UserData.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Row count follows the filter, not the size of the full data list.
            return showlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the list position itself, not the item. Callers needing the data must map it
            // through showlist.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolderMonet holder;
            // Inflates and looks up child views only for a new row. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_mycollection, null);

                holder = new ViewHolderMonet();

                holder.mini_revers = (ImageView) convertView.findViewById(R.id.imagerevers);
                holder.mini_avers = (ImageView) convertView.findViewById(R.id.imageavers);
                holder.img_raznovid = (ImageView) convertView.findViewById(R.id.iconraznovid);
                holder.img_seria = (ImageView) convertView.findViewById(R.id.img_seria);
                holder.img_foto = (ImageView) convertView.findViewById(R.id.img_foto);
                holder.iquality = (ImageView) convertView.findViewById(R.id.iconQuality);
                holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
                holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);
                holder.tcountr = (TextView) convertView.findViewById(R.id.tcountr);
                holder.imagecountry = (ImageView) convertView.findViewById(R.id.imagecountry);
                holder.name_monet = (TextView) convertView.findViewById(R.id.tnominal);
                holder.katalog = (TextView) convertView.findViewById(R.id.tnumber);
                holder.price = (TextView) convertView.findViewById(R.id.tprice);
                holder.year = (TextView) convertView.findViewById(R.id.tyear);
                holder.mark = (TextView) convertView.findViewById(R.id.tdvor);
                holder.lay_oriention = (LinearLayout) convertView.findViewById(R.id.lay_oriention);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMonet) convertView.getTag();
            }

            // Maps the on-screen position to the data index. The click listeners below capture
            // this final value, so they act on the item bound now.
            final int real_pos = showlist.get(position);

            // Converts dp to pixels. For example, at density 2.0, 150 dp becomes 300 px and 75 dp
            // becomes 150 px.
            float dp = getApplicationContext().getResources().getDisplayMetrics().density;

            // Horizontal rows use two 75×150 dp portrait thumbnails side by side. Vertical rows
            // stack two 150×75 dp landscape ones. The 2 dp gap sits on the left or top edge to
            // match.
            if(MonetList_list.get(real_pos).orientation){
                holder.lay_oriention.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams imageAaverLay = (LinearLayout.LayoutParams)holder.mini_avers.getLayoutParams();
                imageAaverLay.height = (int)(150 * dp);
                imageAaverLay.width = (int)(75 * dp);
                imageAaverLay.leftMargin = (int)(2 * dp);
                // The unused margin is zeroed because a recycled row may still carry the margin
                // from the other orientation.
                imageAaverLay.topMargin = 0;
                holder.mini_avers.setLayoutParams(imageAaverLay);
                LinearLayout.LayoutParams imageReverLay = (LinearLayout.LayoutParams)holder.mini_revers.getLayoutParams();
                imageReverLay.height = (int)(150 * dp);
                imageReverLay.width = (int)(75 * dp);
                holder.mini_revers.setLayoutParams(imageReverLay);
            }else{
                holder.lay_oriention.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams imageAaverLay = (LinearLayout.LayoutParams)holder.mini_avers.getLayoutParams();
                imageAaverLay.height = (int)(75 * dp);
                imageAaverLay.width = (int)(150 * dp);
                imageAaverLay.topMargin = (int)(2 * dp);
                imageAaverLay.leftMargin = 0;
                holder.mini_avers.setLayoutParams(imageAaverLay);
                LinearLayout.LayoutParams imageReverLay = (LinearLayout.LayoutParams)holder.mini_revers.getLayoutParams();
                imageReverLay.height = (int)(75 * dp);
                imageReverLay.width = (int)(150 * dp);
                holder.mini_revers.setLayoutParams(imageReverLay);
            }

            // The variant icon appears only when the item has variants and the user's setting
            // allows it.
            if (MonetList_list.get(real_pos).raznovid) {
                if (UserData.GetSettingRaznovid()) {
                    holder.img_raznovid.setVisibility(View.VISIBLE);
                } else {
                    holder.img_raznovid.setVisibility(View.GONE);
                }
            } else {
                holder.img_raznovid.setVisibility(View.GONE);
            }
            // Opens the variant screen with the item id, its section, the signed-in user's id and
            // a title of name plus year.
            holder.img_raznovid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyCollectionActivity.this, RaznovidActivity.class);
                    intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                    intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                    intent.putExtra("an.osintsev.worldbons.show", true);
                    if (ParseUser.getCurrentUser() != null) {
                        intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                    } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    }
                    intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet + " " + MonetList_list.get(real_pos).year);
                    startActivity(intent);
                }
            });
            holder.name_monet.setText(MonetList_list.get(real_pos).name_monet);
            holder.katalog.setText(MonetList_list.get(real_pos).katalog);
            holder.katalog.setBackgroundResource(R.drawable.textwinner2);
            // Empty text fields are made INVISIBLE rather than GONE, so they keep their space and
            // the row layout does not shift.
            if (MonetList_list.get(real_pos).price.equals("")) {
                holder.price.setVisibility(View.INVISIBLE);
            } else {
                holder.price.setText(MonetList_list.get(real_pos).price);
                holder.price.setVisibility(View.VISIBLE);
            }
            if (MonetList_list.get(real_pos).country.equals("")) {
                holder.tcountr.setVisibility(View.INVISIBLE);
            } else {
                holder.tcountr.setText(MonetList_list.get(real_pos).country);
                holder.tcountr.setVisibility(View.VISIBLE);
            }
            if (!MonetList_list.get(real_pos).img_flag.equals("")) {
                holder.imagecountry.setVisibility(View.VISIBLE);
                Glide.with(MyCollectionActivity.this)
                        .load(MonetList_list.get(real_pos).img_flag)
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.imagecountry);
            } else {
                holder.imagecountry.setVisibility(View.INVISIBLE);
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
            // With no image URL, any pending Glide load for this recycled view is cleared first,
            // so an old image cannot land after the fallback is set.
            if (!MonetList_list.get(real_pos).mini_revers.equals("")) {
                Glide.with(MyCollectionActivity.this)
                        .load(MonetList_list.get(real_pos).mini_revers)
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.mini_revers);
            } else {
                Glide.with(MyCollectionActivity.this).clear(holder.mini_revers);
                holder.mini_revers.setImageResource(R.drawable.img_no);
            }
            if (!MonetList_list.get(real_pos).mini_avers.equals("")) {
                Glide.with(MyCollectionActivity.this)
                        .load(MonetList_list.get(real_pos).mini_avers)
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(holder.mini_avers);
            } else {
                Glide.with(MyCollectionActivity.this).clear(holder.mini_avers);
                holder.mini_avers.setImageResource(R.drawable.img_no);
            }
            // Both thumbnails open the full item screen, passing the item id under the
            // razdel_objectId extra.
            holder.mini_revers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyCollectionActivity.this, OldFullMonetActivity.class);
                    intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(real_pos).id);
                    startActivity(intent);
                }
            });
            holder.mini_avers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyCollectionActivity.this, OldFullMonetActivity.class);
                    intent.putExtra("an.osintsev.worldbons.razdel_objectId", MonetList_list.get(real_pos).id);
                    startActivity(intent);
                }
            });
            MyList m = new MyList();
            // The user's entry for this item supplies the count, grade, serial, photos and comment
            // shown below.
            m = UserData.GetMapBons(MonetList_list.get(real_pos).id);
            int q = 0;
            // Same highest-bit decoding as the export. For example, qulity 0x100 gives q = 9 and
            // the q_unc icon.
            for (int j = 0; j < mask.length; j++) {
                if ((m.qulity & mask[j]) == mask[j]) {
                    q = j + 1;
                }
            }
            switch (q) {
                case 1:
                    holder.iquality.setImageResource(R.drawable.q_pr);
                    break;
                case 2:
                    holder.iquality.setImageResource(R.drawable.q_fr);
                    break;
                case 3:
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 4:
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 5:
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 6:
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 7:
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 8:
                    holder.iquality.setImageResource(R.drawable.q_au);
                    break;
                case 9:
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                default:
                    // No grade bit set gives q = 0 and the empty-grade icon.
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }
            // Grade editing needs a signed-in user and an active subscription. Without a user, a
            // dialog offers the profile screen, and without a subscription an error message is
            // shown.
            holder.iquality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts as signed out only when neither the Parse user nor the Firebase user
                    // is present.
                    if ((ParseUser.getCurrentUser() == null) && (FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        new AlertDialog.Builder(MyCollectionActivity.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MyCollectionActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        if (UserData.GetSub()) {
                            Intent intent = new Intent(MyCollectionActivity.this, AddQualityActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            if (ParseUser.getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                            // Started through the shared launcher, so an OK result redraws the
                            // list with the updated grade.
                            AddDataUsersActivityResultLauncher.launch(intent);
                        } else {
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity.this);
                        }
                    }
                }
            });
            // Shows the stored count. LoadDataUser replaces a null count with 0, so toString has a
            // value.
            holder.nmon.setText(m.count.toString());
            // The count editor checks only sign-in, with no subscription check, unlike the grade,
            // serial and comment editors.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((ParseUser.getCurrentUser() == null) && (FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        new AlertDialog.Builder(MyCollectionActivity.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MyCollectionActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        {
                            Intent intent = new Intent(MyCollectionActivity.this, AddMonetActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            if (ParseUser.getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                            AddDataUsersActivityResultLauncher.launch(intent);
                        }
                    }
                }
            });

            // Exactly one background applies: more than 1, 1, or less than 1. For example, a count
            // of 3 gives buttonedit1 and 0 gives buttonedit2.
            if (m.count > 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if (m.count < 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (m.count == 1) {
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }
            // The grade icon is hidden for a count of 0 whatever the setting. Otherwise the
            // grading setting decides.
            if (m.count == 0) {
                holder.iquality.setVisibility(View.INVISIBLE);
            } else if (UserData.GetSettingGrading()) {
                holder.iquality.setVisibility(View.VISIBLE);
            } else holder.iquality.setVisibility(View.INVISIBLE);
            // The filled icon marks a stored serial, and the outline icon marks none.
            if (!m.seria.equals("")) {
                holder.img_seria.setImageResource(R.drawable.seria);
            } else holder.img_seria.setImageResource(R.drawable.seria_wb);
            // The photo icon is filled when either side has a stored image.
            if ((!m.avers.equals("")) || (!m.revers.equals(""))) {
                holder.img_foto.setImageResource(R.drawable.foto);
            } else holder.img_foto.setImageResource(R.drawable.foto_wb);
            // These two icons use GONE, giving up their space, while the comment icon below uses
            // INVISIBLE.
            if (UserData.GetSettingRseria()) {
                holder.img_seria.setVisibility(View.VISIBLE);
            } else holder.img_seria.setVisibility(View.GONE);
            if (UserData.GetSettingFoto()) {
                holder.img_foto.setVisibility(View.VISIBLE);
            } else holder.img_foto.setVisibility(View.GONE);

            // Serial editing requires both sign-in and a subscription, like grade editing.
            holder.img_seria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((ParseUser.getCurrentUser() == null) && (FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        new AlertDialog.Builder(MyCollectionActivity.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MyCollectionActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        if (UserData.GetSub()) {
                            Intent intent = new Intent(MyCollectionActivity.this, AddSeriaActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            if (ParseUser.getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                            AddDataUsersActivityResultLauncher.launch(intent);
                        } else {
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity.this);
                        }
                    }
                }
            });

            // Photo editing checks only sign-in, like the count editor.
            holder.img_foto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((ParseUser.getCurrentUser() == null) && (FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        new AlertDialog.Builder(MyCollectionActivity.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MyCollectionActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        {
                            Intent intent = new Intent(MyCollectionActivity.this, AddImageActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            if (ParseUser.getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                            AddDataUsersActivityResultLauncher.launch(intent);
                        }
                    }
                }
            });

            // The filled notepad marks a non-empty comment.
            if (!m.comment.equals("")) {
                holder.icomment.setImageResource(R.drawable.notepad);
            } else holder.icomment.setImageResource(R.drawable.notepad_wb);
            if (UserData.GetSettingRemark()) {
                holder.icomment.setVisibility(View.VISIBLE);
            } else holder.icomment.setVisibility(View.INVISIBLE);
            // Comment editing requires both sign-in and a subscription.
            holder.icomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((ParseUser.getCurrentUser() == null) && (FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        new AlertDialog.Builder(MyCollectionActivity.this, R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.Autorisation))
                                .setMessage(getResources().getString(R.string.Autorisation_str))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(getResources().getString(R.string.profile_login_button_label), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MyCollectionActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        if (UserData.GetSub()) {
                            Intent intent = new Intent(MyCollectionActivity.this, AddCommentActivity.class);
                            intent.putExtra("an.osintsev.worldbons.id_monet", MonetList_list.get(real_pos).id);
                            intent.putExtra("an.osintsev.worldbons.id_razdel", MonetList_list.get(real_pos).id_Razdel);
                            if (ParseUser.getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", ParseUser.getCurrentUser().getObjectId());
                            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                intent.putExtra("an.osintsev.worldbons.id_user", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            }
                            intent.putExtra("an.osintsev.worldbons.name_monet", MonetList_list.get(real_pos).name_monet);
                            AddDataUsersActivityResultLauncher.launch(intent);
                        } else {
                            MyCode.alert_error(getResources().getString(R.string.msg_subscrip), MyCollectionActivity.this);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the child views of one row, found once at inflation and kept in the row's tag.
     * Recycled rows therefore skip the findViewById lookups.
     */
    static class ViewHolderMonet {
        ImageView mini_revers;
        ImageView mini_avers;
        ImageView img_raznovid;
        ImageView img_seria;
        ImageView img_foto;
        ImageView iquality;
        ImageView icomment;
        TextView nmon;
        TextView tcountr;
        ImageView imagecountry;
        TextView name_monet;
        TextView katalog;
        TextView price;
        TextView year;
        TextView mark;
        LinearLayout lay_oriention;
    }
}
