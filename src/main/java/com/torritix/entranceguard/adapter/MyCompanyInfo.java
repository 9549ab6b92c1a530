/*
 * Holds one company's details as six public strings assigned in constructor argument order, with
 * toString printing every field by name.
 */
package com.torritix.entranceguard.adapter;

public class MyCompanyInfo {
	public String cmID;//公司ID
	public String cmname;//公司名称
	public String cmintro;//公司简介
	public String companyid;
	public String createtime;
	public String weburl;
	public MyCompanyInfo(String cmID,String cmname,String cmintro,String companyid,String createtime,String weburl){
		this.cmID =cmID;
		this.cmname= cmname;
		this.cmintro= cmintro;
		this.companyid =companyid;
		this.createtime =createtime;
		this.weburl= weburl;
	}
	/**
	 * Prints fields in declaration order inside brackets, e.g. MyCompanyInfo [cmID=...,
	 * weburl=...].
	 */
	@Override
	public String toString() {
		return "MyCompanyInfo [cmID=" + cmID + ", cmname=" + cmname
				+ ", cmintro=" + cmintro + ", companyid=" + companyid
				+ ", createtime=" + createtime + ", weburl=" + weburl + "]";
	}
}
