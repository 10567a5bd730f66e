/*
 * Builds a loading dialog around an animated image: Builder.create looks up the style, layout,
 * view id and animation by name through ResourceHelper, starts the animation, and returns the
 * dialog without showing it.
 */
package com.dorvolin.release.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dorvolin.release.util.ResourceHelper;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only delegates to Dialog's default, so a back press still cancels the dialog, in line with
     * setCancelable(true) in create.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static class Builder {

        private Context context;

        /**
         * Reassigned on each create call, so the builder keeps only the most recently built
         * dialog's image view.
         */
        private ImageView loadingCircle;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoadingDialog dialog = new LoadingDialog(context, ResourceHelper.getStyleId(context, "com_dorvolin_dialog_style"));
            View layout = inflater.inflate(ResourceHelper.getLayoutId(context, "com_dorvolin_dialog_loading"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingCircle = (ImageView) layout.findViewById(ResourceHelper.getIdId(context, "com_dorvolin_loading_circle"));
            Animation circleAnimation = AnimationUtils.loadAnimation(context, ResourceHelper.getAnimId(context, "com_dorvolin_loading_anim"));
            circleAnimation.setInterpolator(new LinearInterpolator());
            // Clearing first drops any earlier animation on the view before the loaded one starts;
            // the LinearInterpolator keeps its rate constant through each cycle.
            loadingCircle.clearAnimation();
            loadingCircle.startAnimation(circleAnimation);
            // Touches outside the dialog do not close it, but a back press does, because it stays
            // cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
