/*
 * Recycler-view item holding a FullResult and binding it to the synthetic review actions layout;
 * getType is final, so subclasses keep that layout.
 */
package it.seat.mobile.pg.review.vm;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.multitypeadapter.RvBindableVm;
import it.evrelio.mobile.core.model.FullResult;

public class SynthReviewsVm implements RvBindableVm {

  public final FullResult detail;

  public SynthReviewsVm(FullResult detail) {
    this.detail = detail;
  }

  @Override
  public final int getType() {
    return R.layout.widget_synthetic_review_actions;
  }
}
