/*
 * Drives a screen that builds and sends an "estimate/request" to a server. The user walks up to
 * four cascading option spinners, where each choice supplies the list for the next level. They
 * type or pick a city, which starts a "geocode" request whose result fills a zip text or a zip
 * spinner, and they may attach up to four images prepared by PrepareImageTask and held in mMedia.
 * Submit checks the fields in a fixed order, then posts them with the images as multipart parts.
 * Both servers get this fragment as listener on resume and lose it on pause, and task callbacks
 * are routed by the request's action string.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.EstimateRequestActivity;
import com.lorrinor.paginegialle.dream.LoginActivity;
import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.OptionSpinnerAdapter;
import com.lorrinor.paginegialle.dream.fragment.EstimatePreviewMediaDialog.RemoveListener;
import com.lorrinor.paginegialle.dream.model.ModelUtils;
import com.lorrinor.paginegialle.dream.widget.PGSpinner;
import com.lorrinor.paginegialle.dream.widget.PGSpinner.PGSpinnerListener;
import com.lorrinor.paginegialle.dream.widget.WhereView;
import com.squareup.picasso.Picasso;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.model.Position;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.task.PrepareImageTask;
import it.evrelio.core.task.PrepareImageTask.LoadImageTaskHandler;
import it.evrelio.core.view.ACCityTextView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Option;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Part;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;
import it.evrelio.mobile.core.service.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements the click, selection, spinner, preview-dialog and task listener interfaces itself, so
 * buttons, spinners, the preview dialog and both servers all call back into this one instance.
 */
public class EstimateRequestFragment extends Fragment implements OnClickListener, OnItemSelectedListener, RemoveListener, PGSpinnerListener, GenericTaskListener {

	/**
	 * Non-null only while a submit is pending; resetServer sets it back to null when the task
	 * completes or fails.
	 */
	private GenericServer<Response> mEstimateRequestServer;
	/**
	 * A new server object is created for each geocode lookup and set to null again when that
	 * lookup ends.
	 */
	private GenericServer<PGListingResponse> mGeoServer;
	
	private View view;
	private TextView labelOption1;
	/**
	 * Starts as the "response" argument whose options feed the first level, and is later
	 * overwritten with the result of the submit.
	 */
	private Response response;
	/**
	 * Current choice at each level; choosing at one level clears all deeper ones.
	 */
	private Option option1, option2, option3, option4;
	/**
	 * Backing list for each level's spinner; null means updateSpinnerModel will build that level
	 * again from the parent choice.
	 */
	private ArrayList<Option> optionList1, optionList2, optionList3, optionList4;
	private ArrayList<Place> placesList;
	private PGSpinner optionSpinner1, optionSpinner2, optionSpinner3, optionSpinner4;
	private Spinner  zipSpinner;
	private ArrayAdapter<String> zipSpinnerAdapter;
	private TextView zipText;

	/**
	 * Last location text for which a geocode request was accepted; the same text, ignoring case,
	 * is not sent twice in a row.
	 */
	private String previousLocation;
	private String category;
	private ACCityTextView city;
	/**
	 * Chosen zip; "" when the placeholder row of the zip spinner is chosen, null when the lookup
	 * found none.
	 */
	private String zip;
	
	private ViewGroup attachPreviewLayout;
	private View attachFileBtn;
	
	/**
	 * Keyed by the picked image's uri, so picking the same image again replaces its stream instead
	 * of adding a second one.
	 */
	private Map<Uri, InputStream> mMedia = new HashMap<Uri, InputStream>();
	public final static CompressFormat ATTACH_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private PrepareImageTask mPrepareImageTask;

	private String NO_OPEC = "NO_OPEC";

	/**
	 * While true, onItemSelected returns at once. shouldOpen and the single-option post set it
	 * false so that exactly the next selection is handled, after which it is set true again.
	 * Selections made by the widget itself when an adapter is set are therefore ignored.
	 */
	private boolean ingoreSpinnerListner = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps choices, attachments and pending servers across
		// configuration changes; onViewCreated rebuilds the new views from them.
		setRetainInstance( true );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.include_estimates_fragment_content, container , false);

        labelOption1 = (TextView) view.findViewById(R.id.option_1_label);
        
		// The "response" argument is required: its options are read below and in
		// updateSpinnerModel.
		response = (Response) getArguments().get("response");

		zipText = (TextView) view.findViewById(R.id.zip);
        
		FullResult detail = (FullResult) getArguments().getSerializable("detail");
		if (Utils.isNotEmpty(detail)) {
			bindDetailHeader(detail);
		}
        
		// With a category, the first level is fixed to the response's first option, and
		// setupOption1Label replaces the first spinner with a label.
		category = getArguments().getString("category");
		if (Utils.isNotEmpty(category)) {
			option1 = response.getOptions().get(0);
		}

		optionSpinner1 = (PGSpinner) view.findViewById(R.id.option_1);
		optionSpinner1.setOnItemSelectedListener(this);

		optionSpinner2 = (PGSpinner) view.findViewById(R.id.option_2);
		optionSpinner2.setOnItemSelectedListener(this);

		optionSpinner3 = (PGSpinner) view.findViewById(R.id.option_3);
		optionSpinner3.setOnItemSelectedListener(this);

		optionSpinner4 = (PGSpinner) view.findViewById(R.id.option_4);
		optionSpinner4.setOnItemSelectedListener(this);

		zipSpinner =  (Spinner) view.findViewById(R.id.zip_spinner);
		
		setupOption1Label();

		city = (ACCityTextView) view.findViewById(R.id.city);
		
		// Fires on both gaining and losing focus; sesarchZip skips text it has already looked up.
		city.setOnFocusChangeListener(new OnFocusChangeListener() {

			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				sesarchZip(city.getText().toString());
			}
		});
		
		city.setOnItemClickListener(new OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	citiClickyListenerOnClick();
	        }
	    });

		attachPreviewLayout = (ViewGroup) view.findViewById(R.id.estimate_media_preview);
		attachFileBtn = view.findViewById(R.id.image_chooser);
		attachFileBtn.setOnClickListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);

		// A passed position prefills the city field with its full address, toponym cleared, and
		// runs the lookup as if a suggestion had been picked.
		Position p = null;
		if(getArguments()!=null&&getArguments().containsKey("position")){
			p = getArguments().getParcelable("position");
		}
		if(p!=null){
			p.setToponym(null);
			city.setText(WhereView.getFullAddress(getContext(), p));
			citiClickyListenerOnClick();
		}
		
		

		return view;
	}
	
	/**
	 * Fills the optional header with the listing's name, formatted address, category and first
	 * logo image, hiding the parts it lacks.
	 */
	private void bindDetailHeader(FullResult detail) {
		ViewStub stub = (ViewStub) view.findViewById(R.id.request_estimate_header_stub);
		View header = stub.inflate();

		TextView nameView = (TextView) header.findViewById(R.id.name);
		TextView addressView = (TextView) header.findViewById(R.id.address);
		TextView categoryView = (TextView) header.findViewById(R.id.category);
		ImageView logoImage = (ImageView) header.findViewById(R.id.logo);

		nameView.setText(detail.getName());
		nameView.setSelected(true);

		String address = ModelUtils.formatAddress(detail.getAddress(), detail.getZip(), detail.getCity(), detail.getProvince(), false);

		addressView.setText(address);

		if (detail.getCategory() != null) {
			categoryView.setText(detail.getCategory().getDescription());
			categoryView.setVisibility(View.VISIBLE);
		} else {
			categoryView.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(detail.getImages())) {
			RichCard rcImage = detail.getImages().get(0);
			String url = rcImage.getUrl();
			
			// Only the first image is used as the logo, scaled down to fit the header size and
			// never scaled up.
			Picasso.with(getContext()).load(url).resizeDimen(R.dimen.pg_estimate_header_logo_size, R.dimen.pg_component_detail_result_logo_size).onlyScaleDown().centerInside().into(logoImage);
			
			logoImage.setVisibility(View.VISIBLE);
		} else {
			logoImage.setVisibility(View.GONE);
		}

	}

	
	/**
	 * Clearing focus already triggers the focus listener's lookup; once that one is accepted, this
	 * second call sees the same text and is skipped.
	 */
	private void citiClickyListenerOnClick() {
		city.clearFocus();
		sesarchZip(city.getText().toString());
	} 
	
	private void setupOption1Label() {
		if (Utils.isNotEmpty(category)) {
			// For example category "x" looks up the string resource "estimate_x"; getIdentifier
			// returns 0 when it is absent, so option1's own label is used instead.
			String stringKey = String.format("estimate_%s", category);
			int iLabel = getResources().getIdentifier(stringKey, "string", getContext().getPackageName());
			
			String label;
			if (iLabel > 0) {
				label = getString(iLabel);
			} else {
				label = option1.getLabel();
			}
			
			labelOption1.setText(label);
			labelOption1.setVisibility(View.VISIBLE);
			optionSpinner1.setVisibility(View.GONE);
		} else {
			optionSpinner1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Spinners are built before the header and tutorial, which read option1; the listener is
		// attached afterwards, then previews are rebuilt from retained mMedia and any open preview
		// dialog is reattached.
		updateSpinnerModel();
		refreshHeaderImage();
		refreshTutorialMode();
		
		setSpinnerListener(this);
		onAttachmentsChange();
		reconnectRemoveDialog();
	}



	@Override
	public void onResume() {
		super.onResume();
	
		// Servers started before a pause or a configuration change get this fragment attached
		// again as listener.
		registerServer(mEstimateRequestServer);
		registerServer(mGeoServer);
	}
	
	/**
	 * Null is skipped because each server field is null outside a running request.
	 */
	private <T extends Response> void registerServer(GenericServer<T> server) {
		if (server != null) {
			server.addListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterServer(mEstimateRequestServer);
		unregisterServer(mGeoServer);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a pending image preparation is cancelled here; streams already in mMedia stay until
		// onDestroy, since the retained instance outlives its views.
		stopPrepareImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearAttachResources();
	}
	
	private void unregisterServer(GenericServer server) {
		if (server != null) {
			server.removeListener(this);
		}
	}

	private void stopPrepareImage() {
		if (mPrepareImageTask != null) {
			mPrepareImageTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 999 is the request code the image picker is started with in onClick.
		if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					setLoading(false);
					showAlertEmptyImageUri();
					return;
				}
				// The content provider is queried only to read the picked file's size from
				// OpenableColumns.SIZE.
				Cursor returnCursor = getContext().getContentResolver().query(selectedImage, null, null, null, null);
				if (returnCursor == null) {
					setLoading(false);
					showAlertEmptyImageUri();
					return;
				}
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				returnCursor.moveToFirst();

				setLoading(true);
				MyLoadImageTaskHandler taskHandler = new MyLoadImageTaskHandler();
				// Files larger than 51200 bytes use the resizing constructor with 800 and true;
				// smaller ones keep their size. Both are encoded as PNG.
				if (returnCursor.getLong(sizeIndex) > 51200L) {
					// resize required
					mPrepareImageTask = new PrepareImageTask(selectedImage, 800, true, ATTACH_COMPRESS_FORMAT);
				} else {
					mPrepareImageTask = new PrepareImageTask(selectedImage, ATTACH_COMPRESS_FORMAT);
				}
				mPrepareImageTask.load(taskHandler);
				returnCursor.close();
			} else {
				setLoading(false);
			}
		}
	}

	private void showAlertEmptyImageUri() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getString(R.string.detail_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts a geocode for non-empty text unless it matches the last accepted one; empty text
	 * hides both zip views and drops the zip spinner's adapter.
	 */
	private final void sesarchZip(String location) {

		if(Utils.isNotEmpty(location)){
			if(location.equalsIgnoreCase(previousLocation)){
				//NON FARE NULLA
			}else{
				Request ziprequest = new Request("geocode");
				ziprequest.setParam("where", location);
				// The new server is registered at once, so a reply that arrives before the next
				// onResume still reaches this fragment; previousLocation is recorded only if
				// process returns non-null.
				mGeoServer = new GenericServer<PGListingResponse>(Mwrapper.getService(), PGListingResponse.class);
				if (mGeoServer.process(ziprequest) != null) {
					registerServer(mGeoServer);
					previousLocation = location;
				}
			}
		}else{
			zipText.setVisibility(View.GONE);
			zipSpinner.setAdapter(null);
			zipSpinner.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds only the levels whose list is still null, so after a selection just the cleared
	 * levels are rebuilt. Levels two to four each get a placeholder row at index 0, labelled by
	 * the parent's getSubdefautlValue.
	 */
	private void updateSpinnerModel() {

		if (Utils.isEmpty(optionList1)) {
			optionList1 = new ArrayList<Option>(response.getOptions());
			Option option = new Option();
			option.setLabel(getResources().getString(R.string.select_activity));
			
			// When the first option is not already the "select activity" placeholder, several
			// options get the placeholder inserted in front. A single option gets none and is
			// chosen on the next UI pass: the post opens the flag and calls onItemSelected with
			// position 0.
			if (!optionList1.get(0).getLabel().equals(option.getLabel())) {
				if (optionList1.size() > 1) {
					optionList1.add(0, option);
				} else {
					optionSpinner1.post(new Runnable() {
						
						@Override
						public void run() {
							ingoreSpinnerListner = false;
							onItemSelected(optionSpinner1, null, 0, 0);
						}
					});
				}
			}
			
			OptionSpinnerAdapter adapter1 = new OptionSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, optionList1);
			adapter1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
			optionSpinner1.setAdapter(adapter1);
		}

		// If list two is already built or option1 has no sub-options, the second spinner is hidden
		// here; the deeper levels are hidden only by refreshSpinnerLayout.
		if (Utils.isEmpty(optionList2) && Utils.isNotEmpty(option1) && Utils.isNotEmpty(option1.getOptions())) {
			optionList2 = new ArrayList<Option>(option1.getOptions());
			Option option = new Option();
			option.setLabel(option1.getSubdefautlValue());
			optionList2.add(0, option);
			OptionSpinnerAdapter adapter2 = new OptionSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, optionList2);
			adapter2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
			optionSpinner2.setAdapter(adapter2);
		} else {
			optionSpinner2.setVisibility(View.GONE);
		}

		if (Utils.isEmpty(optionList3) && Utils.isNotEmpty(option2) && Utils.isNotEmpty(option2.getOptions())) {
			optionList3 = new ArrayList<Option>(option2.getOptions());
			Option option = new Option();
			option.setLabel(option2.getSubdefautlValue());
			optionList3.add(0, option);
			OptionSpinnerAdapter adapter3 = new OptionSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, optionList3);
			adapter3.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
			optionSpinner3.setAdapter(adapter3);
		}

		if (Utils.isEmpty(optionList4) && Utils.isNotEmpty(option3) && Utils.isNotEmpty(option3.getOptions())) {
			optionList4 = new ArrayList<Option>(option3.getOptions());
			Option option = new Option();
			option.setLabel(option3.getSubdefautlValue());
			optionList4.add(0, option);
			OptionSpinnerAdapter adapter4 = new OptionSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, optionList4);
			adapter4.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
			optionSpinner4.setAdapter(adapter4);
		}
	}

	/**
	 * Each level is visible only while its list exists. For example, a new option1 with
	 * sub-options rebuilds list two while lists three and four stay null, so only spinner two
	 * shows.
	 */
	private void refreshSpinnerLayout() {
		optionSpinner2.setVisibility(Utils.isNotEmpty(optionList2) ? View.VISIBLE : View.GONE);
		optionSpinner3.setVisibility(Utils.isNotEmpty(optionList3) ? View.VISIBLE : View.GONE);
		optionSpinner4.setVisibility(Utils.isNotEmpty(optionList4) ? View.VISIBLE : View.GONE);
	}

	private void refreshHeaderImage() {
		// Header tag is option1's id, or the category when option1 is not set.
		String headerTag = Utils.isNotEmpty( option1 )? option1.getId() : category;
		((EstimateRequestActivity) getActivity()).refreshHeaderImage( headerTag );
	}
	
	private void refreshTutorialMode() {
		String headerTag = Utils.isNotEmpty( option1 )? option1.getId() : category;

		if(getView()!=null){
			View viewTop = getView().findViewById(R.id.prev_tutorial_top);
			View viewBot = getView().findViewById(R.id.prev_tutorial_bottom);
			// Without a tag the top tutorial is shown and the bottom one hidden; with a tag it is
			// the other way round.
			viewTop.setVisibility( Utils.isNotEmpty( headerTag ) ? View.GONE : View.VISIBLE);
			viewBot.setVisibility( Utils.isNotEmpty( headerTag )? View.VISIBLE : View.GONE );
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Handles one selection per opening of the flag and closes it again at once.
		if (!ingoreSpinnerListner) {
			ingoreSpinnerListner = true;
		} else {
			return;
		}
		
		// A choice at one level stores its option and nulls the options and lists below it, so
		// updateSpinnerModel builds the next level from the new choice.
		if (parent == optionSpinner1) {
			option1 = (Option) parent.getItemAtPosition(position);
			// Only level one refreshes the header and tutorial, because both depend on option1
			// alone.
			refreshHeaderImage();
			refreshTutorialMode();
			option2 = null;
			option3 = null;
			option4 = null;

			optionList2 = null;
			optionList3 = null;
			optionList4 = null;
		} else if (parent == optionSpinner2) {
			option2 = (Option) parent.getItemAtPosition(position);
			option3 = null;
			option4 = null;

			optionList3 = null;
			optionList4 = null;
		} else if (parent == optionSpinner3) {
			option3 = (Option) parent.getItemAtPosition(position);
			option4 = null;

			optionList4 = null;
		} else if (parent == optionSpinner4) {
			option4 = (Option) parent.getItemAtPosition(position);
		}

		updateSpinnerModel();
		refreshSpinnerLayout();
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	@Override
	public void onTaskFailed(Request request) {
		// A failed geocode clears previousLocation so the same text can be retried; a failed
		// submit takes the same path as a bad reply.
		resetServer(request);
		if (request.getAction().equalsIgnoreCase("geocode")) {
			previousLocation = null;
		}
		if(request.getAction().equalsIgnoreCase("estimate/request")){
			onTaskCompletedEstimateRequest(null);
		}		
	}


	@Override
	public void onTaskCompleted(Request request, Object data) {
		resetServer(request);
		if(request.getAction().equalsIgnoreCase("geocode")){
			onTaskCompletedGeo(request, (PGListingResponse)data);
		} else if (request.getAction().equalsIgnoreCase("estimate/request")) {
			onTaskCompletedEstimateRequest((Response) data);
		}
	}
	
	private void resetServer(Request request) {
		if (request.getAction().equalsIgnoreCase("geocode")) {
			mGeoServer = null;
		} else if (request.getAction().equalsIgnoreCase("estimate/request")) {
			mEstimateRequestServer = null;
		}
	}
	
	/**
	 * A non-null, ok reply shows a confirmation and finishes the host activity; anything else
	 * shows detail_error. Loading is turned off in both cases.
	 */
	private void onTaskCompletedEstimateRequest(Response data) {
		response = data;

		if (response != null && response.isOk()) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.estimate_requested), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			Toast.makeText(getContext(), R.string.detail_error, Toast.LENGTH_SHORT).show();
		}
		
		setLoading(false);
	}
	
	/**
	 * Only the first place is used. With no place the zip is hidden; a place without caplist shows
	 * its own zip as text, or hides it; one cap is shown as text; several fill the zip spinner.
	 */
	private void onTaskCompletedGeo(Request request, PGListingResponse data) {
		PGListingResponse geo = data;
		
		geo.setRequest(request);
		placesList = geo.getPlaces();
		
		if (placesList == null || placesList.isEmpty() ) {
			updateUiZip(null);
			return;
		}

		final ArrayList<String> caplist = placesList.get(0).getCaplist();

		if (caplist == null || caplist.isEmpty()) {
			if (!TextUtils.isEmpty(placesList.get(0).getZip())) {
				updateUiZip(placesList.get(0).getZip());
			} else {
				updateUiZip(null);
			}
			return;
		}
		
		zipSpinner.setEnabled(true);

		if(caplist!=null&&!caplist.isEmpty()){
			if(caplist.size() == 1){
				updateUiZip(caplist.get(0));
			}else{
				zipSpinner.setVisibility(View.VISIBLE);
				zipText.setVisibility(View.GONE);
				// The placeholder is inserted into caplist itself, so spinner positions index
				// caplist directly: [A, B] becomes [zip, A, B], position 2 gives B and position 0
				// gives "".
				caplist.add(0, getResources().getString(R.string.zip));
				zipSpinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item , caplist);
				zipSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				zipSpinner.setAdapter(zipSpinnerAdapter);
				zipSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(position != 0){
							zip = caplist.get(position);
						}else{
							zip = "";
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}
	}
	
	/**
	 * Stores the zip even when null; submit then reads the zip text view. Non-null shows the text
	 * and hides the spinner, null hides both.
	 */
	private void updateUiZip(String zip) {
		this.zip = zip;
		
		zipText.setText(zip);
		if (this.zip != null) {
			zipText.setVisibility(View.VISIBLE);
			zipSpinner.setVisibility(View.GONE);
		} else {
			zipText.setVisibility(View.GONE);
			zipSpinner.setVisibility(View.GONE);
		}
	}

	
/**
 * Opens the selection flag so the next onItemSelected is handled, then returns true only for an
 * authenticated user; otherwise it starts login and returns false.
 */
@Override
public boolean shouldOpen() {
	ingoreSpinnerListner = false; 
	if (!UserManager.getInstance().isAuthenticated()) {
		login();
		return false;
	} else {
		return true;
	}
}	
	
	
	@Override
	public void onClick(View v) {
		// Both buttons require login. Submit's return value drives the loading indicator, so it
		// stays on only when a request was actually sent.
		switch (v.getId()) {
		case R.id.image_chooser:
			if (!UserManager.getInstance().isAuthenticated()) {
				login();
			} else {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 999);
			}
			break;
		case R.id.submit:
			if (!UserManager.getInstance().isAuthenticated()) {
				login();
			} else {
				setLoading(submit());
			}
			break;
		default:
			break;
		}
	}
	
	private void setLoading(boolean loading) {
		((EstimateRequestActivity) getActivity()).setLoading(loading);
	}
	
	private void setSpinnerListener(PGSpinnerListener listner) {
		optionSpinner1.setSpinnerListner(listner);
		optionSpinner2.setSpinnerListner(listner);
		optionSpinner3.setSpinnerListner(listner);
		optionSpinner4.setSpinnerListner(listner);
	}
	
	/**
	 * Checks in order: option1, option2, option3 when option2 has sub-options, option4 when
	 * option3 has sub-options, then city, then zip. The first missing one gets focus and a toast
	 * and false is returned; text and attachments are optional.
	 */
	private boolean submit() {

		boolean ready = false;
		Request request = new Request("estimate/request");

		if (Utils.isNotEmpty(option1)) {
			request.setParam("option1", option1.getLabel());
			request.setParam("categoryid", option1.getId());

			if (Utils.isNotEmpty(option2)) {
				request.setParam("option2", option2.getLabel());

				if (Utils.isNotEmpty(option3)) {
					request.setParam("option3", option3.getLabel());
				} else if (Utils.isNotEmpty(option2.getOptions())) {
					optionSpinner3.requestFocus();
					Toast.makeText(getActivity(), option2.getSubdefautlValue(), Toast.LENGTH_SHORT).show();
					return ready;
				}

				if (Utils.isNotEmpty(option4)) {
					request.setParam("option4", option4.getLabel());
				} else if (Utils.isNotEmpty(option3) && Utils.isNotEmpty(option3.getOptions())) {
					optionSpinner4.requestFocus();
					Toast.makeText(getActivity(), option3.getSubdefautlValue(), Toast.LENGTH_SHORT).show();
					return ready;
				}

				TextView cityView = (TextView) view.findViewById(R.id.city);
				String city = cityView.getText().toString();
				// The stored zip wins; otherwise the zip text view's text is used.
				String zip = Utils.isNotEmpty(this.zip)? this.zip : ((TextView) view.findViewById(R.id.zip)).getText().toString() ;

				if (Utils.isNotEmpty(city)) {
					request.setParam("city", city);

					if (Utils.isNotEmpty(zip)) {
						request.setParam("zip", zip);
						
						String details = ((TextView) view.findViewById(R.id.estimate_details)).getText().toString();
						
						if (Utils.isNotEmpty(details)) {
							request.setParam("text", details);
						}

						request.setParam("accesstoken", UserManager.getInstance().getAccessToken());

						int count = 0;
						for (Entry<Uri, InputStream> entry : mMedia.entrySet()) {
							// Names follow map iteration order: two images become images_0.png and
							// images_1.png, each of type image/png under the same "attachs[]"
							// name.
							String fileName = String.format("images_%d.%s", count, getCompressString());
							request.addPart(new Part("attachs[]", fileName, "image/" + getCompressString(), entry.getValue()));
							count++;
						}

						// The old estimate server loses this listener before the field is
						// replaced.
						unregisterServer( mEstimateRequestServer );
						mEstimateRequestServer = new BackgroundParseMwrapper(Mwrapper.getPostService(), Response.class);

						registerServer( mEstimateRequestServer );

						// Ready is true only if process returns non-null; a null here leaves the
						// indicator off with no toast.
						ready = mEstimateRequestServer.process(request) != null;
					} else {
						zipSpinner.requestFocus();
						Toast.makeText(getActivity(), getString(R.string.choose), Toast.LENGTH_SHORT).show();
					}
				} else {
					cityView.requestFocus();
					Toast.makeText(getActivity(), getString(R.string.missing_where), Toast.LENGTH_SHORT).show();
				}

			} else {
				optionSpinner2.requestFocus();
				Toast.makeText(getActivity(), option1.getSubdefautlValue(), Toast.LENGTH_SHORT).show();
			}

		} else {
			optionSpinner1.requestFocus();
			Toast.makeText(getActivity(), optionList1.get(0).getLabel(), Toast.LENGTH_SHORT).show();
		}

		return ready;
	}

	private String getCompressString() {
		// For PNG this gives "png", used both as file extension and as MIME subtype.
		return ATTACH_COMPRESS_FORMAT.name().toLowerCase();
	}
	
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// Opens the login screen with request code 15.
		startActivityForResult(intent, 15);
	}
	
	/**
	 * Close errors are ignored so that every stream gets a close attempt before the map is
	 * emptied.
	 */
	private void clearAttachResources() {
		if (mMedia != null) {
			for (Entry<Uri, InputStream> uri : mMedia.entrySet()) {
				try {
					uri.getValue().close();
				} catch (Exception e) {
					
				}
			}
			mMedia.clear();
		}
	}
	
	/**
	 * The previews are refreshed even when the uri had no entry.
	 */
	private void removeResourcesForUri(Uri uri) {
		InputStream s = mMedia.remove(uri);
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}

		onAttachmentsChange();
	}
	
	/**
	 * Any stream already held for this uri is closed first; the bitmap is recycled because only
	 * the stream is uploaded.
	 */
	private void addUploadResourceForUri(Uri uri, Bitmap bitmap, InputStream is) {
		removeResourcesForUri(uri);
		mMedia.put(uri, is);
		bitmap.recycle();

		onAttachmentsChange();
	}
	
	/**
	 * Child 0 of the preview layout is not an attachment row, so rows start at index 1. A row is
	 * kept when its tag matches the entry's uri at the same index; otherwise it is removed and a
	 * new one inflated. Leftover rows are removed afterwards, the attach button is enabled below
	 * four attachments, and the layout is hidden when there are none.
	 */
	private void onAttachmentsChange() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int viewIndex = 1;
		for ( Entry<Uri, InputStream> attachEntry : mMedia.entrySet() ) {
			Uri newUri = attachEntry.getKey();
			// The cast lets available() be called without a checked IOException; for a byte array
			// stream it gives the remaining bytes, shown as the size.
			ByteArrayInputStream is = (ByteArrayInputStream) attachEntry.getValue();
			
			View childAt = attachPreviewLayout.getChildAt(viewIndex);
			if (childAt != null) {
				Uri viewUri = (Uri) childAt.getTag(R.id.url);
				
				if (viewUri != null && viewUri.equals( newUri )) {
					viewIndex++;
					continue;
				} else {
					attachPreviewLayout.removeViewAt( viewIndex );
				}
			}

			childAt = inflater.inflate(R.layout.component_estimate_media_preview, attachPreviewLayout, false);

			// For example last path segment "42" is shown as "42.png".
			String fileName = String.format("%s.%s", newUri.getLastPathSegment(), getCompressString());
			String fileSize = ModelUtils.humanReadableByteCount(is.available(), false, 2);

			((TextView) childAt.findViewById(R.id.text1)).setText( fileName );
			((TextView) childAt.findViewById(R.id.text2)).setText( fileSize );

			childAt.setTag(R.id.url, newUri);
			
			attachPreviewLayout.addView( childAt, viewIndex );
			
			childAt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAttachmentClick(v);
				}
			});
			
			viewIndex++;
		}
		
		int viewCount = attachPreviewLayout.getChildCount();
		for (int i = viewIndex; i < viewCount; i++) {
			attachPreviewLayout.removeViewAt( i );
		}
		
		attachFileBtn.setEnabled(mMedia.size() < 4);
		attachPreviewLayout.setVisibility( mMedia.size() > 0 ? View.VISIBLE : View.GONE );
	}
	
	private void onAttachmentClick(View v) {
		EstimatePreviewMediaDialog f = EstimatePreviewMediaDialog.newFragment( (Uri) v.getTag(R.id.url) );
		
		((PGActivity) getActivity()).showDialogFragment(f, "EstimateRequestFragment.previewmediadialog");
		// The target lets the dialog call removeAttachment on this fragment.
		f.setTargetFragment(this, 0);
	}
	
	@Override
	public void removeAttachment(Uri uriToRemove) {
		removeResourcesForUri(uriToRemove);
	}
	
	/**
	 * After views are rebuilt, a preview dialog still showing under its tag gets this fragment
	 * back as its target.
	 */
	private void reconnectRemoveDialog() {
		FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
		Fragment f = supportFragmentManager.findFragmentByTag("EstimateRequestFragment.previewmediadialog");
		if (f != null) {
			f.setTargetFragment(this, 0);
		}
	}
	
	/**
	 * Receives the prepared image: a missing bitmap or stream shows an error, otherwise it is
	 * stored. Loading is turned off either way, and getContentResolver returns null once the
	 * fragment has no context.
	 */
	private class MyLoadImageTaskHandler implements LoadImageTaskHandler {
		@Override
		public void onImageLoaded(Uri origImgUri, Bitmap resizedImgBmp, InputStream resizedImgStream) {
			if (resizedImgBmp == null || resizedImgStream == null) {
				showAlertEmptyImageUri();
			} else {
				addUploadResourceForUri(origImgUri, resizedImgBmp, resizedImgStream);
			}
			setLoading(false);
		}

		@Override
		public ContentResolver getContentResolver() {
			return EstimateRequestFragment.this.getContext()!=null? EstimateRequestFragment.this.getContext().getContentResolver() : null;
		}
	}




	
}
