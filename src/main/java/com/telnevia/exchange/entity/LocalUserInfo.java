/*
 * Mutable record of a signed-in user's type, access credentials and profile, held in public fields
 * with no methods.
 */
package com.telnevia.exchange.entity;

public class LocalUserInfo
{
	public int userType = 0;
	public String accessId;
	public String accessToken;
	public String userName;
	public String userLocation;
	public String birthday;
	public String email;
	public String phone;
	public String gender;
	public String screen_name;
	public String profile_image_url;
}
