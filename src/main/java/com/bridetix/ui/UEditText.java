/*
 * Edit field that applies FontController's shared typeface in every constructor and passes any
 * text set on it through uyghurJoin.AylanK.
 */
package com.bridetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetix.unit.FontController;
import com.bridetix.unit.uyghurJoin;

public class UEditText extends EditText{

	public UEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontController.getTypeface());
	}

	public UEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontController.getTypeface());
	}

	public UEditText(Context context) {
		super(context);
		setTypeface(FontController.getTypeface());
	}

	/**
	 * Converting to String drops any styling spans before AylanK runs, and a null text throws on
	 * toString.
	 */
	@Override public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(uyghurJoin.AylanK(text.toString()), type);
	}

	/**
	 * Only delegates to EditText; the constructor's typeface is not set again here.
	 */
	@Override public void setTextAppearance(Context context, int resid){
		super.setTextAppearance(context, resid);
	}

}
