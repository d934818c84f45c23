/*
 * Abstract base for home fragments that run either embedded in a PGActivity or as a dialog. The
 * mode is chosen once in onCreate from the "homefragment.showasdialog" argument, which installs
 * one of two private delegates. Later lifecycle calls (onViewCreated and onCreateOptionsMenu) are
 * forwarded to that delegate. The embedded delegate makes the view's toolbar the activity's
 * support action bar and inflates the menu into the passed Menu. The dialog delegate sets a
 * no-title style, gives the toolbar a back icon that dismisses, and inflates the menu straight
 * into the toolbar, routing its clicks back through onOptionsItemSelected.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;

public abstract class BaseHomeFragment extends AppCompatDialogFragment
        implements Toolbar.OnMenuItemClickListener {

    private HomeFragmentListerner listerner;
    /**
     * Null until onCreate runs, so the forwarding in onViewCreated and onCreateOptionsMenu depends
     * on onCreate having come first.
     */
    private FragmentDelegate mFragmentDelegate;

    public interface HomeFragmentListerner {
        void onFragmentCreated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the delegate call on the next line, since it creates the delegate.
        delegateFactory();
        mFragmentDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragmentDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A listener set through setListerner is told only after the activity exists.
        if (listerner != null) {
            listerner.onFragmentCreated();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onReselected() {

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mFragmentDelegate.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar item clicks in dialog mode reach the same handler as action bar items.
        return onOptionsItemSelected(item);
    }

    /**
     * Returns 0 by default; both delegates inflate this id, so subclasses override it with a menu
     * resource.
     */
    protected int getMenuRes() {
        return 0;
    }

    /**
     * Both delegates use the result without a null check, so subclass layouts need a view with
     * R.id.toolbar.
     */
    public Toolbar getToolbar(View view) {
        return (Toolbar) view.findViewById(R.id.toolbar);
    }

    private abstract class FragmentDelegate {
        public void onCreate(Bundle savedInstanceState) {
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
        }

        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (menu != null) {
                // Clearing first means each delegate inflates into an empty menu rather than
                // adding duplicates on every call.
                menu.clear();
            }
        }
    }

    private void delegateFactory() {
        // shown as dialog only if the arguments ask for it
        final boolean showAsDialog = getArguments() != null &&
                getArguments().getBoolean("homefragment.showasdialog",
                        false);

        if (showAsDialog) {
            mFragmentDelegate = new DialogFragmentDelegate();
        }
        else {
            mFragmentDelegate = new EmbeddedFragmentDelegate();
        }
    }

    public void setListerner(HomeFragmentListerner listerner) {
        this.listerner = listerner;
    }

    private class EmbeddedFragmentDelegate extends FragmentDelegate {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Toolbar toolbar = getToolbar(view);

            if (Build.VERSION.SDK_INT >= 14) {
                toolbar.setFitsSystemWindows(true);
            }
            // Asks for window insets to be dispatched again so the toolbar's fitsSystemWindows
            // setting takes effect.
            ViewCompat.requestApplyInsets(toolbar);

            // The cast means embedded mode requires the host activity to be a PGActivity.
            PGActivity activity = (PGActivity) getActivity();
            activity.setSupportActionBar(toolbar);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(getMenuRes(), menu);
        }
    }

    private class DialogFragmentDelegate extends FragmentDelegate {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs in onCreate because a DialogFragment style has to be set before its dialog is
            // built.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Pg_DialogableActivity);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setupToolbar(view);
        }

        private void setupToolbar(View view) {
            final Toolbar toolbar = getToolbar(view);
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_mtrl_am_alpha);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Before the view exists there is no toolbar to fill, so only the clear from the super
            // call happens.
            if (getView() != null) {
                Toolbar toolbar = getToolbar(getView());
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }
                toolbar.inflateMenu(getMenuRes());
                // The outer fragment is the listener, so clicks go through onMenuItemClick to
                // onOptionsItemSelected.
                toolbar.setOnMenuItemClickListener(BaseHomeFragment.this);
            }
        }
    }
}
