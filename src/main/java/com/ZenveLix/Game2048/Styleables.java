package com.ZenveLix.Game2048;

/**
 * Attribute sets of the custom views, declared in res/values/attrs.xml
 */
public class Styleables {
    // Index 0 is the box's label.
    public static final int[] Game2048_ScoreBoxView = R.styleable.Game2048_ScoreBoxView;
}
