/*
 * Supplies a pager with one fragment per home tab and takes each tab's title from a parallel list
 * of room records at the same position, so both lists must stay the same length and order. The
 * setters only swap the references, and the pager sees a new list after notifyDataSetChanged.
 * getItemPosition returns POSITION_NONE, so every notify rebuilds all pages, and saveState returns
 * null, so the adapter keeps no page state of its own.
 */
package com.belderix.bta.page.device.home;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.room.data.RoomData;

import java.util.List;

public class UserHomeTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> userHomeTabFragments;

    private List<RoomData> roomDataList;

    public UserHomeTabAdapter(FragmentManager fm, List<Fragment> userHomeTabFragments, List<RoomData> roomDataList) {
        super(fm);
        this.userHomeTabFragments = userHomeTabFragments;
        this.roomDataList = roomDataList;
    }

    public void setUserHomeTabFragments(List<Fragment> userHomeTabFragments) {
        this.userHomeTabFragments = userHomeTabFragments;
    }


    public void setRoomDataList(List<RoomData> roomDataList) {
        this.roomDataList = roomDataList;
    }

    public List<RoomData> getRoomDataList() {
        return roomDataList;
    }

    @Override
    public Fragment getItem(int position) {
        return userHomeTabFragments.get(position);
    }


    @Override
    public int getCount() {
        // The tab count follows the fragment list only; a null list gives zero tabs, and a room
        // list shorter than this count fails in getPageTitle.
        return userHomeTabFragments != null ? userHomeTabFragments.size() : 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Three reserved room ids get fixed localized titles from the app's resources; any other
        // room shows its own name.
        if (roomDataList.get(position).getRoomId().equals("ALL_DEVICE_TAB_ROOM_ID")) {
            return AApplication.getInstance().getResources().getString(R.string.home_all_device);
        } else if (roomDataList.get(position).getRoomId().equals("SHARE_DEVICE_TAB_ROOM_ID")) {
            return AApplication.getInstance().getResources().getString(R.string.share_main_title_shared_device);
        } else if (roomDataList.get(position).getRoomId().equals("VIRTUAL_BUTTON_TAB_ROOM_ID")) {
            return AApplication.getInstance().getResources().getString(R.string.virtual_btn);
        } else {
            return roomDataList.get(position).getName();
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, so a replaced fragment list is shown instead of the cached pages.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // With no saved state, the pager restores no fragment states through this adapter after a
        // restart.
        return null;
    }
}
