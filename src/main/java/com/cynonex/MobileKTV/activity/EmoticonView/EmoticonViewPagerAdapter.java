/*
 * Builds the pages of the emoticon panel for the currently selected tab. getDefaultData or
 * updateBarData copies the bar data, a map from package epId to its emoticon list, from
 * EmoticonManager. setCurrentEpId then picks that tab's list, and setEmojiType sets how many
 * emoticons share a page, which getCount uses to count the pages. getView reads the selected tab
 * from the owner EmoticonTabAdapter and creates a package preview page, a grid of small emoticons,
 * or one large emoticon per page. Taps on emoticons are forwarded through sendMagicFace to the
 * listener set by setOnClickEmojiListener, and destroyView releases each page's resources
 * according to its type.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.CommonUI.view.MagicBrowDisplayView;
import com.cynonex.CommonUI.view.ViewPagerAdapter;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.activity.MagicBrowDetailActivity;
import com.cynonex.common.emoticon.EmoticonBarData;
import com.cynonex.common.emoticon.EmoticonManager;
import com.cynonex.common.emoticon.EmoticonTabData;
import com.cynonex.common.utils.EvAppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonViewPagerAdapter extends ViewPagerAdapter {
	private static final String TAG = EmoticonViewPagerAdapter.class.getSimpleName();
	// 根据emojitype define
	public static final int ITEM_COUNT_PER_PAGE_FOR_SMALL_EMOTICON = 8;//小表情每页有8个
	public static final int ITEM_COUNT_PER_PAGE_FOR_BIG_EMOTICON = 1;//大表情每页有1个

	//Viewpager适配器相关
	private EmoticonTabAdapter mEmoticonTabAdapter;//弹出的viewpager里包含了一个tabAdapter，用其获取tab相关的数据
	private Map<String, List<EmoticonBarData>> mTab2EmoticonMap = new HashMap<String, List<EmoticonBarData>>();// 最终取数的Map
	private Map<String, List<EmoticonBarData>> mTab2EmoticonMapBuffer = new HashMap<String, List<EmoticonBarData>>();// 临时数据表情Map结构数据
	private int emojiType = -1;//动画表情展示方式的类型
	private int pageCount = 1; // 每页图片的张数

	private WeakReference<Context> mContextReference = null;//context的弱引用

	private List<EmoticonBarData> mEmoticonList = new ArrayList<EmoticonBarData>();//当前tab对应的数据

	public EmoticonViewPagerAdapter(Context context) {
		mContextReference = new WeakReference<Context>(context);
	}
	
	public Map<String, List<EmoticonBarData>> getmTab2EmoticonMap() {
		return mTab2EmoticonMap;
	}

	//获取默认的表情数据文件
    public void getDefaultData() {
        EvLog.i(TAG, "getDafaultBarData");
        // The data is copied into the existing map, so callers holding the result of
        // getmTab2EmoticonMap see the reloaded data.
        mTab2EmoticonMapBuffer = EmoticonManager.getInstance().getDefaultBarDataMap();
        mTab2EmoticonMap.clear();
        mTab2EmoticonMap.putAll(mTab2EmoticonMapBuffer);
    }

    //更新界面的表情数据
	public void updateBarData() {
		EvLog.i(TAG, "updateBarData");
		mTab2EmoticonMapBuffer = EmoticonManager.getInstance().getBarDataMap();
		mTab2EmoticonMap.clear();
		mTab2EmoticonMap.putAll(mTab2EmoticonMapBuffer);
	}

	public void setOwnerTabAdapter(EmoticonTabAdapter tabAdapter) {
		this.mEmoticonTabAdapter = tabAdapter;
	}

    /**
     * An unknown epId yields an empty list instead of null, so getCount and getView always have a
     * list to size.
     */
    public void setCurrentEpId(String epId) {
        mEmoticonList = mTab2EmoticonMap.get(epId);
        if (mEmoticonList == null) {
            mEmoticonList = new ArrayList<EmoticonBarData>();
        }
        EvLog.i(TAG, "emoticonList = " + mEmoticonList.toString());
    }

    /**
     * Types 1 and -1 show one item per page, and type 0 shows 8. Any other value leaves pageCount
     * unchanged, so a previous 8 stays 8.
     */
    public void setEmojiType(int emojiType) {
        this.emojiType = emojiType;
        if (emojiType == 1 || emojiType == -1) {
            pageCount = ITEM_COUNT_PER_PAGE_FOR_BIG_EMOTICON;
        } else if (emojiType == 0) {
            pageCount = ITEM_COUNT_PER_PAGE_FOR_SMALL_EMOTICON;
        }
        EvLog.i(TAG, "emojiType = " + emojiType + ",pageCount = " + pageCount);
    }


	@Override
	public View getView(ViewGroup container, int position) {
		// This blank View is returned when there is no owner adapter, no current tab, an emojiType
		// that matches no branch, or a type-1 position past the end of the list.
		View view = new View(mContextReference.get());
		if (mEmoticonTabAdapter == null) {
		} else {
			final EmoticonTabData tabDataMap = mEmoticonTabAdapter
                    .getCurrentTabData();
			if (tabDataMap == null) {
				return view;
			}
			EvLog.i(TAG, "tabDataMap = " + tabDataMap.toString());


			// imageType is passed on with each emoticon that is sent. The zoom handler reads it
			// again from the current tab instead of using this value.
			final int imageType = tabDataMap.getImageType();

			// Type -1 gives a single preview page for the whole package, with a button that opens
			// MagicBrowDetailActivity for that package's epId and name.
			if (emojiType == -1) {
				EvLog.i(TAG, position + "\u3001tabDataMap = " + tabDataMap);
				//大图包
				EmoticonNewPager singlePager = new EmoticonNewPager(
						mContextReference.get());
				view=singlePager;
				singlePager.setDefaultPicID(R.drawable.default_image_170);
				singlePager.setImageFilePath(EmoticonManager.getInstance().getListFilePath(tabDataMap.getEpId()));
				singlePager.setPacketName(tabDataMap.getName());
				singlePager.setPacketState(tabDataMap.isUpdate());
				singlePager.setLinkDetailBtnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The context must be an Activity, because it is cast to one to start the
						// detail screen.
						Intent intent = new Intent(
								mContextReference.get(),MagicBrowDetailActivity.class
						);
						intent.putExtra("KEY_PACKAGE_ID",tabDataMap.getEpId());
						intent.putExtra("KEY_PACKAGE_NAME",tabDataMap.getName());
						((Activity)mContextReference.get()).startActivity(intent);
					}
				});
			} else if (emojiType == 0) {
				//小图包
				view = new EmoticonGridView(mContextReference.get(), position,
						imageType);
				((EmoticonGridView) view).setEmoticonInfos(mEmoticonList);
				((EmoticonGridView) view)
                        .setOnClickEmojiListener(new IOnClickEmojiListener() {
                            @Override
                            public void onClick(View view,
                                                EmoticonBarData magicInfo, int imageType, boolean isEnable) {
                                // isEnable is read from the tab that is current at tap time, not
                                // from the grid's callback argument.
                                sendMagicFace(view, magicInfo, imageType, mEmoticonTabAdapter.getCurrentTabData().isEnable());
                            }
                        });
			} else if (emojiType == 1 && position < mEmoticonList.size()) {
                    // Type 1 has one large emoticon per page, so position indexes mEmoticonList
                    // directly; for example, page 2 shows the third emoticon. The page shows the
                    // thumbnail, and the zoom button shows the full image.
                    EmoticonSinglePager singlePager = new EmoticonSinglePager(
                            mContextReference.get());
                    view=singlePager;
                    singlePager.setDefaultPicID(R.drawable.default_image_170);
                    singlePager.setImageFilePath(EmoticonManager.getInstance()
                            .getFilePath(mEmoticonList.get(position).getEpId(),
                                    mEmoticonList.get(position).getThumb()));
                    singlePager.setImageClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (EvAppState.getInstance().getStbState().isBindRoom()) {}

                                    // Sends this page's emoticon together with the enable state of
                                    // the tab that is current at tap time.
                                    sendMagicFace(v, mEmoticonList.get(position), imageType, mEmoticonTabAdapter.getCurrentTabData().isEnable());
                                }
                            });
                singlePager.setName(mEmoticonList.get(position).getName());
                singlePager.setZoomInBtnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Zoom shows the full image file rather than the thumbnail. It is
                                // shown as an animated GIF when the current tab's imageType is 1,
                                // and as a still image otherwise.
                                MagicBrowDisplayView mMagicBrowDisplayView=new MagicBrowDisplayView(mContextReference.get());
								String filePath=EmoticonManager.getInstance()
								.getFilePath(mEmoticonList.get(
										position).getEpId(),
										mEmoticonList.get(
												position)
												.getImage());
								if(mEmoticonTabAdapter.getCurrentTabData().getImageType()==1){
									mMagicBrowDisplayView.displayLocalGif(filePath);
								}else{
									mMagicBrowDisplayView.displayLocalImage(filePath);
								}
                            }
                        });
			}
        }
		return view;
	}

	/**
	 * Dispatches on the page's class because each page type holds its own decode task and bitmaps.
	 * Other views, such as the blank placeholder, are left untouched.
	 */
	public void destroyView(ViewGroup container, int position, View view) {
		if (view != null) {
			if (view instanceof EmoticonNewPager) {
				((EmoticonNewPager) view).destoryView();
			} else if (view instanceof EmoticonSinglePager) {
				((EmoticonSinglePager) view).destoryView();
			} else if (view instanceof EmoticonGridView) {
				((EmoticonGridView) view).destoryView();
			}
		}
	}

	/**
	 * Passes each child's index as the position. destroyView does not use the position.
	 */
	public void destroyAllView(ViewGroup container) {
		if (container != null) {
			int viewSize = container.getChildCount();
			for (int position = 0; position < viewSize; position++) {
				destroyView(container, position, container.getChildAt(position));
			}
		}
	}

	@Override
	public int getCount() {
		// The page count is the list size divided by pageCount, rounded up: 17 small emoticons at
		// 8 per page give 2 + 1 = 3 pages. An empty map gives 0 pages, and a tab with no emoticons
		// still gets 1 page.
		int size = 0;
		if (mTab2EmoticonMap.size() == 0) {
			size = 0;
		} else {
			if (mEmoticonList.size() == 0) {
				size = 1;
			} else {
				if (mEmoticonList.size() % pageCount == 0) {
					size = mEmoticonList.size() / pageCount;
				} else {
					size = (mEmoticonList.size() / pageCount) + 1;
				}
				EvLog.i(TAG, "size = " + size);
			}
		}

		return size;
	}

	/**
	 * Does nothing when no listener is registered.
	 */
	private void sendMagicFace(View view, EmoticonBarData info, int imageType, boolean isEnable) {
		if (mOnClickEmojiListener != null) {
		    mOnClickEmojiListener.onClick(view, info, imageType, isEnable);
		}
	}

	private IOnClickEmojiListener mOnClickEmojiListener=null;
	public interface IOnClickEmojiListener{
		void onClick(View view, EmoticonBarData magicInfo, int imageType, boolean isEnable);
	}
	public void setOnClickEmojiListener(IOnClickEmojiListener onClickEmojiListener) {
		this.mOnClickEmojiListener = onClickEmojiListener;
	}
}
