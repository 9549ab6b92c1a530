/*
 * Wraps each subclass layout in a shared frame with a title bar on top, so a subclass gets the
 * common header just by calling setContentView with its own layout id. setContentView inflates the
 * frame, caches the title bar widgets in public fields, inflates the given layout into the bottom
 * container and installs the frame. The other methods only change those cached widgets, so they
 * must run after setContentView, because before it the fields are still null.
 */
package com.torritix.entranceguard.defaultactivity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

public class BaseActivity extends Activity {

    public RelativeLayout rl_title;
    public ImageView back_image, right_info;
    public TextView title;
    /**
     * Found in the title bar but has no setter here, so subclasses use the field directly.
     */
    public Button notify_hint;
    @Override
    public final void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout baseLayout = (RelativeLayout) inflater.inflate(R.layout.base_activity, null);
        rl_title = (RelativeLayout) baseLayout.findViewById(R.id.title_bar);
        // Lookups are scoped to the title bar, so these ids must exist inside R.id.title_bar.
        back_image= (ImageView)rl_title.findViewById(R.id.back_image);
        title= (TextView)rl_title.findViewById(R.id.title);
        right_info = (ImageView)rl_title.findViewById(R.id.right_info);
        notify_hint = (Button)rl_title.findViewById(R.id.notify_hint);
        LinearLayout bottomlayout = (LinearLayout) baseLayout.findViewById(R.id.base_bottom_layout);
        View bottomView = inflater.inflate(layoutResID, null);
        // The layout was inflated with a null parent, so its root's own layout params are dropped
        // and explicit MATCH_PARENT params are supplied instead.
        bottomlayout.addView(bottomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(baseLayout);
    }

    /**
     * A String argument selects this overload over Activity.setTitle(CharSequence). Null or empty
     * text is ignored, so setTitle("") keeps the current title.
     */
    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and passes it straight through.
     */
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
    public void setRightBackground(Drawable background, View.OnClickListener onclickListener){
        right_info.setBackground(background);
        right_info.setOnClickListener(onclickListener);
    }
    public void setOnClickBack(View.OnClickListener onclickListener){
        back_image.setOnClickListener(onclickListener);
    }
}
