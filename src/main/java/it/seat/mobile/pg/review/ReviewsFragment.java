/*
 * Shows a listing's reviews in a RecyclerView. onCreate reads the FullResult from the arguments
 * and builds an AllReviewActionPresenter on it. onCreateView lists summary rows plus one row per
 * comment, or shows the empty view when the comment list is null. That one presenter serves the
 * summary actions, the single-review actions and the write-review button, and it is told when the
 * view is destroyed.
 */
package it.seat.mobile.pg.review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.widget.decorator.HorizontalDividerItemDecoration;

import it.seat.mobile.pg.review.adapter.ReviewsRvVmAdapter;
import it.seat.mobile.pg.review.presenter.AllReviewActionPresenter;
import it.seat.mobile.pg.review.presenter.ReviewActionPresenter;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Review;

import java.util.ArrayList;

public class ReviewsFragment extends Fragment implements View.OnClickListener {
    private ReviewActionPresenter reviewActionPresenter;
    private FullResult detail;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold a FullResult under this key, or this line
        // throws. detail.getComments() is later used without a null check.
        detail = (FullResult) getArguments().get("ListingOnMapActivity.result");
        reviewActionPresenter =  new AllReviewActionPresenter(getContext(), detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);

        RecyclerView reviewsList = (RecyclerView) view.findViewById(R.id.reviews_list);
        View emptyView = view.findViewById(R.id.no_comment_present);

        // Only a null list shows the empty view. An empty, non-null list still gets the adapter,
        // which then shows just its two summary rows.
        final ArrayList<Review> comments = detail.getComments().getComments();
        if(comments != null){
            // The presenter is passed twice: once as the summary-actions listener and once as the
            // single-review listener.
            adapter = new ReviewsRvVmAdapter(getActivity(), detail, comments, reviewActionPresenter, reviewActionPresenter);
            reviewsList.setAdapter(adapter);
            reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));
            reviewsList.addItemDecoration(
                    new HorizontalDividerItemDecoration(ContextCompat.getDrawable(getContext(), it.seat.mobile.pg.shared.R.drawable.line_divider_settings))
            );

        } else {
            reviewsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        View writeReview = view.findViewById(R.id.write_review);
        writeReview.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is built once in onCreate, so the same instance is reused if the view is
        // created again after this call.
        reviewActionPresenter.onViewDestroy();
    }

    @Override
    public void onClick(View v) {
        reviewActionPresenter.onGotoWriteReview();
    }
}
