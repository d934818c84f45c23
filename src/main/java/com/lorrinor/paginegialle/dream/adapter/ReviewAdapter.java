/*
 * Lists reviews, either for one business (detail) or, when isMyPgArea is set, the user's own
 * reviews. In that mode rows show the reviewed business and a status icon instead of the reviewer
 * name. An empty or null list yields a single placeholder row. Share and report controls carry
 * their row position as a tag and send clicks to onClick, which either builds a plain-text share
 * intent or opens an Abuse dialog.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.utils.Abuse;
import com.squareup.picasso.Picasso;

import it.evrelio.core.shiny.ShinyConstants;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Review;
import it.evrelio.mobile.core.service.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReviewAdapter extends ArrayAdapter<Review> implements View.OnClickListener {
    /**
     * Day/month/year with zero padding, used both on rows and in shared text.
     */
    private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private FullResult detail;
    private PGActivity activity;
    private boolean isMyPgArea = false;
    private int reviewLayout = R.layout.widget_review;
    /**
     * The same list handed to ArrayAdapter, kept here so the count and view type can check for
     * empty.
     */
    private List<Review> comments;

    public ReviewAdapter(PGActivity activity, int resource, ArrayList<Review> comments, FullResult detail, Fragment fragment, boolean isMyPgArea, int reviewLayout) {
        super(activity, resource, comments);
        this.detail = detail;
        this.activity = activity;
        this.isMyPgArea = isMyPgArea;
        this.reviewLayout = reviewLayout;
        this.comments = comments;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is for real review rows and 1 for the placeholder, so a recycled placeholder is never
     * passed to getReviewItemView as convertView.
     */
    @Override
    public int getItemViewType(int position) {
        return comments!=null && !comments.isEmpty() ? 0 : 1;
    }

    @Override
    public int getCount() {
        // Reports one row when there are no reviews so the placeholder shows; otherwise returns
        // the list size.
        return comments!=null && !comments.isEmpty() ? comments.size() : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is inflated fresh each time and ignores convertView.
        return comments!=null && !comments.isEmpty() ? getReviewItemView(position, convertView, parent) :
                LayoutInflater.from(getContext()).inflate(R.layout.component_review_no_result_item, parent, false);
    }

    /**
     * Creates the holder on first use. It then binds date, avatar, rating label, name, title and
     * text from the review at position, and tags the share and report views with that position for
     * onClick.
     */
    private View getReviewItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(reviewLayout, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.review_date);
            holder.ratingLabel = (TextView) convertView.findViewById(R.id.rating_label);
            holder.share = (ImageView) convertView.findViewById(R.id.share_review);
            holder.name = (TextView) convertView.findViewById(R.id.reviewer_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.reviewer_avatar);
            holder.notifyAbuse = (TextView) convertView.findViewById(R.id.review_report);

            // In the personal area the reviewer name is hidden and the business fields and status
            // icon are used instead. The status icon is set each time a row is bound.
            if (isMyPgArea) {
                holder.name.setVisibility(View.GONE);
                holder.opecSubname = (TextView) convertView.findViewById(R.id.review_opec_subname);
                holder.opecCityAndType = (TextView) convertView.findViewById(R.id.review_opec_city_type);
                holder.notifyAbuse.setVisibility(View.GONE);
            }

            holder.title = (TextView) convertView.findViewById(R.id.review_title);
            holder.text = (TextView) convertView.findViewById(R.id.review_text);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        Review item = getItem(position);

        // Show value
        holder.date.setText(df.format(item.getDate()));
        // Picasso loads the avatar asynchronously into the view, without the fade-in.
        Picasso.with(getContext()).load(item.getImage()).noFade().into(holder.avatar);

        if (isMyPgArea) {
            holder.opecSubname.setVisibility(View.VISIBLE);
            holder.opecSubname.setText(item.getOpecName());

            holder.opecCityAndType.setVisibility(View.VISIBLE);
            // Joins the location's city and the category with " | ", so city Rome and category Bar
            // give "Rome | Bar".
            holder.opecCityAndType.setText(item.getOpecLocation().getCity().toString() + " | " + item.getOpecCategory());
            // Status picks the avatar background: PENDING, APPROVED and REJECTED each map to a
            // drawable, and any other value leaves the background unchanged.
            String reviewStatus = item.getStatus();
            if (reviewStatus.equals("PENDING")) {
                holder.avatar.setBackgroundResource(R.drawable.reviews_waiting);
            } else if (reviewStatus.equals("APPROVED")) {
                holder.avatar.setBackgroundResource(R.drawable.review_published);
            } else if (reviewStatus.equals("REJECTED")) {
                holder.avatar.setBackgroundResource(R.drawable.review_refused);
            }

        }

        // Pick the rating label matching the review's vote
        switch (item.getVote()) {
            // A vote outside 1 to 5 matches no case and keeps whatever label text the row already
            // had.
            case 1:
                holder.ratingLabel.setText(activity.getResources().getString(R.string.rating1));
                break;
            case 2:
                holder.ratingLabel.setText(activity.getResources().getString(R.string.rating2));
                break;
            case 3:
                holder.ratingLabel.setText(activity.getResources().getString(R.string.rating3));
                break;
            case 4:
                holder.ratingLabel.setText(activity.getResources().getString(R.string.rating4));
                break;
            case 5:
                holder.ratingLabel.setText(activity.getResources().getString(R.string.rating5));
                break;
        }

        // Set even in the personal area, where the name view was hidden at creation.
        holder.name.setText(item.getUsername());

        // The position goes in a keyed tag so onClick can find the review; the listener is the
        // adapter itself.
        holder.share.setTag(R.id.position, position);
        holder.share.setOnClickListener(this);
        holder.notifyAbuse.setTag(R.id.position, position);
        holder.notifyAbuse.setOnClickListener(this);
        // The title is hidden when empty so no blank line is left.
        if (Utils.isNotEmpty(item.getTitle())) {
            holder.title.setText(item.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        holder.text.setText(item.getText());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the row position stored by getReviewItemView; both the share and report views
        // carry it.
        Review item = getItem((Integer) v.getTag(R.id.position));
        switch (v.getId()) {
            case R.id.share_review:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                StringBuilder sb = new StringBuilder();


                // Personal-area share text takes business name, city and category from the review;
                // otherwise they come from detail. Both versions end with the review text.
                if (isMyPgArea) {
                    sb.append(df.format(item.getDate())).append("\n")
                            .append(item.getOpecName()).append("\n")
                            .append(item.getOpecLocation().getCity().toString()).append("\n")
                            .append(item.getOpecCategory()).append("\n")
                            .append(item.getText())
                            .append("\n");

                } else {
                    ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(detail).action("CONDIVIDI_CM").build());
                    sb.append(df.format(item.getDate())).append("\n")
                            .append(detail.getName()).append("\n")
                            .append(detail.getCity()).append("\n")
                            .append(detail.getCategory().toString()).append("\n")
                            .append(item.getText())
                            .append("\n");
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // The subject falls back to the share_title string when the review has no title.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.isEmpty(item.getTitle()) ? getContext().getResources().getString(R.string.share_title) : item.getTitle());
                // Wrapping the intent in a chooser lets the user pick the sharing app each time.
                getContext().startActivity(Intent.createChooser(shareIntent, getContext().getResources().getString(R.string.share)));
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(detail).action("CONDIVIDI_CM").build());
                break;

            case R.id.review_report:

                Review notifyAbuseItem = getItem((Integer) v.getTag(R.id.position));

                // Abuse receives the review and a page tag derived from detail. Its listener shows
                // a confirmation toast on success or a generic error toast otherwise.
                new Abuse(getContext(), notifyAbuseItem,ShinyConstants.pagForResult(detail))
                        .listener(new Abuse.AbuseListener() {
                            @Override
                            public void onRequestCompleted(boolean success) {
                                if (success) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.notify_abuse_done), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), getContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).showDialog();
                break;
        }
    }

    /**
     * opecSubname and opecCityAndType are looked up only in the personal area and stay null
     * otherwise.
     */
    static class ViewHolder {
        TextView date, ratingLabel, name, title, text, notifyAbuse, opecSubname, opecCityAndType;
        ImageView share, avatar;
    }
}
