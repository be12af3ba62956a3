/*
 * Shows onboarding overlays once each. show() adds a full-screen GuideView to the activity's decor
 * view, sets the preference flag at once and keeps a weak reference in the static current, which
 * hideGuide() uses to remove the view. The hole is the anchor's bounds moved from window to decor
 * coordinates. GuideView paints the mask as an even-odd path, so the padded, rounded hole stays
 * clear. It puts the bubble on the side of the hole with more room, keeps the focus while attached
 * and hands it back to the last focused view on dismissal. A click or a released key closes it
 * through hideGuide().
 */
package com.jalrorix.wangxiao.util.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import java.lang.ref.WeakReference;

/**
 * 新手引导：在界面上盖一层半透明遮罩，把要介绍的 view 挖空露出来，旁边用气泡写上提示。
 * 点一下（或按遥控器任意键）关闭。每条引导只显示一次，显示过的记在偏好里。同时只有一个引导。
 */
public class GuideHelper {
    private static final String SP_NAME = "wx_guide";
    private static final int MASK_COLOR = 0x99000000;
    private static final int BUBBLE_COLOR = 0xFFFF8A00;

    /**
     * Weak, so the static field does not keep a finished activity's view alive; hideGuide sets it
     * to null.
     */
    private static WeakReference<GuideView> current;

    /**
     * Shows the classroom guide once per lesson, centred on the screen.
     */
    public static void showWxGuide(Activity activity, long lessonId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The lesson id is appended to the key, so the LESSON guide shows once per lesson, not
        // once ever.
        String key = GuideInfo.LESSON.getKey() + "_" + lessonId;
        if (isShown(activity, key)) {
            return;
        }
        show(activity, null, GuideInfo.LESSON, key);
    }

    /**
     * Shows the guide info next to anchor, unless it has been shown before or the anchor is not on
     * screen.
     */
    public static void showSpecialWxGuide(Activity activity, View anchor, GuideInfo info) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        if (isShown(activity, info.getKey())) {
            return;
        }
        // An anchor that is hidden or not laid out yet gives no hole; the guide is neither shown
        // nor flagged, so a later call can try again.
        if (!anchor.isShown() || anchor.getWidth() == 0 || anchor.getHeight() == 0) {
            return;
        }
        show(activity, anchor, info, info.getKey());
    }

    public static boolean isShowing() {
        GuideView view = current == null ? null : current.get();
        // The weak reference can still hold a view already removed from its parent, so the parent
        // check decides.
        return view != null && view.getParent() != null;
    }

    /**
     * Removes the guide on screen, if any. It counts as shown all the same.
     */
    public static void hideGuide() {
        GuideView view = current == null ? null : current.get();
        // The reference is cleared before dismissing, so a second call does nothing.
        current = null;
        if (view != null) {
            view.dismiss();
        }
    }

    private static void show(Activity activity, View anchor, GuideInfo info, String key) {
        // Only one guide at a time: any earlier one is removed before the new view is added.
        hideGuide();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Rect hole = null;
        if (anchor != null) {
            int[] anchorLoc = new int[2];
            int[] decorLoc = new int[2];
            anchor.getLocationInWindow(anchorLoc);
            decor.getLocationInWindow(decorLoc);
            // Both locations are window coordinates; subtracting the decor's own offset gives the
            // rect in the coordinates of GuideView, which fills the decor.
            int left = anchorLoc[0] - decorLoc[0];
            int top = anchorLoc[1] - decorLoc[1];
            hole = new Rect(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        }
        // The view focused before the guide is passed in, so it can get the focus back on
        // dismissal.
        GuideView view = new GuideView(activity, hole, info.getText(), activity.getCurrentFocus());
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // With the focus, key events reach GuideView.dispatchKeyEvent and not the screen below.
        view.requestFocus();
        current = new WeakReference<>(view);
        // The flag is set when the guide is shown, not when it closes, so a guide closed at once
        // still counts as seen.
        setShown(activity, key);
    }

    private static SharedPreferences sp(Context context) {
        return PreferenceUtil.get(context).getSP(SP_NAME);
    }

    private static boolean isShown(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    private static void setShown(Context context, String key) {
        sp(context).edit().putBoolean(key, true).apply();
    }

    /**
     * The mask with its hole and the bubble. The bubble goes below the hole when there is more room
     * there, otherwise above it, centred on the hole and kept inside the screen. Without a hole it
     * is centred on the screen.
     */
    private static class GuideView extends FrameLayout {
        /**
         * Null means no cut-out and a centred bubble.
         */
        private final Rect hole;
        private final RectF holeBounds = new RectF();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path maskPath = new Path();
        private final TextView bubble;
        private final int gap;
        private final int holePadding;
        /**
         * Replaced whenever another view takes the focus while the guide shows.
         */
        private WeakReference<View> lastFocus;
        /**
         * A screen that takes the focus while the guide shows (e.g. a stage's first button) would
         * get the remote's keys under the mask; the guide takes the focus back and gives it to that
         * view when it closes.
         */
        private final ViewTreeObserver.OnGlobalFocusChangeListener keepFocus = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // The parent check stops the view from taking the focus back once it has been
                // removed.
                if (newFocus != null && newFocus != GuideView.this && getParent() != null) {
                    lastFocus = new WeakReference<>(newFocus);
                    requestFocus();
                }
            }
        };

        GuideView(Context context, Rect hole, String text, View lastFocus) {
            super(context);
            this.hole = hole;
            this.lastFocus = new WeakReference<>(lastFocus);
            gap = Utils.dp2px(context, 8);
            holePadding = Utils.dp2px(context, 4);
            // FrameLayout skips onDraw by default; the mask is painted there.
            setWillNotDraw(false);
            // Clickable, so a touch on the mask is used up by the close listener and does not
            // reach the views below.
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            maskPaint.setColor(MASK_COLOR);

            bubble = new TextView(context);
            bubble.setText(text);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bubble.setGravity(Gravity.CENTER);
            int padH = Utils.dp2px(context, 16);
            int padV = Utils.dp2px(context, 10);
            bubble.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(BUBBLE_COLOR);
            bg.setCornerRadius(Utils.dp2px(context, 12));
            bubble.setBackground(bg);
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGuide();
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registered only while attached, so the tree observer does not keep the view after
            // removal.
            getViewTreeObserver().addOnGlobalFocusChangeListener(keepFocus);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalFocusChangeListener(keepFocus);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Any remote key closes the guide; the key itself is used up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideGuide();
            }
            // Returning true for down and up alike keeps every key from the views below.
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            // The bubble may take at most 60% of the width.
            bubble.measure(MeasureSpec.makeMeasureSpec(width * 3 / 5, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            int bw = bubble.getMeasuredWidth();
            int bh = bubble.getMeasuredHeight();
            int left;
            int top;
            if (hole == null) {
                left = (width - bw) / 2;
                top = (height - bh) / 2;
            } else {
                // Example: a hole from 100 to 300 on a 1000 px screen has 700 px below and 100
                // above, so the bubble goes under it, at bottom + holePadding + gap.
                left = hole.centerX() - bw / 2;
                int spaceBelow = height - hole.bottom;
                int spaceAbove = hole.top;
                top = spaceBelow >= spaceAbove ? hole.bottom + holePadding + gap : hole.top - holePadding - gap - bh;
            }
            // Keeps the bubble gap px from each edge; a bubble wider than width minus two gaps
            // starts at gap, since max wins.
            left = Math.max(gap, Math.min(left, width - gap - bw));
            top = Math.max(gap, Math.min(top, height - gap - bh));
            bubble.layout(left, top, left + bw, top + bh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            maskPath.reset();
            // With EVEN_ODD, the area covered by both the full rect and the round rect is left
            // unfilled, and that is the hole.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (hole != null) {
                // The hole grows by holePadding on each side; the corner radius is twice that
                // padding.
                holeBounds.set(hole.left - holePadding, hole.top - holePadding,
                        hole.right + holePadding, hole.bottom + holePadding);
                float radius = holePadding * 2;
                maskPath.addRoundRect(holeBounds, radius, radius, Path.Direction.CW);
            }
            canvas.drawPath(maskPath, maskPaint);
        }

        void dismiss() {
            // Removal detaches the view and so unregisters keepFocus before the focus request
            // below, which the listener would otherwise pull back.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            View focus = lastFocus.get();
            // The earlier view may have left the window in the meantime; then no focus is
            // requested.
            if (focus != null && focus.isAttachedToWindow()) {
                focus.requestFocus();
            }
        }
    }
}
