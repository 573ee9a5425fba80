/*
 * Turns raw touch events into clicks on MainView's buttons. A press marks the button under the
 * finger as pressed, and moves turn that mark on or off as the finger enters or leaves the bounds.
 * A release inside the bounds calls the listener. currentButton carries the touched button from
 * down to up or cancel.
 */
package galmelio.lightmeter;

import android.view.MotionEvent;

import galmelio.lightmeter.layout.MainView;
import galmelio.lightmeter.layout.MyButton;

public class MyOnTouchHandler
{
	private MainView mainView;
	private MyButton currentButton;


	public MyOnTouchHandler(MainView mainView)
	{
		this.mainView = mainView;
	}

	/**
	 * Returns false only for actions other than down, move, up and cancel.
	 */
	public boolean onTouchHandler(MotionEvent event)
	{
		boolean result = true;

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			MyButton button = getButtonByXY(event.getX(), event.getY());

			if(button != null)
				button.isPressed = true;

			currentButton = button;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(currentButton != null)
			{
				if(currentButton.bounds.contains(event.getX(), event.getY()))
					currentButton.isPressed = true;
				else
					currentButton.isPressed = false;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(currentButton != null)
			{
				currentButton.isPressed = false;

				if((currentButton.bounds.contains(event.getX(), event.getY())) && (currentButton.listener != null))
					currentButton.listener.onClick(currentButton);
			}

			currentButton = null;
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// A cancelled gesture clicks nothing and leaves no button pressed.
			if(currentButton != null)
				currentButton.isPressed = false;

			currentButton = null;
		}
		else
			result = false;

		return result;
	}

	/**
	 * The first button in list order whose bounds contain the point decides. If that button is
	 * hidden or disabled the result is null, and buttons after it are not checked.
	 */
	protected MyButton getButtonByXY(float x, float y)
	{
		MyButton result = null;

		for(int i = 0; i < mainView.allMyButtons.size(); i++)
		{
			if(mainView.allMyButtons.get(i).bounds != null)
			{
				if(mainView.allMyButtons.get(i).bounds.contains(x, y))
				{
					if(mainView.allMyButtons.get(i).isVisible && mainView.allMyButtons.get(i).isEnabled)
						result = mainView.allMyButtons.get(i);

					break;
				}
			}
		}

		return result;
	}
}
