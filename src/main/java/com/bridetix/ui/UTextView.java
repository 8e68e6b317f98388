/*
 * Draws text in the shared typeface from FontController, which every constructor sets, and
 * converts each text through uyghurJoin.AylanK before display. Unlike UMTextView it keeps the
 * normal focus behaviour, and UMsgBox uses it for its message line.
 */
package com.bridetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bridetix.unit.FontController;
import com.bridetix.unit.uyghurJoin;

public class UTextView extends TextView {

    public UTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontController.getTypeface());
    }

    public UTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontController.getTypeface());
    }

    public UTextView(Context context) {
        super(context);
        setTypeface(FontController.getTypeface());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every setText call passes through this override, so the stored text is always the
        // converted form; a null text throws at toString.
        super.setText(uyghurJoin.AylanK(text.toString()),type);
    }
}
