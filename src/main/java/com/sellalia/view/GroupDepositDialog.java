/*
 * Shows a confirmation dialog for one combination item: it fills its labels from the shared static
 * item and lets the user edit the order quantity before confirming. The caller calls newInstance
 * with the item, then setOnConfirmListener, then shows the fragment. onCreateView inflates the
 * layout and runs initViews, which must happen before the text watcher or onClick reads any view.
 * Typing recalculates the two margin figures. Confirm checks the quantity against the item's
 * maximum and then passes the text to the listener.
 */
package com.sellalia.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources;
import com.sellalia.bean.CombinationItem;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.StringUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupDepositDialog extends DialogFragment implements View.OnClickListener {
	private View view;
	
	/**
	 * This field is shared by every instance. Each newInstance call replaces it, and any
	 * instance's onDestroy outside a configuration change sets it to null.
	 */
	private static CombinationItem bean;
	//标题
	private TextView tv_title;
	//策略代码
	private TextView tv_cldm;
	//策略名称
	private TextView tv_clmc;
	//证券名称
	private TextView tv_zqmc;
	//合约代码
	private TextView tv_hydm;
	//操作类型
	private TextView tv_type;
	//可报数量
	private TextView tv_kbnum;
	//委托数量
	private EditText et_wtnum;
	private TextView tv_bzjsq;
	private TextView tv_bzjsf;
	//合约数量
	private TextView tv_hynum;
	
	/**
	 * These rows wrap the two margin figures and are set to GONE when the item lacks that margin,
	 * so they take no space.
	 */
	private LinearLayout line_bzjsq,line_bzjsf;
	
	private String wtNum;
	
	/**
	 * This stays null until setOnConfirmListener is called; with no listener, confirm only closes
	 * the dialog.
	 */
	private OnConfirmListener listener;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns a fresh dialog but stores the item in the static field, so creating a second dialog
	 * replaces the data that an already open one reads on its next text change or confirm.
	 */
	public static GroupDepositDialog newInstance(CombinationItem bean_) {
		GroupDepositDialog dialog = new GroupDepositDialog();
		bean = bean_;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉windows框
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 设置窗口背景透明
		view = inflater.inflate(AppResources.LayoutResources.ql_dialog_gropdeposit, container, false);
		initViews();
		return view;
	}

	private void initViews() {
		tv_title = (TextView) view.findViewById(AppResources.ViewIdResources.tv_title);
		tv_cldm = (TextView) view.findViewById(AppResources.ViewIdResources.tv_cldm);
		tv_clmc = (TextView) view.findViewById(AppResources.ViewIdResources.tv_clmc);
		tv_zqmc = (TextView) view.findViewById(AppResources.ViewIdResources.tv_zqmc);
		tv_hydm = (TextView) view.findViewById(AppResources.ViewIdResources.tv_hydm);
		tv_type = (TextView) view.findViewById(AppResources.ViewIdResources.tv_type);
		tv_kbnum = (TextView) view.findViewById(AppResources.ViewIdResources.tv_kbnum);
		et_wtnum = (EditText) view.findViewById(AppResources.ViewIdResources.et_wtnum);
		tv_bzjsq = (TextView) view.findViewById(AppResources.ViewIdResources.tv_bzjsq);
		tv_bzjsf = (TextView) view.findViewById(AppResources.ViewIdResources.tv_bzjsf);
		tv_hynum = (TextView) view.findViewById(AppResources.ViewIdResources.tv_hynum);
		
		line_bzjsq = (LinearLayout) view.findViewById(AppResources.ViewIdResources.line_bzjsq);
		line_bzjsf = (LinearLayout) view.findViewById(AppResources.ViewIdResources.line_bzjsf);
		
		// The starting margins are each rate times the full available quantity, which matches the
		// prefilled quantity below; after that the watcher recomputes them.
		tv_bzjsq.setText(DecimalUtils.multiplyFormatted(bean.combinedMargin, bean.maxQuantity, 2));
		tv_bzjsf.setText(DecimalUtils.multiplyFormatted(bean.releasedMargin, bean.maxQuantity, 2));
		// 设置委托数量
		et_wtnum.setText(bean.maxQuantity);
		// 可报数量
		tv_kbnum.setText(bean.maxQuantity);
		
		if(bean.hasCombinedMargin){
			line_bzjsq.setVisibility(View.VISIBLE);
		}else{
			line_bzjsq.setVisibility(View.GONE);
		}
		if(bean.hasReleasedMargin){
			line_bzjsf.setVisibility(View.VISIBLE);
		}else{
			line_bzjsf.setVisibility(View.GONE);
		}
		//操作类型
		if(bean.businessType == 45){//45组合合并
			tv_type.setText("组合合并");
			// Both branches apply the same title color; only the type label differs.
			tv_title.setTextColor(getResources().getColorStateList(AppResources.ColorResources.ql_price_up));
		}else{//转备兑
			tv_type.setText("转备兑");
			tv_title.setTextColor(getResources().getColorStateList(AppResources.ColorResources.ql_price_up));
		}
		//合约代码
		if(null != bean.secondLeg){//两条腿
			tv_hydm.setText(bean.firstLeg.code+","+bean.secondLeg.code);
			tv_hynum.setText("2");
		}else{//一条腿
			tv_hydm.setText(bean.firstLeg.code);
			tv_hynum.setText("1");
		}
		// 证券名称
		tv_zqmc.setText(bean.name);
		// 策略名称
		tv_clmc.setText(bean.typeName);
		// 策略代码
		tv_cldm.setText(bean.typeCode);
		// 设置标题
		tv_title.setText(bean.businessName);
		
		et_wtnum.setSelection(et_wtnum.getText().toString().trim().length());
		view.findViewById(AppResources.ViewIdResources.btn_cancel).setOnClickListener(this);
		view.findViewById(AppResources.ViewIdResources.btn_confirm).setOnClickListener(this);
		// The watcher is attached after the quantity is prefilled, so the prefill itself does not
		// trigger a margin recalculation.
		et_wtnum.addTextChangedListener(quantityWatcher);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.ViewIdResources.btn_cancel) {
			dismiss();
		} else if (id == AppResources.ViewIdResources.btn_confirm) {
			// Checks run in this order: empty, then unparsable or not above zero, then format and the upper
			// limit. Any failing check keeps the dialog open.
			if (StringUtils.isEmpty((CharSequence) et_wtnum.getText().toString())) {
				//"请输入委托数量"
				Toast.makeText(getContext(), "请输入委托数量" , 0).show();
				return;
			} else if (!isParsableNumber(et_wtnum.getText().toString()) || Double.parseDouble(et_wtnum.getText().toString()) <= 0) {
				//委托数量须大于0
				Toast.makeText(getContext(), "请输入正确的委托数量", 0).show();
				return;
			}
			// With no listener, or with text that Double.parseDouble accepts but isNumeric
			// rejects, the dialog closes without calling onConfirm.
			if ( null != listener  && isNumeric(et_wtnum.getText().toString())) {
				BigDecimal entrusted =new BigDecimal(et_wtnum.getText().toString());
				BigDecimal available =new BigDecimal(""+bean.maxQuantity);
				// The comparison is exact with BigDecimal. With 10 available, entering 12 gives a
				// negative compareTo, shows the toast and keeps the dialog open, while 10 or 10.0
				// passes.
				if(available.compareTo(entrusted) < 0){
					Toast.makeText(getContext(), "委托数量大于可报数量!" , 0).show();
					return;
				}
				wtNum =et_wtnum.getText().toString();
				listener.onConfirm(wtNum);
			}
			dismiss();
		}
	}

	private TextWatcher quantityWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text counts as 0, so clearing the field shows the margins for a zero quantity.
			// Text that fails isNumeric leaves the previous figures in place.
			String quantityString = s.toString();
			if (TextUtils.isEmpty(quantityString)) {
				quantityString = "0";
			}
			if (isNumeric(quantityString)) {
				tv_bzjsq.setText(DecimalUtils.multiplyFormatted(bean.combinedMargin, quantityString, 2));
				tv_bzjsf.setText(DecimalUtils.multiplyFormatted(bean.releasedMargin, quantityString, 2));
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared item once this dialog is destroyed, unless the activity is being
		// recreated for a configuration change and the dialog will be restored.
		if (getActivity() == null || !getActivity().isChangingConfigurations()) {
			bean = null;
		}
	}

	/**
	 * Receives the quantity exactly as typed, once it has passed the empty, positive and
	 * upper-limit checks in onClick.
	 */
	public interface OnConfirmListener {
		void onConfirm(String wtNum);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Accepts anything Double.parseDouble accepts, such as 1e2; the stricter isNumeric check in
	 * onClick decides whether the listener is called.
	 */
	private boolean isParsableNumber(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Matches one or more digits, optionally followed by one more character and further digits, so
	 * a leading sign as in -5 fails; the pattern is compiled on every call.
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[0-9]+(.[0-9]*)?$");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
}
