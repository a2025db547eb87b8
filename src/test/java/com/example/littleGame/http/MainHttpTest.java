/*
 * Exercises HttpBase through HttpUtils.http against the GameServer that ServerRule starts fresh
 * for each test, after it has reset DataManager. Each test starts a call, then waits with
 * ServerRule.await, which steps the main looper, either for a Reply to collect an answer or for
 * the server to record a request with a given act. It then checks both what was sent and what the
 * app stored in DataManager, SharedPreferences and UUtils. Tests whose requests carry a userid
 * call login first, since later requests send the logged-in openid.
 */
package com.example.littleGame.http;

import static gameserver.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;

import gameserver.ServerRule;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.pay.GoogleBilling;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class MainHttpTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * HttpUtils.http is reached statically, so every test talks to the same object; the test that
     * sets LoginFailCallback clears it again at its end.
     */
    private final HttpBase http = HttpUtils.http;

    /** Collects what a request hands back. */
    static class Reply implements HttpResponseCall, CompletionHandler<String> {
        final List<Object> responses = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        /**
         * Captured at the moment onResponse runs, so a test can prove the login data was already
         * in DataManager before the callback fired.
         */
        Object loginDataSeen;

        @Override
        public void onResponse(Object response) {
            loginDataSeen = DataManager.getInstance().getAndroidLoginData();
            responses.add(response);
        }

        @Override
        public void onError(Exception e) {
            errors.add(e);
        }

        @Override
        public void complete(String retValue) {
            // dsbridge completion values land in the same list as HTTP responses, so await treats
            // either as an answer.
            responses.add(retValue);
        }

        @Override
        public void complete() {
        }

        @Override
        public void setProgressData(String value) {
        }

        /**
         * Waits for the first response or error, then parses the first response's toString as
         * JSON; it returns null when only errors arrived or the first response was null.
         */
        JSONObject await() throws InterruptedException {
            ServerRule.await(() -> responses.size() + errors.size() > 0);
            return responses.isEmpty() || responses.get(0) == null ? null : JSON.parseObject(responses.get(0).toString());
        }
    }

    private JSONObject login() throws InterruptedException {
        Reply reply = new Reply();
        http.androidLogin(reply);
        return reply.await();
    }

    /** The server's count-th request to act, once it has come. */
    private JSONObject request(String act, int count) throws InterruptedException {
        // count is 1-based: count 2 waits until two matching requests are recorded and returns the
        // one at index 1.
        await(() -> rule.server.requests(act).size() >= count);
        return rule.server.requests(act).get(count - 1);
    }

    private static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Reply startPay(String productInfo) {
        Reply reply = new Reply();
        // A plain Activity is built and set up only to give the pay path a live activity to run
        // billing on.
        http.payLogic_other_google(productInfo, reply, Robolectric.buildActivity(Activity.class).setup().get());
        return reply;
    }

    /**
     * Waits for responses only, never errors, so a pay that only reports an error makes await time
     * out; the answer is the pay path's message String.
     */
    private String pay(String productInfo) throws InterruptedException {
        Reply reply = startPay(productInfo);
        await(() -> !reply.responses.isEmpty());
        return (String) reply.responses.get(0);
    }

    @Test
    public void loginSendsTheDeviceAsUseridAndStoresTheUserBeforeTheCallbacks() throws Exception {
        // Every android_login answer is also handed to registered callbacks; the last one
        // registered must equal the reply's JSON.
        List<Object> registered = new ArrayList<>();
        http.registerCallback("android_login", registered::add);
        Reply reply = new Reply();
        http.androidLogin(reply);
        JSONObject answer = reply.await();

        // The first login sends the device's temporary id as userid with no openid, and afterwards
        // UUtils._openid holds that id.
        String tempId = UUtils.getAndroidTempOpenId(RuntimeEnvironment.getApplication());
        JSONObject sent = request("act=yykj_login_android", 1);
        assertEquals(tempId, sent.getString("userid"));
        assertFalse(sent.containsKey("openid"));
        assertEquals("100001", answer.getString("showid"));
        assertEquals(answer, reply.loginDataSeen);
        assertEquals(tempId, UUtils._openid);
        assertEquals(answer, JSON.parseObject(registered.get(registered.size() - 1).toString()));
    }

    @Test
    public void loginWithTheServerDownRetriesThenReportsTheFailure() throws Exception {
        // With the server stopped every attempt fails, and reconnect is zeroed so the whole retry
        // budget runs. The registered callback then fires once for the first try plus once per
        // retry (a limit of 2 would give 3 calls), while the Reply sees one error and
        // LoginFailCallback gets a single null.
        rule.stop();
        http.reconnect = 0;
        List<Object> registered = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        http.registerCallback("android_login", registered::add);
        http.LoginFailCallback = failed::add;
        Reply reply = new Reply();
        http.androidLogin(reply);
        await(() -> !failed.isEmpty());
        assertEquals(1, reply.errors.size());
        assertEquals(1 + HttpBase.MAX_RECONNECT_COUNT, registered.size());
        assertNull(failed.get(0));
        assertEquals(HttpBase.MAX_RECONNECT_COUNT, http.reconnect);
        http.LoginFailCallback = null;
    }

    @Test
    public void gameListIsAskedOnceAnIntervalAndStoredAsTheNavigateList() throws Exception {
        Reply first = new Reply();
        http.allYYGamedata(first);
        first.await();
        // The list is kept in DataManager.navigateList and also as its JSON under navigate_list in
        // persistence_data; downUrl and type come from each game entry.
        List<Map<String, String>> games = DataManager.getInstance().navigateList;
        assertEquals("https://cdn.game.example/erge/buildhouse/3/3.zip", games.get(0).get("downUrl"));
        assertEquals("2", games.get(0).get("type"));
        assertEquals("0", games.get(1).get("type"));
        assertEquals(JSON.toJSONString(games), preferences("persistence_data").getString("navigate_list", null));

        // A second call within GAME_LIST_INTERVAL answers at once from the stored copy, since its
        // response is read with no wait, and the server still counts one request.
        Reply second = new Reply();
        http.allYYGamedata(second);
        assertEquals(JSON.toJSONString(first.responses.get(0)), JSON.toJSONString(JSON.parse(second.responses.get(0).toString())));
        assertEquals(1, rule.server.requests("get_all_yy_game_data").size());

        // Backdating game_list_time by the interval plus 1 ms makes the next call go to the server
        // again, raising the count to 2.
        preferences("persistence_data").edit()
                .putLong("game_list_time", System.currentTimeMillis() - PersistenceData.GAME_LIST_INTERVAL - 1).commit();
        http.allYYGamedata(new Reply());
        await(() -> rule.server.requests("get_all_yy_game_data").size() == 2);
    }

    @Test
    public void aGameListWithAnErrcodeOrAMissingFieldLeavesTheStoredList() throws Exception {
        // A null callback is accepted, and the load still fills navigateList.
        http.allYYGamedata(null);
        await(() -> !DataManager.getInstance().navigateList.isEmpty());
        List<Map<String, String>> stored = DataManager.getInstance().navigateList;
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_list_cache.json");
        // The cache is overwritten first with a nonzero errcode, then with a game entry missing
        // most fields; after each synchronous call navigateList must still equal the first list.
        for (String bad : new String[]{"{\"errcode\":1}",
                "{\"errcode\":0,\"data\":{\"cdn_domain\":\"C/\",\"game_list\":[{\"game_name\":\"abc\"}]}}"}) {
            try (FileWriter writer = new FileWriter(cache)) {
                writer.write(bad);
            }
            http.allYYGamedata(null);
            assertEquals(stored, DataManager.getInstance().navigateList);
        }
    }

    @Test
    public void getTypeTakesTheFirstNonEmptyCategory() {
        // The first non-empty comma-separated part is returned, or 0 when there is none: ",,2,5"
        // gives 2, and both "" and ",," give 0.
        assertEquals("2", MainHttp.getType(",,2,5"));
        assertEquals("7", MainHttp.getType("7,1"));
        assertEquals("0", MainHttp.getType(""));
        assertEquals("0", MainHttp.getType(",,"));
    }

    @Test
    public void onPauseAddsTheStayAndPostsThePageOrGamePayload() throws Exception {
        // The first onPause starts timing the page, and duration is read after it as the baseline.
        http.onPause(new GameUtil("start", false, false));
        long duration = preferences("persistence_data").getLong("duration", 0);
        Thread.sleep(1100);
        // After a 1.1 s real sleep this second onPause sends add_userkey_log request 2 with
        // stayorleave_second 1000, and stores 1 under page1 in game_time and 1 more in duration.
        http.onPause(new GameUtil("page1", false, false));
        JSONObject page = request("act=add_userkey_log", 2);
        assertEquals(1000, page.getIntValue("stayorleave_second"));
        assertFalse(page.containsKey("yy_game_name"));
        assertEquals(1, preferences("game_time").getLong("page1", 0));
        assertEquals(duration + 1, preferences("persistence_data").getLong("duration", 0));

        // A GameUtil whose last flag is true makes the payload carry yy_game_name.
        http.onPause(new GameUtil("game7", false, true));
        assertEquals("game7", request("act=add_userkey_log", 3).getString("yy_game_name"));
    }

    @Test
    public void logsReachTheServerWithTheirFields() throws Exception {
        // login sets UUtils._openid, which the log requests then send as userid.
        login();
        http.sendCollectInfo("game7");
        JSONObject collect = request("act=add_log", 1);
        assertEquals("game7", collect.getString("yy_game_name"));
        assertEquals(UUtils._openid, collect.getString("userid"));

        // The three ints map in order to to_appid, navigateType and show_type.
        http.add_navigate_click(12, 2, 3);
        JSONObject click = request("act=add_navigate_click", 1);
        assertEquals(12, click.getIntValue("to_appid"));
        assertEquals(2, click.getIntValue("navigateType"));
        assertEquals(3, click.getIntValue("show_type"));

        // The one-argument form sends a registration_token; the two-argument form sends the named
        // field with its value.
        http.updateUserInfo("fcm-token");
        assertEquals("fcm-token", request("act=uui", 1).getString("registration_token"));
        http.updateUserInfo("userid", "someone");
        assertEquals("someone", request("act=uui", 2).getString("userid"));
    }

    @Test
    public void subGameHideSendsTheSecondsSinceItsShow() throws Exception {
        http.onSubGameShow("bakery");
        Thread.sleep(1100);
        // Hiding a name that was never shown sends nothing, so the first onhide request is
        // bakery's, reporting 1 s for the 1.1 s gap.
        http.onSubGameHide("never-shown");
        http.onSubGameHide("bakery");
        JSONObject hide = request("act=onhide", 1);
        assertEquals("bakery", hide.getString("sub_game_name"));
        assertEquals(1, hide.getIntValue("stayorleave_second"));

        // The no-argument form reports the last shown sub game again; the total of 2 confirms
        // never-shown added no request.
        http.onSubGameHide();
        assertEquals("bakery", request("act=onhide", 2).getString("sub_game_name"));
        assertEquals(2, rule.server.requests("act=onhide").size());
    }

    @Test
    public void rechargeInfoStoresTheShopInBothForms() throws Exception {
        Reply reply = new Reply();
        http.rechrgeInfo(reply);
        assertEquals(0, reply.await().getIntValue("errcode"));
        // One shop answer fills both DataManager.symbol and the DIY recharge list, seven products
        // starting with birthday199 on this server.
        assertEquals("$", DataManager.getInstance().symbol);
        assertEquals(7, DataManager.getInstance().getDIYRecharges().size());
        assertEquals("birthday199", DataManager.getInstance().getDIYRecharges().get(0).getProduct_id());

        // The two-argument form sends its int as mydata_version.
        http.rechrgeInfo(new Reply(), 5);
        assertEquals(5, request("act=get_shop_info", 2).getIntValue("mydata_version"));
    }

    @Test
    public void payMakesAnOrderAndGivesTheBillingOrServerAnswer() throws Exception {
        login();
        http.rechrgeInfo(null);
        // A JSON productInfo is split: product_id goes to addOrder on its own and the remaining
        // fields go as extra_data, a JSON string. ServerRule cleared the paid token, so
        // GoogleBilling answers with its unpaid message and nothing is marked bought.
        assertEquals("Billing unavailable: the purchase was not paid.", pay("{\"product_id\":\"christmas\",\"sub_game_id\":\"13\"}"));
        assertEquals("christmas", request("act=addOrder", 1).getString("product_id"));
        assertEquals("{\"sub_game_id\":\"13\"}", request("act=addOrder", 1).getString("extra_data"));
        assertFalse(DataManager.getInstance().isBought("christmas"));

        // With a paid token a one-time product is marked bought and vip_endtime stays 0.
        GoogleBilling.setPaidToken("token-a");
        assertEquals("pay success!", pay("christmas"));
        assertTrue(DataManager.getInstance().isBought("christmas"));
        assertEquals(0L, (long) DataManager.getInstance().getAndroidLoginData().getLong("vip_endtime"));

        GoogleBilling.setPaidToken("token-b");
        // A product;;;sub string is launched unchanged in billing, the part after ;;; is sent as
        // sub_product_id in extra_data, and vip_endtime moves into the future.
        assertEquals("pay success!", pay("beautymakeupsubscription;;;monthly"));
        assertEquals("beautymakeupsubscription;;;monthly", GoogleBilling.launched.get(GoogleBilling.launched.size() - 1));
        assertEquals("{\"sub_product_id\":\"monthly\"}", request("act=addOrder", 3).getString("extra_data"));
        assertTrue(DataManager.getInstance().getAndroidLoginData().getLongValue("vip_endtime") > System.currentTimeMillis());
    }

    @Test
    public void payErrorsAndTheOnceGrantedCheck() throws Exception {
        login();
        // An empty token gives the order-or-token failure text.
        GoogleBilling.setPaidToken("");
        assertEquals("pay fail：order or token not found", pay("christmas"));

        GoogleBilling.setPaidToken("token-c");
        assertEquals("pay success!", pay("christmas"));
        // Once token-c has been granted for christmas, the birthday199 order made with the same
        // token gets order success but pay fail and is not bought.
        assertEquals("order success, but pay fail!", pay("birthday199"));
        assertFalse(DataManager.getInstance().isBought("birthday199"));

        // A new server numbers its orders anew, so the subscription's order and token come again.
        rule.stop();
        rule.start();
        login();
        GoogleBilling.setPaidToken("token-d");
        assertEquals("pay success!", pay("beautymakeupsubscription;;;monthly"));
        rule.stop();
        rule.start();
        login();
        // token-d is still set, so the second fresh server repeats the subscription's order id and
        // token. The app then stops after addOrder, with no get_result request and no reply.
        Reply reply = startPay("beautymakeupsubscription;;;monthly");
        await(() -> !rule.server.requests("act=addOrder").isEmpty());
        // The real sleep plus an extra idle gives any get_result request time to appear before its
        // absence is asserted.
        Thread.sleep(300);
        ServerRule.idle(10);
        assertTrue(rule.server.requests("act=get_result").isEmpty());
        assertTrue(reply.responses.isEmpty());

        rule.stop();
        assertEquals("network error!", pay("christmas"));
    }

    @Test
    public void useCoinStoresTheServersBalanceInBothForms() throws Exception {
        login();
        JSONObject change = new JSONObject();
        change.put("coin", 50);
        Reply changed = new Reply();
        // The JSONObject form sends the change to change_coin and stores the server's resulting
        // coin, 50 here, in the login data.
        http.useCoin(change, changed);
        assertEquals(50, changed.await().getIntValue("coin"));
        assertEquals(50, DataManager.getInstance().getAndroidLoginData().getIntValue("coin"));

        Reply used = new Reply();
        // The int form takes its argument off the balance: 20 from 50 leaves 30.
        http.useCoin(20, used);
        used.await();
        assertEquals(30, DataManager.getInstance().getAndroidLoginData().getIntValue("coin"));
    }

    @Test
    public void findUserBackAppliesTheRestoredUser() throws Exception {
        String userid = login().getString("userid");
        JSONObject change = new JSONObject();
        change.put("coin", 40);
        http.useCoin(change, null);
        // Waiting for change_coin to reach the server makes sure the restored user carries 40
        // coins.
        request("act=change_coin", 1);
        // A different temporary id makes the app look like a new install; findUserBack must write
        // the original userid back as the temp id and apply the restored coin.
        PersistenceData.getInstance().setTempOpenId("reinstalled");
        Reply reply = new Reply();
        http.findUserBack(reply);
        assertEquals(userid, reply.await().getString("userid"));
        assertEquals(userid, PersistenceData.getInstance().getTempOpenId());
        assertEquals(40, DataManager.getInstance().getAndroidLoginData().getIntValue("coin"));
    }

    @Test
    public void aPaidLostOrderUpdatesTheVipAndTellsTheGame() throws Exception {
        login();
        // The outcome of this pay is ignored; only its addOrder order_id is used below.
        pay("christmas");
        // evaluated records script sent to the game, so clearing it lets the wait end on the call
        // that requstPayResult makes.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        http.requstPayResult(request("act=addOrder", 1).getString("order_id"), "token-f");
        await(() -> !Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        assertTrue(DataManager.getInstance().isBought("christmas"));
        assertEquals(0L, (long) DataManager.getInstance().getAndroidLoginData().getLong("vip_endtime"));

        // The second addOrder is the subscription's; its result raises vip_endtime and marks the
        // product id before ;;; as bought.
        pay("beautymakeupsubscription;;;monthly");
        String orderId = request("act=addOrder", 2).getString("order_id");
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        http.requstPayResult(orderId, "token-e");
        await(() -> !Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
        assertTrue(DataManager.getInstance().getAndroidLoginData().getLongValue("vip_endtime") > System.currentTimeMillis());
        assertTrue(DataManager.getInstance().isBought("beautymakeupsubscription"));
    }

    @Test
    public void redemptionCodesGetTheServersAnswer() throws Exception {
        login();
        Reply known = new Reply();
        // WELCOME100 yields 100 coins in the reply, while an unknown code answers errcode 1.
        http.requestRedemptionCode("WELCOME100", known);
        assertEquals(100, known.await().getIntValue("coin"));
        Reply unknown = new Reply();
        http.requestRedemptionCode("NOPE", unknown);
        assertEquals(1, unknown.await().getIntValue("errcode"));
    }

    @Test
    public void commonRequestPostsToActurlOrAnswersErrcodeMinusOne() throws Exception {
        login();
        JSONObject data = new JSONObject();
        // acturl names the path the request goes to and the other fields are sent with it, but
        // app_id arrives as 764 and userid as the logged-in openid, so the app sets both itself.
        data.put("acturl", "/api.php?act=get_sign_data");
        data.put("app_id", "1");
        Reply reply = new Reply();
        http.commonHttpRequst(data, reply);
        assertEquals(0, reply.await().getIntValue("errcode"));
        assertEquals("764", request("act=get_sign_data", 1).getString("app_id"));
        assertEquals(UUtils._openid, request("act=get_sign_data", 1).getString("userid"));

        Reply missing = new Reply();
        // Without acturl nothing is sent and the reply is a local errcode -1, so the server's
        // count stays 1.
        http.commonHttpRequst(new JSONObject(), missing);
        assertEquals(-1, missing.await().getIntValue("errcode"));
        assertEquals(1, rule.server.requests("act=get_sign_data").size());
    }
}
