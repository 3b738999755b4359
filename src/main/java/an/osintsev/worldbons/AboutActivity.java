/*
 * Shows an about screen: fills the version text, turns the URL and email views into tappable
 * links, shows how many entries UserData holds when that count is above zero, and shows a button
 * that opens a link from resources unless the hyawey boolean resource is true. The layout's click
 * handlers either close the screen (onClick) or open that link (ClickApp).
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity {
    TextView t_url, t_email, textBoneInBase, textVer;
    Button butapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        t_url = (TextView) findViewById(R.id.textURL);
        t_email = (TextView) findViewById(R.id.textEmail);
        textBoneInBase = (TextView) findViewById(R.id.textBoneInBase);
        textVer = (TextView) findViewById(R.id.textVer);
        butapp = (Button) findViewById(R.id.butapp);
        textVer.setText(getResources().getString(R.string.version_name));
        Linkify.addLinks(t_url, Linkify.WEB_URLS);
        Linkify.addLinks(t_email, Linkify.EMAIL_ADDRESSES);
        // INVISIBLE rather than GONE keeps the row's space in the layout when the count is zero.
        if (UserData.GetCountBons() > 0) {
            textBoneInBase.setVisibility(View.VISIBLE);
            textBoneInBase.setText(getResources().getString(R.string.boneInbase) + " " + Integer.toString(UserData.GetCountBons()));
        } else textBoneInBase.setVisibility(View.INVISIBLE);
        boolean hyawey = getResources().getBoolean(R.bool.hyawey);
        if (!hyawey) butapp.setVisibility(View.VISIBLE);
        else butapp.setVisibility(View.INVISIBLE);
    }

    public void onClick(View v) {
        finish();
    }

    public void ClickApp(View v) {
        // ACTION_VIEW with the parsed URI lets the system pick an app that can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.clickapp)));
        startActivity(intent);
    }
}
