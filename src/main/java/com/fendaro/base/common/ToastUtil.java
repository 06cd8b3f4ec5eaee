package com.fendaro.base.common;

/**
 * ToastUtils under another name.
 */
public class ToastUtil extends ToastUtils {
}
