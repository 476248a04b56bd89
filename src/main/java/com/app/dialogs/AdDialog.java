package com.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Shows an interstitial on every (SHOW_AD_AT + 1)-th call and otherwise reports close immediately.
 * Callers continue in AdCloseListener.onClose.
 */
public class AdDialog {

	public interface AdCloseListener {
		public void onClose();
	}

	Context mContext = null;
	AdCloseListener adCloseListener = null;
	InterstitialAd amazonInterstitialAd = null;
	com.google.android.gms.ads.InterstitialAd googleInterstitialAd = null;
	private Dialog dialog;
	private boolean shouldShowAd;

	public AdDialog(Context context) {
		mContext = context;
	}

	/**
	 * mContext must be an Activity whenever an ad is due, because it is cast for the ad
	 * constructors.
	 */
	public void show(AdCloseListener adCloseListener) {
		this.adCloseListener = adCloseListener;
		SharedPreferencesController sp = SharedPreferencesController.getInstance(mContext);

		if (Constants.isPremiumVersion) {
			if (adCloseListener != null) {
				adCloseListener.onClose();
			}
		} else {
			int showAdCounter = sp.getIntValueFromShPreferences(Constants.SHOW_AD_COUNTER_VALUE, 0);
			// With SHOW_AD_AT = 2, calls see counter values 0 and 1 and skip the ad. The third
			// call shows it and resets the counter to 0.
			if (showAdCounter < Constants.SHOW_AD_AT) {
				sp.saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, showAdCounter + 1);
				if (adCloseListener != null) {
					adCloseListener.onClose();
				}
			} else {
				if (!Constants.isPremiumVersion) {
					if (mContext.getResources().getString(R.string.is_for_amazon).equals("true")) {
						amazonInterstitialAd = new InterstitialAd((Activity) mContext);
						amazonInterstitialAd.setListener(new AmazonAdListener());
						amazonInterstitialAd.loadAd();
					} else {
						googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd((Activity) mContext);
						googleInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_interstitial_ad_unit_id));
						AdRequest adRequest = Util.getGoogleAdRequest();
						googleInterstitialAd.setAdListener(new GoogleAdListener());
						googleInterstitialAd.loadAd(adRequest);
					}
					// The counter is reset as soon as loading starts, so a failed load still
					// counts as the shown ad.
					sp.saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, 0);

					dialog = new Dialog(mContext, R.style.full_screen_dialog);
					dialog.setContentView(R.layout.loading_bar);
					// Dismissing the loading dialog clears shouldShowAd. A Google ad that loads
					// after that is not shown; a user who cancels it goes on at once.
					dialog.setOnDismissListener(dismissListener);
					dialog.setOnCancelListener(cancelListener);
					dialog.show();
					shouldShowAd = true;

					if (mContext.getResources().getString(R.string.is_for_amazon).equals("true")) {

					}
				}
			}
		}
	}

	// Polls every 3 seconds until the Google interstitial is loaded, then shows it
	private void rescheduleGoogleAd() {
		Runnable adTask = new Runnable() {

			@Override
			public void run() {
				if (googleInterstitialAd.isLoaded()) {
					googleInterstitialAd.show();
				} else {
					new Handler().postDelayed(this, 3000);
				}
			}
		};

		new Handler().postDelayed(adTask, 3000);
	}

	class AmazonAdListener extends DefaultAdListener {
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			Logger.i("Ad", "onAdLoaded");
			// Ads other than this instance are ignored.
			if (ad == amazonInterstitialAd) {
				amazonInterstitialAd.showAd();
			}
		}

		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			Logger.i("Ad", "onAdFailedToLoad");
			if (dialog != null) {
				dialog.dismiss();
			}
			if (adCloseListener != null) {
				adCloseListener.onClose();
			}
		}

		/**
		 * Dismissing the loading dialog and then notifying is the same order used on failure, so
		 * the listener always runs with the dialog gone.
		 */
		@Override
		public void onAdDismissed(Ad ad) {
			Logger.i("Ad", "onAdDismissed");
			if (dialog != null) {
				dialog.dismiss();
			}
			if (adCloseListener != null) {
				adCloseListener.onClose();
			}
		}
	}

	/**
	 * A successful load only closes the loading dialog once the ad opens. The caller is notified
	 * on close or on failure, unless the user already cancelled the loading dialog.
	 */
	class GoogleAdListener extends AdListener {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			if (adCloseListener != null) {
				adCloseListener.onClose();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (adCloseListener != null) {
				adCloseListener.onClose();
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();

			// The dialog is assumed to exist here, because show() creates it before any Google ad
			// can open.
			dialog.dismiss();
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (shouldShowAd)
				googleInterstitialAd.show();
		}
	}

	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			shouldShowAd = false;
		}
	};

	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (googleInterstitialAd != null && adCloseListener != null) {
				adCloseListener.onClose();
				adCloseListener = null;
			}
		}
	};
}
