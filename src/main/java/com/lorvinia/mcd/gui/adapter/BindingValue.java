/*
 * Holds one value with its type string and the id of the group it belongs to. The fields are set
 * only by the constructor.
 */
package com.lorvinia.mcd.gui.adapter;

import java.io.Serializable;

public class BindingValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = null;
	private String type = null;
	private Object value = null;

	public BindingValue(String id, String type, Object value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	public String getId() {
		return this.id;
	}

	public String getType() {
		return this.type;
	}

}
