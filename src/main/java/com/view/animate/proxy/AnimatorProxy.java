/*
 * Emulates view translation on old platforms by attaching itself to the view as a zero-duration,
 * fill-after Animation. Its transformation applies the stored alpha, rotation, scale and
 * translation. wrap keeps one proxy per view and replaces it when the view's animation has
 * changed. setTranslationX records the old mapped bounds, updates the value, then invalidates the
 * union of the old and new bounds in the parent so both areas redraw.
 */
package com.view.animate.proxy;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class AnimatorProxy extends Animation
{
	private float alpha;
    private float scaleX;
    private float scaleY;
    private float translationX;
    private float translationY;
    
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private float pivotX;
    private float pivotY;
    private boolean usePivot;

    private final RectF previousBounds = new RectF();
    private final RectF currentBounds = new RectF();

    /** 保存Matrix的中间计算对象 **/
    private final Matrix tempMatrix = new Matrix();

    private final Camera camera = new Camera();

    private final WeakReference<View> viewRef;

    /** 是否运行在Api 11版本前 **/
    public static final boolean IS_PRE_HONEYCOMB = 
    		Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    
    /**
     * Zero duration with fill-after keeps the transformation applied after the animation ends;
     * alpha and scale start at 1, so the initial transform is identity.
     */
    private AnimatorProxy(View view)
    {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);

        viewRef = new WeakReference<View>(view);

        alpha = 1;
        scaleX = scaleY = 1;
    }
    
    /**
     * 设置动画代理
     */
    public static AnimatorProxy wrap(View view)
    {
        // Proxies are cached in a weak map so views can still be collected; if the view's current
        // animation is no longer this proxy, a new one is built and attached.
        AnimatorProxy proxy = PROXIES.get(view);
        if (proxy == null || proxy != view.getAnimation())
        {
            proxy = new AnimatorProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }
    
    public void setTranslationX(float x)
    {
        // An unchanged value skips both the bounds capture and the invalidate.
        if (translationX != x)
        {
            captureBounds();
            translationX = x;
            invalidateBounds();
        }
    }
    
    private void captureBounds()
    {
        final View view = viewRef.get();
        if (view != null)
        {
            computeBounds(previousBounds, view);
        }
    }
    
    private void invalidateBounds()
    {
        final View view = viewRef.get();
        if (view == null)
        {
            return;
        }

        final View parent = (View) view.getParent();
        if (parent == null)
        {
            return;
        }

        // currentBounds is reused to avoid allocating on each call; the dirty rect covers where
        // the view was and where it is now.
        final RectF dirty = currentBounds;
        computeBounds(dirty, view);
        dirty.union(previousBounds);

        // Rounding outward covers partly touched pixels: left 10.4 becomes 10 and right 20.2
        // becomes 21.
        parent.invalidate((int) Math.floor(dirty.left), (int) Math.floor(dirty.top),
                (int) Math.ceil(dirty.right), (int) Math.ceil(dirty.bottom));
    }
    
    /**
     * 计算当前View的映射边界
     */
    private void computeBounds(RectF bounds, View view)
    {
        final float w = view.getWidth();
        final float h = view.getHeight();

        // Start from the view's local rect, map it through the current transform, then shift it by
        // the view's position in its parent.
        bounds.set(0, 0, w, h);

        final Matrix m = tempMatrix;
        m.reset();
        buildTransform(m, view);
        m.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Straighten out any accidental flipping after rotation.
        if (bounds.right < bounds.left)
        {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top)
        {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
    
    private void buildTransform(Matrix matrix, View view)
    {
        final float w = view.getWidth();
        final float h = view.getHeight();

        // Without usePivot, rotation and scale pivot around the view center.
        final float cx = usePivot ? pivotX : w / 2;
        final float cy = usePivot ? pivotY : h / 2;

        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;

        if (rotationX != 0 || rotationY != 0 || rotationZ != 0)
        {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin and back makes the camera rotation turn about (cx,
            // cy).
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if ((sx != 1.0f) || (sy != 1.0f))
        {
            matrix.postScale(sx, sy);
            // This shift keeps the pivot fixed under scaling: w = 100, sx = 2, cx = 50 gives sxc =
            // 50, so point 50 scales to 100 and is moved back to 50.
            final float sxc = (sx * w - w) * (cx / w);
            final float syc = (sy * h - h) * (cy / h);
            matrix.postTranslate(-sxc, -syc);
        }

        // Translation is added last, so it is not scaled or rotated.
        matrix.postTranslate(translationX, translationY);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Each frame rebuilds the matrix from the stored fields, so a setter change shows on the
        // next draw once the parent is invalidated.
        final View view = viewRef.get();
        if (view != null)
        {
            t.setAlpha(alpha);
            buildTransform(t.getMatrix(), view);
        }
    }
    
    /** 缓存已包装的 {@link AnimatorProxy} 映射 **/
    private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();

}
