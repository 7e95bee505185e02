package com.telnevia.exchange.model;

/**
 * Device and account data sent with a login or registration: screen size, device id, model, system
 * version and channel, plus the third-party account (uuid, headUrl, name, type) of the saved user.
 */
public class UserProfileInfo {
	private int w;
	private int h;
	private String uid;
	private String model;
	private String version;
	private String channle;
	private String uuid;
	private String headUrl;
	private String name;
	private int type;
	
	public UserProfileInfo(int w, int h, String uid, String model, String version, String channle,
			String uuid, String headUrl, String name, int type) {
		this.w = w;
		this.h = h;
		this.uid = uid;
		this.model = model;
		this.version = version;
		this.channle = channle;
		this.uuid = uuid;
		this.headUrl = headUrl;
		this.name = name;
		this.type = type;
	}
	
	public int getW() {
		return w;
	}
	
	public int getH() {
		return h;
	}
	
	public String getUid() {
		return uid;
	}
	
	public String getModel() {
		return model;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getChannle() {
		return channle;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public String getHeadUrl() {
		return headUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
}
