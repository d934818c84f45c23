/*
 * Runs the app's main screen. A start-edge navigation drawer either shows a home pager fragment in
 * place or opens other activities, and an end-edge drawer hosts location selection on tablets.
 * onCreate wires the views, restores or shows the selected drawer item, may show one download or
 * review dialog based on persisted config counters and dates, then routes the launch intent;
 * onNewIntent routes later intents the same way. A URI matcher sorts deep links into home pager
 * pages or the news page. mCurrentSelectedDrawerItem is shared state read by back handling, drawer
 * selection and state saving.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.fragment.BaseHomeFragment;
import com.lorrinor.paginegialle.dream.fragment.FavouritesFragment;
import com.lorrinor.paginegialle.dream.fragment.HomePagerFragment;
import com.lorrinor.paginegialle.dream.fragment.LocateAndSearchFragment;
import com.lorrinor.paginegialle.dream.fragment.RecentFragment;
import com.lorrinor.paginegialle.dream.fragment.SeatAppsFragment;
import com.lorrinor.paginegialle.dream.fragment.SettingsFragment;
import com.lorrinor.paginegialle.dream.fragment.geo.WhereSelectionFragment;
import com.lorrinor.paginegialle.dream.listener.SearchHelper;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetCurrLoc;
import com.squareup.picasso.Picasso;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.service.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the listener for the navigation menu, both drawers, header clicks, where-selection
 * results, home fragment callbacks and the locate-and-search dialog, so all of these flows come
 * back through this one activity.
 */
public class HomeActivity extends PGActivity implements NavigationView.OnNavigationItemSelectedListener, 
		DrawerLayout.DrawerListener, View.OnClickListener, OnTargetSelected, BaseHomeFragment.HomeFragmentListerner,
		LocateAndSearchFragment.ReadyListener {

	private NavigationView mNavigationView;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private RelativeLayout relativeLayoutMyPgLogin;
	private RelativeLayout relativeLayoutMyPgProfile;
	private ImageView headerUserImage;
	private ImageView headerUserImageNotLogged;

	/**
	 * Menu id of the item shown in place in the content area. Items that open activities never
	 * change it. It starts as R.id.home and is saved under "position".
	 */
	private int mCurrentSelectedDrawerItem;

	/**
	 * End-drawer location fragment, or null. onDrawerClosed removes it and clears this field, and
	 * startWhereActivity creates a new one.
	 */
	private WhereSelectionFragment mWhereFragment;
    /**
     * Created lazily by getHomeFragment and reused afterwards, so reselecting home re-arguments
     * the same instance instead of building a new one.
     */
    private HomePagerFragment homePagerFragment;

    /**
     * Matches on authority "deeplink" plus path, whatever the scheme. Codes 0 and 1 are also home
     * pager page indices. For example, any URI with authority deeplink and path
     * home/experience/a/b/c gives 1, path news gives 3, and an unmatched path gives NO_MATCH (-1).
     */
    static final UriMatcher sDlMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sDlMatcher.addURI("deeplink", "home/classic/*", 0);
        sDlMatcher.addURI("deeplink", "home/experience/*", 1);
        sDlMatcher.addURI("deeplink", "home/experience/*/*/*", 1);
        sDlMatcher.addURI("deeplink", "news", 3);
    }

    public static Intent newIntent(Activity parentActivity, Request request, String searchLabel, String action) {
        // The search bundle carries a current-location target built with null, so the search is
        // resolved around the device position.
        Bundle searchBundle = SearchHelper.getSearchBundle(request, searchLabel, action, new GeoTargetCurrLoc(null));
        Intent intent = new Intent(parentActivity, HomeActivity.class);
        // handleIntent checks for this action first and opens the locate-and-search dialog for it.
        intent.setAction("com.lorrinor.paginegialle.dream.actions.LOCATE_AND_SEARCH");
        intent.putExtras(searchBundle);
        return intent;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// The view fields must be set before the drawer setup, the header setup and onRestoreState
		// use them.
		fetchViews();
		setupWhereSelectionDrawer();

		// A null savedInstanceState limits the location toast to a fresh start, so it does not
		// repeat on recreation.
		checkGpsProviders(savedInstanceState);
        setupStartupDialogs();
		// setupHeaderView assigns the login and profile layouts, and refreshMYPGLayout then
		// registers clicks on them, so this order is required.
		View headerView = setupHeaderView();
		refreshMYPGLayout(headerView);
		onRestoreState(savedInstanceState);

        // Routes intents that carry an action, a "page" extra or a news deep link. Classic and
        // experience deep links with no action are skipped here, but on a fresh start
        // onRestoreState has already passed their data into the home fragment through
        // showHomeFragment.
        if (getIntent() != null && (getIntent().getAction() != null || getIntent().hasExtra("page")
                || getIntentSelectedHomePage(getIntent()) == 3)) {
            handleIntent(getIntent());
        }

	}
	
	private void fetchViews(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationView = (NavigationView) findViewById(R.id.navigation);
		mNavigationView.setNavigationItemSelectedListener(this);
	}

	private void checkGpsProviders(Bundle savedInstanceState) {
		// MyLocation.isEnabled is read as whether location providers are on.
		if(savedInstanceState == null && !MyLocation.isEnabled()){
			Toast.makeText(this, 
					getString(R.string.geolocation_disabled), 
                    Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Shows at most one dialog. The review branch needs the rateapp flag, a past showdate,
     * opencount divisible by 4 and searchcount above 2; for example opencount 8 with searchcount 3
     * shows it. Otherwise the download branch needs the firstlaunch flag, opencount divisible by 3
     * and a past showdate; opencount 6 fails the review test (6 % 4 = 2) but passes this one.
     */
    private void setupStartupDialogs() {
        Config config = Config.getInstance();
        if (config.getBoolean("it.evrelio.mobile.rateapp")
                && Utils.toDate(config.get("it.evrelio.mobile.showdate")).before(new Date())
                && config.get("it.evrelio.mobile.opencount", 1) % 4 == 0
                && config.get("it.evrelio.mobile.searchcount", 0) > 2) {
            showDownloadDialog(getString(R.string.seatapp_pg_package), getString(R.string.app_name), 1);
            return;
        } else if (config.getBoolean("it.evrelio.mobile.firstlaunch")
                && config.get("it.evrelio.mobile.opencount", 1) % 3 == 0
                && Utils.toDate(config.get("it.evrelio.mobile.showdate")).before(new Date())) {
            // downloadPackages and downloadAppNames are read by the same index, so the two arrays
            // must keep the same order and the names array must be at least as long.
            for (int i = 0; i < getResources().getStringArray(R.array.downloadPackages).length; i++) {
                Ln.d("YOLANDA", "posizione " + i);
                String pack = getResources().getStringArray(R.array.downloadPackages)[i];
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(pack);
                // A null launch intent means the package is not installed or has no launcher
                // activity. Entries containing tuttocittanav are skipped on tablets, and the first
                // package that remains is offered.
                if (intent == null
                        && !(pack.contains("tuttocittanav") && getResources().getBoolean(R.bool.is_tablet))) {
                    Ln.d("YOLANDA", "label " + getResources().getStringArray(R.array.downloadAppNames)[i]);
                    showDownloadDialog(pack, getResources().getStringArray(R.array.downloadAppNames)[i], 0);
                    return;
                }
            }
        }
    }

	private View setupHeaderView() {
		// Only the first header view is used; drawDrawerHeader reads the same index.
		View headerView = mNavigationView.getHeaderView(0);
		relativeLayoutMyPgProfile = (RelativeLayout) headerView
				.findViewById(R.id.linearLayoutMyPgProfile);
		relativeLayoutMyPgLogin = (RelativeLayout) headerView
				.findViewById(R.id.linearLayoutMyPgLogin);
		return headerView;
	}

	private void refreshMYPGLayout(View headerView) {
		headerUserImage = (ImageView) headerView.findViewById(R.id.user_image);
		headerUserImageNotLogged = (ImageView) headerView
				.findViewById(R.id.user_image_notlogged);

		// All four header views share this activity's onClick, which branches on the view id.
		relativeLayoutMyPgLogin.setOnClickListener(this);
		relativeLayoutMyPgProfile.setOnClickListener(this);

		headerView.findViewById(R.id.user_image_notlogged).setOnClickListener(this);
		headerView.findViewById(R.id.user_image).setOnClickListener(this);
	}

	/**
	 * The toggle can only be built once a toolbar exists. The drawer listener is registered here
	 * as well, so the callbacks that use mDrawerToggle cannot run before it is assigned.
	 */
	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.accessibility_drawer_open,
				R.string.accessibility_drawer_close);

		// setDrawerListener replaces any earlier listener; this activity forwards the start
		// drawer's events to the toggle by hand.
		mDrawerLayout.setDrawerListener(this);
		mDrawerToggle.syncState();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the later getIntent reads in showHomeFragment see the
        // new data and extras.
        super.setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Checks run in a fixed order: launcher start, locate-and-search action, "page" extra,
     * "ACTION" extra, news link, and finally everything else. For example, a home/experience/x
     * link fails the news check (match 1) and reaches passthroughDeepLink with page 1.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A plain launcher start is ignored, since onRestoreState has already shown home.
        if (intent.getCategories() != null &&
            intent.getCategories().contains(Intent.CATEGORY_LAUNCHER) &&
            Intent.ACTION_MAIN.equals(intent.getAction())) {
            return;
        }
        if ("com.lorrinor.paginegialle.dream.actions.LOCATE_AND_SEARCH".equals(intent.getAction())) {
            startLocateAndSearch(intent);
        } else if (intent.hasExtra("page")) {
            // The accedi (7) and registrati (8) links: the login screen, which opens the
            // registration for 8.
            startActivityForResult(new Intent(this, LoginActivity.class).putExtras(intent), 15);
        } else if (intent.hasExtra("ACTION")) {
            String action = intent.getStringExtra("ACTION");
            if ("settings".equals(action)) {
                // Goes through onNavigationItemSelected, so settings opens after the same 250 ms
                // delay as a tap.
                mNavigationView.getMenu().performIdentifierAction(R.id.settings, 0);
            }
        } else if (intent.getData() != null && sDlMatcher.match(intent.getData()) == 3) {
            mNavigationView.getMenu().performIdentifierAction(R.id.news, 0);
        } else {
            // Found only after showHomeFragment has committed the pager under its simple class
            // name. Before that, selecting home shows it.
            HomePagerFragment rootFragment = findRootFragment();
            if (rootFragment != null) {
                passthroughDeepLink(intent, rootFragment);
            } else if (mNavigationView != null) {
                mNavigationView.getMenu().performIdentifierAction(R.id.home, 0);
            }
        }
    }

    /**
     * Data becomes a "HomePagerFragment.deeplink" argument only when the intent has no extras.
     * With extras, they are passed as they are; with neither, null is passed.
     */
    private void passthroughDeepLink(Intent intent, HomePagerFragment rootFragment) {
        Bundle extras = intent.getExtras();
        if (extras == null && intent.getData() != null) {
            extras = new Bundle();
            extras.putParcelable("HomePagerFragment.deeplink", intent.getData());
        }

        rootFragment.setNewBundleOnFragment(extras, getIntentSelectedHomePage(intent));
    }

    /**
     * Folds both a missing URI and NO_MATCH (-1) into page 0. For example, a news URI yields 3,
     * which onCreate uses to decide whether to route the intent.
     */
    private int getIntentSelectedHomePage(Intent intent) {
        int selectedHomePage;
        if (intent.getData() == null) {
            selectedHomePage = 0;
        } else {
            selectedHomePage = sDlMatcher.match(intent.getData());
            if (selectedHomePage < 0) {
                selectedHomePage = 0;
            }
        }
        return selectedHomePage;
    }

    private void startLocateAndSearch(Intent intent) {
        // This activity is the ready listener, so onBundleReady receives the finished bundle and
        // opens the map screen.
        LocateAndSearchFragment f = LocateAndSearchFragment.newInstance(intent.getExtras(), this);
        showDialogFragment(f, "homeactivity.locateSearchFragment");
    }

    @Override
    public void onBundleReady(Bundle readyBundle) {
        Intent mapActivityIntent = SearchHelper.getMapActivityIntent(this, readyBundle);
        startActivity(mapActivityIntent);
    }


    @Override
	public void onClick(View v) {
		// The start drawer is opened before the id switch, so it opens even for an id that no case
		// handles.
		mDrawerLayout.openDrawer(GravityCompat.START);
		switch (v.getId()) {
		case R.id.linearLayoutMyPgLogin:
		case R.id.linearLayoutMyPgProfile:
		case R.id.user_image_notlogged:
		case R.id.user_image:
			Intent intent;
			// Logged-in users go to their area without a result. Login uses request 15, which
			// onActivityResult answers with a header redraw.
			if (UserManager.getInstance().isAuthenticated()) {
				intent = new Intent(this, MyPgAreaActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 15);
			}
			mDrawerLayout.closeDrawers();
			break;
		}

	}

	@Override
	public boolean onNavigationItemSelected(final MenuItem menuItem) {
		final int itemId = menuItem.getItemId();
		// Reselecting the current non-home item does nothing, while home is always handled so its
		// arguments are refreshed.
		if (mCurrentSelectedDrawerItem != itemId || itemId == R.id.home) {
			Handler mHandler = new Handler(getMainLooper());
			// The delay lets the drawer close first; the isFinishing check avoids navigating from
			// a dying activity, and exceptions from navigation are swallowed.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()){
						try {
							goToNavDrawerItem(menuItem, itemId);
						} catch (Exception e) {
							// ignored
						}
					}
				}
			}, 250);
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		// Returning false keeps NavigationView from checking the item itself; showHomeFragment
		// checks home explicitly.
		return false;
	}
	
	/**
	 * Returns true when the item opens a separate activity and false when home is shown in place.
	 * Only the in-place path touches mCurrentSelectedDrawerItem.
	 */
	boolean goToNavDrawerItem(final MenuItem menuItem, final int itemId) {
		boolean showAsActivity = true;
		switch (itemId) {
            case R.id.recents:
                // Request 2 gets no handling in onActivityResult beyond the superclass call.
                startActivityForResult(DynamicContentActivity.newInstance(HomeActivity.this, RecentFragment.class), 2);
                break;
            case R.id.favourites:
                // Favourites needs login; otherwise the login screen opens with request 15, and
                // success redraws the header.
                if (UserManager.getInstance().isAuthenticated()) {
                    startActivityForResult(DynamicContentActivity.newInstance(HomeActivity.this, FavouritesFragment.class), 2);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.news:
                startNews();
                break;
            case R.id.tutorial:
                startActivity(TutorialActivity.newIntent(this, false));
                break;
            case R.id.settings: {
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("OPZIONI")
                        .build());
                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putInt("ATTR_SETTINGS_DIALOG_THEME", R.style.Theme_Pg_Dialog_FixedSize);
                startActivity(DynamicContentActivity.newInstance(this, SettingsFragment.class, false, fragmentArguments));
                break;
            }
            case R.id.info:
                Intent info = new Intent(HomeActivity.this, InfoActivity.class);
                startActivity(info);
                break;
            case R.id.our_apps:
                startActivity(DynamicContentActivity.newInstance(HomeActivity.this, SeatAppsFragment.class));
                break;
            // Home, and any menu id not listed above, lands here and is shown in the content area.
            default:
                showAsActivity = false;

                mCurrentSelectedDrawerItem = R.id.home;
                showHomeFragment(menuItem, false);
                break;

		}
		return showAsActivity;
	}

	private void startNews() {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("NOVITA").build());
		// The page URL is the environment-dependent browsing base plus the news path with the
		// fromapp query.
		String url = Config.getInstance().getEnvDependentUrl("http.browsing") + "/novita?fromapp=pgmobile";
        startActivity(WebActivity.openWithUrl(HomeActivity.this,
                url, getString(R.string.news),
                R.style.Theme_Pg_DialogableActivity));
    }

    @Override
    public void onFragmentCreated() {
    }

    /**
     * Builds arguments from the current intent's extras plus the dialog flag. OPEN_SEARCH forces
     * page 0; otherwise matching data sets the page to the match code and adds the URI. For
     * example, a home/experience/... link sets page 1.
     */
    private void showHomeFragment(MenuItem menuItem, boolean showAsDialog) {
        BaseHomeFragment fragment = getHomeFragment();
        if (fragment != null) {
            fragment.setListerner(this);

            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("homefragment.showasdialog", showAsDialog);
            Intent intent = getIntent();
            if (intent != null) {
                if ("com.lorrinor.paginegialle.dream.actions.OPEN_SEARCH".equals(intent.getAction())) {
                    extras.putInt("HomePagerFragment.page", 0);
                } else if (getIntent().getData() != null) {
                    int match = sDlMatcher.match(getIntent().getData());
                    if (match >= 0) {
                        extras.putInt("HomePagerFragment.page", match);
                        extras.putParcelable("HomePagerFragment.deeplink", getIntent().getData());
                    }
                }
            }
            // An attached fragment cannot take new arguments through setArguments, so its existing
            // bundle is cleared and refilled, and onReselected tells it to re-read them.
            if (fragment.isAdded()) {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(extras);
                fragment.onReselected();
            } else {
                fragment.setArguments(extras);
            }
            if (showAsDialog) {
                showDialogFragment(fragment, "homeactivity.drawerFragment");
            } else {

                FragmentManager fragmentManager = getSupportFragmentManager();
                // The tag is the class simple name, which findRootFragment relies on to find the
                // pager later.
                fragmentManager.beginTransaction().replace(R.id.fragment, fragment, getFragmentTag(fragment)).commit();

                // Only the in-place path records the item and checks it, which keeps back handling
                // in step with what is on screen.
                mCurrentSelectedDrawerItem = menuItem.getItemId();
                menuItem.setChecked(true);
            }
        }
    }

    @Override
	public void onBackPressed() {
		// The location drawer consumes back first. After that, back from any item other than home
		// returns to home, and back from home runs the default behaviour.
		if (!onBackPressedWhereSelectionDrawer()) {
			if (mCurrentSelectedDrawerItem == R.id.home) {
				super.onBackPressed();
			} else {
				mNavigationView.getMenu().performIdentifierAction(
						R.id.home, 0);
			}
		}
	}
	
	/**
	 * Type 0 offers an app download, and type 1 asks for a review. Each outcome writes the flag
	 * for its type: firstlaunch for 0 and rateapp for 1. Rate or install sets it true, "don't
	 * tell" sets it false (which blocks that branch in setupStartupDialogs), and later or cancel
	 * defers through remindReviewLater.
	 */
	private void showDownloadDialog(String packageName, String appName, final int dialogType){
        final String pack = packageName;
		final String message;
		final int negativeLabel;
        switch (dialogType) {
            case 0:
                message = getString(R.string.download_app, appName);
                negativeLabel = R.string.install_now;
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("SCARICA")
                        .build());
                break;
            case 1:
                message = getString(R.string.write_review_pg);
                negativeLabel = R.string.rate_now;
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("PUSHREVIEW")
                        .build());
                break;
            default:
                message = "";
                negativeLabel = R.string.install_now;
        }
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		final TextView textView = new TextView(this);
		textView.setText(message);

		final View dialogLayout = getLayoutInflater().inflate(
				R.layout.dialog_rate_activity_main, null);

		dialogBuilder.setTitle(message);
		dialogBuilder.setView(dialogLayout);

		 // The dialog is created before the buttons are wired so that each listener can dismiss it
		 // through this final reference.
		 final AlertDialog myDialog = dialogBuilder.create();
		
		TextView btnRateNow = (TextView) dialogLayout.findViewById(R.id.btn_rate_now);
		btnRateNow.setText(ModelUtils.toProperCase(getString(negativeLabel)));
		btnRateNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens the store listing for the chosen package; the new-task flag is added
				// alongside.
				intent.setData(Uri.parse("market://details?id=" + pack));
				Config.getInstance().set(
                        dialogType == 0 ? "it.evrelio.mobile.firstlaunch" : "it.evrelio.mobile.rateapp",
                        true);
				startActivity(intent);
				myDialog.dismiss();
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("PUSHREVIEW")
                        .action("OK")
                        .build());
			}
		});

		 TextView btnRemindLater = (TextView) dialogLayout.findViewById(R.id.btn_remind_later);
		 btnRemindLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindReviewLater(dialogType, myDialog);
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("PUSHREVIEW")
                        .action("DOPO")
                        .build());
			}
		});

		TextView btnDontTell = (TextView) dialogLayout.findViewById(R.id.btn_dont_tell);
		btnDontTell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Config.getInstance().set(
                        dialogType == 0 ? "it.evrelio.mobile.firstlaunch" : "it.evrelio.mobile.rateapp",
                        false);
				myDialog.dismiss();
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("PUSHREVIEW")
                        .action("KO")
                        .build());
			}
		});

		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				remindReviewLater(dialogType, myDialog);
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                        .pag("PUSHREVIEW")
                        .action("CANCELLA")
                        .build());
			}
		});

		myDialog.show();
	}

    /**
     * For reviews, both counters reset to 0. After that the review needs searchcount to climb
     * above 2 again, although opencount 0 already passes the % 4 test. The flag is kept true, and
     * showdate moves one day past its stored value, not past today. For example, a stored date
     * weeks ago is still in the past after the shift, so the date gate stays open.
     */
    private void remindReviewLater(int dialogType, AlertDialog myDialog) {
        Config config = Config.getInstance();
        if (dialogType == 1) {
            config.set("it.evrelio.mobile.opencount", 0);
            config.set("it.evrelio.mobile.searchcount", 0);
        }
        config.set(dialogType == 0 ? "it.evrelio.mobile.firstlaunch"
                        : "it.evrelio.mobile.rateapp",
                true);
        Calendar c = Calendar.getInstance();
        c.setTime(Utils.toDate(config.get("it.evrelio.mobile.showdate")));
        c.add(Calendar.DATE, 1);
        config.set("it.evrelio.mobile.showdate", Utils.parseDate(c.getTime()));
        myDialog.dismiss();
    }
	
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onRestoreState with R.id.home as the fallback.
		outState.putInt("position", mCurrentSelectedDrawerItem);
	}
	
	/**
	 * On recreation only the item id is restored, and fragments come back through the fragment
	 * manager. On a fresh start home is shown at once, without the tap delay, through the default
	 * branch of goToNavDrawerItem.
	 */
	private void onRestoreState(Bundle savedInstanceState) {
		mCurrentSelectedDrawerItem = R.id.home;
		if (savedInstanceState != null) {
			mCurrentSelectedDrawerItem = savedInstanceState
					.getInt("position", R.id.home);
		} else {
			Menu menu = mNavigationView.getMenu();
			goToNavDrawerItem(menu.findItem(mCurrentSelectedDrawerItem), mCurrentSelectedDrawerItem);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on every resume picks up logins or logouts made in other screens.
		drawDrawerHeader();
	}
	
	private void drawDrawerHeader(){
		User user = UserManager.getInstance().getUser();
		View headerView = mNavigationView.getHeaderView(0);
		
		// A non-null user shows the profile block with name, email and picture; otherwise the
		// login block and the placeholder image are shown.
		if (user != null) {
			String mail = user.getEmail();
			String name = user.getFirstname() + " " + user.getLastname();
			
			relativeLayoutMyPgLogin.setVisibility(View.GONE);
			relativeLayoutMyPgProfile.setVisibility(View.VISIBLE);
			((TextView) headerView.findViewById(R.id.name)).setText(name);
			((TextView) headerView.findViewById(R.id.email)).setText(mail);
			
			reloadPicture(user);
			
			headerUserImage.setVisibility(View.VISIBLE);
			headerUserImageNotLogged.setVisibility(View.GONE);
		} else {
			relativeLayoutMyPgLogin.setVisibility(View.VISIBLE);
			relativeLayoutMyPgProfile.setVisibility(View.GONE);

			headerUserImage.setVisibility(View.GONE);
			headerUserImageNotLogged.setVisibility(View.VISIBLE);

		}
	}
	
	private void reloadPicture(User user){

		String picture = user.getImage();
		// A URL not ending in .jpg gets the sized suffix added; for example, ".../abc" becomes
		// ".../abc_90.jpg".
		if(!picture.endsWith(".jpg")){
			picture = String.format("%s_90.jpg", picture);
		}
		Drawable myprofile = ContextCompat.getDrawable(this,
				R.drawable.nopic_login);
		// Any load failure shows the no-picture drawable.
		Picasso.with(this).load(picture).error(myprofile).noPlaceholder().into(headerUserImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass call is needed so the support library can pass results back to fragments
		// that started activities, such as the phone where-selection path with request 1.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
            // Only a successful login (request 15) needs the header redrawn.
            case 15:
                drawDrawerHeader();
                break;
			}
		}
	}

	private void setupWhereSelectionDrawer() {
        // Picks up a where-selection fragment already in the container, such as one restored after
        // recreation.
        mWhereFragment = getWhereSelectionFragment();
		// Locking it closed stops users from swiping the end drawer open; only startWhereActivity
		// opens it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
	}

	private boolean onBackPressedWhereSelectionDrawer() {
        if (mWhereFragment != null && mWhereFragment.onBackPressed())
            return true;
		// Locking it closed also shuts the open drawer, which then triggers onDrawerClosed and
		// removes the fragment.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
			return true;
		}
		return false;
	}

    public void startWhereActivity(Fragment homeFragment, GeoTarget oldTarget, boolean selectOnlyPosition) {
        Intent intent = WhereSelectionActivity.newIntent(this, oldTarget, selectOnlyPosition);

		// On tablets the target fragment is set so that onTargetSelected can deliver the result as
		// request 1, matching the phone activity path. The drawer is locked open so it cannot be
		// swiped away mid-selection.
		if (getResources().getBoolean(R.bool.is_tablet)) {
            mWhereFragment = WhereSelectionFragment.newInstance(intent.getExtras(), true);
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_where_selection, mWhereFragment).commit();
            mWhereFragment.setTargetFragment(homeFragment, 0);
            mDrawerLayout.openDrawer(GravityCompat.END);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
        } else {
            homeFragment.startActivityForResult(intent, 1);
		}
	}

    private WhereSelectionFragment getWhereSelectionFragment() {
        return (WhereSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_where_selection);
    }

    @Override
	public void onTargetSelected(GeoTarget selectedGeoLocation) {
		Intent resultIntent = WhereSelectionActivity.getResultIntent(selectedGeoLocation);
        // geoMode 0 is reported as RESULT_CANCELED and any other mode as RESULT_OK, mirroring the
        // phone activity's result.
        if (mWhereFragment.getTargetFragment() != null) {
            mWhereFragment.getTargetFragment().onActivityResult(1,
                    selectedGeoLocation.geoMode != 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    resultIntent);
        }
        // Locking it closed shuts the drawer, and onDrawerClosed then removes the fragment.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Both drawers report here; only the start drawer drives the toggle, so the toolbar icon
		// ignores the location drawer.
		if (drawerView == mNavigationView) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (drawerView == mNavigationView) {
			mDrawerToggle.onDrawerOpened(drawerView);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if (drawerView == mNavigationView) {
			mDrawerToggle.onDrawerClosed(drawerView);
		} else {
			// Closing the end drawer removes its fragment and clears the field, so each selection
			// starts fresh.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            if (mWhereFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mWhereFragment).commit();
                mWhereFragment = null;
            }
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// Forwarded for both drawers, unlike the slide, open and close callbacks.
		mDrawerToggle.onDrawerStateChanged(newState);
	}

    private BaseHomeFragment getHomeFragment() {
        if (homePagerFragment == null) {
            homePagerFragment = new HomePagerFragment();
        }
        return homePagerFragment;
    }

    @Deprecated
    private HomePagerFragment findRootFragment() {
        return (HomePagerFragment) getSupportFragmentManager()
                .findFragmentByTag(HomePagerFragment.class.getSimpleName());
    }


    /**
     * Must match the tag that findRootFragment looks up.
     */
    private String getFragmentTag(BaseHomeFragment fragment) {
        return fragment.getClass().getSimpleName();
    }
}
