/*
 * Handles the actions raised by the review widgets for one listing: reporting abuse through an
 * Abuse dialog, sharing, voting a review useful, and opening the write-review or all-reviews
 * screens. It holds the UI context and the listing detail; onViewDestroy clears the context, after
 * which the actions gated by isValid do nothing. The useful vote sends the user to login when no
 * user is set; otherwise it builds a thumbs-up request, processes it in the background and hands
 * the observable review to ReviewThumbsUpTask for the result. The abuse dialog reports back
 * through onRequestCompleted, which shows a toast.
 */
package it.seat.mobile.pg.review.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.LoginActivity;
import com.lorrinor.paginegialle.dream.model.ObservableField;
import com.lorrinor.paginegialle.dream.utils.Abuse;
import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import it.seat.mobile.pg.review.ReviewsActivity;
import it.seat.mobile.pg.review.vm.ReviewVm;
import it.seat.mobile.pg.shared.R;
import it.seat.mobile.pg.writereview.WriteReviewActivity;
import it.evrelio.core.login.UserManager;
import it.evrelio.core.mypg.MYPGManager;
import it.evrelio.core.shiny.ShinyConstants;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Review;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.service.Utils;

/**
 * Generic review action listener
 */
public class ReviewActionPresenter implements Abuse.AbuseListener,
        OnReviewActionListener, OnSyntheticReviewActionsListener {

    /**
     * Not final because onViewDestroy clears it; isValid and onRequestCompleted check it for null
     * before use.
     */
    private Context mUiCtx;
    private final FullResult mDetail;

    public ReviewActionPresenter(Context uiContext, FullResult detail) {
        mUiCtx = uiContext;
        mDetail = detail;
    }

    @Override
    public void onViewDestroy() {
        mUiCtx = null;
    }

    @Override
    public void onReportAbuse(Review review) {
        if (isValid()) {
            new Abuse(mUiCtx, review, ShinyConstants.pagForResult(getDetail()))
                    .listener(this).showDialog();
        }
    }

    @Override
    public void onShareReview(Review r) {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                .detail(getDetail()).action("CONDIVIDI_CM").build());
        IntentUtils.startGenericShareIntent(mUiCtx, r.getTitle(), r.getText());
    }

    @Override
    public void onIsItUseful(ObservableField<ReviewVm> reviewObsVm) {
        if (isValid()) {
            User user = UserManager.getInstance().getUser();
            // With no logged-in user the vote cannot be sent, so the login screen is opened and
            // this vote is not retried afterwards.
            if (Utils.isEmpty(user)) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                mUiCtx.startActivity(intent);
                return;
            }

            Request r = MYPGManager.getInstance().getThumbsUpRequest(reviewObsVm.getData().getReview());
            BackgroundParseMwrapper<Response> mwrapper = new BackgroundParseMwrapper<>(Response.class);
            // The listener is attached only when process returns non-null; otherwise the review
            // never enters the loading state.
            if (mwrapper.process(r) != null) {
                mwrapper.addListener(new ReviewThumbsUpTask(reviewObsVm));
            }
        }
    }

    @Override
    public void onGotoWriteReview() {
        if (isValid()) {
            Intent intent = WriteReviewActivity.getStartIntent(getContext(), mDetail);
            mUiCtx.startActivity(intent);
        }
    }

    @Override
    public void onGotoAllReview() {
        if (isValid()) {
            Intent intent = new Intent(getContext(), ReviewsActivity.class);
            intent.putExtra("ListingOnMapActivity.result", mDetail);
            mUiCtx.startActivity(intent);
            // The COMMENTI tracking event sits inside the isValid check, so it is sent only when
            // the navigation was actually started.
            ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                    .detail(mDetail).action("COMMENTI").build());
        }
    }

    @Override
    public void onRequestCompleted(boolean success) {
        // The abuse request can finish after onViewDestroy has cleared the context; this check
        // skips the toast in that case.
        if (getContext() != null) {
            if (success) {
                Toast.makeText(getContext(), getContext().getString(R.string.notify_abuse_done), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Gate for the actions that need both a live context and a listing: false once the view is
     * destroyed or when no detail was given.
     */
    private boolean isValid() {
        return (mUiCtx != null && mDetail != null);
    }

    private FullResult getDetail() {
        return mDetail;
    }

    private Context getContext() {
        return mUiCtx;
    }
}
