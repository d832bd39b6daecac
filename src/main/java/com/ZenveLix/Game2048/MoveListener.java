/*
 * A callback interface that reports a move's score and two boolean flags.
 */
package com.ZenveLix.Game2048;

public interface MoveListener
{
	public abstract void onMove( int score, boolean newhit, boolean fail );
}
