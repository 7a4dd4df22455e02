/*
 * Configures the QlMobileApp singleton once at process start. It picks a server switch mode and
 * sets it before init, then turns logging off and the SDK interface on.
 */
package com.calririx.sdk;

import android.support.multidex.MultiDexApplication;

import com.sellalia.app.QlMobileApp;

public class QqbApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		int mode =0;
		// Each comparison uses fixed literals, so only the second branch matches and mode is
		// always 1 at run time.
		if("zs".equals("fz")){
			mode=2;
		}else if("fz".equals("fz")){
			mode=1;
		}else if("test".equals("fz")){
			mode=0;
		}

		QlMobileApp.getInstance().setServerSwitchMode(mode);
		QlMobileApp.getInstance().init(this);
		QlMobileApp.getInstance().IsPrintLog(false);  //是否输出日志
		QlMobileApp.getInstance().SetOpenSdk(true);   //开启SDK接口
	}
}
