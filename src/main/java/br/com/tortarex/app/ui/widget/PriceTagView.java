package br.com.tortarex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PriceTagView extends TextView {

	public PriceTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
