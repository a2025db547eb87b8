/*
 * Shows one theme as a pager page and keeps its video in step with the pager. The adapter, the
 * entry and its index are set on creation. The views exist only between onCreateView and
 * onDestroyView, and every method checks for them. The playing flag remembers a play request made
 * while there was no view, so the video starts once the view is built, and clicks on Buy and Get
 * go back to the adapter's listener with this page's index.
 */
package org.cocos2dx.javascript.activitys.skin;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.Buildworldgames.Buildworldgames.R;
import com.example.littleGame.model.DataManager;

import org.cocos2dx.javascript.pay.RechargeData;

/**
 * One page of the mall's pager: the theme's video, its name, and Buy with the price or Get once
 * it is bought.
 */
public class MallItemFragment extends Fragment {
    private MallItemPagerAdapter adapter;
    private RechargeData data;
    private int position;
    private VideoView videoView;
    private TextView nameText;
    private Button buyButton;
    private Button getButton;
    /**
     * What the pager last asked for; it outlives the view.
     */
    private boolean playing = false;

    /**
     * Fills the fields directly; position is the page's index in the pager.
     */
    static MallItemFragment newInstance(MallItemPagerAdapter adapter, RechargeData data, int position) {
        MallItemFragment fragment = new MallItemFragment();
        fragment.adapter = adapter;
        fragment.data = data;
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall_item_page, container, false);
        videoView = view.findViewById(R.id.item_video);
        nameText = view.findViewById(R.id.item_page_name);
        buyButton = view.findViewById(R.id.item_buy);
        getButton = view.findViewById(R.id.item_get);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's listener must be set before any click, since it is called without
                // a null check.
                adapter.getOnRecyclerItemClickListener().onBuybtnClick(position, v);
            }
        });
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getOnRecyclerItemClickListener().onGetbtnClick(position, v);
            }
        });
        // A theme with no entry in Config.rawResourcesIdMap gets no video, and playVideo then
        // never starts it.
        Integer rawId = Config.rawResourcesIdMap.get(data.getProduct_id());
        if (rawId != null) {
            videoView.setVideoURI(Uri.parse("android.resource://" + inflater.getContext().getPackageName() + "/" + rawId));
        }
        updateDataAndUI();
        // Applies a play request made before this view existed: playVideo on a page not yet built
        // only sets playing, and the video starts here.
        if (playing) {
            playVideo();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views dropped, later calls from the pager do nothing until the view is made
        // again; playing is kept.
        videoView = null;
        nameText = null;
        buyButton = null;
        getButton = null;
    }

    public void updateDataAndUI() {
        // No view means nothing to update; the next onCreateView calls this again.
        if (buyButton == null) {
            return;
        }
        boolean bought = DataManager.getInstance().isBought(data.getProduct_id());
        nameText.setText(data.getName());
        buyButton.setText(getString(R.string.buy, DataManager.getInstance().symbol + data.getPrice()));
        // Exactly one of Buy and Get is visible: Buy until isBought is true, Get after.
        buyButton.setVisibility(bought ? View.GONE : View.VISIBLE);
        getButton.setVisibility(bought ? View.VISIBLE : View.GONE);
    }

    void playVideo() {
        playing = true;
        if (videoView != null && Config.rawResourcesIdMap.containsKey(data.getProduct_id())) {
            videoView.start();
        }
    }

    void pauseVideo() {
        playing = false;
        if (videoView != null) {
            videoView.pause();
        }
    }

    void pauseVideoAndClear() {
        pauseVideo();
        if (videoView != null) {
            // Rewinds so the next start plays from the beginning.
            videoView.seekTo(0);
        }
    }

    void releaseVideo() {
        // Clears playing so a rebuilt view does not start the video again.
        playing = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
