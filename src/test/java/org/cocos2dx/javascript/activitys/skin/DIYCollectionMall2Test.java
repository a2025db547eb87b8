/*
 * Drives DIYCollectionMall2 under Robolectric against a fresh GameServer. Each test opens the mall
 * and waits until the grid holds cells and the show id is filled, then taps cells, pages and
 * buttons and checks toasts, dialogs, the clipboard, preferences and the activity result. Pages
 * are reached through the MallItemPagerAdapter's fragments, and purchases go through
 * GoogleBilling, whose paid token each test sets. controller is kept so a test can pause and
 * resume the same activity.
 */
package org.cocos2dx.javascript.activitys.skin;

import static gameserver.ServerRule.await;
import static gameserver.ServerRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.Buildworldgames.Buildworldgames.R;
import com.example.littleGame.model.DataManager;

import gameserver.ServerRule;

import org.cocos2dx.javascript.pay.GoogleBilling;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DIYCollectionMall2Test {
    @Rule
    public ServerRule rule = new ServerRule();
    private ActivityController<DIYCollectionMall2> controller;

    private DIYCollectionMall2 open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(DIYCollectionMall2.class, intent).setup();
        DIYCollectionMall2 mall = controller.get();
        // Loading is asynchronous; the mall is ready only once the grid has children and
        // mall_id_text is non-empty.
        await(() -> mall.recyclerView.getChildCount() > 0 && mall.mall_id_text.length() > 0);
        return mall;
    }

    private DIYCollectionMall2 open() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), DIYCollectionMall2.class));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View cell(DIYCollectionMall2 mall, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only cells on screen can be read.
        return mall.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewPager pager(Activity mall) {
        return mall.findViewById(R.id.viewPager);
    }

    private static View page(Activity mall, int position) {
        // Reads the adapter's fragment list rather than the pager's children; getView is null
        // until that fragment has created its view.
        return ((MallItemPagerAdapter) pager(mall).getAdapter()).getFragments().get(position).getView();
    }

    /** Taps the grid's theme and waits out the pager's switch and the back guard. */
    private static View showPage(DIYCollectionMall2 mall, int position) {
        cell(mall, position).performClick();
        // 400 ms is longer than the 320 ms in which a back is ignored, counted from loadVidetime.
        idle(400);
        return page(mall, position);
    }

    private static void buy(View page) throws InterruptedException {
        // Toasts are counted before the click, so the wait ends on a new toast even when its text
        // equals the previous one.
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.item_buy).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void opensWithTheShopsSkinThemesAndTheShowId() throws Exception {
        DIYCollectionMall2 mall = open();
        assertEquals(7, mall.recyclerView.getAdapter().getItemCount());
        assertEquals("Birthday Party", text(cell(mall, 0), R.id.item_name));
        assertEquals("$1.99", text(cell(mall, 0), R.id.item_price));
        assertEquals("Christmas Eve", text(cell(mall, 1), R.id.item_name));
        assertEquals("100001", mall.mall_id_text.getText().toString());
        // The loading dialog shown while fetching must be dismissed once the data is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverDownShowsNetworkErrorAndClosesTheLoadingDialog() throws Exception {
        rule.stop();
        controller = Robolectric.buildActivity(DIYCollectionMall2.class).setup();
        await(() -> ShadowToast.showedToast("Network Error!"));
        // The extra idle lets the dialog dismissal that follows the toast run before it is
        // checked.
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, controller.get().recyclerView.getChildCount());
    }

    @Test
    public void anEmptyShopOpensAnEmptyGridEvenWithAnIndex() throws Exception {
        // Clearing the server's recharge array makes the shop answer empty, so even with index 1
        // the pager stays INVISIBLE and the grid has no cells.
        rule.server.shop.getJSONArray("recharge").clear();
        controller = Robolectric.buildActivity(DIYCollectionMall2.class,
                new Intent(RuntimeEnvironment.getApplication(), DIYCollectionMall2.class).putExtra("index", 1)).setup();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, pager(controller.get()).getVisibility());
        assertEquals(0, controller.get().recyclerView.getChildCount());
    }

    @Test
    public void opensAtTheIndexOnceTheListHasLoaded() throws Exception {
        DIYCollectionMall2 mall = open(new Intent(RuntimeEnvironment.getApplication(), DIYCollectionMall2.class).putExtra("index", 1));
        idle(100);
        assertEquals(View.VISIBLE, pager(mall).getVisibility());
        assertEquals(1, pager(mall).getCurrentItem());
        // showIndex is reset to -1 once the pending index has been applied, so it takes effect
        // only once.
        assertEquals(-1, mall.showIndex);
    }

    @Test
    public void gridItemOpensItsPageAndBackReturnsThenFinishes() throws Exception {
        DIYCollectionMall2 mall = open();
        cell(mall, 2).performClick();
        idle(100);
        assertEquals(View.VISIBLE, pager(mall).getVisibility());
        assertEquals(2, pager(mall).getCurrentItem());
        VideoView video = page(mall, 2).findViewById(R.id.item_video);
        // The URI is android.resource plus the package name and this theme's raw id.
        assertEquals("android.resource://com.Buildworldgames.Buildworldgames/" + R.raw.pets, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Setting loadVidetime to now starts the guard. The first back is ignored, the one after
        // 330 ms hides the pager and shows the grid, and a back with the grid showing finishes
        // with result code 1542.
        mall.loadVidetime = System.currentTimeMillis();
        mall.findViewById(R.id.bigheji_back).performClick();
        assertEquals("a back inside 320 ms is ignored", View.VISIBLE, pager(mall).getVisibility());
        Thread.sleep(330);
        mall.findViewById(R.id.bigheji_back).performClick();
        assertEquals(View.GONE, pager(mall).getVisibility());
        assertEquals(View.VISIBLE, mall.recyclerView.getVisibility());
        assertFalse(mall.isFinishing());

        mall.findViewById(R.id.bigheji_back).performClick();
        assertTrue(mall.isFinishing());
        assertEquals(1542, shadowOf(mall).getResultCode());
    }

    @Test
    public void everyThemePlaysItsRawFromConfigOrNone() throws Exception {
        DIYCollectionMall2 mall = open();
        for (int i = 0; i < 7; i++) {
            // Switching without a smooth scroll and idling 10 ms makes each page current in turn.
            pager(mall).setCurrentItem(i, false);
            idle(10);
            String productId = DataManager.getInstance().getDIYRecharges().get(i).getProduct_id();
            Integer raw = Config.rawResourcesIdMap.get(productId);
            VideoView video = page(mall, i).findViewById(R.id.item_video);
            assertEquals(productId, raw == null ? null : "android.resource://com.Buildworldgames.Buildworldgames/" + raw,
                    shadowOf(video).getVideoURIString());
            // A theme has no raw video only when Config.rawResourcesIdMap has no entry for it, and
            // that holds for exactly luxuryfashion and tutuslots.
            assertEquals(productId, raw == null, "luxuryfashion".equals(productId) || "tutuslots".equals(productId));
        }
    }

    @Test
    public void buyUnpaidShowsTheBillingMessageAndPaidOffersGet() throws Exception {
        DIYCollectionMall2 mall = open();
        View page = showPage(mall, 0);
        buy(page);
        assertEquals("Billing unavailable: the purchase was not paid.", ShadowToast.getTextOfLatestToast());
        // Without a token the buy button keeps its Buy plus price label and item_get stays hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_buy).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.item_get).getVisibility());
        assertEquals("Buy $1.99", text(page, R.id.item_buy));

        GoogleBilling.setPaidToken("token-1");
        buy(page);
        assertEquals("pay success!", ShadowToast.getTextOfLatestToast());
        // After a paid buy, buy gives way to get, and the grid shows Bought only for that theme;
        // cell 1 keeps its price.
        assertEquals(View.GONE, page.findViewById(R.id.item_buy).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_get).getVisibility());
        assertEquals("Bought", text(cell(mall, 0), R.id.item_price));
        assertEquals("$2.99", text(cell(mall, 1), R.id.item_price));
    }

    @Test
    public void getStoresTheRoomAndFinishesWithTheProductId() throws Exception {
        DIYCollectionMall2 mall = open();
        View page = showPage(mall, 1);
        GoogleBilling.setPaidToken("token-2");
        buy(page);
        // Get stores 1 under ca_room2 in local_storage and finishes with result code 1542 and the
        // product id in the index extra.
        page.findViewById(R.id.item_get).performClick();
        assertEquals("1", mall.getSharedPreferences("local_storage", Context.MODE_PRIVATE).getString("ca_room2", null));
        assertTrue(mall.isFinishing());
        assertEquals(1542, shadowOf(mall).getResultCode());
        assertEquals("christmas", shadowOf(mall).getResultIntent().getStringExtra("index"));
    }

    @Test
    public void restoreTellsSuccessForAKnownUserAndFailOtherwise() throws Exception {
        DIYCollectionMall2 mall = open();
        // retset_buy_button and rebuy_text both restore. The user known to the first server
        // succeeds, while the restarted server no longer knows the user and answers fail, after
        // which the dialog must be closed.
        mall.findViewById(R.id.retset_buy_button).performClick();
        await(() -> "Restore purchase data success!".equals(ShadowToast.getTextOfLatestToast()));

        rule.stop();
        rule.start();
        mall.findViewById(R.id.rebuy_text).performClick();
        await(() -> "Restore purchase data fail!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void copyPutsTheShowIdOnTheClipboard() throws Exception {
        DIYCollectionMall2 mall = open();
        ClipboardManager clipboard = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        mall.findViewById(R.id.idTextBtn).performClick();
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());

        // Clearing the clip first shows that mall_id_layout copies as well, not only idTextBtn.
        clipboard.clearPrimaryClip();
        mall.mall_id_layout.performClick();
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void draggingTheThumbScrollsTheGridAndScrollingMovesTheThumb() throws Exception {
        DIYCollectionMall2 mall = open();
        View thumb = mall.findViewById(R.id.ms2_dot);
        long now = SystemClock.uptimeMillis();
        // Down at 0, a move to 60 and up put the thumb at y 60 and scroll the grid down.
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 60, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 60, 0));
        assertEquals(60f, thumb.getY(), 0.01f);
        assertTrue(mall.recyclerView.computeVerticalScrollOffset() > 0);

        // Scrolling the grid back to offset 0 returns the thumb to 0, so the two stay linked both
        // ways.
        mall.recyclerView.scrollBy(0, -mall.recyclerView.computeVerticalScrollOffset());
        assertEquals(0f, thumb.getY(), 0.01f);

        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 30, 0));
        // The thumb maps linearly: offset = dy / (parent height - thumb height) * (range -
        // extent), checked within 1 px; for example 30 on a 300 px track over 900 px of scrollable
        // range gives 90.
        float track = ((View) thumb.getParent()).getHeight() - thumb.getHeight();
        RecyclerView list = mall.recyclerView;
        assertEquals(30 / track * (list.computeVerticalScrollRange() - list.computeVerticalScrollExtent()),
                list.computeVerticalScrollOffset(), 1);
    }

    @Test
    public void pauseAndResumePauseAndPlayThePagersVideo() throws Exception {
        DIYCollectionMall2 mall = open();
        VideoView video = showPage(mall, 0).findViewById(R.id.item_video);
        assertTrue(video.isPlaying());
        // controller.pause and resume call the activity's onPause and onResume, which must pause
        // and restart the shown page's video.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
    }
}
