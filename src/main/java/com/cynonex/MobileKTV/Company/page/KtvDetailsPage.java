/*
 * Shows a venue's address, phone and introduction from the KtvInfo passed in the page parameters,
 * plus a horizontal strip of its pictures fetched with a D576 request. A ViewFlipper switches
 * between a progress bar while loading, a text view when loading fails or returns nothing (tapping
 * it retries), and the picture grid. The reply fills mPicInfoList, which ImageAdapter reads. The
 * adapter pads the list with one blank view at each end and loads every picture asynchronously.
 * Each image view is tagged with its URL so that late results for recycled views are discarded.
 * Tapping the address opens a map activity, the phone opens a call menu and feedback opens the
 * feedback page.
 */
package com.cynonex.MobileKTV.Company.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.EvImageView;
import com.cynonex.CommonUI.view.gridview.TwoWayAbsListView;
import com.cynonex.CommonUI.view.gridview.TwoWayAdapterView;
import com.cynonex.CommonUI.view.gridview.TwoWayGridView;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.Company.KtvInfo;
import com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity;
import com.cynonex.MobileKTV.Company.widget.CallKtvMenu;
import com.cynonex.MobileKTV.Company.widget.KtvPictureInfo;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.Load.ImageLoad.Core.IOnImageLoadListener;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadParam;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadResult;
import com.cynonex.common.Load.ImageLoad.Core.ImageLoadStatus;
import com.cynonex.common.Load.ImageLoad.EvImageLoader;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家详情页面
 *
 */
public class KtvDetailsPage extends AppPage {

	private static final String TAG = KtvDetailsPage.class.getSimpleName();
	/** 日志调试 */
	private static final boolean DEBUG = false;
	/** ViewFlipper滚动进度条 */
	private static final int VIEW_FLIPPER_PROGRESS_BAR = 0;
	/** ViewFlipper滚动文本显示 */
	private static final int VIEW_FLIPPER_TEXT_VIEW = 1;
	/** ViewFlipper滚动GridView */
	private static final int VIEW_FLIPPER_GRID_VIEW = 2;
	
	/** 内容文字颜色 */
	private static final int CONTENT_COLOR = Color.BLACK;
	/** 内容提示文字颜色 */
	private static final int CONTENT_HINT_COLOR = Color.rgb(150, 150, 150);
	
	/** GridView左边padding View的数量 */
	private static final int GRIDVIEW_LEFT_PADDING_VIEW_NUM = 1;
	/** GridView右边padding View的数量 */
	private static final int GRIDVIEW_RIGHT_PADDING_VIEW_NUM = 1;
	
	/**
	 * Attached to each picture view as its tag. picUrl identifies the picture the view currently
	 * shows, and bitmap is the loaded image that the recycler listener frees.
	 */
	private class ImageViewTag {
		/** 图片URL */
		public String picUrl;
		/** Bitmap */
		public Bitmap bitmap;
	}
	
	/** 文本显示与GridView显示切换 */
	private ViewFlipper mFlipper;
	/** 文本显示 */
	private TextView mGridViewText;
	/** 图片显示 */
	private TwoWayGridView mGridView;
	/** 商家详细地址 */
	private TextView mAddress;
	/** 商家联系电话 */
	private TextView mPhone;
	/** 意见反馈 */
	private TextView mFeedBack;
	/** 商家简介 */
	private TextView mBrief;
	/** 商家基本信息 */
	private KtvInfo mKtvInfo;
	/** GridView的适配器 */
	private BaseAdapter mAdatper;
	/** 图片信息列表 */
	private List<KtvPictureInfo> mPicInfoList;
	/** 上下文对象 */
	private Context mContext;
	
	private CallKtvMenu mCallKtvMenu = null;
	/** 参数类 */
	private KtvDetailsPageParam mParam;
	
	/**
	 * 数据回调处理器
	 */
	private IDataListener mDataListener = new IDataListener() {

		@Override
		public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
			if (recvInfo != null) {
				// 获取商家图片信息
				if("D576".equals(recvInfo.mMsgID)) {
					// The listener removes itself on the first D576 reply. requestKtvPic adds it
					// again before every request, so each request gets its reply handled.
					DataProxy.getInstance().removeDataEventListener(mDataListener);
					if (nErrorCode != 0) {
						EvToast.show(mContext, recvInfo.mErrorMsg);
						// Switching to the text view after an error also offers a retry, since its
						// click handler calls requestKtvPic.
						mFlipper.setDisplayedChild(VIEW_FLIPPER_TEXT_VIEW);
					} else {
						List<Map<String, String>> picInfoList = recvInfo.mXmlInfo.getRecordList();
						if (picInfoList.size() == 0) {
							mFlipper.setDisplayedChild(VIEW_FLIPPER_TEXT_VIEW);
						} else {
							// One URL head is shared by all records. Each picture URL is this head
							// plus the record's id, built by constructUrl.
							String urlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
							// 保存图片信息
							mPicInfoList = new ArrayList<KtvPictureInfo>();
							for (Map<String, String> picInfo : picInfoList) {
								String picId = picInfo.get("id");
								String picInfoText = picInfo.get("info");
								KtvPictureInfo ktvPicInfo = new KtvPictureInfo();
								ktvPicInfo.picUrl = constructUrl(urlHead, picId);
								ktvPicInfo.picText = picInfoText;
								mPicInfoList.add(ktvPicInfo);
							}
							// The grid is shown only when at least one picture was stored;
							// otherwise the fallback text is shown.
							if (mPicInfoList == null || mPicInfoList.size() == 0) {
								mFlipper.setDisplayedChild(VIEW_FLIPPER_TEXT_VIEW);
							} else {
								mFlipper.setDisplayedChild(VIEW_FLIPPER_GRID_VIEW);
							}
							// Notifying makes the adapter re-read mPicInfoList, whose size changes
							// getCount.
							if (mAdatper != null) {
								mAdatper.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	protected String getTitleText() {
		return "商家信息";
	}

	@Override
	protected String getPageName() {
		return "商家详情";
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param) {
		super.onCreate(param);
		mContext = getContext();
		if (param instanceof KtvDetailsPageParam) {
			mParam = (KtvDetailsPageParam) param;
			mKtvInfo = mParam.ktvInfo;
		} else {
			EvLog.e(TAG, "param is not instance of " + KtvDetailsPageParam.class.getSimpleName());
			finish();
		}
		m_topView.getRightButton().setVisibility(View.GONE);
		setBottomViewVisible(false);
		
		setContentView(R.layout.page_ktv_details);
		mFlipper = (ViewFlipper) this.findViewById(R.id.view_fillper);
		mGridViewText = (TextView) this.findViewById(R.id.grid_view_text);
		mGridView = (TwoWayGridView) this.findViewById(R.id.gridview);
		mAddress = (TextView) this.findViewById(R.id.address);
		mPhone = (TextView) this.findViewById(R.id.phone);
		mFeedBack = (TextView) this.findViewById(R.id.feedback);
		mBrief = (TextView) this.findViewById(R.id.ktv_brief_introduction);
		initView();
		
		requestKtvPic();
	}

	/**
	 * 初始化界面，生成GridView
	 */
	private void initView() {
		mGridViewText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestKtvPic();
			}
		});
		mAdatper = new ImageAdapter(getContext());
		mGridView.setAdapter(mAdatper);
		mGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// Grid position 0 is the left padding view, so positions shift down by one. With 3
				// pictures, position 1 maps to index 0, and position 4 (the right padding) maps to
				// 3, which fails the size check and opens nothing.
				int pos = position - GRIDVIEW_LEFT_PADDING_VIEW_NUM;
				if (pos >= 0 && pos < mPicInfoList.size()) {
					KtvPicturePage.KtvPicturePageParam param = new KtvPicturePage.KtvPicturePageParam(getTabIndex());
					param.picInfoList = mPicInfoList;
					param.selectedIndex = pos;
					getOwnerController().requestCreate(KtvPicturePage.class, param);
				}
			}
		});
		/** 回收Item */
		mGridView.setRecyclerListener(new TwoWayAbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// Padding views are TextViews, so only picture views reach the cleanup. The image
				// is cleared before its bitmap is recycled, so the view never draws a recycled
				// bitmap. The tag's reference is then nulled so the bitmap cannot be recycled
				// twice.
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					ImageViewTag tag = (ImageViewTag) imageView.getTag();
					if ( tag != null ) 
					{	
						imageView.setImageBitmap(null);
						if (tag.bitmap != null) {
							tag.bitmap.recycle();
							tag.bitmap = null;
						}
					}
				}
			}
		});
		
		// 商家详细地址
		if (!TextUtils.isEmpty(mKtvInfo.ktvAddress)) {
			mAddress.setTextColor(CONTENT_COLOR);
			mAddress.setText(mKtvInfo.ktvAddress);
		} else {
			mAddress.setTextColor(CONTENT_HINT_COLOR);
			mAddress.setText("暂无商家地址信息");
		}
		mAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mKtvInfo.ktvAddress)) {
					EvToast.show(mContext, "暂无商家地址信息");
				} else {
					// The map activity takes its own KtvInfo type, so the needed fields are copied
					// into it and passed as the "ktv" extra.
					com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity.KtvInfo info = 
					new com.cynonex.MobileKTV.Company.activity.KtvMapViewActivity.KtvInfo();
					info.ktvId = mKtvInfo.ktvId;
					info.ktvName = mKtvInfo.ktvName;
					info.ktvPhone = mKtvInfo.ktvPhone;
					info.ktvAddress = mKtvInfo.ktvAddress;
					info.ktvLatitude = mKtvInfo.ktvLatitude;
					info.ktvLongitude = mKtvInfo.ktvLongitude;
					Intent intent = new Intent(getContext(), KtvMapViewActivity.class);
					intent.putExtra("ktv", info);
					startActivityForResult(intent, 0, null);
				}
			}
		});
		
		// 商家电话
		if (!TextUtils.isEmpty(mKtvInfo.ktvPhone)) {
			mPhone.setTextColor(CONTENT_COLOR);
			mPhone.setText(mKtvInfo.ktvPhone);
		} else {
			mPhone.setTextColor(CONTENT_HINT_COLOR);
			mPhone.setText("暂无商家电话信息");
		}
		mPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mKtvInfo.ktvPhone)) {
					EvToast.show(mContext, "暂无商家电话信息");
				} else {
				    // The call menu is created on the first tap and reused. The number is set on
				    // every tap before showing it.
				    if (null == mCallKtvMenu) {
				        mCallKtvMenu = new CallKtvMenu(mContext);
				    }
				    mCallKtvMenu.setPhoneNumber(mKtvInfo.ktvPhone);
                    mCallKtvMenu.show();
				}
			}
		});
		
		// 意见反馈
		mFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String companyId = mKtvInfo.ktvId;
				// Without a venue id the tap does nothing.
				if (companyId != null) {
					KtvFeedbackPage.KtvFeedbackPageParam param = new KtvFeedbackPage.KtvFeedbackPageParam(getTabIndex());
					param.companyId = companyId;
					getOwnerController().requestCreate(KtvFeedbackPage.class, param);
				}
			}
		});
		
		// 商家简介
		if (!TextUtils.isEmpty(mKtvInfo.ktvBrief)) {
			mBrief.setTextColor(CONTENT_COLOR);
			mBrief.setText(mKtvInfo.ktvBrief);
		} else {
			mBrief.setTextColor(CONTENT_HINT_COLOR);
			mBrief.setText("暂无商家简介");
		}
	}
	
	@Override
	protected void onDestroy() {
		DataProxy.getInstance().removeDataEventListener(mDataListener);
		super.onDestroy();
	}
	
	/**
	 * 请求预加载的商家图片
	 */
	private void requestKtvPic( ) {
		// The progress bar stays until the D576 reply switches the flipper to the text or grid
		// child.
		mFlipper.setDisplayedChild(VIEW_FLIPPER_PROGRESS_BAR);
		
		RequestParam param = new RequestParam();
		param.mMsgID = "D576";
		param.mRequestMap.put("id",mKtvInfo.ktvId ); 
		DataProxy.getInstance().addDataEventListener(mDataListener); 
		DataProxy.getInstance().requestData(param);
	}
	
	/**
	 * 构造图片URL
	 * @param urlHead 图片URL头
	 * @param picId 图片ID
	 * @return URL字符串
	 */
	private String constructUrl(final String urlHead, final String picId) {
		// Example: head "head" and id "12" give "head?id=12".
		StringBuilder builder = new StringBuilder(urlHead);
		builder.append("?id=").append(picId);
		
		return builder.toString();
	}
	
	public class ImageAdapter extends BaseAdapter {
		/**
		 * 视图类型
		 */
		/** 填充View */
		private static final int VIEW_TYPE_PADDING = 0;
		/** 内容显示View */
		private static final int VIEW_TYPE_IMAGE = 1;
		/** 图片宽度 */
		private static final int ITEM_WIDTH = 160;
		/** 图片高度 */
		private static final int ITEM_HEIGHT = 120;
		
		/** 上下文内容 */
		private final Context mContext;
		/** 显示密度 */
		private final float mDensity;

		public ImageAdapter(Context c) {
			mContext = c;
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			mDensity = dm.density;
		}

		@Override
		public int getCount() {
			// The list stays null until the first successful reply with records, so the grid shows
			// nothing before then.
			if (mPicInfoList == null) {
				return 0;
			} else {
				// 图片数量加上两边的padding view
				return mPicInfoList.size() + GRIDVIEW_LEFT_PADDING_VIEW_NUM + GRIDVIEW_RIGHT_PADDING_VIEW_NUM;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		 
		@Override
		public int getItemViewType(int position) {
			// The first and last positions are padding. With 3 pictures, getCount is 5, so
			// positions 0 and 4 (5 - 1) are padding and 1 to 3 are images.
			if (position == 0) {
				return VIEW_TYPE_PADDING;
			} else {
				int itemCount = getCount();
				if (position == (itemCount - GRIDVIEW_LEFT_PADDING_VIEW_NUM)) {
					return VIEW_TYPE_PADDING;
				} else {
					return VIEW_TYPE_IMAGE;
				}
			}
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			View view = null;
			if (type == VIEW_TYPE_PADDING) {
				// A recycled view is reused only if it matches the type needed; otherwise a new
				// one is built.
				if (convertView instanceof TextView && convertView != null) {
					view = convertView;
				} else {
					view = new TextView(mContext);
					// 设置第一个View的宽度
					view.setLayoutParams(new TwoWayAbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			} else {
				final EvImageView finalImageView;
				if (convertView instanceof EvImageView && convertView != null) {
					finalImageView = (EvImageView) convertView;
				} else {
					finalImageView = new EvImageView(getContext());
					finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// A fixed width of 160 dp is converted to pixels with rounding; at density 2.0
					// this gives (int) 320.5 = 320 px. The height fills the grid.
					finalImageView.setLayoutParams(new TwoWayAbsListView.LayoutParams(
								(int) (ITEM_WIDTH * mDensity + 0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
				}
				// The default picture is shown until the load finishes. It also replaces any old
				// image left on a reused view.
				finalImageView.setImageResource(R.drawable.company_default_pic);
				ImageLoadParam imageLoadParam = new ImageLoadParam();
				// Positions 1 to size map to list indexes 0 to size-1; padding positions never
				// reach this branch.
				final String picUrl = mPicInfoList.get(position - GRIDVIEW_LEFT_PADDING_VIEW_NUM).picUrl;
				imageLoadParam.url = picUrl;
				imageLoadParam.mRoundEnable = false;
				// The URL travels with the request as exObject, so the callback can tell which
				// picture a result belongs to.
				imageLoadParam.exObject = picUrl;
				final ImageViewTag tag = new ImageViewTag();
				tag.picUrl = picUrl;
				// A fresh tag per bind overwrites the previous one, so the view's tag always names
				// the picture requested last.
				finalImageView.setTag(tag);
				imageLoadParam.listener = new IOnImageLoadListener() {
					
					@Override
					public void onLoad(ImageLoadResult result) {
						if (result != null && result.status == ImageLoadStatus.ImageLoadStatus_Success) {
							ImageViewTag lastTag = (ImageViewTag) finalImageView.getTag();
							// If the view has since been rebound to another URL, the late bitmap
							// is recycled instead of being shown in the wrong cell.
							if (lastTag.picUrl.equals(result.exObject)) {
								finalImageView.setImageBitmap(result.bitmap);
								// The bitmap is kept on the tag so the recycler listener can free
								// it when the view is scrapped.
								lastTag.bitmap = result.bitmap;
							} else {
								if (result.bitmap != null) {
									result.bitmap.recycle();
									result.bitmap = null;
								}
							}
						}
					}
				}; 
				EvImageLoader.getInstance().DisplayImage(imageLoadParam);
				view = finalImageView;
			}
			
			return view;
		}
		
	}
	
	/**
	 * 商家详情页参数类
	 */
	public static class KtvDetailsPageParam extends AppPageParam {
		/** 商家信息 */
		public KtvInfo ktvInfo;
		
		/**
		 * 构造方法
		 * @param tabIndex 页面管理器处于的tab位置 
		 */
		public KtvDetailsPageParam(int tabIndex) {
			super(tabIndex);
		}
		
	}
}
