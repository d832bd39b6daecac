/*
 * The constants carry no data, so a switch or comparison sees exactly these four values.
 */
package com.ZenveLix.Game2048;

/**
 * The four directions a move can slide the tiles in
 */
public enum Direction {
    UP, DOWN, LEFT, RIGHT
}
