/*
 * Wraps one Review as a recycler-view item bound to the widget_review layout, along with two UI
 * flags the caller sets: whether the answer is shown and whether a thumbs-up request is in
 * progress. toString reads the review's username, so it needs a non-null review.
 */
package it.seat.mobile.pg.review.vm;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.multitypeadapter.RvBindableVm;
import it.evrelio.mobile.core.model.Review;

public class ReviewVm implements RvBindableVm {
  private Review review;
  private boolean isAnswerVisible;
  private boolean isLoadingThumbsUp;


  public ReviewVm(Review review) {
    this.review = review;
  }

  @Override
  public int getType() {
    return R.layout.widget_review;
  }

  public Review getReview() {
    return review;
  }

  public void setAnswerVisible(boolean answerVisible) {
    this.isAnswerVisible = answerVisible;
  }

  public boolean isAnswerVisible() {
    return isAnswerVisible;
  }


  public void setIsLoadingThumbsUp(boolean isLoadingThumbsUp) {
    this.isLoadingThumbsUp = isLoadingThumbsUp;
  }

  public boolean isLoadingThumbsUp() {
    return isLoadingThumbsUp;
  }

  @Override
  public String toString() {
    return "ReviewVm{" +
        "review=" + review.getUsername() +
        ", isAnswerVisible=" + isAnswerVisible +
        ", isLoadingThumbsUp=" + isLoadingThumbsUp +
        '}';
  }

  /**
   * Results a thumbs-up attempt can report: accepted, already given, or a network failure.
   */
  public enum ThumbsUpOutcome {
    SUCCESS,
    ALREADY_DONE,
    NET_ERROR
  }

}
