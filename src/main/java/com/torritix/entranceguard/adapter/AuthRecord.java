/*
 * Holds one authorization record as six public strings set in argument order;
 * AuthorizeRecordAdapter reads status as an integer code.
 */
package com.torritix.entranceguard.adapter;

public class AuthRecord {
	public String orderid;
	public String ordername;
	public String status;
	public String date;
	public String destination;
	public String time;
	public AuthRecord(String orderid,String ordername,String status,String date,String destination,String time){
		this.orderid = orderid;
		this.ordername = ordername;
		this.status = status;
		this.date = date;
		this.destination = destination;
		this.time = time;
	}
}
