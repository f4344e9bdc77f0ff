/*
 * Draws ruled lines beneath the text by overriding onDraw. All three constructors run init to set
 * up one Paint, and a Rect reused on every draw receives the first line's bounds.
 */
package com.talbera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Note-paper EditText: a line is drawn under every text line, and down to the bottom of the view
 * when the text is shorter.
 */
public class LinedEditText extends EditText {
	private final Rect mRect = new Rect();
	/**
	 * Allocated once with the view, so onDraw creates no objects.
	 */
	private final Paint mPaint = new Paint();

	public LinedEditText(Context context) {
		super(context);
		init();
	}

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0x80808080);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0 && getLayout() != null) {
			int baseline = getLineBounds(0, mRect);
			// Lines for the text itself, plus enough empty ones to fill the visible height.
			int count = Math.max(getLineCount(), (getHeight() + getScrollY()) / lineHeight + 1);
			for (int i = 0; i < count; i++) {
				// Each rule sits one pixel below its baseline.
				canvas.drawLine(mRect.left, baseline + 1, mRect.right, baseline + 1, mPaint);
				baseline += lineHeight;
			}
		}
		// The superclass draws after the rules, so the text is painted on top of them.
		super.onDraw(canvas);
	}
}
