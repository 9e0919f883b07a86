/*
 * Test page that embeds a TabPageController and starts it with three TestTabPage tabs. Each tab
 * shows a colored label naming its class and hash. A click asks the root controller to open
 * another TestEmbededControllerPage with the owning page's tab index. A long click adds one more
 * tab to the same embedded controller, so pages and tabs can be nested and grown by hand.
 */
package com.cynonex.MobileKTV.Test;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cynonex.CommonUI.view.AppPage;
import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;

import java.util.Random;

public class TestEmbededControllerPage extends AppPage
{
	public static class TestTabPage extends TabPage
	{
		@Override
		protected void onCreate(EvPageBase.EvPageParamBase param)
		{
			super.onCreate(param);
			
			TextView tv = new TextView(getContext());
			tv.setText(getClass().getSimpleName() + " " + hashCode());
			// Alpha 128 makes the background half transparent; each colour channel is random from
			// 0 to 254, since nextInt(255) excludes 255.
			tv.setBackgroundColor(Color.argb(128, new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)));
			setContentView(tv);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// getEmbededOwnerPage is the page holding this tab's controller, so the new
					// page reuses that page's tab index.
					getRootController().requestCreate(TestEmbededControllerPage.class, new AppPage.AppPageParam(((EvPage)getOwnerController().getEmbededOwnerPage()).getTabIndex()));
				}
			});
			tv.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					getOwnerController().requestCreate(TestTabPage.class, new TabPage.TabPageParam(0));
					return true;
				}
			});
		}
	}
	
	@Override
	protected void onCreate(EvPageBase.EvPageParamBase param)
	{
		super.onCreate(param);
		
		m_topView.setCenterButtonAutoUpdate(false);
		m_topView.getCenterButton().setText("Test " + hashCode());
		setBottomViewVisible(false);
		
		TabPageController embededController = new TabPageController();
		// The controller is attached before the three requests below, each of which asks it to
		// create one more tab.
		setEmbededController(embededController);
		embededController.requestCreate(TestTabPage.class, new TabPage.TabPageParam(0));
		embededController.requestCreate(TestTabPage.class, new TabPage.TabPageParam(0));
		embededController.requestCreate(TestTabPage.class, new TabPage.TabPageParam(0));
	}
}
