/*
 * Test page that shows a scrolling wall of thumbnails in a ListView whose rows hold one, then two,
 * then three images each. All of its data is the urls list of strings. A pull-down refresh
 * replaces that list with 21 random ImageMock entries after a short delay, and reaching the bottom
 * appends 21 more, each change followed by notifyDataSetChanged. The adapter maps rows onto the
 * list by position, and each getView builds a WaterFallRaw row and asks the page's own
 * EvImageLoader for its images. The list stays empty until the first pull-down, because the bottom
 * listener ignores an empty list.
 */
package com.cynonex.MobileKTV.page;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.picturewall.TryRefreshableView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;
import com.cynonex.common.net.download.EvImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class WaterFallPageTest extends AppPage {
    private EvImageLoader mImageLoader = null;
    private ListView lv = null;
    /**
     * Read by getCount and getView on every layout pass, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private TryRefreshableView rv = null;
    private BaseAdapter baseAdapter = null;
    /**
     * 21 = 1 + 2 + 3 × 6, so the first page fills exactly eight rows, and each further batch of 21
     * adds seven full rows of three.
     */
    private static final int ITEMS_PER_PAGE = 21;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        setBottomViewVisible(false);
        setContentView(R.layout.page_water_fall_test);
        mImageLoader = new EvImageLoader(getContext());
        lv = (ListView) findViewById(R.id.list_view);

        baseAdapter = new BaseAdapter() {

            // convertView is not reused: every call builds a fresh row and requests its images
            // again.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                WaterFallRaw waterFallRaw = null;
                if (position == 0) {
                    waterFallRaw = new WaterFallRaw(getContext(), 1);
                    final WaterFallRaw raw = waterFallRaw;
                    // The bitmap callback fills the row's only cell; the resource callback is left
                    // empty, so a resource reply changes nothing.
                    mImageLoader.DisplayImage(urls.get(position), new EvImageLoader.IImageLoaderEvent() {

                        @Override
                        public void onData(Bitmap bitmap, Object exparam) {
                            setFlowViewBitmap(raw.getChildAt(0), bitmap);
                        }

                        @Override
                        public void onData(int resId, Object exparam) {

                        }
                    }, 0, null, false);
                } else if (position == 1) {
                    // The second row reads entries 1 and 2, after the single entry used by row 0.
                    waterFallRaw = new WaterFallRaw(getContext(), 2);
                    for (int i = 0; i < 2; i++) {
                        final FlowView fv = waterFallRaw.getChildAt(i);
                        mImageLoader.DisplayImage(urls.get(i + 1), new EvImageLoader.IImageLoaderEvent() {

                            @Override
                            public void onData(Bitmap bitmap, Object exparam) {
                                setFlowViewBitmap(fv, bitmap);
                            }

                            @Override
                            public void onData(int resId, Object exparam) {

                            }
                        }, 0, null, false);
                    }
                } else {
                    // From row 2 on, each row takes three URLs after the first three entries:
                    // position 2 covers indices 3 to 5 and position 3 covers 6 to 8. end is
                    // clipped to the list size, so a short last row requests fewer images and
                    // leaves its remaining cells without one.
                    int start = (position - 2) * 3 + 3;
                    int end = Math.min(start + 3, urls.size());
                    waterFallRaw = new WaterFallRaw(getContext(), 3);
                    for (int i = 0; i + start < end; i++) {
                        final FlowView fv = waterFallRaw.getChildAt(i);
                        mImageLoader.DisplayImage(urls.get(i + start), new EvImageLoader.IImageLoaderEvent() {

                            @Override
                            public void onData(Bitmap bitmap, Object exparam) {
                                setFlowViewBitmap(fv, bitmap);
                            }

                            @Override
                            public void onData(int resId, Object exparam) {

                            }
                        }, 0, null, false);
                    }
                }
                return waterFallRaw;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                if (0 == urls.size()) {
                    return 0;
                }
                int count = 0;
                if (urls.size() == 1) {
                    count = 1;
                } else if (urls.size() == 2 || urls.size() == 3) {
                    count = 2;
                } else {
                    // Rows needed for n URLs: one row for the first, one for the next two, then
                    // the remainder divided by three, rounded up. With n = 21: (21 - 3 + 2) / 3 +
                    // 2 = 6 + 2 = 8; with n = 4: (1 + 2) / 3 + 2 = 3.
                    count = (urls.size() - 3 + 2) / 3 + 2;
                }
                return count;
            }
        };
        lv.setAdapter(baseAdapter);

        rv = (TryRefreshableView) findViewById(R.id.trymyRV);
        rv.lv = lv;
        rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

            @Override
            public void onDownRefresh() {
                // Picks are drawn independently, so the same thumbnail can appear more than once.
                final ArrayList<String> fresh = new ArrayList<String>();
                // Seeded from the clock, so two refreshes within the same millisecond would draw
                // the same sequence.
                Random r = new Random(System.currentTimeMillis());
                for (int i = 0; i < ITEMS_PER_PAGE; i++) {
                    int p = r.nextInt(ImageMock.imageThumbUrls.length);
                    fresh.add(ImageMock.imageThumbUrls[p]);
                }
                Handler h = new Handler();
                // The new URLs replace the list and the list is notified only after the 500 ms
                // delay, together with finishRefresh.
                // The adapter therefore counts the new URLs only once the refresh view closes.
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        rv.finishRefresh();
                        urls.clear();
                        urls.addAll(fresh);
                        baseAdapter.notifyDataSetChanged();
                    }
                }, 500L);
                Log.e("XXX", "onDownRefresh");
            }

        });

        rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {

            @Override
            public void onBottom() {
                // Paging waits for the first pull-down: with no URLs yet, nothing is appended.
                if (0 == urls.size()) {
                    return;
                }
                Random r = new Random(System.currentTimeMillis());
                for (int i = 0; i < ITEMS_PER_PAGE; i++) {
                    int p = r.nextInt(ImageMock.imageThumbUrls.length);
                    urls.add(ImageMock.imageThumbUrls[p]);
                }
                // Unlike the refresh, new entries are added and announced at once, with no delay.
                baseAdapter.notifyDataSetChanged();
                Log.e("XXX", "onBottom");
            }
        });
    }

    private void setFlowViewBitmap(FlowView fv, Bitmap bm) {
        fv.setBitmap(bm);
    }
}
