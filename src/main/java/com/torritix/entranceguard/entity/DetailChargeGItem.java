package com.torritix.entranceguard.entity;

/**
 * One charge of a month's bill: its name and its amount, as shown in the bill's list.
 */
public class DetailChargeGItem 
{
	private String name;
	/**
	 * Kept as the text given, so the amount shows exactly as it was supplied.
	 */
	private String price;
	
	public DetailChargeGItem(String name, String price) 
	{
		this.name = name;
		this.price = price;
	}

	public String getName() 
	{
		return name;
	}

	public String getPrice() 
	{
		return price;
	}
}
