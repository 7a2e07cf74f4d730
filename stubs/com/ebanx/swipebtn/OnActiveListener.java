package com.ebanx.swipebtn;

/**
 * Stand-in for com.ebanx:swipe-button's listener (the library can't be had): called when the
 * button is swiped to the end.
 */
public interface OnActiveListener
{
	void onActive();
}
