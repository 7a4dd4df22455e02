package com.sellalia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 优化ListView多种格式视图情况下ViewHolder
 *
 */
public class AdapterViewHolder {

    private final Context context;

    private final SparseArray<View> views;  // 缓存子View
    private final View convertView;
    /**
     * -1指的是构造器没有传入位置
     */
    private int position;

    private Object tag;
    public final int layoutId;

    /**
     * The new view is tagged with this holder. get() depends on that tag to reuse it.
     */
    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;

        views = new SparseArray<>();

        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);// 将Viewholder保存在View中
    }

    /**
     * 获取BaseAdapterHelper
     *
     * @param context     上下文
     * @param convertView 重用View
     * @param parent      父级
     * @param layoutId    当前View的layoutId
     * @param position    当前View的position
     */
    static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        AdapterViewHolder helper;
        if (convertView == null) {
            helper = new AdapterViewHolder(context, parent, layoutId, position);
        } else {
            // A reused convertView must carry an AdapterViewHolder as its tag, or the cast fails.
            helper = (AdapterViewHolder) convertView.getTag();
            // If the layout differs, a fresh view is inflated and the recycled one is dropped,
            // with its cache.
            if (helper.layoutId != layoutId) {
                helper = new AdapterViewHolder(context, parent, layoutId, position);
            } else {
                // On reuse, the cached child views stay valid and only the position moves.
                helper.position = position;
            }
        }

        return helper;
    }

    /**
     * 返回给定viewId的view，未缓存时查找并缓存
     *
     * @param viewId view的id
     * @return view对应viewId的子视图
     */
    public <T extends View> T findView(int viewId) {
        return findCachedView(viewId);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findCachedView(int viewId) {

        // A missing id is stored as null, so findViewById runs again on every call for that id.
        View view = views.get(viewId);

        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }

        // The cast is unchecked. Asking for the wrong view type fails at the caller's assignment.
        return (T) view;
    }

    /**
     * Will set the text of a TextView
     *
     * @param viewId The view id.
     * @param value  The text to put in the text view.
     * @return The BaseAdapterHelper for chaining.
     */
    public AdapterViewHolder setText2(int viewId, String value) {
        TextView view = findCachedView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The BaseAdapterHelper for chaining.
     */
    public AdapterViewHolder setImageResource2(int viewId, int imageResId) {
        ImageView view = findCachedView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public AdapterViewHolder setTextColor2(int viewId, int textColor) {
        TextView view = findCachedView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Add an action to set the visibility of the child.
     *
     * @param viewId The view id.
     * @param visible True for VISIBLE, false for GONE.
     */
    public AdapterViewHolder setVisible(int viewId, boolean visible) {
        View view = findCachedView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        // -1 marks a holder built without a position. get() always stores the position it is
        // given.
        if(position==-1){
            throw new IllegalStateException(
                "Use BaseAdapterHelper constructor " +
                    "with position if you need to retrieve the position."
            );
        }
        return position;
    }


    /**
     * This tag belongs to the holder. The view's own tag keeps pointing at the holder.
     */
    public void setTag(Object object){
        this.tag = object;
    }
}
