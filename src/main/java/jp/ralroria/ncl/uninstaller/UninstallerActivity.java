/*
 * Lists the user-installed apps other than this one, lets the user tick several, starts the system
 * uninstall dialog for each, and drops rows as removals are reported. onCreate starts a background
 * task that fills the shared apps list and then wraps it in an AppAdapter; the package-removed
 * receiver ignores broadcasts until that adapter exists. Each uninstall click remembers the first
 * ticked package, and that package's removal shows an interstitial ad a second later. Banner and
 * interstitial ads are set up alongside.
 */
package jp.ralroria.ncl.uninstaller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallerActivity extends Activity implements View.OnClickListener {
	private static final String LOG = "UninstallerActivity";
	private AdView adView = null;

	private static final int   MENU_ID_MORE_APPS = Menu.NONE;
	private static final int   MENU_ID_RATINGS = Menu.NONE + 1;

	private LinearLayout adContainerView;

	/**
	 * Shared by the loading task, the uninstall click handler and the receiver; the adapter
	 * displays this same list, so removing from it and calling notifyDataSetChanged updates the
	 * rows.
	 */
	private List<App> apps = new ArrayList<App>();
    private IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    private AppAdapter appAdapter = null;
	private ProgressDialog mProgressDialog = null;
    private Activity mContext = null;
	/**
	 * Package name of the first checked app, in list order, at the last uninstall click; only its
	 * removal shows the interstitial.
	 */
	private String lastUninstalledPkg = null;

    protected InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstaller_activity);
        mContext = this;
        // Loading starts before the receiver is registered; broadcasts that arrive before the list
        // is ready are skipped because appAdapter is still null.
        new AsyncAppTask().execute();

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		adContainerView = findViewById(R.id.container);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adUnitId));
		adView.setAdSize(getAdSize());
		adContainerView.addView(adView);

		adView.loadAd(new AdRequest.Builder().build());

        Button uninstallBtn = findViewById(R.id.uninstall_btn);
        uninstallBtn.setOnClickListener(this);

        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(uninstallReceiver, intentFilter);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.d(LOG, "onDismissScreen");
			}

			public void onAdFailedToLoad(int error) {
				Log.d(LOG, "failed to receive ad (" + error + ")");
			}
		});

		interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to density-independent units; for example, 1080 pixels at density 2.75
		// gives 392.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

    /** Called when leaving the activity */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
        if (uninstallReceiver!=null){
            unregisterReceiver(uninstallReceiver);
        }
		super.onDestroy();
	}


    public void onClick(View v) {
        if (v.getId() == R.id.uninstall_btn) {
            // Reset on each click so the remembered package comes from the current selection; it
            // stays null when nothing is ticked.
            lastUninstalledPkg = null;
			for (int i = 0; i < this.apps.size(); i++) {
				App app = this.apps.get(i);
				if (app.isChecked()) {
					if (lastUninstalledPkg==null){
						lastUninstalledPkg = app.getPackageName();
					}
					// Each checked app gets its own delete request, so the system shows one
					// confirmation per app; whether an app is actually removed is learned only
					// through uninstallReceiver.
					Uri packageUri = Uri.fromParts("package", app.getPackageName(), null);
					Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
					startActivity(intent);
				}
			}
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_MORE_APPS, Menu.NONE, getString(R.string.more_apps));
		menu.add(Menu.NONE, MENU_ID_RATINGS, Menu.NONE, getString(R.string.ratings));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		Uri uri = null;

		switch (item.getItemId()) {
			case MENU_ID_MORE_APPS:
				ret = true;
				uri = Uri.parse("market://search?q=pub:ExampleDev");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case MENU_ID_RATINGS:
				ret = true;
				uri = Uri.parse("market://details?id="+getPackageName());
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
		}
		return ret;
	}

    BroadcastReceiver uninstallReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // For a package: URI, the scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
			if (appAdapter == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				return; // still loading, or an update
			for (int i = 0; i < apps.size(); i++) {
				App app = apps.get(i);
				if (app.getPackageName().equals(packageName)) {
					// The loop stops right after this removal, so the shifted indexes are never
					// visited and at most one row goes per broadcast.
					apps.remove(i);
                    appAdapter.notifyDataSetChanged();
					// The ad is shown after a 1000 ms delay, and only when the removed package is
					// the first one ticked at the last click and the interstitial has finished
					// loading.
					if (packageName.equals(lastUninstalledPkg) && interstitial.isLoaded()) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								interstitial.show();
							}
						}, 1000);
					}
					break;
                }
            }
        }
    };

    /**
     * Loads the app list off the main thread behind a cancelable spinner dialog, then attaches the
     * list to the ListView.
     */
    private class AsyncAppTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.loading_text));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        protected String doInBackground(Void... params) {
			PackageManager pm = getPackageManager();
			List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Sorting by display label fixes the order of rows, and so the order in which checked
            // apps are sent to uninstall.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));

            for (ApplicationInfo info : packages) {
                // System apps and this app itself are left out of the list.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                    continue;
                if (getPackageName().equals(info.packageName)) {
                    continue;
                }

                Drawable thumbnail = info.loadIcon(pm);
                CharSequence title = info.loadLabel(pm);

                App app = new App();
                app.setThumbnail(thumbnail);
                app.setTitle(title.toString());
                app.setPackageName(info.packageName);
                // If the package lookup fails, the App keeps its default size and is still added.
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(info.packageName, 0);
                    File file = new File(appInfo.publicSourceDir);
                    app.setSize(file.length());
                } catch (Exception e) {
                    // Ignore exception
                }
                apps.add(app);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // The adapter is built only now, after the background fill, and its existence is what
            // lets uninstallReceiver act.
            appAdapter = new AppAdapter(mContext, 0, apps);
            ListView  list = findViewById(R.id.appList);
            list.setAdapter(appAdapter);

            mProgressDialog.dismiss();
        }
    }
}
