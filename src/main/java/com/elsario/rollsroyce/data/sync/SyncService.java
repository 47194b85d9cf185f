package com.elsario.rollsroyce.data.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;

import timber.log.Timber;

/** Hands the sync framework the binder of the one SyncAdapter, and requests content syncs. */
public class SyncService extends Service {

    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SyncService.class) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    /** Adds the sync account where it is missing and asks for an immediate sync. */
    public static void requestSync(Context context) {
        String authority = context.getString(R.string.sync_authority);
        Account account = new Account("Content", context.getString(R.string.account_type));
        // False when the account exists already.
        if (AccountManager.get(context).addAccountExplicitly(account, null, null)) {
            Timber.d("Sync account added");
        }
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, extras);
    }
}
