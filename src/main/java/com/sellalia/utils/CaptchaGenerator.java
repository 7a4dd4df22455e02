/*
 * Renders a code string into a 120x60 image: a random pale fill, 100 short mid-tone lines, then
 * each character in a darker random color, size and rotation. randomInt and randomColor share one
 * Random field and draw from half-open ranges. generateDigitCode builds a numeric string of the
 * requested length.
 */
package com.sellalia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.util.Random;

public class CaptchaGenerator {

    /** 随机数生成器 <br> */
    private final Random random = new Random();

    /**
     * 生成指定数字的验证码图片 <br>
     * 
     * @param authCode
     *            要绘制的验证码
     */
    public BitmapDrawable createCaptchaImage(final String authCode) {
        if (authCode == null || authCode.length() == 0) {
            throw new IllegalArgumentException("authCode must be > 0");
        }

        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // 绘制背景
        paint.setColor(randomColor(200, 250));
        canvas.drawRect(0, 0, 120, 60, paint);

        // 绘制干扰线
        paint.setColor(randomColor(160, 200));
        for (int i = 0; i < 100; i++) {
            int startX = random.nextInt(120);
            int startY = random.nextInt(60);
            int endX = startX + random.nextInt(15);
            int endY = startY + random.nextInt(15);
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        // 绘制字符
        int length = authCode.length();
        // The width is split into length+1 equal slots and each character is centred in the slot
        // for its index. With 4 characters fontLeft is 24, so x is 12, 36, 60 and 84.
        int fontLeft = 120 / (length + 1);
        Matrix matrix = new Matrix();
        for (int i = 0; i < length; i++) {
            char c = authCode.charAt(i);
            paint.setColor(randomColor(20, 130));
            paint.setTextSize(randomInt(30, 40));
            // setRotate replaces the previous matrix on each pass. Every character therefore gets
            // its own angle in [-30, 30) degrees about the bitmap centre (60, 30), and the turns
            // do not accumulate.
            matrix.setRotate(randomInt(-30, 30), 60, 30);
            canvas.setMatrix(matrix);
            canvas.drawText(String.valueOf(c), fontLeft * i + (fontLeft >> 1),
                    ((measureTextHeight(paint) + 60) >> 1) - 5, paint);
        }

        return new BitmapDrawable(bitmap);
    }

    /**
     * 获取文本高度 <br>
     * 
     * @return the height of the text
     */
    private int measureTextHeight(final Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative above the baseline, so descent - top is the full glyph extent; the extra
        // 2 pixels pad it.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
    }

    /**
     * 在指定区间随机一个数值 <br>
     * 
     * @param min the min value
     * @param max the max value
     * @return number
     */
    private int randomInt(final int min, final int max) {
        // Returns a value in [min, max), with max excluded. max must exceed min, because nextInt
        // rejects a non-positive bound.
        return random.nextInt(max - min) + min;
    }

    /**
     * 指定区间随机颜色值 <br>
     * 
     * @return the random color value
     */
    private int randomColor(final int min, final int max) {
        int _max = max;
        int _min = min;
        if (_min > 255) {
            _min = 255;
        }
        if (_max > 255) {
            _max = 255;
        }
        // Each channel is drawn independently in [min, max) after both ends are clamped to 255. So
        // 200-250 gives light tones and 20-130 dark ones, and alpha is always opaque.
        return Color.argb(255, random.nextInt(_max - _min) + _min, random.nextInt(_max - _min) + _min,
                random.nextInt(_max - _min) + _min);
    }

    /**
     * 生成指定位数的随机数字 <br>
     * 
     * @param charsCount
     *            位数
     */
    public String generateDigitCode(int charsCount) {
        if (charsCount < 1) {
            return null;
        }
        String[] chars = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < charsCount; i++) {
            // Math.random()*100 rounds to 0..100 and the modulo keeps the last digit, so 0.374
            // becomes 37 and picks "7".
            int index = (int) Math.round(Math.random() * 100);
            sb.append(chars[index % chars.length]);
        }
        return sb.toString();
    }

}
