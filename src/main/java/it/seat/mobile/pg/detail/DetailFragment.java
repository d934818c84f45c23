package it.seat.mobile.pg.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.fragment.ShowcaseFragment;
import com.lorrinor.paginegialle.dream.model.recents.RecentPersister;
import com.squareup.picasso.Picasso;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.mypg.MYPGManager;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.seat.mobile.pg.detail.menu.DetailChildMenuCard;
import it.seat.mobile.pg.detail.openings.OpeningTimeFragment;
import it.seat.mobile.pg.detail.ui.DetailClusterView;
import it.seat.mobile.pg.detail.ui.DetailInfoView;
import it.seat.mobile.pg.detail.ui.ShortReviewList;
import it.seat.mobile.pg.review.presenter.ReviewActionPresenter;

/**
 * The detail of a listing in the panel of ListingOnMapActivity. The listing comes as
 * "ListingOnMapActivity.result", as the "ListingOnMapActivity.index" of the listing, or is asked
 * for with "ListingOnMapActivity.request". It shows the header, phones, openings, description,
 * keywords, price list, reviews, media and showcase that the listing has, and keeps it among the
 * recent results.
 */
public class DetailFragment extends Fragment implements GenericTaskListener<Response> {

    private FullResult mDetail;
    private Response mResponse;
    private BackgroundParseMwrapper<Response> mServer;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            mDetail = (FullResult) savedInstanceState.getSerializable("ListingOnMapActivity.result");
        } else if (args.containsKey("ListingOnMapActivity.result")) {
            mDetail = (FullResult) args.getSerializable("ListingOnMapActivity.result");
        } else if (args.containsKey("ListingOnMapActivity.index")) {
            Response listing = (Response) args.getSerializable("ListingOnMapActivity.listing");
            mDetail = listing.getResults().get(args.getInt("ListingOnMapActivity.index"));
        }
        if (mDetail == null && args.containsKey("ListingOnMapActivity.request")) {
            mServer = new BackgroundParseMwrapper<>(Response.class);
            mServer.addListener(this);
            mServer.process((Request) args.getSerializable("ListingOnMapActivity.request"));
        } else if (savedInstanceState == null) {
            new RecentPersister().execute(mDetail);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_detail, container, false);
        if (mDetail != null) {
            bind();
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ListingOnMapActivity.result", mDetail);
    }

    @Override
    public void onDestroy() {
        if (mServer != null) {
            mServer.removeListener(this);
            mServer.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskCompleted(Request request, Response data) {
        mServer = null;
        FullResult detail = data == null || !data.isOk() ? null
                : data.getDetail() != null ? data.getDetail()
                : Utils.isNotEmpty(data.getResults()) ? data.getResults().get(0) : null;
        if (detail == null) {
            onTaskFailed(request);
            return;
        }
        mResponse = data;
        mDetail = detail;
        new RecentPersister().execute(mDetail);
        if (mView != null && isAdded()) {
            bind();
        }
    }

    @Override
    public void onTaskFailed(Request request) {
        mServer = null;
        if (mView != null) {
            ((TextView) mView.findViewById(R.id.name)).setText(R.string.search_error);
        }
    }

    private void bind() {
        ((TextView) mView.findViewById(R.id.name)).setText(mDetail.getName());
        ((TextView) mView.findViewById(R.id.subname)).setText(mDetail.getSubname());
        ((TextView) mView.findViewById(R.id.category)).setText(mDetail.getCategory() != null ? mDetail.getCategory().toString() : null);
        ((TextView) mView.findViewById(R.id.address)).setText(mDetail.getAddress());
        if (Utils.isNotEmpty(mDetail.getLogo())) {
            Picasso.with(getContext()).load(mDetail.getLogo()).into((ImageView) mView.findViewById(R.id.logo));
        }

        if (Utils.isNotEmpty(mDetail.getPhones())) {
            addChild(new PhonesFragment(), R.id.detail_phones);
        }
        if (Utils.isNotEmpty(mDetail.getImages()) || Utils.isNotEmpty(mDetail.getPhotogallery())
                || Utils.isNotEmpty(mDetail.getReviewsImages()) || Utils.isNotEmpty(mDetail.getVideos())) {
            addChild(new MediaFragment(), R.id.detail_media);
        }
        if (mDetail.getOpenings() != null && Utils.isNotEmpty(mDetail.getOpenings().getDays())) {
            OpeningTimeFragment openings = (OpeningTimeFragment) mView.findViewById(R.id.detail_openings);
            openings.setDetail(mDetail);
            openings.setVisibility(View.VISIBLE);
        }
        if (Utils.isNotEmpty(mDetail.getDescription())) {
            DetailInfoView info = (DetailInfoView) mView.findViewById(R.id.detail_info);
            info.setDetail(mDetail);
            info.setVisibility(View.VISIBLE);
        }
        if (Utils.isNotEmpty(mDetail.getKeywords()) || Utils.isNotEmpty(mDetail.getClusters())) {
            DetailClusterView clusters = (DetailClusterView) mView.findViewById(R.id.detail_clusters);
            clusters.setDetail(mDetail);
            clusters.setVisibility(View.VISIBLE);
        }
        if (mDetail.getListinoPrezzi() != null) {
            DetailChildMenuCard menu = (DetailChildMenuCard) mView.findViewById(R.id.detail_menu);
            menu.setDetail(mDetail);
            menu.setVisibility(View.VISIBLE);
        }
        if (mDetail.getComments() != null && mDetail.getComments().getComments() != null) {
            ShortReviewList reviews = (ShortReviewList) mView.findViewById(R.id.detail_reviews);
            ReviewActionPresenter presenter = new ReviewActionPresenter(getActivity(), mDetail);
            reviews.setReviewActionController(presenter, presenter);
            reviews.setDetail(mDetail);
            reviews.setVisibility(View.VISIBLE);
        }
        if (Utils.isNotEmpty(mDetail.getShowcase())) {
            Response response = mResponse != null ? mResponse : new Response();
            response.setDetail(mDetail);
            Bundle args = new Bundle();
            args.putSerializable("response", response);
            Fragment showcase = new ShowcaseFragment();
            showcase.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.detail_showcase, showcase).commit();
        }
    }

    /** The child reads the listing in its onCreate, so it is handed over before the fragment is added. */
    private void addChild(DetailChildFragment child, int containerId) {
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            child.setDetail(mDetail);
            getChildFragmentManager().beginTransaction().replace(containerId, child).commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (UserManager.getInstance().isAuthenticated()) {
            menu.add(Menu.NONE, R.id.favourites, Menu.NONE, R.string.detail_add_favourite);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favourites && mDetail != null) {
            MYPGManager.getInstance().addToFavourites(getContext(), mDetail);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
