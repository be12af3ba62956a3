/*
 * Tells DiffUtil how an old and a new user list relate, keyed only by each user's id. Both lists
 * are held by reference, so neither may change before the diff has been calculated.
 */
package com.valletix.wangxiao_plugin.adapter;

import android.support.v7.util.DiffUtil;

import com.jalrorix.wangxiao.bean.Races;

import java.util.List;

public class UserDiffCallback extends DiffUtil.Callback {

    private List<Races.User> showUsers;
    private List<Races.User> newUsers;

    UserDiffCallback(List<Races.User> showUsers, List<Races.User> newUsers) {
        this.showUsers = showUsers;
        this.newUsers = newUsers;
    }

    @Override
    public int getOldListSize() {
        return showUsers.size();
    }

    @Override
    public int getNewListSize() {
        return newUsers.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return showUsers.get(oldItemPosition).id == newUsers.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Same id test as areItemsTheSame, so a user who keeps an id is reported unchanged
        // whatever its other fields hold.
        return showUsers.get(oldItemPosition).id == newUsers.get(newItemPosition).id;
    }
}
