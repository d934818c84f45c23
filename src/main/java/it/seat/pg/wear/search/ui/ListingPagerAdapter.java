/*
 * Backs a wearable grid pager that shows search results one row per result, plus a final row that
 * offers to continue the search on the phone. Each result row has four pages: a detail card, a
 * call action, a navigate action and an "open detail on phone" action. The continue row has a
 * single page. Action buttons carry their row index as a tag, so the shared click listeners look
 * the result up through getItem and pass it to the OnViewActionListener. setData must be called
 * before any cells are built; until then the grid has no rows.
 */
package it.seat.pg.wear.search.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.wearable.view.ActionPage;
import android.support.wearable.view.CardScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.shared.OpeningsTextView;
import it.seat.pg.wear.location.model.WearLocationManager;
import it.seat.pg.wear.search.model.engines.RemoteDAO;
import it.seat.pg.wear.ui.widget.WristNavigableGridViewPager;
import it.evrelio.core.utils.Strings;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.List;

/**
 * Row kinds and column kinds share these constants. TYPE_CONTINUE marks the trailing "go to phone"
 * row, and getColType also returns -1 for unknown columns.
 */
public class ListingPagerAdapter extends WristNavigableGridViewPager.WristNavigableGridPagerAdapter {
    private static final int TYPE_RESULT = 0;
    private static final int TYPE_CALL = 1;
    private static final int TYPE_NAV = 2;
    private static final int TYPE_GENREQ = 3;
    private static final int TYPE_CONTINUE = -1;
    private final LayoutInflater mInflater;
    private final Context mContext;
    OnViewActionListener mActionListener;
    private List<FullResult> mData;

    private final ColorDrawable mActionBg;
    Request mRequest;


    /**
     * Call action. The button tag holds the row index set in inflateView, and the row's first
     * phone is the one dialled.
     */
    private View.OnClickListener mActionCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer rowPos = (Integer) v.getTag();
            final FullResult itemAtRow = getItem(rowPos);
            // Uses the first phone; a result with no phones does nothing here.
            if (Utils.isEmpty(itemAtRow.getPhones())) {
                return;
            }
            mActionListener.onClickCall(itemAtRow.getPhones().get(0));
        }
    };

    /**
     * Passes the request stored by setData, after RemoteDAO.unlimitRequest is applied to it, so
     * the phone continues the same search that produced this listing.
     */
    private View.OnClickListener mActionContinueOnPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RemoteDAO.unlimitRequest(mRequest);
            mActionListener.onClickContinueSearchOnPhone(mRequest);
        }
    };

    /**
     * Builds a detail request for the tapped row's result and hands it to the listener to open on
     * the phone.
     */
    private View.OnClickListener mActionDetailOnPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer rowPos = (Integer) v.getTag();
            final FullResult itemAtRow = getItem(rowPos);
            final Request req = RemoteDAO.getDetailRequest(itemAtRow);
            mActionListener.onClickOpenDetailOnPhone(req);
        }
    };
    private View.OnClickListener mActionNavigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer rowPos = (Integer) v.getTag();
            final FullResult itemAtRow = getItem(rowPos);
            mActionListener.onClickNavigate(itemAtRow);
        }
    };

    /**
     * The black ColorDrawable is built once and shared as the background of every action page.
     */
    public ListingPagerAdapter(Context ctx, OnViewActionListener actionListener) {
        mContext = ctx;
        mActionListener = actionListener;

        mInflater = LayoutInflater.from(ctx);
        mActionBg = new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.black));
    }

    /**
     * Keeps the originating request for the continue page and replaces the list before notifying
     * the pager. Passing null data empties the grid, because getRowCount returns 0.
     */
    public void setData(Request originatingRequest, List<FullResult> data) {
        mRequest = originatingRequest;
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null when no data is set. Otherwise row must be a valid list index, so the trailing
     * continue row (index size) must never reach here.
     */
    FullResult getItem(int row) {
        return mData != null ? mData.get(row) : null;
    }

    /**
     * Retrieve the item type given the position of the item to be displayed
     *
     * @param row
     * @return the type of the item in the specified row
     */
    private int getItemType(int row) {
        // The last row index is mData.size(), which has no result. It is caught first, so getItem
        // is only reached for real results. For example, with 3 results, rows 0 to 2 are results
        // and row 3 is the continue page.
        int itemType = TYPE_CONTINUE;
        if (row >= getRowCount() - 1) { // last screen is "go to phone"
            itemType = TYPE_CONTINUE;
        } else {
            FullResult item = getItem(row);
            // A result counts as "navigate" when isGc() is true or isGCM holds. This is checked
            // before isMobileTop, so a result matching both cases is a NAV row.
            if (item.isGc() || isGCM(item)) {
                itemType = TYPE_NAV;
            } else if (item.isMobileTop()) {
                itemType = TYPE_CALL;
            } else {
                itemType = TYPE_RESULT;
            }
        }
        return itemType;
    }

    /**
     * True only when the flag is non-null and true and the GcTopM value is not empty. The null
     * check avoids unboxing a null Boolean.
     */
    public static boolean isGCM(FullResult result) {
        return result.getIsGcTopM() != null && result.getIsGcTopM() && Utils.isNotEmpty(result.getGcTopM());
    }

    /**
     * For any result-type row, columns map the same way: 0 is the card, 1 is call, 2 is navigate
     * and 3 is detail on phone. The continue row and any column beyond 3 give -1.
     */
    private int getColType(int itemType, int col) {
        switch (itemType) {
            case TYPE_RESULT:
            case TYPE_CALL:
            case TYPE_NAV:
                switch (col) {
                    case 0:
                        return TYPE_RESULT;
                    case 1:
                        return TYPE_CALL;
                    case 2:
                        return TYPE_NAV;
                    case 3:
                        return TYPE_GENREQ;
                    default:
                        return -1;
                }
        }

        return -1;
    }

    @Override
    public int getRowCount() {
        // The extra row is the continue page. With no data set there are no rows at all, not even
        // that page.
        return mData != null ? mData.size() + 1 : 0; // + 1 to display a page at the end of the list
    }

    @Override
    public int getColumnCount(int row) {
        // Every result row has 4 columns, matching getColType. The continue row has only 1 column.
        switch (getItemType(row)) {
            case TYPE_RESULT:
            case TYPE_CALL:
            case TYPE_NAV:
                return 4;
        }
        return 1;
    }

    @Override
    public View instantiateCellView(ViewGroup viewGroup, int row, int col) {
        // No cells are built before setData. The inflated view is added to the container here and
        // removed in destroyItem.
        if (mData == null) return null;

        View type = inflateView(viewGroup, row, col);

        viewGroup.addView(type);
        return type;

    }

    private View inflateView(ViewGroup viewGroup, int row, int col) {
        View type;
        // The default branch handles all result rows. Each action button gets the row index as its
        // tag so the shared listeners can resolve the item. A column with no mapping yields a null
        // view.
        switch (getItemType(row)) {
            default:
                FullResult item = getItem(row);
                int colType = getColType(getItemType(row), col);
                switch (colType) {
                    case TYPE_RESULT:
                        type = bindResultToCard(viewGroup, item);
                        break;
                    case TYPE_CALL:
                        type = bindActionCall(viewGroup);
                        ((ActionPage) type).getButton().setOnClickListener(mActionCallListener);
                        ((ActionPage) type).getButton().setTag(row);
                        break;
                    case TYPE_NAV:
                        type = bindActionNav(viewGroup);
                        ((ActionPage) type).getButton().setOnClickListener(mActionNavigateListener);
                        ((ActionPage) type).getButton().setTag(row);
                        break;
                    case TYPE_GENREQ:
                        type = mInflater.inflate(R.layout.grid_action, viewGroup, false);

                        ((ActionPage) type).getButton().setOnClickListener(mActionDetailOnPhone);
                        ((ActionPage) type).getButton().setTag(row);
                        break;
                    default:
                        type = null;
                        break;
                }
                break;
            case TYPE_CONTINUE:
                type = mInflater.inflate(R.layout.grid_action, viewGroup, false);
                ((ActionPage) type).setText(mContext.getString(it.seat.mobile.pg.shared.R.string.listing_enlarge));
                ((ActionPage) type).getButton().setOnClickListener(mActionContinueOnPhone);
                ((ActionPage) type).getButton().setTag(row);

                break;
        }
        return type;
    }

    private ActionPage bindActionNav(ViewGroup viewGroup) {

        ActionPage navPage =
                (ActionPage) mInflater.inflate(R.layout.grid_action, viewGroup, false);

        navPage.setText(getActionGridText(mContext, R.string.pg_wear_action_navigate));
        navPage.setImageResource(R.drawable.ic_action_nav);

        return navPage;
    }

    private ActionPage bindActionCall(ViewGroup viewGroup) {

        ActionPage callPage =
                (ActionPage) mInflater.inflate(R.layout.grid_action, viewGroup, false);

        callPage.setText(getActionGridText(mContext, R.string.pg_wear_action_call));
        callPage.setImageResource(R.drawable.ic_action_call);

        return callPage;
    }

    private CardScrollView bindResultToCard(ViewGroup viewGroup, final FullResult item) {

        CardScrollView cardScroll =
                (CardScrollView) mInflater.inflate(R.layout.grid_result, viewGroup, false);

        cardScroll.setCardGravity(Gravity.BOTTOM);

        TextView categView = (TextView) cardScroll.findViewById(R.id.result_category);
        TextView distanceView = (TextView) cardScroll.findViewById(R.id.result_distance);
        RatingBar ratingView = (RatingBar) cardScroll.findViewById(R.id.result_rating);
        TextView titleView = (TextView) cardScroll.findViewById(R.id.result_title);
        OpeningsTextView openingView = (OpeningsTextView) cardScroll.findViewById(R.id.result_opening_status);

        titleView.setText(item.getName());

        if (item.getCategory() != null) {
            String categName = item.getCategory().getDescription();
            categView.setText(categName);
        }

        // Prefers a distance computed from the device's last known position, passing longitude
        // before latitude as floats. It falls back to the distance stored on the result when no
        // location is known yet.
        Location lastDeviceLocation = WearLocationManager.getInstance().getLastLocation();
        int distance;
        if (lastDeviceLocation != null) {
            distance = item.getDistanceFrom((float) lastDeviceLocation.getLongitude(), (float) lastDeviceLocation.getLatitude());
        } else {
            distance = item.getDistance();
        }
        distanceView.setText(Utils.formatDistance(distance, null));

        // The opening status line and the rating are hidden with GONE rather than left empty, so
        // the card collapses when data is missing. The rating shows only when an average above 0
        // exists.
        if (openingView.hasValidOpenings(item.getOpenings())) {
            openingView.bindOpenings(item.getOpenings());
            openingView.setVisibility(View.VISIBLE);
        } else {
            openingView.setVisibility(View.GONE);
        }

        if (item.getComments() != null && item.getComments().getAverage() > 0) {
            ratingView.setRating(item.getComments().getAverage());
            ratingView.setVisibility(View.VISIBLE);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        return cardScroll;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int row, int column, Object object) {
        // The object is the view returned by instantiateCellView, so the object itself is removed
        // and compared in isViewFromObject.
        viewGroup.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Drawable getBackgroundForPage(int row, int column) {
        // On CALL and NAV rows, the card column uses the pager's default background and the call
        // and nav columns use black. The detail column falls through to the continue case and also
        // gets black. TYPE_RESULT rows and the continue row get black on every page.
        switch (getItemType(row)) {
            case TYPE_CALL:
            case TYPE_NAV:
                switch (getColType(getItemType(row), column)) {
                    case TYPE_CALL:
                    case TYPE_NAV:
                        return mActionBg;
                    case TYPE_RESULT:
                        return super.getBackgroundForPage(row, column);
                }
            case TYPE_CONTINUE:
                return mActionBg;
        }
        return mActionBg;
    }

    private static String getActionGridText(Context ctx, int stringRes) {
        // Newlines are removed and the text is lowercased before Strings.capitalize. For example,
        // "NAVIGATE" becomes "navigate" before capitalizing, so grid labels fit on one line.
        String s = ctx.getString(stringRes).replace("\n", "").toLowerCase();

        return Strings.capitalize(s);
    }

    /**
     * Implemented by the hosting screen; each method receives what the tapped page resolved from
     * its row.
     */
    public interface OnViewActionListener {
        void onClickContinueSearchOnPhone(Request currentRequest);

        void onClickOpenDetailOnPhone(Request targetRequest);

        void onClickNavigate(FullResult result);

        void onClickCall(Phone phone);
    }
}
