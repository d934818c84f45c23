/*
 * Builds a showcase page from the Response stored in the fragment arguments. The page has a
 * description text that expands and collapses on tap and a vertical list of cards, one per
 * RichCard. Each card image is loaded with Picasso, and tapping it opens the image enlarged in a
 * ZoomedImageDialogFragment.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.squareup.picasso.Picasso;

import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;

import java.util.ArrayList;

public class ShowcaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_showcase, container, false);
		// The arguments must hold a Response under "response"; if there are no arguments at all,
		// this throws NullPointerException.
		Response response = (Response) getArguments().get("response");
		ArrayList<RichCard> cardGrid = response.getDetail().getShowcase();
		LinearLayout cardGridView = (LinearLayout) layout.findViewById(R.id.card_grid);
		((TextView) layout.findViewById(R.id.expo_description)).setText(response.getDetail().getShowcaseDescription());
		{
			final TextView description = (TextView) layout.findViewById(R.id.expo_description);


			// The spanned copy replaces the plain text that was set just above on the same
			// TextView.
			SpannableString ss = new SpannableString(response.getDetail().getShowcaseDescription());
			// The constructor takes (lines, margin), so the first 3 lines are indented by 4 pixels
			// and the remaining lines are not indented.
			ss.setSpan(new MyLeadingMarginSpan2(3, 4), 0, ss.length(), 0);
			description.setText(ss);
			description.setEllipsize(TextUtils.TruncateAt.END);
			description.setMaxLines(4);


			description.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// At exactly 4 lines the text expands without a limit; otherwise it collapses
					// back to 4, so text shorter than 4 lines shows no change.
					description.setMaxLines(description.getLineCount() == 4 ? Integer.MAX_VALUE : 4);
				}
			});
		}

		for (int i = 0; i < cardGrid.size(); i++) {
			final RichCard card = cardGrid.get(i);
			// Because the card is inflated without a parent, the layout_ attributes of the card
			// root are dropped and addView applies default layout params.
			final CardView cardView = (CardView) inflater.inflate(R.layout.component_card, null, false);
			ImageView img = (ImageView) cardView.findViewById(R.id.card_image);
			// A final per-iteration copy, so each click listener opens the image of its own card.
			final String imageUrl = card.getUrl();
			Picasso.with(getContext()).load(imageUrl).noFade().into(img);

			((TextView) cardView.findViewById(R.id.card_title)).setText(card.getTitle());
			((TextView) cardView.findViewById(R.id.card_desccription)).setText(card.getDescription().trim());

			cardGridView.addView(cardView);

			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Any exception while showing the dialog, such as a null activity after
						// detach, is caught and ignored, so the tap does nothing.
						FragmentManager fm = getActivity().getSupportFragmentManager();
						ZoomedImageDialogFragment movieDialogInstance = ZoomedImageDialogFragment.newInstance(imageUrl);
						movieDialogInstance.show(fm, ZoomedImageDialogFragment.class.getCanonicalName());
					} catch (Exception e) {
					}
				}
			});
		}
		return layout;
	}

	/**
	 * Non-static inner span that indents only the first lines of a paragraph.
	 */
	class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
		private int margin;
		private int lines;

		MyLeadingMarginSpan2(int lines, int margin) {
			this.margin = margin;
			this.lines = lines;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			// first is true for the lines counted by getLeadingMarginLineCount, and only those
			// lines get the margin.
			if (first) {
				return margin;
			} else {
				return 0;
			}
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
									  int top, int baseline, int bottom,
									  CharSequence text, int start, int end,
									  boolean first, Layout layout) {
		}

		@Override
		public int getLeadingMarginLineCount() {
			// The number of opening lines that receive the first-line margin.
			return lines;
		}
	}
}
