/*
 * Shows one tutorial page. newInstance stores the TutPage in the arguments Bundle, onCreate reads
 * it back, and onCreateView inflates the layout, finds its views and fills them. Button i in the
 * button bar is bound to action i of the page and tagged with its deep-link string. A click hands
 * that string to the hosting BaseTutorialActivity.
 */
package it.seat.mobile.pg.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

@SuppressWarnings({"DefaultFileTemplate", "unused"})
public class TutPageFragment extends Fragment implements View.OnClickListener {
    private TutPage mPage;
    private ImageView mImgBg;
    private ImageView mImgContent;
    private TextView mTxtTop;
    private TextView mTxtBottom;
    private ViewGroup mBtnContainer;

    public TutPageFragment() {
    }

    // Passing the model through the arguments, rather than a field, lets the framework restore it
    // when it recreates the fragment.
    public static TutPageFragment newInstance(TutPage pageModel) {
        TutPageFragment webViewFragment = new TutPageFragment();
        webViewFragment.setArguments(getBundle(pageModel));
        return webViewFragment;
    }

    protected static Bundle getBundle(TutPage pageModel) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PAGEMODEL, pageModel);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mPage stays null and populateViews leaves the layout as inflated.
        if (getArguments() != null) {
            mPage = getArguments().getParcelable(KEY_PAGEMODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        fetchViews(v);
        // fetchViews must run first, because populateViews writes into the views it stores.
        populateViews(v);

        return v;
    }

    private void fetchViews(View v) {
        mImgBg = (ImageView) v.findViewById(R.id.tutorialBgImg);
        mImgContent = (ImageView) v.findViewById(R.id.tutorialMainImg);
        mTxtTop = (TextView) v.findViewById(R.id.tutorialTopText);
        mTxtBottom = (TextView) v.findViewById(R.id.tutorialBottomText);
        mBtnContainer = (ViewGroup) v.findViewById(R.id.tutorialBtnBar);
    }

    private void populateViews(View v) {
        if (mPage != null) {
            mImgBg.setImageDrawable(ContextCompat.getDrawable(getContext(), mPage.bg));
            mImgContent.setImageResource(mPage.img);
            mTxtTop.setText(mPage.topStringRes);
            mTxtBottom.setText(mPage.bottomStringRes);
            // Only as many buttons as there are actions are touched; any extra buttons in the bar
            // keep their layout visibility.
            if (mPage.actionModels != null) {
                int length = mPage.actionModels.length;
                for (int i = 0; i < length; i++) {
                    TutPage.ActionModel actionModel = mPage.actionModels[i];
                    // Relies on the bar's children being Buttons in slot order, with at least as
                    // many children as actions.
                    Button button = (Button) mBtnContainer.getChildAt(i);
                    if (actionModel == null) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setText(actionModel.labelRes);
                        // The deep link is stored on the button under the R.id.intent tag key, so
                        // that onClick can read it back.
                        button.setTag(R.id.intent, actionModel.intent);
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(this);
                    }
                }
            }
        }
    }

    // Relies on the host activity being a BaseTutorialActivity; for any other host the cast fails.
    @Override
    public void onClick(View v) {
        ((BaseTutorialActivity)getActivity()).onDeepLinkUri((String) v.getTag(R.id.intent));
    }

    // Bundle key under which the page model is stored and read back.
    private static final String KEY_PAGEMODEL = "TutPageFragment.KEY_PAGEMODEL";
}
