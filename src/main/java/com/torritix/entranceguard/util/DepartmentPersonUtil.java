/*
 * Serializable holder for a list of string maps and one string, with plain getters and setters.
 */
package com.torritix.entranceguard.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentPersonUtil implements Serializable{
	
	/**
	 * Starts empty. setNameList replaces the reference rather than copying it, and may set null.
	 */
	public List<HashMap<String, String>> nameList = new ArrayList<HashMap<String,String>>();
	public String nameStr;
	public List<HashMap<String, String>> getNameList() {
		return nameList;
	}
	public void setNameList(List<HashMap<String, String>> nameList) {
		this.nameList = nameList;
	}
	public String getNameStr() {
		return nameStr;
	}
	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}
 

}
