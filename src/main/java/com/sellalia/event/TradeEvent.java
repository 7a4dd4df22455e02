/*
 * Immutable event that carries one communication result to bus subscribers with the same fields a
 * Handler Message would hold, so a subscriber can read what, arg1, arg2 and obj as it would from
 * the Message.
 */
package com.sellalia.event;

import com.sellalia.utils.DebugLog;

/**
 * 通讯事件，由 ProtocolClient(type 0，行情) 和 TradeSocketClient(type 1，交易) 发到 EventBus，
 * 内容与发给 Handler 的 Message 相同：what = 结果码(100/101/102/106/204...)，
 * arg1 = 子类型(child)，arg2 = 主类型(main)，obj = 解析结果。
 */
public class TradeEvent {
    private static final String TAG = TradeEvent.class.getSimpleName();

    private final int type;   // 0 行情 1 交易
    private final int what;   // 结果码，Message.what
    private final int main;   // 主类型，Message.arg2
    private final int child;  // 子类型，Message.arg1
    private final Object obj; // 解析结果，Message.obj

    /**
     * Argument order is (type, what, main, child, obj), while getArg1 returns child and getArg2
     * returns main, matching Message.arg1 and Message.arg2.
     */
    public TradeEvent(int type, int what, int main, int child, Object obj) {
        this.type = type;
        this.what = what;
        this.main = main;
        this.child = child;
        this.obj = obj;
    }

    // ---- 事件类型 0 行情 1 交易 ----
    public int getType() {
        return type;
    }

    // ---- 结果码 (Message.what) ----
    public int getWhat() {
        return what;
    }

    // ---- 子类型 (Message.arg1) ----
    public int getArg1() {
        return child;
    }

    // ---- 主类型 (Message.arg2) ----
    public int getArg2() {
        return main;
    }

    // ---- 数据 (Message.obj) ----
    public Object getData() {
        return obj;
    }

    /**
     * 字段在构造时已定，无需再做准备；返回自身
     */
    public TradeEvent prepare() {
        return this;
    }

    public void logEvent() {
        DebugLog.logInfo(TAG, toString());
    }

    @Override
    public String toString() {
        // Logs only the codes, never the parsed object, e.g. "type:1 what:100 [146,232]".
        return "type:" + type + " what:" + what + " [" + main + "," + child + "]";
    }
}
