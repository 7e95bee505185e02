/*
 * Shows one order received as a serializable "goodsInfo" extra, filling labels from its getters.
 * The integer "MyIntentAction" code chooses a single action button, either pay or confirm receipt.
 * Tapping the order image or title opens GoodsDetails for the order's goods id. Both actions post
 * the order id as JSON to a URL built from string resources plus a token query parameter, after
 * registering a response callback with GlobalHelper. For payment, the response's data object
 * becomes a payment request sent through the SDK.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.entity.OrderItemInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class OrderDetail extends Activity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate before updateView runs; every display and request method
     * expects it to be non-null.
     */
    private OrderItemInfo orderItem;
    /**
     * Created in goPayment and used later by orderPaymentReq when the server answers; it stays
     * null until payment is first started.
     */
    private IWXAPI api;
    /**
     * Drives both the button label in updateView and the action in onClick, so the button always
     * does what its label says.
     */
    private int actionId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.order_detail);
        // initView only sets titles and listeners, so it can run before the extras are read;
        // updateView has to wait for both extras.
        initView();
        orderItem = (OrderItemInfo)getIntent().getSerializableExtra("goodsInfo");
        // Throws if the intent has no extras bundle, because getExtras() then returns null.
        actionId = getIntent().getExtras().getInt("MyIntentAction");
        updateView();
        super.onCreate(savedInstanceState);
    }
    private void initView(){

        // 设置标题栏
        TextView btnBack = (TextView) findViewById(R.id.title_bar_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("");
        btnBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title_bar_title);
        tvTitle.setText("订单");


        TextView goods_title = (TextView) findViewById(R.id.order_title);
        goods_title.setOnClickListener(this);


        ImageView goods_image = (ImageView) findViewById(R.id.order_icon);

        goods_image.setOnClickListener(this);

    }


    /**
     * Names and phones equal to the literal string "null" show as 未填写; the phone getters are also
     * checked for a Java null before that comparison.
     */
    private void updateView(){

        TextView order_state = (TextView) findViewById(R.id.order_state_detail);
        order_state.setText(orderItem.getOrderState());

        TextView tvOrderTitle = (TextView) findViewById(R.id.order_title);
        tvOrderTitle.setText(orderItem.getOrderTitle());

        GlobalHelper.setUpImage(this, orderItem.getOrderIcon(), R.id.order_icon);

        TextView tvPrice = (TextView) findViewById(R.id.order_price);
        tvPrice.setText(orderItem.getOrderAmount());

        TextView tvBuyer = (TextView) findViewById(R.id.order_name);
        tvBuyer.setText((orderItem.getOrderBuyer().equals("null")?"未填写":orderItem.getOrderBuyer()));

        TextView tvBuyerPhone = (TextView) findViewById(R.id.order_phone);
        tvBuyerPhone.setText("电话：" + ((orderItem.getOrderBuyerPhone() != null && !orderItem.getOrderBuyerPhone().equals("null"))? orderItem.getOrderBuyerPhone() : "未填写"));

        TextView tvAddress = (TextView) findViewById(R.id.order_address_detail);
        tvAddress.setText(orderItem.getOrderRecepAddress());

        TextView tvSeller = (TextView) findViewById(R.id.order_nick_name);

        // Seller name and phone share one label with fixed spacing; for example, seller "A" with
        // phone "null" shows "A            电话：未填写".
        tvSeller.setText((orderItem.getOrderSeller().equals("null")?"未填写":orderItem.getOrderSeller()) + "            电话：" +
                   ((orderItem.getOrderSellerPhone()!=null && !orderItem.getOrderSellerPhone().equals("null"))? orderItem.getOrderSellerPhone() : "未填写" ));

        TextView tvOrderCode = (TextView) findViewById(R.id.order_code_num);
        tvOrderCode.setText(orderItem.getOrderCode());

        TextView tvExchangeCode = (TextView) findViewById(R.id.order_exchange_num);
        tvExchangeCode.setText(orderItem.getOrderExchangeCode());

        TextView tv = (TextView) findViewById(R.id.order_exchange_time);

        // The states 待发货, 待收货 and 已完成 show the pay time under 成交时间; any other state shows the
        // order timestamp under 下单时间.
        if(orderItem.getOrderState().equals("待发货") || orderItem.getOrderState().equals("待收货") || orderItem.getOrderState().equals("已完成"))
        {
            tv.setText("成交时间");
            TextView tvDate = (TextView) findViewById(R.id.order_exchange_date);
            tvDate.setText(orderItem.getOrderPayTime());
        }
        else
        {
            tv.setText("下单时间");
            // tv is reused for the date and then the button view, so each label's text is set
            // before tv is reassigned.
            tv = (TextView) findViewById(R.id.order_exchange_date);
            tv.setText(orderItem.getOrderTimeStamp());
        }
        tv = (TextView) findViewById(R.id.order_exchange_state);

        // ORDER_STATUS_PAYMENT shows a pay button, ORDER_STATUS_RECEPTING a confirm-receipt button;
        // any other code hides the button.
        if(actionId == IntentActionInfo.ORDER_STATUS_PAYMENT)
        {
            tv.setOnClickListener(this);
            tv.setText("立即付款");
        }
        else if(actionId == IntentActionInfo.ORDER_STATUS_RECEPTING)
        {
            tv.setOnClickListener(this);
            tv.setText("确认收货");
        }
        else if(actionId == IntentActionInfo.ORDER_STATUS_DELIVERYING)
        {
            tv.setVisibility(View.INVISIBLE);
        }
        else
        {
            tv.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Registers the response callback before sending; success and failure responses are only
     * printed, and the displayed order is not changed.
     */
    private void confirmReception(){

        setCallback();

        String API = this.getString(R.string.base_url) + this.getString(R.string.confirm_delivery_url);
        // The token travels in the query string, while the JSON body carries only the order id.
        API = API + "?token=" + GlobalHelper.getServerToken(this);

        try {
            JSONObject orderInfoList = new JSONObject();
            orderInfoList.put("id",orderItem.getOrderId());
            GlobalHelper.httpServer(this, API, orderInfoList);
        } catch (Exception e) {
            // JSON or request errors are printed, and the method returns normally.
            System.out.println(e.toString());
        }

    }


    private void setCallback(){
        GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
            @Override
            public void onRespSuccess(JSONObject jsonObject) {
                try {
                    System.out.println("goods delivery response : " + jsonObject.toString());
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }

            @Override
            public void onRespFail(JSONObject jsonObject) {
                try {
                    System.out.println("goods delivery failure info is: " + jsonObject.toString());
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // The image and title share one case. The action button runs confirm or pay according to
        // actionId, and its listener is set only for those two codes.
        switch(v.getId()){

            case R.id.order_icon:
            case R.id.order_title:
                GlobalHelper.skipIntoGoodsActivity(this, GoodsDetails.class, IntentActionInfo.ACTIONINFO_NONE, orderItem.getGoodsId());
                break;

            case R.id.order_exchange_state:
                if(actionId == IntentActionInfo.ORDER_STATUS_RECEPTING)
                    confirmReception();
                else if(actionId == IntentActionInfo.ORDER_STATUS_PAYMENT)
                    goPayment();
                break;

            case R.id.title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * api is created and the callback registered before the request goes out, because the success
     * handler calls orderPaymentReq, which uses api; a failed response does nothing.
     */
    private void goPayment(){

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
            @Override
            public void onRespSuccess(JSONObject jsonObject) {
                try {
                    System.out.println(jsonObject.toString());
                    // The payment fields are read from the response's "data" object; if that
                    // object is missing, getJSONObject throws and the exception is printed.
                    orderPaymentReq(jsonObject.getJSONObject("data"));
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }

            @Override
            public void onRespFail(JSONObject jsonObject) {
            }

        });

        String API = this.getString(R.string.base_url) + this.getString(R.string.get_payment_url);
        API = API + "?token=" + GlobalHelper.getServerToken(this);

        try {
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("id",orderItem.getOrderId());
            GlobalHelper.httpServer(this, API, paymentInfo);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Copies the server's signed payment fields into a PayReq under their exact JSON keys
     * (partnerid, prepayid, noncestr, timestamp, package, sign). If any key is missing, getString
     * throws before sendReq is reached, so no partial request is sent.
     */
    private void orderPaymentReq(JSONObject jobj){

        PayReq req = new PayReq();

        try {
            // Uses the same literal app id that goPayment passed to createWXAPI when building api.
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = jobj.getString("partnerid");
            req.prepayId = jobj.getString("prepayid");
            req.nonceStr = jobj.getString("noncestr");
            req.timeStamp = jobj.getString("timestamp");
            req.packageValue = jobj.getString("package");
            req.sign = jobj.getString("sign");
            api.sendReq(req);
        }
        catch(Exception e){
            System.out.println(e.toString());
        }
    }

    @Override
    protected void onResume() {
        // Paired with onPageEnd and onPause in onPause under the page name "OrderDetail".
        MobclickAgent.onPageStart("OrderDetail");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("OrderDetail");
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
