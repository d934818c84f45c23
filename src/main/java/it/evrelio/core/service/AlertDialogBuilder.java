package it.evrelio.core.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

/**
 * Builds the app's confirmation dialogs and the environment switcher.
 */
public class AlertDialogBuilder {

	/** The order of the switcher's items, which its click handler relies on. */
	private static final String[] ENVS = {"secure", "prod", "pre", "test", "dev"};

	private static AlertDialogBuilder instance;

	private AlertDialog.Builder builder;

	private AlertDialogBuilder() {
	}

	/**
	 * Each instance wraps one dialog builder, and the setters chain onto it.
	 */
	public AlertDialogBuilder(Context context, String message) {
		builder = new AlertDialog.Builder(context).setMessage(message);
	}

	public static synchronized AlertDialogBuilder getInstance() {
		if (instance == null)
			instance = new AlertDialogBuilder();
		return instance;
	}

	public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialog show() {
		return builder.show();
	}

	/**
	 * A list of the environments' labels, in the order secure, prod, pre, test, dev.
	 */
	public AlertDialog.Builder buildEnvSwitcher(Context context, Map<String, String> labels, DialogInterface.OnClickListener listener) {
		String[] items = new String[ENVS.length];
		for (int i = 0; i < ENVS.length; i++)
			items[i] = labels.get(ENVS[i]);
		// The listener's which argument is the index into ENVS, so ENVS[which] is the chosen
		// environment.
		return new AlertDialog.Builder(context).setItems(items, listener);
	}
}
