/*
 * Animates a page turn between a front and a back image named by a ServerRecord. A
 * CurlAnimationThread moves a drag point left and down from the page's top-right corner in steps.
 * Each draw computes a curved fold from that point and the corner, then paints both images and a
 * fold shadow into an offscreen bitmap that onDraw copies to the screen. After each full sweep the
 * point resets, the sides swap, and the next sweep waits 3000 ms. The page is the image size, or
 * the screen size when the image is larger.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.zxing.client.android.FloatWindow;
import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.StringConstants;

public class PageCurlView extends View {

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int pageWidth;
	private int pageHeight;
	/**
	 * Offscreen image sized to the page; drawPages renders into it through pageCanvas, and onDraw
	 * copies it out.
	 */
	private Bitmap pageBitmap;
	private Canvas pageCanvas;
	Matrix matrix;
	private Paint bitmapPaint;
	Bitmap frontBitmap = null;
	Bitmap backBitmap = null;
	private Path curvePath;
	private Path clipPath;
	GradientDrawable topToBottomShade;
	GradientDrawable bottomToTopShade;
	GradientDrawable leftToRightShade;
	GradientDrawable rightToLeftShade;
	Paint basePaint;
	Paint fillPaint;
	PointF bottomCorner = new PointF();
	PointF dragPoint;
	float midX;
	float midY;
	PointF controlE;
	PointF controlF;
	PointF controlG;
	PointF controlH;
	PointF pointI;
	PointF rightCorner;
	PointF pointK;
	/**
	 * Distance from the drag point to the corner; a quarter of it sets the width of the shadow
	 * band.
	 */
	float dragDistance;
	float rotationAngle;
	private int touchX;
	private int touchY;
	boolean fromLeft;
	ColorMatrixColorFilter grayFilter;
	float[] matrixValues;
	float diagonal;
	private CurlAnimationThread animator;
	int[] lightColors;
	int[] midColors;
	GradientDrawable lightRightToLeft;
	GradientDrawable lightLeftToRight;
	GradientDrawable darkRightToLeft;
	GradientDrawable darkLeftToRight;
	/**
	 * 0 curls the front image over the back and 1 does the reverse; advanceFrame toggles it.
	 */
	private int side;
	/**
	 * Pause in ms that the animation thread reads after each frame: 20 during a sweep and 3000
	 * after a side swap.
	 */
	int frameDelay = 20;
	Rect pageRect;
	private Context context;

	public PageCurlView(Context context, ServerRecord record) {
		super(context);
		this.context = context;
		
		// 获得图片
		String frontName=record.imageName;
		String backName=record.imageName;
		
		// 后面也通过文件名获取图片
		frontBitmap=BitmapCache.getBitmap(context, AppUtils.resolveFile(context, StringConstants.FRONT_IMAGE_DIR,frontName).getAbsolutePath());
		// The back image uses the same file name as the front, read from the back-image directory
		// through a different BitmapCache call.
		backBitmap=BitmapCache.loadBitmapFromFile(context, AppUtils.resolveFile(context, StringConstants.BACK_IMAGE_DIR,backName).getAbsolutePath());

			
		// The page size starts as the front image's size; the back image is drawn scaled into the
		// same pageRect.
		pageWidth=frontBitmap.getWidth();
		pageHeight=frontBitmap.getHeight();
		screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		// Screen diagonal, used as the length of the shadow band so it spans the page at any
		// rotation.
		diagonal = (float) Math.hypot(screenWidth, screenHeight);
		
		//图片比屏幕小，为避免拉伸，使用图片实际大小
		if (pageWidth<=screenWidth && pageHeight<=screenHeight) {
		pageRect = new Rect(0, 0, pageWidth, pageHeight);
		// The drag point and the corner (touchX, touchY) both start at the page's top-right
		// corner.
		dragPoint = new PointF(pageWidth, 0);
		touchX = pageWidth;
		touchY = 0;
		}
		//图片超出屏幕时，使用与屏幕相同大小
		else if (pageWidth>screenWidth || pageHeight>screenHeight) {
			// Each axis takes the screen size, so the aspect can change. For example, a 1200x800
			// image on a 1080x1920 screen gives a 1080x1920 page.
			pageHeight=screenHeight;
			pageWidth=screenWidth;
		pageRect = new Rect(0, 0, screenWidth, screenHeight);
		dragPoint = new PointF(pageWidth, 0);
		touchX = pageWidth;
		touchY = 0;
		}

		
		controlE = new PointF();
		controlF = new PointF();
		controlG = new PointF();
		controlH = new PointF();
		pointI = new PointF();
		rightCorner = new PointF();
		pointK = new PointF();
		matrixValues = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, 1.0F };
		animator = new CurlAnimationThread(this);
		curvePath = new Path();
		clipPath = new Path();
		initShadows();
		// Sized after any clamping, so it matches pageRect.
		pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
				Bitmap.Config.ARGB_8888);
		pageCanvas = new Canvas(pageBitmap);
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		basePaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
		// This colour matrix scales each colour channel by 0.55 and adds 80, and scales alpha by
		// 0.2.
		cm.set(new float[] { 0.55F, 0.0F, 0.0F, 0.0F, 80F, 0.0F, 0.55F, 0.0F,
				0.0F, 80F, 0.0F, 0.0F, 0.55F, 0.0F, 80F, 0.0F, 0.0F, 0.0F,
				0.2F, 0.0F });
		grayFilter = new ColorMatrixColorFilter(cm);
		matrix = new Matrix();
		// The animation thread starts at construction and stops when the view leaves its window.
		animator.setRunning(true);
		animator.start();
	}

	/**
	 * fromLeft is true only when the corner sits at the screen's bottom-left (0, screenHeight) or
	 * top-right (screenWidth, 0). The corner starts at (pageWidth, 0) and isn't moved afterwards,
	 * so for a page narrower than the screen fromLeft stays false.
	 */
	private void updateFromLeft(float x, float y) {
		if (touchX == 0 && touchY == screenHeight || touchX == screenWidth
				&& touchY == 0)
			fromLeft = true;
		else
			fromLeft = false;
	}

	/**
	 * Draws the under-page image inside the region shared by the fold curve and the shape
	 * bottomCorner, I, K, rightCorner, corner. It then draws a gradient band rotated to lie along
	 * the fold. It relies on drawCurl having rebuilt curvePath earlier in the same frame.
	 */
	private void drawShadow(Canvas c, Bitmap bottomBitmap) {
		clipPath.reset();
		clipPath.moveTo(bottomCorner.x, bottomCorner.y);
		clipPath.lineTo(pointI.x, pointI.y);
		clipPath.lineTo(pointK.x, pointK.y);
		clipPath.lineTo(rightCorner.x, rightCorner.y);
		clipPath.lineTo(touchX, touchY);
		clipPath.close();
		// Angle in degrees from the edge control points to the corner, used to rotate the band
		// about bottomCorner.
		rotationAngle = (float) Math.toDegrees(Math.atan2(controlF.x - touchX,
				controlH.y - touchY));
		GradientDrawable shadow;
		int headLeft;
		int headRight;
		if (fromLeft) {
			shadow = lightLeftToRight;
			headLeft = (int) bottomCorner.x;
			// The band lies right of bottomCorner when fromLeft is true, and left of it otherwise.
			headRight = (int) (bottomCorner.x + dragDistance / 4F);
		} else {
			shadow = lightRightToLeft;
			headLeft = (int) (bottomCorner.x - dragDistance / 4F);
			headRight = (int) bottomCorner.x;
		}
		// save and restore undo the clips and the rotation, so later drawing on pageCanvas is not
		// affected.
		c.save();
		c.clipPath(curvePath);
		c.clipPath(clipPath, Region.Op.INTERSECT);
		c.drawBitmap(bottomBitmap, null, pageRect, null);
		c.rotate(rotationAngle, bottomCorner.x, bottomCorner.y);
		shadow.setBounds(headLeft, (int) bottomCorner.y, headRight,
				(int) (diagonal + bottomCorner.y));
		shadow.draw(c);
		c.restore();
	}

	/**
	 * Rebuilds curvePath as the folded region: a quadratic curve from bottomCorner through F to G,
	 * lines to the drag point and E, a quadratic curve through H to rightCorner, then back to the
	 * corner. The top image is drawn everywhere except inside the passed path.
	 */
	private void drawCurl(Canvas c, Bitmap topBitmap, Path path) {
		curvePath.reset();
		curvePath.moveTo(bottomCorner.x, bottomCorner.y);
		curvePath.quadTo(controlF.x, controlF.y, controlG.x, controlG.y);
		curvePath.lineTo(dragPoint.x, dragPoint.y);
		curvePath.lineTo(controlE.x, controlE.y);
		curvePath.quadTo(controlH.x, controlH.y, rightCorner.x, rightCorner.y);
		curvePath.lineTo(touchX, touchY);
		curvePath.close();
		c.save();
		c.clipPath(path, Region.Op.DIFFERENCE);
		c.drawBitmap(topBitmap, null, pageRect, null);
		c.restore();
	}

	/**
	 * Derives the fold from the corner (touchX, touchY) and the drag point. Their midpoint M is
	 * used to place F on the corner's horizontal line and H on its vertical line. For example,
	 * corner (400, 0) and drag point (300, 100) give M (350, 50), F.x = 350 - 2500/50 = 300 and
	 * H.y = 50 - 2500/(-50) = 100. The drag point must differ from the corner on both axes,
	 * because both differences are divisors.
	 */
	private void calculateCurve() {
		midX = (dragPoint.x + touchX) / 2.0F;
		midY = (dragPoint.y + touchY) / 2.0F;
		controlF.x = midX - ((touchY - midY) * (touchY - midY)) / (touchX - midX);
		controlF.y = touchY;
		controlH.x = touchX;
		controlH.y = midY - ((touchX - midX) * (touchX - midX)) / (touchY - midY);
		// bottomCorner and rightCorner lie half the corner-to-control distance beyond F and H; in
		// the example, (250, 0) and (400, 150).
		bottomCorner.x = controlF.x - (touchX - controlF.x) / 2.0F;
		bottomCorner.y = touchY;
		rightCorner.x = touchX;
		rightCorner.y = controlH.y - (touchY - controlH.y) / 2.0F;
		dragDistance = (float) Math.hypot(dragPoint.x - touchX, dragPoint.y
				- touchY);
		controlG = getIntersection(dragPoint, controlF, bottomCorner,
				rightCorner);
		controlE = getIntersection(dragPoint, controlH, bottomCorner,
				rightCorner);
		pointI.x = (bottomCorner.x + 2.0F * controlF.x + controlG.x) / 4F;
		pointI.y = (2.0F * controlF.y + bottomCorner.y + controlG.y) / 4F;
		pointK.x = (rightCorner.x + 2.0F * controlH.x + controlE.x) / 4F;
		pointK.y = (2.0F * controlH.y + rightCorner.y + controlE.y) / 4F;
	}

	private void initShadows() {
		// The dark gradients fade from transparent to 0xb0 alpha. The light ones fade from opaque
		// to transparent.
		int[] colors = { 0x00333333, 0xb0333333 };
		darkRightToLeft = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,
				colors);
		darkRightToLeft
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		darkLeftToRight = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
				colors);
		darkLeftToRight
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		lightColors = (new int[] { 0xff111111, 0x111111 });
		lightRightToLeft = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,
				lightColors);
		lightRightToLeft
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		lightLeftToRight = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
				lightColors);
		lightLeftToRight
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		// The mid gradients start at 0x80 alpha, about half as strong as the light ones.
		midColors = (new int[] { 0x80111111, 0x111111 });
		leftToRightShade = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
				midColors);
		leftToRightShade
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		rightToLeftShade = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,
				midColors);
		rightToLeftShade
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		topToBottomShade = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
				midColors);
		topToBottomShade
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
		bottomToTopShade = new GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
				midColors);
		bottomToTopShade
				.setGradientType(android.graphics.drawable.GradientDrawable.LINEAR_GRADIENT);
	}

	/**
	 * Intersects line AB with line CD using the form y = k*x + b for each line. Vertical lines
	 * (equal x) or parallel lines make the divisions give infinity or NaN.
	 */
	public PointF getIntersection(PointF pointA, PointF pointB, PointF pointC,
			PointF pointD) {
		PointF pointR = new PointF();
		float slopeAB = (pointB.y - pointA.y) / (pointB.x - pointA.x);
		// b is the y-intercept. For A(0,0), B(2,2) and C(0,2), D(2,0), the lines y = x and y = -x
		// + 2 meet at (1, 1).
		float interceptAB = (pointA.x * pointB.y - pointB.x * pointA.y)
				/ (pointA.x - pointB.x);
		float slopeCD = (pointD.y - pointC.y) / (pointD.x - pointC.x);
		float interceptCD = (pointC.x * pointD.y - pointD.x * pointC.y)
				/ (pointC.x - pointD.x);
		pointR.x = (interceptCD - interceptAB) / (slopeAB - slopeCD);
		pointR.y = slopeAB * pointR.x + interceptAB;
		return pointR;
	}

	/**
	 * Side 0 curls the front image away to show the back, and side 1 does the reverse; any other
	 * value draws nothing.
	 */
	public void drawPages() {
		switch (side) {
		default:
			break;

		case 0:
			// drawCurl must run first because it rebuilds curvePath, which drawShadow clips to.
			drawCurl(pageCanvas, frontBitmap, curvePath);
			drawShadow(pageCanvas, backBitmap);
			break;

		case 1:
			drawCurl(pageCanvas, backBitmap, curvePath);
			drawShadow(pageCanvas, frontBitmap);
			break;
		}
	}

	/**
	 * Runs on the animation thread while onDraw reads the same fields on the UI thread. The drag
	 * point moves 10 px left and 2 px down per frame until it is no longer past -pageWidth/2. It
	 * then returns to the top-right corner, side swaps, and a 3000 ms pause follows. For example,
	 * a 400 px page takes (400 + 200)/10 = 60 moves, about 1.2 s at 20 ms each.
	 */
	public void advanceFrame() {
		if (dragPoint.x > -(pageWidth / 2)) {

			// Restores the normal frame rate after the pause set at the last swap.
			frameDelay = 20;
			dragPoint.x -= 10F;
			dragPoint.y += 2.0F;
		} else {
			dragPoint.x = pageWidth;
			dragPoint.y = 0.0F;
			switch (side) {
			default:
				break;

			case 0:
				frameDelay = 3000;
				side = 1;
				break;

			case 1:
				frameDelay = 3000;
				side = 0;
				break;
			}
		}
		updateFromLeft(dragPoint.x, dragPoint.y);
	}

	/**
	 * Fills the view with a mostly opaque black, repaints the page bitmap grey, recomputes the
	 * fold and redraws both pages. The result is centred when the FloatWindow's layout covers the
	 * whole screen, and drawn at the top-left otherwise.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xe0000000);
		pageCanvas.drawColor(0xffaaaaaa);
		calculateCurve();
		drawPages();
		// With no layout params yet, the page is drawn at the top-left.
		if (FloatWindow.getInstance(context).getLayoutParams() == null) {
			canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
		} else if (FloatWindow.getInstance(context).getLayoutParams().width >= screenWidth && FloatWindow.getInstance(context).getLayoutParams().height >= screenHeight){
			//悬浮窗完全占屏时，使窗口放在屏幕中间
			canvas.drawBitmap(pageBitmap, screenWidth/2 - pageWidth/2, screenHeight/2 - pageHeight/2, bitmapPaint);
		} else if (FloatWindow.getInstance(context).getLayoutParams().width < screenWidth && FloatWindow.getInstance(context).getLayoutParams().height < screenHeight) {
			//悬浮窗未完全占屏时，放到左上角
			canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
		} else {
			//其它占半屏的情况，放到左上角
			canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Shown again after a detach stopped it, the animation goes on in a new thread.
		if (animator == null) {
			animator = new CurlAnimationThread(this);
			animator.setRunning(true);
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The loop stops after its current frame, and the dropped reference lets a later attach
		// start a new thread.
		animator.setRunning(false);
		animator = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores the parent's specs and always takes the page size.
		setMeasuredDimension(pageWidth, pageHeight);
	}

}
