/*
 * Handler subclass built from a BaseActivity; its constructor and handleMessage bodies are both
 * empty.
 */
package com.sellalia.utils;

import android.os.Handler;
import android.os.Message;

import com.sellalia.activity.BaseActivity;

public class ActivityHandler extends Handler {
	public ActivityHandler(BaseActivity activity) {
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
