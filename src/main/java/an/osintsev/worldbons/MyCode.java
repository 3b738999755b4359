/*
 * Static helpers for the app's dialogs and time text. One dialog is a plain styled message with
 * OK; two others inflate their own layouts, show an error message with or without a caption, and
 * cannot be cancelled by back press or an outside tap, so they close only through their close
 * image or OK button. The text helpers pad numbers to two digits and turn a minute count into
 * days, hours and minutes. BlockContentProvider holds integer constants for ad block types.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class MyCode {
    public static final String APP_PREFERENCES = "mymainsettings";
    public static final int REQUEST_CODE_TOKENIZE = 20102;

    public static void alert(String str, Context cc) {
        // Uses the app's MyAlertDialog style. The OK button has no listener, so pressing it only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(cc, R.style.MyAlertDialog);
        builder.setMessage(str);
        builder.setNeutralButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pads 0 to 9 to two characters, so 7 gives "07"; 10 and above are returned unchanged, so 125
     * gives "125".
     */
    public static String twoDigitString(int number) {
        if (number == 0) return "00";
        if ((number/10) == 0) return "0" + String.valueOf(number);
        return String.valueOf(number);
    }

    public class BlockContentProvider {
        /**
         * Тип рекламного блока, загрузка контента для которого не была произведена.
         */
        public static final int NONE_TYPE = -1;
        /**
         * Тип рекламного блока, содержимое которого по умолчанию.
         * В приложениях, не использующих платформу таргетинга, следует указывать именно его.
         */
        public static final int DEFAULT = 0;
        /**
         * Тип рекламного блока - нейтнив баннер
         */
        public static final int NATIVE_BANNER = 1;
    }

    /**
     * count is in minutes, with 1440 minutes per day. For example, 1505 gives 1 day, 1 hour and 5
     * minutes, which formats as "01"+daySuffix+" 01"+hourSuffix+" 05"+minuteSuffix. Days are never capped.
     */
    public static String IntToTimeRewardStr(int count, String daySuffix, String hourSuffix, String minuteSuffix) {
        int days = count / 1440;
        int hours = (count % 1440) / 60;
        // count % 60 equals the minutes left after the hour part, because 1440 is a multiple of
        // 60.
        int minutes = count % 60;
        return twoDigitString(days) + daySuffix + " " + twoDigitString(hours) + hourSuffix + " " + twoDigitString(minutes) + minuteSuffix;
    }

    public static void alert_error(String message, Context cc)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(cc);
        // Not cancelable, so back press and outside taps are ignored; the close image and OK
        // button are the only ways to close it.
        alert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(cc);
        // Inflated with no parent because the dialog supplies the window the view lives in.
        View subView = inflater.inflate(R.layout.mycode_alert_error, null);
        alert.setView(subView);

        Button butok = (Button)subView.findViewById(R.id.butok);
        // The dialog is created before the listeners are set so the listeners can capture it; both
        // of them only dismiss it.
        AlertDialog dialog = alert.create();

        TextView txt_er = (TextView)subView.findViewById(R.id.txt_er);
        txt_er.setText(message);

        ImageView closed = (ImageView)subView.findViewById(R.id.closed);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null)dialog.dismiss();
            }
        });

        butok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null)dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void alert_error_caption(String message, String caption, Context cc)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(cc);
        alert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(cc);
        // Same structure as alert_error, with a layout that adds a caption TextView.
        View subView = inflater.inflate(R.layout.mycode_alert_error_caption, null);
        alert.setView(subView);

        Button butok = (Button)subView.findViewById(R.id.butok);
        AlertDialog dialog = alert.create();

        TextView txt_er = (TextView)subView.findViewById(R.id.txt_er);
        txt_er.setText(message);

        TextView txt_caption = (TextView)subView.findViewById(R.id.txt_caption);
        txt_caption.setText(caption);

        ImageView closed = (ImageView)subView.findViewById(R.id.closed);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null)dialog.dismiss();
            }
        });

        butok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null)dialog.dismiss();
            }
        });

        dialog.show();
    }
}
