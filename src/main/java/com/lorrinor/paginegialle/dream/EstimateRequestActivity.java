/*
 * Resolves a Request into an estimate form. With only a request extra, onCreate first asks the
 * http.pgcasa server. An ok status opens the returned URL and finishes, while a ko status falls
 * back to the estimate/options download. A Response with options is stored in this activity's
 * intent as the response extra, and EstimateRequestFragment is then shown with all the extras.
 * mServer holds the task in flight, is listened to only while resumed, and is cleared once options
 * arrive or a failure toasts and finishes.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.fragment.EstimateRequestFragment;

import it.evrelio.core.model.Position;
import it.evrelio.core.model.pgcasa.PgCasaResponse;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.utils.Strings;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

public class EstimateRequestActivity
  extends PGActivity
  implements DialogInterface.OnDismissListener, GenericTaskListener<Object>
{
  private View mProgress;
  private GenericServer mServer;

  /**
   * The category extra is added only when non-empty; the Position is cast so the Parcelable
   * overload of putExtra is used.
   */
  public static Intent newIntent(Context activity, Request request, String category, Position positionTarget)
  {
    Intent intent = new Intent(activity, EstimateRequestActivity.class);
    intent.putExtra("request", request);
    if (Utils.isNotEmpty(category)) {
      intent.putExtra("category", category);
    }
    intent.putExtra("position", (Parcelable)positionTarget);
    return intent;
  }
  
  /**
   * Launches without a category, so no header image is loaded; the detail extra is added only when
   * non-empty.
   */
  public static Intent newIntent(Context activity, Request request, Position positionTarget, FullResult detail)
  {
    Intent intent = newIntent(activity, request, null, positionTarget);
    if (Utils.isNotEmpty(detail)) {
      intent.putExtra("detail", detail);
    }
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_estimates);
    this.mProgress = findViewById(R.id.activity_indicator);
    // A request extra is resolved only while no response has been stored yet.
    if (getIntent().hasExtra("request") && !getIntent().hasExtra("response"))
    {
      setLoading(true);
      disambiguateRequest((Request)getIntent().getSerializableExtra("request"));
    }
    else
    {
      // Without either extra neither path can run, so onCreate throws.
      if (!getIntent().hasExtra("response")) {
        throw new RuntimeException("either one of (KEY_REQUEST | KEY_RESPONSE) arg must be filled!");
      }
      setupFragment();
    }
    setupToolbar((Toolbar)findViewById(R.id.toolbar));
  }
  
  public void onPause()
  {
    super.onPause();
    unregisterServer();
  }
  
  protected void onResume()
  {
    super.onResume();
    registerServer();
  }
  
  private void setupFragment()
  {
    String fragmentName = EstimateRequestFragment.class.getCanonicalName();
    // Creates the fragment only if the fragment manager holds none tagged with the fragment's
    // canonical name, and hands it every intent extra, including request and response.
    if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null) {
      createFragment(fragmentName, getIntent().getExtras(), R.id.fragment);
    }
  }
  
  public void setupToolbar(Toolbar toolbar)
  {
    if (toolbar != null)
    {
      toolbar.setTitle(R.string.estimate_query);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    refreshHeaderImage(getIntent().getStringExtra("category"));
  }

  public void setLoading(boolean isLoading)
  {
    if (this.mProgress != null) {
      this.mProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Shows the category specific header image, falling back to the generic one.
   * @param cat category.
   */
  public void refreshHeaderImage(String cat)
  {
    // getIdentifier returns 0 when no drawable matches, e.g. category plumbing looks up
    // bg_estimates_plumbing; an empty category leaves the layout's image untouched.
    if (Utils.isNotEmpty(cat))
    {
      ImageView estimateBanner = (ImageView)findViewById(R.id.backdrop);
      String name = String.format("bg_estimates_%s", cat);
      int logoRes = getResources().getIdentifier(name, "drawable", getPackageName());
      if (logoRes <= 0) {
        logoRes = R.drawable.bg_estimate;
      }
      estimateBanner.setImageResource(logoRes);
    }
  }

  public void onDismiss(DialogInterface dialog)
  {
    // Finishes only while mServer is still set, that is before onPgEstimates or onTaskFailed
    // clears it, and not when the activity is already finishing.
    if ((this.mServer != null) && (!isFinishing())) {
      finish();
    }
  }

  private void unregisterServer()
  {
    if (this.mServer != null) {
      this.mServer.removeListener(this);
    }
  }

  private void registerServer()
  {
    if (this.mServer != null) {
      this.mServer.addListener(this);
    }
  }

  /**
   * Asks PgCasa first; on a negative answer the estimate options are downloaded instead.
   * @param request original request.
   */
  private void disambiguateRequest(Request request)
  {
    // The PgCasa request keeps the original params with an empty path; a null from process means
    // the task never started, and it is handled as a failure.
    Request pgCasaRequest = new Request("", request.getParams());
    this.mServer = new GenericServer("http.pgcasa", PgCasaResponse.class);
    if (this.mServer.process(pgCasaRequest) != null)
    {
      registerServer();
      return;
    }
    onTaskFailed(pgCasaRequest);
  }

  private void downloadResponse(Request request)
  {
    // Runs on a ko answer; mServer is replaced and this activity registers as listener of the new
    // task.
    Request pgEstimatesRequest = new Request("estimate/options", request.getParams());
    this.mServer = new BackgroundParseMwrapper(Response.class);
    if (this.mServer.process(pgEstimatesRequest) != null)
    {
      registerServer();
      return;
    }
    onTaskFailed(pgEstimatesRequest);
  }

  @Override
  public void onTaskCompleted(Request request, Object response)
  {
    // Dispatches by the response's runtime class; any other type is ignored.
    if (PgCasaResponse.class.isAssignableFrom(response.getClass()))
    {
      onPgCasaEstimates(request, (PgCasaResponse)response);
      return;
    }
    if (Response.class.isAssignableFrom(response.getClass()))
    {
      onPgEstimates(request, (Response)response);
    }
  }

  private void onPgCasaEstimates(Request request, PgCasaResponse response)
  {
    // Statuses other than ok and ko leave the activity as it is, still showing the progress
    // indicator.
    switch (response.getStatus())
    {
    case ok: 
      Intent pgCasaIntent = new Intent();
      pgCasaIntent.setAction("android.intent.action.VIEW");
      pgCasaIntent.setData(Uri.parse(response.getPreventivo()));
      startActivity(pgCasaIntent);
      finish();
      return;
    case ko: 
      downloadResponse(request);
      return;
    default: 
      return;
    }
  }
  
  private void onPgEstimates(Request request, Response response)
  {
    if (Strings.isEmpty(response.getOptions()))
    {
      onTaskFailed(request);
      return;
    }
    this.mServer = null;
    setLoading(false);
    if (this.mProgress != null) {
      this.mProgress.setVisibility(8);
    }
    // Storing the response in the intent puts it among the extras setupFragment passes on.
    getIntent().putExtra("response", response);
    setupFragment();
  }

  @Override
  public void onTaskFailed(Request request)
  {
    // Used for task errors, a task that failed to start and an estimate response without options;
    // each shows the error toast and closes the screen.
    this.mServer = null;
    setLoading(false);
    Toast.makeText(this, R.string.detail_error, Toast.LENGTH_SHORT).show();
    finish();
  }
}
