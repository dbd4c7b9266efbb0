/*
 * Hosts the favorites list and its action bar menu, and decides from billing results whether the
 * ad banner shows. onCreate builds a BillingManager whose basic, premium and failure callbacks
 * show or hide the banner, and it starts GcmRegister when SPHelper holds user id 0. When a
 * FavoritesFragment attaches it reports back to this activity; its count is kept in countFavs and,
 * once the menu is invalidated, sets which menu items are visible. Menu choices start other
 * activities, open store or help pages, start the premium purchase, or open a sort dialog that
 * hands the chosen option back to the fragment.
 */
package com.ralnelor.market.diarios.core.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.billing.utils.BillingManager;
import com.ralnelor.market.diarios.core.billing.utils.IabResult;
import com.ralnelor.market.diarios.core.dialogs.HelpSwipeDialog;
import com.ralnelor.market.diarios.core.dialogs.SortFavoritesDialog;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.gcm.GcmRegister;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;
import com.ralnelor.market.diarios.core.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class Favorites extends ActionBarActivity
		implements BillingManager.BillingListener, FavoritesFragment.OnFavoritesListener {

	private final static String URL_HELP = "http://help.example/";
	/**
	 * Created in onCreate and disposed and set to null in onDestroy; onActivityResult forwards
	 * purchase results to it.
	 */
	private BillingManager billing;
	/**
	 * Built at most once per activity instance by showRemoveHelp, so the removal tip appears only
	 * the first time the fragment reports favorites; onPause dismisses it.
	 */
	private HelpSwipeDialog dialog;
	/**
	 * Last count from onPresentFavorites, read by onPrepareOptionsMenu: 1 hides the sort item, 2
	 * shows it.
	 */
	private int countFavs = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		billing = new BillingManager(this);
		billing.setBillingListener(this);
		About.AboutFragment about = (About.AboutFragment) getSupportFragmentManager().findFragmentById(R.id.about_fragment);
		// The home button is enabled only when the layout has no embedded About fragment.
		CompatUtils.setActionBarHomeButtonEnabled(this, about == null);

		// A stored user id of 0 starts push registration on every create until SPHelper holds
		// another id.
		if (SPHelper.getUserId() == 0) {
			GcmRegister register = new GcmRegister();
			register.register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on each resume, so after onPremiumAccount clears the ads flag the banner is no
		// longer shown here.
		if (SPHelper.showAds()) {
			BannerHelper.getInstance(this).show();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		// Only a FavoritesFragment gets this activity as listener, which is how onPresentFavorites
		// and onEmptyFavorites reach it.
		if (fragment instanceof FavoritesFragment) {
			FavoritesFragment favFragment = (FavoritesFragment) fragment;
			favFragment.setOnFavoritesListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every id handled below; any other id goes to the superclass and returns
		// its answer.
		boolean result = true;

		if (item.getItemId() == R.id.add) {
			startActivity(new Intent(this, SearchListSwipe.class));
		} else if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, About.class));
		} else if (item.getItemId() == R.id.remove_ads) {
			billing.onUpgradeToPremiumApp();
		} else if (item.getItemId() == R.id.about) {
			// Shares the store page of this package, with the subject formatted from the app name.
			shareLink(String.format(getString(R.string.browser_about_subject), getString(R.string.app_name)),
					String.format("https://play.google.com/store/apps/details?id=%s", getApplicationContext().getPackageName()));
		} else if (item.getItemId() == R.id.rate_app) {
			rateApp();
		} else if (item.getItemId() == R.id.help) {
			showHelp();
		} else if (item.getItemId() == R.id.contact) {
			ShareUtils.gotoContactMail(Favorites.this);
		} else if (item.getItemId() == R.id.sort) {
			// SortListener looks the fragment up when an option is clicked rather than holding a
			// reference to it.
			new SortFavoritesDialog().show(Favorites.this, new SortListener());
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null when the inflated menu lacks the id, hence the checks.
		MenuItem item = menu.findItem(R.id.remove_ads);
		if (item != null) {
			item.setVisible(SPHelper.showAds());
		}

		item = menu.findItem(R.id.sort);
		if (item != null) {
			item.setVisible(countFavs > 1); //show if have two or more favorites
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorites, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only the positive button finishes the activity.
		MessageBox.showYesNo(Favorites.this, R.string.app_name, R.string.app_exit_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	private void rateApp() {
		Intent intent = null;

		try {
			// Tries the market: scheme first; the early return skips the fallback when an app
			// handles it.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName()));
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		} catch (ActivityNotFoundException anfe) {
			// No app handles market:, so the same details page is opened as a web URL instead.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ getApplicationContext().getPackageName()));
		}

		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void showHelp() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_HELP));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Builds one ACTION_SEND intent per text/plain handler, skipping any package containing
	 * "com.ralnelor.market".
	 */
	private void shareLink(String text, String url) {
		List<Intent> targetedShareIntents = new ArrayList<>();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (!packageName.contains("com.ralnelor.market")) {
					Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url);
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
			}

			// The first targeted intent becomes the chooser's main target and the rest go in
			// EXTRA_INITIAL_INTENTS, so the chooser lists only the packages kept above.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[0]));
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (billing != null) {
			try {
				// An IllegalArgumentException from dispose is printed rather than thrown, and
				// billing is cleared either way.
				billing.dispose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		billing = null;
	}

	@Override
	public void onBasicAccount() {
		if (SPHelper.showAds()) {
			BannerHelper.getInstance(this).show();
		}
	}

	@Override
	public void onPremiumAccount() {
		// Persisting the flag as false also hides the remove_ads item the next time the menu is
		// prepared.
		SPHelper.setShowAds(false);
		BannerHelper.getInstance(this).hide();
	}

	@Override
	public void onFailure(IabResult result) {
		// When billing fails the user sees a short notice and the banner falls back to the stored
		// flag.
		MessageBox.shortTimeShow(this, getString(R.string.billing_unavailable));

		if (SPHelper.showAds()) {
			BannerHelper.getInstance(this).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billing.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showRemoveHelp() {
		if (dialog == null) {
			dialog = new HelpSwipeDialog(R.string.tips, R.string.tip_remove_detail);
			dialog.show(this, null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only confirming the tip sets removeHelp, which stops onPresentFavorites from
					// asking for it again.
					SPHelper.setRemoveHelp(true);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (dialog != null) {
			// Dismissing on pause leaves dialog set, so the tip is not rebuilt on later reports
			// during this instance.
			dialog.dismiss();
		}
	}

	@Override
	public void onEmptyFavorites() {

	}

	@Override
	public void onPresentFavorites(int count) {
		countFavs = count;
		// Invalidating makes onPrepareOptionsMenu run again with the new count.
		supportInvalidateOptionsMenu();

		if (!SPHelper.removeHelp()) {
			try {
				// Skipped while finishing; any exception from showing the tip is sent to
				// Crashlytics instead of being thrown.
				if (!isFinishing()) {
					showRemoveHelp();
				}
			} catch (Exception ex) {
				Crashlytics.logException(new RuntimeException("Error al querer visualizar el dialog showRemoveHelp", ex));
			}
		}
	}

	/**
	 * The index of the clicked sort option is passed unchanged as which to
	 * FavoritesFragment.sortFavorites.
	 */
	final class SortListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FavoritesFragment fragment = (FavoritesFragment)
					getSupportFragmentManager().findFragmentById(R.id.favorites_fragment);
			if (fragment != null) {
				fragment.sortFavorites(which);
			}
		}
	}
}
