/*
 * Lets the user view and edit the list of series entries kept for the record keyed by id_monet,
 * then store the result. On creation the record's series string is read from UserData and parsed
 * by CurSeria_to_List into seria_list, which myAdapter displays. The add dialog, and the delete
 * and edit dialogs opened by a long press on a row, each change seria_list, then List_to_CurSeria
 * rebuilds cur_seria, notifyData redraws the list and save_panel is revealed. button_Click sends
 * cur_seria to a Parse cloud function, or clears the record when nothing is left in it, and on
 * success updates UserData and finishes with RESULT_OK.
 */
package an.osintsev.worldbons;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddSeriaActivity extends AppCompatActivity {

    private ListView Myview;
    private myAdapter mAdapter;
    private LinearLayout save_panel;
    /**
     * Parsed entries shown by myAdapter; every change to it is followed by List_to_CurSeria, so
     * cur_seria stays the serialized form of this list.
     */
    private ArrayList<SeriaList> seria_list = new ArrayList<SeriaList>();
    FloatingActionButton fabAdd;
    /**
     * Mark code picked in whichever series dialog is open: the radio listener writes it and the OK
     * handler copies it into the entry; green gives 1, yellow 2, red 3, any other button 0.
     */
    Integer check_pos=0;
    /**
     * Serialized series list, each entry ended by "#@#" and each field by "!@!"; this is the value
     * stored in the local record and sent as the data_seria parameter.
     */
    private String cur_seria ="";
    /**
     * Key of the record in UserData and the id_bon parameter of both cloud calls.
     */
    private String id_monet="";
    /**
     * Sent as the id_user parameter of both cloud calls.
     */
    private String id_user="";
    /**
     * Sent only with the save call, not with the call that clears the record.
     */
    private String id_razdel="";
    private String nametilt ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seria);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        save_panel=(LinearLayout)findViewById(R.id.save_panel);
        // Hidden until the list is changed locally; the add, edit and delete handlers make it
        // visible.
        save_panel.setVisibility(View.GONE);
        id_monet=getIntent().getStringExtra("an.osintsev.worldbons.id_monet");
        id_razdel=getIntent().getStringExtra("an.osintsev.worldbons.id_razdel");
        id_user=getIntent().getStringExtra("an.osintsev.worldbons.id_user");
        MyList map = new MyList();
        // The stored record for this id supplies the starting series string.
        map=UserData.GetMapBons(id_monet);
        cur_seria=map.seria;
        nametilt=getIntent().getStringExtra("an.osintsev.worldbons.name_monet");
        setTitle(nametilt);
        // добавить
        fabAdd = new FloatingActionButton.Builder(this).withDrawable(this.getResources().getDrawable(R.drawable.bfloat)).withButtonColor(getResources().getColor(R.color.White)).withGravity(Gravity.BOTTOM | Gravity.RIGHT).withMargins(0, 0, 16, 16)
                .create();
        // Each tap builds a fresh add dialog from alert_seria; it ignores back and outside touches
        // and closes only through its close icon, Cancel or OK.
        fabAdd.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View v) {
                                          final Dialog dialog;
                                          AlertDialog.Builder builder = new AlertDialog.Builder(AddSeriaActivity.this);
                                          builder.setCancelable(false);
                                          View view = LayoutInflater.from(AddSeriaActivity.this).inflate(R.layout.alert_seria, null);
                                          builder.setView(view);
                                          dialog = builder.create();
                                          final EditText editprefix = (EditText) view.findViewById(R.id.editprefix);
                                          final EditText editnumber = (EditText) view.findViewById(R.id.editnumber);
                                          final EditText editremark = (EditText) view.findViewById(R.id.editremark);
                                          RadioGroup check = (RadioGroup) view.findViewById(R.id.radioGroup1);
                                          // Reset so a new entry has no mark unless a radio button
                                          // is chosen.
                                          check_pos=0;
                                          check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                              @Override
                                              public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                                                  // -1 arrives when the group's selection is cleared;
                                                  // the previous mark is then kept.
                                                  if (checkedId != -1) {
                                                      if (checkedId == R.id.radiogreen) {
                                                          check_pos= 1;
                                                      } else if (checkedId == R.id.radioyellow) {
                                                          check_pos= 2;
                                                      } else if (checkedId == R.id.radiored) {
                                                          check_pos= 3;
                                                      } else {
                                                          check_pos= 0;
                                                      }
                                                  }
                                              }
                                          });
                                          ImageView img_closed = (ImageView) view.findViewById(R.id.closed);
                                          img_closed.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  if (dialog != null) {
                                                      dialog.dismiss();
                                                  }
                                              }
                                          });
                                          Button butCancel = (Button) view.findViewById(R.id.butCancel);
                                          butCancel.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  if (dialog != null) {
                                                      dialog.dismiss();
                                                  }
                                              }
                                          });
                                          Button butOk = (Button) view.findViewById(R.id.butOk);
                                          butOk.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  // Builds the entry from the three text fields as
                                                  // typed, so empty text stays empty, and appends it,
                                                  // making it the last row.
                                                  SeriaList seria = new SeriaList();
                                                  seria.prefix = editprefix.getText().toString();
                                                  seria.number = editnumber.getText().toString();
                                                  seria.remark = editremark.getText().toString();
                                                  seria.img_mark = check_pos;
                                                  seria_list.add(seria);
                                                  // Re-serialize before redrawing so cur_seria matches
                                                  // the list that button_Click will send.
                                                  List_to_CurSeria();
                                                  notifyData();
                                                  save_panel.setVisibility(View.VISIBLE);
                                                  if (dialog != null) {
                                                      dialog.dismiss();
                                                  }
                                              }
                                          });
                                          dialog.show();
                                      }
                                  });
        // Parsing runs before the adapter is attached, so the first layout pass already sees the
        // stored entries.
        CurSeria_to_List();
        Myview = (ListView) findViewById(R.id.list_seria);
        mAdapter = new myAdapter(this);
        Myview.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up arrow, enabled in onCreate, acts like the back key and leaves without
        // calling setResult.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The null check covers any call made before onCreate has attached the adapter.
     */
    private synchronized void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces seria_list with the entries in cur_seria: entries split on "#@#", fields on "!@!"
     * in the order prefix, number, remark, mark; fields past the fourth are ignored and missing
     * ones are left unassigned. Example: "AB!@!123!@!!@!1!@!#@#" yields one entry with prefix AB,
     * number 123, empty remark and mark 1, because String.split drops trailing empty pieces.
     */
    private void CurSeria_to_List() {
        String[] massdata;
        String[] massdata2;
        String _prefix="";
        String _number="";
        String _remark="";
        String _img_mark="";
        seria_list.clear();
        // An empty string gives an empty list rather than one blank entry, since "".split returns
        // a single empty element.
        if(cur_seria.length()>0) {
            massdata = cur_seria.split("#@#");
            for (int i = 0; i < massdata.length; i++) {
                massdata2 = massdata[i].split("!@!");
                _prefix = "";
                _number = "";
                _remark = "";
                _img_mark = "0";
                SeriaList seria = new SeriaList();
                for (int j = 0; j < massdata2.length; j++) {
                    if (j == 0) {
                        _prefix = massdata2[j];
                        seria.prefix = _prefix;
                    }
                    if (j == 1) {
                        _number = massdata2[j];
                        seria.number = _number;
                    }
                    if (j == 2) {
                        _remark = massdata2[j];
                        seria.remark = _remark;
                    }
                    if (j == 3) {
                        _img_mark = massdata2[j];
                        int _img_mark2 = 0;
                        // A mark that is not an integer falls back to 0, which getView shows as no
                        // mark.
                        try {
                            _img_mark2 = Integer.parseInt(_img_mark);
                        } catch (Throwable ignored) {
                        }
                        seria.img_mark = _img_mark2;
                    }
                }
                seria_list.add(seria);
            }
        }
    }

    /**
     * Inverse of CurSeria_to_List: each entry becomes its four fields, each followed by "!@!",
     * then "#@#". Prefix AB, number 123, empty remark and mark 2 become "AB!@!123!@!!@!2!@!#@#";
     * an empty list gives "", which button_Click treats as having no series data.
     */
    private void List_to_CurSeria() {
        String _data="";
        for(int i=0; i<seria_list.size(); i++) {
            _data = _data+ seria_list.get(i).prefix+"!@!";
            _data = _data+ seria_list.get(i).number+"!@!";
            _data = _data+ seria_list.get(i).remark+"!@!";
            _data = _data+ seria_list.get(i).img_mark+"!@!";
            _data = _data+"#@#";
        }
        cur_seria=_data;
    }

    /**
     * Binds seria_list rows to item_seria views; getItem and getItemId both return the position
     * itself, not the entry.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return seria_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderSeria holder;
            final View v;
            // Only new rows are inflated and get their child views cached in a ViewHolderSeria
            // tag; recycled rows reuse the cached holder.
            if (convertView == null) {
                v = mLayoutInflater.inflate(R.layout.item_seria, null);
                holder = new ViewHolderSeria();
                holder.nameseria = (TextView) v.findViewById(R.id.nameseria);
                holder.namenumber = (TextView) v.findViewById(R.id.namenumber);
                holder.comentseria = (TextView) v.findViewById(R.id.comentseria);
                holder.img_mark = (ImageView) v.findViewById(R.id.img_mark);
                holder.liner_main_seria = (LinearLayout) v.findViewById(R.id.liner_main_seria);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolderSeria) v.getTag();
            }
            int img_mark = seria_list.get(position).img_mark; //0 нет отметки 1 зел 2 жел 3 кр 4 син 5 сер
            // Every branch sets the icon's visibility, so a recycled row never keeps the marker of
            // the entry it showed before.
            switch (img_mark) {
                case 1: {
                    holder.img_mark.setImageResource(R.drawable.mark_green);
                    holder.img_mark.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    holder.img_mark.setImageResource(R.drawable.mark_yellow);
                    holder.img_mark.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    holder.img_mark.setImageResource(R.drawable.mark_red);
                    holder.img_mark.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    holder.img_mark.setImageResource(R.drawable.mark_blue);
                    holder.img_mark.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    holder.img_mark.setImageResource(R.drawable.mark_gray);
                    holder.img_mark.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    // INVISIBLE rather than GONE keeps the icon's space in the row for entries
                    // with no mark.
                    holder.img_mark.setVisibility(View.INVISIBLE);
                    break;
                }
            }
            holder.nameseria.setText(seria_list.get(position).prefix);
            holder.namenumber.setText(seria_list.get(position).number);
            holder.comentseria.setText(seria_list.get(position).remark);
            // Set again on every bind so the captured position matches the entry this row now
            // shows.
            holder.liner_main_seria.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddSeriaActivity.this);
                    builder.setCancelable(false);
                    // The long press opens a menu dialog from alert_edite with close, cancel,
                    // delete and edit actions; returning true consumes the long press.
                    View viewDialog = LayoutInflater.from(AddSeriaActivity.this).inflate(R.layout.alert_edite, null);
                    builder.setView(viewDialog);
                    dialog = builder.create();
                    ImageView img_closed = (ImageView) viewDialog.findViewById(R.id.closed);
                    img_closed.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    Button b_cancel = (Button) viewDialog.findViewById(R.id.b_cancel);
                    b_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    Button b_delete = (Button) viewDialog.findViewById(R.id.b_delete);
                    b_delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Removes by position, then re-serializes and redraws; later rows move
                            // up one index.
                            seria_list.remove(position);
                            List_to_CurSeria();
                            save_panel.setVisibility(View.VISIBLE);
                            notifyData();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    Button b_edite = (Button) viewDialog.findViewById(R.id.b_edite);
                    b_edite.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The menu closes before the edit dialog opens, so only one dialog is
                            // on screen.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            final Dialog dialog2;
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(AddSeriaActivity.this);
                            builder2.setCancelable(false);
                            View view2 = LayoutInflater.from(AddSeriaActivity.this).inflate(R.layout.alert_seria, null);
                            builder2.setView(view2);
                            dialog2 = builder2.create();
                            final EditText editprefix = (EditText) view2.findViewById(R.id.editprefix);
                            final EditText editnumber = (EditText) view2.findViewById(R.id.editnumber);
                            final EditText editremark = (EditText) view2.findViewById(R.id.editremark);
                            RadioGroup check = (RadioGroup) view2.findViewById(R.id.radioGroup1);
                            RadioButton _but;
                            // Starts from the stored mark so pressing OK without touching the
                            // radios keeps it.
                            check_pos = seria_list.get(position).img_mark; //0 нет отметки 1 зел 2 жел 3 кр 4 син 5 сер
                            // Checks the radio child whose index equals the mark, and child 0 for
                            // anything else, which relies on the group's children being ordered as
                            // the mark codes.
                            switch (seria_list.get(position).img_mark) {
                                case 1: {
                                    _but = (RadioButton) check.getChildAt(1);
                                    _but.setChecked(true);
                                    break;
                                }
                                case 2: {
                                    _but = (RadioButton) check.getChildAt(2);
                                    _but.setChecked(true);
                                    break;
                                }
                                case 3: {
                                    _but = (RadioButton) check.getChildAt(3);
                                    _but.setChecked(true);
                                    break;
                                }
                                case 4: {
                                    _but = (RadioButton) check.getChildAt(4);
                                    _but.setChecked(true);
                                    break;
                                }
                                default: {
                                    _but = (RadioButton) check.getChildAt(0);
                                    _but.setChecked(true);
                                    break;
                                }
                            }
                            // Attached after the preselection above, so the setChecked call there
                            // does not overwrite check_pos.
                            check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                                    if (checkedId != -1) {
                                        if (checkedId == R.id.radiogreen) {
                                            check_pos = 1;
                                        } else if (checkedId == R.id.radioyellow) {
                                            check_pos = 2;
                                        } else if (checkedId == R.id.radiored) {
                                            check_pos = 3;
                                        } else {
                                            check_pos = 0;
                                        }
                                    }
                                }
                            });
                            editprefix.setText(seria_list.get(position).prefix);
                            editnumber.setText(seria_list.get(position).number);
                            editremark.setText(seria_list.get(position).remark);
                            ImageView img_closed = (ImageView) view2.findViewById(R.id.closed);
                            img_closed.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (dialog2 != null) {
                                        dialog2.dismiss();
                                    }
                                }
                            });
                            Button butCancel = (Button) view2.findViewById(R.id.butCancel);
                            butCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (dialog2 != null) {
                                        dialog2.dismiss();
                                    }
                                }
                            });
                            Button butOk = (Button) view2.findViewById(R.id.butOk);
                            butOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Edits the entry in place rather than replacing it, then
                                    // re-serializes and redraws.
                                    seria_list.get(position).prefix = editprefix.getText().toString();
                                    seria_list.get(position).number = editnumber.getText().toString();
                                    seria_list.get(position).remark = editremark.getText().toString();
                                    seria_list.get(position).img_mark = check_pos;
                                    List_to_CurSeria();
                                    notifyData();
                                    save_panel.setVisibility(View.VISIBLE);
                                    if (dialog2 != null) {
                                        dialog2.dismiss();
                                    }
                                }
                            });
                            dialog2.show();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
            return v;
        }

    }

    /**
     * Cached child views of one item_seria row, stored as the row's tag by getView.
     */
    static class ViewHolderSeria {
        TextView nameseria;
        TextView namenumber;
        TextView comentseria;
        ImageView img_mark;
        LinearLayout liner_main_seria;

    }

    /**
     * Click handler for com_ok and com_cancel, matched by view id.
     */
    public void button_Click(View v) {
        Intent answerInent = new Intent();
        switch (v.getId()) {
            case R.id.com_ok: {
                // With nothing to store and no existing record, the screen closes with no result
                // and no network call.
                if(cur_seria.equals("") && !UserData.ExistMapBons(id_monet)) {
                    finish();
                }
                else{
                    // Saving needs UserData.GetSub() to be true; otherwise an error dialog with
                    // msg_subscrip appears and the screen stays open.
                    if(UserData.GetSub()) {
                        MyList jdata = new MyList();
                        jdata = UserData.GetMapBons(id_monet);
                        // When the series list is now empty and every other field of the record is
                        // empty or zero, the whole record is cleared instead of saved.
                        if(cur_seria.equals("") && jdata.comment.equals("") && jdata.avers.equals("") && jdata.revers.equals("") && jdata.count==0 && jdata.raznovid==0) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.id_bon), id_monet);
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.id_user), id_user);
                            // substring(10,20) takes characters 10 through 19 of
                            // default_web_client_id, so that string must be at least 20 characters
                            // long or this call throws.
                            params.put(getResources().getString(R.string.keycloud),DeCode.decode(getResources().getString(R.string.keyRead),AddSeriaActivity.this.getString(R.string.default_web_client_id).substring(10,20)));
                            // An indeterminate spinner that back cannot cancel; the callback
                            // dismisses it first, whatever the outcome.
                            final ProgressDialog WaitingDialog = ProgressDialog.show(AddSeriaActivity.this, getResources().getString(R.string.addwait), getResources().getString(R.string.bodywait), true);
                            ParseCloud.callFunctionInBackground(DeCode.decode(AddSeriaActivity.this.getResources().getString(R.string.DeleteRes),AddSeriaActivity.this.getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                                public void done(Integer result, ParseException e) {
                                    if (WaitingDialog != null) {
                                        WaitingDialog.dismiss();
                                    }
                                    // On failure the message is shown and the activity stays open
                                    // with local edits intact, so OK can be pressed again.
                                    if (e != null) {
                                        Toast myToast = Toast.makeText(AddSeriaActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                                        myToast.show();
                                    } else {
                                        Toast myToast = Toast.makeText(AddSeriaActivity.this, AddSeriaActivity.this.getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG);
                                        myToast.show();
                                        // The local record is deleted only after the server call
                                        // succeeds, keeping local data in step with it.
                                        UserData.DeleteMapBons(id_monet);
                                        // RESULT_OK tells the caller the record changed; the empty
                                        // intent carries no extras.
                                        setResult(RESULT_OK, answerInent);
                                        AddSeriaActivity.this.finish();
                                    }
                                }
                            });
                        }
                        else{
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.id_bon), id_monet);
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.id_user), id_user);
                            // The whole serialized list is sent each time, not just the changed
                            // entries.
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.data_seria), cur_seria);
                            params.put(AddSeriaActivity.this.getResources().getString(R.string.id_razdel), id_razdel);
                            params.put(getResources().getString(R.string.keycloud),DeCode.decode(AddSeriaActivity.this.getResources().getString(R.string.keyRead),AddSeriaActivity.this.getString(R.string.default_web_client_id).substring(10,20)));
                            final ProgressDialog WaitingDialog = ProgressDialog.show(AddSeriaActivity.this, AddSeriaActivity.this.getResources().getString(R.string.addwait), AddSeriaActivity.this.getResources().getString(R.string.bodywait), true);
                            ParseCloud.callFunctionInBackground(DeCode.decode(AddSeriaActivity.this.getResources().getString(R.string.UserSaveSeria),AddSeriaActivity.this.getResources().getString(R.string.keyDeCode)), params, new FunctionCallback<Integer>() {
                                public void done(Integer result, ParseException e) {
                                    if (WaitingDialog != null) {
                                        WaitingDialog.dismiss();
                                    }
                                    if (e != null) {
                                        Toast myToast = Toast.makeText(AddSeriaActivity.this, e.toString(), Toast.LENGTH_LONG);
                                        myToast.show();
                                    } else {
                                        Toast myToast = Toast.makeText(AddSeriaActivity.this, AddSeriaActivity.this.getResources().getString(R.string.msg_save_ok), Toast.LENGTH_LONG);
                                        myToast.show();
                                        // Reloads the stored record and overwrites only its seria,
                                        // leaving its other fields as they were.
                                        MyList jdata = new MyList();
                                        jdata = UserData.GetMapBons(id_monet);
                                        jdata.seria=cur_seria;
                                        UserData.AddMapBons(id_monet, jdata);
                                        setResult(RESULT_OK, answerInent);
                                        AddSeriaActivity.this.finish();
                                    }
                                }
                            });
                        }
                    }
                    else{
                        MyCode.alert_error(getResources().getString(R.string.msg_subscrip),this);
                    }
                }
                break;
            }
            // Leaves without a result, so the caller receives RESULT_CANCELED and local edits are
            // dropped.
            case R.id.com_cancel: {
                this.finish();
                break;
            }
        }

    }
}
