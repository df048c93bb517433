package app.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class RetryTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    final String url;
    final int width;
    final int height;

    RetryTarget(ImageView view, String url, int width, int height) {
        super(view);
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * The retry is posted, not run inline, so it starts only after this call has returned.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A retry whose URL matches the tag already set on the view is skipped by the tag check in
        // loadImageSized.
        view.post(new RetryRunnable(this));
    }

}
