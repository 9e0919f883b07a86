/*
 * Defines the pre-selected song list operation: its param, result and observer types, the factory
 * methods that create them, and a replaceable singleton. getInstance lazily creates the
 * DataProxy-backed PreSongDCOperation unless setInstance supplied another implementation first.
 */
package com.cynonex.common.utils.Operation.SongOperation.PreSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOperation.PreSong.DC.PreSongDCOperation;

import java.util.List;
import java.util.Map;

/**
 * @class describe 预点
 *
 */
public class PreSongOperation extends EvOperation {
	private static PreSongOperation mInstance = null;

	/**
	 * @return 返回 {@link com.cynonex.common.utils.Operation.SongOperation.PreSong.DC.PreSongDCOperation} 或者通过setInstance设置的实现
	 */
	public static PreSongOperation getInstance(){
		// The lazy check is not synchronized, and setInstance can swap the instance at any time,
		// including back to null, which makes the next getInstance create a fresh
		// PreSongDCOperation.
		if(mInstance == null){
			mInstance = new PreSongDCOperation();
		}
		return mInstance;
	}

	public static void setInstance(PreSongOperation instance){
		PreSongOperation.mInstance = instance;
	}
	
	/**
	 * mErrorCode starts at -1 and mResultList at null; PreSongDCOperation fills them from a reply,
	 * and fills mResultList only on success.
	 */
	public static class PreSongOperationResult extends EvOperationResult {
		// 错误码
		public int mErrorCode = -1;
		
		// 错误信息
		public String mErrorMsg = null;
		
		// 总记录
		public int mTotalNum = 0;
		
		// 起始点
		public int mStartPos = 0;

		// 结果列表
		public List<Map<String, String>> mResultList = null;
	}
	
	public static class PreSongOperationParam extends EvOperationParam {
		// 客户ID
		public String customId = null;
		
		// 记录起始点
		public int startPos = 0;
		
		// 请求歌曲数量
		public int requestNum = 0;
		
		public Object exMsg = null;

		@Override
		public boolean isEqualTo(EvOperationParam another) {
			boolean equal = false;
			if (super.isEqualTo(another)){
                if (another instanceof PreSongOperationParam) {
					PreSongOperationParam tmp = (PreSongOperationParam) another;
					// Two params match only when super.isEqualTo passes and customId, startPos and
					// requestNum are equal. exMsg must also be null on both sides or equal by
					// equals; the three negated clauses encode exactly that null-safe comparison.
					if (OperationUtil.isEqual(customId, tmp.customId) && (startPos == tmp.startPos)
                            && requestNum == tmp.requestNum
                            && !(exMsg != null && tmp.exMsg == null)
                            && !(exMsg == null && tmp.exMsg != null)
                            && !(exMsg != null && tmp.exMsg != null && !exMsg.equals(tmp.exMsg)))
                    {
						equal = true;
					}
				}
			}
			return equal;
		}
	}

	@Override
	protected EvOperationParam onCreateParam() {
		return new PreSongOperationParam();
	}

	@Override
	protected EvOperationResult onCreateResult() {
		return new PreSongOperationResult();
	}
	
	public static class PreSongOperationObserver extends EvOperationObserver {

	}
}
