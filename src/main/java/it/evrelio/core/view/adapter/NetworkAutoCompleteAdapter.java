/*
 * Supplies dropdown suggestions to an autocomplete view by fetching them from a server on the
 * filter's worker thread. performFiltering asks the subclass for a Server and a Request, blocks
 * for the response, and passes the raw string to onFilter to parse into items. publishResults then
 * stores that list in mResult, which getCount, getItem and getView read. Each row can show a
 * select-and-continue button; its click sets mFilteringLock, so the next filtering pass is skipped
 * and clears the lock. The single-argument constructor shows that button, and the list-seeding
 * constructor hides it.
 */
package it.evrelio.core.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import it.evrelio.R;
import it.evrelio.core.task.Server;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkAutoCompleteAdapter<T> extends BaseAdapter
      implements View.OnClickListener, Filterable {

   private final boolean       mShowCompleteAndContinue;
   private final LayoutInflater mInflater;
   private ArrayList<T>         mResult;
   /**
    * Set by a button click and cleared by the next filtering pass, which then returns null results
    * instead of querying the server.
    */
   private boolean             mFilteringLock;
   
   private NetworkAutoCompleteAdapter(Context context, boolean showCompleteAndContinue) {
      super();
      mShowCompleteAndContinue = showCompleteAndContinue;
      mInflater = LayoutInflater.from(context);
   }

   public NetworkAutoCompleteAdapter(Context context) {
      this(context, true);
   }

   public NetworkAutoCompleteAdapter(Context context,ArrayList<T> result) {
      this(context, false);
      mResult = result;
   }

   public int getCount() {
      return mResult == null ? 0 : mResult.size();
   }

   public T getItem(int position) {
      // Returns null rather than throwing when the list is null or the position is past its end.
      return mResult == null || mResult.size() <= position ? null : mResult.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View view = inflateView(convertView, parent);
      ViewHolder holder = (ViewHolder) view.getTag();
      T item = getItem(position);
      
      // When the item or its text is null, a recycled row keeps whatever text it showed before.
      if (item != null) {
         String result = item.toString();
         if (result != null)
            holder.item.setText(result);
      }
   
      return view;
   }

   protected static class ViewHolder {
      TextView item;
      ImageButton btnSelectAndContinue;
   }
   
   /**
    * Builds a row and its ViewHolder only when there is no view to recycle. A recycled view keeps
    * the listener and button visibility it got when built, which stay correct because
    * mShowCompleteAndContinue is final.
    */
   private View inflateView(View convertView, ViewGroup parent) {
      if (convertView == null) {
         ViewHolder holder = new ViewHolder();
         convertView = mInflater.inflate(R.layout.dropdown_item_1line_with_btn, parent, false);
         holder.item = (TextView) convertView.findViewById(android.R.id.text1);
         holder.btnSelectAndContinue = (ImageButton) convertView.findViewById(android.R.id.button1);
   
         // The adapter itself is the listener; onClick finds the row's holder through the button's
         // parent.
         if (mShowCompleteAndContinue)
            holder.btnSelectAndContinue.setOnClickListener(this);
   
         holder.btnSelectAndContinue.setVisibility(mShowCompleteAndContinue ? View.VISIBLE
               : View.GONE);
         convertView.setTag(holder);
      }
   
      return convertView;
   }
   
   protected abstract Server instanceServer();
   protected abstract List<T> onFilter(Request request,String result);
   protected void onPublishResult() {
   }
   protected abstract Request getRequest(CharSequence value);
   
   

   public void onClick(View v) {
      switch (v.getId()) {
         case android.R.id.button1: {
            // Relies on the button being a direct child of the row view that carries the
            // ViewHolder tag.
            ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
            String label = holder.item.getText().toString();
            // Set before the subclass callback, so the next filtering pass is skipped and the
            // current list stays as it is.
            enableFilterLock();
            onSelectAndContinue(label);
            break;
         }
      }
   }

   protected abstract void onSelectAndContinue(String label);

   private Filter myFilter = new Filter() {
      // The server used by the previous pass, kept so that a new pass can cancel it.
      Server server;

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
         FilterResults results = null;
         // A null result makes publishResults invalidate the list view without replacing mResult.
         if (mFilteringLock) {
            disableFilterLock();
            return results;
         }

         if (server != null) {
            server.cancel(true);
            server = null;
         }
         server = instanceServer();
         // An empty query clears the list: onFilter gets two nulls and mResult is set to null here
         // on the worker thread. Because results stays null, publishResults then invalidates.
         if (TextUtils.isEmpty(constraint)) {
            onFilter(null, null);
            mResult = null;
         } else {
            Request request = getRequest(constraint);
            try {
               String result = server.getResponseBlocking(request);
               // An empty response, a null parse result or any exception keeps the current list by
               // republishing it through returnPrevious.
               if (TextUtils.isEmpty(result)) {
                  results = returnPrevious();
               }else{
                  List<T> temp = onFilter(request, result);
                  if(temp == null){
                     results = returnPrevious();
                  } else {
                     results = new FilterResults();
                     results.values = temp; 
                     results.count = temp.size();
                  }
               }
               
            } catch (Exception e) {
               Ln.e("NetAutoCompleteAdapter" , e.getMessage());
               e.printStackTrace();
               results = returnPrevious();
            }
         }
         return results;
      }
      
      // Wraps the current mResult and its size, so publishResults reassigns the same list. When
      // that list is null or empty the count is 0, and publishResults invalidates instead.
      private FilterResults returnPrevious() {
         FilterResults filterResults = new FilterResults();
         filterResults.values = getData();
         filterResults.count = getCount();
         return filterResults;
      }
      
      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence contraint, FilterResults results) {
         // For example, a 3-item result replaces mResult and refreshes the rows. Null results or a
         // count of 0 invalidate the view and leave mResult unchanged.
         if (results != null && results.count > 0) {
            mResult = (ArrayList<T>) results.values;
            notifyDataSetChanged();
         } else {
            notifyDataSetInvalidated();
         }
         // Runs after every pass, including skipped, failed and empty ones.
         onPublishResult();
      }
   };

   public void disableFilterLock() {
      mFilteringLock = false;
   }

   public void enableFilterLock() {
      mFilteringLock = true;
   }

   public Filter getFilter() {
      return myFilter;
   }

   public ArrayList<T> getData(){
      return mResult;
   }
}
