/*
 * Draws a canvas-rendered button in one of two styles: a rounded rectangle with a vertical
 * gradient fill, border and centered text for BUTTON_TEXT, or a circular backdrop with a bitmap
 * icon for the other types. setBounds positions the icons and the inner circle rectangle, and for
 * text buttons it sets the gradient stops and calls setColor, which builds the gradients from the
 * hue in SharedPref.COLOR. draw then chooses fill, stroke and icon from isVisible, isEnabled,
 * isPressed and isChecked. The click listener is only stored here; this class never invokes it.
 */
package galmelio.lightmeter.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import galmelio.lightmeter.MainActivity;
import galmelio.lightmeter.SharedPref;

public class MyButton 
{	
	public RectF bounds = new RectF();	
	public RectF boundsBorder = new RectF();	
	
	private String text = "";
	/**
	 * Icon inset on every side, 18% of the button width; for a width of 100 this gives 18, leaving
	 * a 64-pixel icon.
	 */
	private int iconDist;
	/**
	 * Inset for boundsBorder, 25% of the width; for a width of 100 the inner circle rectangle is
	 * 50 wide.
	 */
	private int iconDistBorder;
	private float textSize;
		
	public MyButtonClickListener listener;
	protected Paint paint;
	/**
	 * Type codes compared against buttonType; they are plain statics, not final.
	 */
	public static int BUTTON_PLAY = 0;
	public static int BUTTON_RECORD = 1;
	public static int BUTTON_EXPORT = 2;
	public static int BUTTON_TEXT = 3;
	public int buttonType;
	
	public BitmapDrawable icon;
	/**
	 * Drawn instead of icon only while isChecked is set and this is non-null.
	 */
	public BitmapDrawable iconChecked;
	public boolean isVisible;
	public boolean isPressed;
	public boolean isChecked;
	public boolean isEnabled = true;
	private int color;
	private int colorBlack;	
	private int color33;
	private int color44;
	private int color55;
	private int color99;
		
	private LinearGradient lgStandard;
	private LinearGradient lgPressed;
	private LinearGradient lgDisabled;
	/**
	 * Three colors per state, placed at the matching stop positions; the disabled gradient reuses
	 * posStandard.
	 */
	private int[] colorsStandard = new int[3];
	private int[] colorsPressed = new int[3];
	private int[] colorsDisabled = new int[3];
	private float posStandard[] = new float[3];
	private float posPressed[] = new float[3];
	/**
	 * Screen density, used to scale the corner radius and the stroke width of text buttons.
	 */
	private float density;
	
	/**
	 * Reused HSV buffers, so setColor, which runs on every draw of an enabled icon button,
	 * allocates no arrays.
	 */
	private float[] hsvColor = new float[3];
	private float[] hsv33 = new float[3];
	private float[] hsv44 = new float[3];
	private float[] hsv55 = new float[3];
	private float[] hsv99 = new float[3];
	
	/**
	 * Needs MainActivity.INSTANCE to exist already, since the density is read from its resources.
	 */
	public MyButton(int buttonType)
	{
		this.buttonType = buttonType;		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		isVisible = true;
		density = MainActivity.INSTANCE.getResources().getDisplayMetrics().density;		
	}	
	
	
	public void setText(String newText)
	{
		this.text = newText;
	}
	
	
	/**
	 * Decodes the bitmap and registers it in the activity's allButtonBmps list. Before setBounds
	 * the RectF is empty and iconDist is 0, so the icon gets zero-size bounds; setBounds applies
	 * the real inset later.
	 */
	public void setIcon(int resource)
	{
		Bitmap bmp = BitmapFactory.decodeResource(MainActivity.INSTANCE.getResources(), resource);
		icon = new BitmapDrawable(MainActivity.INSTANCE.getResources(), bmp);
		MainActivity.INSTANCE.allButtonBmps.add(bmp);
		
		if (bounds != null)
		{
			icon.setBounds((int)bounds.left+iconDist, (int)bounds.top +iconDist, (int)bounds.right -iconDist, (int)bounds.bottom-iconDist);
		}
	}
	
	
	public void setIconChecked(int resource)
	{
		Bitmap bmp = BitmapFactory.decodeResource(MainActivity.INSTANCE.getResources(), resource);
		iconChecked = new BitmapDrawable(MainActivity.INSTANCE.getResources(), bmp);
		MainActivity.INSTANCE.allButtonBmps.add(bmp);
		
		if (bounds != null)
		{
			iconChecked.setBounds((int)bounds.left+iconDist, (int)bounds.top +iconDist, (int)bounds.right -iconDist, (int)bounds.bottom-iconDist);
		}
	}
	
	
	/**
	 * Keeps the caller's RectF by reference rather than copying it, then derives both insets from
	 * its width.
	 */
	public void setBounds(RectF bounds)
	{
		this.bounds = bounds;
		iconDist = (int)(bounds.width()*0.18f);
		
		if (icon != null)
		{
			icon.setBounds((int)bounds.left+iconDist, (int)bounds.top +iconDist, (int)bounds.right -iconDist, (int)bounds.bottom-iconDist);
		}
		
		if (iconChecked != null)
		{
			iconChecked.setBounds((int)bounds.left+iconDist, (int)bounds.top +iconDist, (int)bounds.right -iconDist, (int)bounds.bottom-iconDist);
		}
		
		iconDistBorder = (int)(bounds.width()*0.25f);
		// The int casts truncate left and top before the inset is added.
		boundsBorder.set((int)bounds.left+iconDistBorder, (int)bounds.top +iconDistBorder, (int)bounds.right -iconDistBorder, (int)bounds.bottom-iconDistBorder);
		
		// Text buttons put the middle gradient stop at 10% of the height in the standard state and
		// at 20% when pressed.
		if (buttonType == BUTTON_TEXT)
		{	
			posStandard[0] = 0;
			posStandard[1] = 0.1f;
			posStandard[2] = 1;
			
			posPressed[0] = 0;
			posPressed[1] = 0.2f;
			posPressed[2] = 1; 
			
			setColor();
		}
	}
	
	
	
	/**
	 * Builds the base color from hue SharedPref.COLOR at full saturation and value. Text buttons
	 * get darker shades of the same hue at value 0.20, 0.27, 0.33 and 0.6. Each gradient runs from
	 * bounds.top to bounds.bottom with equal x coordinates, so it is vertical.
	 */
	public void setColor()
	{
		hsvColor[0] = SharedPref.COLOR;
		hsvColor[1] = 1;
		hsvColor[2] = 1;
		color = Color.HSVToColor(hsvColor);
		
		if (buttonType == BUTTON_TEXT)
		{	
			colorBlack = 0xff000000;
			
			hsv33[0] = SharedPref.COLOR;
			hsv33[1] = 1;
			hsv33[2] = 0.20f;
			
			hsv44[0] = SharedPref.COLOR;
			hsv44[1] = 1;
			hsv44[2] = 0.27f;
			
			hsv55[0] = SharedPref.COLOR;
			hsv55[1] = 1;
			hsv55[2] = 0.33f;
			
			hsv99[0] = SharedPref.COLOR;
			hsv99[1] = 1;
			hsv99[2] = 0.6f;
			
			color33 = Color.HSVToColor(hsv33);
			color44 = Color.HSVToColor(hsv44);
			color55 = Color.HSVToColor(hsv55);
			color99 = Color.HSVToColor(hsv99);
			
			
			colorsStandard[0] = color55;
			colorsStandard[1] = colorBlack;
			colorsStandard[2] = color44;
			
			colorsPressed[0] = color99;
			colorsPressed[1] = color33;
			colorsPressed[2] = color55;
			
			colorsDisabled[0] = 0xff121212;
			colorsDisabled[1] = 0xff000000;
			colorsDisabled[2] = 0xff121212;
			
			lgStandard = new LinearGradient(0, bounds.top, 0, bounds.bottom, colorsStandard, posStandard, Shader.TileMode.CLAMP); 
			lgPressed = new LinearGradient(0, bounds.top, 0, bounds.bottom, colorsPressed, posPressed, Shader.TileMode.CLAMP);
			lgDisabled = new LinearGradient(0, bounds.top, 0, bounds.bottom, colorsDisabled, posStandard, Shader.TileMode.CLAMP);
		}
		else
		{			
			// Multiplying by white leaves the icon colors unchanged, so record and export icons
			// keep their own colors.
			if (buttonType == BUTTON_RECORD || buttonType == BUTTON_EXPORT)
			{
				color = 0xffffffff;
			}
			
			if (icon != null)
			{
				icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			
			if (iconChecked != null)
			{
				iconChecked.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
		}
	}
	
	
	/**
	 * Does nothing while isVisible is false.
	 */
	public void draw(Canvas canvas)
	{
		if (isVisible)
		{
			if (buttonType == BUTTON_TEXT)
			{
				paint.setStyle(Paint.Style.FILL);
				
				if (!isEnabled)
				{					
					paint.setShader(lgDisabled);
				}
				else
				{
					if (isPressed)
					{
						paint.setShader(lgPressed);
					}
					else
					{
						paint.setShader(lgStandard);
					}
				}
				
				canvas.drawRoundRect(bounds, density*2, density*2, paint);
				// Clearing the shader lets the border and the text below use a solid color.
				paint.setShader(null);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(density*2f);	
				paint.setColor(color);
				
				if (!isEnabled)
				{
					paint.setColor(0xff333333);
				}
				
				canvas.drawRoundRect(bounds, density*2, density*2, paint);
				
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffffffff);
				
				if (!isEnabled)
				{
					paint.setColor(0xff666666);
				}
				
				// Starts the text at 38% of the height and shrinks it by 5% per step until it fits
				// the width. For example, a height of 50 starts at 19; a text measuring 120 in a
				// width of 100 needs four steps, down to about 15.5. Empty text skips the loop.
				textSize = bounds.height()*0.38f;				
				paint.setTextSize(textSize);
				
				while (paint.measureText(text) > bounds.width())
				{
					textSize = textSize*0.95f;
					paint.setTextSize(textSize);
				}
				
				paint.setTextAlign(Paint.Align.CENTER);
				// Lowering the baseline by 30% of the text size centers the glyphs vertically.
				canvas.drawText(text, bounds.centerX(), bounds.centerY()+textSize*0.30f, paint);
			}
			else
			{
				paint.setStyle(Paint.Style.FILL);
				
				// An opaque dark disk sits under the translucent overlay drawn next for record and
				// export buttons.
				if (buttonType == BUTTON_RECORD || buttonType == BUTTON_EXPORT)
				{
					paint.setColor(0xff121212);
					canvas.drawCircle(boundsBorder.centerX(), boundsBorder.centerY(), boundsBorder.height()*0.5f, paint);
				}
				
				if (isPressed)
				{
					paint.setColor(color);
					paint.setAlpha(150);
				}
				else
				{
					paint.setColor(0x66000000);
				}
				
				canvas.drawCircle(boundsBorder.centerX(), boundsBorder.centerY(), boundsBorder.height()*0.5f, paint);
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(MainActivity.INSTANCE.getResources().getDisplayMetrics().density*2f);
				paint.setColor(color);
				
				if (isPressed)
				{
					paint.setAlpha(255);
				}
				else
				{
					paint.setAlpha(100);
				}
				
				// When enabled, setColor restores the MULTIPLY tint, which replaces any gray
				// SRC_IN filter left from a disabled state. When disabled, the icons become gray
				// silhouettes, and setColor on the paint resets the ring's alpha to opaque.
				if (isEnabled)
				{
					setColor();
				}
				else
				{
					icon.setColorFilter(0xff333333, PorterDuff.Mode.SRC_IN);
					if (iconChecked != null) iconChecked.setColorFilter(0xff333333, PorterDuff.Mode.SRC_IN);
					paint.setColor(0xff999999);
				}
				
				// Play buttons get no ring.
				if (buttonType != BUTTON_PLAY)
				{
					canvas.drawCircle(boundsBorder.centerX(), boundsBorder.centerY(), boundsBorder.height()/2f, paint);
				}
				
				if (isChecked && iconChecked != null) iconChecked.draw(canvas);
				else if (icon != null)
				{
					icon.draw(canvas);
				}
				
				// Resets the shared paint's alpha so the next draw starts opaque.
				paint.setAlpha(255);
			}
		}
	} 
	
	
	public abstract static class MyButtonClickListener 
	{
		public abstract void onClick(MyButton button);
	}      


	public void setOnClickListener(MyButtonClickListener onClickListener) 
	{
		this.listener = onClickListener;
	}
}
