/*
 * Card that previews a result's reviews: a chart built from all its comments, a list of at most
 * the first two, and buttons leading to the full list and to writing a review. The host must call
 * setReviewActionController. Its listeners are handed to the adapter when the detail binds, and
 * are also used for the button clicks and on detach. Binding follows the base class rule: it
 * happens once the detail is set and the recycler view is found.
 */
package it.seat.mobile.pg.detail.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.widget.ReviewChartView;
import com.lorrinor.paginegialle.dream.widget.decorator.HorizontalDividerItemDecoration;

import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.pg.detail.adapter.ShortReviewsRvVmAdapter;
import it.seat.mobile.pg.review.presenter.OnReviewActionListener;
import it.seat.mobile.pg.review.presenter.OnSyntheticReviewActionsListener;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Review;

import java.util.List;

public class ShortReviewList extends DetailChildCardView implements View.OnClickListener {

    private RecyclerView reviewsList;
    private ReviewChartView reviewChartView;
    private RvVmAdapter reviewAdapter;
    private OnSyntheticReviewActionsListener reviewsSyntheticActionsListener;
    private OnReviewActionListener reviewActionController;
    private List<Review> comments;

    public ShortReviewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call before setDetail. bindViews copies both listeners into the new adapter, so values set
     * afterwards reach only the buttons and the detach callback.
     */
    public void setReviewActionController(OnSyntheticReviewActionsListener reviewsInDetailListener, OnReviewActionListener reviewActionController) {
        reviewsSyntheticActionsListener = reviewsInDetailListener;
        this.reviewActionController = reviewActionController;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onViewDestroy is sent only when the card had its views and a controller was registered.
        if (isInflated() && reviewActionController != null)
            reviewActionController.onViewDestroy();
    }

    @Override
    protected void fetchViews(LayoutInflater inflater) {
        reviewsList = (RecyclerView) findViewById(R.id.reviews_container);
        reviewChartView = (ReviewChartView) findViewById(R.id.review_detail_chart);
        View allReview = findViewById(R.id.all_reviews);
        View writeReview = findViewById(R.id.write_review);
        allReview.setOnClickListener(this);
        writeReview.setOnClickListener(this);
    }

    @Override
    protected boolean isInflated() {
        return reviewsList != null;
    }

    @Override
    protected void bindViews() {
        FullResult detail = getDetail();
        // Keeps the full list: the chart reads all of it, while only a prefix goes to the adapter.
        comments = detail.getComments().getComments();
        reviewChartView.setComments(comments);
        setupPreviewComments(detail);
    }

    private void setupPreviewComments(FullResult detail) {
        // Caps the preview at two. Five comments give the range 0..2, one gives 0..1, and an empty
        // list gives an empty preview, so subList never goes past the end.
        int maxComments = Math.min(comments.size(), 2);
        // subList is a view backed by comments, not a copy.
        List<Review> previewComments = comments.subList(0, maxComments);
        reviewAdapter = new ShortReviewsRvVmAdapter(getContext(), detail, previewComments, reviewsSyntheticActionsListener, reviewActionController);
        reviewsList.setAdapter(reviewAdapter);
        reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));
        reviewsList.addItemDecoration(new HorizontalDividerItemDecoration(ContextCompat.getDrawable(getContext(), it.seat.mobile.pg.shared.R.drawable.line_divider_settings)));
        reviewsList.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_review:
                reviewsSyntheticActionsListener.onGotoWriteReview();
                break;
            case R.id.all_reviews:
                reviewsSyntheticActionsListener.onGotoAllReview();
                break;
        }
    }
}
