/*
 * Binds a list of Room.User entries to student rows in a RecyclerView. onCreateViewHolder inflates
 * item_student_info, and StudentInfoViewHolder caches the avatar, name and status views.
 * onBindViewHolder then fills the cached views from the entry at the same position. The list is
 * kept by reference, so getItemCount and binding see whatever the list holds at that moment. The
 * context is used only to load avatars.
 */
package com.jalrorix.wangxiao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Room;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter <StudentAdapter.StudentInfoViewHolder>{

    /**
     * Kept by reference and not copied; it must not be null, because getItemCount calls size() on
     * it.
     */
    private List<Room.User> studentList;
    private Context context;

    private OnItemClickListener mOnItemClickListener = null;

    public static interface OnItemClickListener{
        void onItemClick(View view , int position);
    }

    public StudentAdapter(List <Room.User> studentList, Context context){
        super();
        this.studentList = studentList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * Looks up the child views once per inflated row, so that binding does not search the view
     * tree again.
     */
    public class StudentInfoViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;
        TextView name;
        ImageView status;

        public StudentInfoViewHolder(final View view){
            super(view);
            avatar = view.findViewById(R.id.iv_student_avatar);
            name = view.findViewById(R.id.tv_student_name);
            status = view.findViewById(R.id.iv_student_status);
        }
    }

    @Override
    public StudentInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_info, parent, false);
        StudentInfoViewHolder holder = new StudentInfoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StudentInfoViewHolder holder,final int position){
        // The position comes from the RecyclerView and has to lie between 0 and size() - 1 of the
        // current list.
        Room.User user = studentList.get(position);
        // Name and avatar are set only for entries whose isStudent() returns true.
        if (user.isStudent()) {
            holder.name.setText(user.name);
            // When head_img is empty or context is null, wx_default_icon is shown without a load.
            // Otherwise it loads with a 4 dp corner radius and uses wx_default_icon as both
            // placeholder and error image.
            if (!TextUtils.isEmpty(user.head_img) && context != null) {
                GlideUtil.loadRoundedCornersImage(context, holder.avatar, user.head_img, R.drawable.wx_default_icon,
                        R.drawable.wx_default_icon, Utils.dp2px(context, 4f));
            } else {
                holder.avatar.setImageResource(R.drawable.wx_default_icon);
            }
        }
    }

    @Override
    public int getItemCount(){
        // The row count follows the list size directly, so the list and the adapter's
        // notifications must change together.
        return studentList.size();
    }
}
