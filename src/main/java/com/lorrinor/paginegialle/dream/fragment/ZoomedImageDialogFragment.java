/*
 * Shows one image, loaded with Picasso, in a dialog without a title, and closes the dialog when
 * the image is tapped. newInstance stores the URL in a field rather than in the arguments, and
 * setRetainInstance keeps that instance across configuration changes. onDestroyView clears the
 * dismiss message so that tearing down the retained dialog's view does not count as a dismissal.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrinor.paginegialle.dream.R;
import com.squareup.picasso.Picasso;

/**
 * Dialogo che mostra l'immagine ingrandita
 */
public class ZoomedImageDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * The URL is held only in this field, so it survives recreation only because the instance is
	 * retained.
	 */
	private String imageUrl;

	public static ZoomedImageDialogFragment newInstance(String imageUrl) {
		ZoomedImageDialogFragment frag = new ZoomedImageDialogFragment();
		// A theme value of 0 lets DialogFragment choose the default theme for STYLE_NO_TITLE.
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		frag.imageUrl = imageUrl;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.component_zoomed_image, container);
		ImageView poster = (ImageView) view.findViewById(R.id.image);
		Picasso.with(getContext()).load(imageUrl).noFade().into(poster);
		poster.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onDestroyView() {
		// The retained dialog is torn down with the view on recreation; that is not a dismissal.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
