/*
 * Plain holder for one month's charges: fixed fee, voice and data overage, SMS fee, discount and
 * one more summary value. Every value is kept as a String, with no parsing or checks.
 */
package com.torritix.entranceguard.entity;

public class MonthCharge 
{
	private String mon_fixedfee;
	private String voice_overfee;
	private String surf_overfee;
	private String sms_fee;
	private String discount_amount;
	private String other;//包月信息总和
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public MonthCharge(){}
	
	/**
	 * Arguments follow field order; all six are String, so the compiler cannot catch two swapped
	 * values.
	 */
	public MonthCharge(String mon_fixedfee, String voice_overfee,
			String surf_overfee, String sms_fee,String discount_amount,String other) 
	{
		super();
		this.mon_fixedfee = mon_fixedfee;
		this.voice_overfee = voice_overfee;
		this.surf_overfee = surf_overfee;
		this.sms_fee = sms_fee;
		this.discount_amount = discount_amount;
		this.other = other;
	}
	
	
	public String getDiscount_amount() 
	{
		return discount_amount;
	}

	public void setDiscount_amount(String discount_amount) 
	{
		this.discount_amount = discount_amount;
	}

	public String getOther() 
	{
		return other;
	}

	public void setOther(String other)
	{
		this.other = other;
	}

	public String getMon_fixedfee() {
		return mon_fixedfee;
	}
	public void setMon_fixedfee(String mon_fixedfee) {
		this.mon_fixedfee = mon_fixedfee;
	}
	public String getVoice_overfee() {
		return voice_overfee;
	}
	public void setVoice_overfee(String voice_overfee) {
		this.voice_overfee = voice_overfee;
	}
	public String getSurf_overfee() {
		return surf_overfee;
	}
	public void setSurf_overfee(String surf_overfee) {
		this.surf_overfee = surf_overfee;
	}
	public String getSms_fee() {
		return sms_fee;
	}
	public void setSms_fee(String sms_fee) {
		this.sms_fee = sms_fee;
	}
	
}
