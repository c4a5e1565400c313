/*
 * Holds one invite's id, email and status as strings, copied by FromJson from a JSON object in
 * which all three keys must be present as primitives.
 */
package us.velvivan.flexihub;

import com.google.gson.JsonObject;

public class InviteInfo {

    public String mId;
    public String mEmail;
    public String mStatus;

    static InviteInfo FromJson(JsonObject jsonInfo) {
        InviteInfo info = new InviteInfo();
        info.mId = jsonInfo.getAsJsonPrimitive("id_invite").getAsString();
        info.mEmail = jsonInfo.getAsJsonPrimitive("email").getAsString();
        info.mStatus = jsonInfo.getAsJsonPrimitive("status").getAsString();
        return info;
    }

}
