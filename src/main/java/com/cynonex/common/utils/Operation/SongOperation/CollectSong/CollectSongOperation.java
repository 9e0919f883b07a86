/*
 * Defines the collect-song operation: a replaceable singleton entry point plus the parameter,
 * observer and result types it creates. getInstance lazily builds a CollectSongDCOperation unless
 * setInstance has installed another subclass first. onCreateParam and onCreateResult give the
 * framework the concrete param and result classes that subclasses cast to.
 */
package com.cynonex.common.utils.Operation.SongOperation.CollectSong;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.utils.Operation.OperationUtil;
import com.cynonex.common.utils.Operation.SongOperation.CollectSong.DC.CollectSongDCOperation;

import java.util.List;
import java.util.Map;

/**
 * 收藏歌曲操作的基类.
 */
public class CollectSongOperation extends EvOperation{
	
	private static CollectSongOperation mInstance = null;

    public static CollectSongOperation getInstance() {
     	if (null == mInstance) {
     		mInstance = new CollectSongDCOperation();
    	} 
 		
 		return mInstance;
     }
    
    /**
     * Replaces the shared instance; calling it before the first getInstance means the default is
     * never built.
     */
    public static void setInstance(CollectSongOperation mgr) {
    	mInstance =  mgr;
    }
    
    @Override 
    protected EvOperationParam onCreateParam() {
        return new CollectSongOperationParam();
    }
    
    @Override 
    protected EvOperationResult onCreateResult() {
        return new CollectSongOperationResult();
    }
    
    public static class CollectSongOperationObserver extends EvOperationObserver {
	}

    public static class CollectSongOperationParam extends EvOperationParam {
    	public String customId = null; /*客户ID*/
    	public String collectionTypeId = null; /*交易类型*/    	
    	public int    startPos = 0;
    	public int 	 requestNum = 0;
    	public Object exMsg = null;
    	
    	@Override 
		public boolean isEqualTo(EvOperationParam another)
		{
			boolean bIsEqual = false;
			
			// Equality requires the base checks to pass and the other object to be the same param
			// type; otherwise the result stays false.
			if (super.isEqualTo(another) && another instanceof CollectSongOperationParam)
			{
				CollectSongOperationParam tmp = (CollectSongOperationParam) another;
				
				bIsEqual = OperationUtil.isEqual(customId, tmp.customId)
						&& OperationUtil.isEqual(collectionTypeId, tmp.collectionTypeId)
						&& startPos == tmp.startPos
						&& requestNum == tmp.requestNum;
				
				if (bIsEqual)
				{
					// exMsg counts as equal when both are null, or when both are non-null and
					// equal by equals(); exactly one null makes the params differ.
					if (exMsg == null && tmp.exMsg != null)
					{
						bIsEqual = false;
					}
					else if (exMsg != null && tmp.exMsg == null)
					{
						bIsEqual = false;
					}
					else
					{
						if (exMsg != null && tmp.exMsg != null)
						{
							if (!exMsg.equals(tmp.exMsg))
							{
								bIsEqual = false;
							}
						}
					}
				}
			}
			
			return bIsEqual;
		}
     }
    
    // 交易结果
    public static class CollectSongOperationResult extends EvOperationResult {
     	/**
     	 * Stays -1 until a subclass copies the response's code in.
     	 */
     	public int mErrorCode = -1;
     	public String mErrorMsg = null;
     	public int mTotalNum = 0;
    	public List<Map<String,String> > mResultList = null;
     } 
    
}
