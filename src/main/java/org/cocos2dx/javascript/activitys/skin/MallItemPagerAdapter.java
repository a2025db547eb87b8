/*
 * Builds one MallItemFragment per shop entry up front and gives the pager the same instances every
 * time. It remembers the index last played, so onResume and onPause act on that page, and it
 * passes page clicks to a single listener set by the screen.
 */
package org.cocos2dx.javascript.activitys.skin;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.pay.RechargeData;

/**
 * The mall's pager: one page a skin theme, with its video and its Buy or Get button.
 */
public class MallItemPagerAdapter extends FragmentPagerAdapter {
    private final List<MallItemFragment> fragments = new ArrayList<>();
    private OnRecyclerItemClickListener listener;
    private int currentIndex = 0;

    public interface OnRecyclerItemClickListener {
        void onBuybtnClick(int position, View caller);

        void onGetbtnClick(int position, View caller);
    }

    public MallItemPagerAdapter(FragmentManager fm, List<RechargeData> rechargeData) {
        // Only the page on screen reaches the resumed state; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < rechargeData.size(); i++) {
            // Index i in the list is also the page's position.
            fragments.add(MallItemFragment.newInstance(this, rechargeData.get(i), i));
        }
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    OnRecyclerItemClickListener getOnRecyclerItemClickListener() {
        return listener;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<MallItemFragment> getFragments() {
        return fragments;
    }

    public void playVideo(int index) {
        // Remembered so that onResume restarts this page; an index outside the list throws.
        currentIndex = index;
        fragments.get(index).playVideo();
    }

    /** Pauses the video of the page at index, or of every page for -1. */
    public void pauseVideo(int index) {
        // -1 matches every index; any other value out of range matches none and does nothing.
        for (int i = 0; i < fragments.size(); i++) {
            if (index == -1 || index == i) {
                fragments.get(i).pauseVideo();
            }
        }
    }

    /** Pauses the page's video and takes it back to its start. */
    public void pauseVideoAndClear(int index) {
        fragments.get(index).pauseVideoAndClear();
    }

    public void onResume() {
        playVideo(currentIndex);
    }

    public void onPause() {
        pauseVideo(currentIndex);
    }

    public void onDestroy() {
        // Releases every page's video, not just the current one.
        for (MallItemFragment fragment : fragments) {
            fragment.releaseVideo();
        }
    }
}
