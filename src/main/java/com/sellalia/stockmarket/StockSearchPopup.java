/*
 * Shows a full-screen search popup with its own stock keyboard and sends the typed text as a
 * search request no more than once per half second. Key presses append to inputBuffer and copy it
 * into searchEdit. The text watcher only raises the needRequest flag, and SearchRequestThread
 * polls that flag every 500 ms, sends requestCmd19 with the current text and clears it. Replies
 * reach the handler registered on app.mHqNet as message 100, and their positions are copied into
 * searchResults for the list. One shared instance is kept: each getInstance call rebinds it to the
 * new app, context and anchor and rebuilds all views. Dismissing the popup ends the polling
 * thread.
 */
package com.sellalia.stockmarket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索股票弹框
 * 
 */
public class StockSearchPopup {

	public static final String TAG = StockSearchPopup.class.getSimpleName();

	private QlMobileApp app;
	private Context context;
	@SuppressLint("StaticFieldLeak")
	private static StockSearchPopup instance = null;
	private View searchView;
	private PopupWindow popupWindow;
	private View anchorView;

	private List<Map<String, String>> searchResults;
	private SimpleAdapter resultAdapter;
	// 键盘
	private EditText searchEdit;//搜索的股票
	/**
	 * Mirror of the text in searchEdit; every key handler edits this buffer first and then copies
	 * it into the field.
	 */
	private StringBuffer inputBuffer;//键盘，输入的股票
	private View keyboardView;//键盘view
	/**
	 * Checked before a key's text is appended, so a multi-character key can pass it: 7 characters
	 * plus "600" gives 10.
	 */
	private final int maxInputLength = 8;//最大字符长度

	/**
	 * Starts true, so the first poll sends a request with whatever text is present, even an empty
	 * field.
	 */
	private boolean needRequest = true;
	private boolean stopped = false;
	/**
	 * volatile so the polling thread sees the null written by the dismiss listener and leaves its
	 * loop.
	 */
	private volatile SearchRequestThread requestThread;

	private StockSearchPopup(QlMobileApp app, Context context, Handler handler,
							 View anchorView) {
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;

		init();
	}

	/**
	 * Every call after the first re-runs init, which inflates new views and a new PopupWindow, so
	 * references to the earlier views stop being updated.
	 */
	public static StockSearchPopup getInstance(QlMobileApp app, Context context,
											   Handler handler, View anchorView) {
		if (instance == null) {
			instance = new StockSearchPopup(app, context, handler, anchorView);
		} else {
			instance.reinit(app, context, handler, anchorView);
		}
		return instance;
	}

	/**
	 * A null or empty reply leaves the previous results on screen instead of clearing them.
	 */
	private void showResults(List<StockInfo> lists) {
		if (lists != null && lists.size() > 0) {
			searchResults.clear();
			for (StockInfo item : lists) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", item.code);
				map.put("name", item.name);
				searchResults.add(map);
			}
			resultAdapter.notifyDataSetChanged();
		}
	}

	private void reinit(QlMobileApp app, Context context, Handler handler,
						View anchorView) {
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;

		init();
	}

	public void show() {
		//顶部显示股票搜索popup
		popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
	}

	private void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	//接收搜索结果
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 100 carries a PositionList whose positions are the matching stocks.
				case 100: {
					PositionList poslist = ((PositionList) msg.obj);
					showResults(poslist.positions);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void onItemSelected(int position) {
	}

	// 初始化搜索股票弹框
	private void init() {
		//注册handler对象
		app.mHqNet.setHandler(handler);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater == null) {
			Log.d(TAG, "init: layoutInflater is empty");
			return;
		}

		//获取布局ViewGroup
		searchView = layoutInflater.inflate(LayoutResources.ql_activity_pop_search,
				new LinearLayout(context),
				false);
		//全屏弹框
		popupWindow = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				DrawableBackgroundResources.bg_popwindow));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dropping the reference ends the running thread and lets the next init start a
				// new SearchRequestThread.
				requestThread = null;
			}
		});

		//初始化搜索股票list
		ListView lvResult = (ListView) searchView
				.findViewById(ViewIdResources.searchlist);
		searchResults = new ArrayList<Map<String, String>>();
		// Each result map's "code" and "name" values are bound to the code and name views of a
		// list item.
		resultAdapter = new SimpleAdapter(
				context,
				searchResults,
				LayoutResources.ql_item_search_list_item,
				new String[] { "code", "name" },
				new int[] { ViewIdResources.code, ViewIdResources.name });
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				onItemSelected(position);
			}
		});

		//初始化键盘
		initKeyboard();
		searchEdit = (EditText) searchView.findViewById(ViewIdResources.search_edit);
		// TYPE_NULL keeps the system keyboard from opening, leaving input to the custom keyboard.
		searchEdit.setInputType(InputType.TYPE_NULL);//不弹出系统键盘
		//搜索框触摸事件
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
				// Any touch on the field reveals the custom keyboard if it is hidden.
				if(keyboardView.getVisibility() == View.GONE) {
					keyboardView.setVisibility(View.VISIBLE);
				}

				//删除按钮事件
				final Drawable delICon = searchEdit.getCompoundDrawables()[2];
				if (delICon != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
				    // True when the touch lifts over the right-hand compound drawable; for width
				    // 600, right padding 20 and icon width 40, any x above 540 clears the input.
				    if (motionEvent.getX() > searchEdit.getWidth() - searchEdit.getPaddingRight() - delICon.getIntrinsicWidth()) {//X轴上点击
						//清空输入
                        searchEdit.setText("");
                        // Reset together with the field so later key presses start from an empty
                        // buffer.
                        inputBuffer = new StringBuffer();
                    }
                }
				if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
                // Returning false lets the EditText handle the touch normally after this listener.
                return false;
            }
        });
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txt = s.toString();
				DebugLog.logInfo("SearchWnd", "key = " + txt);
				// setText puts the cursor at the start, so it is moved back to the end after each
				// change.
				searchEdit.setSelection(txt.length());
				// Only flags the change; the polling thread sends the request, so quick typing
				// yields at most one request per 500 ms.
				onInputChanged();
			}
		});

		TextView cancel = (TextView) searchView.findViewById(ViewIdResources.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//清除popupview
				dismiss();
			}
		});

		// Reused across re-initialisations while a thread is still running; a new one starts only
		// after a dismiss has cleared the field.
		if (requestThread == null) {
			requestThread = new SearchRequestThread();
			requestThread.start();
		}
	}

	/*初始化股票键盘*/
	@SuppressLint("CutPasteId")
	private void initKeyboard() {
		keyboardView = (View) searchView.findViewById(ViewIdResources.own_keyboard);
		inputBuffer = new StringBuffer();
		Button button0 = (Button) searchView.findViewById(ViewIdResources.btn_0);
		Button button1 = (Button) searchView.findViewById(ViewIdResources.btn_1);
		Button button2 = (Button) searchView.findViewById(ViewIdResources.btn_2);
		Button button3 = (Button) searchView.findViewById((ViewIdResources.btn_3));
		Button button4 = (Button) searchView.findViewById(ViewIdResources.btn_4);
		Button button5 = (Button) searchView.findViewById(ViewIdResources.btn_5);
		Button button6 = (Button) searchView.findViewById(ViewIdResources.btn_6);
		Button button7 = (Button) searchView.findViewById(ViewIdResources.btn_7);
		Button button8 = (Button) searchView.findViewById(ViewIdResources.btn_8);
		Button button9 = (Button) searchView.findViewById(ViewIdResources.btn_9);
		Button buttonDot = new Button(context);
		Button button600 = (Button) searchView.findViewById(ViewIdResources.btn_600);
		Button button601 = (Button) searchView.findViewById(ViewIdResources.btn_601);
		Button button000 = (Button) searchView.findViewById(ViewIdResources.btn_000);
		Button button002 = (Button) searchView.findViewById(ViewIdResources.btn_002);
		Button button300 = (Button) searchView.findViewById(ViewIdResources.btn_300);

		Button buttonA = (Button) searchView.findViewById(ViewIdResources.btn_A);
		Button buttonB = (Button) searchView.findViewById(ViewIdResources.btn_B);
		Button buttonC = (Button) searchView.findViewById(ViewIdResources.btn_C);
		Button buttonD = (Button) searchView.findViewById(ViewIdResources.btn_D);
		Button buttonE = (Button) searchView.findViewById(ViewIdResources.btn_E);
		Button buttonF = (Button) searchView.findViewById(ViewIdResources.btn_F);
		Button buttonG = (Button) searchView.findViewById(ViewIdResources.btn_G);
		Button buttonH = (Button) searchView.findViewById(ViewIdResources.btn_H);
		Button buttonI = (Button) searchView.findViewById(ViewIdResources.btn_I);
		Button buttonJ = (Button) searchView.findViewById(ViewIdResources.btn_J);
		Button buttonK = (Button) searchView.findViewById(ViewIdResources.btn_K);
		Button buttonL = (Button) searchView.findViewById(ViewIdResources.btn_L);
		Button buttonM = (Button) searchView.findViewById(ViewIdResources.btn_M);
		Button buttonN = (Button) searchView.findViewById(ViewIdResources.btn_N);
		Button buttonO = (Button) searchView.findViewById(ViewIdResources.btn_O);
		Button buttonP = (Button) searchView.findViewById(ViewIdResources.btn_P);
		Button buttonQ = (Button) searchView.findViewById(ViewIdResources.btn_Q);
		Button buttonR = (Button) searchView.findViewById(ViewIdResources.btn_R);
		Button buttonS = (Button) searchView.findViewById(ViewIdResources.btn_S);
		Button buttonT = (Button) searchView.findViewById(ViewIdResources.btn_T);
		Button buttonU = (Button) searchView.findViewById(ViewIdResources.btn_U);
		Button buttonV = (Button) searchView.findViewById(ViewIdResources.btn_V);
		Button buttonW = (Button) searchView.findViewById(ViewIdResources.btn_W);
		Button buttonX = (Button) searchView.findViewById(ViewIdResources.btn_X);
		Button buttonY = (Button) searchView.findViewById(ViewIdResources.btn_Y);
		Button buttonZ = (Button) searchView.findViewById(ViewIdResources.btn_Z);

		Button[] keys = {
				button0, button1, button2, button3, button4, button5,
				button6, button7, button8, button9, buttonDot,
				button600, button601, button000, button002, button300,
				buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG,
				buttonH, buttonI, buttonJ, buttonK, buttonL, buttonM, buttonN,
				buttonO, buttonP, buttonQ, buttonR, buttonS, buttonT, buttonU,
				buttonV, buttonW, buttonX, buttonY, buttonZ
		};

		for (Button button : keys) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inputBuffer.length() < maxInputLength) {
						// Appends the button's whole label, so shortcut keys such as "600" add
						// three characters at once.
						inputBuffer.append(((Button) v).getText().toString());
						searchEdit.setText(inputBuffer.toString());
					}
				}
			});
		}

		ImageButton del1 = (ImageButton) searchView.findViewById(ViewIdResources.btn_del_1);
		ImageButton del2 = (ImageButton) searchView.findViewById(ViewIdResources.btn_del_2);
		View.OnClickListener del = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes one character per press; pressing with an empty buffer does nothing.
				if (inputBuffer.length() > 0) {
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					searchEdit.setText(inputBuffer.toString());
				}
			}
		};
		del1.setOnClickListener(del);
		del2.setOnClickListener(del);

		//数字键盘与字母键盘
		final View tl_number = searchView.findViewById(ViewIdResources.tablelayout_number);
		final View tl_char = searchView.findViewById(ViewIdResources.tablelayout_char);
		//文字以ABC开头时切换到字母键盘
		final Button btn300 = (Button) searchView.findViewById(ViewIdResources.btn_300);
		// Replaces the append listener set in the loop above, because a view keeps only one click
		// listener; this key now only switches to the letter pad when its label starts with "ABC".
		btn300.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn300.getText().toString().startsWith("ABC")) {
					tl_number.setVisibility(View.GONE);
					tl_char.setVisibility(View.VISIBLE);
				}
			}
		});
		Button buttonTurn123 = (Button) searchView.findViewById(ViewIdResources.btn_turn123);
		buttonTurn123.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the number pad by swapping which of the two key tables is visible.
				tl_number.setVisibility(View.VISIBLE);
				tl_char.setVisibility(View.GONE);
			}
		});
	}

	private void onInputChanged() {
		needRequest = true;
	}

	private void sendRequest(String key) {
		DebugLog.logInfo("SearchWnd", "sendRequest--->key = " + key);
		QuoteRequests.requestCmd19(app.mHqNet, key);
	}

	private class SearchRequestThread extends Thread {
		@Override
		public void run() {
			// Runs on a background thread; each pass sleeps 500 ms and then sends at most one
			// request.
			while (!stopped && requestThread == this) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (needRequest) {
					DebugLog.logInfo("SearchWnd",
							"DelayRequestThread--->send request! txt = "
									+ searchEdit.getText().toString());
					// Sends the field's text as it is at send time, so only the latest text after
					// a burst of keys is searched.
					sendRequest(searchEdit.getText().toString());
					needRequest = false;
				}
			}
		}
	}
}
