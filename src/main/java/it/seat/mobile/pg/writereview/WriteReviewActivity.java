/*
 * Screen for writing a review of a listing: it sets up the toolbar on creation and adds the review
 * fragment only after authentication succeeds, handing it the listing given to getStartIntent.
 */
package it.seat.mobile.pg.writereview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lorrinor.paginegialle.dream.AuthenticatedActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.ModelUtils;

import it.evrelio.mobile.core.model.FullResult;

public class WriteReviewActivity extends AuthenticatedActivity {
	private Toolbar toolbar;

	public static Intent getStartIntent(Context ctx, FullResult detail) {
		Intent i = new Intent(ctx, WriteReviewActivity.class);
		// The listing travels under this key in the extras, which are passed unchanged to the
		// fragment as its arguments.
		i.putExtra("ListingOnMapActivity.result", detail);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFragments();
	}

	private void setupFragments() {
		setContentView(R.layout.activity_fragment);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The title and cancel icon are set only when the layout contains a toolbar.
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_action_cancel);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(ModelUtils.toProperCase(getResources().getString(it.seat.mobile.pg.shared.R.string.many_reviews)));
		}
	}

	@Override
	protected void onSuccessfulAuth() {
		// The tag check keeps a second fragment from being added when authentication succeeds
		// again or the activity is recreated with the fragment already restored.
		if (getSupportFragmentManager().findFragmentByTag("WriteReviewFragment") == null) {
			WriteReviewFragment f1 = new WriteReviewFragment();
			createFragment(f1, getIntent().getExtras(), "WriteReviewFragment", R.id.fragment, "WriteReviewFragment", false);
		}
	}
}
