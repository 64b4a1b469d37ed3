/*
 * Builds an ad record from a JSON object. adver_id and imgUrl come from the JSON, and a missing
 * key is logged and leaves -1 or an empty string.
 */
package com.zenvora.soop.structs;

import org.json.JSONObject;

public class Advertise {
    public String imgUrl = "";
    public String content = "";
    public int adver_id = -1;

    public Advertise() {

    }

    public static Advertise decodeFromJSON(JSONObject aJSONAdvertise) {
        Advertise sAdvertise = new Advertise();
        // Content is never read from the JSON, so every decoded ad shows this same text.
        sAdvertise.content = "SooP에서는 광고 수입을 각 저작권자에게 배분하고 있습니다.\n자세한 내용은 \"Soop수익배분 프로그람\" 에서 확인하세요.";

        try {
            sAdvertise.adver_id = aJSONAdvertise.getInt("adver_id");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            sAdvertise.imgUrl = aJSONAdvertise.getString("image");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return sAdvertise;
    }
}
