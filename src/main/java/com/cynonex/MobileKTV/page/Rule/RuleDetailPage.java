/*
 * Shows one rule, fetched through RuleOperation, as either a scrollable text block or an image
 * scaled to the screen width, with an optional button that leads to song selection. onCreate keeps
 * the RulePageParam and builds the views; each onResume starts the fetch again until one succeeds;
 * onPause and onDestroy stop fetches owned by this page. The finish listener hides the wait hint
 * and then shows the rule. On failure it shows a notice layout, whose refresh image calls getRule
 * again. showNoticeLayout switches between that notice and the scroll view, and usingImageEnable
 * decides which of the two content views is visible.
 */
package com.cynonex.MobileKTV.page.Rule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynonex.CommonUI.page.UserLoginPage;
import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.EvUIKit.EvUIKit;
import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.page.SongListPage;
import com.cynonex.MobileKTV.utils.KTVTool;
import com.cynonex.common.net.download.EvImageLoader;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.Operation.RuleOperation.RuleOperation;

public class RuleDetailPage extends AppPage
{
    /**
     * Log tag used when the loaded bitmap size is logged.
     */
    private static final String TAG = RuleDetailPage.class.getSimpleName();
    // 传入参数
    private RulePageParam m_param = null;
    
    private Context m_context = null;
    
    private boolean m_ShowWaitDialogEnable = true; // 是否显示处理对话框，Resume之后自动显示一次，之后再通过各个动作创建
    
    /**
     * Starts true and is cleared only by a successful fetch, so every resume before the first
     * success loads again.
     */
    private boolean m_needToLoad = true;
    private ScrollView m_detailScrollView = null;
    private TextView m_RuleLabel = null;
    private ImageView m_RuleImageView = null;
    
    private RelativeLayout m_NoticeLayout = null;
    private TextView m_noticeTxtView = null;
    private ImageView m_noticeBtnView = null;
    
    private Button m_SelectSongBtn = null;
    
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        
        m_context = getContext();

        if (param instanceof RulePageParam)
        {
            // If param is not a RulePageParam, m_param stays null, yet initPageView and getRule
            // read its fields.
            m_param = (RulePageParam)param;
        }
        
        initPageView();

    }

    @Override
    protected void onResume(EvPageBase.ResumeReason reason)
    {
        super.onResume(reason);

        // After one success the page keeps its content and does not fetch again on later resumes.
        if (m_needToLoad)
        {
            getRule();
        }
    }

    @Override
    protected void onPause(EvPageBase.PauseReason reason)
    {
        // Stops this page's fetch before the base pause runs, so its result does not come back
        // while the page is paused.
        cancelAllOperation();
        super.onPause(reason);
    }

    @Override
    protected String getTitleText()
    {
    
        // A null or empty title falls back to the default "规则".
        if (null != m_param && null != m_param.title && m_param.title.length() > 0)
        {
            return m_param.title;
        }
        else
        {
            return "规则";
        }
    }
    
    @Override
    protected void onDestroy()
    {
        cancelAllOperation();
        super.onDestroy();
    }

    private void showHintView(String text)
    {
        // Only shown while the page is resumed; hideHintView has no such check.
        if (this.isResume())
        {
            showProcessingHintView(text);
        }
        
    }

    private void hideHintView()
    {
        hideProcessingHintView();
    }
    
    /**
     * Runs when RuleOperation ends; it hides the hint first so that it never stays up after either
     * outcome.
     */
    private EvOperation.EvOperationObserver.OnFinishListener mGetRuleFinishListener = new EvOperation.EvOperationObserver.OnFinishListener()
    {
        @Override
        public void onFinish(EvOperation.EvOperationParam param, EvOperation.EvOperationResult result, Object userData)
        {
            hideHintView();
            if (result != null && result.resultType == EvOperation.EvOperationResult.EvOperationResultType.Success)
            {
                // Only success clears the flag, so after an error the next resume tries again as
                // well as the refresh image.
                m_needToLoad = false;
                // The success result is cast to RuleOperationResult to reach the picture and text
                // fields.
                RuleOperation.RuleOperationResult res = (RuleOperation.RuleOperationResult)result;
                
                // 显示图片或描述文本
                if (m_param.usingImageEnable)
                {
                    showRuleImage(res.mPicUrlHead, res.mRuleId);
                }
                else
                {
                    showRuleString(res.mRuleDetailStr);
                }
            }
            else
            {
                // Errors get a visible refresh image, unlike the empty-rule case, which hides it.
                showNoticeLayout(true);
                resetNoticeView("加载时出错", true);
            }
        }
        
    };
    
    private void initPageView()
    {
        // The vertical root holds the notice layout and the scroll view, both with weight 1, and
        // the button below them; showNoticeLayout keeps only one of the first two visible.
        LinearLayout pageViewLayout = new LinearLayout(m_context);
        pageViewLayout.setOrientation(LinearLayout.VERTICAL);
        pageViewLayout.setBackgroundColor(0xFFEDEDED);
        
        // 创建滚动视图
        m_detailScrollView = new ScrollView(m_context);
        m_detailScrollView.setVerticalScrollBarEnabled(true);
        m_detailScrollView.setBackgroundColor(Color.WHITE);
        // 设置层
        LinearLayout scrollViewContentView = new LinearLayout(m_context);
        m_detailScrollView.addView(scrollViewContentView);
        scrollViewContentView.setBackgroundColor(Color.WHITE);
        // 创建规则描述文本
        m_RuleLabel = new TextView(m_context);
        m_RuleLabel.setTextColor(Color.BLACK);
        m_RuleLabel.setText("");
        m_RuleLabel.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        m_RuleLabel.setGravity(Gravity.TOP | Gravity.LEFT);
        scrollViewContentView.addView(m_RuleLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
        // 创建规则图片视图
        m_RuleImageView = new ImageView(m_context);
        m_RuleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        scrollViewContentView.addView(m_RuleImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // 创建规则加载提示视图
        this.initNoticeView();
        pageViewLayout.addView(m_NoticeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1));
        // The notice starts hidden; getRule and the result paths decide when it shows.
        m_NoticeLayout.setVisibility(View.GONE);
        
        pageViewLayout.addView(m_detailScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        
        // 创建按钮
        m_SelectSongBtn = new Button(m_context);

        m_SelectSongBtn.setText("我也要上榜");
        m_SelectSongBtn.setTextSize(EvStyleCommon.defaultStyle().textSizeBig);
        m_SelectSongBtn.getPaint().setFakeBoldText(true);
        m_SelectSongBtn.setTextColor(Color.WHITE);
        m_SelectSongBtn.setBackgroundColor(Color.rgb(255, 85, 0));

        m_SelectSongBtn.setOnClickListener(m_OnClickSelectSongBtnListener);

        // 60 dp turned into pixels, e.g. density 2.0 gives a 120 px minimum height.
        m_SelectSongBtn.setMinHeight((int)(60 * EvUIKit.getScreenDensity()));
        
        pageViewLayout.addView(m_SelectSongBtn);
        
        int margin_5 = (int)(5 * EvUIKit.getScreenDensity());
        // addView without params gave the button default LinearLayout params, so this cast holds
        // and setting the margin on that same object takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)m_SelectSongBtn.getLayoutParams();
        lp.topMargin = margin_5;

        // 创建按钮背景样式
        int colorNormal = Color.rgb(255, 85, 0);
        int colorHighlight = Color.rgb(219, 84, 2);
        int colorDisable = Color.rgb(128, 128, 128);

        // StateListDrawable uses the first entry whose states match, so each set lists both
        // checked and enabled. Enabled, unchecked and unpressed is orange; pressed is darker;
        // disabled is gray; checked and enabled is darker too.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]
        {
                -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_pressed
        }, new ColorDrawable(colorNormal));

        sld.addState(new int[]
        {
                -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed
        }, new ColorDrawable(colorHighlight));

        sld.addState(new int[]
        {
                -android.R.attr.state_checked, -android.R.attr.state_enabled
        }, new ColorDrawable(colorDisable));

        sld.addState(new int[]
        {
                android.R.attr.state_checked, android.R.attr.state_enabled
        }, new ColorDrawable(colorHighlight));

        m_SelectSongBtn.setBackgroundDrawable(sld);

        // showSelectedBtnEnable controls whether the button that leads to song selection is shown.
        if(m_param.showSelectedBtnEnable)
        {
            m_SelectSongBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            m_SelectSongBtn.setVisibility(View.GONE);
        }
        
        this.setContentView(pageViewLayout);
        
        // The top bar's right button and the bottom view are hidden on this page.
        m_topView.getRightButton().setVisibility(View.GONE);
        setBottomViewVisible(false);
    }
    
    private void resetNoticeView(String text, boolean bRefreshEnable)
    {
        // Builds the notice views if they do not exist yet, so that the text and image below are
        // not null.
        if (m_NoticeLayout == null)
        {
            initNoticeView();
        }
        m_noticeTxtView.setText(text);
        
        if (bRefreshEnable)
        {
            // 刷新按钮
            m_noticeBtnView.setVisibility(View.VISIBLE);
        }
        else
        {
            m_noticeBtnView.setVisibility(View.GONE);
        }
        
    }
    
    private void initNoticeView()
    {
        m_NoticeLayout = (RelativeLayout) EvResourceManager.inflate(R.layout.page_notice_layout);
        m_noticeTxtView = (TextView)m_NoticeLayout.findViewById(R.id.notice_label);
        m_noticeTxtView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is given in sp; setTextSize applies the screen scaling itself.
        m_noticeTxtView.setTextSize(16);
        m_noticeTxtView.setTextColor(Color.BLACK);
        
        m_noticeBtnView = (ImageView)m_NoticeLayout.findViewById(R.id.notice_image);
        m_noticeBtnView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Sets the flag again so that a tap on refresh shows the "加载中..." hint once more.
                m_ShowWaitDialogEnable = true;
                getRule();
            }
        });
        m_noticeBtnView.setVisibility(View.GONE);
    }
    
    /**
     * 获取规则
     */
    private void getRule()
    {
        // 执行获取规则操作
        RuleOperation op = RuleOperation.getInstance();
        RuleOperation.RuleOperationParam param = new RuleOperation.RuleOperationParam();
        // Null-safe for the company fields, but the two rule-type reads below go through m_param
        // without a check.
        param.companyId = m_param != null ? m_param.companyId : null;
        param.companyCode = m_param != null ? m_param.companyCode : null;
        param.ruleType = m_param.ruleType;
        param.ruleSubType = m_param.ruleSubType;
        // The owner is this page, the same object later passed to stop() in cancelAllOperation.
        EvOperation.EvOperationObserver observer = new EvOperation.EvOperationObserver();
        observer.onFinishListener = mGetRuleFinishListener;
        observer.owner = this;
    
        op.start(param, observer);
        
        // Hides any earlier error notice and shows the empty scroll view while the fetch runs.
        showNoticeLayout(false);
        // 显示提示
        if (m_ShowWaitDialogEnable)
        {
            m_ShowWaitDialogEnable = false;
            showHintView("加载中...");
        }


    }
    
    /**
     * 
     * 以图片的方式显示规则
     * 
     * @param urlHead
     * @param id
     */
    private void showRuleImage(String urlHead, String id)
    {
        // A missing URL prefix or id counts as no rule, and its notice has no refresh image, since
        // retrying would bring back the same data.
        if (urlHead == null || urlHead.length() == 0 || id == null || id.length() == 0)
        {
            showNoticeLayout(true);
            resetNoticeView("暂无规则", false);
        }
        else
        {
            showNoticeLayout(false);
            // 显示图片
            String url = urlHead + "?fileid=" + id;
            EvImageLoader.LoaderData data = new EvImageLoader.LoaderData();
            data.resId = -1;
            // The ImageView goes in as exObject and comes back as exparam in onData, where it is
            // cast back to ImageView.
            data.exObject = m_RuleImageView;
            data.url = url;
            data.mRoundEnable = false;
            
            // Clears the previous background so an older bitmap does not stay on screen while the
            // new one loads.
            m_RuleImageView.setBackgroundDrawable(null);
            
            data.event = new EvImageLoader.IImageLoaderEvent()
            {
                
                @Override
                public void onData(Bitmap bitmap, Object exparam)
                {
                    // Does nothing when no bitmap or view is delivered.
                    if (exparam != null && bitmap != null)
                    {
                        EvLog.i(TAG, "w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());
                        ((ImageView)exparam).setBackgroundDrawable(new BitmapDrawable(bitmap));
                        // 按屏幕宽度等比调整图片高度，超出部分可以滑动
                        if (bitmap.getWidth() > 0)
                        {
                            //实际高度=屏幕宽度×（图片高度／图片宽度）
                            int realHeight = KTVTool.getScreenWidth()*bitmap.getHeight()/bitmap.getWidth();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((ImageView)exparam).getLayoutParams();
                            // Changes the height of the view's existing LayoutParams in place.
                            lp.height = realHeight;
                        }
                    }
                }

                // Resource-id results are ignored, because only bitmaps are shown here.
                @Override
                public void onData(int resId, Object exparam)
                {
                }
            };
            
            EvImageLoader.getInstance().DisplayImage(data);
        }
    }

    /**
     * 
     * 以文本的方式显示规则
     * 
     * @param text
     */
    private void showRuleString(String text)
    {
        // Null and empty text are handled like a missing image: a notice with no refresh image.
        if (text == null || text.length() == 0)
        {
            showNoticeLayout(true);
            resetNoticeView("暂无规则", false);
        }
        else
        {
            showNoticeLayout(false);
            m_RuleLabel.setText(text);
        }
    }
    
    /**
     * 
     * 是否显示规则加载提示
     * 
     * @param visible
     */
    private void showNoticeLayout(boolean visible)
    {
        // The notice and the scroll view never show at the same time; inside the scroll view,
        // usingImageEnable picks the image or the label.
        if (visible)
        {
            m_NoticeLayout.setVisibility(View.VISIBLE);
            m_detailScrollView.setVisibility(View.GONE);
            m_RuleLabel.setVisibility(View.GONE);
            m_RuleImageView.setVisibility(View.GONE);
        }
        else
        {
            m_NoticeLayout.setVisibility(View.GONE);
            m_detailScrollView.setVisibility(View.VISIBLE);
            if (m_param.usingImageEnable)
            {
                m_RuleImageView.setVisibility(View.VISIBLE);
                m_RuleLabel.setVisibility(View.GONE);
            }
            else
            {
                m_RuleLabel.setVisibility(View.VISIBLE);
                m_RuleImageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 
     * 取消执行的操作
     * 
     */
    private void cancelAllOperation()
    {
        // Stops the fetches that have this page as observer owner, as set in getRule.
        RuleOperation.getInstance().stop(this);

    }
    
    private View.OnClickListener m_OnClickSelectSongBtnListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {

            // Logged-in users go to song selection; the others go to the login page first.
            if (EvAppState.getInstance().isLogin())
            { 
                //已经登录，进入点歌界面
                EvToast.show(m_context, "去选歌");
                
                SongListPage.EvRequestPageParam param = SongListPage.EvRequestPageParam.requestSongPageWithType(getTabIndex(), null, "选歌参赛", true, false, true);
                param.typeCode = "21";
                param.dabangEnable = true; //打榜点歌界面
                getOwnerController().requestCreate(SongListPage.class, param);
                
            }
            else
            {
                //未登录，先登录
                EvToast.show(m_context, "您还未登录，请先登录！");
                
                UserLoginPage.UserLoginPageParam pageParam = new UserLoginPage.UserLoginPageParam(getTabIndex());
                // The login page gets no result listener, so this page does not react to the
                // login.
                pageParam.onLoginResultListener = null;
                pageParam.onLoginResultParam = null;
                getOwnerController().requestCreate(UserLoginPage.class, pageParam);
                
                
            }
 
        }
    };
    
    /**
     * Parameters the caller sets before opening the page; the defaults give text mode, title "规则"
     * and no button.
     */
    public static class RulePageParam extends AppPage.AppPageParam
    {
        public RulePageParam(int tabIdx)
        {
            super(tabIdx);
        }
        
        public String title = "规则";
        
        public String companyId = null;
        public String companyCode = null;
        /**
         * Passed unchanged to RuleOperationParam in getRule.
         */
        public int ruleType = 0;
        public int ruleSubType = 0;
        public boolean usingImageEnable = false;        //是否以图片显示
        
        public boolean showSelectedBtnEnable = false;   //是否显示 选歌按钮
    }
    
}
