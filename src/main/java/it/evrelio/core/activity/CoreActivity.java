package it.evrelio.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import it.evrelio.core.service.MyLocation;

/**
 * Base activity that keeps the location client connected while visible and remembers the tag of
 * the last fragment shown.
 */
public abstract class CoreActivity extends AppCompatActivity {

    private String currentFragment;
    private MyLocation myloc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Connects here and again in onStart, so connect is called twice on a fresh start.
        myloc = MyLocation.getInstance();
        myloc.buildGoogleApiClient();
        myloc.connect();

        // Restores the tag saved by onSaveInstanceState so it survives recreation.
        if(savedInstanceState != null && savedInstanceState.getString("currentFragment") != null) {
            setCurrentFragment(savedInstanceState.getString("currentFragment"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent clears the remembered tag, so no fragment counts as current until one is
        // created again.
        setCurrentFragment(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Written before super so the value is in the bundle the framework saves.
        outState.putString("currentFragment", currentFragment);
        super.onSaveInstanceState(outState);
    }


    /**
     *
     * @param fragmentTag the fragment
     * @param bundle the bundle
     * @param layoutIdFragment the resource id to put the fragment on
     * @deprecated use {@link CoreActivity#createFragment(Fragment, Bundle, String, int, String, boolean)} instead.
     * @return the fragment created
     */
    @Deprecated
    public Fragment createFragment(String fragmentTag, Bundle bundle, int layoutIdFragment) {

        return createFragment(getSupportFragmentManager(), fragmentTag, bundle, layoutIdFragment);
    }

    /**
     *
     * @param fm the fragment manager
     * @param fragmentTag the fragment
     * @param bundle the bundle
     * @param layoutIdFragment the resource id to put the fragment on
     * @deprecated use {@link CoreActivity#createFragment(Fragment, Bundle, String, int, String, boolean)} instead.
     * @return the fragment created
     */
    @Deprecated
    public Fragment createFragment(FragmentManager fm, String fragmentTag, Bundle bundle, int layoutIdFragment) {

        return createFragment(fm, fragmentTag, bundle, layoutIdFragment, fragmentTag, true);
    }

    /**
     *
     *
     * @param fragment the fragment to set
     * @param bundle the bundle
     * @param fragmentTag the fragment
     * @param layoutIdFragment the resource id to put the fragment on
     * @param backStackTag the backstack tag
     * @param addToBackstack add to backstack or not
     * @return the fragment created
     */
    public Fragment createFragment(Fragment fragment, Bundle bundle, String fragmentTag, int layoutIdFragment, String backStackTag, boolean addToBackstack) {
        // An empty Bundle replaces null, so the fragment always gets non-null arguments.
        fragment.setArguments(bundle == null ? new Bundle() : bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The second setTransition overrides this one; only the open transition takes effect.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // The tag given here is also the one recorded as current, whether or not it goes on the
        // back stack.
        ft.replace(layoutIdFragment, fragment, fragmentTag);

        if (addToBackstack) {
            ft.addToBackStack(backStackTag);
        }

        // commit is asynchronous and throws IllegalStateException if called after state has been
        // saved.
        ft.commit();

        setCurrentFragment(fragmentTag);

        return fragment;
    }

    /**
     *
     * @param fm the fragment manager
     * @param fragmentTag the fragment
     * @param bundle the bundle
     * @param layoutIdFragment the resource id to put the fragment on
     * @param backStackTag the backstack tag
     * @param addToBackstack add to backstack or not
     * @return the fragment created
     * @deprecated use {@link CoreActivity#createFragment(Fragment, Bundle, String, int, String, boolean)} instead.
     */
    @Deprecated
    public Fragment createFragment(
            FragmentManager fm,
            String fragmentTag,
            Bundle bundle,
            int layoutIdFragment,
            String backStackTag,
            boolean addToBackstack) {

        // fragmentTag must be a fully qualified Fragment class name with a public no-argument
        // constructor.
        Fragment f = null;

        try {
            final Class<?> clazz = Class.forName(fragmentTag);
            f = (Fragment) clazz.newInstance();
        } catch (InstantiationException
                | IllegalAccessException
                | ClassNotFoundException ignore) {
        }


        // If reflection failed f is null and the call throws NullPointerException on setArguments.
        return createFragment(
                f,
                bundle,
                fragmentTag,
                layoutIdFragment,
                backStackTag,
                addToBackstack
                );

    }

    /**
     * Set the tag of the current fragment, kept in the saved instance state.
     *
     * @param currentFragment the current fragment.
     */
    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
	protected void onStart() {
		super.onStart();

        // Covers an activity whose field is null at start; buildGoogleApiClient runs only in that
        // case.
        if (myloc == null) {
            myloc = MyLocation.getInstance();
            myloc.buildGoogleApiClient();
        }

        myloc.connect();

        ActivityHelper.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

        if (myloc != null) {
            myloc.disconnect();
        }

        ActivityHelper.getInstance().onStop();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    // No parent activity to go up to, just close.
                    finish();
                } else if (NavUtils.shouldUpRecreateTask(this, upIntent) ||
                        // Recreate if this activity is the root of the task stack
                        (isTaskRoot() &&
                                "it.evrelio.intent.action.ACTION_FROMDEEPLINK".equals(getIntent().getAction()))
                    ) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        final FragmentManager fm = getSupportFragmentManager();

        // With one entry or fewer the activity closes instead of popping, so the first fragment
        // added to the back stack is never popped off alone.
        if (fm.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		final View currentFocus = getCurrentFocus();
		// Focus is dropped and the keyboard hidden on any touch unless it lands inside the focused
		// EditText.
		if (currentFocus != null && (!(currentFocus instanceof EditText) || !isTouchInsideView(ev, currentFocus))) {
			currentFocus.clearFocus();
			((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchInsideView(MotionEvent ev, View currentFocus) {
		final int[] location = new int[2];
		currentFocus.getLocationOnScreen(location);
		// Strict bounds: a touch exactly on the edge counts as outside.
		return ev.getRawX() > location[0] && ev.getRawY() > location[1] && ev.getRawX() < location[0] + currentFocus.getWidth()
				&& ev.getRawY() < location[1] + currentFocus.getHeight();
	}

}
