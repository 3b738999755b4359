/*
 * Shows one record in detail. onCreate reads the record id from the launching intent, and LoadData
 * asks a cloud function for that record while a progress dialog is up. The callback turns each
 * non-empty field into a caption line followed by a value line in listdata. It loads the two mini
 * images into the image views and keeps the full-size addresses in fields. The inner adapter then
 * draws listdata row by row. Tapping either image opens FragmentAdapterImg with both addresses,
 * and the tapped image decides which side is shown first.
 */
package an.osintsev.worldbons;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class OldFullMonetActivity extends AppCompatActivity {

    /**
     * Record id taken from the launching intent. It is sent unchanged as the id parameter of the
     * cloud call, and is null if the extra is absent.
     */
    String str_objectId = "";
    /**
     * Mini image addresses stay empty until the cloud callback fills them. The click handlers use
     * them as a fallback when the matching full-size address is empty.
     */
    String mini_revers = "";
    String mini_avers = "";
    /**
     * Empty until the callback runs. A tap before loading finishes finds the mini fields empty
     * too, so it opens nothing.
     */
    String revers = "";//а это уже загружаем в полноразмерную картинку
    String avers = "";
    ImageView imageavers;
    ImageView imagerevers;

    /**
     * Looked up only once data arrives, right before the adapter is attached.
     */
    private ListView gridview;
    private myAdapter mAdapter;
    private ProgressDialog WaitingDialog;

    /**
     * Flat list where entries are always added in pairs, so even indexes hold captions and odd
     * indexes hold values. getView relies on this for its row colouring.
     */
    private ArrayList<String> listdata = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oldfullinfo);

        imageavers = findViewById(R.id.iconavers);
        imagerevers = findViewById(R.id.iconrevers);

        str_objectId = getIntent().getStringExtra("an.osintsev.worldbons.razdel_objectId");

        // The result arrives later on the callback. The listeners below read whatever the fields
        // hold at tap time, not at attach time.
        LoadData();

        // For each side this prefers the full-size address and falls back to the mini one. The
        // viewer opens only when an avers address exists, and both addresses are passed whichever
        // side was tapped.
        imageavers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_avers = "";
                String str_revers = "";
                if(!avers.equals("")) {
                    str_avers = avers;
                }else{
                    if(!mini_avers.equals("")) {
                        str_avers = mini_avers;
                    }
                }
                if(!revers.equals("")) {
                    str_revers = revers;
                }else{
                    if(!mini_revers.equals("")) {
                        str_revers = mini_revers;
                    }
                }
                if((!str_avers.equals(""))){
                    Intent intent = new Intent(OldFullMonetActivity.this, FragmentAdapterImg.class);
                    intent.putExtra("an.osintsev.worldbons.img_revers", str_revers);
                    intent.putExtra("an.osintsev.worldbons.img_avers", str_avers);
                    intent.putExtra("an.osintsev.worldbons.img_number", 1);// "0" or "1"
                    startActivity(intent);
                }
            }
        });
        // Mirrors the avers handler. It requires a revers address instead and passes img_number 0,
        // so only the starting index differs between the two handlers.
        imagerevers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_avers = "";
                String str_revers = "";
                if(!avers.equals("")) {
                    str_avers = avers;
                }else{
                    if(!mini_avers.equals("")) {
                        str_avers = mini_avers;
                    }
                }
                if(!revers.equals("")) {
                    str_revers = revers;
                }else{
                    if(!mini_revers.equals("")) {
                        str_revers = mini_revers;
                    }
                }
                if((!str_revers.equals(""))){
                    Intent intent = new Intent(OldFullMonetActivity.this, FragmentAdapterImg.class);
                    intent.putExtra("an.osintsev.worldbons.img_revers", str_revers);
                    intent.putExtra("an.osintsev.worldbons.img_avers", str_avers);
                    intent.putExtra("an.osintsev.worldbons.img_number", 0); // "0" or "1"
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Closes the dialog when the screen is destroyed before the callback has dismissed it.
        if (WaitingDialog != null) WaitingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shows an indeterminate progress dialog and calls a cloud function for the record. The
     * callback dismisses the dialog on both success and failure, and onDestroy when the screen
     * closes first.
     */
    private void LoadData(){
        WaitingDialog = ProgressDialog.show(this,
                getResources().getString(R.string.loadwait),
                getResources().getString(R.string.bodyloadwait),
                true);

        HashMap<String, Object> params = new HashMap<>();
        // The parameter names come from string resources, so the keys the cloud function expects
        // are set there.
        params.put(getResources().getString(R.string.id_bon), str_objectId);
        // The value is built by DeCode.decode from the keyRead resource, with characters 10
        // through 19 of default_web_client_id as the second argument. substring throws if that id
        // is shorter than 20 characters.
        params.put(getResources().getString(R.string.keycloud),
                DeCode.decode(getResources().getString(R.string.keyRead),
                getString(R.string.default_web_client_id).substring(10,20)));

        // The function name also goes through DeCode.decode, with keyDeCode. The callback runs
        // later and receives either the record or an exception.
        ParseCloud.callFunctionInBackground(
                DeCode.decode(getResources().getString(R.string.BonInfo),
                        getResources().getString(R.string.keyDeCode)),
                params, new FunctionCallback<ParseObject>() {
                    public void done(ParseObject PDemoMonet, ParseException e) {
                        // A screen closed while loading has nothing left to fill.
                        if (isDestroyed()) return;
                        // Dismissed before the result is checked, so the dialog also closes on
                        // failure.
                        if(WaitingDialog != null) WaitingDialog.dismiss();
                        if (PDemoMonet != null) {
                            String Temp="";

                            // Tries the field named by name_monet first, then name_monet_default.
                            // Null and empty both count as missing, and a caption/value pair is
                            // added only when one of the two has a value.
                            Temp = PDemoMonet.getString(getResources().getString(R.string.name_monet));
                            if(Temp==null) Temp = "";
                            if(Temp.equals("")) Temp = PDemoMonet.getString(getResources().getString(R.string.name_monet_default));
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_name_bon));
                                listdata.add(Temp);
                            }

                            // Fields with fixed names follow the same pattern without a fallback.
                            // The order of these blocks sets the order of rows on screen.
                            Temp = PDemoMonet.getString("year");
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_year));
                                listdata.add(Temp);
                            }

                            Temp = PDemoMonet.getString(getResources().getString(R.string.name_mark));
                            if(Temp==null) Temp = "";
                            if(Temp.equals("")) Temp = PDemoMonet.getString(getResources().getString(R.string.name_mark_default));
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_mark));
                                listdata.add(Temp);
                            }

                            // Stored in fields before any view uses them, so later taps can fall
                            // back to them.
                            mini_revers = PDemoMonet.getString("mini_revers");
                            if(mini_revers==null) mini_revers = "";
                            mini_avers = PDemoMonet.getString("mini_avers");
                            if(mini_avers==null) mini_avers = "";

                            // An image view becomes visible only when its address is non-empty.
                            // Glide shows progress_animation while loading and fits the image to
                            // the view.
                            if(!mini_revers.equals("")) {
                                Glide.with(OldFullMonetActivity.this)
                                        .load(mini_revers)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.progress_animation)).fitCenter()
                                        .into(imagerevers);
                                imagerevers.setVisibility(View.VISIBLE);
                            }
                            if(!mini_avers.equals("")) {
                                Glide.with(OldFullMonetActivity.this)
                                        .load(mini_avers)
                                        .apply(new RequestOptions()
                                                .placeholder(R.drawable.progress_animation)).fitCenter()
                                        .into(imageavers);
                                imageavers.setVisibility(View.VISIBLE);
                            }

                            // Full-size addresses are stored but not displayed here. They reach
                            // the viewer only through the click handlers.
                            avers = PDemoMonet.getString("avers");
                            if(avers==null) avers = "";
                            revers = PDemoMonet.getString("revers");
                            if(revers==null) revers = "";

                            Temp = PDemoMonet.getString("katalog");
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_katalog));
                                listdata.add(Temp);
                            }

                            Temp = PDemoMonet.getString("price");
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_price));
                                listdata.add(Temp);
                            }

                            Temp = PDemoMonet.getString("size");
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_size));
                                listdata.add(Temp);
                            }

                            Temp = PDemoMonet.getString("tiraz");
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_tiraz));
                                listdata.add(Temp);
                            }

                            Temp = PDemoMonet.getString(getResources().getString(R.string.name_info));
                            if(Temp==null) Temp = "";
                            if(!Temp.equals("")) {
                                listdata.add(getResources().getString(R.string.info_info));
                                listdata.add(Temp);
                            }

                            // The adapter is created only after listdata is complete, and getCount
                            // reads listdata directly, so the list shows exactly the pairs added
                            // above.
                            gridview = (ListView) findViewById(R.id.GridMonet);
                            mAdapter = new myAdapter(OldFullMonetActivity.this);
                            gridview.setAdapter(mAdapter);

                        }else{// Произошла какая-то ошибка
                            // When both the record and the exception are null, nothing is shown
                            // and the screen stays empty.
                            if(e!=null){
                                Toast.makeText(OldFullMonetActivity.this,
                                        e.toString(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
    }


    /**
     * Takes a View so it can act as a click handler. It just closes this screen.
     */
    public void ClickClose(View view){
        finish();
    }

    /**
     * Inner class, so it reads listdata and the activity's resources directly instead of holding
     * its own copy.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context){
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row text. getString(i) gives the text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getString(int i){
            return listdata.get(i).toString();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. Text and background are both set on every call, so a
            // reused row shows no leftover values.
            if(convertView==null){
                convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }

            TextView tv = (TextView)convertView.findViewById(R.id.StrText);

            tv.setText(listdata.get(position).toString());

            // Odd positions are value rows and get MainFon, while even positions are caption rows
            // and get InfoGray. For example, position 3 (binary 11) has its low bit set and is a
            // value row.
            if((position & 1) == 1){//альтернативное покраска
                convertView.setBackgroundColor(getResources().getColor(R.color.MainFon));
            }else{
                convertView.setBackgroundColor(getResources().getColor(R.color.InfoGray));
            }

            return convertView;
        }


    }

}
