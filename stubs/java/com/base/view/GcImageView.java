// Stand-in for the in-house base library's GcImageView: an ImageView that can let go of its picture when its screen goes away.
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GcImageView extends ImageView {

    public GcImageView(Context context) {
        super(context);
    }

    public GcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the drawable so its bitmap can be collected. */
    public void recycle() {
        setImageDrawable(null);
    }
}
