/*
 * Mutable holder for the seven values of an aggregate request. The constructor sets them together,
 * each has a getter and setter, and toString prints them as name:value pairs.
 */
package com.linecorp.LGECOLTAC.domain;

public class AggregateInfoModel {
	private String txid;
	/**
	 * Boxed Integer fields may hold null, and toString then prints null instead of failing.
	 */
	private Integer start;
	private Integer display;
	private Integer factor;
	private String contentId;
	private String verifyToken;
	private String aggregateCommandOption;
	
	/**
	 * Takes the values in field order and stores them without any checks.
	 */
	public AggregateInfoModel(String txid,Integer start, Integer display, Integer factor, String contentId,
			String verifyToken, String aggregateCommandOption) {
		super();
		this.txid = txid;
		this.start = start;
		this.display = display;
		this.factor = factor;
		this.contentId = contentId;
		this.verifyToken = verifyToken;
		this.aggregateCommandOption = aggregateCommandOption;
	}
	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}
	public Integer getStart() {
		return start;
	}
	public void setStart(Integer start) {
		this.start = start;
	}
	public Integer getDisplay() {
		return display;
	}
	public void setDisplay(Integer display) {
		this.display = display;
	}
	public Integer getFactor() {
		return factor;
	}
	public void setFactor(Integer factor) {
		this.factor = factor;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getVerifyToken() {
		return verifyToken;
	}
	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}
	public String getAggregateCommandOption() {
		return aggregateCommandOption;
	}
	public void setAggregateCommandOption(String aggregateCommandOption) {
		this.aggregateCommandOption = aggregateCommandOption;
	}
	
	@Override
	public String toString() {
		// Lists all seven fields in declaration order, verifyToken included, separated by commas.
		return "txid:"+txid+", start:"+start+", display:"+display+", factor:"+factor+", contentId:"+contentId+", verifyToken:"+verifyToken+", aggregateCommandOption:"+aggregateCommandOption;
	}
	
}
