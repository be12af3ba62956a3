/*
 * Glide target that puts the drawable of each load stage into one cell of a HeadGridView, with the
 * cell index and the mask flag fixed at construction.
 */
package com.jalrorix.wangxiao.view;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valletix.wangxiao_base.HeadGridView;

/**
 * Glide 目标：把加载到的头像放到 HeadGridView 的第 index 格，mask 为 true 时加半透明遮罩
 * （如不在线的学员）。占位图、出错图也放到这一格。一格一个目标，重复加载时 Glide 会取消上一次。
 */
public class HeadTarget extends CustomTarget<Drawable> {
    private final HeadGridView headGridView;
    private final int index;
    private final boolean mask;

    public HeadTarget(HeadGridView headGridView, int index) {
        this(headGridView, index, false);
    }

    public HeadTarget(HeadGridView headGridView, int index, boolean mask) {
        this.headGridView = headGridView;
        this.index = index;
        this.mask = mask;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        headGridView.showImageAtIndex(index, resource, mask);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // A null placeholder leaves whatever the cell shows now.
        if (placeholder != null) {
            headGridView.showImageAtIndex(index, placeholder, mask);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // A load with no error drawable leaves the cell as it is, placeholder included.
        if (errorDrawable != null) {
            headGridView.showImageAtIndex(index, errorDrawable, mask);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The cleared resource may be reused by Glide, so it must not stay on screen.
        headGridView.showImageAtIndex(index, placeholder, mask);
    }
}
