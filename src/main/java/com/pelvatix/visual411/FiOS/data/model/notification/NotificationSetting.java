/*
 * Describes one notification subscription: a user id, a delivery type, and a single input string
 * whose meaning depends on the type. It can be built directly or parsed from JSON, and written
 * back to JSON inside an envelope. In both directions the type's sys order chooses which JSON key
 * carries the input.
 */
package com.pelvatix.visual411.FiOS.data.model.notification;

import com.pelvatix.android.framework.util.StringUtils;
import com.pelvatix.visual411.FiOS.constant.MobileNotificationType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSetting implements Serializable {

	private static final long serialVersionUID = 4664793867933566695L;

	private static final String CLIENT_TYPE_ANDROID = "Android";

	private String uid;
	private MobileNotificationType type;
	private String input; // device token, email, or phone number

	public MobileNotificationType getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Each of the three getters returns input only when type matches, so at most one of them is
	 * non-null for a given setting.
	 */
	public String getDeviceToken() {
		return (type == MobileNotificationType.PUSH) ? input : null;
	}

	public String getEmail() {
		return (type == MobileNotificationType.EMAIL) ? input : null;
	}

	public String getPhone() {
		return (type == MobileNotificationType.SMS) ? input : null;
	}

	public NotificationSetting(String uid, MobileNotificationType type, String input) {
		this.uid = uid;
		this.type = type;
		this.input = input;
	}

	/**
	 * UID and NotificationType are required, since getString throws JSONException when a key is
	 * missing; an empty NotificationType leaves type and input null.
	 */
	public NotificationSetting(JSONObject jsonObject) throws JSONException {
		this.uid = jsonObject.getString("UID");
		String notificationType = jsonObject.getString("NotificationType");
		if (!StringUtils.isNullOrEmpty(notificationType)) {
			this.type = MobileNotificationType.fromSysString(notificationType);

			// Orders 0, 1 and 2 read DeviceToken, Email and Phone respectively; any other order
			// leaves input null.
			switch (type.getSysOrder()) {
			case 0:
				this.input = jsonObject.getString("DeviceToken");
				break;
			case 1:
				this.input = jsonObject.getString("Email");
				break;
			case 2:
				this.input = jsonObject.getString("Phone");
				break;
			}
		}
	}

	/**
	 * Needs a non-null type, since it is dereferenced. The output has the shape
	 * {"Format":"json","NotificationSetting":{"ClientType":"Android","NotificationType":...,"UID":...,"Email":...}},
	 * with input under the key chosen by the same order mapping as the JSON constructor.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject rootObj = new JSONObject();

		JSONObject notifSettingObj = new JSONObject();
		notifSettingObj.put("ClientType", CLIENT_TYPE_ANDROID);
		notifSettingObj.put("NotificationType", type.getSysString());
		notifSettingObj.put("UID", uid);

		switch (type.getSysOrder()) {
		case 0:
			notifSettingObj.put("DeviceToken", input);
			break;
		case 1:
			notifSettingObj.put("Email", input);
			break;
		case 2:
			notifSettingObj.put("Phone", input);
			break;
		}

		rootObj.put("Format", "json");
		rootObj.put("NotificationSetting", notifSettingObj);

		return rootObj;
	}
}
