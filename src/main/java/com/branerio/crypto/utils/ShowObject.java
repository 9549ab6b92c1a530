package com.branerio.crypto.utils;

/**
 * 证书列表中显示的一项证书信息
 *
 */
public class ShowObject {

	private String trustId;
	private String certName;
	private String issuer;
	private String owner;
	private String startDate;
	private String endDate;

	public String getTrustId() {
		return trustId;
	}

	public void setTrustId(String trustId) {
		this.trustId = trustId;
	}

	public void setCertName(String certName) {
		this.certName = certName;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
