/*
 * Renders a user's estimate requests as an expandable list, where a request row can unfold into
 * its replies and a chosen reply can unfold into its option details. The adapter's backing list is
 * a flat list of Pair entries tagged PARENT, CHILD or NIECE. createModel rebuilds it from the
 * estimates, the loaded replies, a reply's options and the index of the expanded request kept in
 * positionReply. Tapping a request row that has responses sends estimate/replies, and tapping a
 * reply header sends estimate/reply; onTaskCompleted rebuilds the model from each response and
 * notifies the list. Attachment rows open a file link in a viewer, and the close action asks for
 * confirmation before sending estimate/close and dropping the estimate locally.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.PropertyRequest;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.service.Config;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.task.TaskListener;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Estimate;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.service.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is its own click listener for attachment rows and reply headers, and its own
 * listener for the replies and reply tasks, so those callbacks all land in onClick and
 * onTaskCompleted below.
 */
public class EstimatesAdapter extends ArrayAdapter<EstimatesAdapter.Pair<EstimatesAdapter.ItemType, Estimate>> implements View.OnClickListener, TaskListener<String> {

    /**
     * These formats are shared by every instance. adjustEstimateDate parses server dates with the
     * year/month/day pattern and shows them with the day/month/year pattern.
     */
    private final static DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private final static DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private FragmentActivity activity;
    /**
     * Index in estimates of the request whose replies are shown. It is read when the model is
     * rebuilt after a task result or after a close.
     */
    private int positionReply;
    private User user;
    /**
     * This is the same list object that the constructor received, so removals in
     * closeEstimateRequest also change the caller's list.
     */
    private List<Estimate> estimates;
    /**
     * Replies of the expanded request from the last estimate/replies response; it stays null until
     * one arrives.
     */
    private List<Estimate> replies;
    /**
     * Read when the model is rebuilt after estimate/replies or after a close; the estimate/reply
     * branch of onTaskCompleted passes its own local list instead.
     */
    private List<Estimate> replyOption;


    /**
     * The ordinals double as view type ids, so the order here fixes each id and getViewTypeCount
     * returns four. EMPTY is used only for the single placeholder row.
     */
    public static enum ItemType {
        PARENT, CHILD, NIECE, EMPTY
    }

    /**
     * The list starts with only PARENT rows, because createModel gets no replies, no options and
     * selected index -1. createModel returns null when estimates is null.
     */
    public EstimatesAdapter(PGActivity activity, int layout, ArrayList<Estimate> estimates, User user) {

        super(activity, layout, createModel(estimates, null, null, -1));
        this.activity = activity;
        this.estimates = estimates;
        this.user = user;
    }


    @Override
    public int getItemViewType(int position) {

        // With no estimates the list shows a single placeholder row, which matches what getCount
        // and getView do.
        if (estimates == null || estimates.isEmpty()) {
            return ItemType.EMPTY.ordinal();
        }

        Pair<ItemType, Estimate> itemModel = getItem(position);
        return itemModel.getKey().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }


    @Override
    public int getCount() {

        // Counts one row for the placeholder, otherwise the size of the flattened model. For
        // example, 3 requests with the second one expanded into 2 replies gives 5 rows.
        return estimates == null || estimates.isEmpty() ? 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The placeholder is inflated fresh on every call, and convertView is not reused.
        if (estimates == null || estimates.isEmpty()) {
            return createNoResultsView(convertView, parent);
        }

        View view = null;

        // EMPTY never appears in the model, so only three kinds are handled here. Because
        // getItemViewType returns the kind, a recycled convertView always comes from the matching
        // layout.
        Pair<ItemType, Estimate> itemModel = getItem(position);
        if (itemModel.getKey() == ItemType.PARENT) {
            view = createViewForParent(position, convertView, parent, itemModel.getValue());
        } else if (itemModel.getKey() == ItemType.CHILD) {
            view = createViewForChild(position, convertView, parent, itemModel.getValue(), itemModel.getRes());
        } else if (itemModel.getKey() == ItemType.NIECE) {
            view = createViewForNiece(position, convertView, parent, itemModel.getValue());
        }

        return view;
    }

    private View createViewForParent(int position, View view, ViewGroup parent, Estimate estimate) {

        EstimateViewHolder holder;

        // Child lookups are inflated and cached only for a new view; a recycled view already
        // carries its holder in its tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.mypg_component_estimate, parent, false);

            holder = new EstimateViewHolder();

            holder.date = (TextView) view.findViewById(R.id.estimate_date);
            holder.avatar = (ImageView) view.findViewById(R.id.estimate_avatar);
            holder.title = (TextView) view.findViewById(R.id.estimate_title);
            holder.subTitle = (TextView) view.findViewById(R.id.estimate_sub_title);
            holder.text = (TextView) view.findViewById(R.id.estimate_text);
            holder.attachmentsHeader = (TextView) view.findViewById(R.id.estimate_link_title);
            holder.attachments = (LinearLayout) view.findViewById(R.id.attachments_links);
            holder.repliesNumber = (TextView) view.findViewById(R.id.response_number);
            holder.cancelAction = (TextView) view.findViewById(R.id.close_estimate_action);

            view.setTag(holder);
        }

        holder = (EstimateViewHolder) view.getTag();
        // The close button reads its estimate back from this tag, so the listener set below does
        // not capture any one row's estimate.
        holder.cancelAction.setTag(estimate);

        holder.date.setText(adjustEstimateDate(estimate.getCreationTime(), originalFormat, targetFormat));

        if (estimate.getIsMultiple()) {
            holder.title.setText(getContext().getResources().getString(R.string.multi_estimate_title));
        } else {
            holder.title.setText(estimate.getTitle());
        }

        // The avatar background is chosen from the status string; a status outside these four
        // leaves the background unchanged.
        if (estimate.getStatus().equals("ACTIVE")) {
            holder.avatar.setBackgroundResource(R.drawable.estimate_active);
        } else if (estimate.getStatus().equals("REFUSED")) {
            holder.avatar.setBackgroundResource(R.drawable.estimate_refused);
        } else if (estimate.getStatus().equals("CLOSED")) {
            holder.avatar.setBackgroundResource(R.drawable.estimate_closed);
        } else if (estimate.getStatus().equals("EXPIRED")) {
            holder.avatar.setBackgroundResource(R.drawable.estimate_espired);
        }

        // getActive is a nullable Boolean, so null counts as inactive and hides the close action.
        if (estimate.getActive() != null && estimate.getActive()) {
            holder.cancelAction.setVisibility(View.VISIBLE);
        } else {
            holder.cancelAction.setVisibility(View.GONE);
        }
        
        // Options are shown as their list text without the surrounding brackets; for example, [a,
        // b] becomes a, b.
        holder.subTitle.setText(bracketsRemover(estimate.getOptions()));

        holder.text.setText(estimate.getText());

        // Attachment rows are rebuilt on every bind, after removeAllViews clears those of a
        // recycled view. n is 1-based because it goes into the request query, while index is
        // 0-based because it feeds the label.
        if (estimate.getHasAttachment()) {

            holder.attachments.setVisibility(View.VISIBLE);
            holder.attachmentsHeader.setVisibility(View.VISIBLE);

            int index = 0;

            int n = 0;
            holder.attachments.removeAllViews();
            for (String attachment : estimate.getAttachments()) {
                View attView = createAttachmentView(holder.attachments,
                        prepareAttachment(attachment, estimate, ++n), index);
                holder.attachments.addView(attView);
                index++;
            }

        } else {
            // INVISIBLE keeps the space of the attachment area, unlike the GONE used for options
            // in createViewForNiece.
            holder.attachments.setVisibility(View.INVISIBLE);
            holder.attachmentsHeader.setVisibility(View.INVISIBLE);
        }

        ArrayList<String> responseList = estimate.getResponseList();
        StringBuilder sb = new StringBuilder();
        // When there are responses, the row shows the count and an expand icon and becomes
        // clickable. The qid and the estimate's index in estimates are stored on the row view for
        // loadResponses to read.
        if (Utils.isNotEmpty(responseList)) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.expand);
            holder.repliesNumber.setText(sb.append(getContext().getResources().getString(R.string.response_number)).append(" ").append(responseList.size()).toString());
            holder.repliesNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            view.setTag(R.id.estimate_qid, estimate.getQid());
            // indexOf goes through Estimate.equals. This is the index that createModel compares
            // with selectedReply.
            view.setTag(R.id.estimate_list_idx, estimates.indexOf(estimate));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadResponses(v);
                }
            });
        } else {
            holder.repliesNumber.setText(sb.append(getContext().getResources().getString(R.string.response_number)).append(" 0").toString());
            holder.repliesNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // A recycled row may still carry the click listener of an estimate that had responses,
            // so it is cleared here.
            view.setOnClickListener(null);
        }

        holder.cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEstimateRequest((Estimate)v.getTag());
            }
        });

        return view;
    }

    /**
     * Binds a reply row: the operator name (subname preferred), the date, and the arrow drawable
     * chosen by createModel, which points up when this reply's options are listed beneath it.
     */
    public View createViewForChild(int position, View view, ViewGroup parent, Estimate reply, int res) {

        ReplyViewHolder holder;

        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.component_reply, parent, false);

            holder = new ReplyViewHolder();
            holder.text = (TextView) view.findViewById(R.id.reply_text);
            holder.date = (TextView) view.findViewById(R.id.reply_date);
            holder.arrow = (ImageView) view.findViewById(R.id.reply_arrow);
            holder.view = (LinearLayout) view.findViewById(R.id.reply_header);

            view.setTag(holder);
        }

        holder = (ReplyViewHolder) view.getTag();
        holder.text.setText(Utils.isNotEmpty(reply.getOpec().getSubname()) ? reply.getOpec().getSubname() : reply.getOpec().getName());
        holder.date.setText(adjustEstimateDate(reply.getCreationTime(), originalFormat, targetFormat));
        holder.arrow.setImageDrawable(activity.getResources().getDrawable(res));
        // onClick reads the request id and response id from the header to send estimate/reply.
        holder.view.setTag(R.id.reply_requestid, reply.getUserQid());
        holder.view.setTag(R.id.reply_responseid, reply.getRqid());
        holder.view.setTag(R.id.estimate_reply_position, position);
        // The adapter itself handles this click and picks the case by the header's view id.
        holder.view.setOnClickListener(this);


        return view;
    }

    /**
     * Always inflates a new view and ignores the view passed in.
     */
    public View createNoResultsView(View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.component_estimate_no_results, parent, false);

        return view;
    }


    /**
     * Binds one option of the opened reply: its text, a link for each entry of getOptions, and the
     * operator's contact lines. Each part is set to GONE when empty, so a recycled view does not
     * keep stale values.
     */
    public View createViewForNiece(int position, View view, ViewGroup parent, Estimate replyOption) {

        ReplyContentViewHolder holder;

        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.component_reply_content, parent, false);

            holder = new ReplyContentViewHolder();
            holder.text = (TextView) view.findViewById(R.id.option_text);
            holder.attachmentsHeader = (TextView) view.findViewById(R.id.option_attachment_title);
            holder.attachments = (LinearLayout) view.findViewById(R.id.option_attachments);
            holder.opecName = (TextView) view.findViewById(R.id.option_opec_name);
            holder.opecTel = (TextView) view.findViewById(R.id.option_opec_tel);
            holder.opecEmail = (TextView) view.findViewById(R.id.option_opec_email);
            holder.estimateId = (TextView) view.findViewById(R.id.option_opec_estimateid);

            view.setTag(holder);

        }

        holder = (ReplyContentViewHolder) view.getTag();
        holder.text.setText(replyOption.getText());

        // Here the option strings themselves are used as attachment keys and turned into links.
        if (Utils.isNotEmpty(replyOption.getOptions())) {
            holder.attachmentsHeader.setVisibility(View.VISIBLE);
            holder.attachments.setVisibility(View.VISIBLE);

            int index = 0;

            int n = 0;
            holder.attachments.removeAllViews();

            for (String attachment : replyOption.getOptions()) {

                View attView = createAttachmentView(holder.attachments,
                        prepareAttachment(attachment, replyOption, ++n), index);
                holder.attachments.addView(attView);
                index++;
            }
        } else {
            holder.attachmentsHeader.setVisibility(View.GONE);
            holder.attachments.setVisibility(View.GONE);
        }

        holder.opecName.setText(Utils.isNotEmpty(replyOption.getOpec().getSubname()) ? replyOption.getOpec().getSubname() : replyOption.getOpec().getName());

        if (Utils.isNotEmpty(replyOption.getOpec().getPhones())) {
            StringBuilder sb = new StringBuilder();
            sb.append("Tel: ");
            for (Phone p : replyOption.getOpec().getPhones()) {
                sb.append(p.getNumber()).append(", ");
            }
            // Deletes the comma of the last separator, so the text ends with the number and a
            // space; for example, two phones A and B give "Tel: A, B ".
            sb.deleteCharAt(sb.toString().length() - 2);

            holder.opecTel.setText(sb.toString());
            holder.opecTel.setVisibility(View.VISIBLE);
        } else {
            // Hidden here; a recycled view shows it again when the option has phones.
            holder.opecTel.setVisibility(View.GONE);
        }

        if (Utils.isNotEmpty(replyOption.getOpec().getEmailAddress())) {
            holder.opecEmail.setText("Email: " + replyOption.getOpec().getEmailAddress());
            holder.opecEmail.setVisibility(View.VISIBLE);
        } else {
            holder.opecEmail.setVisibility(View.GONE);
        }

        if (Utils.isNotEmpty(replyOption.getRandomId())) {
            holder.estimateId.setText("N° Preventivo: " + replyOption.getRandomId());
            holder.estimateId.setVisibility(View.VISIBLE);
        } else {
            holder.estimateId.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds one tappable attachment row labelled with a 1-based number. The prepared query string
     * stored in the tag is what onClick appends to the file service path.
     */
    public View createAttachmentView(ViewGroup parent, String attachment, int index) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View attView = inflater.inflate(R.layout.component_attachment, parent, false);

        TextView attachments = (TextView) attView.findViewById(R.id.attachments);
        attachments.setText(getContext().getString(R.string.attachment) + " " + (index + 1));

        attView.setOnClickListener(this);
        attView.setTag(attachment);

        return attView;
    }

    /**
     * Builds the query part of an attachment link: the file key, then qid when present or else the
     * random id, then the 1-based position, then the user id. For example, key K, qid Q, third
     * file and user U give ?fk=K&qid=Q&n=3&uid=U.
     */
    private String prepareAttachment(String attachments, Estimate estimate, int index) {

        StringBuilder sb = new StringBuilder();
        sb.append("?fk=" + attachments);

        String qid = estimate.getQid();
        if (Utils.isNotEmpty(qid)) {
            sb.append("&qid=" + qid);
        } else {
            sb.append("&rand_id=" + estimate.getRandomId());
        }

        sb.append("&n=" + index);
        sb.append("&uid=" + estimate.getUserId());

        return sb.toString();
    }

    /**
     * Uses List.toString, which wraps the elements in brackets and joins them with ", ". An empty
     * list yields an empty string.
     */
    private String bracketsRemover(ArrayList<String> options) {
        String res = options.toString();
        return res.substring(1,res.length()-1);
    }

    /**
     * Returns the reformatted date, or the text "no date" when parsing fails. Both callers pass
     * the static pair of formats.
     */
    private String adjustEstimateDate(String dateNotWellFormatted, DateFormat originalFormat, DateFormat targetFormat) {
        String dateWellFormatted = "";
        Date date;

        try {
            date = originalFormat.parse(dateNotWellFormatted);
            dateWellFormatted = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Ln.d("ESTIMATES ADAPTER", "ERROR IN DATE FORMAT: " + e.getMessage());
            dateWellFormatted = "no date";
        }

        return dateWellFormatted;
    }

    /**
     * Handles clicks on attachment rows and on reply headers, told apart by view id; any other
     * view that reaches here does nothing.
     */
    @Override
    public void onClick(View v) {

        StringBuilder sb;
        final PropertyRequest request;
        switch (v.getId()) {

            case R.id.attachments:

                sb = new StringBuilder();

                // The base path depends on whether Config reports production. The tag holds the
                // query string built by prepareAttachment.
                if (Config.getInstance().isProd()) {
                    sb.append("https://files.example/rest/mobile/file/");
                } else {
                    sb.append("https://files-staging.example/rest/mobile/file/");
                }

                String url = (String) v.getTag();
                sb.append(url);
                Intent i = new Intent(Intent.ACTION_VIEW);


                i.setData(Uri.parse(sb.toString()));

                // Hands the full link to whatever app handles ACTION_VIEW for it.
                getContext().startActivity(i);
                break;

            case R.id.reply_header:
                // Asks for the options of one reply. The result arrives in onTaskCompleted, which
                // reuses positionReply so the same request stays expanded.
                request = new PropertyRequest("estimate/reply");
                request.setParam("accesstoken", user.getAccessToken());
                request.setParam("requestid", (String) v.getTag(R.id.reply_requestid));
                request.setParam("responseid", (String) v.getTag(R.id.reply_responseid));

                new Mwrapper(false, getContext()).addListener(this).process(request);
                break;
        }
    }

    /**
     * Asks for the replies of the tapped request. The index into estimates travels as a request
     * property, so onTaskCompleted knows which row to expand.
     */
    void loadResponses(View v) {

        PropertyRequest request = new PropertyRequest("estimate/replies");
        request.setParam("accesstoken", user.getAccessToken());
        request.setParam("requestid", (String) v.getTag(R.id.estimate_qid));
        request.setProperty("selectedReply", v.getTag(R.id.estimate_list_idx));

        new Mwrapper(false, getContext()).addListener(this).process(request);
    }

    /**
     * ArrayAdapter.addAll exists only from Honeycomb on, so older versions add the entries one at
     * a time.
     */
    @Override
    public void addAll(Collection<? extends Pair<ItemType, Estimate>> elements) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.addAll(elements);
        } else {
            for (Pair<ItemType, Estimate> cat : elements) {
                super.add(cat);
            }
        }

    }

    /**
     * Each result rebuilds the whole model: clear, add the new flattened list, then notify. A
     * parsing error or any other exception shows a short error toast instead.
     */
    @Override
    public void onTaskCompleted(Request request, final String data) {

        try {
            if (request.getAction().equals("estimate/replies")) {
                replies = Response.fromString(data).getEstimates();
                // If the property is absent, the default -1 leaves every request collapsed.
                positionReply = (Integer) ((PropertyRequest) request).getProperty("selectedReply", -1);
                clear();
                addAll(createModel(estimates, replies, replyOption, positionReply));
                notifyDataSetChanged();
            } else if (request.getAction().equals("estimate/reply")) {
                // These options are held in a local variable, so only this rebuild includes them;
                // a later rebuild after estimate/replies or a close does not.
                List<Estimate> replyOption = Response.fromString(data).getEstimates();
                clear();
                addAll(createModel(estimates, replies, replyOption, positionReply));
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A failed replies or reply request shows nothing to the user.
     */
    @Override
    public void onTaskFailed(Request request) {
    }

    /**
     * Flattens the data. Each estimate becomes a PARENT, and only the estimate at index
     * selectedReply is followed by its replies as CHILD rows. A reply whose operator qid matches
     * the first option's gets an up arrow and is followed by all the options as NIECE rows; every
     * other reply gets a down arrow. For example, 3 estimates, selectedReply 1, and 2 replies with
     * 2 options for the second reply give P, P, C down, C up, N, N, P. Returns null when estimates
     * is null.
     */
    private static List<Pair<ItemType, Estimate>> createModel(List<Estimate> estimates,
                                                              List<Estimate> replies, List<Estimate> replyOptions, int selectedReply) {

        List<Pair<ItemType, Estimate>> model = null;

        if (estimates != null) {
            int n = estimates.size();

            if (replies != null) {
                n += replies.size();
            }

            if (replyOptions != null) {
                n += replyOptions.size();
            }

            // The capacity is only a size hint that covers every row that might be added.
            model = new ArrayList<Pair<ItemType, Estimate>>(n);

            int i = 0;
            for (Estimate estimate : estimates) {
                model.add(new Pair<ItemType, Estimate>(ItemType.PARENT, estimate));

                if (i == selectedReply && replies != null) {
                    for (Estimate reply : replies) {

                        // Matching compares against only the first option, so replyOptions must
                        // hold at least one entry whenever it is non-null.
                        if (replyOptions != null && reply.getOpecQid().equals(replyOptions.get(0).getOpecQid())) {
                            model.add(new Pair<ItemType, Estimate>(ItemType.CHILD, reply, R.drawable.answer_up));

                            for (Estimate replyOption : replyOptions) {

                                model.add(new Pair<ItemType, Estimate>(ItemType.NIECE, replyOption));
                            }
                        } else {
                            model.add(new Pair<ItemType, Estimate>(ItemType.CHILD, reply, R.drawable.answer_down));
                        }

                    }

                }

                i++;
            }
        }

        return model;
    }

    /**
     * Asks the user to confirm, then sends estimate/close for this estimate's qid. The token comes
     * from UserManager rather than from the user field.
     */
    void closeEstimateRequest(final Estimate estimate) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.estimate_close_request_msg));
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Request request = new Request("estimate/close");
                        request.setParam("qid", estimate.getQid());
                        request.setParam("accesstoken", UserManager.getInstance().getAccessToken());

                        new GenericServer<Response>(Mwrapper.getService(), Response.class)
                                .addListener(new GenericTaskListener<Response>() {
                                    @Override
                                    public void onTaskCompleted(Request request, Response data) {
                                        // Removing an estimate shifts the later indexes, so
                                        // positionReply is adjusted to stay on the same request.
                                        // It is decremented when the removed estimate came before
                                        // it and reset to -1 when the removed one was the expanded
                                        // one; for example, expanded 3 and removed 1 gives 2.
                                        int removedIdx = estimates.indexOf(estimate);
                                        estimates.remove(estimate);
                                        if (removedIdx >= 0 && removedIdx < positionReply) {
                                            positionReply--;
                                        } else if (removedIdx == positionReply) {
                                            positionReply = -1;
                                        }
                                        clear();
                                        addAll(createModel(estimates, replies, replyOption, positionReply));
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Request request) {
                                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .process(request);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * One entry of the flattened model: the row kind, the estimate and, for CHILD rows, the arrow
     * drawable id. res stays 0 for the other kinds.
     */
    static public class Pair<K, V> {

        K key;
        V value;
        int res;

        public Pair(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public Pair(K key, V value, int res) {
            this.key = key;
            this.value = value;
            this.res = res;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public int getRes() {
            return res;
        }

        /**
         * Equality and hashing use only key and value and ignore res, so two CHILD entries that
         * differ only by arrow compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Pair<?, ?> pair = (Pair<?, ?>) o;

            if (key != null ? !key.equals(pair.key) : pair.key != null) return false;
            if (value != null ? !value.equals(pair.value) : pair.value != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    /**
     * Cached child views of a request row, stored in that row's tag.
     */
    static class EstimateViewHolder {
        TextView date;
        ImageView avatar;
        TextView title;
        TextView subTitle;
        TextView text;
        TextView attachmentsHeader;
        LinearLayout attachments;
        TextView repliesNumber;
        TextView cancelAction;
    }

    /**
     * Cached views of a reply row; view is the header that holds the click listener and the id
     * tags.
     */
    static class ReplyViewHolder {
        TextView date;
        TextView text;
        ImageView arrow;
        LinearLayout view;
    }

    /**
     * Cached child views of an option row.
     */
    static class ReplyContentViewHolder {
        TextView text;
        LinearLayout attachments;
        TextView attachmentsHeader;
        TextView opecName;
        TextView opecTel;
        TextView opecEmail;
        TextView estimateId;
    }

}
