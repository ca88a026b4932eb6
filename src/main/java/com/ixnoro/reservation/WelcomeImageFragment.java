/*
 * Shows one page of the welcome screens. The static factory packs three resource ids into the
 * argument bundle, and onCreate copies them into fields. onCreateView then inflates the layout,
 * sets both texts from string resources and has Picasso load the icon resource into the image
 * view.
 */
package com.ixnoro.reservation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class WelcomeImageFragment extends Fragment {

    /**
     * Resource ids read back from the arguments in onCreate; onCreateView needs them set before it
     * runs.
     */
    private int iconId ;
    private int highlightId;
    private int detailsId ;

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same constant, or
     * the read gets Bundle's default of 0.
     */
    private static String KEY_ICON_ID = "iconResId";
    private static String KEY_HIGHLIGHT_ID = "highlightStringId";
    private static String KEY_DETAIL_ID = "detaileStringId";

    public static WelcomeImageFragment newInstance(final int iconResId, final int highlightStringId, final int detailStringId) {
        WelcomeImageFragment f = new WelcomeImageFragment();

        Bundle args = f.getArguments();
        // Reuses any existing arguments bundle so its other entries survive, otherwise starts a
        // new one.
        if(args==null){
            args = new Bundle();
        }
        args.putInt(KEY_ICON_ID,iconResId);
        args.putInt(KEY_HIGHLIGHT_ID,highlightStringId);
        args.putInt(KEY_DETAIL_ID,detailStringId);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every id falls back to 1, which onCreateView then passes on as a
        // resource id.
        iconId = getArguments() != null ? getArguments().getInt(KEY_ICON_ID) : 1;
        highlightId = getArguments() != null ? getArguments().getInt(KEY_HIGHLIGHT_ID) : 1;
        detailsId = getArguments() != null ? getArguments().getInt(KEY_DETAIL_ID) : 1;
        // Keeps this instance, and so these three fields, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);

    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);

        ImageView welcomeIcon =  ((ImageView) v.findViewById(R.id.welcome_icon));
        TextView welcomeHighlight =(TextView)v.findViewById(R.id.welcome_feature_highlight);
        TextView welcomeDetail = (TextView)v.findViewById(R.id.welcome_feature_details);

        welcomeHighlight.setText(getString(highlightId));
        welcomeDetail.setText(getString(detailsId));

        Picasso.with(getActivity()).load(iconId).into(welcomeIcon);

        return v;

    }

}
