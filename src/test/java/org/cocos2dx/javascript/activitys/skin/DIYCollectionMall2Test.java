package org.cocos2dx.javascript.activitys.skin;

import static gameserver.ServerRule.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Buildworldgames.Buildworldgames.R;

import gameserver.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DIYCollectionMall2Test {
    @Rule
    public ServerRule rule = new ServerRule();

    private DIYCollectionMall2 open() throws InterruptedException {
        ActivityController<DIYCollectionMall2> controller = Robolectric.buildActivity(DIYCollectionMall2.class).setup();
        DIYCollectionMall2 mall = controller.get();
        await(() -> mall.recyclerView.getAdapter() != null && mall.recyclerView.getChildCount() > 0
                && mall.mall_id_text.getText().length() > 0);
        return mall;
    }

    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheShopsSkinThemesAndTheShowId() throws Exception {
        DIYCollectionMall2 mall = open();
        assertEquals(7, mall.recyclerView.getAdapter().getItemCount());
        assertEquals("Birthday Party", text(mall.recyclerView, 0, R.id.item_name));
        assertEquals("$1.99", text(mall.recyclerView, 0, R.id.item_price));
        assertEquals("Christmas Eve", text(mall.recyclerView, 1, R.id.item_name));
        assertEquals("100001", mall.mall_id_text.getText().toString());
    }
}
