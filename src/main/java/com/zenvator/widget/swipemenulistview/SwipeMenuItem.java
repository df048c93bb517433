/*
 * Plain settings holder. SwipeMenuLayout.setMenu reads the title, size, colour, background and
 * width once per bind to build a TextView button, so changing an item afterwards has no effect
 * until the row is bound again.
 */
package com.zenvator.widget.swipemenulistview;

import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its id, title, title size (px) and colour, background and
 * width (px).
 */
public class SwipeMenuItem {

    private int id;
    private String title;
    /**
     * 0 or less leaves the button at its default text size.
     */
    private float titleSize;
    private int titleColor;
    private Drawable background;
    /**
     * Used directly as the button's layout width in pixels; 0 gives a button with no width.
     */
    private int width;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
