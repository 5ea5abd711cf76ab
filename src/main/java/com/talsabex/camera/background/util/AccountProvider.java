/*
 * Asks AccountManager for the accounts of type com.google. getAccount takes the first one in the
 * order the system returns them and falls back to an empty string.
 */
package com.talsabex.camera.background.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** The device's Google accounts (the store's accounts, by which purchases are found). */
public class AccountProvider {

    public static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google");
    }

    /** The first account's name, or "" when the device has none. */
    public static String getAccount(Context context) {
        Account[] accounts = getAccounts(context);
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
