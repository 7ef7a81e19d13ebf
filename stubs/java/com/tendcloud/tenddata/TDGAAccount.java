/*
 * Stand-in for TalkingData's account (not served): remembers the account id.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
    public static String account;

    public static void setAccount(String accountId) {
        account = accountId;
    }
}
