/*
 * Holds a FullResult for a RecyclerView row. getType returns the component_detail_result layout id
 * as the row's type, the same for every instance.
 */
package it.seat.mobile.pg.detail.vm;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.multitypeadapter.RvBindableVm;
import it.evrelio.mobile.core.model.FullResult;

public class SynthOpecVm implements RvBindableVm {

    public final FullResult detail;

    public SynthOpecVm(FullResult detail) {

        this.detail = detail;
    }

    @Override
    public final int getType() {
        return R.layout.component_detail_result;
    }
}
