/*
 * Serializable holder for a map from industry id to Industry; it keeps the given map reference and
 * returns that same reference.
 */
package com.pelredex.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 把行业Map包装成Serializable，用于Intent传递
 */
public class SerialzableMap implements Serializable {

	private static final long serialVersionUID = 1L;
	private Map<Integer, Industry> map;

	public SerialzableMap(Map<Integer, Industry> map) {
		this.map = map;
	}

	public Map<Integer, Industry> getMap() { return map; }
}
