/*
 * Runs a form for reviewing the listing passed in the arguments: a title, a text, a rating from 1
 * to 5 chosen on five tagged text views, and up to four gallery images. Picking an image stores
 * the slot position, opens the gallery, and on return runs a PrepareImageTask whose handler stores
 * the resized bitmap and stream in two maps keyed by Uri and redraws the buttons. Sending
 * validates the fields, builds a "publish" Request with one part per stored stream, and processes
 * it through a BackgroundParseMwrapper. The fragment listens to that server only while resumed,
 * and onTaskCompleted closes the activity on success. The instance is retained, so streams and
 * bitmaps are released only in onDestroy or after a successful send.
 */
package it.seat.mobile.pg.writereview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.service.Functions;
import it.evrelio.core.shiny.ShinyConstants;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.task.PrepareImageTask;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Part;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class WriteReviewFragment.
 *
 */
public class WriteReviewFragment extends Fragment implements
		View.OnClickListener, View.OnLongClickListener,
		TextView.OnEditorActionListener, GenericTaskListener<Response> {

	/**
	 * The title textview.
	 */
	private EditText titleText;
	private TextInputLayout titleTextLayout;

	/**
	 * The review text input.
	 */
	private EditText reviewText;
	private TextInputLayout reviewTextLayout;

	/**
	 * The activity indicator.
	 */
	private View activityIndicator;

	/**
	 * The view.
	 */
	private View view;

	/**
	 * The rating description.
	 */
	private String[] ratingDescriptions;

	/**
	 * The mSendServer.
	 */
	private BackgroundParseMwrapper mSendServer;

	/**
	 * The request.
	 */
	private Request request;

	/**
	 * The detail.
	 */
	private FullResult detail;

	/**
	 * The current rating.
	 */
	private int currentRating;

	/**
	 * Reference to the images media
	 */
	private List<Uri> mMedia;

	/**
	 * The buttons associated to the images
	 */
	private List<ImageButton> mMediaButtons;

	/**
	 * Slot index 0 to 3, written when the chooser opens and read in onActivityResult, so it must
	 * still hold the slot the chooser was opened for.
	 */
	private int mCurrentImagePosition;
	/**
	 * Map to store the Uri to upload media
	 */
	private Map<Uri, InputStream> mUploadMedia = new HashMap<Uri, InputStream>();
	/**
	 * Resized previews, keyed by the same Uri as mUploadMedia; addUploadResourceForUri and
	 * removeResourcesForUri add and remove both together. Because keys are Uris, the same image
	 * picked for two slots is stored and uploaded once.
	 */
	private Map<Uri, Bitmap> mPreviewMedia = new HashMap<Uri, Bitmap>();
	/**
	 * Latest image task, kept so onDestroyView can cancel it.
	 */
	private PrepareImageTask mPrepareImageTask;

	/**
	 * Maps each rating view's id to the view; its tag holds the numeric rating. updateRating
	 * visits every entry, so HashMap order does not matter.
	 */
	private Map<Integer, TextView> rateTextView = new HashMap<Integer, TextView>();
	private int imageToSend = 0;

	private class MyLoadImageTaskHandler implements
			PrepareImageTask.LoadImageTaskHandler {

		@Override
		public void onImageLoaded(Uri origImgUri, Bitmap resizedImgBmp,
								  InputStream resizedImgStream) {
			// A missing bitmap or stream counts as a failed load and only shows the error toast.
			if (resizedImgBmp != null && resizedImgStream != null) {
				addUploadResourceForUri(origImgUri, resizedImgBmp,
						resizedImgStream);
			} else {
				showAlertEmptyImageUri();
			}
			// Hides the indicator that openImageChoserForPosition showed, on success and on
			// failure alike.
			stopLoading();

		}

		@Override
		public ContentResolver getContentResolver() {
			// Returns null once the fragment is detached from its context, for example when the
			// task ends after the screen has closed.
			return getContext() != null ? getContext().getContentResolver()
					: null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance keeps its maps, rating and send server across configuration changes,
		// and onCreate is not called again for it, so the clears below run once per instance.
		setRetainInstance(true);
		// setRatingComment indexes this array with rating - 1, so it needs at least five entries.
		if (Utils.isEmpty(ratingDescriptions)) {
			ratingDescriptions = getResources().getStringArray(
					R.array.rating_array);
		}

		mPreviewMedia.clear();
		mUploadMedia.clear();

		detail = (FullResult) getArguments().get(
				"ListingOnMapActivity.result");
		// Create the list of media
		mMedia = new ArrayList<Uri>(Arrays.asList(null, null, null, null));
		// Records the "RECENSIONE" action for this listing, once per fragment instance.
		sendStat();
	}

	private void sendStat() {
		ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(detail).action("RECENSIONE").build()
		);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_write_review, container,
				false);

		setUpViews(view);

		setupEditComment();

		return view;
	}

	private void setupEditComment() {

		// While a finger is on the review field, the parent is told not to intercept touches, so
		// the multi-line field can scroll inside a scrolling parent. The block is lifted on
		// ACTION_UP.
		reviewText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getId() == reviewText.getId()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Masking strips the pointer index bits, so multi-touch events still compare
					// equal to ACTION_UP.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent()
									.requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				// Returning false leaves the event to the EditText's own handling.
				return false;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A retained instance keeps its rating, found through the tag of its button; a new one
		// starts at 5.
		View rated = view.findViewWithTag(currentRating);
		// findViewWithTag boxes currentRating and matches it by equals against the Integer tags
		// set in setUpViews. A new instance has currentRating 0, matches no view, falls back to
		// review_rate_5, and updateRating then sets currentRating to 5.
		updateRating(rated != null ? rated.getId() : R.id.review_rate_5);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The image task belongs to this view's buttons, so it is cancelled when the view goes
		// away.
		stopPrepareImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The retained instance outlives its views, so streams are closed and bitmaps recycled
		// only when the fragment itself ends.
		clearResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This fragment is a listener of the send server only between onResume and onPause.
		registerServer(mSendServer);
	}

	private void registerServer(GenericServer server) {
		if (server != null) {
			server.addListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterServer(mSendServer);
	}

	private void unregisterServer(GenericServer server) {
		if (server != null) {
			server.removeListener(this);
		}
	}

	/**
	 * Set up the views of the form.
	 */
	void setUpViews(View view) {
		// These minimums are substituted into the hint and label format strings; validate reads
		// the same resources again.
		final int MIN_COMMENT_LENGHT = getResources().getInteger(
				R.integer.min_comment_length);
		final int  MIN_TITLE_LENGTH = getResources().getInteger(
				R.integer.min_comment_title_length);

		titleText = (EditText) view.findViewById(R.id.title_text);
		titleTextLayout = (TextInputLayout) view.findViewById(R.id.title_text_layout);
		reviewText = (EditText) view.findViewById(R.id.comment_text);
		reviewTextLayout = (TextInputLayout) view.findViewById(R.id.comment_text_layout);
		reviewText.setOnEditorActionListener(this);
		activityIndicator = view.findViewById(R.id.activity_indicator);

		// The layout's hint must contain an integer placeholder; with a minimum of 5, "%d" becomes
		// 5.
		this.titleText.setHint(String.format(titleText.getHint().toString(), MIN_TITLE_LENGTH));

		TextView reviewTextMinLabel = (TextView) view.findViewById(R.id.comment_text_min_label);
		reviewTextMinLabel.setText(String.format(reviewTextMinLabel.getText().toString(), MIN_COMMENT_LENGHT));

		// Tags and ids must stay paired: updateRating reads the tag back as the rating, and
		// onViewCreated finds the view by that tag.
		TextView rateView = (TextView) view.findViewById(R.id.review_rate_1);
		rateView.setTag(1);
		rateView.setOnClickListener(this);
		rateTextView.put(R.id.review_rate_1, rateView);

		 rateView = (TextView) view.findViewById(R.id.review_rate_2);
		rateView.setTag(2);
		rateView.setOnClickListener(this);
		rateTextView.put(R.id.review_rate_2, rateView);

		 rateView = (TextView) view.findViewById(R.id.review_rate_3);
		rateView.setTag(3);
		rateView.setOnClickListener(this);
		rateTextView.put(R.id.review_rate_3, rateView);

		 rateView = (TextView) view.findViewById(R.id.review_rate_4);
		rateView.setTag(4);
		rateView.setOnClickListener(this);
		rateTextView.put(R.id.review_rate_4, rateView);

		 rateView = (TextView) view.findViewById(R.id.review_rate_5);
		rateView.setTag(5);
		rateView.setOnClickListener(this);
		rateTextView.put(R.id.review_rate_5, rateView);

		// A click picks an image for the slot, and a long click offers to remove it.
		ImageButton btn1 = (ImageButton) view
				.findViewById(R.id.review_add_image_btn_1);
		btn1.setOnClickListener(this);
		btn1.setOnLongClickListener(this);

		ImageButton btn2 = (ImageButton) view
				.findViewById(R.id.review_add_image_btn_2);
		btn2.setOnClickListener(this);
		btn2.setOnLongClickListener(this);

		ImageButton btn3 = (ImageButton) view
				.findViewById(R.id.review_add_image_btn_3);
		btn3.setOnClickListener(this);
		btn3.setOnLongClickListener(this);

		ImageButton btn4 = (ImageButton) view
				.findViewById(R.id.review_add_image_btn_4);
		btn4.setOnClickListener(this);
		btn4.setOnLongClickListener(this);

		// List order fixes the slot index: button i shows mMedia entry i, matching the positions 0
		// to 3 used in onClick and onLongClick.
		mMediaButtons = Arrays.asList(btn1, btn2, btn3, btn4);

		view.findViewById(R.id.send_comment).setOnClickListener(this);

		this.reviewText.addTextChangedListener(new CountDownReviewChangeListener());
	}


	/**
	 * Refresh images buttons
	 */
	private void refreshImageButtons() {
		// Walks slots and buttons in parallel. An empty slot (null Uri) gets no bitmap from the
		// map and falls back to the default icon.
		Iterator<Uri> uriIt = mMedia.iterator();
		Iterator<ImageButton> btnIt = mMediaButtons.iterator();

		while (uriIt.hasNext() && btnIt.hasNext()) {
			Uri u = uriIt.next();
			ImageButton btn = btnIt.next();
			Bitmap bitmap = mPreviewMedia.get(u);
			setImageIconFromUri(btn, bitmap);
		}
	}

	/**
	 * Set an image button icon based on the preview bitmap
	 *
	 * @param button
	 * @param bitmap
	 */
	private void setImageIconFromUri(ImageButton button, Bitmap bitmap) {
		// With a bitmap, the preview becomes the background with modify_pic drawn over it; without
		// one, the button returns to add_pic on a transparent background.
		Drawable icon = null;
		if (bitmap != null) {
			icon = new BitmapDrawable(getResources(), bitmap);
		}

		// If the icon is null, set the default pic
		if (icon == null) {
			button.setImageResource(R.drawable.add_pic);
			button.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));

		} else {
			button.setImageResource(R.drawable.modify_pic);
			button.setBackgroundDrawable(icon);
		}
	}

	/**
	 * rate hilighter
	 */
	private void updateRating(int sender) {

		for (Map.Entry<Integer, TextView> entry : rateTextView.entrySet()) {
			// The Integer key is unboxed, so values are compared. Only the matching entry changes
			// currentRating; an unknown id deselects all five and leaves the rating unchanged.
			if(entry.getKey() == sender) {
				entry.getValue().setSelected(true);
				currentRating = (Integer) entry.getValue().getTag();
				setRatingComment(currentRating);
			} else {
				entry.getValue().setSelected(false);
			}
		}
	}

	/**
	 * Set the rating string based on value.
	 *
	 * @param rating the new rating comment
	 */
	private void setRatingComment(int rating) {
		// Guards the array index; a rating of 3 shows ratingDescriptions[2].
		if (rating >= 1 && rating <= 5) {
			((TextView) getView().findViewById(R.id.comment_star_indicator))
					.setText(ratingDescriptions[rating - 1]);
		}
	}

	@Override
	public void onClick(View sender) {
		int id = sender.getId();
		switch (id) {
			case R.id.review_rate_1:
			case R.id.review_rate_2:
			case R.id.review_rate_3:
			case R.id.review_rate_4:
			case R.id.review_rate_5:
				updateRating(id);
				break;
			case R.id.review_add_image_btn_1:
				openImageChoserForPosition(0);
				break;
			case R.id.review_add_image_btn_2:
				openImageChoserForPosition(1);
				break;
			case R.id.review_add_image_btn_3:
				openImageChoserForPosition(2);
				break;
			case R.id.review_add_image_btn_4:
				openImageChoserForPosition(3);
				break;

			case R.id.send_comment:
				sendReview();
				break;


		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returns true only for the image buttons, so their long press is consumed; the dialog
		// confirms before anything is removed.
		boolean handled = false;
		int id = view.getId();
		switch (id) {

			case R.id.review_add_image_btn_1:
				removeImageForPosition(0);
				handled = true;
				break;
			case R.id.review_add_image_btn_2:
				removeImageForPosition(1);
				handled = true;
				break;
			case R.id.review_add_image_btn_3:
				removeImageForPosition(2);
				handled = true;
				break;
			case R.id.review_add_image_btn_4:
				removeImageForPosition(3);
				handled = true;
				break;
		}
		return handled;

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// The keyboard's send action on the review field takes the same path as the send button.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			// send the review
			sendReview();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onTaskCompleted(Request request, Response response) {

		// The indicator is hidden whatever the outcome.
		stopLoading();
		if (Functions.isResponseNotOk(response)) {
			Toast.makeText(
					getActivity(),
					getString(it.seat.mobile.pg.shared.R.string.detail_error) + " :"+ response.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else {
			ShinyStat.getInstance().trace(
					ShinyStat.RequestBuilder.builder()
							.pag(ShinyConstants.pagForResult(response.getDetail()))
							.action("SCRIVI_CM_OK")
							.build());
			Toast.makeText(getActivity(),
					getString(it.seat.mobile.pg.shared.R.string.review_published), Toast.LENGTH_SHORT).show();
			// Releases the streams and bitmaps before finishing; the later onDestroy then finds
			// empty maps.
			clearResources();
			getActivity().finish();
		}

	}

	@Override
	public void onTaskFailed(Request request) {

		Toast.makeText(getActivity(), getString(it.seat.mobile.pg.shared.R.string.search_error),
				Toast.LENGTH_SHORT).show();
		stopLoading();
	}

	/**
	 * This method stops the possible running load image task
	 */
	private void stopPrepareImage() {
		if (mPrepareImageTask != null) {
			mPrepareImageTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 999 is the request code used by openImageChoserForPosition.
		if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					// The replaced Uri's stream and bitmap are freed only when no other slot still
					// holds that Uri. For example, if slots 0 and 2 both hold U, replacing slot 0
					// keeps U for slot 2.
					Uri oldImage = mMedia.get(mCurrentImagePosition);
					mMedia.set(mCurrentImagePosition, selectedImage);
					if (oldImage != null && !mMedia.contains(oldImage)) {
						removeResourcesForUri(oldImage);
						refreshImageButtons();
					}
					// Resizing runs asynchronously, and the indicator stays visible until the
					// handler's onImageLoaded hides it.
					mPrepareImageTask = new PrepareImageTask(selectedImage, 800, true);
					mPrepareImageTask.load(new MyLoadImageTaskHandler());
				} else {
					// The picker reported success but returned no image Uri.
					stopLoading();
					showAlertEmptyImageUri();
				}
			} else {
				// A cancelled pick hides the indicator shown when the chooser opened.
				stopLoading();
			}
		}
	}

	/**
	 * Show an error message when the selected image could not be loaded.
	 */
	private void showAlertEmptyImageUri() {
		// Can run from the image task callback after detach, when there is no activity for a
		// toast.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getString(it.seat.mobile.pg.shared.R.string.detail_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void stopLoading() {
		activityIndicator.setVisibility(View.GONE);
	}

	private void startLoading() {
		activityIndicator.setVisibility(View.VISIBLE);
	}

	private void removeImageForPosition(final int position) {
		// The dialog can't be dismissed by back or an outside tap; only OK removes the image.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setTitle(getResources().getString(it.seat.mobile.pg.shared.R.string.review_alert_title));
		alertDialogBuilder
				.setMessage(getResources().getString(it.seat.mobile.pg.shared.R.string.remove_foto))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						removeImageFromPositionAndRefresh(position);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * This method removes the image at specified position.
	 *
	 * @param position
	 *            the position of the image to remove
	 */
	private void removeImageFromPositionAndRefresh(int position) {
		Uri uri = mMedia.get(position);
		// An empty slot leaves everything unchanged.
		if (uri != null) {
			removeResourcesForUri(uri);
			mMedia.set(position, null);
			refreshImageButtons();
		}
	}

	/**
	 * This method clears the resources stored in the uris
	 */
	private void clearResources() {
		// Close failures are ignored so every stream is attempted; clearing afterwards makes
		// repeated calls do nothing.
		if (mUploadMedia != null) {
			for (Map.Entry<Uri, InputStream> entry : mUploadMedia.entrySet()) {
				try {
					entry.getValue().close();
				} catch (Exception e) {
					// Nothing to do
				}

			}
			mUploadMedia.clear();
		}

		if (mPreviewMedia != null) {
			for (Map.Entry<Uri, Bitmap> entry : mPreviewMedia.entrySet()) {
				entry.getValue().recycle();

			}
			mPreviewMedia.clear();
		}
	}

	/**
	 * This method removes the storaged resources for the provided uri
	 *
	 * @param uri
	 */
	private void removeResourcesForUri(Uri uri) {
		// Either entry may be missing for a Uri, so each is checked separately.
		Bitmap bitmap = mPreviewMedia.get(uri);
		if (bitmap != null) {
			bitmap.recycle();
			mPreviewMedia.remove(uri);
		}
		InputStream stream = mUploadMedia.remove(uri);
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// Nothing to do
			}

		}
	}

	/**
	 * This method adds the resource to the store so that it can be used as
	 * upload resource and as preview image
	 *
	 * @param uri
	 * @param bitmap
	 * @param stream
	 */
	private void addUploadResourceForUri(Uri uri, Bitmap bitmap,
										 InputStream stream) {
		// Clearing first means a second load of the same Uri closes and recycles the earlier
		// stream and bitmap instead of overwriting them.
		removeResourcesForUri(uri);

		mUploadMedia.put(uri, stream);
		mPreviewMedia.put(uri, bitmap);

		refreshImageButtons();
	}

	/**
	 * This method opens the image chooser for the image at the specified
	 * position.
	 *
	 * @param position the position of the image to load
	 */
	private void openImageChoserForPosition(int position) {
		// The indicator is hidden again by onActivityResult or by the image handler.
		startLoading();
		mCurrentImagePosition = position;
		// Create intent to open image applications like Gallery
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(galleryIntent, 999);
	}

	private boolean validate() {

		// Returns false at the first failure, checking title, then review, then rating, so only
		// one error shows at a time. Lengths are measured after trimming, so "  ab  " counts as 2.
		boolean valid = false;

		final int MIN_COMMENT_LENGHT = getResources().getInteger(
				R.integer.min_comment_length);
		final int  MAX_COMMENT_LENGHT = getResources().getInteger(
				R.integer.max_comment_length);
		final int MIN_TITLE_LENGHT = getResources().getInteger(
				R.integer.min_comment_title_length);
		final int MAX_TITLE_LENGHT = getResources().getInteger(
				R.integer.max_comment_title_length);

		String title = titleText.getText().toString().trim();
		String review = reviewText.getText().toString().trim();
		int rating = currentRating;


		// With a range of 5 to 50, for example, a 4-character title fails here and receives focus.
		if ((title.length() < MIN_TITLE_LENGHT || title.length() > MAX_TITLE_LENGHT)) {
			titleText.setError(getString(it.seat.mobile.pg.shared.R.string.review_min_max_text_length,MIN_TITLE_LENGHT,MAX_TITLE_LENGHT));
			titleText.requestFocus();
			return valid;
		}
		if ((review.length() < MIN_COMMENT_LENGHT || review.length() > MAX_COMMENT_LENGHT)) {
			reviewText.setError(getString(it.seat.mobile.pg.shared.R.string.review_min_max_text_length,MIN_COMMENT_LENGHT,MAX_COMMENT_LENGHT));
			reviewText.requestFocus();
			return valid;
		}
		if (rating == 0) {
			Toast.makeText(getActivity(), getString(it.seat.mobile.pg.shared.R.string.review_form_rating),
					Toast.LENGTH_SHORT).show();
			return valid;
		}
		valid = true;
		return valid;
	}

	private void sendReview() {

		if (!validate()) {
			return;
		}
		startLoading();



		String title = titleText.getText().toString().trim();
		String review = reviewText.getText().toString().trim();

		// Without a listing id or an access token, no request is built.
		String accessToken = UserManager.getInstance().getAccessToken();

		if (Utils.isNotEmpty(detail.getId()) && Utils.isNotEmpty(accessToken)) {
			this.request = new Request("publish");
			this.request.setParam("accesstoken", accessToken);
			this.request.setParam("id", this.detail.getId());
			this.request.setParam("title", title);
			this.request.setParam("review", review);
			// The rating goes out as a decimal string, such as "4".
			this.request.setParam("rating", "" + currentRating);


			// Parts are named images_0, images_1 and so on in HashMap iteration order, which need
			// not match slot order. Each part is named after the Uri's last path segment and typed
			// image/jpeg.
			int index = 0;
			for (Map.Entry<Uri, InputStream> entry: mUploadMedia.entrySet()) {
				this.request.addPart(new Part(String.format("images_%d",index),
						entry.getKey().getLastPathSegment(),  "image/jpeg", entry.getValue()));
				index++;
			}

			// The old server's listener is detached first, so this fragment hears only the latest
			// send.
			unregisterServer(mSendServer);
			mSendServer = new BackgroundParseMwrapper(
					getContext(), Mwrapper.getPostService(), Response.class, false);
			// A null result from process counts as not started; the field is cleared so onResume
			// and onPause skip it.
			if(mSendServer.process(request) != null) {
				registerServer(mSendServer);
			} else {
				mSendServer = null;
			}
		}


	}


	private class CountDownReviewChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			WriteReviewFragment.this.reviewText.getText().length();
		}
	}

}
