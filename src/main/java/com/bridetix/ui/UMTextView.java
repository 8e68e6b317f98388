/*
 * Draws text in the typeface from FontController, set by every constructor, and passes each text
 * through uyghurJoin.AylanK before TextView stores it. It also claims focus at all times.
 */
package com.bridetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bridetix.unit.FontController;
import com.bridetix.unit.uyghurJoin;

public class UMTextView extends TextView {

    public UMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontController.getTypeface());
    }

    public UMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontController.getTypeface());
    }

    public UMTextView(Context context) {
        super(context);
        setTypeface(FontController.getTypeface());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Calls toString on the text, so the text passed in must not be null.
        super.setText(uyghurJoin.AylanK(text.toString()), type);
    }

    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus state, so any TextView behaviour that depends on
        // isFocused, such as marquee scrolling, acts as if the view were focused.
        return true;
    }
}
