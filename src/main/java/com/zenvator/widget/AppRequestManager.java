package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out AppRequestBuilder and stores AppRequestOptions.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide,
            Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Plain options are copied onto a new AppRequestOptions, so the requestOptions field of
        // super only ever holds that type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            AppRequestOptions newOptions = new AppRequestOptions().apply(requestOptions);
            super.setRequestOptions(newOptions);
        }
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The cast assumes super.asBitmap() builds through as(), which always returns AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }
}
