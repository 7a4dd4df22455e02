/*
 * Fills one basicInfo record and a shareholder list from RecordTable packets, then looks up
 * shareholder accounts by index. parseDetail reads a single row, and parseShareholders rebuilds
 * the list from every row, so getShareholderAccount reflects only the latest shareholder parse.
 * basicInfo and shareholders are final and created once, so references a caller holds stay valid
 * across parses.
 */
package com.sellalia.bean;

import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import java.util.ArrayList;
import java.util.List;

public class ShareholderResponse {
    public final ResponseDetail basicInfo = new ResponseDetail();
    public final List<ShareholderEntry> shareholders = new ArrayList<>();

    public void parseDetail(RecordTable packet) {
        // Only the first row is read. Each field is fetched by a fixed column id, and
        // ResponseDetail fields not read here, such as branchName or tradePassword, keep whatever
        // they already held.
        packet.moveToFirst();
        basicInfo.fundAccount = packet.getString(0x01);
        basicInfo.customerName = packet.getString(0x17);
        basicInfo.phone = packet.getString(0x04);
        basicInfo.accountType = packet.getInt(0x22);
        basicInfo.openDate = packet.getInt(0x23);
        basicInfo.sessionKey = packet.getString(0x32);
        basicInfo.email = packet.getString(0x15);
        basicInfo.idNumber = packet.getString(0x38);
        basicInfo.postcode = packet.getString(0x3B);
        basicInfo.mobile = packet.getString(0x39);
        basicInfo.fax = packet.getString(0x3A);
        basicInfo.remark = packet.getString(0x56);
    }

    public void parseShareholders(RecordTable packet) {
        // Clearing first makes each call replace the list instead of appending to it. A row count
        // of 0 leaves the list empty.
        this.shareholders.clear();
        int count = packet.getRowCount();
        DebugLog.logDebug("TAG"," ----- num = "+count);
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);

            ShareholderEntry entry = new ShareholderEntry();
            entry.shareholderName = packet.getString(0x05);
            entry.index = packet.getInt(0x07);
            entry.status = packet.getInt(0x06);
            DebugLog.logInfo("股东:", entry.shareholderName+"");
            this.shareholders.add(entry);
        }
    }

    /**
     * Scans the list in order and returns the first entry whose index matches, so when two rows
     * share an index the earlier row wins. No match returns an empty string, not null.
     */
    public String getShareholderAccount(int index) {
        for (ShareholderEntry entry : shareholders) {
            if (index == entry.index) {
                return entry.shareholderName;
            }
        }
        return "";
    }

    /**
     * The inner classes are non-static, so each instance needs an enclosing ShareholderResponse.
     */
    public class ResponseDetail {
        public String fundAccount;
        public String customerName;
        public String branchName;
        public String address;
        public String phone;
        public String email;
        public String idNumber;
        public String postcode;
        public String mobile;
        public String fax;
        public String remark;
        public int riskLevel;
        public int accountStatus;
        public int accountType;
        public int openDate;
        public String sessionKey;
        public String tradePassword;// 交易密码
        public int authType;// 安全方式
        public String authCode;// 认证口令
        public String commPassword;// 通讯密码
        public String clientId;// 客户号
        public String needModifyPwd;// "1": 需修改密码
    }

    public class ShareholderEntry {
        public int status;// 账户状态
        public int index;// 位置
        public String shareholderName;// 股东账户
    }
}
