/*
 * GameDialog's listener; Game2048_Activity starts a new game on left and dismisses on right.
 */
package com.ZenveLix.Game2048;

/**
 * Clicks on the two buttons of a GameDialog
 */
public interface DialogCallback
{
	public abstract void onLeftButtonClick();
	public abstract void onRightButtonClick();
}
