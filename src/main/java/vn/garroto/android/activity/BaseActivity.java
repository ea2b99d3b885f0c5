package vn.garroto.android.activity;

import android.app.Activity;
import android.os.Bundle;

import vn.garroto.android.util.Utils;

/**
 * Every activity extending this one registers itself as the Utils context when it is created.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Save the current activity as the context used by Utils
        Utils.setContext(this);
    }
}
