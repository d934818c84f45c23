/*
 * Collects registration details, requires both consent boxes to be ticked, and sends the form as a
 * request through an SSO task. The fragment listens for that task's result through onTaskCompleted
 * or onTaskFailed. onTaskCompleted parses the JSON reply with Gson into an SsoJsonResponse and
 * shows a success dialog or an error toast. Every outcome is traced to ShinyStat as page REGISTRA
 * with action OK or KO. The fragment is retained across recreation and detaches from the task in
 * onPause, reattaching in onResume while a task exists. Tapping the birth date field opens a
 * DatePickerFragment, and the picked date comes back through onDatePickerSelectDate.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrinor.paginegialle.dream.LoginActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.model.user.RegistrationUser;

import it.evrelio.core.model.SsoJsonResponse;
import it.evrelio.core.model.bind.Binder;
import it.evrelio.core.model.bind.ValidationException;
import it.evrelio.core.service.AlertDialogBuilder;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.SSO;
import it.evrelio.core.task.TaskListener;
import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterFragment extends Fragment implements View.OnClickListener, DatePickerFragment.DatePickerFragmentListener, TaskListener {

	/**
	 * One static Gson instance is shared by all instances of the fragment and is used only to
	 * parse SSO replies.
	 */
	private static Gson gson = new GsonBuilder().create();
	/**
	 * Root of the inflated form; the Binder reads the field values from it when the user submits.
	 */
	private View view;
	private EditText birthDate;
	/**
	 * Stays null until the first submit that passes validation, and each later valid submit
	 * replaces it with a new SSO.
	 */
	private SSO ssoServer;
	private CheckBox checkConditions;
	private CheckBox checkPrivacy;

	@Override
	public void onTaskCompleted(Request request, Object results) {
		// The generic result is cast to String and passed to the String overload, so a result of
		// any other type throws ClassCastException.
		onTaskCompleted(request, (String) results);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Retaining the instance keeps ssoServer and its pending request across configuration
		// changes, while onCreateView reassigns the view fields.
		setRetainInstance(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_register, container, false);
		view.findViewById(R.id.btnRegister).setOnClickListener(this);

		setupToolbar();
		setupCheckboxes(view);
		setupDatePicker(view);
		return view;
	}

	private void setupToolbar() {
		((ImageView) view.findViewById(R.id.backdrop)).setImageResource(R.drawable.bg_register);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((LoginActivity) getActivity()).setupToolbar(toolbar, R.string.mypg_signin, R.color.pg_map_status);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Removing the listener here and adding it again in onResume keeps result callbacks away
		// while the fragment is paused.
		if (ssoServer != null) {
			ssoServer.removeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ssoServer != null) {
			ssoServer.addListener(this);
		}
	}

	private void setupCheckboxes(View view) {
		this.checkConditions = (CheckBox) view.findViewById(R.id.checkConditions);
		this.checkPrivacy = (CheckBox) view.findViewById(R.id.checkPrivacy);


		// The placeholder anchor inside the string resource is replaced with the real link, and
		// LinkMovementMethod makes that link tappable inside the checkbox label.
		checkConditions.setText(prepareTextWithLink(getString(R.string.info_conditions),
				"http://m.directory.example/registrati/condizioni-servizio?fromapp=pgmobile"));
		checkConditions.setClickable(true);
		checkConditions.setMovementMethod(LinkMovementMethod.getInstance());

		checkPrivacy.setText(prepareTextWithLink(getString(R.string.info_privacy),
				"http://m.directory.example/registrati/informativa-privacy?fromapp=pgmobile"));
		checkPrivacy.setClickable(true);
		checkPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupDatePicker(View view) {
		this.birthDate = (EditText) view.findViewById(R.id.birth_date);
		birthDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.setListener(RegisterFragment.this);
				// The picker reports the chosen date back through onDatePickerSelectDate on this
				// fragment.
				newFragment.show(getChildFragmentManager(), "");
			}
		});
	}

	private Spanned prepareTextWithLink(CharSequence text, String link) {
		// Only the exact text <a href="#"> is replaced; if the resource does not contain it, the
		// label renders without a working link.
		return Html.fromHtml(text.toString().replace("<a href=\"#\">", "<a href=\"" + link + "\">"));
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRegister) {
			// This step only checks the two consent boxes; checks on the individual fields come
			// from the Binder, which throws ValidationException.
			boolean validate = validate();
			if (validate) {
				Binder<RegistrationUser> binder = new Binder<>(RegistrationUser.class);
				try {
					// Builds the outgoing registration request from the form fields under view.
					Request request = binder.update(view, true).getRequest();
					this.ssoServer = new SSO();
					// The listener is attached before process is called, so the completion
					// callbacks reach this fragment.
					this.ssoServer.addListener(this);
					this.ssoServer.process(request);
				} catch (ValidationException vle) {
					// A resource id of 0 means the exception carries no message, so a fixed text
					// is shown instead.
					if (vle.getRes() != 0) {
						Toast.makeText(getActivity(), getString(vle.getRes()), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "validation", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), getString(R.string.generic_auth_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private boolean validate() {
		boolean validate = false;
		// The conditions box is checked first, so when both boxes are unticked only the conditions
		// toast appears.
		if (!checkConditions.isChecked()) {
			Toast.makeText(getActivity(), getString(R.string.accept_conditions), Toast.LENGTH_SHORT).show();
		} else if (!checkPrivacy.isChecked()) {
			Toast.makeText(getActivity(), getString(R.string.accept_privacy), Toast.LENGTH_SHORT).show();
		} else
		 {
			validate = true;
		}

		return validate;
	}


	public void onTaskCompleted(Request request, String results) {
		Ln.d("regdebug", "registrazione" + results);
		SsoJsonResponse response = gson.fromJson(results, SsoJsonResponse.class);

		// Se l'registrazione ha generato errori mostra l'eventuale errore
		if (response.getSSOE() != null) {
			traceRegistration(false);
			showRegistrationError(response);

		} else {

			// When there is no SSOE error, isOk decides between the success dialog and a generic
			// error toast.
			if (response.isOk()) {

				traceRegistration(true);
			// The activity is captured so that the OK handler finishes it and then starts it again
			// with the intent it was launched with.
			final Activity activity = getActivity();
				AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, getString(R.string.registration_success));
				alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
						startActivity(activity.getIntent());
					}
				});
				alertDialog.show();
			} else {
				traceRegistration(false);
				Toast.makeText(getActivity(), getString(R.string.generic_auth_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void showRegistrationError(SsoJsonResponse response) {
		int sseid = response.getSSOEId();
		// For example, SSOE id 12 looks up the string resource mypgsso_registration_err_12, and
		// getIdentifier returns 0 when that resource does not exist, which selects detail_error.
		String resourceName = String.format("mypgsso_registration_err_%d", sseid);
		int res = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
		if (res <= 0) {
			res = R.string.detail_error;
		}
		Toast.makeText(getActivity(), getString(res), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskFailed(Request request) {
		// A task failure is traced as KO in the same way as a failed reply.
		traceRegistration(false);
		Toast.makeText(getActivity(), getString(R.string.detail_error), Toast.LENGTH_SHORT).show();
	}


	private void traceRegistration(boolean ok) {
		ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("REGISTRA").action(ok ? "OK" : "KO").build());
	}


	@Override
	public void onDatePickerSelectDate(Date date) {
		// The date is formatted in the default locale, so 5 March 1990 becomes "05/03/1990".
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		birthDate.setText(df.format(date));
	}
}
