/*
 * Android service that hands the account manager the binder of a stub authenticator for the sync
 * account type. onCreate builds the authenticator before any bind, and onBind returns its binder.
 * GetAccount builds the single account named "sync" for a given type. No method stores, checks or
 * issues credentials.
 */
package com.app.service.datasync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hosts the authenticator of the sync account. The account only gives the sync adapter
 * something to run under: it has no password or token, so the authenticator does nothing.
 */
public class AuthenticatorService extends Service {
    /**
     * Every account from GetAccount shares this name, and Account equality compares name and type,
     * so two calls with the same type give equal accounts.
     */
    private static final String ACCOUNT_NAME = "sync";
    private Authenticator authenticator;

    /**
     * The sync account of the given type (R.string.accountType, as in the authenticator xml).
     */
    public static Account GetAccount(String accountType) {
        // Only constructs the value; building an Account does not add it to the AccountManager.
        return new Account(ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every bind to the same instance gets the same
        // authenticator.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder of AbstractAccountAuthenticator's transport; the account manager calls the
        // overrides below through it.
        return authenticator.getIBinder();
    }

    /**
     * Every override returns null, so add, confirm, edit, update, token and feature requests give
     * the caller no result bundle.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
