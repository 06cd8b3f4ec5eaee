package com.fendaro.base.common;

/**
 * The text background's pattern table: ColorPalette under another name.
 */
public class PatternTable extends ColorPalette {
}
