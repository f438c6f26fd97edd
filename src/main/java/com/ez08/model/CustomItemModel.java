/*
 * Serializable holder for a generic value map, a string content map and an EzAction; the setters
 * and getters store and return the given references as they are, with no checks.
 */
package com.ez08.model;

import java.io.Serializable;
import java.util.Map;

public class CustomItemModel implements Serializable{
	Map<String,Object> map;
	Map<String,String> ezContentMap;
	/**
	 * The whole model serializes only if the concrete map implementations and their values are
	 * serializable too.
	 */
	EzAction ezAction;
	
	public CustomItemModel() {
	}

	public EzAction getEzAction() {
		return ezAction;
	}

	public Map<String, String> getEzContentMap() {
		return ezContentMap;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setEzAction(EzAction ezAction) {
		this.ezAction = ezAction;
	}

	public void setEzContentMap(Map<String, String> ezContentMap) {
		this.ezContentMap = ezContentMap;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	
}
