/*
 * Holds the app's in-memory user and shop state in one eagerly built instance. setLoginData keeps
 * the login answer, whose fields the update methods then change in place. saveRechargeData splits
 * the shop list into all products and the skin themes. isBought and getOrderdType answer the
 * mall's questions from these.
 */
package com.example.littleGame.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.utils.UUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.activitys.skin.Config;
import org.cocos2dx.javascript.pay.RechargeData;

/**
 * What the app knows of the user and the shop while it runs.
 */
public class DataManager {
    private static DataManager instance = new DataManager();
    /**
     * Put in front of every shown price; empty until set, so prices show bare.
     */
    public String symbol = "";
    public int mydateVerision = 0;
    public JSONObject extraData;
    public List<Map<String, String>> navigateList = new ArrayList<>();
    private JSONObject loginData;
    private List<RechargeData> recharges = new ArrayList<>();
    private List<RechargeData> diyRecharges = new ArrayList<>();

    public static DataManager getInstance() {
        return instance;
    }

    /** Keeps a login answer that carries a user, and makes its user the current one. */
    public void setLoginData(Object response) {
        // The answer is parsed from its text form, so either a JSONObject or a JSON string works;
        // a missing errcode reads as 0, so an answer without one is kept.
        JSONObject data = response == null ? null : JSON.parseObject(response.toString());
        if (data == null || data.getIntValue("errcode") != 0) {
            return;
        }
        // A rejected answer leaves the earlier login data and user id in place.
        loginData = data;
        UUtils._openid = data.getString("userid");
    }

    public JSONObject getAndroidLoginData() {
        return loginData;
    }

    public void setNavigateList(List<Map<String, String>> navigateList) {
        this.navigateList = navigateList;
    }

    public void saveRechargeData(JSONArray data) {
        // Both lists are replaced on each call, not merged.
        recharges = data.toJavaList(RechargeData.class);
        List<RechargeData> themes = new ArrayList<>();
        for (RechargeData recharge : recharges) {
            // Only products with a key in Config.resourcesIdxMap become themes: for [a, b, c] with
            // a and c in the map, the themes are [a, c].
            if (Config.resourcesIdxMap.containsKey(recharge.getProduct_id())) {
                themes.add(recharge);
            }
        }
        diyRecharges = themes;
    }

    /** The shop's skin themes, in the server's order. */
    public List<RechargeData> getDIYRecharges() {
        return diyRecharges;
    }

    /**
     * Returns the type of the first product with this id, or 0, which is neither 1 nor 2, when
     * none matches.
     */
    public int getOrderdType(String productId) {
        for (RechargeData recharge : recharges) {
            if (recharge.getProduct_id().equals(productId)) {
                return recharge.getType();
            }
        }
        return 0;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public void updateIsShowTypes(JSONArray isShowTypes) {
        apply("is_show_types", isShowTypes);
    }

    public void updateCoin(int coin) {
        apply("coin", coin);
    }

    public void updateVipEndTime(long vipEndTime) {
        apply("vip_endtime", vipEndTime);
    }

    /** A theme is bought once the server lists its product id in is_show_types. */
    public boolean isBought(String productId) {
        JSONArray types = loginData == null ? null : loginData.getJSONArray("is_show_types");
        // Before a login there is no data, so every theme reads as not bought; matching is by
        // equals, so the listed id must be the same string.
        return types != null && types.contains(productId);
    }

    /** Updates a field of the user's login data; before a login there is no user to update. */
    private void apply(String key, Object value) {
        // Changes loginData itself, so isBought and getAndroidLoginData see an update at once;
        // updateIsShowTypes replaces the whole list rather than adding to it.
        if (loginData != null) {
            loginData.put(key, value);
        }
    }
}
