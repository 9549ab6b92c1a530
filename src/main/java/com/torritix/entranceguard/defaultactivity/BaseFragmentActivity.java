/*
 * Gives FragmentActivity subclasses the same framed title bar, built from the
 * base_fragmentactivity layout. setContentView inflates the frame, caches the back image, title
 * and right image, fills the bottom container with the subclass layout and installs the frame.
 * Unlike the plain activity version, setContentView is not final, the title bar is kept only as a
 * local, and there is no notify button. The setters act on the cached widgets and need
 * setContentView to have run first.
 */
package com.torritix.entranceguard.defaultactivity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

public class BaseFragmentActivity extends FragmentActivity {

    public ImageView back_image;
    /**
     * Package-private, unlike the other widget fields, so subclasses in other packages reach it
     * only through the setters.
     */
    ImageView right_info;
    public TextView title;

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout baseLayout = (RelativeLayout) inflater.inflate(R.layout.base_fragmentactivity, null);
        RelativeLayout title_bar = (RelativeLayout) baseLayout.findViewById(R.id.title_bar);
        back_image= (ImageView)title_bar.findViewById(R.id.back_image);
        title= (TextView)title_bar.findViewById(R.id.title);
        right_info = (ImageView)title_bar.findViewById(R.id.right_info);
        LinearLayout bottomlayout = (LinearLayout) baseLayout.findViewById(R.id.base_bottom_layout);
        // With a null parent the inflated root loses its XML layout params, which is why explicit
        // MATCH_PARENT params are passed when adding it.
        View bottomView = inflater.inflate(layoutResID, null);
        bottomlayout.addView(bottomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(baseLayout);
    }

    /**
     * Null or empty text is ignored and the previous title stays.
     */
    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
    }

    public void setLeftButtonIsVisible(int isVisible) {
        back_image.setVisibility(isVisible);
    }
    public void setCenterTitleIsVisible(int isVisible) {
        title.setVisibility(isVisible);
    }


    public void setRightIsImageVisible(int isVisible) {
        right_info.setVisibility(isVisible);
    }

    public void setRightOnclick(View.OnClickListener onclickListener) {
        right_info.setOnClickListener(onclickListener);
    }
    /**
     * Replaces the right image's background and its click listener in one call.
     */
    public void setRightBackground(Drawable background,View.OnClickListener onclickListener){
        right_info.setBackground(background);
        right_info.setOnClickListener(onclickListener);
    }
    public void setOnClickBack(View.OnClickListener onclickListener){
        back_image.setOnClickListener(onclickListener);
    }
}
