/*
 * Stand-in for TalkingData's account (not served): logs the account id.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

    public static void setAccount(String accountId) {
        Log.i("TDGAAccount", "setAccount " + accountId);
    }
}
