/*
 * Activity that shows the fixed guide page HomeUtil.URL_WANZHUANKME under a custom top bar.
 * onCreate inflates the layout and wires the top bar: the left item finishes the activity and the
 * right refresh item reloads the guide URL. It then appends a web view to the root layout. The
 * first onResume loads the URL once. onPause and onResume report session statistics, and onDestroy
 * releases the web view.
 */
package com.cynonex.MobileKTV.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.cynonex.CommonUI.view.AppTopView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebView;
import com.cynonex.EvFramework.EvUIKit.view.widget.EvWebViewWithCtrl;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.Home.HomeUtil;
import com.cynonex.MobileKTV.view.KTVAppTopView;
import com.cynonex.common.StatisticLog.StatisticLog;

public class BindRoomGuideActivity extends Activity
{
    private final static String TAG = "BindRoomGuideActivity";
    
    public static final String SELECTED_MODE = "selected_mode";

    /**
     * 选择模式：绑定房间以获取扫码点歌能力
     */
    public static final int SELECTED_MODE_IN_KTV = 0;

    /**
     * 选择模式：体验MkTV库内歌曲点歌操作
     */
    public static final int SELECTED_MODE_DEMO = 1;
    
    private EvWebViewWithCtrl m_webView = null;
    private boolean m_needToLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The root must be a LinearLayout, because the web view is later appended to it with
        // addView and so lands after the top bar in the layout's order.
        LinearLayout llyTop = (LinearLayout) View.inflate(this,
                R.layout.bind_room_guide, null);
        this.setContentView(llyTop);
        
        AppTopView topView = (AppTopView) findViewById(R.id.top_view);
        topView.setCenterButtonAutoUpdate(false);
        topView.getRightButton().setVisibility(View.GONE);
        
        //对于自定义的左边项，需要特殊处理
        ((KTVAppTopView)topView).setOnClickCustomLeftViewListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                BindRoomGuideActivity.this.finish();
            }
        });
        
        // 刷新按钮 添加图标、接口
        topView.getCustomRightItem().setVisibility(View.VISIBLE);
        ((KTVAppTopView)topView).setCustomRightViewImage(R.drawable.title_refresh_icon);
        //对于自定义的右边项，需要特殊处理
        ((KTVAppTopView)topView).setOnClickCustomRightViewListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // m_webView is read when the button is clicked, which is after onCreate has
                // assigned it. Refresh reloads the fixed guide URL rather than the current page,
                // so any navigation inside the page is discarded.
                m_webView.loadUrl(HomeUtil.URL_WANZHUANKME);
            }
        });
        
        topView.getCenterButton().setText("一分钟玩转K米");
        
        m_webView = new EvWebViewWithCtrl(this);
        // Added as the last child of the root, so the web view sits below the top bar.
        llyTop.addView(m_webView);
        
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        m_webView.requestFocus();
        
        m_webView.setCtrlViewEnabled(false);
        
        //开始加载回调
        m_webView.setOnLoadStartListener(new EvWebView.OnLoadStartListener()
        {
            @Override
            public void onLoadStart(EvWebView webview, String url, Bitmap favicon)
            {
                EvLog.i(TAG, "WebView onPageStarted...");
                EvLog.i(TAG, "URL = " + url);
            }
        });
        
        
        //停止加载回调
        m_webView.setOnLoadStopListener(new EvWebView.OnLoadStopListener()
        {
            @Override
            public void onLoadStop(EvWebView webview, String url)
            {
                EvLog.w(TAG , "onPageFinished URL: " + url);
            }
            
        });
        
        
    }
    
    @Override
    protected void onDestroy()
    {
        if (m_webView != null)
        {
            m_webView.destroy();
        }
        // session log
        StatisticLog.onPause(this);
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        // session log
        StatisticLog.onPause(this);
        super.onPause();
    }

    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // session log
        StatisticLog.onResume(this);
        
        // Only the first resume loads the page; coming back from the background keeps whatever the
        // web view is currently showing.
        if (m_needToLoad)
        {
            m_needToLoad = false;
            m_webView.loadUrl(HomeUtil.URL_WANZHUANKME);
        }
    }
}
