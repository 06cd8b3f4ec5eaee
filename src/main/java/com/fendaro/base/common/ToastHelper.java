package com.fendaro.base.common;

/**
 * ToastUtils under another name.
 */
public class ToastHelper extends ToastUtils {
}
