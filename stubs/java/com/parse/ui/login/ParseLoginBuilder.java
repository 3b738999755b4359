// Stand-in for the Parse login UI (replaces ParseUI-Login, not served by Maven Central): builds the Intent that opens ParseLoginActivity.
package com.parse.ui.login;

import android.content.Context;
import android.content.Intent;

public class ParseLoginBuilder {
    private final Context context;

    public ParseLoginBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, ParseLoginActivity.class);
    }
}
