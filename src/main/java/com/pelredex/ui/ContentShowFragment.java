/*
 * Shows a post's text and its pictures in a vertical layout, reading both from the fragment
 * arguments. The picture argument is a list of relative paths split on ';'. Each non-blank path is
 * prefixed with Config.url and loaded into a new full-width ImageView. The context for the views
 * and the loader is stored in onAttach, which runs before onCreateView.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;

/**
 * 展示正文部分，包括文字和图片
 */
public class ContentShowFragment extends Fragment {
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PICTURES = "pictures";
    private LinearLayout ll_image = null;
    private TextView tvContentText = null;
    private String content = "";
    private String[] imageUrls;
    private Context context = null;
    MyImageLoader imageLoader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_publish_content, container, false);
        ll_image = (LinearLayout) view.findViewById(R.id.publish_coontent_ll_image);
        content = getArguments().getString(EXTRA_CONTENT);
        // The picture argument must be present, while the text may be missing. Example:
        // "a.jpg;;b.jpg;" splits into a.jpg, an empty entry and b.jpg, because trailing empties
        // are dropped. The blank entry is skipped below, giving two images, and an empty string
        // gives no image.
        imageUrls = getArguments().getString(EXTRA_PICTURES).split(";");
        content = content == null ? "" : content;
        tvContentText = (TextView) view.findViewById(R.id.publish_content_tv_txt);
        tvContentText.setText(content);
        imageLoader = new MyImageLoader(context);
        for (int i = 0; i < imageUrls.length; i++) {
            if (imageUrls[i].trim().isEmpty()) {
                continue;
            }
            ImageView img = new ImageView(context);
            setImageLayout(img);
            String path = Config.url + imageUrls[i];
            Log.i("iep", path);
            imageLoader.disPlayImage(path, img);
            ll_image.addView(img);
        }
        return view;
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ContentShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setImageLayout(ImageView img) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets full width with a 10-pixel bottom gap; adjustViewBounds lets the height follow the
        // picture's aspect ratio.
        lp.setMargins(0, 0, 0, 10);
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setAdjustViewBounds(true);
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        super.onAttach(activity);
    }
}
