/*
 * Draws the main screen's backdrop for a light reading. In recording mode it draws a rounded frame
 * with the unit, current value and stored min/max. Otherwise it draws a radial color gradient
 * whose saturation and brightness follow the measured value, plus a shaded disc carrying the same
 * text. setDimensions copies sizes from MainView and must run before draw, once the bounds and
 * MainView's layout values are set. draw then reads the current value from MainActivity and the
 * settings in SharedPref on every call, reusing one Paint.
 */
package galmelio.lightmeter.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.lightmeter.LightValue;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;

public class DrawableBackground extends Drawable {
	private Paint paint;
	private MainView mainView;
	private RadialGradient rg, rgRec;
	private RadialGradient rgSun;
	private int color00, color0, color1;
	private float gradPos0, gradPosS, gradPosH;
	private int[] rgColors = new int[4];
	private float gradMid;
	private int centerX, centerY, centerYtext;
	public float dist, base, widthBase;
	public float radiusSun;
	public float textSizeValue, heightRecFrame;
	public float radiusGradient;
	private String textValue, unit;
	private float[] rgPositions = new float[4];

	/**
	 * Sun shading is white out to 40% of the radius, then fades to grey and near black at the
	 * edge; rgSun and rgRec both use it.
	 */
	private float[] rgSunPositions = { 0f, 0.4f, 0.8f, 1f};
	private int[] rgSunColors = { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFAAAAAA, 0xFF222222};
	
	private float measured;
	private float[] aColor00 = new float[3];
	private float[] aColor0 = new float[3];
	private float[] aColor1 = new float[3];
	
	private RectF rectRecFrame = new RectF();
	
	private MainActivity main = MainActivity.INSTANCE;
	
	// constructor
	public DrawableBackground(MainView mainView) {
		this.mainView = mainView;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	public void draw(Canvas canvas) {		
		drawBackground(canvas);
	}
	
	/**
	 * Every size, center and shader used by drawBackground comes from here, so this has to run
	 * again whenever MainView's measurements or these bounds change.
	 */
	public void setDimensions() {
		base = mainView.base;
		widthBase = mainView.widthBase;
		radiusGradient = mainView.radiusGradient;
		// Kept at least 1, so the sun radius stays positive even when widthBase is 0 or negative.
		radiusSun = widthBase * 33f;
		if (radiusSun <= 0) radiusSun = 1f;
		dist = mainView.dist;
		centerX = mainView.centerX;
		
		// Recording mode centers vertically between the recording info box (plus 3 dist) and the
		// area above the text button (less 7 dist). Otherwise it centers between the chart's
		// bottom and the view's bottom, less the button and 2 dist.
		if (SharedPref.SHOW_CHART_RECORD) {
			centerY = (int) (mainView.rectRecordingInfo.bottom + dist * 3f + (getBounds().bottom - mainView.btnHeightTextButton - dist * 7f - (mainView.rectRecordingInfo.bottom + dist * 3f)) / 2f);
		} else {
			centerY = (int) (mainView.drawableChart.getBounds().bottom + (mainView.getBottom() - mainView.btnHeightTextButton - mainView.dist * 2f - mainView.drawableChart.getBounds().bottom) / 2f);
		}		
		
		//recording stuff:
		heightRecFrame = getBounds().bottom - mainView.btnHeightTextButton - dist * 7f -  (mainView.rectRecordingInfo.bottom + dist * 3f);
		// Caps the frame at 3.5 value-text heights, about 1.5 sun radii; e.g. radiusSun 100 allows
		// at most 150.5.
		if (heightRecFrame > radiusSun * .43f * 3.5f) heightRecFrame = radiusSun * .43f * 3.5f;
		rectRecFrame.set(centerX - radiusSun, centerY - heightRecFrame / 2f, centerX + radiusSun, centerY + heightRecFrame / 2f);
		
		rgSun = new RadialGradient(centerX - radiusSun * 0.3f, centerY - radiusSun * 0.3f, radiusSun * 1.5f, rgSunColors, rgSunPositions, Shader.TileMode.CLAMP);
		rgRec = new RadialGradient(rectRecFrame.centerX(), rectRecFrame.centerY(), radiusSun * 1.5f, rgSunColors, rgSunPositions, Shader.TileMode.CLAMP);
		
		//recording stuff:
		centerYtext = SharedPref.SHOW_CHART_RECORD ? (int) rectRecFrame.centerY() : centerY;
		
		textSizeValue = radiusSun * .43f;			
		// In recording mode the value text is limited to 35% of the frame height, so the unit,
		// value, min and max lines fit inside it.
		if (SharedPref.SHOW_CHART_RECORD && textSizeValue > rectRecFrame.height() * .35f) {
			textSizeValue = rectRecFrame.height() * .35f;
		}
	}
	
	public void drawBackground(Canvas canvas) {
		
		// recording screen:
		if (SharedPref.SHOW_CHART_RECORD) {
			
			// The outline is drawn first with a 3dp stroke (density converts to pixels), then
			// filled over the same rounded rect. The fill is tinted in the chosen hue while
			// recording and light grey otherwise.
			paint.setColor(0xff333333);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f * main.getResources().getDisplayMetrics().density);
			canvas.drawRoundRect(rectRecFrame, base, base, paint);
			
			if (main.isRecording) {
				paint.setColor(Color.HSVToColor(new float[] {SharedPref.COLOR, .3f, 1f}));
			} else {
				paint.setColor(0xffeeeeee);
			}
			
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rectRecFrame, base, base, paint);
			
			// Clears any shader left from the gradient mode so the plain black text color applies.
			paint.setShader(null);
			paint.setColor(0xff000000);
			paint.setTextAlign(Paint.Align.CENTER);
			
			unit = SharedPref.IS_LUX ? "LUX" : "FC";
			paint.setTextSize(textSizeValue * .5f);
			canvas.drawText(unit, centerX, centerYtext - textSizeValue * 0.95f, paint);
			
			paint.setTextSize(textSizeValue);
			textValue = main.valueAct != null ? main.valueAct.getValueString() + "": "0";
			
			canvas.drawText(textValue, centerX, centerYtext + textSizeValue * .1f, paint);
			
			// min/max
			if (SharedPref.MIN_LUX < 0 && main.valueAct != null) SharedPref.MIN_LUX = main.valueAct.getSensorValue();
			if (SharedPref.MAX_LUX < 0 && main.valueAct != null) SharedPref.MAX_LUX = main.valueAct.getSensorValue();
			
			paint.setTextSize(textSizeValue * .44f);
			canvas.drawText(main.getResources().getString(R.string.min) + " "
					+ LightValue.getValueString(Math.max(0, LightValue.getValueInSelUnit(SharedPref.MIN_LUX)), -1, false),
					centerX, centerYtext + textSizeValue * .8f, paint);
			canvas.drawText(main.getResources().getString(R.string.max) + " "
					+ LightValue.getValueString(Math.max(0, LightValue.getValueInSelUnit(SharedPref.MAX_LUX)), -1, false),
					centerX, centerYtext + textSizeValue * 1.28f, paint);
			
		// actual background:
		} else {
		
			// A zero reading, or no reading yet, is treated as 1 so the log10 calls below stay
			// finite.
			measured = 1f;
			if (main.valueAct != null) {
				if (main.valueAct.getValue() != 0) measured = main.valueAct.getValue();
			}
			
			// Each factor maps the reading on a log scale. gradPos0 rises from 0 above 1000 (0.3
			// at 15000 after the 0.6 scale, capped at 0.6). gradPosH rises from 0 at 100 to 1 at
			// 10000 (0.5 at 1000). gradPosS is about 0.32 at 120000 and is capped at 1 from
			// 200000.
			gradPos0 = measured > 1000f ? (float) (Math.log10(measured / 1500f) / 2.0) : 0f;
			gradPosS = measured > 100000f ? (float) (Math.log10(measured) - 5.0) * 4f : 1f;
			gradPosH = measured < 10000f ? (float) (Math.log10(measured / 100f) / 2.0) : 1f;
			gradPos0 *= 0.6f;		
			
			if (gradPos0 > 0.6f) {
				gradPos0 = 0.6f;
			} else if (gradPos0 < 0f){
				gradPos0 = 0f;
			}
			if (gradPosS > 1f) gradPosS = 1f;
			if (gradPosH < 0) gradPosH = 0f;
			
			aColor00[0] = SharedPref.COLOR;
			aColor00[1] = 0.1f;
			aColor00[2] = 1f;
			color00 = Color.HSVToColor(aColor00);
	
			// Above 100000 the outer color whitens (saturation 1 - gradPosS) while the inner one
			// keeps at least 0.4 saturation; e.g. 120000 gives about 0.68 and 0.4. Below that, the
			// inner color loses saturation with gradPos0 and the outer one darkens as gradPosH
			// falls.
			if (measured > 100000) {
				aColor1[0] = SharedPref.COLOR;
				aColor1[1] = 1f - gradPosS;
				aColor1[2] = 1f;
				
				aColor0[0] = SharedPref.COLOR;
				aColor0[1] = Math.max(.4f, gradPosS);
				aColor0[2] = 1f;
				
				color1 = Color.HSVToColor(aColor1);
				color0 = Color.HSVToColor(aColor0);
			} else {
				aColor0[0] = SharedPref.COLOR;
				aColor0[1] = 1f - gradPos0;
				aColor0[2] = 1f;
				
				aColor1[0] = SharedPref.COLOR;
				aColor1[1] = 1f;
				aColor1[2] = gradPosH;
				
				color0 = Color.HSVToColor(aColor0);
				color1 = Color.HSVToColor(aColor1);
			}
			
			// The gradient is skipped when its radius isn't positive, which also avoids dividing
			// by zero.
			if (radiusGradient > 0) {
				// gradMid moves from the sun's edge (radiusSun / radiusGradient) toward 0.7 as
				// gradPosH grows. E.g. ratio 0.4 and gradPosH 0.5 give 0.55, the third stop sits
				// at 0.775, and black is reached at the rim.
				gradMid = radiusSun / radiusGradient + gradPosH * (0.7f - radiusSun / radiusGradient);
				rgColors[0] = color00;
				rgColors[1] = color0;
				rgColors[2] = color1;
				rgColors[3] = 0xFF000000;
				rgPositions[0] = 0.0f;
				rgPositions[1] = gradMid;
				rgPositions[2] = 0.75f + gradPosH / 20f;
				rgPositions[3] = 1f;
				rg = new RadialGradient(centerX, centerY, radiusGradient, rgColors,
						rgPositions, Shader.TileMode.CLAMP);
		
				paint.setDither(true);
				paint.setShader(rg);
				canvas.drawCircle(centerX, centerY, radiusGradient, paint);
				paint.setShader(null);
			}
			
			//sun background
			paint.setColor(0xff333333);
			// Same outline-then-fill order as the recording frame; rgSun is centered up and left
			// of the disc's center.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f * main.getResources().getDisplayMetrics().density);
			canvas.drawCircle(centerX, centerY, radiusSun, paint);
			
			paint.setShader(rgSun);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centerX, centerY, radiusSun, paint);
			
			paint.setShader(null);
		
			paint.setColor(0xFF000000);
			paint.setTextAlign(Paint.Align.CENTER);
			
			unit = SharedPref.IS_LUX ? "LUX" : "FC";
			
			// When space above the disc is short, the unit is drawn smaller below the value
			// instead of above it.
			if (isSmallerTextSpace()) {
				paint.setTextSize(radiusSun * 0.19f);
				canvas.drawText(unit, centerX, centerYtext + radiusSun * 0.8f, paint);
			} else {
				paint.setTextSize(radiusSun * 0.22f);
				canvas.drawText(unit, centerX, centerYtext - radiusSun * 0.47f, paint);
			}
		
			paint.setTextSize(textSizeValue);
			textValue = main.valueAct != null ? main.valueAct.getValueString() + "": "0";
			
			canvas.drawText(textValue, centerX, centerYtext, paint);
			
			paint.setTextSize(radiusSun * .19f);
			// Min and max are drawn only once set, i.e. non-negative.
			if (SharedPref.MIN_LUX >= 0) {
				canvas.drawText(main.getResources().getString(R.string.min) + " "
						+ LightValue.getValueString(Math.max(0, LightValue.getValueInSelUnit(SharedPref.MIN_LUX)), -1, false),
						centerX, centerYtext + radiusSun * .34f, paint);
			}
			if (SharedPref.MAX_LUX>= 0) {
				canvas.drawText(main.getResources().getString(R.string.max) + " "
						+ LightValue.getValueString(Math.max(0, LightValue.getValueInSelUnit(SharedPref.MAX_LUX)), -1, false),
						centerX, centerYtext + radiusSun * .55f, paint);
			}
		}
	}
	
	/**
	 * True only in recording mode, when the recording info box exists, has height, and reaches
	 * below a point 0.72 sun radii above centerY, where the unit label would otherwise go.
	 */
	public boolean isSmallerTextSpace() {
		return SharedPref.SHOW_CHART_RECORD &&
				mainView.rectRecordingInfo != null && 
				mainView.rectRecordingInfo.height() > 0 && 
				mainView.rectRecordingInfo.bottom > centerY - radiusSun * 0.47f - radiusSun * 0.25;
	}
	
	/**
	 * Alpha and color filters are ignored; every color comes from the paint settings in
	 * drawBackground.
	 */
	@Override
	public void setAlpha(int alpha) {}
	
	@Override
	public void setColorFilter(ColorFilter cf) {}
	
	@Override
	public int getOpacity() {
		return 0;
	}
}
