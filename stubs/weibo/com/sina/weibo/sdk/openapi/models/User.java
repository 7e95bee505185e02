// Stand-in for the Weibo SDK (not the real SDK): a Weibo profile parsed from UsersAPI.show's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String screen_name;
	public String name;
	public String location;
	public String profile_image_url;
	public String gender;

	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			User user = new User();
			user.screen_name = object.optString("screen_name");
			user.name = object.optString("name");
			user.location = object.optString("location");
			user.profile_image_url = object.optString("profile_image_url");
			user.gender = object.optString("gender");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
