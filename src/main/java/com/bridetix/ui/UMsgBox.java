/*
 * Shows a message dialog in the CustomDialog style. The text comes from a string resource or a
 * String, and the onlysure flag shows either the single-button group or the choice group. The
 * constructors store the text and the flag before calling init, which reads both. The shown
 * listeners on cancel and only_sure only dismiss the dialog, and a touch outside does not close
 * it. The message view is a UTextView, so the text is converted through its setText.
 */
package com.bridetix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bridetix.nahxa.R;

public class UMsgBox extends Dialog {
    private String content;
    /**
     * Defaults to the single-button layout; only the three-argument constructor can turn it off.
     */
    private boolean onlysure=true;
    public UMsgBox(final Context context,int cotentresid) {
        super(context, R.style.CustomDialog);
        // The resource id is resolved once, when the dialog is built.
        this.content=context.getString(cotentresid);
        init();
    }

    public UMsgBox(final Context context,String text) {
        super(context, R.style.CustomDialog);
        this.content=text;
        init();
    }

    public UMsgBox(final Context context,String text,boolean onlysure) {
        super(context, R.style.CustomDialog);
        this.content=text;
        this.onlysure=onlysure;
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_layout);
        // Layout views are looked up by id after setContentView; dialog_layout must contain each
        // of them, or the calls throw NullPointerException.
        findViewById(R.id.cancel).setOnClickListener
                (new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.only_sure).setOnClickListener
                (new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ((UTextView)findViewById(R.id.dialog_text_message)).setText(content);
        // Exactly one of the two button groups is visible.
        if(onlysure){
            findViewById(R.id.button_sure).setVisibility(View.VISIBLE);
            findViewById(R.id.button_choice).setVisibility(View.GONE);
        }else{
            findViewById(R.id.button_sure).setVisibility(View.GONE);
            findViewById(R.id.button_choice).setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(false);
    }
}
