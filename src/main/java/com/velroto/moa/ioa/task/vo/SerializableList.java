/*
 * Wraps a list of string-keyed maps in a Serializable holder; Java serialization succeeds only if
 * every stored value is itself serializable.
 */
package com.velroto.moa.ioa.task.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 序列化的List，用于Intent传值
 */
public class SerializableList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
