/*
 * Stand-in for a plugin's activity (stubs/plugin). It runs inside the framework's proxy activity, which is its
 * base context, and shows its own string resource through the proxy.
 */
package com.calbetra.testplugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PluginMainActivity extends Activity {
    public static PluginMainActivity last;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        last = this;
        Activity proxy = (Activity) getBaseContext();
        TextView text = new TextView(proxy);
        text.setText(R.string.plugin_hello);
        proxy.setContentView(text);
    }
}
