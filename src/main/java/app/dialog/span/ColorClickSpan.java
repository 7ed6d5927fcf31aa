/*
 * A clickable text span that paints its text in one fixed color parsed from a hex string, whatever
 * colorValue holds, and on a tap posts an app event with code 170, colorValue and an empty string
 * through AppUtils.
 */
package app.dialog.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.badge.AppUtils;

/**
 * Custom ClickableSpan class
 */
public class ColorClickSpan extends ClickableSpan 
{
	public int colorValue;
	
	public ColorClickSpan(int color)
	{
		this.colorValue = color;
	}
	
	/**
	 * The no-argument form leaves colorValue at 0, so a tap then posts 0.
	 */
	public ColorClickSpan()
	{
		this.colorValue = 0;
	}
	
	private int toColor(int value)
	{
		return Color.parseColor("#FF2F7BF6");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.style.ClickableSpan#updateDrawState(android.text.TextPaint
	 * )
	 */
	@Override
	public void updateDrawState(TextPaint ds) 
	{
		ds.setColor(this.toColor(this.colorValue));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) 
	{
		AppUtils.postEventMessage(
			170, 
			this.colorValue, ""
		);
	}

}
