/*
 * An ImageView that clips its image to a circle and can draw a ring around it. onDraw clips, lets
 * ImageView draw, then strokes the ring outside the clip.
 */
package com.velnonor.cbt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnonor.cbt.R;

/**
 * 圆形头像: 图片裁成圆形, 外圈为border_width宽, border_color色的边框
 */
public class CircleImageView extends ImageView {
	/**
	 * Width in pixels taken from the layout attribute. The default of 0 means no ring is drawn.
	 */
	private final int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		// A stroke straddles its path, half inside and half outside, which onDraw relies on.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the smaller side, so the circle always fits the view.
		float radius = Math.min(cx, cy);
		clipPath.reset();
		// The image is inset by the full border width, leaving the outer ring free for the stroke.
		clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		// Save and restore keep the clip to the image only, so the ring drawn after it is not cut.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centered half a border in, so it exactly covers the ring. For example,
			// a 100x80 view with border 4 has radius 40, image clip 36, and stroke at 38 spanning
			// 36 to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
