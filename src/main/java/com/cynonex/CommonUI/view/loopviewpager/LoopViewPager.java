/*
 * A ViewPager that wraps any PagerAdapter in an inner adapter, which adds an extra page at each
 * end when there are at least two real pages. Inner page 0 shows the last real page and inner page
 * count+1 shows the first, so swiping past either end keeps going. When scrolling settles on one
 * of these copies, the pager jumps without animation to the matching real page. Public position
 * methods and the outer listener use real positions, translated through the inner adapter, while
 * super calls work on inner positions.
 */
package com.cynonex.CommonUI.view.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.EvFramework.util.EvLog;

import java.lang.reflect.Method;

/**
 * 首尾相接的 ViewPager：在最后一页之后是第一页，第一页之前是最后一页。
 * 内部在两端各多放一页（最后一页的副本在最前、第一页的副本在最后），停在副本上时跳到对应的真实页。
 * getAdapter、getCurrentItem、setCurrentItem 及页面监听都使用真实的页位置。
 */
public class LoopViewPager extends ViewPager {
    private static final String TAG = "LoopViewPager";

    private LoopAdapter mLoopAdapter;
    private OnPageChangeListener mOuterListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            private int mInnerPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOuterListener != null && mLoopAdapter != null) {
                    int real = mLoopAdapter.toRealPosition(position);
                    // On the last inner page, which is the copy of real page 0, offsets are
                    // reported as zero, so the outer listener sees page 0 at rest.
                    if (position == mLoopAdapter.getCount() - 1) {
                        positionOffset = 0;
                        positionOffsetPixels = 0;
                    }
                    mOuterListener.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mInnerPosition = position;
                if (mOuterListener != null && mLoopAdapter != null) {
                    mOuterListener.onPageSelected(mLoopAdapter.toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 停在两端的副本上时，不带动画地换到对应的真实页
                if (state == SCROLL_STATE_IDLE && mLoopAdapter != null && mLoopAdapter.isLooping()) {
                    int inner = LoopViewPager.super.getCurrentItem();
                    // For example, with 3 real pages, settling at inner 0 jumps to inner 3 (real
                    // 2), and settling at inner 4 jumps to inner 1 (real 0).
                    if (inner == 0 || inner == mLoopAdapter.getCount() - 1) {
                        LoopViewPager.super.setCurrentItem(mLoopAdapter.toInnerPosition(mLoopAdapter.toRealPosition(inner)), false);
                    }
                }
                if (mOuterListener != null) {
                    mOuterListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(mLoopAdapter);
        if (mLoopAdapter != null) {
            // Starts on the inner page of real page 0. When looping this is inner 1, which leaves
            // the copy of the last page before it.
            super.setCurrentItem(mLoopAdapter.toInnerPosition(0), false);
        }
    }

    /** 返回调用者设置的真实适配器 */
    @Override
    public PagerAdapter getAdapter() {
        return mLoopAdapter == null ? null : mLoopAdapter.mRealAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Returns 0 when there is no adapter; otherwise the inner position is mapped back, so
        // copies report their real page.
        return mLoopAdapter == null ? 0 : mLoopAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * 从最后一页滚动到第一页时向前翻过去（经过第一页的副本），而不是倒退经过所有页
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mLoopAdapter == null) {
            return;
        }
        int inner = mLoopAdapter.toInnerPosition(item);
        int realCount = mLoopAdapter.getRealCount();
        // For example, with 3 real pages showing real 2 (inner 3), moving to 0 targets inner 4,
        // the copy of page 0, one step forward; the idle handler then jumps to inner 1.
        if (smoothScroll && mLoopAdapter.isLooping() && item == 0 && getCurrentItem() == realCount - 1) {
            inner = realCount + 1;
        }
        super.setCurrentItem(inner, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The listener is kept here rather than passed to ViewPager, because the internal listener
        // set in init has to stay in place to forward translated positions.
        mOuterListener = listener;
    }

    /** 包装真实适配器，两端各加一页副本 */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter mRealAdapter;

        LoopAdapter(PagerAdapter realAdapter) {
            mRealAdapter = realAdapter;
            // 真实适配器 notifyDataSetChanged 时一并刷新本适配器（support-v4 r7 的注册方法不公开）
            try {
                // registerDataSetObserver is reached by reflection on PagerAdapter. If the lookup
                // or the call fails, only a log entry is written, and the wrapper does not follow
                // the real adapter's changes.
                Method register = PagerAdapter.class.getDeclaredMethod("registerDataSetObserver", DataSetObserver.class);
                register.setAccessible(true);
                register.invoke(realAdapter, new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                        int inner = LoopViewPager.super.getCurrentItem();
                        // After a change the current inner page may be a copy, so it is moved to
                        // the matching real page without animation.
                        if (isLooping() && (inner == 0 || inner == getCount() - 1)) {
                            LoopViewPager.super.setCurrentItem(toInnerPosition(toRealPosition(inner)), false);
                        }
                    }
                });
            } catch (Exception e) {
                EvLog.e(TAG, "register observer failed: " + e);
            }
        }

        int getRealCount() {
            return mRealAdapter.getCount();
        }

        boolean isLooping() {
            return getRealCount() > 1;
        }

        int toRealPosition(int inner) {
            int realCount = getRealCount();
            if (!isLooping()) {
                // Without looping, inner and real positions are the same; an empty adapter maps to
                // 0.
                return realCount == 0 ? 0 : inner;
            }
            // Shifts by one and wraps around. The added realCount keeps the result non-negative,
            // because Java's % keeps the sign of the dividend. With 4 real pages, inner 0 gives 3,
            // inner 5 gives 0 and inner 2 gives 1.
            return ((inner - 1) % realCount + realCount) % realCount;
        }

        int toInnerPosition(int real) {
            return isLooping() ? real + 1 : real;
        }

        @Override
        public int getCount() {
            // One real page, or none, gets no copies, so such a pager does not loop.
            return isLooping() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate all pages on each
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A copy page and its real page both call instantiateItem with the same real position,
            // so the real adapter must be able to create a second page for one position.
            return mRealAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }
    }
}
