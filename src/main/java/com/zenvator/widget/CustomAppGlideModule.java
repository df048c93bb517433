package com.zenvator.widget;

import android.content.Context;

import app.util.FileUtils;

import com.bumptech.glide.j;

import java.io.File;
import java.io.InputStream;

/**
 * 自定义Glide缓存和图片加载方式
 */
public final class CustomAppGlideModule extends com.bumptech.glide.q.a_2 {

    @Override
    public void a(Context context, final com.bumptech.glide.e_2 glide, j registry) {
        // String models are loaded as InputStreams through WidthUrlLoader.
        registry.d(String.class, InputStream.class, new WidthUrlLoader.Factory());
    }

    @Override
    public void b(final Context context, com.bumptech.glide.f builder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the same size as the directory below.
        int diskCacheSize = 1024 * 1024 * 10;
        builder.c(new com.bumptech.glide.load.n.b0.g(diskCacheSize));
        builder.b(new com.bumptech.glide.load.n.b0.a_2.a_3() {
            @Override
            public com.bumptech.glide.load.n.b0.a_2 a() {
                // Created only when this factory runs. mkdirs returns false for an existing
                // directory, which is expected.
                File cacheDirectory = new File(FileUtils.getStorageRoot(context), "cache");
                cacheDirectory.mkdirs();
                return com.bumptech.glide.load.n.b0.e_2.d(cacheDirectory, 10 * 1024 * 1024);
            }
        });
    }

    @Override
    public boolean c() {
        return false;
    }
}
