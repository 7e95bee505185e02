/*
 * A modal dialog whose content comes from a layout id, with its buttons wired to one shared click
 * listener that hands the clicked view to the caller's OnCustomListener. The caller tells the
 * buttons apart by view id. Each public constructor chains to the private one, sets the listener,
 * loads the layout and then looks up views. The buttons it touches and the text it sets depend on
 * the layout id or mode. The listener is called without a null check, so callers must supply one.
 */
package com.telnevia.exchange.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ReturnCode4Refresh;

/**
 * 自定义弹出Dialog，点击返回键可关闭dialog
 */
public class CustomDialog extends Dialog {

	/**
	 * Set by every public constructor; onClickedView forwards each click to it.
	 */
	private OnCustomListener onCustomListener;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only applies the theme; each public constructor calls this first, then setContentView,
	 * because findViewById finds nothing before content is set.
	 */
	private CustomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
    
	/**
	 * 提示框初始化，带按钮
	 * LayoutId	加载的布局文件
	 * theme和默认的dialog从大小，坐标等方面有差异
	 * onCustomListener	按钮对应的接口
	 */
	public CustomDialog(Context context, int LayoutId, int theme,OnCustomListener onCustomListener) {
		this(context, theme);
		this.onCustomListener = onCustomListener;
		setContentView(LayoutId);
		Button mBtnCancel, mBtnConfirm;
		// The accusation layout uses accuse_* ids; any other layout must contain dialog_cancel and
		// dialog_confirm, or setOnClickListener throws NullPointerException.
		if(LayoutId == R.layout.accusation_layout){
			mBtnCancel = (Button) this.findViewById(R.id.accuse_cancel);
			mBtnCancel.setOnClickListener(onClickedView);
			mBtnConfirm = (Button) this.findViewById(R.id.accuse_confirm);
		}else{
			mBtnCancel = (Button) this.findViewById(R.id.dialog_cancel);
			mBtnCancel.setOnClickListener(onClickedView);
			mBtnConfirm = (Button) this.findViewById(R.id.dialog_confirm);
		}
        
		// Confirm is wired after the branch because both layouts have one.
		mBtnConfirm.setOnClickListener(onClickedView);	
	} 
	
	/**
	 * 提示框初始化，含有提示文字
	 */
	public CustomDialog(Context context, int LayoutId, int theme, String info,OnCustomListener onCustomListener) {
		this(context, theme);
		this.onCustomListener = onCustomListener;
		setContentView(LayoutId);
		Button mBtnCancel, mBtnConfirm;
		TextView mTextView;
	
		// Only the accusation layout is configured; any other layout is shown with no listeners
		// and without the info text.
		if(LayoutId == R.layout.accusation_layout){
			mBtnCancel = (Button) this.findViewById(R.id.accuse_cancel);
			mBtnCancel.setOnClickListener(onClickedView);		
			
			mBtnConfirm = (Button) this.findViewById(R.id.accuse_confirm);
			// The confirm label is replaced in code, and info fills accuse_desc.
			mBtnConfirm.setText("确认");
			mBtnConfirm.setOnClickListener(onClickedView);	
			
			mTextView = (TextView) this.findViewById(R.id.accuse_desc);
			mTextView.setText(info);
		}
	} 
	   
	/**
	 * 提示框初始化，带按钮
	 */
	public CustomDialog(Context context, int LayoutId, int theme,OnCustomListener onCustomListener,int mode) {
		this(context, theme);
		this.onCustomListener = onCustomListener;
		setContentView(LayoutId);
		Button mBtnCancel, mBtnConfirm;
		TextView mTextView;
		
		// An unmatched mode leaves the layout with no listeners attached. UPGRADEDIALOGNOTIFY and
		// NOUPGRADELATEST need dialog_title, dialog_desc, dialog_cancel and dialog_confirm in the
		// layout; UPGRADINGSHOW needs update_progress_title and update_cancelbtn.
		switch(mode){
		case ReturnCode4Refresh.UPGRADEDIALOGNOTIFY:
			mTextView = (TextView) findViewById(R.id.dialog_title);
			mTextView.setText(R.string.soft_update_title);
			// The title is hidden, so the text set just above is never shown.
			mTextView.setVisibility(View.GONE);
			mTextView = (TextView) findViewById(R.id.dialog_desc);
			mTextView.setText(R.string.soft_update_info);
			
			mBtnCancel = (Button) this.findViewById(R.id.dialog_cancel);
			mBtnCancel.setOnClickListener(onClickedView);
			mBtnCancel.setText(R.string.soft_update_later);			
			mBtnConfirm = (Button) this.findViewById(R.id.dialog_confirm);
			mBtnConfirm.setOnClickListener(onClickedView);	
			mBtnConfirm.setText(R.string.soft_update_updatebtn);
			break;
		// One button is left: cancel is relabelled as confirm and confirm is hidden, so the
		// listener sees a dialog_cancel click.
		case ReturnCode4Refresh.NOUPGRADELATEST:
			mTextView = (TextView) findViewById(R.id.dialog_title);
			mTextView.setVisibility(View.GONE);
			mTextView = (TextView) findViewById(R.id.dialog_desc);
			mTextView.setText(R.string.soft_update_no);
			
			mBtnCancel = (Button) this.findViewById(R.id.dialog_cancel);
			mBtnCancel.setOnClickListener(onClickedView);
			mBtnCancel.setText(R.string.confirm);		
			mBtnConfirm = (Button) this.findViewById(R.id.dialog_confirm);
			mBtnConfirm.setVisibility(View.GONE);			
			break;
	
		// The progress layout's title and cancel button are made visible, and only the cancel
		// button is wired.
		case ReturnCode4Refresh.UPGRADINGSHOW:
			mTextView = (TextView) findViewById(R.id.update_progress_title);
			mTextView.setVisibility(View.VISIBLE);	
			mBtnCancel = (Button) this.findViewById(R.id.update_cancelbtn);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnCancel.setOnClickListener(onClickedView);
			break;
		}
		
	}
	
    /**
     * Field initializers run inside the private constructor just after Dialog's constructor, so
     * this is already set when the public constructors attach it.
     */
    private android.view.View.OnClickListener onClickedView = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			onCustomListener.onClicked(v);
						
		}
    };
	
	public interface OnCustomListener{
		void onClicked(View v);
	}
	
}
