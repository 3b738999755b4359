/*
 * A screen of eight switches for app-wide settings. Each switch starts from the value currently
 * held in UserData. When a switch is toggled, it updates UserData and also saves the value to the
 * "mymainsettings" preferences under a key taken from a string resource, so the change takes
 * effect at once and persists. The dark-mode switch also applies night mode immediately. The up
 * arrow in the action bar behaves like Back.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

public class Settings extends AppCompatActivity {

    private SharedPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        ActionBar actionBar = getSupportActionBar();

// добавляем кнопку назад
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // SplashActivity reads the dark-mode key from this same preferences file at startup, so
        // the file name and key resources must stay in step.
        mSettings = getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);

        SwitchCompat t_switch_remark = (SwitchCompat) findViewById(R.id.switch_remark);
        SwitchCompat t_switch_grading = (SwitchCompat) findViewById(R.id.switch_grading);
        SwitchCompat t_switch_raznovid = (SwitchCompat) findViewById(R.id.switch_raznovid);
        SwitchCompat t_switch_rseria = (SwitchCompat) findViewById(R.id.switch_rseria);
        SwitchCompat t_switch_dark = (SwitchCompat) findViewById(R.id.switch_dark);
        SwitchCompat t_switch_foto = (SwitchCompat) findViewById(R.id.switch_foto);
        SwitchCompat t_switch_myprice = (SwitchCompat) findViewById(R.id.switch_myprice);
        SwitchCompat t_switch_sort_year = (SwitchCompat) findViewById(R.id.switch_sort_year);

        // The starting states are set before any listener is attached, so these setChecked calls
        // do not write anything back.
        t_switch_remark.setChecked(UserData.GetSettingRemark());
        t_switch_grading.setChecked(UserData.GetSettingGrading());
        t_switch_raznovid.setChecked(UserData.GetSettingRaznovid());
        t_switch_rseria.setChecked(UserData.GetSettingRseria());
        t_switch_dark.setChecked(UserData.GetSettingDark());
        t_switch_foto.setChecked(UserData.GetSettingFoto());
        t_switch_myprice.setChecked(UserData.GetSettingMyprice());
        t_switch_sort_year.setChecked(UserData.GetSettingSort_Year());

        t_switch_myprice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingMyprice(isChecked);
            // UserData is updated first so other screens see the new value at once; apply then
            // saves to disk asynchronously.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_MYPRICE), isChecked);
            editor.apply();
        });

        t_switch_foto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingFoto(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_FOTO), isChecked);
            editor.apply();
        });

        t_switch_remark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingRemark(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_REMARK), isChecked);
            editor.apply();
        });

        t_switch_grading.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingGrading(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_GRADING), isChecked);
            editor.apply();
        });

        t_switch_raznovid.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingRaznovid(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_RAZNOVID), isChecked);
            editor.apply();
        });

        t_switch_rseria.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingRseria(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_SERIA), isChecked);
            editor.apply();
        });

        t_switch_sort_year.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingSort_Year(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_SORT_YEAR), isChecked);
            editor.apply();
        });

        t_switch_dark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserData.SetSettingDark(isChecked);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(getResources().getString(R.string.APP_PREFERENCES_DARK_MODE), isChecked);
            editor.apply();
            // Changes the night mode for the whole app straight away; AppCompat recreates running
            // activities to apply it.
            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // получим идентификатор выбранного пункта меню
        int id = item.getItemId();
        switch (id) {
            // This id belongs to the up arrow enabled in onCreate, which is handled like a Back
            // press.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
