package com.fendaro.base.common;

/**
 * The doodle panel's SDK check: DeviceInfo under another name.
 */
public class SdkVersion extends DeviceInfo {
}
