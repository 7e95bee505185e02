/*
 * Binds a list of goods items into recycled list rows and turns taps on row controls into Handler
 * messages. The caller passes an array of layout and view ids, the item list, a display mode and a
 * Handler. getView inflates a row once and caches its child views in a ViewHolder. It then shows
 * or hides row sections by mode, fills the shared text fields and loads two images through
 * ImageLoader. Each tappable child gets an OnItemChildClickListener, which sends a Message whose
 * what is an IntentActionInfo event code and whose arg1 is the row position.
 */
package com.telnevia.exchange.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.entity.GoodsItemInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsItemListAdapter extends BaseAdapter {
	
	/**
	 * getView reads items by row position straight from this list, and getCount returns its size.
	 */
	private ArrayList<GoodsItemInfo> mGoodsItemInfo;
	/**
	 * Index 0 is the row layout and indexes 1 to 25 are child view ids, in ViewHolder field order,
	 * so the array needs at least 26 entries.
	 */
	private int resourceId[];
	private Activity mContext;
	/**
	 * Chooses one of the display modes 0 to 4 in getView. It is set once per adapter, so a
	 * recycled row is always rebound in the mode it was first drawn in; any other value skips
	 * every mode branch.
	 */
	private int showActionFlag;
	private Handler mHandle;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Holds each image uri that has already played the fade-in. It grows by one entry per distinct
	 * uri and is never cleared here, and the synchronized wrapper makes each contains and add call
	 * atomic.
	 */
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	
	/**
	 * Caches one row's child views, so findViewById runs only when a row is first inflated. It is
	 * stored as the row's tag.
	 */
	private class ViewHolder{
		TextView goods_category;
		ImageView goods_category_icon;
		TextView goods_price;
		TextView goods_value;
		ImageView goods_icon;
		TextView goods_title;
		TextView publisher_distance;
		TextView goods_period;
		TextView goods_expire;
		TextView goods_location;//场馆(卡票级别)
		TextView goods_address;
	    TextView goods_description;
	    TextView goods_delete;
	    TextView goods_edit;
	    TextView goods_nextstate;
	    TextView godds_contact;
	    TextView goods_shortmessage;
	    TextView goods_phone;
	    TextView goods_confirmstate;
	    RelativeLayout transfer_layout;
	    RelativeLayout exchange_layout;
	    TextView goods_card_attr;
	    TextView goods_status_id;
	    TextView goods_status;
	    TextView goods_distance_id;
	}
	
	/**
	 * The Handler passed to the image options is created on the thread that runs this constructor,
	 * so that thread needs a Looper, such as the UI thread.
	 */
	private GoodsItemListAdapter(Activity context, int[] resourceId){
    	
    	mContext = context;
    	this.resourceId = resourceId;
    	imageLoader = ImageLoader.getInstance();
		// Shows pic_default while loading, for an empty uri and on failure, and caches results in
		// memory and on disk. RGB_565 uses two bytes per pixel, and power-of-two subsampling
		// decodes large images at a reduced size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default)
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler())
				.build();
	}
	
	private GoodsItemListAdapter(Activity context, int[] resourceId, ArrayList<GoodsItemInfo> item, int flag){
    	
		this(context, resourceId);
		
    	mGoodsItemInfo = item;
    	showActionFlag = flag;
	}
	
	/**
	 * Only this constructor is public, so every adapter gets the full item list, mode and Handler.
	 * The Handler must be non-null because every click is sent through it.
	 */
	public GoodsItemListAdapter(Activity context, int[] resourceId, ArrayList<GoodsItemInfo> item, int flag, Handler mHandler){
    	
		this(context, resourceId, item, flag);
		
		mHandle = mHandler;
	}
	
	@Override
	public int getCount() {
		
		return mGoodsItemInfo.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	/**
	 * Every visibility set in the mode switch is applied again on each bind, because a recycled
	 * row keeps whatever state its previous item left.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 ViewHolder holder;
		 if (convertView == null) {
			 
			 holder = new ViewHolder();
			 
			 LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             // The layout is inflated against the parent without being attached, and its root is
             // cast to LinearLayout, so resourceId[0] must name a layout with a LinearLayout root.
             convertView = (LinearLayout) inflater.inflate(resourceId[0], parent, false);
             
             holder.goods_category = (TextView) convertView.findViewById(resourceId[1]);
             holder.goods_category_icon = (ImageView) convertView.findViewById(resourceId[2]);
             holder.goods_price = (TextView) convertView.findViewById(resourceId[3]);
             holder.goods_value = (TextView) convertView.findViewById(resourceId[4]);
            
             holder.goods_icon = (ImageView) convertView.findViewById(resourceId[5]);
             holder.goods_title = (TextView) convertView.findViewById(resourceId[6]);
             holder.publisher_distance = (TextView) convertView.findViewById(resourceId[7]);
             holder.goods_period = (TextView) convertView.findViewById(resourceId[8]);
             holder.goods_expire = (TextView) convertView.findViewById(resourceId[9]);
             holder.goods_location = (TextView) convertView.findViewById(resourceId[10]);
             holder.goods_address = (TextView) convertView.findViewById(resourceId[11]);
             holder.goods_description = (TextView) convertView.findViewById(resourceId[12]);
             holder.goods_delete = (TextView) convertView.findViewById(resourceId[13]);
             holder.goods_edit = (TextView) convertView.findViewById(resourceId[14]);
             holder.goods_nextstate = (TextView) convertView.findViewById(resourceId[15]);
             holder.godds_contact = (TextView) convertView.findViewById(resourceId[16]);
             holder.goods_shortmessage = (TextView) convertView.findViewById(resourceId[17]);
             holder.goods_phone = (TextView) convertView.findViewById(resourceId[18]);
             holder.goods_confirmstate = (TextView) convertView.findViewById(resourceId[19]);
             holder.transfer_layout = (RelativeLayout) convertView.findViewById(resourceId[20]);
             holder.exchange_layout = (RelativeLayout) convertView.findViewById(resourceId[21]);
             holder.goods_card_attr = (TextView) convertView.findViewById(resourceId[22]);
             holder.goods_status_id = (TextView) convertView.findViewById(resourceId[23]);
             holder.goods_status = (TextView) convertView.findViewById(resourceId[24]);
             holder.goods_distance_id = (TextView) convertView.findViewById(resourceId[25]);
             
			 convertView.setTag(holder);
		 } else {

			 holder = (ViewHolder) convertView.getTag();
		 }

		 switch (showActionFlag) {
				// In mode 0 the description text is filled in but stays hidden, and every action
				// area is hidden.
				case 0:
					
					holder.goods_description.setVisibility(View.GONE);
					holder.goods_description.setText(mGoodsItemInfo.get(position).getGoodsDiscription());
					holder.transfer_layout.setVisibility(View.GONE);
					holder.exchange_layout.setVisibility(View.GONE);
					holder.goods_nextstate.setVisibility(View.GONE);
					holder.goods_status_id.setVisibility(View.GONE);
					holder.goods_status.setVisibility(View.GONE);
					break;
				case 1:
					
					// Only a description of exactly one space hides the view. An empty string ""
					// still leaves it VISIBLE, with no text.
					if (mGoodsItemInfo.get(position).getGoodsDiscription().equals(" ")){
						
						holder.goods_description.setVisibility(View.GONE);
					}else {
						
						holder.goods_description.setVisibility(View.VISIBLE);
					}
					
					holder.goods_description.setText(mGoodsItemInfo.get(position).getGoodsDiscription());
					holder.transfer_layout.setVisibility(View.GONE);
					holder.exchange_layout.setVisibility(View.GONE);
					holder.goods_nextstate.setVisibility(View.GONE);
					holder.goods_status_id.setVisibility(View.GONE);
					holder.goods_status.setVisibility(View.GONE);
					break;
				case 2:
					
					holder.goods_description.setVisibility(View.GONE);
					holder.transfer_layout.setVisibility(View.VISIBLE);
					holder.exchange_layout.setVisibility(View.GONE);
					holder.goods_status_id.setVisibility(View.GONE);
					holder.goods_status.setVisibility(View.GONE);
					
					// The off icons are attached even though the delete and edit views are then
					// made INVISIBLE, which keeps their space in the layout.
					setLeftImage(mContext, holder.goods_delete, R.drawable.haochu_icon_delete_off);
					holder.goods_delete.setVisibility(View.INVISIBLE);
					setLeftImage(mContext, holder.goods_edit, R.drawable.haochu_icon_edit_off);
					holder.goods_edit.setVisibility(View.INVISIBLE);
					
					holder.publisher_distance.setVisibility(View.INVISIBLE);
					holder.goods_distance_id.setVisibility(View.INVISIBLE);
					holder.goods_nextstate.setVisibility(View.VISIBLE);
					// The goods attribute text is the shelf toggle label, which
					// OnItemChildClickListener flips when it is tapped.
					holder.goods_nextstate.setText(mGoodsItemInfo.get(position).getGoodsAttr());
					
					// The first argument of each click listener is sent as msg.what, so the Handler
					// that receives it must use the same codes.
					holder.goods_nextstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_SHELF_SWITCH_CLICKED, position));
					break;
					
				case 3:
					
					holder.goods_description.setVisibility(View.GONE);
					holder.transfer_layout.setVisibility(View.GONE);					
					holder.exchange_layout.setVisibility(View.VISIBLE);
					holder.goods_nextstate.setVisibility(View.VISIBLE);
					holder.goods_nextstate.setText(mGoodsItemInfo.get(position).getNextState());
					
					// The title and the icon send the same event code, so the Handler cannot tell
					// which of the two was tapped.
					holder.goods_title.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_GOODS_TITLE_CLICKED, position));
					
					holder.goods_icon.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_GOODS_TITLE_CLICKED, position));
					
					holder.goods_shortmessage.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_SHORTMESSAGE_CLICKED, position));
					setLeftImage(mContext, holder.goods_shortmessage, R.drawable.haochu_icon_message_off);
					holder.goods_phone.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_PHONE_CLICKED, position));
					setLeftImage(mContext, holder.goods_phone, R.drawable.haochu_detail_phone_off);
					
					
					// The two fixed state strings get the 0xFFefefef background and a fixed label.
					// Any other state shows its next-state text on 0xFFfe0050. Every case sends
					// EVENT_PAY_CLICKED.
					if ((mGoodsItemInfo.get(position).getState()).equals("待发货")) {
						
						holder.goods_confirmstate.setBackgroundColor(0xFFefefef);
						holder.goods_confirmstate.setText("待卖家发货");
					}else if (mGoodsItemInfo.get(position).getState().equals("已完成")) {
						
						holder.goods_confirmstate.setBackgroundColor(0xFFefefef);
						holder.goods_confirmstate.setText("已完成");
					}else {
						
						holder.goods_confirmstate.setText(mGoodsItemInfo.get(position).getNextState());
						holder.goods_confirmstate.setBackgroundColor(0xFFfe0050);
					}
					
					holder.goods_confirmstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_PAY_CLICKED, position));
					
					holder.goods_status_id.setVisibility(View.VISIBLE);
					holder.goods_status.setVisibility(View.VISIBLE);
					holder.goods_status.setText(mGoodsItemInfo.get(position).getState());
					
					break;
				case 4:
					
					holder.goods_description.setVisibility(View.GONE);
					holder.transfer_layout.setVisibility(View.GONE);					
					holder.exchange_layout.setVisibility(View.VISIBLE);
					holder.goods_nextstate.setVisibility(View.VISIBLE);
					holder.goods_nextstate.setText(mGoodsItemInfo.get(position).getNextState());
					
					holder.publisher_distance.setVisibility(View.INVISIBLE);
					holder.goods_distance_id.setVisibility(View.INVISIBLE);
					
					holder.goods_shortmessage.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_SHORTMESSAGE_CLICKED, position));
					setLeftImage(mContext, holder.goods_shortmessage, R.drawable.haochu_icon_message_off);
					
					holder.goods_title.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_GOODS_TITLE_CLICKED, position));
					holder.goods_icon.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_GOODS_TITLE_CLICKED, position));
					holder.goods_phone.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_PHONE_CLICKED, position));
					setLeftImage(mContext, holder.goods_phone, R.drawable.haochu_detail_phone_off);
					// The state must match one of three fixed strings exactly to get the grey
					// label and EVENT_NOPAY_CLICKED. Any other state, including one that differs
					// only in spacing, shows the next state on the highlight colour and sends
					// EVENT_STATE_CLICKED.
					if ((mGoodsItemInfo.get(position).getState()).equals("待付款")) {
						
						holder.goods_confirmstate.setBackgroundColor(0xFFefefef);
						holder.goods_confirmstate.setText("待买家付款");
						
						holder.goods_confirmstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_NOPAY_CLICKED, position));
					}else if (mGoodsItemInfo.get(position).getState().equals("已完成")) {
						
						holder.goods_confirmstate.setBackgroundColor(0xFFefefef);
						holder.goods_confirmstate.setText("已完成");
						
						holder.goods_confirmstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_NOPAY_CLICKED, position));
					}else if ((mGoodsItemInfo.get(position).getState()).equals("待收货")) {
						
						holder.goods_confirmstate.setBackgroundColor(0xFFefefef);
						holder.goods_confirmstate.setText("待买家收货");
						
						holder.goods_confirmstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_NOPAY_CLICKED, position));
					}else {
						
						holder.goods_confirmstate.setText(mGoodsItemInfo.get(position).getNextState());
						holder.goods_confirmstate.setBackgroundColor(0xFFfe0050);
						
						holder.goods_confirmstate.setOnClickListener(new OnItemChildClickListener(IntentActionInfo.EVENT_STATE_CLICKED, position));
					}
					
					holder.goods_status_id.setVisibility(View.VISIBLE);
					holder.goods_status.setVisibility(View.VISIBLE);
					holder.goods_status.setText(mGoodsItemInfo.get(position).getState());
					break;
		 }
		 holder.goods_category.setText(mGoodsItemInfo.get(position).getGoodsCategory());
		 holder.goods_title.setText(mGoodsItemInfo.get(position).getGoodsTitle());
		 holder.publisher_distance.setText(mGoodsItemInfo.get(position).getOwnerDistance());
		 holder.goods_period.setText(mGoodsItemInfo.get(position).getGoodsPeriod());
		 // A tag of 1 labels the location field as a venue and shows the remaining days. For
		 // example, an expire time of 5 gives the prefix, then 5, then the suffix. Any other tag
		 // puts the description into the location field and hides the expiry.
		 if (mGoodsItemInfo.get(position).getTag() == 1) {
			 
			 holder.goods_card_attr.setText("场馆：");
			 holder.goods_location.setText(mGoodsItemInfo.get(position).getGoodsLocation());
			 holder.goods_expire.setVisibility(View.VISIBLE);
			 holder.goods_expire.setText("剩"+mGoodsItemInfo.get(position).getExpireTime()+"天");
		}else {
			
			holder.goods_card_attr.setText("规格：");
			holder.goods_location.setText(mGoodsItemInfo.get(position).getGoodsDiscription());
			holder.goods_expire.setVisibility(View.GONE);
		}
		 holder.goods_address.setText(mGoodsItemInfo.get(position).getOwnerAddress());
		 // The address text is filled in but the view is always hidden.
		 holder.goods_address.setVisibility(View.GONE);
		 // Float.toString formats the price, so 12.5f shows as ￥12.5 and 10f shows as ￥10.0.
		 holder.goods_price.setText("￥" + Float.toString(mGoodsItemInfo.get(position).getGoodsPrice()));
		 holder.goods_value.setText(mGoodsItemInfo.get(position).getGoodsValue());
		//image
	     imageLoader.displayImage(mGoodsItemInfo.get(position).getOwnerIcon(), holder.goods_category_icon,options);
	     imageLoader.displayImage(mGoodsItemInfo.get(position).getGoodsIcon(), holder.goods_icon, options, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
					super.onLoadingComplete(imageUri, view, loadedImage);
					// The fade runs only when a bitmap actually arrived. A null result leaves the
					// view as the options set it.
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						// The fade plays only the first time a uri is shown, using the adapter's list.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						// The first bind of a uri fades in over 500 ms. A later bind of the same
						// uri, for example after scrolling back, shows through
						// SimpleBitmapDisplayer with no animation.
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
					super.onLoadingCancelled(imageUri, view);
				}
			});
	     
		return convertView;
	}

	private void setLeftImage(Context context, TextView actionView, int imgId) {
		
		Drawable leftDrawable = context.getResources().getDrawable(imgId);
		// setCompoundDrawables draws using the drawable's bounds, so without this line the icon
		// would have zero size. Here the bounds are set to the drawable's minimum width and
		// height.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		actionView.setCompoundDrawables(leftDrawable, null, null, null);
	}
	
	/**
	 * Stores the event code and the row position at bind time. Each bind installs a new listener,
	 * replacing the old one, so a recycled row reports its current position.
	 */
	private class OnItemChildClickListener implements View.OnClickListener {

    	private int eventCode;
    	private int position;
    	
    	public OnItemChildClickListener(int what, int pos) {
    		
    		this.eventCode = what;
    		this.position = pos;
		}
		@Override
		public void onClick(View v) {
		
			// In mode 2 the shelf tap relabels the view from the item's stored attribute, not from
			// the view's current text. For example, a stored attribute of 上架 makes the view show
			// 下架.
			if ((showActionFlag == 2) && (eventCode == IntentActionInfo.EVENT_SHELF_SWITCH_CLICKED)) {
				if ((mGoodsItemInfo.get(position).getGoodsAttr()).equals("上架")) {
					
					((TextView) v).setText("下架");
				} else {
					((TextView) v).setText("上架");
				}
			}
			
			// The Handler gets what as the event code and arg1 as the row position, and it looks
			// the item up itself.
			Message msg = new Message();
			msg.what = eventCode;
			msg.arg1 = position;
			mHandle.sendMessage(msg);
		}
    }
}
