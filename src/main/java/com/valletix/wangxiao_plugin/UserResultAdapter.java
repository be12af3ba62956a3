/*
 * Binds per-user answer results (avatar, name, time taken, correctness icon) into a RecyclerView
 * list that is replaced as a whole through setUserResultInfos. The row layout is chosen per view
 * holder from the activity's useOldVersion flag.
 */
package com.valletix.wangxiao_plugin;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.BaseActivity;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.UserResultInfo;

import java.text.DecimalFormat;
import java.util.List;

public class UserResultAdapter extends RecyclerView.Adapter<UserResultAdapter.UserResultViewHolder> {
    private List<UserResultInfo> userResultInfos;
    private BaseActivity activity;
    public UserResultAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list reference and redraws every row; passing null empties the list.
     */
    public void setUserResultInfos(List<UserResultInfo> userResultInfos) {
        this.userResultInfos = userResultInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserResultViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //保留原有样式，兼容旧版课程
        int layoutRes = R.layout.layout_wx_interupt_finish_exercises_item_new;
        // A null activity falls back to the new layout.
        if (activity != null && activity.useOldVersion){
            layoutRes = R.layout.layout_wx_interupt_finish_exercises_item;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        return new UserResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserResultViewHolder viewHolder, int i) {
        UserResultInfo info = userResultInfos.get(i);
        GlideUtil.loadImage(viewHolder.itemView.getContext(), info.headImage, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, viewHolder.iv_avatar);
        viewHolder.tv_name.setText(info.userName);
        // consumeTime is divided by 1000 and shown with one decimal, e.g. 1234 becomes "1.2s".
        DecimalFormat df = new DecimalFormat("0.0");
        viewHolder.tv_time.setText(df.format(info.consumeTime / 1000f) + "s");
        // A result of 0 uses the right icon, 1 uses the wrong icon, and any other value uses the
        // mixed icon.
        viewHolder.iv_correct.setImageResource(
                info.result == 0 ? R.drawable.wx_group_right :
                info.result == 1 ? R.drawable.wx_group_wrong : R.drawable.wx_group_right_wrong);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is not called before data is set.
        return userResultInfos == null ? 0 : userResultInfos.size();
    }

    static class UserResultViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_time;
        ImageView iv_correct;

        UserResultViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_correct = itemView.findViewById(R.id.iv_correct);
        }
    }
}
