package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_base.ScoreView;
import com.valletix.wangxiao_plugin.view.SquareTextView;
import com.valletix.wangxiao_plugin.view.TextInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The class's own views draw from what their layouts set. The layouts are inflated as their screens
 * inflate them, laid out on a 960x540 TV screen, filled through the calls the screens make and drawn to a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class BaseViewsTest {

    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF,
            0xFFFF00FF, 0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000};

    @Test
    public void theViewsDrawWhatTheirLayoutsSet() {
        // the grouping screen's group: hv_size 9 heads in the grid's 5 columns, two rows as tall as the width makes them
        View detail = inflate(R.layout.layout_wx_fenzu_group_detail);
        assertHeads(detail.findViewById(R.id.group_users1), 9);
        // the school's PK results list a whole group, ten in a big class (hv_size 10)
        View pk = inflate(R.layout.layout_wx_ke_hou_tab1_for_school);
        assertHeads(pk.findViewById(R.id.left_user_list), 10);

        // the school bottom bar: each score stands centred under its head (sv_ and hv_ spacing agree)
        View bottom = inflate(R.layout.layout_wx_main_land_bottom2);
        bottom.findViewById(R.id.wx_fenzu_right_pk_layout).setVisibility(View.VISIBLE);
        HeadGridView heads = bottom.findViewById(R.id.group_header_container1);
        ScoreView scores = bottom.findViewById(R.id.group_header_score1);
        heads.setSize(5);
        scores.setSize(5);
        for (int i = 0; i < 5; i++) {
            heads.showImageAtIndex(i, new ColorDrawable(COLORS[i]));
            scores.showScoreAtIndex(i, (i + 1) + "0分", 0);
        }
        layout(bottom);
        assertEquals(heads.getLeft(), scores.getLeft());
        Bitmap headPixels = draw(heads);
        Bitmap scorePixels = draw(scores);
        for (int i = 0; i < 5; i++) {
            Rect head = ink(headPixels, COLORS[i]);
            Rect score = ink(scorePixels, 0, scorePixels.getWidth() * i / 5, scorePixels.getWidth() * (i + 1) / 5);
            assertEquals("score " + i, head.exactCenterX(), score.exactCenterX(), 2);
        }
        // a class of another size at the same width: its last score stands in the bar's last cell
        scores.setSize(7);
        scores.showScoreAtIndex(6, "7", 0);
        layout(bottom);
        Rect last = ink(draw(scores), 0);
        assertEquals(scores.getWidth() - scores.getWidth() / 7.6f / 2, last.exactCenterX(), 2);

        // after class, the groups' "平均分" titles come from android:text (which the screen never sets), scaled to the
        // label's height and centred
        View tab1 = inflate(R.layout.layout_wx_ke_hou_tab1);
        LabelView title = tab1.findViewById(R.id.group_score_title1);
        title.setVisibility(View.VISIBLE);
        assertEquals("平均分", LiveClass.text(title));
        Rect text = ink(draw(title), Color.WHITE);
        assertTrue("the text fills the height: " + text, text.height() > title.getHeight() * 0.7);
        assertEquals("centred: " + text, text.left, title.getWidth() - text.right, 3);
        // the race's result title, which the race screen shows but never writes
        assertEquals("竞答总结果", LiveClass.text(inflate(R.layout.fragment_wx_competition).findViewById(R.id.result_title)));

        // the review's exercise index: a square cell with its number drawn white in its middle
        View index = inflate(R.layout.layout_wx_tab_index_item);
        SquareTextView cell = index.findViewById(R.id.text);
        cell.setText("3");
        assertEquals(cell.getHeight(), cell.getWidth());
        Rect number = ink(draw(cell), Color.WHITE);
        assertEquals(cell.getWidth() / 2f, number.exactCenterX(), 2);
        assertEquals(cell.getHeight() / 2f, number.exactCenterY(), 2);
    }

    @Test
    public void aFillInKeepsTheWordsOfABoldRunThatItsBlankCuts() {
        // "<b>This is" opens a bold run that closes only after the blank: its words stay before the blank
        TextInputView input = new TextInputView(RuntimeEnvironment.getApplication());
        input.setText("<b>This is [a] cat</b>.", false);
        assertEquals("<b>This is []cat</b>. \n", input.getInputText());
    }

    /** Fills the grid's heads in turn and checks each is drawn in its cell, row by row in 5 columns. */
    private static void assertHeads(HeadGridView grid, int size) {
        assertEquals(size, grid.getSize());
        for (int i = 0; i < size; i++) {
            grid.showImageAtIndex(i, new ColorDrawable(COLORS[i]));
        }
        float item = grid.getWidth() / 5.4f;
        int rows = (size + 4) / 5;
        assertEquals((int) (rows * item + (rows - 1) * item * 0.1f), grid.getMeasuredHeight());
        Bitmap pixels = draw(grid);
        for (int i = 0; i < size; i++) {
            Rect cell = ink(pixels, COLORS[i]);
            assertEquals("head " + i, Math.round(i % 5 * item * 1.1f), cell.left, 1);
            assertEquals("head " + i, Math.round(i / 5 * item * 1.1f), cell.top, 1);
            assertEquals("head " + i, item, cell.width(), 1.5);
        }
    }

    private static View inflate(int layout) {
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        screen.addView(LayoutInflater.from(screen.getContext()).inflate(layout, screen, false));
        layout(screen);
        return screen;
    }

    private static void layout(View screen) {
        View root = screen.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 64 && Math.abs(Color.green(pixel) - Color.green(color)) < 64
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 64;
    }

    /** The bounds of the pixels drawn in (about) this colour; any colour for 0. */
    private static Rect ink(Bitmap bitmap, int color) {
        return ink(bitmap, color, 0, bitmap.getWidth());
    }

    private static Rect ink(Bitmap bitmap, int color, int fromX, int toX) {
        Rect bounds = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 128 && (color == 0 || near(pixel, color))) {
                    if (bounds == null) {
                        bounds = new Rect(x, y, x + 1, y + 1);
                    } else {
                        bounds.union(x, y);
                        bounds.union(x + 1, y + 1);
                    }
                }
            }
        }
        assertTrue("nothing drawn in " + Integer.toHexString(color), bounds != null);
        return bounds;
    }
}
