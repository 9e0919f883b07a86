/*
 * Shows a full-width picture wall on a black background, filled with thumbnail URLs picked at
 * random from ImageMock. The adapter reads cells from the shared urls list, and the refresh
 * listener rewrites that list. A top-down refresh replaces the list with a fresh batch. A
 * bottom-up refresh appends a batch. Each change is followed by notifyDataSetChanged, so the wall
 * re-reads getCount and the cells.
 */
package com.cynonex.MobileKTV.page;

import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.picturewall.PictureWall;
import com.cynonex.CommonUI.view.picturewall.PictureWallAdapter;
import com.cynonex.CommonUI.view.picturewall.PictureWallCellView;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.R;

import java.util.ArrayList;
import java.util.Random;

public class PicWallTest extends AppPage {

    /**
     * Batch size for each refresh: the first load gives 30 URLs, and two bottom-up refreshes after
     * it give 90.
     */
    private static final int ITEMS_PER_PAGE = 30;
    private PictureWall mPictureWall;
    /**
     * The adapter's only data. A cell's position indexes this list, and getCount returns its size.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        setBottomViewVisible(false);

        mPictureWall = new PictureWall(getContext());

        // style
        mPictureWall.setBackgroundColor(Color.BLACK);

        // option
        PictureWall.PictureWallOption option = new PictureWall.PictureWallOption();
        // Turns a 2 dp gap into pixels: a density of 3.0 gives 6 px, and the cast drops any
        // fraction.
        option.marginBetweenCells = (int) (2 * getContext().getResources().getDisplayMetrics().density);
        option.width = getContext().getResources().getDisplayMetrics().widthPixels;
        mPictureWall.setOption(option);

        // data
        mPictureWall.setAdapter(new PictureWallAdapter() {

            @Override
            public PictureWallCellView getView(int position, int row, int col, PictureWallCellView convertCellView, ViewGroup parent) {
                // Reuses a recycled cell when one is offered. Only a new cell gets the default
                // drawable, since a recycled one already has it.
                PictureWallCellView cellView = convertCellView != null ? convertCellView : new PictureWallCellView(PicWallTest.this.getContext());
                if (convertCellView == null) {
                    cellView.setDefaultImageDrawable(PicWallTest.this.getContext().getResources().getDrawable(R.drawable.default_member_icon));
                }
                // The position must be below urls.size(), which holds while the wall keeps to
                // getCount.
                cellView.setImageUrl(PicWallTest.this.urls.get(position));
                return cellView;
            }

            @Override
            public int getCount() {
                return PicWallTest.this.urls.size();
            }
        });
        mPictureWall.setOnCellViewClickListener(new PictureWall.OnCellViewClickListener() {

            @Override
            public void onCellViewClick(PictureWall owner, PictureWallCellView cellView, int position, int row, int col) {
                Toast.makeText(PicWallTest.this.getContext(), "p = " + position + ", r = " + row + ", c = " + col, Toast.LENGTH_SHORT).show();
            }
        });
        mPictureWall.setRefreshListener(new PictureWall.PictureWallRefreshListener() {

            @Override
            public void onTopDownRefresh() {
                // Pull-down replaces the whole list rather than adding to it.
                PicWallTest.this.urls.clear();
                Random rand = new Random(System.currentTimeMillis());
                for (int i = 0; i < ITEMS_PER_PAGE; i++) {
                    // Random.nextInt needs a positive bound, so ImageMock.imageThumbUrls must not
                    // be empty.
                    int urlIndex = rand.nextInt(ImageMock.imageThumbUrls.length);
                    PicWallTest.this.urls.add(ImageMock.imageThumbUrls[urlIndex]);
                }
                // The no-argument Handler posts to the calling thread's Looper, and the wall ends
                // the refresh and redraws 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PicWallTest.this.mPictureWall.finishRefresh();
                        PicWallTest.this.mPictureWall.notifyDataSetChanged();
                    }
                }, 500);

            }

            @Override
            public void onBottomUpRefresh() {
                // Nothing is appended until a top-down load has filled the list.
                if (PicWallTest.this.urls.size() == 0) {
                    return;
                }
                Random rand = new Random(System.currentTimeMillis());
                for (int i = 0; i < ITEMS_PER_PAGE; i++) {
                    int urlIndex = rand.nextInt(ImageMock.imageThumbUrls.length);
                    PicWallTest.this.urls.add(ImageMock.imageThumbUrls[urlIndex]);
                }
                // Unlike pull-down, this ends the refresh and redraws at once, with no delay.
                PicWallTest.this.mPictureWall.finishRefresh();
                PicWallTest.this.mPictureWall.notifyDataSetChanged();
            }
        });

        // add to page
        setContentView(mPictureWall);

        // init refresh
        mPictureWall.performTopDownRefresh();
    }
}
