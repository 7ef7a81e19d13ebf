package com.privilin.hmcp.widgets;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The hidden text field that takes the IME's text for the cloud app; its key listener sees the keys first.
 */
public class HmcpHideEditText extends EditText {
    private OnHmKeyListener mOnHmKeyListener;

    public interface OnHmKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    public HmcpHideEditText(Context context) {
        super(context);
    }

    public void setOnHmKeyListener(OnHmKeyListener listener) {
        mOnHmKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mOnHmKeyListener != null && mOnHmKeyListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mOnHmKeyListener != null && mOnHmKeyListener.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
