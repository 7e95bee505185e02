/*
 * Lists the user's cash withdrawals. onCreate sets the layout and wires the title bar, then
 * getRecord registers a response callback with GlobalHelper.setCallBack and afterwards asks
 * httpServer for the record URL, with an empty JSON body and the server token as a query
 * parameter. On success each element of the response's "list" becomes a GeneralInfo holding time,
 * amount and status name. setupAdapter then binds these to the ListView through
 * GeneralInfoListAdapter, using the row layout and view ids that enPackChannelData fills in.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.adapter.GeneralInfoListAdapter;
import com.telnevia.exchange.entity.GeneralInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GlobalHelper.CallbackFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class TakeCashRecord extends Activity{
	
	/**
	 * Stays null until a success response carries a non-empty list.
	 */
	private ArrayList<GeneralInfo>record;
	/**
	 * Index 0 holds the row layout and indexes 1 to 3 the view ids for time, amount and status.
	 */
	private int resourceId[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.take_cash_record);
		initView();
		getRecord();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("提现历史记录");
		titleView.setTextSize(16f);
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	private void getRecord() {
		
		CallbackFunction mCallbackFunction =new CallbackFunction() {
			
			@Override
			public void onRespSuccess(JSONObject response) {
				try {			
					System.out.println(response.toString());
					// A missing, null or empty "list" returns early without building an adapter,
					// so the ListView is left with no rows.
					if(response.isNull("list"))return;
					int totalNumber=response.getJSONArray("list").length();
					if(totalNumber<=0)return;
					record=new ArrayList<GeneralInfo>();
					for(int i=0;i<totalNumber;i++){
						GeneralInfo mGeneralInfo=new GeneralInfo();
						mGeneralInfo.infoMesc1 = response.getJSONArray("list").getJSONObject(i).getString("utime");
						// The amount arrives as a string in hundredths: "1250" parses to 1250.0,
						// divides to 12.5 and is shown as "￥12.5".
						mGeneralInfo.infoMesc2 = "￥"+Float.valueOf(response.getJSONArray("list").getJSONObject(i).getString("amount"))/100f;
						mGeneralInfo.infoMesc3 = response.getJSONArray("list").getJSONObject(i).getJSONObject("status").getString("name");
						record.add(mGeneralInfo);
					}
					setupAdapter();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		};
		GlobalHelper.setCallBack(mCallbackFunction);
		
		String mUrl = getString(R.string.base_url)+ getString(R.string.get_cash_record_url)+ "?token="+ GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();//无须参数

			GlobalHelper.httpServer(this, mUrl, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private void setupAdapter(){
		enPackChannelData();
		ListView mListView=(ListView) findViewById(R.id.cash_record_list);
		// The adapter is built only here, after a successful parse, so it never receives a null
		// record.
		GeneralInfoListAdapter mGeneralInfoListAdapter =new GeneralInfoListAdapter (TakeCashRecord.this, resourceId,record);
		mListView.setAdapter(mGeneralInfoListAdapter);
	}
	
	private void enPackChannelData(){
		resourceId=new int[4];
		resourceId[0]=R.layout.cash_withdraw_record;
		resourceId[1]=R.id.withdraw_time;
		resourceId[2]=R.id.withdraw_amout;
		resourceId[3]=R.id.withdraw_status;
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("CashWithdraw Record"); //统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("CashWithdraw Record"); 
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
