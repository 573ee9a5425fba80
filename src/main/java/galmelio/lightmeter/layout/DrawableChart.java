/*
 * Renders a scrolling light-level chart as an Android Drawable, placing timestamped LightValue
 * samples on a time window whose right edge is "now". Each draw() either copies the shared sample
 * ring buffer from MainActivity or, while frozen, reuses a snapshot taken at freeze time.
 * prepareValueDrawing() then derives min, max and the y-axis scale, and drawLine() builds the
 * value path and a time-weighted average. The first drawn sample that lay left of the window is
 * kept across frames in oldestLightValue, so the next frame can extend the line from it and seed
 * min, max and average with it. Freezing and resetting are requested by setting flags that take
 * effect on the next draw().
 */
package galmelio.lightmeter.layout;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import galmelio.lightmeter.DataRecording;
import galmelio.lightmeter.LightValue;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;
import galmelio.lightmeter.TimeAndDate;

import java.util.HashMap;

/**
 * Sizes depend on the bounds delivered through onBoundsChange and on MainView's base and
 * heightChartText, so setDimensions must have run before a meaningful draw.
 */
public class DrawableChart extends Drawable {

    /**
     * Shared across instances. While true, getCurrentMaxChartTime keeps the recording window after
     * recording ends; resetChart sets it back to false.
     */
    public static boolean WAS_RECORDING_JUST_STOPPED = false;

    /**
     * Line type codes that drawStraightLine uses to choose a color.
     */
    private static int MIN_LINE = 0;
    private static int AVE_LINE = 1;
    private static int MAX_LINE = 2;

    private MainView mainView;
    private MainActivity main;

    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private Rect rectFrame = new Rect();
    private RectF fRectFrame = new RectF();
    private RectF fRectFrameBorder = new RectF();
    private RectF fRectFrameText = new RectF();
    private RectF fRectFrameTextBorder = new RectF();

    private Path pathValues;
    private Path pathStraightLine;
    private Path pathChartUnitY0;
    private Path pathChartUnitY100;

    public boolean doStartFreeze = false;
    public boolean doFreeze = false;
    public boolean doReset = false;

    /**
     * Per-frame copy of the ring buffer being drawn. It is replaced on each unfrozen frame and
     * points at freezeLightValues while frozen.
     */
    public LightValue[] lightValues;
    /**
     * First drawn sample of the last drawLine that lay before the window start. It is carried into
     * the next frame and cleared only by a reset.
     */
    private LightValue oldestLightValue;
    public long now;

    /**
     * Slot where time order starts: drawLine walks from here to the end of the array, then from 0
     * up to it.
     */
    private int firstValuesIndex;
    private int latestFilledIndex;

    /**
     * Snapshot taken by startFreeze, together with the two indices below.
     */
    public LightValue[] freezeLightValues;
    public long freezeTime; // time of freezing because now/current time is not the time the values were taken
    public int firstValueFreezeArrayIndex;
    public int latestFilledFreezeArrayIndex;

    /**
     * In ms. Samples up to this much older than the window start still count for min, max, the
     * average start and drawing, so a sample just left of the edge can anchor the line.
     */
    public long maxOverTimeForVals = 100; // time that is checked more to the past for the first and last value to determine last max and min

    /**
     * Floor for the y-axis maximum, chosen per unit: 100 for lux, 10 for foot-candles.
     */
    private int maxChartValue = 100;
    private int standardMaxLux = 100;
    private int standardMaxFc = 10;
    /**
     * Window length in ms, refreshed from getCurrentMaxChartTime at the start of each draw.
     */
    private long currentMaxChartTime = 20000L;

    public String unit = "lx";
    public String min = "";
    public String max = "";
    public String ave = "";

    private float xRecLine;

    private float textSize;
    private float textSizeChartUnits;
    private float bottomMargin; // minimum Y margin between bottom/top of the chart and the lowest/highest possible chart value


    private int baseUnit;
    private float strokeWidth;

    private boolean isFirstValue;
    private boolean isFirstAverageVal;
    private long periodDrawing;


    private int colorGray;

    private LightValue prevLightValue;

    private float xLinePath;
    private float yLinePath;
    private float yHelperLine;

    private float yStraightLine;

    private double logRound;
    private double log;
    private float largestMeasuredValue;
    private float scaleMaxVal;

    /**
     * Current y-axis maximum. It stays 0 until the first draw and is rescaled by
     * prepareValueDrawing.
     */
    private float currentMaxChartValue;

    /**
     * Length of the averaging span, time100 - time0, used as the divisor for each sample's weight
     * in calcAverageValue.
     */
    private long timeDiff;
    private float aveFactor;
    private float aveVal;
    private int aveNextIndex;

	private long time0;
	private long time100;
    private float maxLineVal = 0;
    /**
     * -1 means "not yet set" for the minimum, alongside Float.MAX_VALUE in prepareValueDrawing.
     */
    private float minLineVal = -1;
    private float aveLineVal = 0;

    private float sum;
    private int counterAverage;

    /**
     * Reads MainActivity.INSTANCE once, so that instance must exist before construction. Sizes
     * stay unset until bounds arrive through onBoundsChange.
     */
    public DrawableChart(MainView _mainView) {

        mainView = _mainView;
        main = MainActivity.INSTANCE;
        pathValues = new Path();
        pathStraightLine = new Path();
        pathChartUnitY0 = new Path();
        pathChartUnitY100 = new Path();
        paint.setAntiAlias(true);
        colorGray = 0xff333333;
    }

    @Override
    protected void onBoundsChange(Rect _bounds) {

        super.onBoundsChange(_bounds);

        // Keeps the reference that was passed in rather than a copy.
        bounds = _bounds;

        setDimensions();
    }

    public void setDimensions() {

        // All stroke widths and margins scale with the frame height.
        baseUnit = bounds.height();

        // For example, a 300 px high frame gives a 3 px stroke; below 70 px the 0.7 px floor
        // applies.
        strokeWidth = Math.max(0.7f, baseUnit * 0.01f);

        rectFrame.set(bounds);
        fRectFrame.set(rectFrame);

        // Grown by half a stroke on each side, so the gray border drawn with it lies just outside
        // the colored frame line.
        fRectFrameBorder.set(rectFrame.left - strokeWidth / 2, rectFrame.top - strokeWidth / 2, rectFrame.right + strokeWidth / 2, rectFrame.bottom + strokeWidth / 2);

        // Caption strip directly above the frame, heightChartText plus 1.5 base tall, holding the
        // min/max/ave text.
        fRectFrameText.set(rectFrame.left, rectFrame.top - mainView.heightChartText - mainView.base * 1.5f, rectFrame.right, rectFrame.top);
        fRectFrameTextBorder.set(rectFrame.left - strokeWidth / 2, rectFrame.top - mainView.heightChartText - mainView.base * 1.5f - strokeWidth / 2, rectFrame.right + strokeWidth / 2, rectFrame.top + strokeWidth / 2);

        // 5% of the height is kept free below the zero line and above the full-scale line.
        bottomMargin = 0.05f * bounds.height();

        textSize = mainView.base * 3.0f * 0.9f;
        textSizeChartUnits = 0.85f * textSize;

        pathChartUnitY0.reset();
        // Vertical path just right of the frame, running upward from 1.5 margins above the bottom,
        // so the left-aligned zero label reads bottom to top near the zero line.
        pathChartUnitY0.moveTo(rectFrame.right + textSize, rectFrame.bottom - bottomMargin * 1.5f);
        pathChartUnitY0.lineTo(rectFrame.right + textSize, rectFrame.top);

        pathChartUnitY100.reset();
        pathChartUnitY100.moveTo(rectFrame.right + textSize, rectFrame.bottom);
        // Runs from the bottom up to top + 1.5 margins. The full-scale label is right-aligned onto
        // it, so it ends near the top.
        pathChartUnitY100.lineTo(rectFrame.right + textSize, rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2.5f));
    }

    /**
     * Maps an option index 0 to 8 to a window length in ms, from 3 s to 2 min. It is filled only
     * by createHashMap.
     */
    public static HashMap<Integer, Long> HM_CHART_TIME;

    public static void createHashMap() {

        HM_CHART_TIME = new HashMap<>();

        HM_CHART_TIME.put(0, 3000L);
        HM_CHART_TIME.put(1, 5000L);
        HM_CHART_TIME.put(2, 10000L);
        HM_CHART_TIME.put(3, 15000L);
        HM_CHART_TIME.put(4, 20000L);
        HM_CHART_TIME.put(5, 25000L);
        HM_CHART_TIME.put(6, 30000L);
        HM_CHART_TIME.put(7, 60000L);
        HM_CHART_TIME.put(8, 120000L);
    }

    /**
     * Returns the real-time window from preferences, unless the recording chart is enabled and
     * recording is running or has just stopped. In that case it returns the custom or default
     * recording duration, so the whole recording fits.
     */
    public static long getCurrentMaxChartTime() {

        if (! SharedPref.SHOW_CHART_RECORD || (! MainActivity.INSTANCE.isRecording && ! WAS_RECORDING_JUST_STOPPED)) {
            // real time measurements
            return SharedPref.MAX_CHART_TIME_IN_MSEC;
        } else {
            // recording time
            long recTime;
            if (SharedPref.DO_CUSTOM_RECORDING) {
                recTime = SharedPref.CUSTOM_RECORD_TIME_IN_MSEC;
            } else {
                recTime = DataRecording.DEFAULT_REC_TIME;
            }
            return recTime;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Re-read every frame, so a unit switch takes effect immediately.
        maxChartValue = SharedPref.IS_LUX ? standardMaxLux : standardMaxFc;
        // Until the first values are prepared, the chart is scaled to the unit's standard maximum.
        if (currentMaxChartValue == 0) {
            currentMaxChartValue = maxChartValue;
        }
        currentMaxChartTime = getCurrentMaxChartTime();

        unit = SharedPref.IS_LUX ? "lx" : "fc";

        // Dark fill comes first; everything else is painted over it.
        paint.setColor(0xff161616);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectFrame, paint);

        drawStateInfo(canvas);

        if (! SharedPref.SHOW_CHART_STANDARD) {
            // show area for the frame where later the values can be filled in
            drawChartHelperLines(canvas);
        }

        // While a reset is pending, no values are drawn for one frame. The chart also stays empty
        // until MainActivity has a current value and a non-empty buffer.
        if ((! doReset)
                && main.valueActForChart != null && main.allLightValuesForChart != null && main.allLightValuesForChart.length > 0) {

            if (doStartFreeze) {
                // start freezing only here because only here it is sure that the chart is really shown
                startFreeze();
                doStartFreeze = false;
            }

            // Must run before the straight lines and drawLine, because it sets now, lightValues,
            // the min and max, and the y scale they use.
            prepareValueDrawing();

            if (! SharedPref.SHOW_CHART_STANDARD) {

                if (SharedPref.SHOW_AVE_CHART) {
                    // aveLineVal still holds the average from the previous drawLine call here,
                    // because drawLine recomputes it only afterwards.
                    drawStraightLine(canvas, aveLineVal, AVE_LINE);
                }
                if (SharedPref.SHOW_MAX_CHART) {
                    drawStraightLine(canvas, maxLineVal, MAX_LINE);
                }
                if (SharedPref.SHOW_MIN_CHART) {
                    drawStraightLine(canvas, minLineVal, MIN_LINE);
                }
            }
            drawLine(canvas);
        }

        if (! SharedPref.SHOW_CHART_STANDARD) {
            drawChartText(canvas);
        }

        // The wide gray border is drawn first, then the thin colored frame on top of it with the
        // same corner radius.
        paint.setColor(colorGray);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(fRectFrameBorder, mainView.base / 2.0f, mainView.base / 2.0f, paint);

        paint.setColor(mainView.colorMain);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(fRectFrame, mainView.base / 2.0f, mainView.base / 2.0f, paint);

        // Runs after drawing, so the caption drawn in this frame still shows the old values.
        // currentMaxChartValue is left alone and is rebuilt by the next prepareValueDrawing.
        if (doReset) {

            // reset even after drawing has stopped
            maxLineVal = 0;
            minLineVal = -1;
            aveLineVal = 0;
            oldestLightValue = null;
            doReset = false;
        }
    }

    /**
     * Only records the request and the time. startFreeze runs on the next draw that has values,
     * and freezeTime then replaces now, so the frozen line keeps its position.
     */
    public void startFreezing(long _freezeTime) {
        // start not now but when chart is shown next time

        doStartFreeze = true;
        freezeTime = _freezeTime;
    }

    /**
     * Copies the buffer into a new array, so later stores into the shared array do not move the
     * frozen line, and takes the ring indices at the same moment. With an empty buffer it does
     * nothing and doFreeze stays unchanged.
     */
    private void startFreeze() {

        if (main.allLightValuesForChart != null && main.allLightValuesForChart.length > 0) {

            latestFilledFreezeArrayIndex = main.latestChartFilledIndex;
            firstValueFreezeArrayIndex = main.currentChartArrayIndex;

            freezeLightValues = new LightValue[main.allLightValuesForChart.length];

            for (int i = 0; i < freezeLightValues.length; i++) {
                freezeLightValues[i] = main.allLightValuesForChart[i];
            }
            doFreeze = true;
            mainView.manageButtonsState();
        }
    }

    /**
     * Also recomputes dimensions from the current bounds, and drops the just-stopped flag so the
     * window returns to the real-time length.
     */
    public void resetChart() {

        doReset = true;
        WAS_RECORDING_JUST_STOPPED = false;
        // the values are reset in the next draw call
        setDimensions();
    }

    /**
     * The min/max/ave strip is drawn only if at least one of them is enabled; the time and unit
     * labels are always drawn.
     */
    public void drawChartText(Canvas canvas) {

        if (SharedPref.SHOW_MIN_CHART || SharedPref.SHOW_MAX_CHART || SharedPref.SHOW_AVE_CHART) {

            if (SharedPref.SHOW_MIN_CHART) {
                // Negative values, such as the -1 sentinel, are shown as 0.
                min = " " + main.getResources().getString(R.string.min) + " " + LightValue.getValueString(Math.max(0, minLineVal), -1, false) + " ";
            } else {
                min = "";
            }
            if (SharedPref.SHOW_MAX_CHART) {
                max = " " + main.getResources().getString(R.string.max) + " " + LightValue.getValueString(Math.max(0, maxLineVal), -1, false) + " ";
            } else {
                max = "";
            }

            if (SharedPref.SHOW_AVE_CHART) {
                ave = " " + main.getResources().getString(R.string.ave) + " " + LightValue.getValueString(Math.max(0, aveLineVal), -1, false) + " ";
            } else {
                ave = "";
            }
            paint.setColor(0xff111111);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(fRectFrameText, mainView.base / 2.0f, mainView.base / 2.0f, paint);

            paint.setColor(colorGray);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(fRectFrameTextBorder, mainView.base / 2.0f, mainView.base / 2.0f, paint);

            // A half-width gray outline on the inner rect adds a second, thinner edge inside the
            // wider border.
            paint.setColor(colorGray);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth / 2);
            canvas.drawRoundRect(fRectFrameText, mainView.base / 2.0f, mainView.base / 2.0f, paint);

            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(min + max + ave, rectFrame.centerX(), rectFrame.top - mainView.heightChartText * 0.42f, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffeeeeee);
        paint.setTextSize(textSizeChartUnits);
        paint.setTextAlign(Paint.Align.RIGHT);

        String t;
        if (main.isRecording) {
            t = "0";
        } else {
            t = "0 s";
        }
        // "0" marks the right edge, which is now; the seconds suffix is dropped while recording.
        canvas.drawText(t, rectFrame.right, textSize + rectFrame.bottom, paint);

        paint.setTextAlign(Paint.Align.LEFT);

        // Windows up to 2 min are labeled in whole seconds, e.g. 20000 ms gives "-20 s"; longer
        // ones use TimeAndDate's format.
        if (currentMaxChartTime > 120000L) {
            t = TimeAndDate.getTimeAsString(currentMaxChartTime);

        } else {
            t = currentMaxChartTime / 1000L + " s";
        }
        canvas.drawText("-" + t, rectFrame.left, textSize + rectFrame.bottom, paint);

        // vertical unit text
        canvas.drawTextOnPath("0 " + unit, pathChartUnitY0, 0, 0, paint);

        paint.setTextAlign(Paint.Align.RIGHT);

        // Shows the current y-axis maximum, which prepareValueDrawing may have raised above the
        // unit's standard.
        canvas.drawTextOnPath(Math.round(currentMaxChartValue) + " " + unit, pathChartUnitY100, 0, 0, paint);
    }

    /**
     * Writes the localized paused label at the frame center, one margin above the middle, only
     * while frozen.
     */
    public void drawStateInfo(Canvas canvas) {

        if (mainView.drawableChart.doFreeze) {

            String txt = mainView.getResources().getString(R.string.paused);

            paint.setTextSize(textSize * 0.8f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mainView.colorMain);
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(txt, rectFrame.centerX(), rectFrame.centerY() - bottomMargin, paint);
        }
    }

    /**
     * Draws a full-width horizontal line at val on the current y scale, clipped to the frame so
     * values above the scale are not shown.
     */
    private void drawStraightLine(Canvas canvas, float val, int type) {

        if (type == AVE_LINE) {
            paint.setColor(0xff99cc00);
            paint.setColor(0x6699cc00);
        } else if (type == MIN_LINE) {
            paint.setColor(0xff00ff00);
            paint.setColor(0x6600ff00);
        } else if (type == MAX_LINE) {
            paint.setColor(0xffee1111);
            paint.setColor(0x66ee1111);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, baseUnit * 0.01f)); // 1 = absolute minimum

        canvas.save();
        canvas.clipRect(rectFrame.left, rectFrame.top, rectFrame.right, rectFrame.bottom);

        // Uses the same mapping as the value line: 0 sits bottomMargin above the bottom, and
        // currentMaxChartValue sits bottomMargin below the top. For example, height 200 (margin
        // 10) and val 50 of 100 give bottom - 10 - 180 * 0.5 = bottom - 100.
        yStraightLine = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2) * val / currentMaxChartValue;

        pathStraightLine.reset();
        pathStraightLine.moveTo(rectFrame.left, yStraightLine);
        pathStraightLine.lineTo(rectFrame.right, yStraightLine);

        canvas.drawLine(rectFrame.left, yStraightLine, rectFrame.right, yStraightLine, paint);
        canvas.restore();
        // Clears any path effect, so later drawing with the shared paint starts without one.
        paint.setPathEffect(null);
    }

    /**
     * The zero and full-scale lines extend textSize past the right edge toward the unit labels;
     * the quarter lines stay inside the frame.
     */
    public void drawChartHelperLines(Canvas canvas) {

        paint.setColor(0xff666666);
        paint.setStrokeWidth(Math.max(1, baseUnit * 0.006f));
        paint.setStyle(Paint.Style.STROKE);

        // max y line
        yHelperLine = rectFrame.bottom - bottomMargin;
        canvas.drawLine(rectFrame.left, yHelperLine, rectFrame.right + textSize, yHelperLine, paint);

        // min y line
        yHelperLine = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2);
        canvas.drawLine(rectFrame.left, yHelperLine, rectFrame.right + textSize, yHelperLine, paint);

        // thin lines at 25, 50 and 75 percent of the chart value range
        paint.setStrokeWidth(0);
        // The value terms cancel, so these lines sit at fixed fractions of the usable height
        // whatever the scale.
        yHelperLine = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2) * (currentMaxChartValue * 0.25f) / currentMaxChartValue;
        canvas.drawLine(rectFrame.left, yHelperLine, rectFrame.right, yHelperLine, paint);

        yHelperLine = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2) * (currentMaxChartValue * 0.5f) / currentMaxChartValue;
        canvas.drawLine(rectFrame.left, yHelperLine, rectFrame.right, yHelperLine, paint);

        yHelperLine = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2) * (currentMaxChartValue * 0.75f) / currentMaxChartValue;
        canvas.drawLine(rectFrame.left, yHelperLine, rectFrame.right, yHelperLine, paint);
    }

	/**
	 * Unfrozen, it snapshots the buffer, sets now to the wall clock, and scans samples in reach of
	 * the window for maxLineVal, minLineVal and the largest value. These are seeded from
	 * oldestLightValue, so a value held across the left edge still counts. Frozen, it only swaps
	 * in the snapshot, its indices and freezeTime.
	 */
	public void prepareValueDrawing() {

        if (! doFreeze) {
            freezeLightValues = null;
            now = System.currentTimeMillis();
            firstValuesIndex = main.currentChartArrayIndex;
            latestFilledIndex = main.latestChartFilledIndex;
            lightValues = new LightValue[main.allLightValuesForChart.length];
            for (int i = 0; i < lightValues.length; i++) {
                    lightValues[i] = main.allLightValuesForChart[i];
            }

            largestMeasuredValue = 0;

            if (oldestLightValue != null) {
                // the oldest lightValue is read from the last chart drawing, therefore no values will be missed
                largestMeasuredValue = oldestLightValue.getValue();
                maxLineVal = largestMeasuredValue;
                minLineVal = largestMeasuredValue;
            } else {
                maxLineVal = 0;
                // Float.MAX_VALUE lets the first sample in reach become the minimum.
                minLineVal = Float.MAX_VALUE;
            }

            // Each frame starts from the unit's standard maximum, so the scale can shrink back
            // when large values leave the window.
            currentMaxChartValue = maxChartValue;

            if (lightValues != null && lightValues.length > 0) {
                for (LightValue lv : lightValues) {
                    if (lv != null) {
                        // Only samples newer than the window start minus maxOverTimeForVals count.
                        if (lv.time > now - currentMaxChartTime - maxOverTimeForVals) {
                            if (lv.getValue() > largestMeasuredValue) {
                                largestMeasuredValue = lv.getValue();
                                maxLineVal = largestMeasuredValue;
                            }
                            if (lv.getValue() < minLineVal) {
                                minLineVal = lv.getValue();
                            }
                        }
                    }
                }
                // If nothing in reach set the minimum, it falls back to the newest buffered
                // sample.
                if (minLineVal == Float.MAX_VALUE || minLineVal == -1) {
                    // minLineVal has not been set; no value from the past
                    if (latestFilledIndex >= 0 && lightValues != null && lightValues[latestFilledIndex] != null) {

                        minLineVal = lightValues[latestFilledIndex].getValue();
                    }
                }
            } else {
                maxLineVal = 0;
                minLineVal = 0;
            }

            // Rescales once the peak reaches 96% of the maximum. log10 plus 0.5 is rounded: a peak
            // of 150 gives round(2.68) = 3, so 1000, halved to 500 since 500 >= 156. A peak of 600
            // gives 1000, because 500 < 624. A peak of 97 gives round(2.49) = 2, so the scale
            // stays 100.
            if (largestMeasuredValue >= currentMaxChartValue * 0.96f) {

                // scale up to the next power of ten, or half of it if the values still fit
                log = Math.log10(largestMeasuredValue);
                logRound = Math.round(log + 0.5f);
                scaleMaxVal = (float) Math.pow(10, logRound);

                if (scaleMaxVal / 2.0f >= largestMeasuredValue * 1.04f) {
                    scaleMaxVal /= 2.0f;
                }
                currentMaxChartValue = scaleMaxVal;
            }
        } else {
            // Frozen, min, max and currentMaxChartValue keep their last values.
            firstValuesIndex = firstValueFreezeArrayIndex;
            latestFilledIndex = latestFilledFreezeArrayIndex;
            lightValues = freezeLightValues;
            now = freezeTime;
        }
        // Milliseconds per pixel, used as the step when filling gaps, also for a chart that is
        // frozen from its first frame. Integer division: a window shorter than the frame width in
        // pixels gives 0 here.
        periodDrawing = currentMaxChartTime / rectFrame.width();
    }

    /**
     * Walks the ring in time order, adding each sample to the path and, if enabled, its
     * time-weighted share to the average. Gaps longer than periodDrawing are filled with flat
     * steps at the previous value, and after the last sample the line is extended to now the same
     * way. For example, a 20000 ms window on a 400 px frame gives 50 ms steps.
     */
    public void drawLine(Canvas canvas) {

        isFirstValue = true;
        isFirstAverageVal = true;

        pathValues.reset();
        prevLightValue = null;

        canvas.save();
        canvas.clipRect(rectFrame.left, rectFrame.top, rectFrame.right, rectFrame.bottom);

        counterAverage = 0;
        sum = 0;

        // values between time100 and time0 will be counted for the average value
        // 100 = right side (where the newest value comes from), 0 = left side
        time100 = now;

        // If a sample carried from the last frame covers the left edge, averaging spans the whole
        // window. Otherwise it starts at the earliest sample in reach, so a chart running for less
        // than the window averages only over the measured time.
        if (oldestLightValue != null && oldestLightValue.time <= now - currentMaxChartTime) {
            // there are already values from the past
            time0 = now - currentMaxChartTime;

        } else {
            if (SharedPref.SHOW_AVE_CHART) {
                // search for the oldest LightValue
                time0 = Long.MAX_VALUE;

                for (int i = 0; i < lightValues.length; i++) {
                    if (lightValues[i] != null) {
                        if (lightValues[i].time >= now - currentMaxChartTime - maxOverTimeForVals) {
                            if (lightValues[i].time < time0) {
                                time0 = lightValues[i].time;
                            }
                        }
                    }
                }
                if (time0 == Long.MAX_VALUE) {
                    // there was no LightValue younger than the current time - maxOverTimeForVals, so there are no values for the average
                    time0 = time100 - currentMaxChartTime;
                }
            }
        }

        // With the average off and no carried sample, time0 keeps an earlier frame's value.
        // timeDiff is then unused, since calcAverageValue is only called with the average shown.
        timeDiff = time100 - time0;

        // vertical line marking the start of the recording
        if (main.dataRecording != null && (main.isRecording || WAS_RECORDING_JUST_STOPPED)){
            paint.setColor(mainView.colorMain);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f);

            // Uses the same time-to-x mapping as drawValLinePath. A recording that started 5000 ms
            // ago in a 20000 ms, 400 px window sits at 15000 * 400 / 20000 = 300 px. One that
            // started before the window lands left of the frame and is clipped.
            xRecLine = rectFrame.left + (float) (int) (currentMaxChartTime - (now - main.dataRecording.startTime)) * rectFrame.width() / currentMaxChartTime;
            canvas.drawLine(xRecLine, rectFrame.top + bottomMargin, xRecLine, rectFrame.bottom - bottomMargin, paint);
        }
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        // Line width follows screen density, never below 1.
        paint.setStrokeWidth(Math.max(1, main.getResources().getDisplayMetrics().density));

        if (oldestLightValue != null) {
            // draw a line in x direction from the oldestLightValue to the beginning of the chart (now - currentMaxChartTime)
            prevLightValue = new LightValue(oldestLightValue.getSensorValue(), now - currentMaxChartTime);
        }

        for (int i = firstValuesIndex; i < lightValues.length; i++) {

            if (lightValues[i] != null) {

                // Samples before time0 are drawn but not averaged.
                if (SharedPref.SHOW_AVE_CHART && lightValues[i].time >= time0) {

                    sum += calcAverageValue(lightValues[i], i);
                }

                // if there are pauses in the measurement fill the gap with the previous value
                while (prevLightValue != null && lightValues[i] != null && prevLightValue.time + periodDrawing < lightValues[i].time) {
                    drawValLinePath(now, prevLightValue, pathValues);
                    prevLightValue = new LightValue(prevLightValue.getSensorValue(), prevLightValue.time + periodDrawing);
                }

                drawValLinePath(now, lightValues[i], pathValues);
            }
        }

        // Wraps to the start of the array to finish the time order begun at firstValuesIndex.
        for (int i = 0; i < firstValuesIndex; i++) {

            if (lightValues[i] != null) {

                if (SharedPref.SHOW_AVE_CHART && lightValues[i].time >= time0) {
                    sum += calcAverageValue(lightValues[i], i);
                }
                // if there are pauses in the measurement fill the gap with the previous value
                while (prevLightValue != null && prevLightValue.time + periodDrawing < lightValues[i].time) {
                    drawValLinePath(now, prevLightValue, pathValues);
                    prevLightValue = new LightValue(prevLightValue.getSensorValue(), prevLightValue.time + periodDrawing);
                }
                drawValLinePath(now, lightValues[i], pathValues);
            }
        }

        // The 10 ms tolerance stops the extension once the line has reached now.
        while (prevLightValue != null && prevLightValue.time + 10 < now) {
            // add the line beyond the last measured time until now to draw the current line even when the measurement stopped
            drawValLinePath(now, prevLightValue, pathValues);
            prevLightValue = new LightValue(prevLightValue.getSensorValue(), prevLightValue.time + periodDrawing);
        }
        // With no weighted share at all, the average falls back to the carried sample's value when
        // that value is positive.
        if (sum == 0) {
            if (oldestLightValue != null) {
                // if there are NO values between time100 and time0
                // -> set the average value to the oldestLightValue
                if (oldestLightValue.getValue() > 0) {
                    sum = oldestLightValue.getValue();
                }
            }
        }
        // Each share is already divided by timeDiff, so the sum is the average itself.
        aveLineVal = sum;
        canvas.drawPath(pathValues, paint);
        canvas.restore();
    }

    /**
     * Adds lv to the path if it lies within reach of the window and makes it prevLightValue for
     * gap filling. Older samples are skipped without changing prevLightValue.
     */
    private void drawValLinePath(long now, LightValue lv, Path path) {

        if (lv != null && lv.time >= now - currentMaxChartTime - maxOverTimeForVals) {
            prevLightValue = lv;

            // A sample taken now maps to the right edge, and one as old as the window to the left
            // edge. For example, 5000 ms old in a 20000 ms, 400 px window gives 15000 * 400 /
            // 20000 = 300 px from the left.
            xLinePath = rectFrame.left + (float) (int) (currentMaxChartTime - (now - lv.time)) * rectFrame.width() / currentMaxChartTime;
            yLinePath = rectFrame.bottom - bottomMargin - (rectFrame.height() - bottomMargin * 2) * lv.getValue() / currentMaxChartValue;

            // The first point starts the path. If it lies left of the window, it becomes
            // oldestLightValue for the next frame.
            if (isFirstValue) {
                path.moveTo(xLinePath, yLinePath);
                isFirstValue = false;
                if (lv.time < now - currentMaxChartTime) {
                    oldestLightValue = lv;
                }

            } else {
                path.lineTo(xLinePath, yLinePath);
            }
        }

    }

    /**
     * Returns lv's share of the time-weighted average: its value times the time until the next
     * slot's sample (or until now), divided by timeDiff. For example, timeDiff 10000 and value 40
     * held 2500 ms give 40 * 0.25 = 10. Returns 0 if timeDiff is not positive.
     */
    public float calcAverageValue(LightValue lv, int iAve) {

        float result = 0;

        if (timeDiff > 0 && lv != null) {

            aveVal = 0;

            // if there are already values from the past: add the share of the oldest value before the first value
            if (isFirstAverageVal && oldestLightValue != null && oldestLightValue.time <= now - currentMaxChartTime) {

                if (now - currentMaxChartTime < lv.time) {

                    aveFactor = ((float) (lv.time - (now - currentMaxChartTime))) / timeDiff;
                    aveVal = oldestLightValue.getValue() * aveFactor;
                }
            }

            isFirstAverageVal = false;

            // set index of the next item in allLightValues
            aveNextIndex = iAve + 1;

            // The array is a ring, so the slot after the last one is slot 0.
            if (aveNextIndex > lightValues.length - 1) {
                aveNextIndex = 0; // go back to start
            }

            if (lightValues[aveNextIndex] != null && lightValues[aveNextIndex].time - lv.time > 0) {
                if (lightValues[aveNextIndex].time - lv.time > 0) {
                    aveFactor = ((float) (lightValues[aveNextIndex].time - lv.time)) / timeDiff;
                }
            } else {
                // An empty next slot, or one that is not later, makes lv count as held until now.
                aveFactor = ((float) (now - lv.time)) / timeDiff;
            }
            aveVal += lv.getValue() * aveFactor;
            result = aveVal;
        }
        return result;
    }

    /**
     * Alpha and color filters are ignored; colors are fixed in draw.
     */
    @Override
    public void setAlpha(int alpha) {
        return;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        return;
    }

    /**
     * 0 equals PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }
}
