/*
 * Two-method callback that ZxManageAdapter's delete dialog uses for its confirm and cancel
 * choices.
 */
package com.sellalia.app;

public interface IClickCallBack {
    void onClickOk();

    void onClickCancel();
}
