/*
 * Lists the score rows followed by one total row that is built in code. Positions 0 to n-1 map to
 * the list items and position n to the total, which getItemCount adds only when the list has
 * items. Each item row shows its description, "+score" and a question mark that hands the item's
 * explain text to the listener. The total is summed from the shared list each time it is bound, so
 * it follows the caller's changes once they notify.
 */
package com.jalrorix.wangxiao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.interfaces.ItemClickListener;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.List;

/**
 * 课后学分列表：每项一行（说明、问号、得分），点问号把该项的解释交给 ItemClickListener。
 * 列表最后一行是本节课的学分合计；review 为 true 时是课后复习看到的合计。
 * 列表按引用保存，改动后由调用方 notify。
 */
public class WxScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TOTAL = 1;

    private final Context context;
    private final boolean review;
    private final List<ClassScore.ScoreItem> items;
    private final Room room;
    /**
     * May be null; it is read when a question mark is tapped, so setting it later also applies to
     * rows already bound.
     */
    private ItemClickListener<String> itemClickListener;

    public WxScoreAdapter(Context context, boolean review, List<ClassScore.ScoreItem> items, Room room) {
        this.context = context;
        this.review = review;
        this.items = items;
        this.room = room;
    }

    public void setItemClickListener(ItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The total row is only there when there are items to add up.
        return items == null || items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so items is non-null here: with 3 items,
        // positions 0–2 are items and 3 is the total.
        return position < items.size() ? TYPE_ITEM : TYPE_TOTAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_wx_score_item, parent, false);
            return new ItemHolder(view);
        }
        // The total row has no layout file; this TextView is right-aligned, grey and 14sp.
        TextView total = new TextView(context);
        total.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp on the sides and half that, 8dp, above and below.
        int padding = Utils.dp2px(context, 16);
        total.setPadding(padding, padding / 2, padding, padding / 2);
        total.setGravity(Gravity.END);
        total.setTextColor(0xFF666666);
        total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return new TotalHolder(total);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // The holder's class follows getItemViewType, so in this branch the position lies
            // within the list.
            bindItem((ItemHolder) holder, items.get(position));
        } else {
            ((TotalHolder) holder).total.setText(getTotalText());
        }
    }

    private void bindItem(ItemHolder holder, final ClassScore.ScoreItem item) {
        holder.desc.setText(item.desc);
        // A score of 3 shows as "+3".
        holder.value.setText(WxUtils.format("+%d", item.score));
        // Items without an explanation have nothing to show behind the question mark.
        holder.question.setVisibility(TextUtils.isEmpty(item.explain) ? View.INVISIBLE : View.VISIBLE);
        // Holders are reused for other items, so the listener is set again on each bind and
        // captures the item bound now.
        holder.question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.clicked(item.explain);
                }
            }
        });
    }

    /**
     * Example: "本节课《Unit 3》共获得 12 学分"; without a lesson name the quoted name is left out.
     */
    private String getTotalText() {
        // The sum is recomputed on every bind, with no cached value.
        int sum = 0;
        for (ClassScore.ScoreItem item : items) {
            sum += item.score;
        }
        // The name is wrapped in 《》 only when it is non-empty; review picks the "复习" prefix over
        // "本节课".
        String lessonName = room == null || room.lesson == null || TextUtils.isEmpty(room.lesson.lesson_name)
                ? "" : WxUtils.format("《%s》", room.lesson.lesson_name);
        return WxUtils.format(review ? "复习%s共获得 %d 学分" : "本节课%s共获得 %d 学分", lessonName, sum);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView desc;
        final TextView value;
        final View question;

        ItemHolder(View view) {
            super(view);
            desc = view.findViewById(R.id.tv_score_item_desc);
            value = view.findViewById(R.id.tv_score_item_value);
            question = view.findViewById(R.id.ivQuestion);
        }
    }

    static class TotalHolder extends RecyclerView.ViewHolder {
        final TextView total;

        TotalHolder(TextView view) {
            super(view);
            total = view;
        }
    }
}
