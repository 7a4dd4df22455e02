/*
 * Immutable event carrying an int type; QLLoginForAllActivity posts type 0 when leaving.
 */
package com.sellalia.login;

public class LoginEvent {

    private int type = 0;//默认为登录页面返回

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
