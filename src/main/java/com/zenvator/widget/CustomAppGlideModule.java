/*
 * Glide configuration: String models are first offered to WidthUrlLoader for loading as an
 * InputStream, ahead of the built-in loaders, and the memory and disk caches are each capped at 10
 * MiB. Turning off manifest parsing makes this module the only configuration source.
 */
package com.zenvator.widget;

import android.content.Context;

import app.util.FileUtils;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import java.io.File;
import java.io.InputStream;

/**
 * 自定义Glide缓存和图片加载方式
 */
@GlideModule
public final class CustomAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, final com.bumptech.glide.Glide glide, Registry registry) {
        registry.prepend(String.class, InputStream.class, new WidthUrlLoader.Factory());
    }

    @Override
    public void applyOptions(final Context context, com.bumptech.glide.GlideBuilder builder) {
        // 1024 * 1024 * 10 = 10,485,760 bytes for the LRU memory cache.
        int memoryCacheSize = 1024 * 1024 * 10;
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(memoryCacheSize));
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskCache.Factory() {
            @Override
            public com.bumptech.glide.load.engine.cache.DiskCache build() {
                // Runs when Glide builds the disk cache: a "cache" folder is created under the
                // storage root, then handed to the LRU wrapper with the same 10 MiB cap.
                File cacheDirectory = new File(FileUtils.getStorageRoot(context), "cache");
                cacheDirectory.mkdirs();
                return com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.create(cacheDirectory, 10 * 1024 * 1024);
            }
        });
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
