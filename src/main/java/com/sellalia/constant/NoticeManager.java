/*
 * Keeps a LitePal table of Notice rows fed by two producers and turns it into display lists of
 * section headers and detail lines. Callers hand in quote items and stock infos through the
 * pending setters, and a background thread started by startSyncThread writes them to the table.
 * The two save paths split the table by the xq column: one replaces only the xq = 1 rows and the
 * other replaces every other row. buildNoticeList shows all notices by flag. buildOptionNoticeList
 * shows only notices whose codes match the holdings lists pushed in beforehand. Both fill and
 * return the same shared list.
 */
package com.sellalia.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sellalia.AppResources;
import com.sellalia.bean.Notice;
import com.sellalia.bean.OptionInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.FlaggedText;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 通知管理类
 * 1. 数据库初始化
 * 2. 创建通告list
 */
public class NoticeManager {
    /**
     * Set when new quote entries arrive, and cleared by saveXqNotices or when the sync thread
     * exits.
     */
    private boolean pendingSaveFlag;
    /**
     * Set only when addPendingNotices is called with flag true. Notices added without it wait in
     * the list until a later call sets it.
     */
    private boolean pendingImportantFlag;

    /**
     * Receives message 1000 when the sync thread ends after stopSyncAndNotify.
     */
    private Handler handler;
    /**
     * Both build methods clear and refill this one instance, so a list returned earlier changes on
     * the next build call.
     */
    private final ArrayList<FlaggedText> noticeItems = new ArrayList<>();
    /**
     * Per-section counter reused by every section; each section resets it and removes its header
     * when it stays 0.
     */
    private int count = 0;

    private static final String TAG = NoticeManager.class.getSimpleName();
    /**
     * Guarded by the NoticeManager monitor. It is replaced, not copied, by setPendingEntries.
     */
    private List<StockQuoteItem> pendingEntries = new ArrayList<>();
    /**
     * Guarded by its own monitor, separate from pendingEntries, so the two producers do not block
     * each other.
     */
    private final List<StockInfo> pendingNotices = new ArrayList<>();
    /**
     * Option contract data (exercise price, option type, security code) used only by the tag-5
     * expiry branch of addNoticeItem.
     */
    private final List<OptionInfo> positions = new ArrayList<>();
    /**
     * The singleton keeps the Context passed on first creation for the whole process.
     */
    @SuppressLint("StaticFieldLeak")
    private static NoticeManager instance;
    private final Context context;

    /** 线程是否运行 */
    private volatile boolean running = true;
    /**
     * Read by the sync thread after its loop ends to decide whether to post message 1000.
     */
    private boolean notifyOnStop = false;
    /** 期权持仓 */
    private final List<PositionInfo> optionHoldings = new ArrayList<>();
    /**
     * Exercise holdings; a notice matching one of these codes is listed under the last section
     * without checking any flag.
     */
    private final List<QueryItem> rightsHoldings = new ArrayList<>();
    /**
     * Fixed when the singleton is built. The substring calls below need it to be at least six
     * characters long.
     */
    private final String currentDate = DateUtils.getToday();

    private NoticeManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument. The
     * unsynchronized check does not guard against two threads creating instances at once.
     */
    public static NoticeManager getInstance(Context context) {
        if (instance == null)
            instance = new NoticeManager(context);
        return instance;
    }

    /**
     * Connector.getDatabase makes LitePal open the database and create or upgrade its tables; the
     * handle is only logged.
     */
    public void initDatabase() {
        SQLiteDatabase db = Connector.getDatabase();
        Log.d(TAG, "initSql: db =" + db);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Contents are copied into the field's own list. A null argument throws from addAll after the
     * old contents have been cleared.
     */
    public void setPositions(List<OptionInfo> positions) {
        this.positions.clear();
        this.positions.addAll(positions);
    }

    public void setRightsHoldings(List<QueryItem> rightsHoldings) {
        this.rightsHoldings.clear();
        this.rightsHoldings.addAll(rightsHoldings);
    }

    public void setOptionHoldings(List<PositionInfo> optionHoldings) {
        this.optionHoldings.clear();
        this.optionHoldings.addAll(optionHoldings);
    }

    /**
     * 构建通告列表
     *
     * @return 通知列表
     */
    public ArrayList<FlaggedText> buildNoticeList() {
        noticeItems.clear();
        /* 停牌提醒 START*/
        List<Notice> tpNotices = DataSupport.where("tp = ? ", "1").find(Notice.class);
        count = 0;
        // The header is added first and removed again if the loop adds no lines, so headers only
        // appear above at least one detail line.
        FlaggedText titleTp = new FlaggedText(true, "停牌提醒:", true);
        noticeItems.add(titleTp);
        for (Notice item : tpNotices) {
            String detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_all_tp), item.getName());
            // The third FlaggedText argument is whether the notice name contains 购. Every detail
            // line in this class computes it the same way.
            noticeItems.add(new FlaggedText(false, detail, item.getName().contains("购")));
            count++;
        }
        if (count == 0) {
            noticeItems.remove(titleTp);
        }
        /* 停牌提醒 END*/
        /* 除权调整 START*/
        List<Notice> cqNotices = DataSupport.where("cq = ? ", "1").find(Notice.class);
        count = 0;
        FlaggedText titleCq = new FlaggedText(true, "除权调整:", true);
        noticeItems.add(titleCq);
        for (Notice item : cqNotices) {
            String detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_all_cq), item.getName(), item.getData());
            noticeItems.add(new FlaggedText(false, detail, item.getName().contains("购")));
            count++;
        }
        if (count == 0) {
            noticeItems.remove(titleCq);
        }
        /* 除权调整 END*/
        /* 到期提醒 START*/
        List<Notice> xqNotices = DataSupport.where("xq = ? ", "1").find(Notice.class);
        count = 0;
        FlaggedText titleXq = new FlaggedText(true, "到期提醒:", true);
        noticeItems.add(titleXq);
        for (Notice item : xqNotices) {
            // Rows with no data value are skipped and not counted. saveXqNotices leaves data unset
            // when no date in the codes list matches the current month prefix.
            if (TextUtils.isEmpty(item.getData())) continue;
            // The first format argument joins the trimmed name, the code in parentheses and
            // characters 4 to 6 of currentDate.
            String detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_all_dq), item.getName().trim() + "(" + item.getCode() + ")" + currentDate.substring(4, 6), item.getData());
            noticeItems.add(new FlaggedText(false, detail.trim(), item.getName().contains("购")));
            count++;
        }
        if (count == 0) {
            noticeItems.remove(titleXq);
        }
        /* 到期提醒 END*/
        /* 新挂合约 START*/
        List<Notice> xgNotices = DataSupport.where("xg = ? ", "1").find(Notice.class);
        count = 0;
        FlaggedText titleXg = new FlaggedText(true, "新挂合约:", true);
        noticeItems.add(titleXg);
        for (Notice item : xgNotices) {
            String detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_all_xg), item.getName());
            noticeItems.add(new FlaggedText(false, detail, item.getName().contains("购")));
            count++;
        }
        if (count == 0) {
            noticeItems.remove(titleXg);
        }
        /* 新挂合约 END*/
        return noticeItems;
    }

    /**
     * 构建期权通告列表
     *
     * @return 通知列表
     */
    public ArrayList<FlaggedText> buildOptionNoticeList(Boolean isLogin) {
        // Starts from an empty list whatever the previous build left in it.
        this.noticeItems.clear();
        //未登陆:
        if (!isLogin) {
            // When not logged in, the list is just this header and a no-data line, and no database
            // access happens.
            FlaggedText title = new FlaggedText(true, "未登陆期权账号", true);
            this.noticeItems.add(title);
            this.noticeItems.add(new FlaggedText(false, "无数据", true));
        } else {
            // Every row is loaded once and matched in memory for all sections. Each matching
            // holding and notice pair adds one line, so duplicate holdings give duplicate lines.
            List<Notice> allNotices = DataSupport.findAll(Notice.class);
            /* 我的停牌期权 START*/
            count = 0;
            FlaggedText titleTp = new FlaggedText(true, "停牌期权:", true);
            this.noticeItems.add(titleTp);
            for (PositionInfo position : optionHoldings) {
                for (Notice notice : allNotices) {
                    if (TextUtils.equals(notice.getCode(), position.contractCode) && notice.getTp() == 1) {
                        addNoticeItem(notice, 1);
                        DebugLog.logError(notice.getYesterday() + "=========");
                        count++;
                    }
                }
            }
            if (count == 0) {
                this.noticeItems.remove(titleTp);
            }
            /* 除权调整 START*/
            count = 0;
            FlaggedText titleCq = new FlaggedText(true, "除权调整:", true);
            this.noticeItems.add(titleCq);
            for (PositionInfo position : optionHoldings) {
                for (Notice notice : allNotices) {
                    if (TextUtils.equals(notice.getCode(), position.contractCode) && notice.getCq() == 1) {
                        addNoticeItem(notice, 2);
                        count++;
                    }
                }
            }
            if (count == 0) {
                this.noticeItems.remove(titleCq);
            }
            /* 除权调整 END*/
            /* 备兑补足 START*/
            count = 0;
            // The tag passed to addNoticeItem chooses the text template. This section matches rows
            // the same way as the one above and passes tag 3.
            FlaggedText titleBd = new FlaggedText(true, "备兑补足提醒:", true);
            this.noticeItems.add(titleBd);
            for (PositionInfo position : optionHoldings) {
                for (Notice notice : allNotices) {
                    if (TextUtils.equals(notice.getCode(), position.contractCode) && notice.getCq() == 1) {
                        addNoticeItem(notice, 3);
                        count++;
                    }
                }
            }
            if (count == 0) {
                this.noticeItems.remove(titleBd);
            }
            /* 备兑补足 END*/
            /* 到期提醒 START*/
            count = 0;
            FlaggedText titleDq = new FlaggedText(true, "到期提醒:", true);
            this.noticeItems.add(titleDq);
            for (PositionInfo position : optionHoldings) {
                for (Notice notice : allNotices) {
                    if (TextUtils.equals(notice.getCode(), position.contractCode) && notice.getDq() == 1) {
                        addNoticeItem(notice, 5);
                        count++;
                    }
                }
            }
            // A footnote goes after the expiry lines and is removed together with the header when
            // nothing matched.
            FlaggedText endDq = new FlaggedText(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
            this.noticeItems.add(endDq);
            if (count == 0) {
                this.noticeItems.remove(titleDq);
                this.noticeItems.remove(endDq);
            }
            /* 到期提醒 END*/
            /* 行权提醒 START*/
            count = 0;
            FlaggedText titleXq = new FlaggedText(true, "行权提醒:", true);
            this.noticeItems.add(titleXq);
            for (QueryItem rightsHolding : rightsHoldings) {
                for (Notice notice : allNotices) {
                    if (TextUtils.equals(notice.getCode(), rightsHolding.contractCode)) {
                        addNoticeItem(notice, 4);
                        count++;
                    }
                }
            }
            if (count == 0) {
                this.noticeItems.remove(titleXq);
            }
            /* 行权提醒 END*/
            if (noticeItems.size() == 0) {
                this.noticeItems.add(new FlaggedText(false, "无相关数据", true));
            }
        }
        return noticeItems;
    }

    /**
     * Formats one detail line for a notice and appends it to noticeItems. Each tag from 0 to 4
     * always appends, with tag 0 giving an empty text. Tag 5 may return without appending
     * anything.
     */
    private void addNoticeItem(Notice notice, int tag) {
        String detail = "";
        switch (tag) {
            case 1:
                //期权停牌
                detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_tp), notice.getName());
                break;
            case 2:
                //期权除权调整
                detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_cqtz), notice.getName(), notice.getData());
                break;
            case 3:
                //期权除权补足
                if (DateUtils.getToday().equals(notice.getData()))
                    detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_bdbz), notice.getName());
                else
                    detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_cqbd), notice.getName(), notice.getData());
                break;
            case 4:
                //期权行权
                detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_xq), notice.getName());
                break;
            case 5:
                //期权到期
                if (positions == null || positions.size() == 0) {
                    return;
                }
                double yesterday = 0;
                double exercisePrice = 0;
                int flag = 0;
                // Notices with xq = 1 hold the previous close of the underlying security, keyed by
                // security code.
                List<Notice> xqNotices = DataSupport.where("xq = ? ", "1").find(Notice.class);
                // If several positions share the contract code, the last one wins. A code with no
                // match leaves yesterday, exercisePrice and flag at 0, which selects the call
                // branch with a 0 exercise price.
                for (OptionInfo position : positions) {
                    if (notice.getCode().equals(position.contractCode)) {
                        for (Notice noticeItem : xqNotices) {
                            if (noticeItem.getCode().equals(position.securityCode)) {
                                yesterday = noticeItem.getYesterday();
                            }
                        }
                        exercisePrice = position.exercisePrice;
                        flag = position.optionType;
                    }
                }
                //0 是认购,1 是认沽
                if (flag == 0) {
                    // Example: yesterday 2.75 and exercisePrice 2.5 give (0.25 / 2.5) * 100 =
                    // 10.0, so the first template is used. A result of exactly 0 falls to the last
                    // template.
                    if (calcChangePercent(yesterday, exercisePrice) >= 10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_1), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(yesterday, exercisePrice) > 0 && calcChangePercent(yesterday, exercisePrice) < 10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_2), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(yesterday, exercisePrice) < 0 && calcChangePercent(yesterday, exercisePrice) > -10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_3), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(yesterday, exercisePrice) <= -10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_4), notice.getName(), notice.getCode(), notice.getData());
                    } else {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_5), notice.getName(), notice.getCode(), notice.getData());
                    }
                } else if (flag == 1) {
                    // For type 1, with exercisePrice 2.5 and yesterday 2.75: (2.5 - 2.75) / 2.75 *
                    // 100 = -9.09..., which rounds to -9.1 and selects the third template.
                    if (calcChangePercent(exercisePrice, yesterday) >= 10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_1), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(exercisePrice, yesterday) > 0 && calcChangePercent(exercisePrice, yesterday) < 10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_2), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(exercisePrice, yesterday) < 0 && calcChangePercent(exercisePrice, yesterday) > -10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_3), notice.getName(), notice.getCode(), notice.getData());
                    } else if (calcChangePercent(exercisePrice, yesterday) < 0 && calcChangePercent(exercisePrice, yesterday) <= -10) {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_4), notice.getName(), notice.getCode(), notice.getData());
                    } else {
                        detail = String.format(context.getResources().getString(AppResources.StringResources.sqlite_my_szqc_5), notice.getName(), notice.getCode(), notice.getData());
                    }
                }
                break;
            case 0:
                break;
        }
        // detail can be empty here, for tag 0 or for an option type other than 0 or 1, and an
        // empty line is still added.
        noticeItems.add(new FlaggedText(false, detail, notice.getName().contains("购")));
    }

    /**
     * 计算实值/虚值计算百分数
     */
    private double calcChangePercent(double value, double pValue) {
        //相减后相比跌值 除以基数 比率⁄分母
        BigDecimal bigDecimal;
        // A zero base returns 0 instead of dividing, which the tag-5 branches treat as neither
        // above nor below the strike.
        if (pValue != 0)
            bigDecimal = new BigDecimal((value - pValue) / pValue * 100);
        else
            return 0D;
        // Rounding to one decimal happens before the threshold checks. For example, 3.3 against
        // 3.0 computes to 9.99999... but rounds to 10.0, so it reaches the 10 percent branch.
        double changePercent = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return changePercent;
    }

    /**
     * 保存26接口数据到数据库
     */
    private void saveXqNotices(List<StockQuoteItem> list) {
        // A null list leaves the table untouched and pendingSaveFlag still set.
        if (list != null) {
            // Replaces only the xq = 1 rows, leaving rows from saveImportantNotices alone, even
            // when the new list is empty.
            DataSupport.deleteAll(Notice.class, "xq = ?", "1");
            DebugLog.logInfo("deleteAll-------------->删除26的数据" + DataSupport.count(Notice.class));
            if (list.size() > 0) {
                // The first six characters of today's date form the prefix each candidate date
                // must contain.
                String dateYM = currentDate.substring(0, 6);
                for (StockQuoteItem item : list) {
                    if (item != null) {
                        Notice notice = new Notice();
                        notice.setName(item.stockName);
                        notice.setCode(item.stockCode);
                        notice.setYesterday(item.prevClose);
                        //获取期权到期日
                        Iterator iterator = item.codes.iterator();
                        while (iterator.hasNext()) {
                            // Each element of codes is cast to Integer and turned into a string.
                            // An element of another type throws ClassCastException.
                            String date = "" + (Integer) iterator.next();
                            if (date.contains(dateYM)) {
                                notice.setData(date);
                                break;
                            }
                        }
                        // xq = 1 marks the row as belonging to this save path, which is what both
                        // delete calls partition on.
                        notice.setXq(1);
                        notice.save();
                    }
                }
            }
            pendingSaveFlag = false;
        }
    }

    /**
     * 保存29接口数据到数据库 删除非26的数据
     */
    private void saveImportantNotices(List<StockInfo> list) {
        // The list must be non-null, since size() is called before any check.
        DebugLog.logInfo(TAG, "重要通告29返回数据长度===============>" + list.size());
        // Removes every row this path owns, all rows except xq = 1, before inserting the new
        // batch.
        DataSupport.deleteAll(Notice.class, "xq != ?", "1");
        DebugLog.logInfo("deleteAll-------------->删除不是26的数据" + DataSupport.count(Notice.class));
        if (list.size() > 0) {
            for (StockInfo item : list) {
                if (item != null) {
                    Notice notice = new Notice();
                    notice.setName(item.name);
                    notice.setCode(item.code);
                    notice.setXg(item.newListingFlag);
                    notice.setTp(item.suspensionFlag);
                    notice.setDq(item.expiryFlag);
                    notice.setCq(item.exRightsFlag);
                    // The notice date is stored as text, and buildNoticeList and addNoticeItem
                    // format it into the detail strings.
                    notice.setData("" + item.noticeDate);
                    notice.save();
                }
            }
        }
        // Cleared even when the list was empty, so an empty batch still wipes the non-xq rows.
        pendingImportantFlag = false;
        DebugLog.logInfo("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
    }

    /**
     * 开始数据同步.
     */
    public void startSyncThread() {
        // running is reset to true before starting, so a thread started after requestStop keeps
        // looping.
        running = true;
        // Each call starts another thread, and all of them share the same flags and lists.
        new NoticeSyncThread().start();
    }

    public void stopSyncAndNotify() {
        // The notify flag is set before running is cleared, so the exiting thread sees it and
        // posts the message.
        notifyOnStop = true;
        running = false;
    }

    public void requestStop() {
        // Stops the loop without notifying the handler, unless stopSyncAndNotify was called
        // earlier and set notifyOnStop.
        running = false;
    }

    /**
     * Takes ownership of the caller's list without copying it. The previous list object is cleared
     * first, which also empties it for anyone else holding it.
     */
    public void setPendingEntries(List<StockQuoteItem> list) {
        synchronized (this) {
            if (pendingEntries != null) {
                pendingEntries.clear();
            }
            pendingEntries = list;
            pendingSaveFlag = true;
        }
    }

    /**
     * Adds the batch to the pending list. It is only processed once a call passes flag true.
     */
    public void addPendingNotices(List<StockInfo> list, boolean flag) {
        synchronized (pendingNotices) {
            pendingNotices.addAll(list);
            if (flag) {
                pendingImportantFlag = true;
            }
        }
    }

    /**
     * 保存线程类
     */
    private class NoticeSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls without sleeping until running becomes false, checking both pending sources on
            // each pass.
            while (running) {
                // Holds the same monitor as setPendingEntries, so the list cannot be swapped while
                // it is being written to the table.
                synchronized (NoticeManager.this) {
                    if (pendingSaveFlag) {
                        if (pendingEntries != null && pendingEntries.size() > 0) {
                            DebugLog.logInfo("保存36接口数据");
                            saveXqNotices(pendingEntries);
                        }
                    }
                }
                // Saves and then clears under the same lock as addPendingNotices, so notices added
                // during a save are not lost or saved twice.
                synchronized (pendingNotices) {
                    if (pendingImportantFlag) {
                        if (pendingNotices.size() > 0) {
                            DebugLog.logInfo("重要通告接口数据");
                            saveImportantNotices(pendingNotices);
                            pendingNotices.clear();
                        }
                    }
                }
            }
            // Message 1000 goes out only after the loop exits and only when a handler was set.
            if (notifyOnStop && handler != null) {
                handler.sendEmptyMessage(1000);
            }
            // Any work still pending when the loop stops is dropped by clearing both flags.
            pendingImportantFlag = false;
            pendingSaveFlag = false;
        }
    }
}
