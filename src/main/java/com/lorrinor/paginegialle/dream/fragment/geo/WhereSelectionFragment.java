/*
 * Lets the user pick where to search, and hands that pick as a GeoTarget to the host activity when
 * the host implements OnTargetSelected. The current-location button gives a GeoTargetCurrLoc. A
 * typed place or a tapped recent one gives a GeoTargetAddr. A confirmed drawn area gives a
 * GeoTargetArea. Recent places are loaded asynchronously into mRecentPositions and the list
 * adapter, and a typed place is stored back at their head. The map panel stays hidden until the
 * draw button is pressed, and the map's pause and resume are forwarded only while that panel is
 * visible.
 */
package com.lorrinor.paginegialle.dream.fragment.geo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrinor.paginegialle.dream.OnTargetSelected;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetAddr;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetArea;
import com.lorrinor.paginegialle.dream.model.geo.GeoTargetCurrLoc;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentContent;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentLocations;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import java.util.ArrayList;
import java.util.List;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.view.ACPositionTextView;
import it.seat.android.opengl.map.CameraUpdateFactory;
import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.MapsInitializer;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.seat.mapdrawarea.widget.SeatMapDrawAreaLayout;

/**
 * Where to search: the current place, a place typed or one of the recent ones, or (unless only a
 * position may be chosen) an area drawn on the map. The choice goes to the host's
 * OnTargetSelected; the typed places join the recent ones.
 */
public class WhereSelectionFragment extends Fragment implements ACPositionTextView.OnPositionListener,
        AdapterView.OnItemClickListener, SeatMapDrawAreaLayout.OnAreaListener,
        LoadRecentContent.LoadRecentContentListener<List<Position>>, View.OnClickListener {

    /**
     * Cap on the recent places stored when a place is typed, with the new place counted.
     */
    private static final int MAX_RECENT_LOCATIONS = 10;

    private final LoadRecentLocations mRecents = new LoadRecentLocations();
    /**
     * Kept in the same order as the adapter's labels, so a row index picks its Position directly.
     * It stays empty until the loader answers.
     */
    private List<Position> mRecentPositions = new ArrayList<>();
    private ArrayAdapter<String> mRecentsAdapter;
    private View mAreaPanel;
    private MapView mMapView;
    private SeatMapDrawAreaLayout mDrawLayout;

    /**
     * The extras are copied into a new Bundle, so later changes to the caller's bundle don't reach
     * the arguments. With null extras the arguments are empty, and the position-mode flag then
     * reads false.
     */
    public static WhereSelectionFragment newInstance(Bundle extras, boolean inDrawer) {
        WhereSelectionFragment f = new WhereSelectionFragment();
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map library is initialized before the layout holding the MapView is inflated.
        MapsInitializer.initialize(getContext().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_where_selection, container, false);
        ((ACPositionTextView) view.findViewById(R.id.where_input)).setOnPositionListener(this);
        view.findViewById(R.id.where_current_location).setOnClickListener(this);
        View drawArea = view.findViewById(R.id.where_draw_area);
        drawArea.setOnClickListener(this);
        // In position mode only a point may be chosen, so the button that opens area drawing is
        // hidden.
        drawArea.setVisibility(getArguments().getBoolean("WhereSelectionActivity.positionmode") ? View.GONE : View.VISIBLE);

        mRecentsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView recents = (ListView) view.findViewById(R.id.where_recents);
        recents.setAdapter(mRecentsAdapter);
        recents.setOnItemClickListener(this);
        // The listener is set before load starts, so the loaded list reaches onContentLoaded.
        mRecents.setListener(this);
        mRecents.load();

        mAreaPanel = view.findViewById(R.id.where_area_panel);
        mMapView = (MapView) view.findViewById(R.id.where_map);
        mDrawLayout = (SeatMapDrawAreaLayout) view.findViewById(R.id.where_draw);
        mDrawLayout.setOnAreaListener(this);
        return view;
    }

    @Override
    public void onPause() {
        // The map is resumed only when the panel opens in onClick, so pause and resume are
        // forwarded here just while the panel shows.
        if (mAreaPanel.getVisibility() == View.VISIBLE) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAreaPanel.getVisibility() == View.VISIBLE) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the fragment from the loader, so a load ending after the view is gone doesn't
        // call back into it.
        mRecents.setListener(null);
        super.onDestroyView();
    }

    /**
     * Back first closes the map of the area; otherwise the host handles it.
     */
    public boolean onBackPressed() {
        // The null check covers a back press that comes before onCreateView has run.
        if (mAreaPanel != null && mAreaPanel.getVisibility() == View.VISIBLE) {
            mMapView.onPause();
            mAreaPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void select(GeoTarget target) {
        // If the host doesn't implement OnTargetSelected, the target is dropped without notice.
        if (getActivity() instanceof OnTargetSelected) {
            ((OnTargetSelected) getActivity()).onTargetSelected(target);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.where_current_location) {
            // The position is read when the button is clicked, not when the fragment is created.
            select(new GeoTargetCurrLoc(MyLocation.getInstance().getPosition()));
        } else if (v.getId() == R.id.where_draw_area) {
            // the drawing view gets its canvas once laid out, and only then takes the map
            mDrawLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // Removed before acting, so the map is handed over only once for each layout
                    // after the button is pressed.
                    view.removeOnLayoutChangeListener(this);
                    mDrawLayout.setSeatMap(mMapView.getMap());
                }
            });
            // The panel is shown and the map resumed before the camera is moved.
            mAreaPanel.setVisibility(View.VISIBLE);
            mMapView.onResume();
            android.location.Location here = MyLocation.getInstance().getLocation();
            // With no known location, the camera keeps its previous place.
            if (here != null) {
                // Converts the location to UTM in the European zone and centres the camera there
                // at zoom 12.
                mMapView.getMap().moveCamera(CameraUpdateFactory.newUtmZoom(ProjectionConversion.LLtoUTM(
                        new LatLng(here.getLatitude(), here.getLongitude()), SeatMap.EUROPE_UTM_ZONE), 12f));
            }
        }
    }

    // typed place

    @Override
    public void onPositionLoading(boolean loading) {
    }

    @Override
    public void onPositionSelected(Position position) {
        // Builds the new recent list with the chosen place first, then older places whose full
        // address differs, up to MAX_RECENT_LOCATIONS. For example, with ten older places of which
        // one has the same address, the new place is followed by the other nine. With ten
        // different older places, the tenth is dropped.
        List<Position> recents = new ArrayList<>();
        recents.add(position);
        for (Position p : mRecentPositions) {
            if (recents.size() < MAX_RECENT_LOCATIONS && !label(p).equals(label(position))) {
                recents.add(p);
            }
        }
        // The recent list is stored before the target goes to the host.
        mRecents.store(recents);
        select(new GeoTargetAddr(position));
    }

    // recent places

    private String label(Position position) {
        // Two positions count as the same recent place when these labels are equal.
        return WhereView.getFullAddress(getContext(), position);
    }

    @Override
    public void onContentLoaded(List<Position> result) {
        // Copied, so changes to the loader's list can't shift row indexes away from the adapter's
        // labels.
        mRecentPositions = new ArrayList<>(result);
        // Covers an answer that arrives while no list adapter exists; the positions are still
        // kept.
        if (mRecentsAdapter != null) {
            mRecentsAdapter.clear();
            for (Position p : mRecentPositions) {
                mRecentsAdapter.add(label(p));
            }
        }
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public void onLoadingStop() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index matches mRecentPositions because onContentLoaded adds the labels in that
        // order.
        select(new GeoTargetAddr(mRecentPositions.get(position)));
    }

    // area drawn on the map

    @Override
    public void onAreaConfirmed(List<LatLng> result) {
        // Closes the panel the same way a back press does, then hands the area to the host.
        mMapView.onPause();
        mAreaPanel.setVisibility(View.GONE);
        select(new GeoTargetArea(result));
    }

    @Override
    public void onWaitingInput() {
    }

    @Override
    public void setDrawingModeCamera(SeatMap.CancelableCallback callback) {
        // The callback runs at once, so the drawing view goes on with no camera move.
        callback.onFinish();
    }
}
