/*
 * Page that, after the base onCreate, sets a new UserDetailEditView as its content and switches
 * that view into edit mode; it does nothing else.
 */
package com.cynonex.CommonUI.page;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.CommonUI.view.UserDetailEditView;
import com.cynonex.EvFramework.util.EvPageBase;

/**
 * 类名：UserDetailEditPage
 * 功能：修改用户信息页面
 *
 */
public class UserDetailEditPage extends AppPage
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
        editView.setEditMode(true);
    }
}
