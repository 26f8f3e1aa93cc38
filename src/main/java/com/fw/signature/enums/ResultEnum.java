/*
 * Two outcomes; callers compare by identity, and anything but SUCCESS counts as failure.
 */
package com.fw.signature.enums;

public enum ResultEnum {
	SUCCESS, FAIL
}
