/*
 * Runs one request against a configured HTTP service on a background task and parses the JSON
 * reply into the class given at construction, using a shared Gson with Date adapters. process
 * checks connectivity first. When online, it shows an optional progress dialog and starts the
 * task. When offline, it warns with a dialog or toast, marks the run as failed and tells listeners
 * at once. Listeners get the outcome through notifyResponse, and a listener added after the
 * outcome is known is told immediately.
 */
package it.evrelio.core.task;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.R;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.activity.CoreActivity;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.ProgressDialogFragment;
import it.evrelio.mobile.core.connector.HttpConnector;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;
import it.evrelio.mobile.core.service.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenericServer<T> extends ParallelAsyncTask<Request, Void, T> implements DialogInterface.OnClickListener {

    /**
     * One Gson shared by every instance, built once in the static block, with a DateSerializer and
     * a DateDeserializer registered for Date.
     */
    protected static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Date.class, new DateDeserializer());

        gson = gsonBuilder.create();
    }

    /**
     * Static, so it is shared across instances and a new connection warning is skipped while a
     * previous toast is still visible.
     */
    private static Toast toast;
    private final Context context;
    private final String service;
    /**
     * Target class for parseResponse; set only by constructors that take a Class.
     */
    private Class<? extends T> type;
    private ProgressDialogFragment progressDialog;
    private T response;
    private Request request;
    private List<GenericTaskListener<T>> listeners = new ArrayList<>();
    private boolean isPB = false;
    private boolean showProgress = true;
    /**
     * Guards the listeners list against concurrent add, remove and notify.
     */
    private final Object lockResponse = new Object();
    private boolean showNotificationDialog = true;
    /**
     * Set only when process finds no network, so listeners added afterwards still receive
     * onTaskFailed.
     */
    private boolean isFailedBeforeProcessing = false;

    /**
     * Il costruttore accetta un oggetto android.content Context per l'accesso alle
     * risorse dell'applicazione;
     *
     * @param context              il contesto in cui è stato invocato il costruttore (Context)
     * @param service              la stringa che indica l'indirizzo del servizio di cui si intende
     *                             effettuare l'accesso (String).
     * @param displayProgressDialog true se vuoi visualizzare il messaggio di attesa.
     */
    public GenericServer(Context context, String service, Class<? extends T> type,
                         boolean displayProgressDialog, boolean showNotificationDialog) {
        this.context = context;
        this.service = service;
        this.isPB = false;
        this.type = type;
        this.showProgress = displayProgressDialog;
        this.showNotificationDialog = showNotificationDialog;
    }

    /**
     * Takes no response type, and showNotificationDialog keeps its default of true.
     */
    public GenericServer(Context context, String service, boolean isPB, boolean displayProgressDialog) {
        this.context = context;
        this.service = service;
        this.isPB = isPB;
        this.showProgress = displayProgressDialog;
    }

    public GenericServer(Context context, String service) {
        this(context, service, false, true);
    }

    public GenericServer(Context context, boolean displayProgressDialog) {
        this(context, null, false, displayProgressDialog);
    }

    public GenericServer(Context context, String service, boolean isPB) {
        this(context, service, isPB, true);
    }

    public GenericServer(String service, boolean isPB) {
        this(null, service, isPB, true);
    }

    /**
     * Questo costruttore accetta come parametri la stringa indicante il servizio da contattare
     * e il tipo del contenuto per il parsing automatico della risposta.
     */
    public GenericServer(String service, Class<? extends T> type) {
        this(null, service, type, false, true);
    }

    public GenericServer(Context context, String service, Class<? extends T> type, boolean displayProgressDialog) {
        this(context, service, type, displayProgressDialog, true);
    }

    /**
     * The request is stored before branching so that failure callbacks carry it too. Returns null
     * when offline, since no task is started.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsyncTask<Request, Void, T> process(Request request) {
        this.request = request;
        AsyncTask<Request, Void, T> task = null;

        if (isNetworkAvailable()) {
            checkShowProgress();
            task = super.process(request);
        } else {
            showWarningMessage();
            isFailedBeforeProcessing = true;
            notifyResponse();
        }

        return task;
    }

    /**
     * Casts context to CoreActivity, so with showProgress on the context must be one.
     */
    private void checkShowProgress() {
        if (context != null && showProgress) {
            progressDialog = ProgressDialogFragment.createProgressDialog(isPB);
            progressDialog.showProgressDialog((CoreActivity) context);
        }
    }

    /**
     * Uses the application context rather than this.context, so the check also works for instances
     * built without a context.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CoreApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Runs only on the main looper. With a context, it shows a dialog whose activate and cancel
     * buttons are handled by onClick; without one, it shows a short toast.
     */
    private void showWarningMessage() {
        if (showNotificationDialog && Looper.myLooper() == Looper.getMainLooper()) {
            if (context != null) {
                LayoutInflater factory = LayoutInflater.from(context);
                View alertDialogView = factory.inflate(R.layout.alert_dialog_simple, null);
                TextView alertMessage = (TextView) alertDialogView.findViewById(R.id.alertMessage);
                alertMessage.setText(context.getString(R.string.warning_connection));

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setView(alertDialogView)
                        .setPositiveButton(context.getString(R.string.activate), this)
                        .setNegativeButton(context.getString(R.string.cancel), this)
                        .show();
            } else {
                if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
                    Context context = CoreApplication.getContext();
                    toast = Toast.makeText(context,
                            context.getString(R.string.warning_connection), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Exceptions become a null result, which onPostExecute reports as onTaskFailed; stack traces
     * are printed only when the task was not cancelled.
     */
    protected T doInBackground(Request... params) {
        try {
            if (!isCancelled()) {
            	return getResponseBlocking(params[0]);
            }
        } catch (Exception e) {
            if (!isCancelled()) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        endProgress();
    }

	private void endProgress() {
        if (context != null && showProgress) {
			ProgressDialogFragment.dismissProgressDialog((FragmentActivity) context);
		}
	}
    
	/**
	 * Runs synchronously on the caller's thread and lets ConnectorException through, unlike
	 * doInBackground.
	 */
	public T getResponseBlocking(Request param) throws ConnectorException {
		String dataString = new HttpConnector(Config.getInstance(), service).process(param);
		T result = parseResponse(dataString);
		// The paging, sorting and filtering of a listing reuse the request that the answer is for.
		if (result instanceof Response && ((Response) result).getRequest() == null)
			((Response) result).setRequest(param);
		return result;
	}
    
    /**
     * Subclasses can override this to parse the reply text differently.
     */
    protected T parseResponse(String dataString) {
        return gson.fromJson(dataString, type);
    }

    /**
     * Adds the listener under the lock, ignoring duplicates. If a response is already set, or the
     * run failed before processing, the listener is notified right away.
     */
    public GenericServer addListener(GenericTaskListener<T> listener) {
        synchronized (lockResponse){
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        if (response != null || isFailedBeforeProcessing) {
            notifyListener(listener);
        }

        return this;
    }

    /**
     * A cancelled task neither stores a response nor notifies anyone, but the progress dialog is
     * dismissed either way.
     */
    protected void onPostExecute(T responseResult) {
        if (!isCancelled()) {
            response = responseResult;
            notifyResponse();
        }

        endProgress();
    }

    private void notifyResponse(){
        synchronized (lockResponse){
            // A copy, since a listener may remove itself (MYPGManager's add does) while being told.
            for(GenericTaskListener<T> listener : new ArrayList<>(listeners)){
                notifyListener(listener);
            }
        }
    }

    /**
     * A null response means failure, whether from being offline or from an error in
     * doInBackground.
     */
    private void notifyListener(GenericTaskListener<T> listener) {
        if (response != null) {
            listener.onTaskCompleted(request, response);
        } else {
            listener.onTaskFailed(request);
        }
    }

    /**
     * The positive button opens the system Settings screen; the negative one just cancels the
     * dialog.
     */
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(i);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;

        }
    }

    /**
     * Uses the same lock as addListener and notifyResponse.
     */
    public void removeListener(GenericTaskListener listener) {
        synchronized (lockResponse){
            listeners.remove(listener);
        }
    }
}
