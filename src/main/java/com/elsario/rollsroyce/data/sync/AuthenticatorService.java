/*
 * Registers an authenticator for the app's account type that performs no account operations. The
 * account framework needs it before SyncService can add its credential-free sync account. The
 * authenticator is created in onCreate, which runs before any onBind, and every bind returns its
 * binder.
 */
package com.elsario.rollsroyce.data.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** Hands the account framework a dummy authenticator: the sync account holds no credentials. */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /** Supports nothing: there is no server behind the account type. */
    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse r, String accountType) {
            // Every operation other than addAccount and confirmCredentials throws, so a framework
            // call to it fails instead of getting a made-up result.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse r, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // Returns no bundle, so no sign-in screen or account result is offered. The sync
            // account is added through addAccountExplicitly instead.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account account, Bundle options) {
            // No result here either, since the account holds no password to confirm.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse r, Account account, String authTokenType,
                                   Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse r, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse r, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
