/*
 * Shows searchable users as selectable rows in a RecyclerView; each user wraps a Room.User
 * together with the keywords it matched. A click on a row is passed to OnItemClickListener with
 * the row's current adapter position. Binding sets the name color and the role by whether the user
 * is a student, and highlights the matched keywords in the name. It then loads the avatar through
 * GlideUtil in a shape chosen by imageType. The list is kept by reference and is read on every
 * bind and every count.
 */
package com.jalrorix.wangxiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.Room;
import com.tencent.qcloud.timchat.utils.PingyinUtil;
import com.tencent.qcloud.timchat.utils.TimHelper;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {

    /**
     * Package-private and the same list the caller passed in, so changes made through either
     * reference show up in the rows.
     */
    List<TimHelper.SearchableUser<Room.User>> userList;
    private Context context;
    /**
     * Set only in the constructor here. With 4101 the avatar gets rounded corners; any other value
     * gives a circle crop.
     */
    private int imageType;

    private OnItemClickListener mOnItemClickListener = null;

    public static interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public UserAdapter(List<TimHelper.SearchableUser<Room.User>> userList, Context context) {
        this.userList = userList;
        this.context = context;
        imageType = 4101;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView role;

        public ConversationViewHolder(final View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            role = (TextView) view.findViewById(R.id.role);

            // The listener is attached once per holder, when the holder is created.
            // getAdapterPosition() is read at click time, so it gives the row's current position
            // rather than the one it was bound at. It can be NO_POSITION (-1) while the row is
            // being removed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A listener can be set after rows already exist, so the null check runs on
                    // every click.
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_item_user_select, parent, false);
        ConversationViewHolder holder = new ConversationViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter is untyped, so the holder arrives as the base ViewHolder type and is cast
        // only after this check.
        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder conversationHolder = (ConversationViewHolder) holder;
            TimHelper.SearchableUser<Room.User> user = userList.get(position);
            // Both branches set both the color and the role, because holders are recycled. A row
            // must not keep the previous user's color or role text.
            if (user.getUser().isStudent())  {
                conversationHolder.name.setTextColor(0xff333333);
                conversationHolder.role.setText("");
            } else {
                conversationHolder.name.setTextColor(0xffd63f41);
                conversationHolder.role.setText(user.getUser().role);
            }
            // This call also puts the name text into the view. The matched keywords are passed as
            // a single string built with toString().
            PingyinUtil.showTextHighlight(conversationHolder.name, user.getUser().name, user.getMatchKeywords().toString());

            // The avatar comes from head_img, with wx_default_icon as both placeholder and error
            // image. The 4 dp corner radius is converted to pixels for the current display.
            if (imageType == 4101) {
                GlideUtil.loadRoundedCornersImage(context, conversationHolder.avatar, user.getUser().head_img, R.drawable.wx_default_icon,
                        R.drawable.wx_default_icon, Utils.dp2px(context, 4f));
            } else {
                GlideUtil.loadCircleImage(context, conversationHolder.avatar, user.getUser().head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }
}
