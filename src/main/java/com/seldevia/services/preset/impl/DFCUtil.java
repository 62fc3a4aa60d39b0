package com.seldevia.services.preset.impl;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;

/**
 * Utility class that holds a shared IDfClientX instance.
 */
public class DFCUtil {

	/**
	 * One IDfClientX is created when the class loads and is shared by all callers.
	 */
	public static IDfClientX getDfClientX() {
		return s_clientX;
	}

	/**
	 * The IDfClientX.
	 */
	private final static IDfClientX s_clientX = new DfClientX();
}
