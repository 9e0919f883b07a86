/*
 * Stages follow and unfollow changes on an in-memory copy of the followed-company list, then
 * writes them back in one step. The constructor loads the list through
 * DataHelper.getFollowedCompanies. Add, remove and query work only on that copy, and commit()
 * replaces the whole stored table with it.
 */
package com.cynonex.MobileKTV.book.data;

import android.content.Context;

import com.cynonex.MobileKTV.book.FollowedCompanyInfo;

import java.util.List;

/**
 * <p>删除或添加关注商家，调用commit()向database提交这些操作</p>
 *
 */
public class FollowedCompanyEditor {
	private Context mContext;
	private List<FollowedCompanyInfo> mFollowedCompanyList;
	/**
	 * <p>FollowedCompanyEditor 构造函数</p>
	 * 
	 * @param context
	 */
	public FollowedCompanyEditor(Context context) {
		mContext = context;
		// Null only when the query yields no cursor; every method then does nothing and add
		// returns false.
		mFollowedCompanyList = DataHelper.getFollowedCompanies(mContext);
	}
	
	/**
	 * <p>添加一家商家到关注列表，最大容纳10家,超过10家后添加失败，先移除一部分才能继续添加</p>
	 * @param companyInfo 关注商家信息
	 * 
	 * @return 如果添加成功返回true,反之false
	 */
	public boolean addFollowedCompany(FollowedCompanyInfo companyInfo) {
		boolean flag = false;
		if (mFollowedCompanyList != null) {
			// Removing first frees an existing entry's slot before the cap from
			// getFollowedCompanyMaxCount() is checked.
			removeFollowedCompany(companyInfo.companyId);
			if (mFollowedCompanyList.size() < DataHelper.getFollowedCompanyMaxCount()) {
				mFollowedCompanyList.add(companyInfo);
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * <p>查询某家商家ID:companyId是否已经被关注</p>
	 * @param companyId 商家ID
	 * 
	 * @return 是返回true,否返回false
	 */
	public boolean isFollowedCompany(String companyId) {
		boolean flag = false;
		if (mFollowedCompanyList != null) {
			for (FollowedCompanyInfo curCompanyInfo : mFollowedCompanyList) {
				if (curCompanyInfo.companyId.equals(companyId)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * <p>移除某家商家ID:companyId，失败时没影响</p>
	 * @param companyId 商家ID
	 * 
	 */
	public void removeFollowedCompany(String companyId) {
		if (mFollowedCompanyList != null) {
			for (FollowedCompanyInfo curCompanyInfo : mFollowedCompanyList) {
				if (curCompanyInfo.companyId.equals(companyId)) {
					// break right after remove stops the for-each before it iterates the changed
					// list.
					mFollowedCompanyList.remove(curCompanyInfo);
					break;
				}
			}
		}
	}
	
	
	/**
	 * <p>提交所有操作到database</p>
	 * 
	 */
	public void commit() {
		// Entries appended by addFollowedCompany sit at the end of the list, so they are saved
		// with the lowest _IDs and read back last.
		DataHelper.setFollowedCompanies(mContext, mFollowedCompanyList);
	}
}
