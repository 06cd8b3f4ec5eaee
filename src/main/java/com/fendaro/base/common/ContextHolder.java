package com.fendaro.base.common;

import com.fendaro.adlib.AppContext;

/**
 * The application context holder under another name: getContext() is AppContext's.
 */
public class ContextHolder extends AppContext {
}
