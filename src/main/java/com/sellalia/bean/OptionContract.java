package com.sellalia.bean;

/**
 * 期权合约属性实体
 */
public class OptionContract {
    public byte marketCode;// 市场代码
    public String contractCode;// 合约代码
    public byte contractType;// 合约类型
    public byte statusFlag;// 状态标识
    /**
     * Defaults are 0, 99991231 and 200 until real contract data overwrites them.
     */
    public int position = 0;// 持仓量
    public int expiryDate = 99991231;// 到期日
    public short maxQuantity = 200;// 最大数量
}
