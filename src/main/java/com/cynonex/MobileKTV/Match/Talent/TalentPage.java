/*
 * Shows a singer's home page as web content, with the URL coming from TalentPageParam.
 */
package com.cynonex.MobileKTV.Match.Talent;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.WebPage.AppWebPageBase;

/**
 * 达人 
 */
public class TalentPage extends AppWebPageBase {
    
    public static class TalentPageParam extends AppPage.AppPageParam {
        
        public String songName = null;
        public String url = null;
        public String title = null;

        public TalentPageParam(int tabIdx) {
            super(tabIdx);
        }
    }
    
    private static final String TAG = TalentPage.class.getSimpleName();
    private TalentPageParam m_param = null;

    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        m_context = getContext();
        // If the param is missing or of another type, m_param stays null and an empty URL is
        // loaded.
        if (param != null && param instanceof TalentPageParam) {
            m_param = (TalentPageParam) param;
        }
        loadWebPage(m_param != null ? m_param.url : "");
    }

    @Override
    protected String getTitleText() {
        return "达人主页";
    }
}
