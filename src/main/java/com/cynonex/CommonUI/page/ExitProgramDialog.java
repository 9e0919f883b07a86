/*
 * Wraps an Android AlertDialog that asks the user to confirm leaving the program. getInstance
 * builds a new dialog for the given context, and show, hide, cancel and dismiss pass through to
 * that dialog. The negative button does nothing beyond closing. The positive button first clears
 * the bound-room break point through EvBreakPointUtil and then finishes the activity that was
 * passed in as the context.
 */
package com.cynonex.CommonUI.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cynonex.common.utils.EvBreakPointUtil;

public class ExitProgramDialog implements DialogInterface
{
	/**
	 * Set once in the constructor and never replaced; every public method forwards to it only
	 * after a null check.
	 */
	private AlertDialog mMessageDialog = null;

	/**
	 * 构造函数
	 */
	private ExitProgramDialog(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("退出程序");
			builder.setMessage("确定退出程序");
			builder.setNegativeButton("取消", new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{ 
				}
			});
			builder.setPositiveButton("确定", new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					EvBreakPointUtil.clearBindedRoomInfo(null); //清除断点
					// The context passed to getInstance must be an Activity, or this cast throws
					// ClassCastException at the moment the user confirms.
					Activity activity = (Activity)context ;
					activity.finish();
				}
			});

		mMessageDialog = builder.create();
	}

	/**
	 * 显示
	 */
	public void show()
	{
		if (null != mMessageDialog)
		{
			mMessageDialog.show();
		}
	}

	/**
	 * 隐藏
	 */
	public void hide()
	{
		if (null != mMessageDialog)
		{
			mMessageDialog.hide();
		}
	}

	/**
	 * 创建对象
	 */
	public static ExitProgramDialog getInstance(Context context)
	{
		return new ExitProgramDialog(context);
	}

	  @Override
	    public void cancel()
	    {
	        if (null != mMessageDialog)
	        {
	        	mMessageDialog.cancel();
	        }
	    }

	    @Override
	    public void dismiss()
	    {
	        if (null != mMessageDialog)
	        {
	        	mMessageDialog.dismiss();
	        }
	    }

}
