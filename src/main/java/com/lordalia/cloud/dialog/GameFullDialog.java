package com.lordalia.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.model.GameFullData;
import com.xy51.yts.stream.R;

/**
 * 游戏爆满提示，可退出游戏
 */
public class GameFullDialog extends Dialog {
    private Context context;
    private TextView tv_game_full_msg;

    public GameFullDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.layout_game_full);
        tv_game_full_msg = (TextView) findViewById(R.id.tv_game_full_msg);
        Button btu_quit_game = (Button) findViewById(R.id.btu_quit_game);
        btu_quit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Activity) GameFullDialog.this.context).finish();
            }
        });
        btu_quit_game.requestFocus();
    }

    public void setGameFullData(GameFullData gameFullData) {
        tv_game_full_msg.setText(gameFullData.getMessage());
    }
}
