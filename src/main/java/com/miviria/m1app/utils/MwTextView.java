/*
 * TextView that, when inflated from XML, reads a font attribute from the MwTextView styleable and
 * applies the typeface loaded from that asset path through TypefaceCache.
 */
package com.miviria.m1app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miviria.m1app.R;

public class MwTextView extends TextView {
    private static final String TAG = "MwTextView";
    /**
     * Instances built in code skip the attribute read; call setCustomFontFamily(Context, String)
     * to apply a font.
     */
    public MwTextView(Context context) {
        super(context);
    }

    public MwTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFontFamily(context, attrs);
    }

    public MwTextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFontFamily(context, attrs);
    }

    private void setCustomFontFamily(final Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MwTextView);
        // Index 0 is the first attribute in the MwTextView styleable; a missing or empty value
        // leaves the default typeface.
        String fontFamily = a.getString(0);

        if (!TextUtils.isEmpty(fontFamily)) {
            setCustomFontFamily(context, fontFamily);
        }
        a.recycle();
    }

    /**
     * Returns true even when the asset fails to load and the typeface stays unchanged.
     */
    public boolean setCustomFontFamily(final Context context, String fontFamily) {
        Typeface custom = TypefaceCache.get(context, fontFamily);
        if (custom != null) {
            this.setTypeface(custom);
        }
        return true;
    }
}
