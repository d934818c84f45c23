/*
 * Shows a listing's review summary, with count and average rating, and turns clicks into
 * write-review or all-reviews navigation through an OnSyntheticReviewActionsListener.
 * onDetailUpdate redraws from the current FullResult after inflation and on each setDetail. It
 * does nothing until both the detail and the average block exist, so either call order works.
 */
package it.seat.mobile.pg.review.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.review.presenter.OnSyntheticReviewActionsListener;
import it.evrelio.mobile.core.model.FullResult;

/**
 * Listener: {@link OnSyntheticReviewActionsListener}
 */
public class SynthReviewActionView extends LinearLayout implements View.OnClickListener {

    private OnSyntheticReviewActionsListener actionListener;
    private FullResult detail;
    private View averageLayout;

    public SynthReviewActionView(Context context) {
        super(context);
    }

    public SynthReviewActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fetchViews();

        // Covers a detail that was set before inflation finished.
        onDetailUpdate();
    }

    public void setOnReviewActionListener(OnSyntheticReviewActionsListener onReviewActionListener) {
        this.actionListener = onReviewActionListener;
    }

    public void setDetail(FullResult detail) {
        this.detail = detail;
        onDetailUpdate();
    }

    public FullResult getDetail() {
        return detail;
    }

    private void fetchViews() {
        averageLayout = findViewById(R.id.avarage_layout);
        // Only activity_know gets a listener here; the average block gets one in onDetailUpdate
        // once it is shown with reviews.
        findViewById(R.id.activity_know).setOnClickListener(this);
    }

    private boolean ensureData() {
        return (detail != null && averageLayout != null);
    }

    private void onDetailUpdate() {
        if (ensureData()) {
            // the average block is shown only when there is at least one review
            boolean revCheck = (detail.getComments() != null && detail.getComments().getComments() != null)
                    && !detail.getComments().getComments().isEmpty();

            if (revCheck) {
                // Passing the count twice both selects the plural form and fills its placeholder
                // with the number.
                int reviewsQty = detail.getComments().getComments().size();
                String reviewQtyText = this.getResources().getQuantityString(
                        R.plurals.review_count, reviewsQty, reviewsQty);

                averageLayout.setVisibility(View.VISIBLE);
                averageLayout.setOnClickListener(this);

                TextView reviewsnumTV = (TextView) findViewById(R.id.reviews_number);
                reviewsnumTV.setText(reviewQtyText);

                // The same average feeds both the formatted vote_avg text and the rating bar's
                // star value.
                float avg = detail.getComments().getAverage();

                ((TextView) findViewById(R.id.vote)).setText(getContext().getString(R.string.vote_avg, avg));
                ((RatingBar) findViewById(R.id.reviews_avarage)).setRating(avg);
            } else {
                // Null comments, a null list or an empty list all hide the block, and a hidden
                // block cannot be clicked.
                averageLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (actionListener != null) {
            switch (v.getId()) {
                case R.id.activity_know:
                case R.id.write_review:
                    actionListener.onGotoWriteReview();
                    break;
                case R.id.all_reviews:
                case R.id.avarage_layout:
                    actionListener.onGotoAllReview();
                    break;
                default:
                    break;
            }
        }
    }
}
