/*
 * GestureHandler.onFling calls exactly one of these for each fling it accepts, chosen by the
 * swipe's longer axis.
 */
package com.ZenveLix.Game2048;

/**
 * Moves that the gesture handler asks the matrix for
 */
public interface MatrixCallback
{
	public abstract void moveUp();
	public abstract void moveLeft();
	public abstract void moveDown();
	public abstract void moveRight();
}
