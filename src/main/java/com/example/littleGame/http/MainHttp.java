/*
 * Client for the game backend's HTTP API. Each method builds a JSON body from fixed app fields and
 * a user id, sends it through the inherited post, and copies parts of the reply into the
 * DataManager and PersistenceData singletons before it notifies the caller, or in place of
 * notifying it. A failed login goes through _reconnect, which calls androidLogin again until a
 * retry limit is reached. A purchase runs as three asynchronous steps: the order is created, the
 * store checkout starts on the activity's UI thread, and the server verifies the result, while a
 * static hash list stops the same order and token from being verified twice. Play-time reporting
 * shares state: onSubGameShow stamps start times, the onSubGameHide overloads read and reset them,
 * and onPause reports how long the whole app was used.
 */
package com.example.littleGame.http;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.CountGameTime;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.UUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONArray;
import org.json.JSONException;

import wendu.dsbridge.CompletionHandler;

public class MainHttp extends HttpBase {
    @Override
    public void androidLogin(HttpResponseCall call) {
        // The device-info JSON text has "openid" replaced by "userid" as plain text before it is
        // parsed, so every key or value that contains that substring is renamed as well.
        JSONObject params = JSONObject.parseObject(UUtils.get_android_info(PersistenceData.getInstance().getContext()).replace("openid", "userid"));
        params.put("version", "1.0.27");
        params.put("api_version", 3);
        Log.i("jsw","androidLogin send: " + params.toJSONString());

        post("/api.php?act=yykj_login_android",params.toString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("jsw", "androidLogin onResponse: " + response);
                // Login data goes into DataManager before the caller and the listeners registered
                // for "android_login" are told, so all of them can already read it there.
                DataManager.getInstance().setLoginData(response);
                if (call != null) {
                    call.onResponse(response);
                }

                Log.d("LIU", "onResponse: android");
                dispatchedRegisterCallback("android_login", response);
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw", "androidLogin onResponse: ", e);
                if (call != null) {
                    call.onError(e);
                }
                // Registered listeners receive null for a failure, and then a retry starts. The
                // caller's call has already had onError and is not passed to the retry.
                dispatchedRegisterCallback("android_login", null);
                _reconnect();
            }
        });
    }

    /**
     * 登录失败时重试，达到最大次数后回调登录失败
     */
    void _reconnect() {
        // The counter is checked before it is incremented. Starting from 0 with a limit of 3,
        // failures trigger three retries, and the fourth failure goes to LoginFailCallback
        // instead.
        if (reconnect >= MAX_RECONNECT_COUNT) {
            if (LoginFailCallback != null) {
                LoginFailCallback.onData(null);
            }
            // The flag is cleared after the failure callback, and no further androidLogin is
            // started on this path.
            isAndroidLoginFail = false;
            return;
        }

        reconnect++;
        // The retry passes null, so later outcomes reach only the registered "android_login"
        // listeners and this method.
        androidLogin(null);
    }


    /**
     * 获取游戏列表
     */
    @Override
    public void allYYGamedata(final HttpResponseCall callback) {
        // Inside the refresh interval no request is made. callback receives the cached text,
        // which may be empty.
        if(PersistenceData.getInstance().isAllowRequstGameList()){
            Map<String,Object> postdata = new HashMap<>();
            postdata.put("type",1);
            postdata.put("app_id",691);
            postdata.put("c_type",1);
            postdata.put("version","1.0.27");

            post("/erge_api.php?act=get_all_yy_game_data", JSON.toJSONString(postdata), new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    // The reply is parsed into the navigation list first. Its raw text is then
                    // written as the cache that the failure and interval paths reread, and the
                    // request time is updated last, which starts a new refresh interval.
                    cacheGameList(response.toString());
                    writeGameListCache(response.toString());
                    PersistenceData.getInstance().updateRequstGameListTime();
                    if (null != callback) {
                        callback.onResponse(response);
                    }
                }
                @Override
                public void onError(Exception e) {
                    // On failure the cached list is used if present. callback is not called on
                    // this path.
                    String content = readGameListCache();
                    if(!TextUtils.isEmpty(content)){
                        cacheGameList(content);
                    }
                    sendRequstErrInfo("/erge_api.php?act=get_all_yy_game_data",e.getMessage());
                }
            });
        }else{
            // The cached text is parsed again, so DataManager's list is filled even though no
            // request is made.
            String content = readGameListCache();
            if(!TextUtils.isEmpty(content)){
                cacheGameList(content);
            }
            if (null != callback) {
                callback.onResponse(content);
            }
        }
    }

    /**
     * Turns a game-list reply into flat string maps and stores them twice: as JSON text in
     * PersistenceData and as objects in DataManager. A non-zero errcode leaves both stores
     * unchanged. Malformed JSON or a missing field in any entry throws, is logged, and also leaves
     * both unchanged, so one bad game entry discards the whole list.
     */
    private void cacheGameList(String content) {
        try{
            List<Map<String,String>> games = new ArrayList<>();
            org.json.JSONObject originData = new org.json.JSONObject(content);
            int errorCode = originData.getInt("errcode");
            if(errorCode == 0) {
                String cdnDomain = originData.getJSONObject("data").getString("cdn_domain");
                JSONArray game_list =  originData.getJSONObject("data").getJSONArray("game_list");
                for(int i = 0;i<game_list.length(); i++){
                    org.json.JSONObject g = game_list.getJSONObject(i);
                    Map<String,String> game = new HashMap<>();
                    String game_name = g.getString("game_name");
                    String version = g.getString("version");
                    String game_category = g.getString("game_category");
                    // The CDN domain is joined with no separator added, so it must end with its
                    // own slash. For example, domain "D/", game "abc" and version "3" give
                    // "D/erge/abc/3/3.zip".
                    String downloadUrl = String.format("%serge/%s/%s/%s.zip",cdnDomain,game_name,version,version);
                    game.put("id",game_name);
                    game.put("name",g.getString("real_name"));
                    game.put("name_zh",g.getString("real_name_zh"));
                    game.put("imgurl",g.getString("pic_url"));
                    game.put("downUrl",downloadUrl);
                    game.put("version",version);
                    game.put("type",getType(game_category));
                    games.add(game);
                }
                PersistenceData.getInstance().setNavigateList(JSON.toJSONString(games));
                DataManager.getInstance().setNavigateList(games);
            }
        } catch (Exception e) {
            Log.e("HttpUtils.allYYGamedata", "ERROR : ", e);
        }
    }
    /**
     * Returns the first non-empty comma-separated token of src, or "0" when there is none. For
     * example, ",5,7" gives "5", while "" and ",," both give "0". src must not be null.
     */
    static String getType(String src){
        String type = "0";
        List<String> types = Arrays.asList(src.split(","));
        for(String s : types){
            if(!TextUtils.isEmpty(s)){
                type = s;
                break;
            }
        }
        return type;
    }

    /**
     * Milliseconds at which each sub-game name was last shown. onSubGameShow writes an entry and
     * onSubGameHide(String) resets it, and entries are never removed.
     */
    private Map<String, Long> sceneTime = new HashMap<String,Long>();
    /**
     * Start of the most recent show of any sub-game. It stays 0 until the first onSubGameShow and
     * is read and reset by onSubGameHide().
     */
    private long sub_game_show_time = 0;
    /**
     * Name passed to the most recent onSubGameShow, null before the first one. It is also sent by
     * both updateUserInfo overloads.
     */
    private String sub_game_name;
    @Override
    public void onPause(GameUtil util) {
        // Without a GameUtil, nothing is counted or reported.
        if (util == null) {
            return;
        }

        int stayorleave_second = getStayorleaveSecond();
        String data = getOnShowHideData("onhide", stayorleave_second, util);

        try {
            org.json.JSONObject jObject = new org.json.JSONObject(data);
            // The stay value is read back from the built payload as a long and divided by 1000
            // before it is credited to the app id. optLong gives 0 if the field is absent. A parse
            // failure skips only this accounting, and the posts below still run.
            long stayorleave_millisecond = jObject.optLong("stayorleave_second");

            String appId = util.getAppId();
            CountGameTime.getInstance().AddGameTime(appId,stayorleave_millisecond/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Apps that are neither H5 nor native games send the generic payload. Games send a
        // game-specific payload built from the same stay value. Both go to add_userkey_log with no
        // callback.
        if (!util.isH5Game()&&!util.isGame()){
            post("/api.php?act=add_userkey_log", data, null);
        }else{
            String game_data = getOnShowHideGameData("onhide", util,stayorleave_second);
            post("/api.php?act=add_userkey_log", game_data, null);
        }



        // The duration statistics get the integer second count whichever payload was sent.
        PersistenceData.getInstance().statisticalsDuration(stayorleave_second);

    }
    @Override
    public void sendCollectInfo(String appId) {
        // Fire-and-forget log entry of type 5 that carries appId as yy_game_name. The user id
        // comes from UUtils._openid, not from the temporary open id that the purchase calls use.
        HashMap<String,Object> params = new HashMap<>();
        params.put("app_id","764");
        params.put("version","1.0.27");
        params.put("userid",UUtils._openid);
        params.put("type",5);
        params.put("yy_game_name",appId);
        post("/erge_api.php?act=add_log", JSON.toJSONString(params), null);
    }

    /**
     * 请求充值配置
     */
    @Override
    public void rechrgeInfo(HttpResponseCall call) {
        // Sends the stored mydateVerision with the shop request. On errcode 0, the recharge list
        // and the currency symbol are saved. The caller receives the raw reply for any errcode. A
        // network error reaches the caller as onResponse(null), not onError, and a null reply
        // reaches the caller not at all.
        JSONObject params = new JSONObject();
        params.put("app_id", "764");
        params.put("type", 1);
        params.put("version", "1.0.27");
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("mydata_version", DataManager.getInstance().mydateVerision);
        post("/erge_api.php?act=get_shop_info", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.i("jsw","rechrgeInfo 0 onResponse : " + response);
                if(response != null){
                    JSONObject result = JSON.parseObject(response.toString());
                    int errorcode = result.getIntValue("errcode");
                    if(errorcode == 0) {
                        com.alibaba.fastjson.JSONArray recharges = result.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(recharges);
                        DataManager.getInstance().symbol = result.getJSONObject("data").getString("symbol");
                    }
                    if(call != null){
                        call.onResponse(response);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(call != null){
                    call.onResponse(null);
                }
            }
        });
    }

    @Override
    public void rechrgeInfo(HttpResponseCall call, int mydataVersion) {
        // Same request and reply handling as the one-argument overload, except that the data
        // version is the mydataVersion argument rather than the stored one.
        JSONObject params = new JSONObject();
        params.put("app_id", "764");
        params.put("type", 1);
        params.put("version", "1.0.27");
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("mydata_version", mydataVersion);
        post("/erge_api.php?act=get_shop_info", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("HttpUtils", "act=update_user_info onResponse: " + response);
                if(response != null){
                    JSONObject result = JSON.parseObject(response.toString());
                    int errorcode = result.getIntValue("errcode");
                    if(errorcode == 0) {
                        com.alibaba.fastjson.JSONArray recharges = result.getJSONObject("data").getJSONArray("recharge");
                        DataManager.getInstance().saveRechargeData(recharges);
                        DataManager.getInstance().symbol = result.getJSONObject("data").getString("symbol");
                    }
                    if(call != null){
                        call.onResponse(response);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(call != null){
                    call.onResponse(null);
                }
            }
        });
    }

    /**
     * Hash codes of get_result payloads that are being verified, or that were verified with a VIP
     * end time. The field is static, so every instance shares it for the life of the process. A
     * payload whose hash is present is not sent again, and its resultCall is not completed.
     * Entries are removed after a failure, after status 0, or after status 1 without an end time.
     * They are kept after a success where vip_endtime is greater than 0.
     */
    static List<Integer> getResultHashList = new ArrayList<>();
    /**
     * 创建订单后拉起 Google 支付或订阅，并向后端校验支付结果
     *
     * @param resultCall result call
     */
    @Override
    public void payLogic_other_google(final String product_id, CompletionHandler<String> resultCall,final Activity activity) {
        // product_id may be plain text or JSON. Text containing "{" is parsed for product_id and
        // an optional sub_game_id, and the product id may then carry a plan after ";;;". For
        // example, {"product_id":"p1;;;m1","sub_game_id":"g"} yields pid "p1", planId "m1" and
        // sub_game_id "g", while a plain "p1" leaves both extras empty.
        String pid = product_id;
        String planId = "";
        String sub_game_id = "";
        int index = product_id.indexOf("{");
        if(index > -1){
            JSONObject data = JSON.parseObject(product_id);
            pid = data.getString("product_id");
            if(data.containsKey("sub_game_id")) {
                sub_game_id = data.getString("sub_game_id");
            }
        }
        int planIndex = pid.indexOf(";;;");
        if (planIndex > -1){
            // Only the first two parts are kept, so "p1;;;m1;;;x" gives pid "p1" and planId "m1".
            String[] split = pid.split(";;;");
            pid = split[0];
            planId = split[1];
        }

        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("product_id", pid);
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("mydata_version", DataManager.getInstance().mydateVerision);
        params.put("app_id", "764");
        params.put("type", 1);
        params.put("version", "1.0.27");

        // extra_data is sent as a JSON string nested inside the body, and only when a sub-game or
        // a plan is present.
        if(!TextUtils.isEmpty(planId) || !TextUtils.isEmpty(sub_game_id)){
            JSONObject extraData = new JSONObject();
            if(!TextUtils.isEmpty(sub_game_id)){
                extraData.put("sub_game_id", sub_game_id);
            }
            if(!TextUtils.isEmpty(planId)){
                extraData.put("sub_product_id", planId);
            }
            params.put("extra_data",extraData.toJSONString());
        }

        Log.i("jsw","addOrder send: " + params.toJSONString());

        // pid and planId are reassigned above, so the anonymous classes below cannot capture them.
        // These unchanging copies are captured instead.
        String finalPid = pid;
        String finalPlanId = planId;
        post("/api.php?act=addOrder", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.i("jsw","addOrder onResponse: " + response);

                // A null reply completes with a network-error text. This is distinct from onError,
                // which also completes resultCall.
                if(response == null) {
                    Log.i("jsw","network error!");
                    resultCall.complete("network error!");
                    return;
                }
                JSONObject data = JSON.parseObject(response.toString());
                int errorCode = data.getIntValue("errcode");
                // Only errcode 0 goes on to checkout. Any other code ends here without completing
                // resultCall.
                if(errorCode == 0){
                    String orderId = data.getString("order_id");
                    // The store checkout is started inside runOnUiThread, so it runs on the
                    // activity's main thread whichever thread delivered this reply.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The order type is looked up by product id and passed only to the
                            // one-time purchase call.
                            int type = DataManager.getInstance().getOrderdType(finalPid);
                            Log.i("jsw", "支付拉起收银台 类型:" + type);
                            CompletionHandler<String> checkoutHandler = new CompletionHandler<String>() {
                                @Override
                                public void complete(String data) {
                                    Log.i("jsw", "收银台返回结果:" + data);

                                    // The checkout result must be JSON with an errcode. 0 carries
                                    // a purchase token to verify, -1 means the user cancelled, and
                                    // any other code completes with the result's msg.
                                    JSONObject result = JSON.parseObject(data);
                                    int code = result.getIntValue("errcode");
                                    if(code == 0){
                                        String token = result.getString("token");
                                        JSONObject sendData = new JSONObject();
                                        sendData.put("order_id", orderId);
                                        sendData.put("token", token);
                                        sendData.put("app_id", "764");
                                        sendData.put("version", "1.0.27");
                                        String sendStr = sendData.toJSONString();
                                        // The same order id and token give the same text and so
                                        // the same hash. A second checkout callback for one
                                        // purchase is therefore dropped while the first is
                                        // pending, or after a VIP success.
                                        int dataHash = sendStr.hashCode();

                                        Log.i("jsw"," check result: " + sendData.toJSONString());

                                        if (getResultHashList.indexOf(dataHash) == -1){
                                            getResultHashList.add(dataHash);
                                            post("/googlepay.php?act=get_result", sendStr, new HttpResponseCall() {
                                                @Override
                                                public void onResponse(Object response) {
                                                    Log.i("jsw"," check result response: " + response);

                                                    if(response == null) {
                                                        Log.i("jsw","network errr!");
                                                        resultCall.complete("pay fail：network error!");
                                                        return;
                                                    }
                                                    JSONObject data = JSON.parseObject(response.toString());
                                                    int errorCode = data.getIntValue("errcode");
                                                    if(errorCode == 0) {
                                                        if(data.containsKey("extra_data")){
                                                            DataManager.getInstance().setExtraData(data.getJSONObject("extra_data"));
                                                        }
                                                        int status = data.getIntValue("status");
                                                        // Status 0 removes the hash, so the same token can
                                                        // be verified again later.
                                                        if(status == 0){
                                                            if (getResultHashList.indexOf(dataHash) > -1){
                                                                getResultHashList.remove(Integer.valueOf(dataHash));
                                                            }
                                                            resultCall.complete("order success, but pay fail!");
                                                        }else{
                                                            // Status 1 applies the show types and coin when
                                                            // present. A positive vip_endtime is stored and the
                                                            // method returns with the hash kept; otherwise the
                                                            // hash is removed. Any status other than 0 or 1
                                                            // completes nothing and leaves the hash in place.
                                                            if(status == 1){
                                                                if(data.containsKey("is_show_types")){
                                                                    DataManager.getInstance().updateIsShowTypes(data.getJSONArray("is_show_types"));
                                                                }
                                                                if(data.containsKey("coin")){
                                                                    int coin = data.getIntValue("coin");
                                                                    DataManager.getInstance().updateCoin(coin);
                                                                }
                                                                long endtime = data.getLongValue("vip_endtime");
                                                                if(endtime > 0){
                                                                    Log.i("jsw","pay success!");
                                                                    DataManager.getInstance().updateVipEndTime(endtime);
                                                                    resultCall.complete("pay success!");
                                                                    return;
                                                                }
                                                                if (getResultHashList.indexOf(dataHash) > -1){
                                                                    getResultHashList.remove(Integer.valueOf(dataHash));
                                                                }
                                                                resultCall.complete("pay success!");
                                                            }
                                                        }
                                                    }else{
                                                        Log.i("jsw","pay fail!");
                                                        if (getResultHashList.indexOf(dataHash) > -1){
                                                            getResultHashList.remove(Integer.valueOf(dataHash));
                                                        }
                                                        // The server's errmsg is passed on to the caller
                                                        // after the prefix.
                                                        resultCall.complete("pay fail：" + data.getString("errmsg"));
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.i("jsw","network errr!");
                                                    if (getResultHashList.indexOf(dataHash) > -1){
                                                        getResultHashList.remove(Integer.valueOf(dataHash));
                                                    }
                                                    resultCall.complete("network errr!");
                                                }
                                            });
                                        }
                                    }else if (code == -1){
                                        Log.i("jsw","cancel pay!");
                                        resultCall.complete("cancel pay!");
                                    }else {
                                        Log.e("jsw", "pay fail : " + result.getString("msg"));
                                        resultCall.complete(result.getString("msg"));
                                    }
                                }

                                // Only the one-argument complete carries a result. This variant
                                // and the progress updates are ignored.
                                @Override
                                public void complete() {

                                }

                                @Override
                                public void setProgressData(String s) {

                                }

                            };
                            // Without a plan, a one-time purchase is started with "pid:::orderId",
                            // for example "p1:::O9". With a plan, a subscription is started with
                            // the pid and plan id only. The order id is then not passed to the
                            // checkout, though it is still sent for verification.
                            if(TextUtils.isEmpty(finalPlanId)){
                                ReflectionCallUtil.onGooglePay(activity, finalPid+":::"+orderId, type, checkoutHandler);
                            }else {
                                ReflectionCallUtil.onGoogleSubscribe(activity, finalPid, finalPlanId, checkoutHandler);
                            }

                        }
                    });
                }
            }
            @Override
            public void onError(Exception e) {
                // An order that could not be created completes with the same text as the
                // null-reply case.
                resultCall.complete("network error!");
            }
        });
    }

    /**
     * 应用使用金币（选择使用金币时h5调用）
     */
    @Override
    public void useCoin(int use_coin,HttpResponseCall call) {
        // Spends use_coin coins. The reply's coin field replaces the stored balance whatever its
        // errcode, and getIntValue yields 0 when that field is absent. A null reply skips both the
        // update and the callback.
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("use_coin", use_coin);
        params.put("app_id", "764");
        params.put("type", 1);
        params.put("version", "1.0.27");

        post("/api.php?act=use_coin", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                if(response != null){
                    JSONObject data = JSON.parseObject(response.toString());
                    int coin = data.getIntValue("coin");
                    DataManager.getInstance().updateCoin(coin);
                    if(call != null){
                        call.onResponse(response);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(call != null){
                    call.onError(e);
                }
            }
        });
    }

    @Override
    public void useCoin(JSONObject params,HttpResponseCall call) {
        // The caller's params object is filled in place. Any of these keys it already holds are
        // overwritten before the body is sent to change_coin.
        params.put("app_type", 1);
        params.put("type", 1);
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("app_id", "764");
        params.put("version", "1.0.27");

        post("/api.php?act=change_coin", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                if(response != null){
                    JSONObject data = JSON.parseObject(response.toString());
                    int coin = data.getIntValue("coin");
                    DataManager.getInstance().updateCoin(coin);
                    if(call != null){
                        call.onResponse(response);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(call != null){
                    call.onError(e);
                }
            }
        });
    }

    @Override
    public void findUserBack(HttpResponseCall call) {
        // Sends the temporary open id and the MAC address to find_user_back. On errcode 0, a
        // returned userid replaces the stored temporary open id, and the VIP end time and coin are
        // applied when present.
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("type", 1);
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("app_id", "764");
        params.put("mac", UUtils.getMacAddress());
        params.put("version", "1.0.27");
        post("/erge_api.php?act=find_user_back", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                if(response != null){
                    JSONObject data = JSON.parseObject(response.toString());
                    int errorCode = data.getIntValue("errcode");
                    if(errorCode == 0){
                        if(data.containsKey("userid")){
                            String openid = data.getString("userid");
                            PersistenceData.getInstance().setTempOpenId(openid);
                        }
                        if(data.containsKey("vip_endtime")){
                            long vip = data.getLong("vip_endtime");
                            DataManager.getInstance().updateVipEndTime(vip);
                        }
                        if(data.containsKey("coin")){
                            int coin = data.getIntValue("coin");
                            DataManager.getInstance().updateCoin(coin);
                        }
                    }

                }
                // The caller's onResponse runs for every reply, including null and a non-zero
                // errcode, after any stored values have been updated.
                if(call != null){
                    call.onResponse(response);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("jsw", "findUserBack 后端错误 : " + e.getMessage());
                if(call != null){
                    call.onError(e);
                }
            }
        });
    }

    @Override
    public void requstPayResult(String order_id,final String token) {
        // Verifies an order and token pair without a caller callback and without
        // getResultHashList. The body has no version field, so its text differs from the one
        // payLogic_other_google sends. Any errcode 0, including status 0, ends with
        // notificationLostOrderCheckOver, and failures only log.
        JSONObject sendData = new JSONObject();
        sendData.put("order_id", order_id);
        sendData.put("token", token);
        sendData.put("app_id", "764");

        post("/googlepay.php?act=get_result", sendData.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.i("jsw"," check result response: " + response);

                if(response == null) {
                    return;
                }
                JSONObject data = JSON.parseObject(response.toString());
                int errorCode = data.getIntValue("errcode");
                if(errorCode == 0) {
                    int status = data.getIntValue("status");
                    if(status != 0){
                        if( status == 1){
                            // getLong returns a boxed Long, which is null when the key is absent,
                            // so it is checked before it is stored.
                            Long endtime = data.getLong("vip_endtime");
                            if(data.containsKey("is_show_types")){
                                DataManager.getInstance().updateIsShowTypes(data.getJSONArray("is_show_types"));
                            }
                            if(endtime != null){
                                DataManager.getInstance().updateVipEndTime(endtime);
                            }
                            Log.i("jsw","pay success!");
                        }
                    }
                    ReflectionCallUtil.notificationLostOrderCheckOver();
                }else{
                    Log.i("jsw","pay fail!");
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i("jsw","network errr!");
            }
        });
    }

    @Override
    public void add_navigate_click(int to_app_id,int type,int show_type) {
        // Fire-and-forget click log. The type argument is sent as navigateType because "type" is
        // fixed at 1, and both callbacks ignore the result.
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("type", 1);
        params.put("userid", UUtils.getAndroidTempOpenId(MyApplication.getContext()));
        params.put("app_id", "764");
        params.put("mac", UUtils.getMacAddress());
        params.put("version", "1.0.27");
        params.put("to_appid", to_app_id);
        params.put("navigateType", type);
        params.put("show_type", show_type);
        post("/api.php?act=add_navigate_click", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {

            }
            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void onSubGameShow(String data) {
        // Both the latest-show fields and the per-name map are stamped, so either onSubGameHide
        // overload can measure from this moment.
        sub_game_name = data;
        sub_game_show_time = System.currentTimeMillis();
        sceneTime.put(data,sub_game_show_time);
    }

    @Override
    public void onSubGameHide(String data) {
        // A name that was never shown is ignored. The duration is whole seconds, truncated: shown
        // at 10,000 ms and hidden at 12,900 ms gives 2. The start is reset to now, so a later hide
        // without a new show counts only the time since this hide.
        if(sceneTime.containsKey(data)){
            long time = System.currentTimeMillis();
            int stayorleave_second = (int) ((time - sceneTime.get(data))/1000);
            sceneTime.put(data,time);
            JSONObject params = new JSONObject();
            params.put("app_type", 1);
            params.put("app_id", "764");
            params.put("version", "1.0.27");
            params.put("userid", UUtils._openid);
            params.put("stayorleave_second", stayorleave_second);
            params.put("sub_game_name", data);
            params.put("act", "onhide");
            params.put("aid", "764");
            params.put("is_no_app", 1);
            params.put("api_version", 3);
            post("/toca.php?act=onhide", params.toJSONString(), new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    Log.d("HttpUtils", "subgame Onhihe  onResponse ");
                }
                @Override
                public void onError(Exception e) {
                    Log.d("HttpUtils", "subgame Onhihe  onError ");
                }
            });
        }

    }

    @Override
    public void onSubGameHide() {
        // Measures from the latest show of any sub-game and resets the start in the same way.
        // Before any show the start is 0, so the count is the full current epoch time in seconds
        // and sub_game_name is null.
        long time = System.currentTimeMillis();
        int stayorleave_second = (int) ((time - sub_game_show_time)/1000);
        sub_game_show_time = time;
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("app_id", "764");
        params.put("version", "1.0.27");
        params.put("userid", UUtils._openid);
        params.put("stayorleave_second", stayorleave_second);
        params.put("sub_game_name", sub_game_name);
        params.put("act", "onhide");
        params.put("aid", "764");
        params.put("is_no_app", 1);
        params.put("api_version", 3);
        post("/toca.php?act=onhide", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                Log.d("HttpUtils", "subgame Onhihe  onResponse ");
            }
            @Override
            public void onError(Exception e) {
                Log.d("HttpUtils", "subgame Onhihe  onError ");
            }
        });
    }

    @Override
    public void updateUserInfo(String registration_token) {
        // Sends the registration token together with the latest sub-game name to the uui endpoint.
        // The reply is ignored.
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("app_id", "764");
        params.put("version", "1.0.27");
        params.put("userid", UUtils._openid);
        params.put("sub_game_name", sub_game_name);
        params.put("aid", "764");
        params.put("is_no_app", 1);
        params.put("api_version", 3);
        params.put("registration_token", registration_token);

        post("/toca.php?act=uui", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
            }
            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void updateUserInfo(String key,String value) {
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("app_id", "764");
        params.put("version", "1.0.27");
        params.put("userid", UUtils._openid);
        params.put("sub_game_name", sub_game_name);
        params.put("aid", "764");
        params.put("is_no_app", 1);
        params.put("api_version", 3);
        // The pair is put after the fixed fields, so a key that matches one of them replaces its
        // value.
        params.put(key,value);

        post("/toca.php?act=uui", params.toJSONString(), new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
            }
            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void sendRequstErrInfo(String path,String info){}

    @Override
    public void requestRedemptionCode(String code, HttpResponseCall call) {
        JSONObject params = new JSONObject();
        params.put("app_type", 1);
        params.put("app_id", "764");
        params.put("version", "1.0.27");
        params.put("userid", UUtils._openid);
        params.put("code",code);

        // The caller's call goes straight to post, so it gets the raw use_code2 reply with no
        // local handling or storage.
        post("/api.php?act=use_code2", params.toJSONString(), call);
    }

    @Override
    public void commonHttpRequst(JSONObject data,HttpResponseCall call){
        // A missing acturl is answered at once with an error object whose errcode and code are -1.
        // The object is parsed from single-quoted text, which fastjson accepts. call must not be
        // null on this path.
        if(!data.containsKey("acturl")){
            call.onResponse(JSON.parse("{'errcode' : -1, 'code': -1, 'msg':'parameters error acturl'}"));
            return;
        }
        // The fixed fields are written into the caller's own object and replace any values it set.
        // acturl stays in the body while also serving as the request path.
        data.put("app_id", "764");
        data.put("version", "1.0.27");
        data.put("userid", UUtils._openid);
        data.put("app_type", 1);
        data.put("api_version", 3);
        Log.d("jsw","commonHttpRequst: " + data.toJSONString());
        post(data.getString("acturl"),data.toJSONString(),call);
    }
}
