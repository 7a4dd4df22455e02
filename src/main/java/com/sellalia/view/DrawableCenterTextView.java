/*
 * A TextView that shifts its canvas before the normal draw, so a left or right compound drawable
 * and the text are centered together as one block.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 获取左右两侧的图片
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
        // the left drawable and index 2 the right.
        Drawable drawableLeft = drawables[0];
        if (drawableLeft != null) {
            translateToCenter(drawableLeft, canvas);
        }
        Drawable drawableRight = drawables[2];
        if (drawableRight != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + drawableRight.getIntrinsicWidth() + getCompoundDrawablePadding();
            // Shifts left by half the free width; with a 200 px view and a 110 px block (80 text +
            // 20 drawable + 10 padding), the canvas moves 45 px left. When both drawables are set,
            // the two shifts add up.
            canvas.translate(-(getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }

    private void translateToCenter(Drawable drawable, Canvas canvas) {
        // 获取文本字符串的长度
        float textWidth = getPaint().measureText(getText().toString());
        // 获取图片和文本之间的间距
        int drawablePadding = getCompoundDrawablePadding();
        float drawableWidth = drawable.getIntrinsicWidth();
        float bodyWidth = textWidth + drawableWidth + drawablePadding;
        // 平移画布使文字和图片整体居中
        canvas.translate((getWidth() - bodyWidth) / 2, 0);
    }
}
