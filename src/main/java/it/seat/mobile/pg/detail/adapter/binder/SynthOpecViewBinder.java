/*
 * Binds a FullResult listing to a result card in a multi-type RecyclerView adapter. The binder's
 * type is its layout id. The holder looks up its views once and fills them on each bind, showing
 * or hiding the optional subname, category and logo.
 */
package it.seat.mobile.pg.detail.adapter.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;
import com.squareup.picasso.Picasso;

import it.seat.mobile.multitypeadapter.RvVmAdapter;
import it.seat.mobile.multitypeadapter.RvVmViewBinder;
import it.seat.mobile.pg.detail.vm.SynthOpecVm;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;

public class SynthOpecViewBinder extends RvVmViewBinder<View, SynthOpecVm> {

    @Override
    public int getType() {
        // The layout resource id doubles as the view type, so it is also the layout
        // createViewHolder inflates.
        return R.layout.component_detail_result;
    }

    @Override
    public RvVmAdapter.VmViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(getType(), parent, false);
        return new SynthOpecVh(view);
    }

    /**
     * Caches the card's child views so that bind does not repeat the lookups.
     */
    private static class SynthOpecVh extends RvVmAdapter.VmViewHolder<View, SynthOpecVm> {


        private final TextView name;
        private final TextView address;
        private final TextView subname;
        private final TextView category;
        private final ImageView logo;

        public SynthOpecVh(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            subname = (TextView) view.findViewById(R.id.subname);
            category = (TextView) view.findViewById(R.id.category);
            logo = (ImageView) view.findViewById(R.id.logo);
        }

        @Override
        public void bind(SynthOpecVm vm) {
            FullResult detail = vm.detail;
            name.setText(detail.getName());
            address.setText(ModelUtils.formatAddress(detail.getAddress(), detail.getZip(), detail.getCity(), detail.getProvince(), false));
            // Visibility is set on every bind, both shown and hidden, because recycled holders may
            // still show a previous listing's state.
            boolean showSubname = detail.getSubname() != null;

            PgViewUtils.bool2Visibility(subname, showSubname);
            if (showSubname)
                subname.setText(detail.getSubname());
            boolean showCategory = detail.getCategory() != null;
            PgViewUtils.bool2Visibility(category, showCategory);
            if (showCategory)
                category.setText(detail.getCategory().getDescription());
            // the logo is shown only for priority or mobile-top listings that have one
            boolean showLogo = (detail.isPriority() || detail.isMobileTop()) && Utils.isNotEmpty(detail.getLogo());
            PgViewUtils.bool2Visibility(logo, showLogo);
            if (showLogo) {
                // The logo is loaded asynchronously with Picasso, using the card view's context.
                Picasso.with(getView().getContext()).load(detail.getLogo()).into(logo);
            }
        }
    }
}
