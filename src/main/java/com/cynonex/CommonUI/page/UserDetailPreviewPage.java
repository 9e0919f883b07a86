/*
 * Page that, after the base onCreate, sets a new UserDetailEditView as its content with edit mode
 * turned off; it has no other behavior.
 */
package com.cynonex.CommonUI.page;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.UserDetailEditView;
import com.cynonex.EvFramework.util.EvPageBase;

/**
  * 类名：UserDetailPreviewPage
  * 功能：详细信息只读页面
  *
  */
public class UserDetailPreviewPage extends AppPage
{
    /*
     * (non-Javadoc)
     * @see
     * com.cynonex.CommonUI.view.AppPage#onCreate(com.cynonex.EvFramework.util
     * .EvPageBase.EvPageParamBase)
     */
    @Override
    protected void onCreate(EvPageBase.EvPageParamBase param) {
        super.onCreate(param);
        
        UserDetailEditView editView = new UserDetailEditView(getContext());
        this.setContentView(editView.getView());
        editView.setEditMode(false);
    }
}
