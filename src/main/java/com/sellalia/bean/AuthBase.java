package com.sellalia.bean;

import java.io.Serializable;

public class AuthBase implements Serializable {
    /**
     * Both fields are inherited by TransferInfo and BankDataInfo.
     */
    public String token;  // 会话验证  token
    public String sessionId;//会话验证的session id
}
