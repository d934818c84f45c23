/*
 * A title-less dialog that asks for an email address and sends a password-recovery request. Both
 * the send button and the keyboard's send action call sendRequest. sendRequest trims the input and
 * either marks the field as required or sends a "recoverpassword" Request through Mwrapper, with
 * this fragment as the listener. The reply arrives in onTaskCompleted, which parses it and shows a
 * success or an error toast. A failed task shows an error toast instead.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.service.Functions;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.task.TaskListener;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

public class ForgotPasswordDialogFragment extends AppCompatDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener, TaskListener {

	public static ForgotPasswordDialogFragment newInstance() {
		ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
		// Theme 0 keeps the default dialog theme while the style removes the title bar.
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return fragment;
	}

	@Override
	public void onTaskCompleted(Request request, Object result) {
		// The String cast makes Java pick the String overload, not call this method again; a
		// non-String result throws ClassCastException.
		onTaskCompleted(request, (String) result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_forgot_password, container);

		((EditText) view.findViewById(R.id.email)).setOnEditorActionListener(this);
		view.findViewById(R.id.send).setOnClickListener(this);

		return view;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId==EditorInfo.IME_ACTION_SEND){
			sendRequest();
			// Consumes only the send action; any other editor action returns false so default
			// handling runs.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send:
				sendRequest();
				break;
			default:
				break;
		}
	}

	private void sendRequest() {
		// Trimming makes whitespace-only input count as empty and stops surrounding spaces from
		// reaching the request.
		final String email = ((EditText) getView().findViewById(R.id.email)).getText().toString().trim();
		
		if (Utils.isEmpty(email)) {
			((EditText) getView().findViewById(R.id.email)).setError(getString(R.string.required_user));
		}else{
			Request request = new Request("recoverpassword");
			request.setParam("email", email);
			// Registering this fragment as listener routes the outcome to onTaskCompleted or
			// onTaskFailed.
			new Mwrapper(getActivity()).addListener(this).process(request);
		}
	}

	public void onTaskCompleted(Request request, String result) {
		PGListingResponse response;
		try {
			response = PGListingResponse.fromString(result);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
			// Returning before dismiss() keeps the dialog open after an unparsable reply, so the
			// user can retry.
			return;
		}

		if(Functions.isResponseNotOk(response)){
			Toast.makeText(getActivity(), getString(R.string.detail_error), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), getString(R.string.forget_password_success), Toast.LENGTH_LONG).show();
		}
		// Reached after either toast, closing the dialog whether or not the server accepted the
		// request.
		dismiss();
	}

	@Override
	public void onTaskFailed(Request request) {
		// A failed task also closes the dialog, after an error toast.
		Toast.makeText(getActivity(), getString(R.string.detail_error), Toast.LENGTH_LONG).show();
		dismiss();
	}

}
