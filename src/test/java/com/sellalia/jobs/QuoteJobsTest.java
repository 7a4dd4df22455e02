package com.sellalia.jobs;

import android.widget.ListView;

import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {
	@org.greenrobot.eventbus.Subscribe
	public void onEvent(com.sellalia.event.TradeEvent e) {
		Object o = e.getData();
		if (o instanceof com.sellalia.bean.StockInfo) {
			com.sellalia.bean.StockInfo s = (com.sellalia.bean.StockInfo) o;
			System.out.println("EV " + e.getWhat() + "," + e.getArg1() + " code=[" + s.code + "] rt=" + s.requestType + " name=" + s.name + " now=" + s.nowPrice + " dec=" + s.decimals);
		}
	}

	static void dump(android.view.View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) sb.append(' ').append(((android.widget.TextView) v).getText());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void debug() throws Exception {
		AppDriver app = new AppDriver();
		QlMobileApp.getInstance().IsPrintLog(true);
		ShadowLog.stream = System.out;
		try {
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
			app.launch();
			app.pump(3000);
			System.out.println("XX " + app.screen());
			app.click("btn_toast_ok");
			app.pump(1000);
			ListView l = (ListView) app.view("lv_left");
			System.out.println("XX left count " + l.getAdapter().getCount() + " children " + l.getChildCount() + " h " + l.getHeight()+" vis "+l.isShown());
			System.out.println("XX " + app.screen());
			for (int i = 0; i < 3; i++) {
				android.view.View v = l.getAdapter().getView(i, null, l);
				StringBuilder sb = new StringBuilder("ROW" + i + ":");
				dump(v, sb);
				System.out.println(sb);
				v = ((ListView) app.view("lv_mid")).getAdapter().getView(i, null, l);
				sb = new StringBuilder("MID" + i + ":");
				dump(v, sb);
				System.out.println(sb);
			}
		} finally {
			app.close();
		}
	}
}
