/*
 * Binds a list of GeneralInfo items to rows whose layout is resourceId[0], with the view ids to
 * fill following in an order set by that layout. getView inflates a row and fills a ViewHolder
 * once, then on every call sets the text fields the layout uses. For the three layouts with an
 * icon, it loads infoIcon through Universal Image Loader and fades in each URI the first time it
 * is shown. Both public constructors run the private one, which prepares the loader and its
 * display options.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.entity.GeneralInfo;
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

public class GeneralInfoListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<GeneralInfo> mGeneralInfoItem;
	/**
	 * Index 0 is the row layout and the rest are view ids. general_info needs 6 entries,
	 * ticket_brand_item 4, address_general 5, goods_popular 8 and cash_withdraw_record 4. Any
	 * other layout leaves the holder empty, and binding then throws.
	 */
	private int[] resourceId;
	private boolean flag;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * URIs that have already faded in, shared by every row of this adapter; the list is
	 * synchronized because it is read and written from the loader's callbacks.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	private GeneralInfoListAdapter(Context context, int[] id) {
		mContext = context;
		resourceId = id;
		flag = false;
		imageLoader = ImageLoader.getInstance();
		// The app icon stands in while loading, for an empty URI and on failure. RGB_565 uses 2
		// bytes per pixel instead of 4, and images are downsampled by powers of two. new Handler()
		// binds to the constructing thread's looper, so the adapter is expected to be built on the
		// UI thread.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_icon)
				.showImageForEmptyUri(R.drawable.app_icon)
				.showImageOnFail(R.drawable.app_icon)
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
	
	public GeneralInfoListAdapter(Context context, int[] id, ArrayList<GeneralInfo> item) {
		this(context,id);
		mGeneralInfoItem = item;
	}
	
	/**
	 * flag only has an effect for ticket_brand_item rows, where it hides the text.
	 */
	public GeneralInfoListAdapter(Context context, int[] id, ArrayList<GeneralInfo> item, boolean flag) {
		this(context,id,item);
		this.flag = flag;
	}
	
	@Override
	public int getCount() {
		return  mGeneralInfoItem == null ? 0 : mGeneralInfoItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GeneralInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The root of every row layout must be a LinearLayout, or this cast throws; passing
            // parent with false gives layout params without attaching the view.
            convertView = (LinearLayout) li.inflate(resourceId[0], parent, false);
            // Holder fields for views a layout lacks stay null; the binding below only touches
            // fields filled for the same layout.
            if(resourceId[0] == R.layout.general_info) {
            	holder.infoIcon = (ImageView) convertView.findViewById(resourceId[1]);
            	holder.infoTitle = (TextView) convertView.findViewById(resourceId[2]);
            	holder.infoDesc = (TextView) convertView.findViewById(resourceId[3]);
            	holder.infoMesc1 = (TextView) convertView.findViewById(resourceId[4]);
            	holder.infoMesc2 = (TextView) convertView.findViewById(resourceId[5]);
            } else if(resourceId[0] == R.layout.ticket_brand_item) {
            	holder.infoIcon = (ImageView) convertView.findViewById(resourceId[1]);
            	holder.infoTitle = (TextView) convertView.findViewById(resourceId[2]);
            	holder.infoDesc = (TextView) convertView.findViewById(resourceId[3]);
            } else if(resourceId[0] == R.layout.address_general) {
            	holder.infoTitle = (TextView) convertView.findViewById(resourceId[1]);
            	holder.infoDesc = (TextView) convertView.findViewById(resourceId[2]);
            	holder.infoMesc1 = (TextView) convertView.findViewById(resourceId[3]);
            	holder.infoMesc2 = (TextView) convertView.findViewById(resourceId[4]);
            } else if(resourceId[0] == R.layout.goods_popular) {
            	holder.infoIcon = (ImageView) convertView.findViewById(resourceId[1]);
            	holder.infoTitle = (TextView) convertView.findViewById(resourceId[2]);
            	holder.infoDesc = (TextView) convertView.findViewById(resourceId[3]);
            	holder.infoMesc1 = (TextView) convertView.findViewById(resourceId[4]);
            	holder.infoMesc2 = (TextView) convertView.findViewById(resourceId[5]);
            	holder.infoMesc3 = (TextView) convertView.findViewById(resourceId[6]);
            	holder.infoMesc4 = (TextView) convertView.findViewById(resourceId[7]);
            }  else if(resourceId[0] == R.layout.cash_withdraw_record) {
            	holder.infoMesc1 = (TextView) convertView.findViewById(resourceId[1]);
            	holder.infoMesc2 = (TextView) convertView.findViewById(resourceId[2]);
            	holder.infoMesc3 = (TextView) convertView.findViewById(resourceId[3]);
            }
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		if(resourceId[0] == R.layout.cash_withdraw_record) {
			holder.infoMesc1.setText(mGeneralInfoItem.get(position).getInfoMesc1());
			holder.infoMesc2.setText(mGeneralInfoItem.get(position).getInfoMesc2());
			holder.infoMesc3.setText(mGeneralInfoItem.get(position).getInfoMesc3());
		} else {
			holder.infoTitle.setText(mGeneralInfoItem.get(position).infoTitle);
			// The size is in sp, and it is set on every bind.
			holder.infoTitle.setTextSize(14);
			holder.infoDesc.setText(mGeneralInfoItem.get(position).infoDesc);
			
			if (resourceId[0] == R.layout.ticket_brand_item) {
				//品牌券显示图片
				if (flag) {
					holder.infoTitle.setVisibility(View.GONE);
					holder.infoDesc.setVisibility(View.GONE);
				}
			} else if(resourceId[0] == R.layout.address_general) {
				holder.infoMesc1.setText(mGeneralInfoItem.get(position).infoMesc1);
				holder.infoMesc2.setText(mGeneralInfoItem.get(position).infoMesc2);
			} else {
				holder.infoMesc1.setText(mGeneralInfoItem.get(position).infoMesc1);
				holder.infoDesc.setTextColor(0xffb5b5b6);
				holder.infoMesc1.setTextColor(0xffb5b5b6);
				holder.infoMesc2.setText(mGeneralInfoItem.get(position).infoMesc2);
			}
			
			if(resourceId[0] == R.layout.goods_popular){
				holder.infoMesc3.setText(mGeneralInfoItem.get(position).infoMesc3);
				holder.infoMesc4.setText(mGeneralInfoItem.get(position).infoMesc4);
				holder.infoMesc4.setTextColor(0xffb5b5b6);
			}
			
			 // 动画显示图
			if (resourceId[0] == R.layout.general_info || resourceId[0] == R.layout.goods_popular || resourceId[0] == R.layout.ticket_brand_item) {
				// A null icon shows the empty-uri image, so a recycled row drops the old picture.
				imageLoader.displayImage(mGeneralInfoItem.get(position).infoIcon, holder.infoIcon, options, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							// view is the ImageView passed to displayImage, so the cast holds.
							ImageView imageView = (ImageView) view;
							// The fade runs at most once per URI for this adapter, at 500 ms.
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}
				});
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the views found once per inflated row. Which fields are filled depends on
	 * resourceId[0], as set in getView.
	 */
	private class ViewHolder {
        ImageView infoIcon;
        TextView infoTitle;
        TextView infoDesc;
        TextView infoMesc1;
        TextView infoMesc2;
        TextView infoMesc3;
        TextView infoMesc4;
    }
}
