/*
 * Shows a loading dialog in the FloatDialog style that ignores touches outside it and starts its
 * flower frame animation each time it is shown.
 */
package com.bridetix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.bridetix.nahxa.R;

public class ULoadDialog extends Dialog{

    public ULoadDialog(Context context){
        super(context, R.style.FloatDialog);
        setContentView(R.layout.loading_dialog_layout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        AnimationDrawable drawable=(AnimationDrawable)
                ((ImageView)getWindow().getDecorView()
                        .findViewById(R.id.loading_flower))
                        .getDrawable();
        // The image in loading_flower must hold an AnimationDrawable, or the cast above throws
        // ClassCastException.
        drawable.start();
    }
}
