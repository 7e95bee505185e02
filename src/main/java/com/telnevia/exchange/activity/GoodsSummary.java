/*
 * Shows a text screen whose title and content come from the launching intent: the integer under
 * "MyIntentAction" picks the title, and for the goods case the string under "GoodsSummaryInfo"
 * fills the edit field. The title-bar back control finishes the activity, and onResume and onPause
 * bracket the page with paired analytics calls under one page name.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.umeng.analytics.MobclickAgent;

public class GoodsSummary extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_summary);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView(){

        // 设置标题栏
        TextView btnBack = (TextView) findViewById(R.id.title_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.title_bar_title);
        // If the intent carries no extras bundle, getExtras() returns null and this call throws,
        // so every caller has to pass the action code.
        int actionId = this.getIntent().getExtras().getInt("MyIntentAction");

        switch(actionId){
            case IntentActionInfo.DETAILS_SUMMARY_GOODS:
                tvTitle.setText("简介");
                EditText mEditText = (EditText) findViewById(R.id.goods_summary);
                mEditText.setText(this.getIntent().getExtras().getString("GoodsSummaryInfo"));
                break;
            // The discount case sets only the title; the summary field keeps whatever the layout
            // gives it.
            case IntentActionInfo.DETAILS_SUMMARY_DISCOUNT:
                tvTitle.setText("活动细则");
                break;
            // An unmatched code, including the 0 that getInt returns for a missing key unless 0 is
            // one of the cases, leaves the title and field as laid out.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The name passed here matches the one given to onPageEnd in onPause, so start and end
        // pair up.
        MobclickAgent.onPageStart("GoodsSummary");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("GoodsSummary");
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
