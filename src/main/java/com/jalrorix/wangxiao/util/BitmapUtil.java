/*
 * Composes share pictures with Canvas drawing. getRaceShareBitmap draws a fixed 720×960 ARGB
 * picture in memory: a gradient background, a white rounded card, a ringed round avatar on the
 * card's top edge drawn through drawCircleBitmap, centred text lines stacked by a running y, and
 * today's date. getScreenShareFile decodes a screenshot file with power-of-two subsampling, adds a
 * white bar with a slogan and the date, and writes a JPEG to the cache directory; when decoding or
 * saving fails it returns the input file. Both pictures use THEME_COLOR and the yyyy-MM-dd stamp
 * from today().
 */
package com.jalrorix.wangxiao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.jalrorix.util.ImageUtil;
import com.jalrorix.wangxiao.bean.Races;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 分享图的合成。
 */
public class BitmapUtil {
    /**
     * Width of the composed race share picture; the height follows from RACE_RATIO.
     */
    private static final int RACE_WIDTH = 720;
    /**
     * Height over width: 720 × 4/3 makes the picture 960 px high.
     */
    private static final float RACE_RATIO = 4f / 3f;
    /**
     * Longest side of a screenshot in the share picture; larger screenshots are scaled down.
     */
    private static final int SCREEN_MAX_SIDE = 1280;
    private static final int THEME_COLOR = 0xFFFF8A00;

    /**
     * 竞赛分享图：渐变底色上画圆形头像、名字、班级和获得的学分。
     *
     * @param avatar 头像，不会被回收
     * @param me     自己的成绩，reward 不能为空
     */
    public static Bitmap getRaceShareBitmap(Context context, Bitmap avatar, Races.Winner me) {
        int width = RACE_WIDTH;
        int height = (int) (RACE_WIDTH * RACE_RATIO);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Vertical gradient running exactly from the top edge to the bottom edge of the picture.
        bgPaint.setShader(new LinearGradient(0, 0, 0, height, 0xFFFFC14D, 0xFFFF6A3D, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, bgPaint);

        // White card in the middle holding the text.
        float margin = width * 0.08f;
        // The card starts 22% down (about 211 px of 960) and keeps the 8% margin (57.6 px) on the
        // other three sides.
        RectF card = new RectF(margin, height * 0.22f, width - margin, height - margin);
        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cardPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(card, 24, 24, cardPaint);

        // Round avatar on the top edge of the card, with a white ring.
        float radius = width * 0.14f;
        float cx = width / 2f;
        // The avatar's centre sits on the card's top edge, so its upper half overlaps the
        // gradient.
        float cy = card.top;
        // A white circle 8 px larger than the avatar, drawn first, shows as a ring around it.
        canvas.drawCircle(cx, cy, radius + 8, cardPaint);
        drawCircleBitmap(canvas, avatar, cx, cy, radius);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Each baseline is a fixed fraction of the width below the previous one; y still advances
        // when name or class is empty, so the lines below keep their positions.
        float y = cy + radius + width * 0.1f;
        if (!TextUtils.isEmpty(me.name)) {
            textPaint.setColor(0xFF333333);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(width * 0.06f);
            canvas.drawText(me.name, cx, y, textPaint);
        }
        y += width * 0.07f;
        if (!TextUtils.isEmpty(me.class_name)) {
            textPaint.setColor(0xFF999999);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(width * 0.04f);
            canvas.drawText(me.class_name, cx, y, textPaint);
        }
        y += width * 0.14f;
        textPaint.setColor(0xFF333333);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(width * 0.05f);
        canvas.drawText("在课堂竞赛中获得", cx, y, textPaint);
        y += width * 0.16f;
        textPaint.setColor(THEME_COLOR);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(width * 0.13f);
        canvas.drawText(WxUtils.format("%d学分", me.reward.score), cx, y, textPaint);

        textPaint.setColor(0xFFBBBBBB);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(width * 0.035f);
        // The date sits 5% of the width (36 px) above the card's bottom edge.
        canvas.drawText(today(), cx, card.bottom - width * 0.05f, textPaint);
        return result;
    }

    /**
     * 截屏分享图：截屏（过大时缩小）下方加一条写着日期的白色横条，存到缓存目录。
     * 截屏读不出来时原样返回截屏文件。
     */
    public static File getScreenShareFile(Context context, File screenShot) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, with no pixels allocated; an unreadable file
        // leaves the size non-positive, and the method returns the screenshot as it is.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(screenShot.getAbsolutePath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return screenShot;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side would still reach SCREEN_MAX_SIDE.
        // Example: 3000 px gives 3000/2 = 1500 ≥ 1280, so 2; 3000/4 = 750 stops, and the image
        // decodes at 1500 px. Sides under 2560 decode at full size.
        while (longest / (options.inSampleSize * 2) >= SCREEN_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap shot = BitmapFactory.decodeFile(screenShot.getAbsolutePath(), options);
        if (shot == null) {
            return screenShot;
        }
        int width = shot.getWidth();
        // A tenth of the width but at least 48 px: 1080 wide gives 108, 400 wide gives 48.
        int barHeight = Math.max(width / 10, 48);
        // RGB_565 keeps no alpha; the white fill below is the backing for any transparent
        // screenshot pixels.
        Bitmap result = Bitmap.createBitmap(width, shot.getHeight() + barHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(shot, 0, 0, null);
        // The pixels are already copied onto the canvas, so the decoded screenshot is freed before
        // the text is drawn and the file is saved.
        shot.recycle();

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(barHeight * 0.36f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically in the bar: ascent is negative, so subtracting the mean of
        // ascent and descent puts the glyph middle on the bar's middle.
        float baseline = result.getHeight() - barHeight / 2f - (fm.ascent + fm.descent) / 2f;
        float padding = barHeight * 0.4f;
        textPaint.setColor(THEME_COLOR);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("我在课堂认真学习中", padding, baseline, textPaint);
        textPaint.setColor(0xFF999999);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(today(), width - padding, baseline, textPaint);

        // The name comes from the screenshot's name, so sharing the same screenshot again
        // overwrites this file.
        File file = new File(context.getCacheDir(), "share_" + screenShot.getName());
        boolean saved = ImageUtil.compressBmpToFile(result, Bitmap.CompressFormat.JPEG, 90, file);
        result.recycle();
        // If compression fails the caller still gets the plain screenshot.
        return saved ? file : screenShot;
    }

    /**
     * Draws bitmap centre-cropped into the circle at (cx, cy).
     */
    private static void drawCircleBitmap(Canvas canvas, Bitmap bitmap, float cx, float cy, float radius) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float size = radius * 2;
        // The shorter side fills the diameter and the longer side overflows, clipped by the
        // circle. Example: a 200×100 bitmap with radius 50 gives scale 1, so only the middle
        // 100×100 shows.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translate comes after the scale, so the scaled bitmap's centre lands on (cx, cy).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static String today() {
        // Locale.CHINA fixes the digits and calendar whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
