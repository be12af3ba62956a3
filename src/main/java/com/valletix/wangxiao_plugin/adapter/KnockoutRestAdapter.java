/*
 * Shows a fixed row of eight avatar slots: the first slots take the given users' thumbnails in
 * order and the rest show a default header image. Each new list is compared with the current one
 * through UserDiffCallback before it replaces it. The first slot gets its own foreground frame
 * when its user is flagged is_me.
 */
package com.valletix.wangxiao_plugin.adapter;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Races;

import java.util.ArrayList;
import java.util.List;

public class KnockoutRestAdapter extends RecyclerView.Adapter<KnockoutRestAdapter.RestViewHolder> {

    private List<Races.User> showUsers;
    /**
     * The item count does not follow the list; with three users, positions 3 to 7 are bound as
     * empty slots.
     */
    private final int VIEW_COUNT = 8;

    public KnockoutRestAdapter() {
        showUsers = new ArrayList<>();
    }

    public void setRestUsers(List<Races.User> users) {
        // Must run before showUsers is cleared, because the callback reads this very list as the
        // old contents; clearing first would make the diff see an empty old list. The true flag
        // also asks DiffUtil to detect moved items.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new UserDiffCallback(showUsers, users), true);
        diffResult.dispatchUpdatesTo(this);

        showUsers.clear();
        showUsers.addAll(users);
    }

    @NonNull
    @Override
    public RestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_knockout_rest, parent, false);
        return new RestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RestViewHolder holder, int position) {
        if (position < showUsers.size()) {
            GlideUtil.loadImage(holder.itemView.getContext(), showUsers.get(position).thumbnail, R.drawable.wx_default_icon,
                    R.drawable.wx_default_icon, false, 1, holder.iv_rest);
            // Only slot 0 is checked for is_me, so the marked frame appears only when that user is
            // first in the list.
            if (position == 0 && showUsers.get(0).is_me) {
                holder.iv_rest_foreground.setImageResource(R.drawable.wx_race_picture_me);
            } else {
                holder.iv_rest_foreground.setImageResource(R.drawable.wx_fenzu_header_stroke);
            }
        } else {
            // Both images are set on every bind because a recycled holder keeps whatever its
            // previous position showed.
            GlideUtil.loadImage(holder.itemView.getContext(), R.drawable.wx_race_default_header, holder.iv_rest);
            holder.iv_rest_foreground.setImageResource(R.drawable.wx_fenzu_header_stroke);
        }
    }

    @Override
    public int getItemCount() {
        return VIEW_COUNT;
    }

    static class RestViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_rest;
        ImageView iv_rest_foreground;

        RestViewHolder(View view) {
            super(view);
            iv_rest = view.findViewById(R.id.iv_knockout_rest);
            iv_rest_foreground = view.findViewById(R.id.iv_knockout_rest_foreground);
        }
    }
}
