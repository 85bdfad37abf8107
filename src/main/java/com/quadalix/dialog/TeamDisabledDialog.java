package com.quadalix.dialog;

import android.app.Activity;

/** Screen of the larger program shown when the team is disabled; only opened here. */
public class TeamDisabledDialog extends Activity {
}
