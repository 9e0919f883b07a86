/*
 * Turns list update requests into data operations: update() sends each supported ModelUpdateType
 * to requestData with delta parameters. requestData prepares an EvOperation parameter and an
 * observer whose finish callback sorts the result into success or failure. The finish listener set
 * by the view is how outcomes are reported, and it is read only when that callback runs.
 */
package com.cynonex.MobileKTV.Template;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.MobileKTV.utils.CustomListeners;

public class TemplateListModel
{
	private TemplateListData							mData					= null;
	private CustomListeners.IUpdateFinishListener		mUpdateFinishListener	= null;

	public TemplateListModel(TemplateListData aData)
	{
		mData = aData;
	}

	public void setFinishListener(CustomListeners.IUpdateFinishListener aListener)
	{
		mUpdateFinishListener = aListener;
	}

	/**
	 * Next-page and the three refresh or first-load types each compute delta and deltaMax and call
	 * requestData; any other type falls to default and issues no request.
	 */
	public void update(CustomListeners.ModelUpdateType aType)
	{
		// 更新方法逻辑
		switch (aType)
		{
			case Update_NextPage:
			{
				int delta = 0;
				int deltaMax = 0;
				// 获取增量Model参数；
				requestData(delta, deltaMax);
			}
				break;
			case Update_RefreshCurrentPage:
			case Update_FirstRequest:
			case Update_FirstPageNewest:
			{
				int delta = 0;
				int deltaMax = 0;
				// 获取增量Model参数；
				requestData(delta, deltaMax);
			}
				break;
			default:
				// not supported type
				break;
		}
	}
	
	private void requestData(int aDelta, int aDeltaMax)
	{
		EvOperation.EvOperationParam param = new EvOperation.EvOperationParam();
		EvOperation.EvOperationObserver evOperationObserver = new EvOperation.EvOperationObserver();
		evOperationObserver.setOwner(this);
		evOperationObserver.onFinishListener = new EvOperation.EvOperationEventListener()
		{

			@Override
			public void onEvent(EvOperation.EvOperationData response)
			{
				// Any result type other than Success counts as failure; both branches check for
				// null because no finish listener may have been set.
				if (response.result.resultType != EvOperation.EvOperationResult.EvOperationResultType.Success)
				{
					if (mUpdateFinishListener != null)
					{
						
					}
				}
				else
				{
					if (mUpdateFinishListener != null)
					{
						
					}
				}
			}

		};
	}
	
}
