/*
 * Stand-in for the integrating game's main activity.
 */
package com.xy51.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("游戏主界面");
        setContentView(text);
    }
}
