/*
 * Draws the light meter's main screen on a custom View: a background, a chart, a recording-info
 * panel, five custom buttons and, when no sensor is present, a warning box. startThread runs a
 * loop that calls postInvalidate about every 20 ms, so draw runs again and again. Each pass
 * updates the activity's averaged values, checks the recording time limit and paints the layers in
 * order. All sizes derive from base and are computed in setDimensions, which draw calls once after
 * onSizeChanged sets sizeChanged. Touches go to a MyOnTouchHandler; button clicks change freeze or
 * recording state, and manageButtonsState then recomputes which buttons are visible, enabled and
 * checked.
 */
package galmelio.lightmeter.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import galmelio.lightmeter.DataRecording;
import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.MyOnTouchHandler;
import galmelio.lightmeter.R;
import galmelio.lightmeter.SharedPref;
import galmelio.lightmeter.TimeAndDate;
import galmelio.lightmeter.dialogs.DialogExport;

import java.util.ArrayList;

public class MainView extends View {

	/**
	 * Volatile because stopThread writes it on the UI thread while the redraw loop reads it on its
	 * own thread; without it the loop might never see the stop.
	 */
	private volatile boolean running;
	/**
	 * Set by onSizeChanged and cleared by draw, so the layout is recomputed on one frame only, not
	 * on every frame.
	 */
	private boolean sizeChanged;
	private MainActivity main;
	private MyOnTouchHandler myOnTouchHandler;
	public ArrayList<MyButton> allMyButtons;
	public MyButton btnPlay, btnRecord, btnExport, btnReset, btnSettings;
	private Paint paint = new Paint();
	
	private DrawableBackground drawableBackground;
	public DrawableChart drawableChart;
	
	private RectF rectBtnPlay = new RectF();
	private RectF rectBtnRecord = new RectF();
	private RectF rectBtnExport = new RectF();
	private Rect rectChartBounds = new Rect();
	public RectF rectRecordingInfo = new RectF();
	public RectF rectNoSensor = new RectF();
	/**
	 * The three lines of the recording panel, rebuilt on each frame by drawRecordingInfo.
	 */
	private String txtRec0 = "";
	private String txtRec1 = "";
	private String txtRec2 = "";
	private float widthTxt;
	
	/**
	 * Sizes scale from base (display density * 5.3). With density 2, base is 10.6, textSize 53 px
	 * and dist 21.2 px, or 10.6 px in landscape.
	 */
	public float base, strokeWidth, textSize, textSizeRecording, heightMainBtns, dist, widthRecordingInfo;
	public float widthBase, radiusGradient, heightChartText;
	public int colorMain, centerX, centerY, btnWidth, btnHeightTextButton;
	
	
	public MainView(Context context) {
		super(context);
		main = (MainActivity) context;
		myOnTouchHandler = new MyOnTouchHandler(this);
		allMyButtons = new ArrayList<MyButton>();
		paint.setAntiAlias(true);
		createLayout();	
	}


	/**
	 * The guard skips starting a loop while running is true. stopThread only clears the flag, so
	 * the loop ends after its current sleep.
	 */
	public void startThread(){
		if(!running){

			running = true;

			Thread t = new Thread(new Runnable(){
				public void run() {

					while(running){
						// postInvalidate is needed here because this runs off the UI thread; it
						// schedules draw on the UI thread.
						postInvalidate();

						try {
							Thread.sleep(20);	//approx. 50 fps
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();
		}
	}

	public void stopThread(){
		running=false;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean actionDone = myOnTouchHandler.onTouchHandler(event);
		// Falls back to the default View handling only when the touch handler reports that it did
		// nothing.
		return actionDone ? true : super.onTouchEvent(event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		//draw everything only after the ad view has been laid out
		sizeChanged = false;
		// oldh of 0 means this is the first layout, so the dimensions are always recomputed.
		if(oldh==0)	sizeChanged = true;
		if(   h!=oldh || w!=oldw){
			//check if we already added the adview
			if(h!=0 && (main.linlay_ad==null || main.linlay_ad.getHeight()>0)){
				sizeChanged = true;
			}
		}
	}
	

	@Override
	public void draw(Canvas canvas) {
		
		if(sizeChanged){
			sizeChanged = false;
			setDimensions();
		}
		
		main.valueReceiver.manageValues(System.currentTimeMillis());	//set average values before draw
		
		drawableBackground.draw(canvas);
		
		if(drawableChart==null) setupChartDrawable();
		if(drawableChart!=null){
			drawableChart.draw(canvas);
		}

		if(main.isRecording){
			long n = System.currentTimeMillis();
			// Example: start 1000 and limit 60000. A frame at 61020 stops the recording with stop
			// time 61000, so the stored duration equals the limit and not the frame time.
			if( n - main.dataRecording.startTime > main.dataRecording.currentMaxRecordTime){
				//stop the recording at exactly the maximum record time
				main.dataRecording.stopRecording(main, main.dataRecording.startTime+main.dataRecording.currentMaxRecordTime);
			}
			// Passes the same timestamp used for the limit check, so the elapsed time shown
			// matches that check.
			drawRecordingInfo(canvas, true, n);
		} else {
			drawRecordingInfo(canvas, false, 0);
		}
		
		// Buttons are painted after the chart and the panel, so the record and export buttons lie
		// on top of the panel edges.
		for(MyButton mb : allMyButtons){
			mb.draw(canvas);
		}
		
		if(!main.isSensorAvailable) drawNoSensorText(canvas);
	}
	
	

	public void setDimensions(){
		base = main.getResources().getDisplayMetrics().density  * 5.3f;
		
		centerX = getWidth()/2;
		centerY = getHeight()/2;

		textSize = base*5f;
		textSizeRecording = base*2f;
		heightMainBtns = base*9f;
		dist = base*2f;
		// In landscape dist is halved, which narrows every gap and margin derived from it.
		if(!SharedPref.IS_PORTRAIT){
			dist *= 0.5f;
		}
		
		btnWidth = (int)(base*10);
		btnHeightTextButton = (int)(base*8.8f);
		
		heightChartText = base*3f;
		strokeWidth = base * 0.3f;
		// widthBase is the smaller of 1% of the width and 0.7% of the height. radiusGradient is 50
		// times that and is forced to 1 when the view has no size, so it stays positive.
		widthBase = Math.min(getWidth()*0.01f, getHeight()*0.007f);
		radiusGradient = widthBase*50;
		if(radiusGradient <=0) radiusGradient = 1;

		// The standard chart reaches down to centerY minus 0.75 radiusGradient. For 900x1600:
		// widthBase = min(9, 11.2) = 9, radius 450, bottom = 800 - 337.5, about 462.
		if(SharedPref.SHOW_CHART_STANDARD){
			rectChartBounds.set((int)(getLeft()+base*5f),
					(int)(getTop()+base*2),  
					(int)(getRight()-base*5f),  
					(int)(centerY - radiusGradient*0.75f));
			setupChartDrawable();
		} else {
			float heightChart;
			
			// Both branches use a quarter of the height. With no min, max or average chart shown,
			// heightChartText is zeroed, so the chart moves up by the text band.
			if(SharedPref.SHOW_MIN_CHART || SharedPref.SHOW_MAX_CHART || SharedPref.SHOW_AVE_CHART){
				heightChart = getHeight()*0.25f;
			} else {
				heightChart = getHeight()*0.25f;
				heightChartText = 0;
			}
			rectChartBounds.set((int)(getLeft()+base*5f),
								(int)(getTop()+base*3 + heightChartText),  
								(int)(getRight()-base*5f),  
								(int)(getTop()+base*2 + heightChart + heightChartText));
			setupChartDrawable();
		}

		// The panel is the view width minus 10 base, five recording text heights tall, and sits
		// five dist below the chart. drawRecordingInfo may widen it later.
		widthRecordingInfo = getWidth()-base*10;
		rectRecordingInfo.set(centerX-widthRecordingInfo/2, rectChartBounds.bottom+dist*5,
							  centerX+widthRecordingInfo/2, rectChartBounds.bottom+textSizeRecording*5+dist*5);

		// Must follow the chart and panel rectangles, because the play, record and export
		// positions are read from them.
		setButtonBounds();
		
		if(main.linlay_ad==null || main.linlay_ad.getHeight()>0){	//draw everything after the ad, to have a value of available free screen space
			drawableBackground.setBounds(getLeft(),getTop(),getRight(),getBottom());
			drawableBackground.setDimensions();
		}
		// The warning box spans from the top down to just above the reset/settings row.
		rectNoSensor.set(	getLeft()+base*2, getTop()+base, getRight()-base*2,
							getBottom() - btnHeightTextButton - dist*2.3f - base*2);
	}



	/**
	 * The chart must exist before the buttons, because manageButtonsState, called at the end of
	 * createAllButtons, reads drawableChart.doFreeze.
	 */
	public void createLayout(){
		drawableChart = new DrawableChart(this);
		drawableBackground = new DrawableBackground(this);

		createAllButtons();
	}
	
	
	public void createAllButtons(){
		// Clears the list and has the activity recycle button bitmaps, so repeated calls rebuild
		// the buttons instead of adding to them.
		allMyButtons.clear();
		main.recycleButtonBmps();

		
		btnPlay = new MyButton(MyButton.BUTTON_PLAY);
		// The unchecked state shows pause and the checked state shows play; isChecked mirrors
		// doFreeze in manageButtonsState.
		btnPlay.setIcon(R.drawable.pause);
		btnPlay.setIconChecked(R.drawable.play);
		btnPlay.setOnClickListener(new MyButton.MyButtonClickListener() {
			@Override
			public void onClick(MyButton btn) {
				// Unfreezing also clears the just-stopped flag, which hides the play button again
				// when the standard chart is shown.
				if(drawableChart.doFreeze){
					drawableChart.doFreeze = false;
					DrawableChart.WAS_RECORDING_JUST_STOPPED = false;
				} else {
					drawableChart.startFreezing(System.currentTimeMillis());
				}
				manageButtonsState();
			}
		});
		allMyButtons.add(btnPlay);
		
		btnRecord = new MyButton(MyButton.BUTTON_RECORD);
		btnRecord.setIcon(R.drawable.record);
		btnRecord.setIconChecked(R.drawable.stop);
		btnRecord.setOnClickListener(new MyButton.MyButtonClickListener() {
			@Override
			public void onClick(MyButton btn) {
				if(main.isRecording){
					main.dataRecording.stopRecording(main, System.currentTimeMillis());
				} else {
					// A new DataRecording replaces the previous record, and the chart is unfrozen
					// so live values show during recording.
					main.dataRecording = new DataRecording();
					main.dataRecording.startRecording(main);
					drawableChart.doFreeze = false;
				}
			}
		});
		allMyButtons.add(btnRecord);
		
		btnExport = new MyButton(MyButton.BUTTON_EXPORT);
		btnExport.setIcon(R.drawable.save);
		btnExport.setOnClickListener(new MyButton.MyButtonClickListener() {
			@Override
			public void onClick(MyButton btn) {
				new DialogExport(main);
			}
		});
		allMyButtons.add(btnExport);

		
		btnReset = new MyButton(MyButton.BUTTON_TEXT);
		btnReset.setText(main.getResources().getString(R.string.reset));
		btnReset.setOnClickListener(new MyButton.MyButtonClickListener() {
			@Override
			public void onClick(MyButton btn) {
				// Reset acts only when main.valueAct is set.
				if(main.valueAct!=null){
					MainActivity.INSTANCE.resetAllVals();
					drawableChart.doFreeze = false;
					DrawableChart.WAS_RECORDING_JUST_STOPPED = false;
					manageButtonsState();
				}
			}
		});
		allMyButtons.add(btnReset);
		
		btnSettings = new MyButton(MyButton.BUTTON_TEXT);
		btnSettings.setText(main.getResources().getString(R.string.settings));
		btnSettings.setOnClickListener(new MyButton.MyButtonClickListener() {
			@Override
			public void onClick(MyButton btn) {
				main.openSettings();
			}
		});
		allMyButtons.add(btnSettings);
		
		manageButtonsState();
		
	}
	
	public void setColors(){
		// The hue comes from SharedPref.COLOR at full saturation and value; each button then
		// reloads its colors.
		colorMain = Color.HSVToColor(new float[]{SharedPref.COLOR, 1, 1});
		
		for(MyButton mb : allMyButtons){
			mb.setColor();
		}
		
	}
	
	public void setButtonBounds(){
		// Reset fills the left half and settings the right half of a bottom row,
		// btnHeightTextButton tall, ending 2.3 dist above the bottom.
		btnReset.setBounds(new RectF(dist*2, 
				getBottom() - btnHeightTextButton - dist*2.3f,
				getWidth()/2 - dist,
				getBottom() - dist*2.3f));
		btnSettings.setBounds(new RectF(getWidth()/2 + dist,
				getBottom() - btnHeightTextButton - dist*2.3f,
				getRight() - dist*2,
				getBottom() - dist*2.3f));
		
		
		// Play is a btnWidth square at the chart's top-left corner.
		rectBtnPlay.set(rectChartBounds.left, rectChartBounds.top,
				rectChartBounds.left + btnWidth, rectChartBounds.top + btnWidth);
		btnPlay.setBounds(rectBtnPlay);
		
		setButtonBoundsRecordExport();
	}
	
	private void setButtonBoundsRecordExport(){
		// If the panel is wider than the view, record and export are pinned to the view edges;
		// otherwise they sit at the panel's inner edges. Either way they are centered vertically
		// on the panel.
		if(rectRecordingInfo.width()>getWidth()){
			rectBtnRecord.set(
				getLeft(), rectRecordingInfo.centerY()-btnWidth/2, getLeft()+btnWidth, rectRecordingInfo.centerY()+btnWidth/2);
			rectBtnExport.set(
				getRight()-btnWidth, rectRecordingInfo.centerY()-btnWidth/2, getRight(), rectRecordingInfo.centerY()+btnWidth/2);
			btnRecord.setBounds(rectBtnRecord);
			btnExport.setBounds(rectBtnExport);
		} else {
			rectBtnRecord.set(
					rectRecordingInfo.left,  rectRecordingInfo.centerY()-btnWidth/2, rectRecordingInfo.left+btnWidth, rectRecordingInfo.centerY()+btnWidth/2);
			rectBtnExport.set(
					rectRecordingInfo.right-btnWidth,  rectRecordingInfo.centerY()-btnWidth/2, rectRecordingInfo.right, rectRecordingInfo.centerY()+btnWidth/2);
			btnRecord.setBounds(rectBtnRecord);
			btnExport.setBounds(rectBtnExport);
		}
	}
	
	public void drawNoSensorText(Canvas canvas){
		paint.setColor(colorMain);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Stroke first and fill second: the translucent fill covers the inner half of the outline.
		canvas.drawRoundRect(rectNoSensor, base/2, base/2, paint);
		paint.setColor(0xCC333333);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rectNoSensor, base/2, base/2, paint);
		
		paint.setColor(Color.HSVToColor(new float[]{SharedPref.COLOR, 0.8f, 1}));
		paint.setTextAlign(Paint.Align.CENTER);
		// Starts at 7% of the width and shrinks by 10% per step until the text fits the width
		// minus 10 base. With width 1000 and base 10, it starts at 70 px and must fit 900 px.
		float txtSize = getWidth()*1.4f*0.05f;
		String txt = getResources().getString(R.string.no_sensor_availbale);
		paint.setTextSize(txtSize);
		while(paint.measureText(txt)>getWidth()-base*10){
			txtSize *= 0.9f;
			paint.setTextSize(txtSize);
		}
		canvas.drawText(txt, 
				centerX, 
				drawableChart.getBounds().centerY() + getWidth()*1.4f*0.02f, 
				paint);
	}
	
	public void drawRecordingInfo(Canvas canvas, boolean isRecording, long now){
		// The panel is shown only when the record chart is enabled, in one of three states:
		// recording, stopped with data, or no data.
		if(SharedPref.SHOW_CHART_RECORD){
			if(main.dataRecording!=null && isRecording){	//recording
				txtRec0 = getResources().getString(R.string.recording);
				if(SharedPref.DO_CUSTOM_RECORDING){
					// In custom mode the elapsed time is followed by the value count and the
					// maximum count, such as (120/500).
					txtRec1 = TimeAndDate.getTimeAsString(now-main.dataRecording.startTime) + "  ("+  main.dataRecording.allLightValues.size() + "/" 
							+ SharedPref.CUSTOM_RECORD_MAX_VALUES + ")";
				} else {
					txtRec1 = TimeAndDate.getTimeAsString(now-main.dataRecording.startTime);
				}
				txtRec2 = getResources().getString(R.string.rec_maxTime) + ": " + TimeAndDate.getTimeAsString(main.dataRecording.currentMaxRecordTime);
				paint.setTextSize(textSizeRecording);
				widthTxt = Math.max(paint.measureText(txtRec2),paint.measureText(txtRec1));
			} else if(main.dataRecording!=null && main.dataRecording.isDataAvailable()){	//recording has stopped and data is available (still on screen and can be exported)
				txtRec0 = getResources().getString(R.string.stopped);
				txtRec1 = getResources().getString(R.string.rec_values) + ": " + main.dataRecording.allLightValues.size();
				txtRec2 = getResources().getString(R.string.rec_recTime) + ": "
						        	+ TimeAndDate.getTimeAsString(main.dataRecording.stopTime - main.dataRecording.startTime);
				paint.setTextSize(textSizeRecording);
				widthTxt = Math.max(paint.measureText(txtRec2),paint.measureText(txtRec1));
			} else {	//no recording at all
				txtRec0 = getResources().getString(R.string.recording);
				txtRec1 = getResources().getString(R.string.rec_expl_recordButton) + "   ";
				txtRec2 = "   " + getResources().getString(R.string.rec_expl_exportButton);
				paint.setTextSize(textSizeRecording);
				widthTxt = Math.max(paint.measureText(txtRec2),paint.measureText(txtRec1));
			}
			
			// The panel only grows, symmetrically, to fit the text plus 6 dist and two button
			// widths; record and export move with it. With text 400, dist 20 and btnWidth 100, it
			// needs 720. setDimensions restores the default width.
			if(rectRecordingInfo.width() < widthTxt+dist*6 + btnWidth*2){
				rectRecordingInfo.left = centerX - widthTxt/2 - dist*3 - btnWidth;
				rectRecordingInfo.right = centerX + widthTxt/2 + dist*3 + btnWidth;
				setButtonBoundsRecordExport();
			}
			
			
			// Painted in three layers: a thick black outline, a dark fill, then a thinner outline
			// in the main color.
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth*1.5f);
			canvas.drawRoundRect(rectRecordingInfo, base, base, paint);
			paint.setColor(0xFF191919);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rectRecordingInfo, base, base, paint);
			paint.setColor(colorMain);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(rectRecordingInfo, base, base, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			// Title color: green while recording, red when stopped with data, white otherwise.
			if(isRecording){
				paint.setColor(0xFF66FF66);
			} else if(main.dataRecording!=null && main.dataRecording.isDataAvailable()){
				paint.setColor(0xFFFF6666);
			} else {
				paint.setColor(Color.WHITE);
			}
			canvas.drawText(txtRec0, centerX, rectRecordingInfo.top+textSizeRecording*1.5f, paint);
			paint.setColor(0xFFEEEEEE);
			canvas.drawText(txtRec1, centerX, rectRecordingInfo.top+textSizeRecording*2.8f, paint);			
			// The third line is tinted when the stored record is longer than the current maximum
			// record time.
			if(!isRecording && main.dataRecording!= null &&
					main.dataRecording.stopTime-main.dataRecording.startTime > main.dataRecording.currentMaxRecordTime){	//not recording and the stored record is longer than the maximum record time
				paint.setColor(0xFFFFAAAA);
			}
			canvas.drawText(txtRec2, centerX, rectRecordingInfo.top+textSizeRecording*4f, paint);
		}
	}
	
	public void setupChartDrawable(){
		// Creates the chart if it is missing, then applies the current chart rectangle.
		if(drawableChart==null) drawableChart = new DrawableChart(this);
		drawableChart.setBounds(rectChartBounds);
	}
	
	
	/**
	 * Reset, settings and play start enabled and are only disabled while recording; a missing
	 * sensor disables play, record and export whatever the earlier branches set.
	 */
	public void manageButtonsState(){
		btnReset.isEnabled = true;
		btnSettings.isEnabled = true;
		btnPlay.isEnabled = true;

		// In standard-chart mode play is hidden, except right after a recording has stopped.
		if(SharedPref.SHOW_CHART_STANDARD && !DrawableChart.WAS_RECORDING_JUST_STOPPED){
			btnPlay.isVisible = false;
		} else {
			btnPlay.isVisible = true;
		}
		if(drawableChart.doFreeze){
			btnPlay.isChecked = true;
		} else {
			btnPlay.isChecked = false;
		}
		
		if(SharedPref.SHOW_CHART_RECORD){
			btnRecord.isVisible = true;
			btnExport.isVisible = true;
			
			if(main.isRecording){
				btnRecord.isChecked = true;
				btnRecord.isEnabled = true;
				btnExport.isEnabled = false;
				btnPlay.isEnabled = false;
				btnReset.isEnabled = false;
				btnSettings.isEnabled = false;
			} else if(drawableChart.doFreeze){
				btnRecord.isChecked = false;
				btnRecord.isEnabled = true;
				// Export is enabled only when a finished record holds data.
				btnExport.isEnabled = main.dataRecording!=null && main.dataRecording.isDataAvailable();
				btnPlay.isEnabled = true;
			} else {
				btnRecord.isChecked = false;
				btnRecord.isEnabled = true;
				btnExport.isEnabled = main.dataRecording!=null && main.dataRecording.isDataAvailable();
				btnPlay.isEnabled = true;
			}
		} else {
			btnRecord.isVisible = false;
			btnExport.isVisible = false;
		}
		
		
		if(!main.isSensorAvailable){
			btnPlay.isEnabled = false;
			btnRecord.isEnabled = false;
			btnExport.isEnabled = false;
		}
		
	}
	
	
	
}
