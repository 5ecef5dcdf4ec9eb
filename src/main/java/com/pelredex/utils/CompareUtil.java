/*
 * Tells whether two string lists hold equal elements in the same order, by List.equals.
 */
package com.pelredex.utils;

import java.util.List;

public class CompareUtil {

	/**
	 * 两个列表内容及顺序都相同时返回true
	 */
	public static boolean compare(List<String> a, List<String> b) {
		return a.equals(b);
	}
}
