// Stand-in for the swipe-menu list's menu item (obfuscated setter names kept): background, width, title, size, colour.
package com.handmark.pulltorefresh.library.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    public Drawable background;
    public int width;
    public String title;
    public int titleSize;
    public int titleColor;

    public SwipeMenuItem(Context context) {
    }

    /** Sets the background. */
    public void b(Drawable background) {
        this.background = background;
    }

    /** Sets the width in pixels. */
    public void g(int width) {
        this.width = width;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the title size in sp. */
    public void b(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Sets the title colour. */
    public void c(int titleColor) {
        this.titleColor = titleColor;
    }
}
