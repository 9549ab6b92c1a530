package com.torritix.entranceguard.entity;

/**
 * The order the payment platform is handed, as the server signed it. BaseHelper.toJSONString
 * turns it into JSON, so the field names are the platform's keys.
 */
public class PayInfor 
{
	/**
	 * Keep these names as they are: Gson writes each field name as its JSON key, so renaming one
	 * changes what the platform receives.
	 */
	private String oid_partner;
	private String sign_type;
	private String sign;
	private String busi_partner;
	private String no_order;
	private String dt_order;
	private String name_goods;
	private String info_order;
	private String money_order;
	private String notify_url;
	private String valid_order;
	private String risk_item;
	private String user_id;

	/**
	 * Stores every value as given, with no checks.
	 */
	public PayInfor(String oid_partner, String sign_type, String sign,
			String busi_partner, String no_order, String dt_order,
			String name_goods, String info_order, String money_order,
			String notify_url, String valid_order, String risk_item,
			String user_id) 
	{
		this.oid_partner = oid_partner;
		this.sign_type = sign_type;
		this.sign = sign;
		this.busi_partner = busi_partner;
		this.no_order = no_order;
		this.dt_order = dt_order;
		this.name_goods = name_goods;
		this.info_order = info_order;
		this.money_order = money_order;
		this.notify_url = notify_url;
		this.valid_order = valid_order;
		this.risk_item = risk_item;
		this.user_id = user_id;
	}
}
