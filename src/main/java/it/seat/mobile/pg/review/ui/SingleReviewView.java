/*
 * Displays one review bound to an observable ReviewVm and forwards its clicks to an
 * OnReviewActionListener. The child views are looked up after inflation, and every redraw goes
 * through onReviewUpdate, which does nothing until the views and a review are present. setVm
 * replaces the wrapped model and redraws; while attached to a window the view also observes the
 * wrapper, so notifications from the listener side, such as the thumbs-up task, redraw it and,
 * when they carry an outcome, show a toast. The wrapper object itself stays the same for the
 * view's life, so the presenter can keep a reference to it.
 */
package it.seat.mobile.pg.review.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.ObservableField;
import com.lorrinor.paginegialle.dream.utils.PgDataUtils;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.squareup.picasso.Picasso;

import it.seat.mobile.pg.review.presenter.OnReviewActionListener;
import it.seat.mobile.pg.review.vm.ReviewVm;
import it.evrelio.mobile.core.model.Review;
import it.evrelio.mobile.core.service.Utils;

import java.util.Observable;
import java.util.Observer;

/**
 * This widget represents a single review.
 * Use {@link SingleReviewView#setVm(ReviewVm)} to pass a proper {@link ReviewVm}. Any subsequent change to vm
 * should be done by using {@link SingleReviewView#setVm(ReviewVm)} again (even though VM is a wrapped reference
 * and the onXXX callbacks should make internal changes automatically).
 */

public class SingleReviewView extends FrameLayout implements View.OnClickListener, Observer {

    private OnReviewActionListener onReviewActionListener;

    private TextView date;
    private ImageView avatar;
    private ImageView share;
    private TextView notifyAbuse;
    private TextView ratingLabel;
    private TextView name;
    private TextView title;
    private TextView userLevel;
    private TextView ratingNum;
    private TextView text;
    private TextView usefulCount;
    private ProgressBar usefulProgress;
    private TextView useful;
    private View answerOpener;
    private TextView answer;
    private View closeAnswer;

    /**
     * Created once in init and never replaced; setVm only swaps its content, so listeners holding
     * this wrapper keep seeing the current model.
     */
    private ObservableField<ReviewVm> mObservableVm;

    public SingleReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Starts empty, so ensureData fails and nothing is drawn until setVm supplies a model.
        mObservableVm = new ObservableField<ReviewVm>(null);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views and click listeners exist only after inflation; before that date is
        // null, which keeps onReviewUpdate and onClick inert.
        fetchViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Redraws first so changes made while detached, when notifications were not observed, are
        // shown before observation resumes.
        onReviewUpdate();
        mObservableVm.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops observation on detach, so a view no longer on screen neither redraws nor toasts,
        // and the wrapper drops its reference to this view.
        mObservableVm.deleteObserver(this);
    }

    public void setOnReviewActionListener(OnReviewActionListener onReviewActionListener) {
        this.onReviewActionListener = onReviewActionListener;
    }

    public void setVm(ReviewVm reviewVm) {
        mObservableVm.setData(reviewVm);
        onReviewUpdate();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a ThumbsUpOutcome payload triggers a toast; null or any other payload falls through
        // to the plain redraw. SUCCESS shows nothing because the incremented count appears after
        // that redraw.
        if (data != null) {
            if (data instanceof ReviewVm.ThumbsUpOutcome) {
                ReviewVm.ThumbsUpOutcome thumbsUpOutcome = (ReviewVm.ThumbsUpOutcome) data;
                switch (thumbsUpOutcome) {
                    case ALREADY_DONE:
                        onThumbsUpDoneError();
                        break;
                    case NET_ERROR:
                        onThumbsUpNetError();
                        break;
                    case SUCCESS:
                    default:
                        break;
                }
            }

        }
        onReviewUpdate();
    }

    @Override
    public void onClick(final View view) {
        // Clicks that arrive before a model is bound, or while no listener is set, are ignored.
        if (!ensureData() || onReviewActionListener == null) {
            return;
        }

        int id = view.getId();
        switch (id) {
            case R.id.share_review:
                onReviewActionListener.onShareReview(mObservableVm.getData().getReview());
                break;
            case R.id.review_report:
                onReviewActionListener.onReportAbuse(mObservableVm.getData().getReview());
                break;
            case R.id.review_is_useful_count:
            case R.id.review_is_useful:
                // Both the counter and the label pass the whole wrapper, so the listener can mark
                // it loading and push the outcome back through this view's observer.
                onReviewActionListener.onIsItUseful(mObservableVm);
                break;
            case R.id.review_answer_title:
            case R.id.review_close_answer:
                // The answer toggle is handled locally: it flips the open flag on the model and
                // updates only the answer views, without a full redraw.
                final boolean visible = !mObservableVm.getData().isAnswerVisible();
                mObservableVm.getData().setAnswerVisible(visible);
                onAnswerChange(visible);
                break;
            default:
                break;
        }
    }

    private boolean ensureData() {
        // date is used as the marker that fetchViews has run, since it is null until then.
        return (date != null && mObservableVm.getData() != null && mObservableVm.getData().getReview() != null);
    }

    private void fetchViews() {
        date                = (TextView) findViewById(R.id.review_date);
        avatar              = (ImageView) findViewById(R.id.reviewer_avatar);
        ratingLabel         = (TextView) findViewById(R.id.rating_label);
        name                = (TextView) findViewById(R.id.reviewer_name);
        share               = (ImageView) findViewById(R.id.share_review);
        notifyAbuse         = (TextView) findViewById(R.id.review_report);
        title               = (TextView) findViewById(R.id.review_title);
        text                = (TextView) findViewById(R.id.review_text);
        usefulCount         = (TextView) findViewById(R.id.review_is_useful_count);
        useful              = (TextView) findViewById(R.id.review_is_useful);
        answerOpener        = findViewById(R.id.review_answer_title);
        userLevel           = (TextView) findViewById(R.id.user_level);
        answer              = (TextView) findViewById(R.id.review_answer);
        ratingNum           = (TextView) findViewById(R.id.rating_numeric);
        usefulProgress      = (ProgressBar) findViewById(R.id.review_is_useful_count_progress);
        closeAnswer         = findViewById(R.id.review_close_answer);

        // These six views route their clicks to onClick, whose switch must list the same ids.
        share.setOnClickListener(this);
        notifyAbuse.setOnClickListener(this);
        usefulCount.setOnClickListener(this);
        useful.setOnClickListener(this);
        answerOpener.setOnClickListener(this);
        closeAnswer.setOnClickListener(this);
    }

    private void onReviewUpdate() {
        if (ensureData()) {
            ReviewVm reviewVm = mObservableVm.getData();
            Review review = reviewVm.getReview();
            PgViewUtils.bool2Visibility(title, Utils.isNotEmpty(review.getTitle()));
            PgViewUtils.bool2Visibility(answerOpener, Utils.isNotEmpty(review.getAnswer()));
            // While a thumbs-up request is pending, the progress bar takes the counter's place.
            PgViewUtils.bool2Visibility(usefulProgress, reviewVm.isLoadingThumbsUp());
            PgViewUtils.bool2Visibility(usefulCount, !reviewVm.isLoadingThumbsUp());


            // The answer shows only when the review has one and the user has opened it; the open
            // flag lives in the model, so it survives redraws.
            final boolean showAnswer = Utils.isNotEmpty(review.getAnswer())
                    && reviewVm.isAnswerVisible();
            onAnswerChange(showAnswer);

            final String relativeDate = PgDataUtils.getRelativeTimeSpanString(getContext(), review.getDate());
            date.setText(relativeDate);
            Picasso.with(getContext()).load(review.getImage()).into(avatar);
            ratingNum.setText("" + review.getVote());
            userLevel.setText(review.getExperienceLevel());
            // voteToRatingString returns null for votes outside 1 to 5, which leaves the label
            // empty.
            String rating = voteToRatingString(getContext(), review);
            ratingLabel.setText(rating);
            name.setText(review.getUsername());
            // When the title is empty it is not set here and stays hidden by the visibility call
            // above.
            if (Utils.isNotEmpty(review.getTitle())) {
                title.setText(review.getTitle());
            }

            answer.setText(review.getAnswer());
            text.setText(review.getText());
            // The thumbs-up count is formatted into the thumbsup_count resource; after a
            // successful vote the task has already added one to it.
            usefulCount.setText(
                    getContext().getResources().getString(R.string.thumbsup_count, review.getThumbsup()));
            // Disabling both vote controls while loading stops a second tap from starting another
            // request until the task reports back.
            usefulCount.setEnabled(!reviewVm.isLoadingThumbsUp());
            useful.setEnabled(!reviewVm.isLoadingThumbsUp());
        }

    }

    /**
     * Shown when the thumbs-up task reports NET_ERROR.
     */
    private void onThumbsUpNetError() {
        Toast.makeText(getContext(),
                getResources().getString(it.seat.mobile.pg.shared.R.string.warning_connection),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the server response is not ok, reported as ALREADY_DONE.
     */
    private void onThumbsUpDoneError() {
        Toast.makeText(getContext(),
                getResources().getString(it.seat.mobile.pg.shared.R.string.useful_already_done),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The close control is visible exactly when the answer is, so an opened answer can always be
     * collapsed.
     */
    private void onAnswerChange(boolean answerVisible) {
        PgViewUtils.bool2Visibility(answer, answerVisible);
        PgViewUtils.bool2Visibility(closeAnswer, answerVisible);
    }

    /**
     * Maps votes 1 to 5 onto the matching rating label resource; any other value returns null.
     */
    private static String voteToRatingString(Context ctx, Review review) {
        String rating = null;
        switch (review.getVote()) {
            case 1:
                rating = ctx.getResources().getString(it.seat.mobile.pg.shared.R.string.rating1);
                break;
            case 2:
                rating = ctx.getResources().getString(it.seat.mobile.pg.shared.R.string.rating2);
                break;
            case 3:
                rating = ctx.getResources().getString(it.seat.mobile.pg.shared.R.string.rating3);
                break;
            case 4:
                rating = ctx.getResources().getString(it.seat.mobile.pg.shared.R.string.rating4);
                break;
            case 5:
                rating = ctx.getResources().getString(it.seat.mobile.pg.shared.R.string.rating5);
                break;
            default:
                break;
        }
        return rating;
    }
}
