package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class RetryTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final String url;
    final int placeholder;
    final int failIcon;

    RetryTarget(ImageView view, String url, int placeholder, int failIcon) {
        super(view);
        this.url = url;
        this.placeholder = placeholder;
        this.failIcon = failIcon;
    }

    /**
     * The retry is posted, not run inline, so it starts only after this call has returned.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A retry whose URL matches the tag already set on the view is skipped by the tag check in
        // loadImageWithIcons.
        view.post(new RetryRunnable(this));
    }

}
