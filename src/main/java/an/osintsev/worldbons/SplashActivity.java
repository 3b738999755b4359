/*
 * Runs once at startup. It initialises the ads SDK with both consents off, then initialises Parse
 * with an application id and server address decoded from resources using keys returned by native
 * methods. Next it restores the dark-mode setting from preferences into UserData and applies the
 * matching night mode. Finally it starts MainActivity and closes itself.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.parse.Parse;
import com.yandex.mobile.ads.common.MobileAds;

public class SplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences mSettings = getSharedPreferences("mymainsettings", Context.MODE_PRIVATE);
// Yandex Ads Init
        MobileAds.setUserConsent(false);
        MobileAds.setLocationConsent(false);
        MobileAds.initialize(this, () -> {
        });

// Parse Init
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(DeCode.decode(getResources().getString(R.string.applicationid2),
                        stringFromJNI(getString(R.string.default_web_client_id).substring(0, 8))))
                .server(DeCode.decode(getResources().getString(R.string.server),
                        stringServerFromJNI(getString(R.string.default_web_client_id).substring(3, 10)))).
                        enableLocalDataStore()
                .build());

        // Defaults to false when no value has been saved yet.
        UserData.SetSettingDark(mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_DARK_MODE), false));//получение из настроек ночного режима

        if (UserData.GetSettingDark()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Calling finish removes the splash screen from the back stack, so Back from MainActivity
        // does not return here.
        startActivity(new Intent(this, MainActivity.class));
        // close splash activity
        finish();
    }

    private native String stringFromJNI(String s);

    private native String stringServerFromJNI(String s);

    static {
        // Runs when the class loads, before onCreate can call either native method.
        System.loadLibrary("worldbons");
    }

}
