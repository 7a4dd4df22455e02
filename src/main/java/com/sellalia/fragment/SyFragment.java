/*
 * Builds the home screen: a paged grid of menu entries read from the ini file's sytype section and
 * a paged strip of pictures whose titles and links come from the trade config's opt_首页图片 section,
 * each pager with a row of indicator dots. initView builds the page views, dot views and grid
 * adapters, and initData must run after it to attach the pager adapters and dot listeners. Menu
 * entries live in menuItems, which every loadMenuPage call rebuilds. When hasStock is set, the
 * first page leaves out the 股票交易 entry, so firstPageEnd and menuIndexOf translate grid positions
 * back into menuItems indices. Tapping a menu entry starts an activity chosen by its display name,
 * going to a login screen first where a login flag is unset.
 */
package com.sellalia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.ExplainActivity;
import com.sellalia.activity.HybjActivity;
import com.sellalia.activity.ImportantNoticeActivity;
import com.sellalia.activity.LoginForGPActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.MyChooseActivity;
import com.sellalia.activity.QLPolicySelectActivity;
import com.sellalia.activity.QQBDActivity;
import com.sellalia.activity.TradeActivity;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.IdNamePair;
import com.sellalia.futures.QLFuturesMainActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.ResourceIdLists;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment{

    private final static String TAG = SyFragment.class.getSimpleName();

    private ViewPager menuPager;//一级菜单viewpager
    private ViewPager videoPager;//视频viewpager
    /**
     * Page views built by initView and shared by reference with a pager adapter, so they must be
     * filled before initData sets the adapter.
     */
    private final List<View> menuPageViews = new ArrayList<View>();//要滑动的父控件
    private final List<View> videoPageViews= new ArrayList<View>();//要滑动的父控件
    /**
     * One dot per page, at the same index as its page, recolored by DotPageChangeListener when the
     * page changes.
     */
    private final List<ImageView> menuDotViews = new ArrayList<ImageView>();//存放菜单小点
    private final List<ImageView> videoDotViews = new ArrayList<ImageView>();//存放视频小点
    /**
     * Grid of menu page 0; secondPageGrid holds the grid of the last page with index 1 or more,
     * since each later page overwrites it.
     */
    private GridView firstPageGrid;
    private GridView secondPageGrid;

    /**
     * Entries parsed from the sytype section in config order; emptied and refilled by every
     * loadMenuPage call and indexed by MenuItemClickListener.
     */
    private final List<IdNamePair> menuItems = new ArrayList<IdNamePair>();//菜单列表

    /**
     * Page size used for the page count, for the first page's visible-entry limit in firstPageEnd
     * and for later page offsets in menuIndexOf.
     */
    private final int itemsPerPage = 8; //每页显示菜单数量
    private IniFileReader iniFile = null;
    /**
     * Set when HaveStock/isHave is 1; the 股票交易 entry is then left off the first menu page.
     */
    private boolean hasStock = false;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_sy, container, false);
        return rootView;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void initView() {
        TextView back = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_back);
        // The back label is shown only in SDK mode, where it closes the hosting activity.
        if (app.getIsOpenSdk()) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }
        TextView title = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        title.setText(AppResources.StringResources.ql_title_sy);

        //主菜单
        View view_menu = rootView.findViewById(AppResources.ViewIdResources.view_menu);
        menuPager = (ViewPager) view_menu.findViewById(AppResources.ViewIdResources.viewPager);
        LinearLayout menuDots = (LinearLayout) view_menu.findViewById(AppResources.ViewIdResources.ll_dots);
        iniFile = app.getMIniFile();

        if (iniFile.getInt("HaveStock", "isHave", 0) == 1) {
            hasStock = true;
        }

        //设置首页
        int menuCount = iniFile.getInt("sytype", "num", 0);
        // Pages are counted from the configured entry count, not from the parsed entries: num 10
        // gives ceil(10 / 8.0) = 2 pages, and num 0 gives 0 pages and no grids.
        int pageCount = (int) Math.ceil(menuCount / (double) itemsPerPage);

        DebugLog.logInfo(TAG, "menuCount:"+menuCount+" pageNum:"+pageCount);
        // The dot row is shown only when there is more than one page.
        menuDots.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);

        //创建菜单页面
        for (int i = 0; i < pageCount; i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against a throwaway LinearLayout so its layout params are resolved without
            // attaching it; the pager attaches it later in instantiateItem.
            View v = inflater.inflate(AppResources.LayoutResources.ql_view_slide_content, new LinearLayout(context), false);
            ImageView dsv = new ImageView(context);
            // Page 0 starts with the selected dot; every other page starts with the normal dot.
            if (i == 0) {
                firstPageGrid = (GridView) v.findViewById(AppResources.ViewIdResources.gv_menu);
                dsv.setImageResource(AppResources.DrawableBackgroundResources.dot_select);
            } else {
                secondPageGrid = (GridView) v.findViewById(AppResources.ViewIdResources.gv_menu);
                dsv.setImageResource(AppResources.DrawableBackgroundResources.dot_normal);
            }
            // Called once per page, so menuItems is reparsed on each pass; pages past index 1 fall
            // through loadMenuPage's switch and get no adapter.
            loadMenuPage(i);

            // Raw pixel left padding spaces the dots apart.
            dsv.setPadding(15, 0, 0, 0);
            menuDotViews.add(dsv);
            menuPageViews.add(v);
            menuDots.addView(dsv);
        }

        initVideoMenu();

    }

    /**
     * 初始化首页视频按钮整个过程
     */
    private void initVideoMenu() {
        View view_video = rootView.findViewById(AppResources.ViewIdResources.view_video);
        videoPager = (ViewPager) view_video.findViewById(AppResources.ViewIdResources.viewPager);
        LinearLayout videoDots = (LinearLayout) view_video.findViewById(AppResources.ViewIdResources.ll_dots);
        // tradeConfig is fetched from the app only if it is not already set.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int mMaxPictureCount = tradeConfig.getInt("opt_首页图片", "cn", 0);
        //未配置时使用本地图片数量
        if (mMaxPictureCount == 0 || mMaxPictureCount > ResourceIdLists.pictureIds.length) {
            mMaxPictureCount =  ResourceIdLists.pictureIds.length;
        }
        for (int i = 0; i < mMaxPictureCount; i++) {
            // Each cN entry is a comma-separated line: field 2 becomes the title and field 3 the
            // link opened on tap.
            String info = tradeConfig.getValue("opt_首页图片", "c" + (i + 1), "");
            String titles = QuoteFormatUtils.extractField(info, 2, ',');
            String remark = QuoteFormatUtils.extractField(info, 3, ',');
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 10 dp is converted to pixels so the inset scales with screen density.
            int padding = (int) DensityUtils.dp2px(context, 10.0F);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(ResourceIdLists.pictureIds[i]);
            imageView.setOnClickListener(new UrlClickListener(titles,remark));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            videoPageViews.add(imageView);
            ImageView dsv = new ImageView(context);
            if (i == 0) {
                dsv.setImageResource(AppResources.DrawableBackgroundResources.dot_select);
            } else {
                dsv.setImageResource(AppResources.DrawableBackgroundResources.dot_normal);
            }
            dsv.setPadding(15, 0, 0, 0);
            videoDotViews.add(dsv);
            videoDots.addView(dsv);
        }

        // A single picture needs no page indicator, so its dot row is hidden.
        if (mMaxPictureCount == 1){
            videoDots.setVisibility(View.GONE);
        }
    }

    /**
     * 视频图片点击事件
     */
    private class UrlClickListener implements View.OnClickListener{

        private final String title;
        private final String url;

        private UrlClickListener(String title, String url){
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // A picture whose link field is empty ignores taps; otherwise ExplainActivity opens
            // with the title and link.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void initData() {
        // Relies on initView having set both pagers and filled the page and dot lists, since the
        // pagers are null before then. Both pagers get their own adapter and dot listener over
        // their own lists.
        menuPager.setAdapter(new MenuPageAdapter(menuPageViews));//设置菜单适配器
        menuPager.addOnPageChangeListener(new DotPageChangeListener(menuDotViews));//设置页面切换监听器

        videoPager.setAdapter(new MenuPageAdapter(videoPageViews));//设置视频适配器
        videoPager.addOnPageChangeListener(new DotPageChangeListener(videoDotViews));//设置页面切换监听器
    }

    /**
     * Reparses every sytype entry into menuItems, then fills only the grid for pageIndex: 0 fills
     * firstPageGrid, 1 fills secondPageGrid, and any other index does nothing. Entries with an
     * empty value are dropped, so menuItems indices can differ from the menuN numbering.
     */
    private void loadMenuPage(int pageIndex) {
        int menuCount = iniFile.getInt("sytype", "num", 0);
        IdNamePair item;
        String menuKey = "";
        String menuValue = "";
        menuItems.clear();
        for (int i = 0; i < menuCount; i++) {
            menuKey = "menu" + (i+1);
            menuValue = iniFile.getValue("sytype", menuKey, "");
            // Field 1 is the shown name and field 2 a mipmap resource name looked up at run time;
            // getIdentifier yields 0 when no such mipmap exists.
            if (menuValue.length() > 0) {
                String menuName = QuoteFormatUtils.extractField(menuValue, 1, ',');
                String menuImag = QuoteFormatUtils.extractField(menuValue, 2, ',');
                int resId = getResources().getIdentifier(menuImag, "mipmap", context.getPackageName());
                item = new IdNamePair(resId, menuName);
                menuItems.add(item);
            }
        }
        switch (pageIndex) {
            case 0:
                List<IdNamePair> firstList = new ArrayList<IdNamePair>();
                int i = 0;
                // i counts only added entries, because continue skips the increment, so the page
                // holds the first 8 entries other than a hidden 股票交易, matching firstPageEnd. E.g.
                // with hasStock set and 股票交易 at index 2 of 10 entries, indices 0, 1 and 3 to 8 are
                // shown.
                for (IdNamePair item2 : menuItems) {
                    if (i < 8) {
                        if (item2.name.equals("股票交易") && hasStock == true) {
                            continue;
                        }
                        firstList.add(item2);
                    }
                    i++;
                }

                // After the first layout pass the menu pager's height is set to the first grid's
                // measured height so the pager wraps the grid; the flag limits this to one time
                // although the listener is never removed.
                firstPageGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirstLoad = true;

                    @Override
                    public void onGlobalLayout() {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            params.height = firstPageGrid.getMeasuredHeight();
                        }
                    }
                });
                // Each cell shows the entry name with its mipmap drawn above the text.
                firstPageGrid.setAdapter(new MultiItemAdapter<IdNamePair>(getActivity(), AppResources.LayoutResources.ql_item_gridview_menu, firstList) {
                    @Override
                    public void convert(AdapterViewHolder helper, IdNamePair item) {
                        TextView tv_label = (TextView) helper.findView(AppResources.ViewIdResources.tv_label);
                        tv_label.setText(item.name);
                        DrawableUtils.setCompoundDrawables(SyFragment.this.context, tv_label, 0, item.id, 0, 0);
                        tv_label.setCompoundDrawablePadding(10);
                    }
                });
                // The listener keeps the page index so a tapped position can be mapped back into
                // menuItems.
                firstPageGrid.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
            case 1:
                List<IdNamePair> secondList = new ArrayList<IdNamePair>();
                // The second page lists menuItems from the entry after the first page's last one to the end.
                for (int j = firstPageEnd(), size = menuItems.size(); j < size; j++) {
                    secondList.add(menuItems.get(j));
                }
                secondPageGrid.setAdapter(new MultiItemAdapter<IdNamePair>(getActivity(), AppResources.LayoutResources.ql_item_gridview_menu, secondList) {
                    @Override
                    public void convert(AdapterViewHolder helper, IdNamePair item) {
                        TextView tv_label = (TextView) helper.findView(AppResources.ViewIdResources.tv_label);
                        tv_label.setText(item.name);
                        DrawableUtils.setCompoundDrawables(SyFragment.this.context, tv_label, 0, item.id, 0, 0);
                        tv_label.setCompoundDrawablePadding(10);
                    }
                });
                secondPageGrid.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the menuItems index just past the last entry shown on page 0. It walks the entries,
     * counting those not hidden, until itemsPerPage are counted or the list ends. E.g. 10 entries
     * with a hidden 股票交易 at index 2 give 9, with no hidden entry 8, and a 5-entry list gives 5.
     */
    private int firstPageEnd() {
        int count = 0;
        int j = 0;
        while (j < menuItems.size() && count < itemsPerPage) {
            if (!(hasStock && menuItems.get(j).name.equals("股票交易"))) {
                count++;
            }
            j++;
        }
        return j;
    }

    /**
     * Maps a grid position on a page to a menuItems index. Later pages are contiguous runs after
     * firstPageEnd, and page 0 skips hidden entries while counting position down. E.g. entries [A,
     * 股票交易, B] with hasStock set and position 1: A uses up one, 股票交易 is skipped, B matches, giving
     * 2. A position past the end returns menuItems.size().
     */
    private int menuIndexOf(int pageIndex, int position) {
        if (pageIndex > 0) {
            return firstPageEnd() + (pageIndex - 1) * itemsPerPage + position;
        }
        int j = 0;
        while (j < menuItems.size()) {
            // The hidden check comes first, so && short-circuiting decrements position only for
            // visible entries.
            if (!(hasStock && menuItems.get(j).name.equals("股票交易")) && position-- == 0) {
                break;
            }
            j++;
        }
        return j;
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    /**
     * 菜单项点击监听
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private int pageIndex = 0;

        public MenuItemClickListener(int index) {
            pageIndex = index;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Example: page 1, position 2 gives the third entry after the first page. Entries are matched by
                // display name, and names not listed below do nothing. An out-of-range index is
                // caught and logged below.
                IdNamePair item = menuItems.get(menuIndexOf(pageIndex, position));
                if (TextUtils.equals(item.name, "行情报价")) {
                    startActivity(new Intent(getActivity(), QQBDActivity.class));
                } else if (TextUtils.equals(item.name, "合约筛选")) {
                    startActivity(new Intent(getActivity(), HybjActivity.class));
                } else if (TextUtils.equals(item.name, "自选商品")) {
                    Intent intent = new Intent(getActivity(), MyChooseActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.name, "股票交易")) {
                    // 股票交易 opens the stock login screen with origin code 14 until isGpLogin is
                    // set, and TradeActivity with trade_index 1 after that.
                    if (!app.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 14);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(item.name, "期权交易")) {
                    // 期权交易 and 策略交易 both depend on isTradeLogin, using login origin codes 13 and
                    // 19; once logged in, 期权交易 opens TradeActivity with trade_index 0.
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 13);
                        startActivity(intent);
                    } else {//已经登录
                        Intent intent1 = new Intent(getActivity(), TradeActivity.class);
                        intent1.putExtra("trade_index", 0);
                        startActivity(intent1);
                    }
                } else if (TextUtils.equals(item.name, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(item.name, "策略交易")) {
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 19);
                        startActivity(intent);
                    } else {//已经登录
                        Intent intent = new Intent(getActivity(), QLPolicySelectActivity.class);
                        startActivity(intent);
                    }
                } else if(TextUtils.equals(item.name, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if(TextUtils.equals(item.name, "期货行情")){
                    Intent intent = new Intent(getActivity(), QLFuturesMainActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.toString());
            }
        }
    }

    /**
     * 视频或菜单滑动页面切换的监听器
     */
    private class DotPageChangeListener implements ViewPager.OnPageChangeListener {
        private final List<ImageView> dots;

        private DotPageChangeListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Only the dot at pos gets the selected image; a pos outside the list leaves every dot
            // normal.
            for (int i = 0; i < dots.size(); i++) {
                if (i == pos) {
                    dots.get(pos).setImageResource(AppResources.DrawableBackgroundResources.dot_select);
                } else {
                    dots.get(i).setImageResource(AppResources.DrawableBackgroundResources.dot_normal);
                }
            }
        }
    }

    /**
     * 菜单或视频viewpager滑动的适配器
     */
    private class MenuPageAdapter extends PagerAdapter {
        /**
         * Holds the prebuilt page views by reference; pages are never recreated, only attached and
         * detached.
         */
        private final List<View> pageViews;

        private MenuPageAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The view itself is the key returned by instantiateItem, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in the list, so instantiateItem can add the same view
            // back later.
            container.removeView(pageViews.get(position));
        }
    }
}
