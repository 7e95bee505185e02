/*
 * Loads lists of goods or orders from the server, shows them in a ListView, and turns row taps and
 * adapter button messages into screen changes, calls, SMS and follow-up requests. A setup call
 * first fills the layout id table. It then installs a response callback with GlobalHelper and
 * posts a JSON request whose endpoint and fields depend on actionId, showFlag and data. The
 * callback parses the "list" array into goodsItems, and for bought or sold listings also into
 * orderItems, then builds a fresh adapter. Handler messages and item clicks index into those same
 * lists, so the lists must stay in step with the rows shown.
 */
package com.telnevia.exchange.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.OrderDetail;
import com.telnevia.exchange.activity.UserSend;
import com.telnevia.exchange.adapter.GoodsItemListAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.GoodsItemInfo;
import com.telnevia.exchange.entity.OrderItemInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItemManager
{
    /**
     * Activity used for resource strings, toasts, starting screens and building the adapter; every
     * request and callback reads from it.
     */
    private Activity mContext;
    private ListView mListView;
    /**
     * Layout and view id table filled by enPackGoodsDataResource; it must be set before
     * setupGoodsAdapter runs, or the adapter receives null.
     */
    private int[] resourceId;
    /**
     * Rows for the adapter; replaced by a new list on each parsed response and indexed by adapter
     * positions in clicks and handler messages.
     */
    private ArrayList<GoodsItemInfo> goodsItems;
    /**
     * Order rows kept parallel to goodsItems; created only when a bought or sold list is parsed,
     * so it stays null for plain product lists.
     */
    private ArrayList<OrderItemInfo> orderItems;
    /**
     * Display mode passed to the adapter. In this class, 1 shifts click positions by one and
     * selects another user's goods, 3 and 4 open order details, and 3 picks the seller's phone
     * over the buyer's.
     */
    private int showFlag;
    /**
     * Chooses the endpoint, the request fields and whether responses are read as orders; it stays
     * 0 when the three-argument constructor is used.
     */
    private int actionId;
    /**
     * Set once when the manager is built, so getCurrentDate reports that moment rather than the
     * time of each call.
     */
    private Date date = new Date();
    /**
     * Extra request values: depending on actionId, data[0] is a category id, another user's id or
     * a city, and data[1] is a search date; may be null.
     */
    private String[] data;
    // Handles button events posted by the list adapter; msg.arg1 is the item position
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            // The delete, edit and action cases only show a toast and change nothing. The other
            // cases read orderItems or goodsItems at msg.arg1, so the list for the current mode
            // must already be loaded.
            switch (msg.what)
            {
                case IntentActionInfo.EVENT_DELETE_CLICKED:
                    Toast.makeText(mContext,"Delete button cliked at position: "+msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case IntentActionInfo.EVENT_EDIT_CLICKED:
                    Toast.makeText(mContext,"Edit button cliked at position: "+msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case IntentActionInfo.EVENT_ACTION_CLICKED:
                    Toast.makeText(mContext,"goods-state 下架 button cliked at position: "+msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case IntentActionInfo.EVENT_SHORTMESSAGE_CLICKED:
                    // In showFlag 3 the other party is the seller, otherwise the buyer; the phone
                    // call case below makes the same choice.
                    GlobalHelper.sendSMS(mContext, showFlag==3?orderItems.get(msg.arg1).getOrderSellerPhone():orderItems.get(msg.arg1).getOrderBuyerPhone(), "Send Message !");
                    break;
                case IntentActionInfo.EVENT_PHONE_CLICKED:
                    GlobalHelper.cellphoneCall(mContext, showFlag==3?orderItems.get(msg.arg1).getOrderSellerPhone():orderItems.get(msg.arg1).getOrderBuyerPhone());
                    break;
                case IntentActionInfo.EVENT_STATE_CLICKED:
                    String orderId=(orderItems.get(msg.arg1)).getOrderId();
                    // The exchange flag is true only when the order's transport id was 1 in
                    // getOrderItemData. Those orders open the UserSend screen. Any other order is
                    // posted to the delivery endpoint at once through deliveryGoods, after a
                    // toast.
                    if((orderItems.get(msg.arg1)).isExchangeFlag())
                    {
                        GlobalHelper.skipIntoGoodsActivity(mContext, UserSend.class, IntentActionInfo.ACTIONINFO_NONE, orderId);
                    }
                    else
                    {
                        Toast.makeText(mContext,"买家选择的是线下交易，请直接联系买家发货!", Toast.LENGTH_LONG).show();
                        deliveryGoods(orderId);
                    }
                    break;
                case IntentActionInfo.EVENT_PAY_CLICKED:
                    // Kept apart from the field actionId, which still drives which endpoint
                    // the next reload uses.
                    int detailActionId;
                    // Maps the order's status name to the detail screen mode; any name other than
                    // the three listed opens query mode. The row click in setupGoodsAdapter uses
                    // the same mapping.
                    if((orderItems.get(msg.arg1)).getOrderState().equals("待收货"))
                    {
                        detailActionId=IntentActionInfo.ORDER_STATUS_RECEPTING;
                    }
                    else if((orderItems.get(msg.arg1)).getOrderState().equals("待发货"))
                    {
                        detailActionId=IntentActionInfo.ORDER_STATUS_DELIVERYING;
                    }
                    else if((orderItems.get(msg.arg1)).getOrderState().equals("待付款"))
                    {
                        detailActionId=IntentActionInfo.ORDER_STATUS_PAYMENT;
                    }
                    else
                    {
                        detailActionId=IntentActionInfo.ORDER_STATUS_QUERY;
                    }
                    GlobalHelper.skipIntoActivityWithSerializable(mContext,OrderDetail.class, detailActionId,orderItems.get(msg.arg1));
                    break;
                case IntentActionInfo.EVENT_NOPAY_CLICKED:
                    // Opens the detail in query mode whatever the order's state.
                    GlobalHelper.skipIntoActivityWithSerializable(mContext, OrderDetail.class, IntentActionInfo.ORDER_STATUS_QUERY,orderItems.get(msg.arg1));
                    break;
                case IntentActionInfo.EVENT_GOODS_TITLE_CLICKED:
                    GlobalHelper.skipIntoGoodsActivity(mContext, GoodsDetails.class, IntentActionInfo.ACTIONINFO_NONE, goodsItems.get(msg.arg1).getGoodsId());
                    break;
                case IntentActionInfo.EVENT_SHELF_SWITCH_CLICKED:
                    // Flips the local shelf label and posts the matching request; see
                    // goodsOffOnShelf.
                    goodsOffOnShelf(msg.arg1);
                    break;
                default:
                    break;
            }

        }
    };


    
    /**
     * Base constructor; actionId stays 0 and data stays null.
     */
    public GoodsItemManager(Activity mContext, ListView mListView,int flag) 
    {
        this.mContext = mContext;
        this.mListView = mListView;
        showFlag=flag;
    }
    /**
     * Adds actionId for listings that need no extra values; data stays null, so categories that
     * read data[0] without a check cannot be used with this form.
     */
    public GoodsItemManager(Activity mContext, ListView mListView,int flag,int actionId)
    {
        this(mContext,mListView,flag);
        this.actionId=actionId;
    }  
    /**
     * Required when actionId is CATEGORY_NOG or CATEGORY_CALENDA, or CATEGORY_USER_GOODS with
     * showFlag 1, since those paths read data without a null check.
     */
    public GoodsItemManager(Activity mContext, ListView mListView,int flag,int actionId,String[] data)
    {
        this(mContext,mListView,flag);
        this.actionId=actionId;
        this.data=data;
    }  
    /**
     * Search entry point. The id table is filled first because the response callback ends in
     * setupGoodsAdapter, which hands resourceId to the adapter.
     */
    public void setupSearchGoodsItem(String info)
    {
        enPackGoodsDataResource();
        getSearchGoodsListFromServer(info);
    }
    
    /**
     * Listing entry point with the same order of steps as setupSearchGoodsItem, but the endpoint
     * is chosen by actionId.
     */
    public void setupGoodsItem() 
    {
        enPackGoodsDataResource();
        getGoodsListFromServer();
    }

    private void getSearchGoodsListFromServer(String info)
    {
        
        // The callback is installed before the request is posted, so the list parser in
        // registerCallbackFunc is in place when the response arrives.
        registerCallbackFunc();
        try 
        {
            // The token travels as a query parameter, while the search fields go in the JSON body.
            String url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_product_search_url)+
                    "?token="+GlobalHelper.getServerToken(mContext);
            JSONObject infoList=new JSONObject();
            infoList.put("city",GlobalHelper.getAddressCity(mContext));
            infoList.put("key",info);
            // Argument 0 is stored under "lng" and argument 1 under "lat"; the listing request
            // below uses the same pairing.
            infoList.put("lng", GlobalHelper.getLocationLatLong(mContext, 0));
            infoList.put("lat", GlobalHelper.getLocationLatLong(mContext, 1));
            GlobalHelper.httpServer(mContext, url, infoList);
        } 
        catch (Exception e)
        { 
            // Any failure while building the request is only printed. No request is sent, because
            // httpServer is the last step in the try.
            System.out.println("GoodsItemManager send request to Server !" + e.toString()); 
        }
    }
    private void getGoodsListFromServer() 
    {
        registerCallbackFunc();
        try 
        {
            // The request is built in two stages: the if-chain picks the endpoint and base fields,
            // then the switch adds or overwrites fields by actionId. JSONObject.put replaces an
            // existing key, so the switch's value wins.
            JSONObject infoList=new JSONObject();
             String url="";
            if (actionId==IntentActionInfo.CATEGORY_USER_GOODS_IN)
            {
                url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_purchased_url)+
                        "?token="+GlobalHelper.getServerToken(mContext);
            }
            else if (actionId==IntentActionInfo.CATEGORY_USER_GOODS_OUT)
            {
                url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_sold_url)+
                        "?token="+GlobalHelper.getServerToken(mContext);
            }
            else if (actionId==IntentActionInfo.CATEGORY_USER_GOODS)
            {
                // showFlag 1 asks for another user's goods by the id in data[0]; other flags use
                // the transfer list endpoint with no extra fields.
                if(showFlag==1)
                {
                    url=mContext.getString(R.string.base_url)+mContext.getString(R.string.gete_thirduser_goods_url)+
                            "?token="+GlobalHelper.getServerToken(mContext);
                    // Throws when data is null; the exception is caught below and no request is
                    // sent.
                    infoList.put("id", data[0]);
                    
                }
                else 
                {
                     url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_goods_transfer_list_url)+
                                "?token="+GlobalHelper.getServerToken(mContext);
                }
            }
            else if (actionId==IntentActionInfo.CATEGORY_USER_FAVORITE)
            {
                url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_goods_favorite_list_url)+
                        "?token="+GlobalHelper.getServerToken(mContext);
                      infoList.put("lng", GlobalHelper.getLocationLatLong(mContext, 0));
                      infoList.put("lat", GlobalHelper.getLocationLatLong(mContext, 1));
            }
            else if(actionId==IntentActionInfo.CATEGORY_CALENDA)
            {
                url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_goods_by_date)+
                        "?token="+GlobalHelper.getServerToken(mContext);
            }
            else
            {
                // Default listing: nearby goods in the given city with sameCity true and orderBy
                // 4, which the switch may change.
                url=mContext.getString(R.string.base_url)+mContext.getString(R.string.get_goods_qurey_list_url)+
                        "?token="+GlobalHelper.getServerToken(mContext);
                    infoList.put("lng", GlobalHelper.getLocationLatLong(mContext, 0));
                    infoList.put("lat", GlobalHelper.getLocationLatLong(mContext, 1));
                    infoList.put("city",GlobalHelper.getAddressCity(mContext));
                    infoList.put("orderBy", 4);
                    infoList.put("sameCity", true);
            }
            // Example for CATEGORY_1000MI: the branch above sets sameCity true and orderBy 4, then
            // this case sets sameCity false and distance 1000, leaving orderBy 4. For
            // CATEGORY_PRICE the same base ends with orderBy 3.
            switch (actionId)
            {
                case IntentActionInfo.CATEGORY_NOG:
                    // Unlike the other category cases, CATEGORY_NOG reads data[0] without a null
                    // check.
                    infoList.put("categoryId", data[0]);
                    break;
                case IntentActionInfo.CATEGORY_ALL:
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_DIS:
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_SAMECITY:
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_1000MI:
                    infoList.put("sameCity", false);
                    infoList.put("distance", 1000);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_5000MI:
                    infoList.put("sameCity", false);
                    infoList.put("distance", 5000);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_10000MI:
                    infoList.put("sameCity", false);
                    infoList.put("distance", 10000);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_DISTANCE:
                    infoList.put("orderBy", 4);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_PUBLISH:
                case IntentActionInfo.CATEGORY_DEFAULT:
                    infoList.put("orderBy", 1);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_PRICE:
                    infoList.put("orderBy", 3);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_POPULAR:
                    infoList.put("orderBy", 2);
                    if(data!=null)
                    {
                        infoList.put("categoryId", data[0]);
                    }
                    break;
                case IntentActionInfo.CATEGORY_CALENDA:
                    // Requires data with at least two entries: data[0] goes in as the city and
                    // data[1] as the search date.
                    infoList.put("city", data[0]);
                    infoList.put("searchDate", data[1]);
                    infoList.put("lng", GlobalHelper.getLocationLatLong(mContext, 0));
                    infoList.put("lat", GlobalHelper.getLocationLatLong(mContext, 1));
                    break;
                // The four user lists add nothing here, so they send only the fields set in the
                // if-chain above.
                case IntentActionInfo.CATEGORY_USER_GOODS_IN:
                    break;
                case IntentActionInfo.CATEGORY_USER_GOODS_OUT:
                    break;
                case IntentActionInfo.CATEGORY_USER_GOODS:
                    break;
                case IntentActionInfo.CATEGORY_USER_FAVORITE:
                    break;
                // Every actionId that is not a case label here also fell into the default branch
                // above, so its orderBy 4 becomes 1.
                default:
                    infoList.put("orderBy", 1);
                    break;
            }
            // Posted only if every step above succeeded; any exception skips it.
            GlobalHelper.httpServer(mContext, url, infoList);
        } 
        catch (Exception e) 
        { System.out.println(e.toString()); }
    }



    /**
     * Installs the response handler used by both listing requests; it reads the "list" array and
     * picks the parser from actionId.
     */
    private void registerCallbackFunc()
    {
        GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction()
        {
            @Override
            public void onRespSuccess(JSONObject response)
            {
                try 
                {
                    System.out.println(" product list is: " + response.toString());
                    // Bought and sold listings hold an order with a nested product per entry; the
                    // other listings hold bare products.
                    if(actionId==IntentActionInfo.CATEGORY_USER_GOODS_IN||actionId==IntentActionInfo.CATEGORY_USER_GOODS_OUT)
                    {
                        getOrderDataList(response.getJSONArray("list"));
                    }
                    else
                    {
                        getProductServerData(response.getJSONArray("list"));
                    }
                } 
                catch (Exception e) 
                { 
                    // A missing "list" key or a parse error is only printed, and the list view
                    // keeps its previous adapter.
                    System.out.println(e.toString()); 
                }
            }

            @Override
            public void onRespFail(JSONObject errorResponse)
            {
                try 
                {    System.out.println("home product list failure info is: " + errorResponse.toString()); }
                catch (Exception e) 
                { 
                    System.out.println(e.toString()); 
                }
                
            }
        });
    }
    /**
     * Keeps the text before the first space and, when it holds 年 or 月, rewrites Y年M月D日 as Y-M-D;
     * text without either character is returned unchanged. Text that has 月 but no 年 throws an
     * ArrayIndexOutOfBoundsException.
     */
    private String setDateString(String dateTime)
    {
        String[] pString;
        pString = dateTime.split(" ");
        String startStr=pString[0];
        if(startStr.contains("年")||startStr.contains("月"))
        {
            startStr=startStr.split("年")[0]+"-"+(startStr.split("年")[1]).split("月")[0]
                    +"-"+startStr.split("年")[1].split("月")[1].split("日")[0];
        }
       return startStr;
    }
    /**
     * The date is written in the 年/月/日 form whatever the phone's locale, so setDateString can
     * read it.
     */
    private String getCurrentDate()
    {
        // Formatted and then passed through setDateString, so the result is Y-M-D with the time
        // part removed.
        String stringDate=new SimpleDateFormat("yyyy年M月d日 HH:mm:ss", Locale.CHINA).format(date);
        return setDateString(stringDate);
    }
    /**
     * Rebuilds both lists from an order response; each entry needs a "product" and a "status"
     * object.
     */
    private void getOrderDataList(JSONArray list)
    {
        int listLength=list.length();
        goodsItems = new ArrayList<GoodsItemInfo>();
        orderItems= new ArrayList<OrderItemInfo>();
        try
        {
            for (int i = 0; i < listLength; i++) 
            {
                // A missing product here throws a JSONException that ends the whole loop, and then
                // no adapter is set.
                String goodsId=list.getJSONObject(i).getJSONObject("product").getString("id");
                // The product must be parsed before the order, because getOrderItemData reads the
                // icon from goodsItems at the product's index. If a product fails to parse it is
                // not added, and its order is skipped with it so the rows still line up.
                int shown=goodsItems.size();
                getProductItemData(i,list.getJSONObject(i).getJSONObject("product"),list.getJSONObject(i).getJSONObject("status"));
                if(goodsItems.size()>shown)
                {
                    getOrderItemData(shown,list.getJSONObject(i),goodsId);
                }
            }
            // Reached only when every entry's product and status could be read.
            setupGoodsAdapter();
        }
        catch (JSONException e)
        {
            System.out.println(e.toString());
        }
    }
    /**
     * Builds one OrderItemInfo. index is the product's position in goodsItems and is used only to
     * copy its icon. If any field is missing, the exception is printed and this order is not
     * added.
     */
    private void getOrderItemData(int index,JSONObject object,String id)
    {
        try
        {
                OrderItemInfo mOrderItemInfo = new OrderItemInfo();
                mOrderItemInfo.setGoodsId(id);
                mOrderItemInfo.setOrderId(object.getString("id"));
                mOrderItemInfo.setOrderTitle(object.getJSONObject("product").getString("name"));
                mOrderItemInfo.setOrderIcon(goodsItems.get(index).getGoodsIcon());
                mOrderItemInfo.setOrderState(object.getJSONObject("status").getString("name"));
                mOrderItemInfo.setOrderCode(object.getString("orderNo"));
                mOrderItemInfo.setOrderExchangeCode(object.getString("payNo"));
                // Transport id 1 marks an express order: its amount text mentions the fee and the
                // exchange flag is set. Any other id gives no fee and a plain amount.
                if(object.getJSONObject("transport").getInt("id")==1)
                {
                    mOrderItemInfo.setOrderBuyerPhone(object.getJSONObject("deliveryAddress").getString("phone"));
                    mOrderItemInfo.setOrderSellerPhone(object.getJSONObject("transport").getString("phone"));
                    if(!(object.getJSONObject("transport").isNull("price")))
                    {
                        // Amounts arrive in cents as integers. Example: totalAmount 2850 and price
                        // 800 give a fee of "8.0" and the amount "￥28.5（含快递费￥8.0）".
                        mOrderItemInfo.setOrderExpressFee(String.valueOf((float)(object.getJSONObject("transport").getInt("price"))/100.0f));
                        // A zero fee gets the same no-fee suffix as a null fee.
                        if(object.getJSONObject("transport").getInt("price")==0)
                        {
                            mOrderItemInfo.setOrderAmount("￥"+String.valueOf((float)(object.getInt("totalAmount"))/100.0f)+"（无快递费）");
                        }
                        else
                        {
                            mOrderItemInfo.setOrderAmount("￥"+String.valueOf((float)(object.getInt("totalAmount"))/100.0f)+"（含快递费￥"+mOrderItemInfo.getOrderExpressFee()+"）");
                        }
                    }
                    else
                    {
                        mOrderItemInfo.setOrderExpressFee("");
                        mOrderItemInfo.setOrderAmount("￥"+String.valueOf((float)(object.getInt("totalAmount"))/100.0f)+"（无快递费）");
                    }
                    mOrderItemInfo.setExchangeFlag(true);
                }
                else
                {
                    mOrderItemInfo.setOrderSellerPhone(object.getJSONObject("transport").getString("phone"));
                    mOrderItemInfo.setOrderBuyerPhone(object.getJSONObject("deliveryAddress").getString("phone"));
                    mOrderItemInfo.setOrderExpressFee("");
                    // Example: totalAmount 2850 gives "￥28.5" with no suffix.
                    mOrderItemInfo.setOrderAmount("￥"+String.valueOf((float)(object.getInt("totalAmount"))/100.0f));
                    mOrderItemInfo.setExchangeFlag(false);
                }
                mOrderItemInfo.setOrderBuyer(object.getJSONObject("member").getString("name"));
                mOrderItemInfo.setOrderRecepAddress(object.getJSONObject("deliveryAddress").getString("addr"));
                mOrderItemInfo.setOrderSeller(object.getJSONObject("saleMember").getString("name"));
                mOrderItemInfo.setOrderTimeStamp(object.getString("orderTime"));
                mOrderItemInfo.setOrderPayTime(object.getString("payTime"));
                orderItems.add(mOrderItemInfo);
           
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }
    /**
     * Builds one GoodsItemInfo from a product; objectOrder is the order status for order lists and
     * null for plain product lists. On any exception the item is not added, and the error is
     * logged with index, the entry's position in the response array.
     */
    private void getProductItemData(int index,JSONObject object,JSONObject objectOrder)
    {
        
        try
        {
            
                GoodsItemInfo mGoodsItem = new GoodsItemInfo();
                // For orders the labels follow the status name. A name other than the three listed
                // becomes the next state itself and leaves the attribute unset.
                if(objectOrder!=null)
                {
                    mGoodsItem.setState(objectOrder.getString("name"));
                    if(objectOrder.getString("name").equals("待付款"))
                    {
                        mGoodsItem.setNextState("去付款");
                        mGoodsItem.setGoodsAttr("待买家付款");
                    }
                    else if(objectOrder.getString("name").equals("待发货"))
                    {
                        mGoodsItem.setNextState("去发货");
                        mGoodsItem.setGoodsAttr("待发货");
                    }
                    else if(objectOrder.getString("name").equals("待收货"))
                    {
                        mGoodsItem.setNextState("确认收货");
                        mGoodsItem.setGoodsAttr("待买家收货");
                    }
                    else
                    {
                        mGoodsItem.setNextState(objectOrder.getString("name"));
                    }
                }
                else
                {
                    // Status 0 gives the "上架" label and any other value gives "下架";
                    // goodsOffOnShelf reads this label to choose its request.
                    if(object.getInt("status")==0)
                    {
                        mGoodsItem.setGoodsAttr("上架");
                    }
                    else
                    {
                        mGoodsItem.setGoodsAttr("下架");
                    }
                    mGoodsItem.setState("待付款");
                    mGoodsItem.setNextState("去付款");
                }
                mGoodsItem.setGoodsId(object.getString("id"));
                mGoodsItem.setGoodsCategory(object.getJSONObject("category").getString("name"));
                // Distance is in metres: 2500 becomes "2.5公里", while 1000 and below stay in
                // metres, as in "1000米".
                int distance=object.getInt("distance");
                if(distance>1000)
                {
                    String distanceShow=String.valueOf((float)distance/1000.0f)+"公里";
                    mGoodsItem.setOwnerDistance(distanceShow);
                }
                else
                {
                    mGoodsItem.setOwnerDistance(String.valueOf(distance)+"米");
                }
                mGoodsItem.setOwnerAddress(object.getString("locationText"));
                mGoodsItem.setGoodsTitle(object.getString("name"));
                String description;
                if(object.isNull("desc"))
                {
                    description=" ";
                }
                else 
                {
                    description=object.getString("desc");
                }
                mGoodsItem.setGoodsDiscription(description);
                if(object.isNull("discount"))
                {
                    mGoodsItem.setGoodsValue("7折");
                }
                else
                {
                    // The discount is divided by ten and cut to three characters: 75 becomes 7.5,
                    // shown as "7.5 折", and 8 becomes 0.8, shown as "0.8 折". String.valueOf of a
                    // double always has at least three characters, so the cut does not throw.
                    double tmp=(object.getDouble("discount"))/10.0;
                    mGoodsItem.setGoodsValue(String.valueOf(tmp).substring(0,3)+" "+"折");
                }
                // Prices are in cents: 2800 becomes 28.0.
                float price=object.isNull("price")?100.0f:(float)object.getInt("price")/100.0f;
                mGoodsItem.setGoodsPrice(price);
                if(object.isNull("clickCount"))
                {
                    mGoodsItem.setLookedNum(object.getInt("origiPrice")+135);
                }
                else
                {
                    mGoodsItem.setLookedNum(object.getInt("clickCount"));
                }
                // The two branches store images differently. With 3 images, a show uses images[0]
                // as the icon and keeps the other 2 in goodsImage. Other goods also use images[0]
                // as the icon but keep all 3 in goodsImage.
                int length=object.getJSONArray("images").length();
                // "ProductShow" items get tag 1, a venue and seat location, and a day count from
                // start to end. A null end time uses getCurrentDate in its place.
                if(object.getJSONObject("ref").getString("type").equals("ProductShow"))
                {
                    mGoodsItem.setTag(1);
                    mGoodsItem.setGoodsPeriod(object.getJSONObject("timeLimit").getString("startTime"));
                    String venueName;
                    // A null venue name or seat becomes an empty string, so the location may read
                    // as just a space.
                    if (object.getJSONObject("show").getJSONObject("venue").isNull("name"))
                    {
                        venueName="";
                    }
                    else
                    {
                        venueName=object.getJSONObject("show").getJSONObject("venue").getString("name");
                    }
                    String  seat;
                    if (object.getJSONObject("show").isNull("seat"))
                    {
                        seat="";
                    }
                    else
                    {
                        seat=object.getJSONObject("show").getJSONObject("seat").getString("seat");
                    }
                    mGoodsItem.setGoodsLocation(venueName+" "+seat);
                    String startTime= object.getJSONObject("timeLimit").getString("startTime");
                    String endTime;
                    if(object.getJSONObject("timeLimit").isNull("endTime"))
                    {
                        endTime=getCurrentDate();
                    }
                    else
                    {
                         endTime=object.getJSONObject("timeLimit").getString("endTime");
                    }
                    // getDateDays gets (startTime, endTime) here but (endTime, current date) in
                    // the other branch, so the two counts measure different spans.
                    int betweenTime=GlobalHelper.getDateDays(startTime, endTime);
                    mGoodsItem.setExpireTime(String.valueOf(betweenTime));
                    if(length>0)
                    {
                        mGoodsItem.setGoodsIcon(object.getJSONArray("images").getString(0));
                        // With exactly one image, goodsImage is left unset.
                        if(length>1)
                        {
                            int count=length-1;
                            mGoodsItem.goodsImage=new String[count];
                            for (int j = 0; j < count; j++)
                            {
                                mGoodsItem.goodsImage[j]=object.getJSONArray("images").getString(j+1);
                            }
                        }
                    }
                        
                }
                else
                {
                    mGoodsItem.setTag(0);
                    String startTime= object.getJSONObject("timeLimit").getString("startTime");
                    String endTime= object.getJSONObject("timeLimit").getString("endTime");
                    int betweenTime=GlobalHelper.getDateDays(endTime, getCurrentDate());
                    mGoodsItem.setExpireTime(String.valueOf(betweenTime));
                    // The period shows only the dates: the text before the first space of the
                    // start and end, joined by 至.
                    mGoodsItem.setGoodsPeriod(startTime.split(" ")[0]+"至"+endTime.split(" ")[0]);
                    if(length>0)
                    {
                        mGoodsItem.setGoodsIcon(object.getJSONArray("images").getString(0));
                        mGoodsItem.goodsImage=new String[length];
                        for (int j = 0; j < length; j++)
                        {
                            mGoodsItem.goodsImage[j]=object.getJSONArray("images").getString(j);
                        }
                    }
                }
                // The tag picks one of four labels: 卡, 票 and 券 map to LABELS 0 to 2, and anything
                // else maps to 3.
                String tag=object.getString("tag");
                if(tag.equals("卡"))
                {
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[0]);
                }
                else if (tag.equals("票"))
                {
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[1]);
                }
                else if(tag.equals("券"))
                {
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[2]);
                }
                else
                {
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[3]);
                }
                // Added last, so a failure anywhere above leaves goodsItems unchanged.
                goodsItems.add(mGoodsItem);
            
        }
        catch(Exception e)
        { 
            System.out.println("index is: "+index+e.toString()); 
            Log.e("Haochu", "Exception: " + Log.getStackTraceString(e));
        }
    }
    /**
     * Items that fail to parse are dropped, so adapter positions can differ from indices in the
     * response.
     */
    private void getProductServerData(JSONArray list) 
    {
        int listLength=list.length();
            goodsItems = new ArrayList<GoodsItemInfo>();
        try
        {
            for (int i = 0; i < listLength; i++) 
            {
                getProductItemData(i,list.getJSONObject(i),null);
            }
            setupGoodsAdapter();
        }
        catch (JSONException e)
        {
            System.out.println(e.toString());
        }
    }
    /**
     * Builds a new adapter each time a list is parsed and passes mHandle, so row buttons post the
     * events handled above.
     */
    private void setupGoodsAdapter()
    {
        GoodsItemListAdapter goodsAdapter = new GoodsItemListAdapter(mContext,resourceId, goodsItems, showFlag,mHandle);
        mListView.setAdapter(goodsAdapter);
        // no need for divider in Listview
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // With showFlag 1 the tapped position is reduced by one, so position 1 opens item
                // 0.
                int showedPositionId=position;
                if(showFlag==1)
                {
                    showedPositionId=position-1;
                }
                    // Show flags 3 and 4 read orderItems; every other flag opens the goods detail
                    // from goodsItems.
                    if(showFlag==3)
                    {
                        int detailActionId;
                        if((orderItems.get(showedPositionId)).getOrderState().equals("待收货"))
                        {
                            detailActionId=IntentActionInfo.ORDER_STATUS_RECEPTING;
                        }
                        else if((orderItems.get(showedPositionId)).getOrderState().equals("待发货"))
                        {
                            detailActionId=IntentActionInfo.ORDER_STATUS_DELIVERYING;
                        }
                        else if((orderItems.get(showedPositionId)).getOrderState().equals("待付款"))
                        {
                            detailActionId=IntentActionInfo.ORDER_STATUS_PAYMENT;
                        }
                        else
                        {
                            detailActionId=IntentActionInfo.ORDER_STATUS_QUERY;
                        }
                        GlobalHelper.skipIntoActivityWithSerializable(mContext,OrderDetail.class, detailActionId,orderItems.get(showedPositionId));
                    }
                    else if(showFlag==4)
                    {
                        GlobalHelper.skipIntoActivityWithSerializable(mContext, OrderDetail.class, IntentActionInfo.ORDER_STATUS_QUERY,orderItems.get(showedPositionId));
                    }
                else
                {
                    GlobalHelper.skipIntoGoodsActivity(mContext, GoodsDetails.class, IntentActionInfo.ACTIONINFO_NONE, goodsItems.get(showedPositionId).getGoodsId());
                }
            }
        });
    }

    /**
     * Shows six fixed rows built locally without any request.
     */
    private void getGoodsListLocal()
    {
        int eventCounter = 6;
        enPackListData(eventCounter);
        // setup adapter
        setupGoodsAdapter();
    }

    /**
     * Index 0 holds the row layout and indices 1 to 25 hold view ids. The array goes to the
     * adapter as it is, so reordering it changes which id sits at each index the adapter receives.
     */
    private void enPackGoodsDataResource()
    {
        resourceId = new int[26];
        resourceId[0] = R.layout.goods_item;
        resourceId[1] = R.id.category_id;
        resourceId[2] = R.id.category_icon;
        resourceId[3] = R.id.goods_price;
        resourceId[4] = R.id.goods_value;
        resourceId[5] = R.id.goods_icon;
        resourceId[6] = R.id.goods_title;
        resourceId[7] = R.id.goods_distance;
        resourceId[8] = R.id.goods_time;
        resourceId[9] = R.id.goods_expire;
        resourceId[10] = R.id.goods_location;
        resourceId[11] = R.id.goods_address;
        resourceId[12] = R.id.goods_desc;
        resourceId[13] = R.id.goods_delete;
        resourceId[14] = R.id.goods_edit;
        resourceId[15] = R.id.goods_state;
        resourceId[16] = R.id.goods_contact;
        resourceId[17] = R.id.goods_shortmessage;
        resourceId[18] = R.id.goods_phone;
        resourceId[19] = R.id.goods_confirmstate;
        resourceId[20] = R.id.transfer_id;
        resourceId[21] = R.id.exchange_id;
        resourceId[22] = R.id.goods_location_id;
        resourceId[23] =R.id.goods_status_state_id ;
        resourceId[24] =R.id.  goods_status_state;
        resourceId[25] =R.id. goods_distance_id;
    }

    /**
     * Builds eventCounter rows that cycle through three categories, their icons and labels; apart
     * from those and the state, every field is fixed.
     */
    private void enPackListData (int eventCounter)
    {
        goodsItems = new ArrayList<GoodsItemInfo>();
        for (int i = 0; i < eventCounter; i++) 
        {
            GoodsItemInfo mGoodsItem = new GoodsItemInfo();
            mGoodsItem.setExpireTime("10");
            mGoodsItem.setGoodsAttr("已上架");
            switch (i % eventCounter)
            {
                case 0:
                    mGoodsItem.setGoodsCategory("健身卡");
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[0]);
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[0]);
                    break;
                case 1:
                    mGoodsItem.setGoodsCategory("电影票");
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[1]);
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[1]);
                    break;
                case 2:
                    mGoodsItem.setGoodsCategory("月饼券");
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[2]);
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[2]);
                    break;
                case 3:
                    mGoodsItem.setGoodsCategory("健身卡");
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[3]);
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[0]);
                    break;
                case 4:
                    mGoodsItem.setGoodsCategory("电影票");
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[4]);
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[1]);
                    break;
                case 5:
                    mGoodsItem.setGoodsCategory("月饼券");
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[2]);
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[5]);
                    break;
                default:
                    mGoodsItem.setGoodsCategory("电影票");
                    mGoodsItem.setOwnerIcon(ResourceList.LABELS[3]);
                    mGoodsItem.setGoodsIcon(ResourceList.GoodsImg[3]);
                    break;
            }
            mGoodsItem.setGoodsDiscription("在美团上买的，临时有事情，可小刀");
            mGoodsItem.setGoodsLocation("米高扬影城  4号厅  4排4座");
            mGoodsItem.setGoodsPeriod("13:00开始 6/23/2015");
            mGoodsItem.setGoodsPrice(28.0f);
            mGoodsItem.setGoodsTitle("《复仇者联盟》");
            mGoodsItem.setGoodsValue("7折");
            mGoodsItem.setLookedNum(1239);
            mGoodsItem.setOwnerAddress("示例市示例区样本路100号示例中心2楼");
            mGoodsItem.setOwnerDistance("距离1000米");
            mGoodsItem.setNextState("待付款");
            // Show flag 4 gets a different state label from the other flags.
            if(showFlag==4)
            {
                mGoodsItem.setState("发货");
            }
            else
            {
                mGoodsItem.setState("去付款");
            }
            goodsItems.add(mGoodsItem);
        }
    }
    /**
     * Picks the request from the current label and flips the label before the request is sent.
     * Example: "上架" posts to goods_deployment_on and the label becomes "下架". The callback
     * installed here does nothing on failure, so the local label is not restored.
     */
    private void goodsOffOnShelf(int index)
    {
        setCallback();
        String url;
        if(goodsItems.get(index).getGoodsAttr().equals("上架"))
        {
            url=mContext.getString(R.string.base_url)+mContext.getString(R.string.goods_deployment_on)+
                    "?token="+GlobalHelper.getServerToken(mContext);
           goodsItems.get(index).setGoodsAttr("下架");
        }
        else
        {
            url=mContext.getString(R.string.base_url)+mContext.getString(R.string.goods_deployment_off)+
                    "?token="+GlobalHelper.getServerToken(mContext);
           goodsItems.get(index).setGoodsAttr("上架");
        }
        
        try 
        {
            JSONObject infoList=new JSONObject();
            infoList.put("id", goodsItems.get(index).getGoodsId());
            GlobalHelper.httpServer(mContext, url, infoList);
        } 
        catch (Exception e)
        { 
            System.out.println(e.toString()); 
        }
    }
    /**
     * Posts the order id to the delivery endpoint; it is used for orders whose exchange flag is
     * false when the state button is pressed.
     */
    private void deliveryGoods(String orderId)
    {
        // Installs the print-only callback before posting, so this response is not parsed as a
        // list.
        setCallback();
        String url=mContext.getString(R.string.base_url)+mContext.getString(R.string.delivery_goods_url)+
                "?token="+GlobalHelper.getServerToken(mContext);
        
        try 
            {
                JSONObject infoList=new JSONObject();
                infoList.put("id", orderId);
                GlobalHelper.httpServer(mContext, url, infoList);
            } 
            catch (Exception e)
            { 
                
                System.out.println(e.toString()); 
            }
    }
    /**
     * Callback for shelf and delivery requests: success is only printed, failure is ignored, and
     * no list is rebuilt.
     */
    private void setCallback()
    {
        GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction()
        {

            @Override
            public void onRespSuccess(JSONObject response)
            {
                try 
                {
                    System.out.println(response.toString());
                }
                catch (Exception e)
                {
                    System.out.println(e.toString()); 
               }
            }

            @Override
            public void onRespFail(JSONObject errorResponse)
            {
                
            }
        });
    }
}
