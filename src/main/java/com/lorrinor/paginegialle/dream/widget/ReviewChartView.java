/*
 * Draws a vote histogram for a list of reviews: one row per label in rating_array, highest vote
 * first, each row with a count and a progress bar scaled to the total number of reviews.
 * setComments stores the list and installs a fresh ReviewChartViewAdapter. The adapter's
 * setComments tallies the votes into ChartModel rows, which ReviewChartViewHolder binds. The
 * layout editor gets a three-review sample instead of real data.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.mobile.core.model.Review;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewChartView extends FrameLayout {

    private RecyclerView recyclerView;
    /**
     * Kept only for getComments; each adapter holds its own reference.
     */
    private List<Review> comments;

    public ReviewChartView(Context context) {
        super(context);
        prepareView();
    }

    public ReviewChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView();
    }

    public ReviewChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReviewChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepareView();
    }

    private void prepareView() {
        // Inflated without attaching so it can be added with explicit match-parent params.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.component_review_chart, this, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.chart_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The starting adapter has no model, so it shows no rows until setComments runs.
        recyclerView.setAdapter(new ReviewChartViewAdapter(getContext()));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(root, layoutParams);

        if(isInEditMode()){
            setDummyComments();
        }
    }

    public List<Review> getComments() {
        return comments;
    }

    public void setComments(List<Review> commentList) {
        this.comments = commentList;
        // A new adapter rebuilds every row; a null list gives an adapter with no rows.
        recyclerView.setAdapter(new ReviewChartViewAdapter(getContext(), comments));
        requestLayout();
        invalidate();
    }

    /**
     * Sample data for the layout editor: two votes of 2 and one of 3.
     */
    private void setDummyComments(){
        List<Review> commentList = new ArrayList<>();

        Review comment = new Review();
        comment.setVote(2);
        commentList.add(comment);


        comment = new Review();
        comment.setVote(2);
        commentList.add(comment);


        comment = new Review();
        comment.setVote(3);
        commentList.add(comment);

        setComments(commentList);
    }
    /**
     * One histogram row: the label, the number of reviews with that vote, and that number as "(n)"
     * text.
     */
    private class ChartModel {

        private String title;
        private Integer progress;
        private String num;

        public ChartModel(String title, Integer progress, String num) {
            this.title = title;
            this.progress = progress;
            this.num = num;
        }

        public String getTitle() {
            return title;
        }

        public Integer getProgress() {
            return progress;
        }

        public String getNum() {
            return num;
        }
    }

    private class ReviewChartViewAdapter extends RecyclerView.Adapter<ReviewChartViewHolder>{

        private Context context;

        private List<ChartModel> model;
        private List<Review> comments;
        /**
         * Total number of reviews, used as the maximum of every bar.
         */
        private Integer max;

        public ReviewChartViewAdapter(Context context) {
            this.context = context;
            comments = Collections.emptyList();
        }

        public ReviewChartViewAdapter(Context context, List<Review> comments) {
            this.context = context;
            setComments(comments);
        }

        @Override
        public ReviewChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.component_review_chart_item, parent, false);
            return new ReviewChartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewChartViewHolder holder, int position) {
            holder.bind(model.get(position), max);
        }

        @Override
        public int getItemCount() {
            // Counts rating labels, not reviews, once a model exists.
            return comments == null || model ==null ? 0 : model.size();
        }

        public void setComments(List<Review> comments) {
            this.comments = comments;
            if(this.comments != null){
                model = buildModel(this.comments);
                max = findMaxValue();
            } else {
                model = null;
            }
        }

        /**
         * Bars show each vote's share of all reviews: with two of three reviews voting 2, that bar
         * stands at 2 of 3.
         */
        private int findMaxValue(){
            return comments.size();
        }

        private List<ChartModel> buildModel(List<Review> commentList){
            List<ChartModel> chartModels = new ArrayList<>(5);

            Map<Integer, Integer> counts = new HashMap<>(5);

            // Tallies reviews per vote; votes 2, 2 and 3 give {2=2, 3=1}.
            for(Review comment: commentList){
                Integer previousCount = counts.get(comment.getVote());
                if(previousCount==null){
                    previousCount = 0;
                }
                counts.put(comment.getVote(), ++previousCount);
            }

            String[] ratingList = context.getResources().getStringArray(R.array.rating_array);

            // Label i stands for vote i + 1, and walking from the last label puts the highest vote
            // on top. Votes outside 1 to the label count get no row but still count toward the
            // maximum.
            for(int i = ratingList.length-1; i > -1 ; i--){
                chartModels.add(buildModelItem(ratingList[i], counts, i+1));
            }

            return chartModels;
        }

        private ChartModel buildModelItem(String label, Map<Integer, Integer> count, Integer index){
            ChartModel chartModel;

            // A vote nobody gave becomes a row with 0 and "(0)".
            Integer value = count.get(index);
            if(value != null){
                chartModel = new ChartModel(label, value, String.format("(%d)", value));
            } else {
                chartModel = new ChartModel(label, 0, String.format("(%d)", 0));
            }

            return  chartModel;
        }
    }

    private class ReviewChartViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ProgressBar progress;
        private TextView number;

        public ReviewChartViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.review_item_title);
            progress = (ProgressBar)itemView.findViewById(R.id.review_item_progress);
            number = (TextView)itemView.findViewById(R.id.review_item_num);
        }

        /**
         * Max is set before progress because ProgressBar clamps progress to its current max.
         */
        public void bind(ChartModel chartModel, int max) {
            title.setText(chartModel.getTitle());
            number.setText(chartModel.getNum());
            progress.setMax(max);
            progress.setProgress(chartModel.getProgress());

        }
    }
}
