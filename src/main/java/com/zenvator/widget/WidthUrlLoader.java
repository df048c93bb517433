/*
 * Glide model loader for String URLs. It rewrites a list of widths embedded in the URL into the
 * one width that fits the requested size, and the GlideUrl stream loader then fetches the result.
 * The Factory gives every loader it builds the same static cache of up to 150 built URLs.
 */
package com.zenvator.widget;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidthUrlLoader extends BaseGlideUrlLoader<String> {
    private static final ModelCache<String, GlideUrl> URL_CACHE = new ModelCache<>(150L);
    private static final Pattern SIZE_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    public WidthUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader,
            ModelCache<String, GlideUrl> modelCache) {
        super(concreteLoader, modelCache);
    }

    @Override
    public boolean handles(String url) {
        // Every String model is accepted; URLs without the width list go through unchanged.
        return true;
    }

    // Replaces the width list in the URL with the first listed width not smaller than the
    // requested one, or with the last listed width if none is large enough
    @Override
    protected String getUrl(String url, int width, int height, Options options) {
        // For "a__w-100-200-400__.jpg" and width 150, the loop stops at 200 and returns
        // "aw200.jpg"; with width 500 no value is large enough, so 400, the last value, is used.
        final Matcher matcher = SIZE_PATTERN.matcher(url);
        if (matcher.find()) {
            String sizes = matcher.group(1);
            String[] results = sizes.split("-");
            int value = 0;
            for (String size : results) {
                value = Integer.parseInt(size);
                if (value >= width) {
                    break;
                }
            }
            // A chosen value of 0 or less leaves the URL unchanged.
            if (value > 0) {
                return matcher.replaceFirst("w" + value);
            }
        }
        return url;
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new WidthUrlLoader(
                multiFactory.build(GlideUrl.class, InputStream.class), URL_CACHE);
        }

        @Override
        public void teardown() {
        }
    }
}
