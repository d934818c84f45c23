/*
 * Shows a three-column grid of estimate categories inside a ViewAnimator: child 1 is displayed
 * until data arrives and child 0 afterwards. After inflation the view calls the task's process
 * method and registers as its listener when that returns non-null; onTaskCompleted then fills the
 * adapter and switches children. The listener is also added on window attach and removed on
 * detach. A null result goes to onTaskFailed, which does nothing, so child 1 stays shown.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.estimates.EstimateCategoryAdapter;
import it.seat.mobile.pg.estimates.OptionVm;
import it.seat.mobile.pg.estimates.task.RequestEstimateCategoriesTask;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Request;

import java.util.List;

public class RequestEstimateMenuView
        extends ViewAnimator implements GenericTaskListener<List<OptionVm>>{

    private RecyclerView mRecyclerView;
    private RequestEstimateCategoriesTask mServer;
    private EstimateCategoryAdapter mEstimateCategoryAdapter;

    public interface OnChildClickListener{
        void onClick(String parentTile);
    }

    public RequestEstimateMenuView(Context context) {
        super(context);
        prepareView();
    }

    public RequestEstimateMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView();
    }

    /**
     * The task and the adapter are built in the constructors so they exist before onFinishInflate
     * and attach use them.
     */
    private void prepareView() {
        mServer = new RequestEstimateCategoriesTask();
        mEstimateCategoryAdapter = new EstimateCategoryAdapter(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The RecyclerView must be among the inflated children, and it can only be found once
        // inflation has finished.
        mRecyclerView = (RecyclerView) findViewById(R.id.estimate_categories);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setAdapter(mEstimateCategoryAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        setDisplayedChild(1);

        //download response
        downloadResponse(new Request("estimate/options"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterServer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerServer();
    }

    private void unregisterServer(){
        if(mServer != null) {
            mServer.removeListener(this);
        }
    }

    private void registerServer(){
        if(mServer != null) {
            mServer.addListener(this);
        }
    }

    private void downloadResponse(Request request){
        // Only null-checks the result; the request is never handed to the task and is used only
        // for the failure callback.
        Object response = mServer.process();
        if(response != null){
            registerServer();
        } else {
            onTaskFailed(request);
        }
    }
    @Override
    public void onTaskCompleted(Request request, List<OptionVm> estimateCategories) {
        // Replaces the adapter's data, then reveals the grid.
        mEstimateCategoryAdapter.setData(estimateCategories);
        setDisplayedChild(0);
    }

    @Override
    public void onTaskFailed(Request request) {

        //do nothing
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        mEstimateCategoryAdapter.setOnChildClickListener(onChildClickListener);
    }
}
