package com.fendaro.base.common;

/**
 * The collage background's pattern table: ColorPalette under another name.
 */
public class BackgroundResources extends ColorPalette {
}
