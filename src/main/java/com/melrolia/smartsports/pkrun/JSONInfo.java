/*
 * Builds the JSON object for a room request from a CreateRoomRequestBody, copying six of its
 * fields under the key constants declared here.
 */
package com.melrolia.smartsports.pkrun;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONInfo {

    public static final String KEY_USER_ID = "_id";
    public static final String KEY_NAME = "Name";
    public static final String KEY_PHOTO = "Photo";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_PK_TIME = "PKTime";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_ROOM_ID = "RoomId";
    public static final String KEY_TYPE = "Type";

    public JSONObject prepareGame(CreateRoomRequestBody playerInfo) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(KEY_USER_ID, playerInfo.get_id());
            jsonObj.put(KEY_NAME, playerInfo.getName());
            jsonObj.put(KEY_PHOTO, playerInfo.getPhoto());
            jsonObj.put(KEY_PK_TIME, playerInfo.getPKTime());
            jsonObj.put(KEY_STATUS, playerInfo.getStatus());
            jsonObj.put(KEY_GENDER, playerInfo.getGender());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
