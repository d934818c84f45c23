/*
 * Builds the media section of a listing detail. It shows up to two thumbnail galleries: one merges
 * the listing's images with its photogallery, the other shows images taken from reviews. A video
 * entry appears when a video list exists. Both galleries and the video entry send clicks to this
 * fragment's onClick, which logs a ShinyStat action and then opens the full image gallery or the
 * first video. addImages stores each gallery's full image list as a tag on its view, so onClick
 * needs no fields to know what to open.
 */
package it.seat.mobile.pg.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.ImageGalleryActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.VideoActivity;
import com.squareup.picasso.Picasso;

import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.RichCard;

import java.util.ArrayList;

/**
 * Holds the video entry view, which is assigned only when the detail has a videos list.
 */
public class MediaFragment extends DetailChildFragment implements View.OnClickListener {
    private TextView videoPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_media, container, false);

        FullResult detail = getDetail();

        // True only if the videos list is set, since the preview below reads only getVideos(), so
        // getVideo() alone is not enough there.
        boolean hasVideos = detail.getVideos() != null;

        // Listing images come first, then photogallery entries, in one list. For example, 2 images
        // and 3 gallery photos give a 5-entry list.
        ArrayList<RichCard> images = new ArrayList<>();
        ArrayList<RichCard> reviewImages = new ArrayList<>();
        if(detail.getImages()!=null) {
            images.addAll(detail.getImages());
        }
        if(detail.getPhotogallery()!=null) {
            images.addAll(detail.getPhotogallery());
        }
        if(detail.getReviewsImages()!=null) {
            // The review images list is taken from the detail as is, not copied as the listing
            // images are.
            reviewImages = detail.getReviewsImages();
        }
        LayoutInflater vi = LayoutInflater.from(getActivity());
        // Each gallery section stays hidden unless it has at least one image. addImages is not
        // called for an empty list.
        if (images.size() > 0) {
            addImages(inflater, (ViewGroup)view.findViewById(R.id.photogallery), (TextView) view.findViewById(R.id.isertionist_images_quantity), images);
            view.findViewById(R.id.insertionist_images).setVisibility(View.VISIBLE);
        }

        if (reviewImages.size() > 0){
            view.findViewById(R.id.users_images).setVisibility(View.VISIBLE);
            addImages(inflater, (ViewGroup)view.findViewById(R.id.reviewgallery), (TextView) view.findViewById(R.id.users_images_quantity), reviewImages);
        }

        // Only the first video is offered; onClick reads the same index 0 path again when the
        // entry is tapped.
        if (hasVideos) {
            view.findViewById(R.id.detail_video).setVisibility(View.VISIBLE);
            String path = detail.getVideos().get(0).getPath();
            Uri videoUri = Uri.parse(path);
            videoPreview = (TextView) view.findViewById(R.id.video_preview);
            videoPreview.setOnClickListener(this);

        }
        return view;

    }


    /**
     * Fills one gallery with at most MAX_THUMBS thumbnails and sets the count text from the full
     * list size. For example, 12 images with a limit of 4 show 4 thumbnails, but the text uses 12.
     */
    private void addImages(LayoutInflater inflater, ViewGroup gallery, TextView qtyTextView, ArrayList<RichCard> images)
    {
        final int MAX_THUMBS = getResources().getInteger(R.integer.pg_detail_max_thumbs);
        // the full image list is kept on the gallery view for the click handler
        gallery.setTag(R.id.url, images);
        gallery.setOnClickListener(this);
        String quantityString = getResources().getQuantityString(R.plurals.photo_plurals, images.size(), images.size());
        qtyTextView.setText(quantityString);
        // Both galleries take this loop's images.size() and MAX_THUMBS bounds, so an empty list
        // adds no views.
        for (int i = 0; i < images.size() && i<MAX_THUMBS; i++) {
            RichCard image = images.get(i);
            ImageView clusterImage = (ImageView) inflater.inflate(R.layout.component_photogallery_image, gallery, false);

            // Picasso loads each thumbnail asynchronously into its own inflated ImageView.
            Picasso.with(getContext()).load(image.getUrl()).into(clusterImage);
            gallery.addView(clusterImage);
        }
    }


    @Override
    public void onClick(View v) {

        // Both gallery ids share one branch because each gallery view carries its own image list
        // tag.
        switch (v.getId()) {
            case R.id.photogallery:
            case R.id.reviewgallery: {
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(getDetail())
                        .action("GALLERIA_GOOGLE")
                        .build());

                ArrayList<RichCard> images = (ArrayList<RichCard>) v.getTag(R.id.url);
                Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
                intent.putExtra("images", images);
                startActivity(intent);
                break;
            }

            case R.id.video_preview: {
                ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().detail(getDetail())
                        .action("VIDEO").build());

                // This assumes the videos list is still present and non-empty, as it was when
                // onCreateView showed the entry.
                String path = getDetail().getVideos().get(0).getPath();
                startActivity(VideoActivity.newIntent(getActivity(), getDetail().getTitle(), path));
                break;
            }
        }
    }
}
