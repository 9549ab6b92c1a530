/*
 * Holds four public strings set in constructor order, with toString printing each field by name
 * inside brackets.
 */
package com.torritix.entranceguard.adapter;

public class Perential {
	public String acID;
	public String intro;
	public String  logo;
	public String  detail;
	public Perential(String acID,String intro,String logo,String  detail) {
		this.acID=acID;
		this.intro=intro;
		this.logo=logo;
		this.detail=detail;
	}
	@Override
	public String toString() {
		return "Perential [acID=" + acID + ", intro=" + intro + ", logo="
				+ logo + ", detail=" + detail + "]";
	}
	

}
