/*
 * Opens a web page whose address comes from a CommonWebPageParam given at creation, and hands that
 * address to the base class loader. Of the param, only url is read in this class; title and
 * withCtrlBar are carried along but not read here.
 */
package com.cynonex.MobileKTV.WebPage;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvPageBase;

public class CommonWebPage extends AppWebPageBase
{
    private static final String TAG = CommonWebPage.class.getSimpleName();
    private CommonWebPageParam m_param = null;

    public static class CommonWebPageParam extends AppPage.AppPageParam
    {
        public String url = null;
        public String title = null;
        public boolean withCtrlBar = false;

        public CommonWebPageParam(int tabIdx)
        {
            super(tabIdx);
        }
    }

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param)
    {
        super.onCreate(param);
        m_context = getContext();

        if (param != null && param instanceof CommonWebPageParam)
        {
            m_param = (CommonWebPageParam) param;
            EvLog.i(TAG, "url=" + m_param.url);
        }

        // With a missing param, or one of another type, m_param stays null and an empty string is
        // loaded instead of a URL.
        loadWebPage(m_param != null ? m_param.url : "");
    }

    @Override
    protected void loadWebPage(String url)
    {
        super.loadWebPage(url);
    }
}
