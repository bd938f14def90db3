/*
 * Draws a loading indicator: a rounded filled rectangle holding an optional icon stacked above
 * optional text, with the icon spun by an animation. onMeasure sizes the view from the text
 * metrics, the icon size and the padding unless the parent fixes the size, and onDraw paints
 * background, text and icon in that order. The icon is decoded on first draw and cached in
 * iconBitmap. startRotation runs an inner Animation that writes the rotation field and
 * invalidates, so each frame is redrawn at the new angle. Setters only store values and request
 * neither layout nor redraw.
 */
package com.dravavo.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.io.IOException;
import java.io.InputStream;

public class LoadingView extends View {

	/**
	 * Scaled icon, filled by drawIcon on first draw; drawText checks it to decide whether to push
	 * the text below the icon.
	 */
	private Bitmap iconBitmap;
	/**
	 * Angle in degrees from 0 to 359, written by RotateAnimation and read by drawIcon.
	 */
	private int rotation;
	/**
	 * Reused by drawBackground for the view bounds and then by drawIcon for the icon clip box, so
	 * no rectangle is allocated per frame.
	 */
	private RectF backgroundRect;
	/**
	 * Milliseconds per turn; read only when startRotation builds the animation, so later changes
	 * leave a running animation as it is.
	 */
	private int cycle;

	private Paint paint = new Paint();

	private int textColor;
	private int textSize;

	private int iconHeight;
	private int iconWidth;
	private int cornerRadius;
	private int backgroundColor;

	private int spacing;

	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	/**
	 * Defaults are given in dp and converted with the screen density; 40 dp at density 2.0 gives
	 * an 80 px icon.
	 */
	public LoadingView(Context context) {
		super(context);
		backgroundRect = new RectF();
		textSize = LoadingView.dpToPx(this.getContext(), 14);
		textColor = 0xffffffff;

		iconWidth = LoadingView.dpToPx(this.getContext(), 40);
		iconHeight = LoadingView.dpToPx(this.getContext(), 40);

		cornerRadius = LoadingView.dpToPx(this.getContext(), 4);
		backgroundColor = 0xFF000000;

		spacing = LoadingView.dpToPx(this.getContext(), 10);
		paddingLeft = LoadingView.dpToPx(this.getContext(), 10);
		paddingTop = LoadingView.dpToPx(this.getContext(), 10);
		paddingRight = LoadingView.dpToPx(this.getContext(), 10);
		paddingBottom = LoadingView.dpToPx(this.getContext(), 10);
		cycle = 1500;
	}

	private void drawText(Canvas canvas) {
		if (text == null || text.trim().equals("")) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Ascent is negative, so bottom minus ascent spans the line from its top to below the
		// descenders.
		int textHeight = fontMetricsInt.bottom - fontMetricsInt.ascent;
		int textWidth = (int) paint.measureText(text);
		// Centres the text inside the horizontal padding; width 200, padding 10 each side, text 60
		// gives 10 + 90 - 30 = 70.
		int textX = paddingLeft + (getWidth() - paddingLeft - paddingRight) / 2 - textWidth / 2;
		int textY = paddingTop;
		if (iconBitmap != null) {
			textY += iconHeight + spacing;
		}
		// Centres the text box vertically in the space left below the icon and spacing.
		textY += (getHeight() - textY - paddingBottom) / 2 - textHeight / 2;
		// drawText takes a baseline, so subtracting the negative ascent moves the box top to
		// textY.
		canvas.drawText(text, textX, textY - fontMetricsInt.ascent, paint);
	}

	private void drawBackground(Canvas canvas) {
		backgroundRect.left = 0;
		backgroundRect.top = 0;
		backgroundRect.right = getWidth();
		backgroundRect.bottom = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY takes the parent's size, AT_MOST caps the content height, and UNSPECIFIED
		// returns the content height unchanged.
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int result = getDefaultHeight();
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int result = getDefaultWidth();
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * Text line plus spacing when the text is not blank, icon height when an icon id is set, plus
	 * vertical padding; 19 + 20 + 80 + 20 + 20 gives 159.
	 */
	private int getDefaultHeight() {
		int result = 0;
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
			result += fontMetricsInt.bottom - fontMetricsInt.ascent;
			result += spacing;
		}
		if (icon != 0) {
			result += iconHeight;
		}
		result += paddingTop + paddingBottom;
		return result;
	}

	private int getDefaultWidth() {
		int result = 0;
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			result = (int) paint.measureText(text);
		}
		// The width is the wider of the text and the icon, so the text never gets clipped by a
		// narrow icon.
		if (icon != 0 && iconWidth > result) {
			result = iconWidth;
		}
		result += paddingLeft + paddingRight;
		return result;
	}

	public static int dpToPx(Context context, float dp) {
		float densityDpi = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest; 10 dp at density 2.75 gives 27.5 +
		// 0.5, truncated to 28.
		return (int) (dp * densityDpi + 0.5f);
	}

	private int icon;
	private String text;

	private Bitmap loadIcon() {
		if (icon == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes with 4 bits per channel, then scales to iconWidth by iconHeight. The stream is
		// closed in the finally block even if decoding throws.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		InputStream stream = getResources().openRawResource(icon);
		Bitmap sourceBitmap;
		try {
			sourceBitmap = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// Nothing more to do once decoding is finished.
			}
		}
		return scaleBitmap(sourceBitmap, iconWidth, iconHeight);
	}

	private void drawIcon(Canvas canvas) {
		if (iconBitmap == null) {
			iconBitmap = loadIcon();
		}
		if (iconBitmap == null) {
			return;
		}
		// result is the content width; result2 becomes the height left for the icon once the text
		// line and spacing are taken out.
		int result = getWidth() - paddingLeft - paddingRight;
		int result2 = getHeight() - paddingTop - paddingBottom;
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
			int textHeight = fontMetricsInt.bottom - fontMetricsInt.ascent;
			result2 -= textHeight;
			result2 -= spacing;
		}
		int l = paddingLeft + (result / 2 - iconBitmap.getWidth() / 2);
		int t = paddingTop + (result2 / 2 - iconBitmap.getHeight() / 2);

		backgroundRect.left = l;
		backgroundRect.top = t;
		// The clip box uses iconWidth and iconHeight, which match the bitmap because loadIcon
		// scaled it to that size.
		backgroundRect.right = l + iconWidth;
		backgroundRect.bottom = t + iconHeight;

		// save and restore keep the clip and rotation from affecting anything drawn later on this
		// canvas.
		canvas.save();
		canvas.clipRect(backgroundRect);
		canvas.rotate(rotation, l + backgroundRect.width() / 2,
				t + backgroundRect.height() / 2);
		canvas.drawBitmap(iconBitmap, l, t, null);
		canvas.restore();
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Separate ratios per axis, so the aspect ratio is not kept; 120 by 60 scaled to 80 by
			// 80 uses 0.667 and 1.333. Null input returns null.
			float scaleWidth = (float) newWidth / (float) bitmapWidth;
			float scaleHeight = (float) newHeight / (float) bitmapHeight;
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,
					matrix, true);
		}
		return null;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public int getCycle() {
		return cycle;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	/**
	 * Returns this class's own padding fields, which the layout code uses, not the padding stored
	 * by View.
	 */
	@Override
	public int getPaddingBottom() {
		return paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Linear timing gives a constant spin speed; a new call starts a fresh animation in place of
	 * the current one.
	 */
	public void startRotation() {
		Animation rotate = new RotateAnimation();
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(cycle);
		rotate.setRepeatCount(Animation.INFINITE);
		startAnimation(rotate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Background is drawn first so the text and icon paint over it.
		drawBackground(canvas);
		drawText(canvas);
		drawIcon(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureWidth(widthMeasureSpec);
		int heightSize = measureHeight(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	// Consumes every touch so it does not reach views underneath.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	/**
	 * Raw resource id; 0 means no icon, and loadIcon and the size methods skip it.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	private class RotateAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Maps progress 0 to 1 onto 0 to 359 degrees, truncated; 0.5 gives 179.
			int degrees = (int) (359 * interpolatedTime);
			rotation = degrees;
			// Forces onDraw so drawIcon rotates with the new angle on the next frame.
			invalidate();
		}
	}
}
