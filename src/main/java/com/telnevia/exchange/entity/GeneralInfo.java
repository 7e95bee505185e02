package com.telnevia.exchange.entity;

/**
 * One row of a general list (comments, addresses, cash records, samples): an icon, a title, a
 * description and up to four short texts whose meaning depends on the list.
 */
public class GeneralInfo {
	/**
	 * Fields are public. infoMesc4 and the title, icon and description have no getters and are
	 * read directly.
	 */
	public String infoIcon;
	public String infoTitle;
	public String infoDesc;
	public String infoMesc1;
	public String infoMesc2;
	public String infoMesc3;
	public String infoMesc4;
	
	public String getInfoMesc1() {
		return infoMesc1;
	}
	
	public String getInfoMesc2() {
		return infoMesc2;
	}
	
	public String getInfoMesc3() {
		return infoMesc3;
	}
}
