/*
 * Wraps one string-keyed map in a Serializable holder; writing it fails unless every stored value
 * is serializable.
 */
package com.velroto.moa.ioa.task.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * 序列化的Map，用于Intent传值
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
