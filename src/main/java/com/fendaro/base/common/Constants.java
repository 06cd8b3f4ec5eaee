package com.fendaro.base.common;

/**
 * The colour swatches of the doodle and text panels: ColorPalette's colours under another name.
 */
public class Constants extends ColorPalette {

    public static final int[] COLORS = colors;
}
