/*
 * Contract query filter of byte and short criteria with a readable dump.
 */
package com.sellalia.bean;

public class ContractFilter {
    public byte marketCode;// 市场代码
    public byte direction; // 方向
    public byte virtualLevel; // 虚实度
    public byte expiryDate; // 到期日
    public byte activityLevel; // 活跃度
    public byte sortType; // 排序类别
    public short startPosition; // 起始位置
    public short requestCount; // 请求数量
    public String contractCode;// 合约代码
    public byte filterFlag;// 筛选标志

    @Override
    public String toString() {
        // Values print as signed decimals in label order, not declaration order; for example, a
        // marketCode byte of 1 with a null contractCode gives "code:null market:1" at the start.
        return "code:" + contractCode +
                " market:" + marketCode +
                " 方向:" + direction +
                " 到期日:" + expiryDate +
                " 虚实度:" + virtualLevel +
                " 活跃度:" + activityLevel +
                " 排序类别:" + sortType +
                " 起始位置:" + startPosition +
                " 请求数量:" + requestCount +
                " 筛选标志:" + filterFlag;
    }
}
