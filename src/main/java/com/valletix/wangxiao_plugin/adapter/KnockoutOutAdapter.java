/*
 * Shows one image per user in a RecyclerView built from the item_knockout_out layout. setOutUsers
 * replaces the whole list and redraws every row, and each row passes its user's thumbnail and the
 * default icon resource to GlideUtil.loadImage.
 */
package com.valletix.wangxiao_plugin.adapter;

import android.support.annotation.NonNull;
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

public class KnockoutOutAdapter extends RecyclerView.Adapter<KnockoutOutAdapter.KnockoutViewHolder> {

    /**
     * Owned by the adapter: setOutUsers copies the given elements in, so later changes to the
     * caller's list do not reach the rows until the next call.
     */
    private List<Races.User> showUsers;

    public KnockoutOutAdapter() {
        showUsers = new ArrayList<>();
    }

    public void setOutUsers(List<Races.User> users) {
        showUsers.clear();
        showUsers.addAll(users);

        // A full refresh with no per-item change events, so every bound row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public KnockoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_knockout_out, parent, false);
        return new KnockoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KnockoutViewHolder holder, int position) {
        GlideUtil.loadImage(holder.itemView.getContext(), showUsers.get(position).thumbnail, R.drawable.wx_default_icon,
                R.drawable.wx_default_icon, false, 1, holder.iv_out);
    }

    @Override
    public int getItemCount() {
        return showUsers.size();
    }

    static class KnockoutViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_out;

        KnockoutViewHolder(View view) {
            super(view);
            // Looked up once per holder so that each bind does not repeat the view search.
            iv_out = view.findViewById(R.id.iv_knockout_out);
        }
    }
}
