/*
 * Binds a list of ticket entries into rows of one shared layout, where each entry is either a
 * movie or a show and the row's view ids arrive in an int array. Each row's poster is loaded with
 * Universal Image Loader. getView fills a ViewHolder once per inflated row. On every bind it
 * switches between the movie and show sub-layouts and points the holder's image and title views at
 * the visible one. A tap on a movie summary is sent as a Message to the Handler given at
 * construction, carrying the row position.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.telnevia.exchange.entity.TicketShowUnitInfo;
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

public class TicketShowListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index map used by getView: 0 is the row layout; 1 and 2 are the movie image and title; 3 to
	 * 9 are the movie score, cast, director, duration, category, premiere and summary; 10 to 12
	 * are the show start time, location and summary; 13 and 14 are the movie and show sub-layouts;
	 * 15 and 16 are the show image and title. The array must hold at least 17 ids.
	 */
	private int[] resourceId;

	/**
	 * Both fields are overwritten on every getView call with the sub-layouts of the row being
	 * bound, so they only hold the most recent row's views.
	 */
	private RelativeLayout mMoiveLayout;
	private RelativeLayout mShowLayout;

	/**
	 * Receives the Messages built by OnItemChildClickListener; the public constructor sets it
	 * after the chained constructors have run.
	 */
	private Handler mHandle;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The list object passed by the caller is stored as given, not copied.
	 */
	private ArrayList<TicketShowUnitInfo> mGoodsInfoItem;
	// Images this adapter has faded in; a rebind of one of them shows it without a fade.
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private TicketShowListAdapter(Context context, int[] resourceId) {
		this.mContext = context;
		this.resourceId = resourceId;

		this.imageLoader = ImageLoader.getInstance();
		// Every load shows pic_default while loading, for an empty URI and on failure. RGB_565
		// uses two bytes per pixel instead of the four of ARGB_8888. Power-of-two scaling lets a
		// large image be decoded at 1/2, 1/4 and so on to fit its view. SimpleBitmapDisplayer sets
		// the bitmap with no animation, which leaves any fade to the listener in getView. The
		// Handler binds to the thread that builds the adapter, and that thread must have a Looper.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default)
				.showImageForEmptyUri(R.drawable.pic_default)
				.showImageOnFail(R.drawable.pic_default)
				.resetViewBeforeLoading(false).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
	}

	/**
	 * Reachable only through the public constructor, which adds the Handler.
	 */
	private TicketShowListAdapter(Context context, int[] resourceId,
			ArrayList<TicketShowUnitInfo> item) {
		this(context, resourceId);
		this.mGoodsInfoItem = item;
	}

	public TicketShowListAdapter(Context context, int[] resourceId,
			ArrayList<TicketShowUnitInfo> item, Handler mHandler) {

		this(context, resourceId, item);
		mHandle = mHandler;

	}

	@Override
	public int getCount() {
		// An empty list yields zero rows.
		return mGoodsInfoItem.size();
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
	 * A recycled row keeps the holder from its first bind. Each branch points the holder's image
	 * and title views at its own layout, so a row reused for the other type binds the views shown.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This cast requires the row layout's root to be a LinearLayout.
			convertView = (LinearLayout) inflater.inflate(resourceId[0],
					parent, false);
			// These lookups run only for a newly inflated row; the holder saved as its tag keeps
			// them for every later reuse of that row.
			holder.category = (TextView) convertView
					.findViewById(resourceId[7]);
			holder.director = (TextView) convertView
					.findViewById(resourceId[5]);
			holder.duration = (TextView) convertView
					.findViewById(resourceId[6]);
			holder.head_cast = (TextView) convertView
					.findViewById(resourceId[4]);
			holder.ticketScore = (TextView) convertView
					.findViewById(resourceId[3]);
			holder.premiere = (TextView) convertView.findViewById(resourceId[8]);
			holder.movie_summary = (TextView) convertView.findViewById(resourceId[9]);
			holder.ticketImage = (ImageView) convertView
					.findViewById(resourceId[1]);
			holder.ticketTitle = (TextView) convertView.findViewById(resourceId[2]);
			
			holder.startTime = (TextView) convertView.findViewById(resourceId[10]);
			holder.location = (TextView) convertView.findViewById(resourceId[11]);
			holder.show_summary = (TextView) convertView.findViewById(resourceId[12]);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// layouts of the row actually being bound, also for recycled rows
		mMoiveLayout = (RelativeLayout)convertView.findViewById(resourceId[13]);
		mShowLayout = (RelativeLayout)convertView.findViewById(resourceId[14]);

		// Only the exact string "movie" selects the movie sub-layout; any other type value selects
		// the show sub-layout.
		if (mGoodsInfoItem.get(position).getType().equals("movie")) {
			mMoiveLayout.setVisibility(View.VISIBLE);
			mShowLayout.setVisibility(View.GONE);
			// Reassigned on each bind rather than once at inflation, because the image and title
			// ids differ between the two sub-layouts.
			holder.ticketImage = (ImageView) convertView
					.findViewById(resourceId[1]);
			holder.ticketTitle = (TextView) convertView.findViewById(resourceId[2]);
			holder.category.setText(mGoodsInfoItem.get(position)
					.getCategory());
			holder.director.setText(mGoodsInfoItem.get(position)
					.getDirector());
			holder.duration.setText(mGoodsInfoItem.get(position)
					.getDuration());
			holder.head_cast.setText(mGoodsInfoItem.get(position)
					.getHead_cast());
			holder.premiere.setText(mGoodsInfoItem.get(position)
					.getPremiere());
			holder.ticketScore.setText(mGoodsInfoItem.get(position)
					.getTicketScore());
			// A new listener on each bind keeps the reported position current when a recycled row
			// shows a different entry.
			holder.movie_summary.setOnClickListener(new OnItemChildClickListener(
					IntentActionInfo.EVENT_TICKETSHOW_DESC_CLICKED, position));
		} else {
			mMoiveLayout.setVisibility(View.GONE);
			mShowLayout.setVisibility(View.VISIBLE);
			holder.ticketImage = (ImageView) convertView
					.findViewById(resourceId[15]);
			holder.ticketTitle = (TextView) convertView.findViewById(resourceId[16]);
			
			holder.startTime.setText(mGoodsInfoItem.get(position)
					.getStartTime());
			// The show row shows its venue name in the location view.
			holder.location.setText(mGoodsInfoItem.get(position)
					.getLocation());
			holder.show_summary.setText(mGoodsInfoItem.get(position)
					.getSummary());
		}
		// Written after the branch so the text lands in whichever title view the branch selected.
		holder.ticketTitle.setText(mGoodsInfoItem.get(position)
				.getTicketTitle());

		// The URL loads into the image view chosen above; for a show row that is the view at
		// resourceId[15].
		imageLoader.displayImage(mGoodsInfoItem.get(position)
				.getTicke_imgUrl(), holder.ticketImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
						super.onLoadingCancelled(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// A null bitmap skips both the fade and the record, so a later successful
						// load of that URI still fades in.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// contains scans the list linearly, and entries are never removed, so
							// the list grows by one for each distinct URI that completes.
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView,
										500);
								displayedImages.add(imageUri);
							}
						}
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}
				});
		return convertView;
	}

	private class ViewHolder {
		TextView category;// 影片类型
		TextView director;// 导演
		TextView duration;// 影片时长
		TextView head_cast;// 演员
		TextView ticketScore;// 影片评分
		TextView premiere;// 上线时间
		TextView movie_summary;// 电影简介
		TextView startTime;// 开始时间
		TextView location;// 演出地点
		TextView show_summary;// 表演简介
		TextView ticketTitle;// 票务显示默认显示名称
		ImageView ticketImage;
	}

	/**
	 * Each instance fixes an event id and a row position at bind time. onClick sends them as what
	 * and arg1 to mHandle, which must be non-null by then.
	 */
	private class OnItemChildClickListener implements View.OnClickListener {
		private int eventId;
		private int position;

		public OnItemChildClickListener(int eventId, int position) {
			super();
			this.eventId = eventId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = eventId;
			msg.arg1 = position;
			mHandle.sendMessage(msg);
		}

	}
}
