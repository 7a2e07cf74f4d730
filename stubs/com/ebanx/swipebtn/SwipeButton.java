package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for com.ebanx:swipe-button's SwipeButton, a library that can't be had; only the members
 * the app calls. A button sits at the start of a track with a centred text (android:text); sliding
 * the button to the end activates it and calls the listener. With an activation state it then
 * fills the track and stays there, otherwise it goes back to the start.
 */
public class SwipeButton extends RelativeLayout
{
	/** The share of the track the button must reach to activate. */
	private static final float ACTIVATE_RATIO = 0.85f;

	private final TextView centerText;
	private final View slidingButton;
	private OnActiveListener onActiveListener;
	private boolean hasActivationState = true;
	private boolean active;
	private boolean dragging;
	private float touchOffset;

	public SwipeButton( Context context )
	{
		this( context, null );
	}

	public SwipeButton( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}

	public SwipeButton( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);

		centerText = new TextView( context );
		centerText.setGravity( Gravity.CENTER );
		centerText.setMinHeight( size );
		TypedArray a = context.obtainStyledAttributes( attrs, new int[] { android.R.attr.text } );
		centerText.setText( a.getText( 0 ) );
		a.recycle();
		addView( centerText, new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		slidingButton = new View( context );
		LayoutParams params = new LayoutParams( size, ViewGroup.LayoutParams.MATCH_PARENT );
		params.addRule( ALIGN_PARENT_START );
		addView( slidingButton, params );
	}

	public void setCenterTextColor( int color )
	{
		centerText.setTextColor( color );
	}

	/** The sliding button's background. */
	public void setButtonBackground( Drawable drawable )
	{
		slidingButton.setBackground( drawable );
	}

	/** The track's background. */
	public void setSlidingButtonBackground( Drawable drawable )
	{
		setBackground( drawable );
	}

	public void setHasActivationState( boolean hasActivationState )
	{
		this.hasActivationState = hasActivationState;
	}

	public void setOnActiveListener( OnActiveListener listener )
	{
		onActiveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event )
	{
		return true;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch( event.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				if( active || event.getX() < slidingButton.getX()
						|| event.getX() > slidingButton.getX() + slidingButton.getWidth() )
				{
					return false;
				}
				dragging = true;
				touchOffset = event.getX() - slidingButton.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				if( dragging )
				{
					float end = getWidth() - slidingButton.getWidth();
					float x = Math.max( 0, Math.min( end, event.getX() - touchOffset ) );
					slidingButton.setX( x );
					centerText.setAlpha( end > 0 ? 1 - x / end : 1 );
				}
				return dragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if( !dragging )
				{
					return false;
				}
				dragging = false;
				boolean reached = event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0
						&& slidingButton.getX() + slidingButton.getWidth() >= getWidth() * ACTIVATE_RATIO;
				slidingButton.setX( 0 );
				if( reached )
				{
					if( hasActivationState )
					{
						active = true;
						slidingButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						slidingButton.requestLayout();
					}
					else
					{
						centerText.setAlpha( 1 );
					}
					if( onActiveListener != null )
					{
						onActiveListener.onActive();
					}
				}
				else
				{
					centerText.setAlpha( 1 );
				}
				return true;
			default:
				return false;
		}
	}
}
