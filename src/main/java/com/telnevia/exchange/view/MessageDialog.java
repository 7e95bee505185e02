/*
 * A dialog with a text field whose confirm button hands the typed text back in one of two ways. If
 * a target TextView was given, the text is copied into it and the Handler, if any, gets what=1
 * with no payload. Otherwise the Handler gets what=1 with the text in msg.obj. Cancel blanks the
 * target with a single space, and both buttons dismiss.
 */
package com.telnevia.exchange.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;

public class MessageDialog extends Dialog{

	private Context mContext;
	private Handler mHandler;
	private TextView mEditText;
	
	public MessageDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public MessageDialog(Context context,Handler handler) {
		this(context);
		mHandler = handler;
		// With no target, confirm sends the text in msg.obj instead.
		mEditText = null;
	}
	
	public MessageDialog(Context context,Handler handler, TextView editText) {
		this(context);
		mHandler = handler;
		mEditText = editText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, which looks up its views.
		setContentView(R.layout.message_summary);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		final EditText editText = (EditText) findViewById(R.id.goods_summary);
		// The title bar is hidden and the message area shown.
		findViewById(R.id.title_bar_layout_id).setVisibility(View.GONE);
		findViewById(R.id.publish_message_id).setVisibility(View.VISIBLE);
		Button confirmBtn = (Button) findViewById(R.id.message_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target TextView decides the path: the text goes into the view, and the
				// message only signals completion.
				if(mEditText != null)
				{
					mEditText.setText(editText.getText().toString());
					if(mHandler != null)
					{
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}else{
					if(mHandler != null)
					{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = editText.getText().toString();
						mHandler.sendMessage(msg);
					}	
				}
				dismiss();
			}
		});
		
		Button cancelBtn = (Button) findViewById(R.id.message_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single space is written rather than an empty string; the Handler is not told.
				if(mEditText != null)
					mEditText.setText(" ");
				dismiss();		
			}
		});	
	}
	
}
