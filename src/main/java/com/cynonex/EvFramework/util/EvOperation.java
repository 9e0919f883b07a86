/*
 * Runs keyed asynchronous operations for subclasses, merging duplicate requests and keeping a
 * result cache. A start call builds an EvOperationData with a fresh id. It answers at once from
 * the newest matching cache entry when allowed; otherwise it merges into, refuses or creates a
 * task in the task list and calls the onStart hooks. The subclass later calls notifyFinish with an
 * id or a param, which removes the matching entries, runs the onStop hooks and the observer and
 * operation-wide finish listeners, and may cache a successful result. The cache list is restored
 * lazily on the first start and handed to onSaveCache when a time or count trigger fires, and the
 * concrete param, result, observer, cache and data classes are found by reflection from the
 * subclass's name.
 */
package com.cynonex.EvFramework.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is abstract but declares no abstract method, and every hook has an empty or simple
 * default. The work of a task is left to overrides of onStart and onStartDuplicated, which end it
 * through notifyFinish, notifyFinishOnMainThread or _notifyFinishAfterDelay. Each instance keeps
 * its own task list, cache list, id counter and lazily built result objects.
 */
public abstract class EvOperation
{
	//////////////////////////////////////////////////////////////////////////
	// define class begin
    public static class EvOperationParam
    {
    	/**
    	 * Used wherever two params must match: cache lookup in start, duplicate detection,
    	 * isTaskAlive, notifyFinish by param and clearCache by param. What counts as equal is
    	 * decided by EvReflect.objectIsEqual, given EvOperationParam.class as the base type;
    	 * subclasses can override this method to change it.
    	 */
    	public boolean paramIsEqual(EvOperationParam anotherParam)
    	{
    		return EvReflect.objectIsEqual(this, anotherParam, EvOperationParam.class);
    	}
    	
    	@Override
    	public String toString()
    	{
    		return EvReflect.getObjectInfo(this);
    	}
    }

    public static class EvOperationResult
    {
    	public enum EvOperationResultType
    	{
    		Success,
    		Canceled,
    		Failed
    	}
    	
    	/**
    	 * Starts as Failed, so a result built without setting a type is never cacheable; addCache
    	 * and _checkRestoreCache accept only Success.
    	 */
    	public EvOperationResultType resultType = EvOperationResultType.Failed;
    	
    	@Override
    	public String toString()
    	{
    		return EvReflect.getObjectInfo(this);
    	}
    }
    
    public static interface EvOperationEventListener
    {
		/**
		 * Receives the data of one start call with its result set; the same interface serves the
		 * cache-matched, per-observer finish and operation-wide finish events.
		 */
		void onEvent(EvOperationData operationData);
    }
    
    public static class EvOperationObserver
    {
    	/**
    	 * Held weakly so a registered observer does not keep its owner reachable; once the owner
    	 * is collected getOwner returns null and stop(Object) can no longer match this observer.
    	 */
    	private WeakReference<Object> owner = new WeakReference<Object>(null);
    	public Object userData = null;
    	/**
    	 * Called from start for any valid matching cache entry, fresh or expired, before the
    	 * finish decision is made.
    	 */
    	public EvOperationEventListener onCacheMatchedListener = null;
    	/**
    	 * Called once when its start call ends, whether from the cache path, the refused-duplicate
    	 * path or notifyFinish; clearing the observer with removeObserver suppresses it.
    	 */
    	public EvOperationEventListener onFinishListener = null;
    	
    	public void setOwner(Object aOwner)
    	{
    		owner = new WeakReference<Object>(aOwner);
    	}
    	
    	public Object getOwner()
    	{
    		return owner.get();
    	}
    }
    
    public static class EvOperationCache
    {
        public EvOperationParam param = null;
        public EvOperationResult result = null;
        /**
         * Both times are whole seconds: cacheTime is the epoch second the entry was made and
         * expireTime is its lifetime.
         */
        public long cacheTime = 0; // second
        public long expireTime = CacheExpireTimeMax; // second

        public boolean isCacheExpired()
        {
            // The entry expires once its age reaches the lifetime, not only after it. With
            // cacheTime 1000 and expireTime 60, the entry is still fresh at second 1059 and
            // expired at 1060.
            return System.currentTimeMillis() / 1000 - cacheTime >= expireTime;
        }

        /**
         * Params match by identity or paramIsEqual, results through their own equals, and both
         * times by value.
         */
        @Override
        public boolean equals(Object o)
        {
        	boolean r = true;

            if (this == o)
            {
               r = true;
            }
            else if (o == null || !(o instanceof EvOperationCache))
            {
                r = false;
            }
            else
            {
                EvOperationCache another = (EvOperationCache)o;
                // param, param is _paramIsEqual
                // result, compare pointer only
                r = (param == another.param || ( param != null &&  another.param != null  && param.paramIsEqual(another.param) ) ) 
                	&& _objectIsEqual(result, another.result)
                    && cacheTime == another.cacheTime
                    && expireTime == another.expireTime;
            }
            
            return r;
        }
    }
    
    public static class EvOperationData
    {
    	/**
    	 * Set by start to a weak reference to the creating operation, so a data object kept by a
    	 * listener does not keep the operation alive.
    	 */
    	public WeakReference<EvOperation> ownerOperation = null;
    	
        public EvOperation operation = null;
        public EvOperationParam param = null;
        public EvOperationResult result = null;
        public EvOperationObserver observer = null;
        public EvOperationCache cache = null;
        /**
         * Stays InvalidOperationId for data built only by the createData overloads; start assigns
         * the real id.
         */
        public long operationId = InvalidOperationId;
        public Object userData = null;
        /**
         * Filled from StartParam.attachTags in start and cleared by notifyFinish after every
         * listener has run, so listeners must copy what they need during the callback.
         */
        public final Map<Object, Object> tags = new HashMap<Object, Object>();
        
        public EvOperation getOwnerOperation()
        {
        	return ownerOperation == null ? null : ownerOperation.get();
        }
        
        /**
         * The weakly held owner is compared by its current referent, so two data whose owners were
         * both collected match on that field; param uses paramIsEqual, and the other references
         * use their own equals.
         */
        @Override
        public boolean equals(Object o)
        {
        	boolean r = true;

            if (this == o)
            {
               r = true;
            }
            else if (o == null || !(o instanceof EvOperationData))
            {
                r = false;
            }
            else
            {
                EvOperationData another = (EvOperationData)o;
                // param, result, observer, cache, userData, pointer only
                r = _objectIsEqual(getOwnerOperation(), another.getOwnerOperation()) 
    				&& _objectIsEqual(operation, another.operation)
                	&& (param == another.param || ( param != null &&  another.param != null  && param.paramIsEqual(another.param) ) )
                	&& _objectIsEqual(result, another.result)
                	&& _objectIsEqual(observer, another.observer)
                	&& _objectIsEqual(cache, another.cache)
                    && operationId == another.operationId
                    && _objectIsEqual(userData, another.userData);
            }
            
            return r;
        }
    }
    // define class end
    //////////////////////////////////////////////////////////////////////////
    
    private static final boolean logStatus = false;
	
	// result begin
	private EvOperationResult _successResult = null;
	private EvOperationResult _failedResult = null;
	private EvOperationResult _canceledResult = null;
	
	/**
	 * Built once per operation instance on first use and then returned every time, so the same
	 * object ends up in the result field of every data it finishes; mutating it affects all of
	 * them.
	 */
	protected EvOperationResult successResult()
	{
		if (_successResult == null)
		{
			_successResult = createResult(EvOperationResult.EvOperationResultType.Success);
		}
		
		return _successResult;
	}
	
	protected EvOperationResult failedResult()
	{
		if (_failedResult == null)
		{
			_failedResult = createResult(EvOperationResult.EvOperationResultType.Failed);
		}
		
		return _failedResult;
	}
	
	protected EvOperationResult canceledResult()
	{
		if (_canceledResult == null)
		{
			_canceledResult = createResult(EvOperationResult.EvOperationResultType.Canceled);
		}
		
		return _canceledResult;
	}
	
	/**
	 * Result given to data ended by stop, stop(Object) or stopAll, and to a start refused as a
	 * duplicate; it defaults to the shared Canceled result and can be overridden.
	 */
	protected EvOperationResult resultForStop()
	{
		return canceledResult();
	}
	// result end
	
	// static function begin
    private static boolean _objectIsEqual(Object one, Object another)
    {
        // Null-tolerant equality: two nulls are equal, one null is not, and otherwise the first
        // object's equals decides.
        return one == another || (one != null && another != null && one.equals(another));
    }
    
    @SuppressLint("DefaultLocale")
    public static String cacheTimeToString(long cacheTime)
    {
    	// Writes the second count as plain decimal digits, which cacheTimeFromString reads back.
    	return String.format("%d", Long.valueOf(cacheTime));
    }
    
    public static long cacheTimeFromString(String s)
    {
    	// Throws NumberFormatException for text that is not a decimal long.
    	return Long.parseLong(s);
    }
    // static function end

    // property begin
    public enum DuplicateTaskAction
    {
    	/**
    	 * Resolved in start from StartParam first and then from the operation's own field;
    	 * Unspecified at both levels becomes ActionNewTask.
    	 */
    	ActionUnspecified,
    	/**
    	 * A start whose param equals a running task's param joins that task as another detail. It
    	 * gets its own id and is finished along with the task.
    	 */
    	ActionMerge,
    	/**
    	 * A start whose param equals a running task's param is finished at once with resultForStop
    	 * and returns InvalidOperationId; no task is created.
    	 */
    	ActionIgnore,
    	/**
    	 * Skips the duplicate check entirely, so every start makes a separate task even for equal
    	 * params.
    	 */
    	ActionNewTask
    }
    
    // when cache matched when start task, what to do?
    public enum CacheMatchAction
    {
    	/**
    	 * Resolved in start from StartParam first, then from the operation's field, then falls
    	 * back to ActionNotifyFinish.
    	 */
    	ActionUnspecified,
    	/**
    	 * A fresh, valid cache entry finishes the start immediately with the cached result.
    	 */
    	ActionNotifyFinish,
    	/**
    	 * onCacheMatchedListener still fires and the entry stays cached; the start then goes on to
    	 * the duplicate check.
    	 */
    	ActionStartNewTask // means ignore cache
    }
    
    /**
     * Full set of per-call options for start(StartParam); the two shorter start overloads fill
     * only the param and observer and keep every other option at these defaults.
     */
    public static class StartParam
    {
    	// if cache matched, operationParam will ignored and return immediately.
    	// else if duplicateTaskAction != ActionNewTask, and this param is duplicated, will handle by duplicateTaskAction
    	// else will create new operation data
    	public EvOperationParam operationParam = null; // shall not null
        public EvOperationObserver operationObserver = null; // maybe null
        /**
         * Unspecified lets the operation's duplicateTaskAction decide.
         */
        public DuplicateTaskAction duplicateTaskAction = DuplicateTaskAction.ActionUnspecified;
        /**
         * Lifetime in seconds for a result cached when this start's task finishes. A positive
         * value wins over the operation's cacheExpireTime, Disabled stops caching, and other
         * values fall back to that field. A merged start overwrites the task's value with its own.
         */
        public long customCacheExpireTime = CacheExpireTimeUnspecified;
        /**
         * Because this defaults to ActionNotifyFinish rather than Unspecified, the operation's
         * cacheMatchAction field is consulted only when a caller sets this to ActionUnspecified.
         */
        public CacheMatchAction cacheMatchAction = CacheMatchAction.ActionNotifyFinish;
        
        /**
         * Copied into the new data's tags by start.
         */
        public final Map<Object, Object> attachTags = new HashMap<Object, Object>();
    }
    
    /**
     * Returned by start whenever no task was created or joined; updateOperationId steps past it,
     * so no real start is ever given this id.
     */
    public static final long InvalidOperationId = -1;
    
    /**
     * Lifetimes in seconds for cache entries; a month counts as 30 days and a year as 365.
     */
    public static final long CacheExpireTimeOneMinute = 60;
    public static final long CacheExpireTimeOneHour = 3600;
    public static final long CacheExpireTimeOneDay = 86400;
    public static final long CacheExpireTimeOneWeek = 86400*7;
    public static final long CacheExpireTimeOneMonth = 86400*30;
    public static final long CacheExpireTimeOneYear = 86400 * 365;
    /**
     * Five 365-day years, which is 157,680,000 seconds; also the default lifetime of a new
     * EvOperationCache and of the operation.
     */
    public static final long CacheExpireTimeMax = 86400 * 365 * 5;
    /**
     * As a task lifetime it stops _finishResolveCache from caching, and addCache rejects it
     * because it is not positive.
     */
    public static final long CacheExpireTimeDisabled = -1;
    /**
     * Means no per-start lifetime was given, so _finishResolveCache uses cacheExpireTime instead.
     */
    public static final long CacheExpireTimeUnspecified = -2;
    
    /**
     * Used when StartParam leaves duplicateTaskAction Unspecified, which is its default.
     */
    public DuplicateTaskAction duplicateTaskAction = DuplicateTaskAction.ActionNewTask;
    // when cache match, do not try to start new task by default
    public CacheMatchAction cacheMatchAction = CacheMatchAction.ActionNotifyFinish;
    /**
     * When false, finishing never caches a result by itself, though subclasses can still call
     * addCache directly.
     */
    public boolean autoAddToCache = false;
    /**
     * Upper bound enforced after each append in the private addCache; entries beyond it are
     * dropped from the front, oldest first.
     */
    public int maxCacheSize = 5;
    public long cacheExpireTime = CacheExpireTimeMax; // default to 5 year
    
    /**
     * Wall-clock millisecond of the last save attempt; starting at zero means the first
     * _checkAutoSaveCache with a positive interval saves at once.
     */
    private long _autoSaveCacheTimeLastTime = 0;
    /**
     * Zero or less turns off the time trigger.
     */
    private long _autoSaveCacheTimeInterval = 15 * 1000; // ms
    /**
     * Counts _checkAutoSaveCache calls that did not save; every save resets it.
     */
    private int _autoSaveCacheThresholdCount = 0;
    /**
     * Zero or less turns off the count trigger.
     */
    private int _autoSaveCacheThreshold = 5;

    /**
     * One running task: the param it runs for, plus one detail per start call attached to it. A
     * new task starts with one detail, each merged duplicate adds another, and the task leaves
     * _operationList when its last detail is finished.
     */
    private static class _EvOperationTaskData
    {
        public static class DetailData
        {
            public EvOperationData operationData = null;
        }

        public EvOperationParam param = null;
        public final List<DetailData> detailList = new ArrayList<DetailData>();
        /**
         * Written by the first start, overwritten by each merged start, and read when the task
         * finishes to decide caching.
         */
        public long customCacheExpireTime = CacheExpireTimeUnspecified;
    };
    
    private List<EvOperationEventListener> _onOperationTaskFinishListeners = null;
    /**
     * Returns the live list, creating it on first call; listeners added here run after the
     * observer's own finish listener for every finished data, and while the list is null the
     * finish paths skip this loop.
     */
    public List<EvOperationEventListener> getOnOperationTaskFinishListeners()
    {
    	if (_onOperationTaskFinishListeners == null)
		{
			_onOperationTaskFinishListeners = new ArrayList<EvOperationEventListener>();
		}
    	
    	return _onOperationTaskFinishListeners;
    }
    // property end
    
    // private member begin
    private Class<EvOperationParam> _classForParam = null;
    /**
     * Classes resolved by the classForX methods on first use; a null from classForType is not kept
     * and is looked up again next time.
     */
    private Class<EvOperationResult> _classForResult = null;
    private Class<EvOperationObserver> _classForObserver = null;
    private Class<EvOperationCache> _classForCache = null;
    private Class<EvOperationData> _classForData = null;
    
    /**
     * Running tasks in start order. stop, stop(Object), stopAll, isTaskAlive and the notifyFinish
     * overloads hold this list's monitor while they read or change it.
     */
    private List<_EvOperationTaskData> _operationList = new ArrayList<_EvOperationTaskData>();
    /**
     * Cache entries with the oldest at index zero and the most recently added or matched at the
     * end; start searches from the end and addCache trims from the front.
     */
    private List<EvOperationCache> _cacheDataList = new ArrayList<EvOperationCache>();
    /**
     * Last id handed out. start increments it before use, so it grows by one per start with a
     * non-null param, including starts answered from cache or refused.
     */
    private long _curOperationId = 0;
    /**
     * True until the first restore and again after setNeedRestoreCache; _checkRestoreCache clears
     * it before calling onRestoreCache.
     */
    private boolean _needRestoreCache = true;
    /**
     * Set by every start and by setNeedSaveCache; a save reaches onSaveCache only while this is
     * true.
     */
    private boolean _needSaveCache = true;
    // private member end
    
    public EvOperation()
    {
    	// Moves the counter from 0 to 1, so with the increment in start the first id returned is
    	// 2.
    	init();
    }
    
    // public function begin
    
    // if you what to care about cache behavior, call this function manual before call start()
    public void setAutoSaveCacheTimeInterval(long saveInterval) { _autoSaveCacheTimeInterval = saveInterval; }
    /**
     * The value is in milliseconds and is compared with the time since the last save.
     */
    public long getAutoSaveCacheTimeInterval() { return _autoSaveCacheTimeInterval; }
    // if you what to care about cache behavior, call this function manual before call start()
    public void setAutoSaveCacheThreshold(int threshold) { _autoSaveCacheThreshold = threshold; }
    public int getAutoSaveCacheThreshold() { return _autoSaveCacheThreshold; }
    
    // start a new operation task
    // operationParam is the main operation param, if the same operationParam already a task, you can choose just return, or start new handler, or merge by filter param
    // notes:
    // 		1, if cache matched, task finished when startOperation calling return
    // return InvalidOperationId if failed
    public final long start(EvOperationParam operationParam)
    {
    	// All other options keep their defaults: duplicates resolved from the operation's field,
    	// cache hits answered immediately, and no per-start lifetime.
    	StartParam param = new StartParam();
    	param.operationParam = operationParam;
    	
    	return start(param);
    }
    // operationObserver is used for a custom object to observe and accept this operation result, typically will be the startOperation function caller
    public final long start(EvOperationParam operationParam, EvOperationObserver operationObserver)
    {
    	StartParam param = new StartParam();
    	param.operationParam = operationParam;
    	param.operationObserver = operationObserver;
    	
    	return start(param);
    }
    
    // when cache matched, onStart will not be called
    // return InvalidOperationId if failed or not start new task
    public final long start(StartParam startParam)
    {
    	// Marks the cache dirty on every start, even one that only reads the cache, so the next
    	// save calls onSaveCache.
    	setNeedSaveCache();
    	// Ensures restored entries are in _cacheDataList before the lookup below; onRestoreCache
    	// runs at most once until setNeedRestoreCache.
    	_checkRestoreCache();

    	EvOperationParam operationParam = startParam.operationParam;
        EvOperationObserver operationObserver = startParam.operationObserver;
    	
    	// A null param is logged and rejected before an id is consumed.
    	if (operationParam == null)
    	{
    		EvLog.shouldNotGoHere(getClass().getSimpleName());
    		
    		return InvalidOperationId;
    	}
    	
    	// new start ?
    	updateOperationId();
    	// Captured now because the merge and new-task paths return this id.
    	long operationId = _curOperationId;
    	
    	// create a new operation
    	EvOperationData currentOperationData = createData();
    	// createData builds the class chosen by classForData; the weak owner lets
    	// getOwnerOperation reach this operation.
    	currentOperationData.ownerOperation = new WeakReference<EvOperation>(this);
		currentOperationData.operationId = operationId;
		currentOperationData.param = operationParam;
		currentOperationData.observer = operationObserver; // merge task need this param, so must assign before merge check below
		if (operationObserver != null)
		{
			currentOperationData.userData = operationObserver.userData;
		}
		// The entries are copied, so later changes to startParam.attachTags do not reach this
		// data.
		currentOperationData.tags.putAll(startParam.attachTags);
		
        // match cache ?
		int cacheMatchedIndex = -1;
		// Searches from the newest entry back, so when several entries match the most recent one
		// is used; an empty list skips the loop.
		for (int i = _cacheDataList.size() - 1; i != -1; --i)
    	{
    		EvOperationParam tmpParam = _cacheDataList.get(i).param;
    		
    		// paramIsEqual is called on the stored entry's param, with the new param as the
    		// argument.
    		if (tmpParam == operationParam || tmpParam.paramIsEqual(operationParam))
    		{
    			cacheMatchedIndex = i;
    			break;
    		}
    	}
    	
    	if (cacheMatchedIndex != -1) // cache matched ?
    	{
    		EvOperationCache cacheData = _cacheDataList.get(cacheMatchedIndex);
    		boolean isCacheValid = false;
    		boolean isCacheExpired = false;
    		
    		// isCacheValid lets the subclass reject the entry; an invalid entry also counts as
    		// expired, so it is not re-added below.
    		isCacheValid = isCacheValid(cacheData);
    		isCacheExpired = isCacheValid ? cacheData.isCacheExpired() : true;
    		
    		// remove invalid or expired or not latest cache
    		if (cacheMatchedIndex != _cacheDataList.size() - 1)
    		{
    			// Removing the entry here and re-adding it below moves a fresh, valid hit to the
    			// newest position, so trimming drops it last. Example: with entries [A,B,C] and a
    			// fresh hit on A, the list becomes [B,C,A].
    			_cacheDataList.remove(cacheMatchedIndex);
    		}
    		
    		if (isCacheValid)
    		{
    			if (!isCacheExpired)
        		{
        			_cacheDataList.add(cacheData);
        		}
    			
    			// Fires for any valid hit, fresh or expired, with the cached result and the entry
    			// attached to the data.
    			if (operationObserver != null && operationObserver.onCacheMatchedListener != null)
    			{
    				currentOperationData.result = cacheData.result;
    				currentOperationData.cache = cacheData;
    				operationObserver.onCacheMatchedListener.onEvent(currentOperationData);
    			}
    			
    			// An expired hit is reported to onRemoveCache, and the start continues as if no
    			// cache had matched.
    			if (isCacheExpired)
        		{
        			onRemoveCache(cacheData);
        		}
    			else
    			{
    				CacheMatchAction cacheMatchActionTmp = startParam.cacheMatchAction; // default to this filter param
	    			if (cacheMatchActionTmp == CacheMatchAction.ActionUnspecified) // otherwise use the cacheMatchAction filter param
		    		{
		    			cacheMatchActionTmp = cacheMatchAction;
		    		}
		    		if (cacheMatchActionTmp == CacheMatchAction.ActionUnspecified) // or default to ActionNotifyFinish
		    		{
		    			cacheMatchActionTmp = CacheMatchAction.ActionNotifyFinish;
		    		}
		    		
		    		switch (cacheMatchActionTmp) // default to ActionNotifyFinish
		    		{
					case ActionNotifyFinish:
					{
						// Listeners get the cached result object itself, and onStart is not called
						// on this path.
						currentOperationData.result = cacheData.result;
						currentOperationData.cache = cacheData;
						if (operationObserver != null && operationObserver.onFinishListener != null)
						{
							operationObserver.onFinishListener.onEvent(currentOperationData);
						}
						if (_onOperationTaskFinishListeners != null)
						{
							for (int i = 0; i < _onOperationTaskFinishListeners.size(); ++i)
							{
								_onOperationTaskFinishListeners.get(i).onEvent(currentOperationData);
							}
						}
							
						_checkAutoSaveCache(); // when cache match succeed (I do not add new cache now), do auto save cache if need.
						
						// The start has already finished, so no id is returned even though one was
						// consumed; by return value alone this looks the same as a refused start.
						return InvalidOperationId;
					}
					// The fresh entry stays cached, and the start continues to the duplicate check
					// and then to a merge, refusal or new task.
					case ActionStartNewTask:
					{
						// go on handle this task
					}
					break;
					default:
					{
						EvLog.shouldNotGoHere();
					}
					break;
		    		}
    			}
    		}
    		else // cache invalid and not match
    		{
    			onRemoveCache(cacheData);
    		}
    	}
    	
    	// check duplicate operation
    	DuplicateTaskAction duplicateTaskActionTmp = startParam.duplicateTaskAction; // first use this param
    	if (duplicateTaskActionTmp == DuplicateTaskAction.ActionUnspecified) // second use duplicateTaskAction param
    	{
    		duplicateTaskActionTmp = duplicateTaskAction; 
    	}
    	if (duplicateTaskActionTmp == DuplicateTaskAction.ActionUnspecified) // default to ActionNewTask
    	{
    		duplicateTaskActionTmp = DuplicateTaskAction.ActionNewTask;
    	}
    	
    	// ActionNewTask skips the scan, so equal params may run as separate tasks.
    	if (duplicateTaskActionTmp != DuplicateTaskAction.ActionNewTask) // check duplicate task
    	{
    		// Scans in start order and acts on the first task whose param matches.
    		for (int i = 0; i < _operationList.size(); ++i)
    		{
    			_EvOperationTaskData operationData = _operationList.get(i);
    			
    			if (operationParam == operationData.param || operationParam.paramIsEqual(operationData.param))
    			{
    				if (duplicateTaskActionTmp == DuplicateTaskAction.ActionMerge)
                    {
    					// this filter customCacheExpireTime param has higher pririty
                        operationData.customCacheExpireTime = startParam.customCacheExpireTime;

                        // The new data becomes another detail of the existing task; no second
                        // onStart happens, only onStartDuplicated through notifyStart.
                        _EvOperationTaskData.DetailData operationTaskDetailData = new _EvOperationTaskData.DetailData();
                        operationTaskDetailData.operationData = currentOperationData;
                        operationData.detailList.add(operationTaskDetailData);

                        // The true flag selects onStartDuplicated and skips onStartFirstOperation.
                        notifyStart(operationParam, operationObserver, true, operationTaskDetailData);

                        // The merged start has its own id, so notifyFinish or stop with this id
                        // can end just this detail while the task keeps running.
                        return operationId;
                    }
                    else // stop duplicate params
                    {
                        // Finishes the refused start synchronously with resultForStop; no onStop
                        // hook runs because no detail was recorded for it.
                        currentOperationData.result = resultForStop();
                        if (operationObserver != null && operationObserver.onFinishListener != null)
                        {
                        	operationObserver.onFinishListener.onEvent(currentOperationData);
                        }
                        if (_onOperationTaskFinishListeners != null)
						{
							for (int i1 = 0; i1 < _onOperationTaskFinishListeners.size(); ++i1)
							{
								_onOperationTaskFinishListeners.get(i1).onEvent(currentOperationData);
							}
						}

                        return InvalidOperationId;
                    }
    			}
    		}
    	}
    	
        // add new operation
    	{
    		// New task with this start as its only detail.
    		_EvOperationTaskData operationData = new _EvOperationTaskData();
            operationData.param = operationParam;
            // this filter customCacheExpireTime param has higher pririty
            operationData.customCacheExpireTime = startParam.customCacheExpireTime;

            _EvOperationTaskData.DetailData operationTaskDetailData = new _EvOperationTaskData.DetailData();
            operationTaskDetailData.operationData = currentOperationData;
            operationData.detailList.add(operationTaskDetailData);

            // Added before notifyStart, so a list size of one there means this is the only running
            // task.
            _operationList.add(operationData);

            notifyStart(operationParam, operationObserver, false, operationTaskDetailData);

            return operationId;
    	}
    }
    
    // stop the first operation task with this operationId
    public final void stop(long operationId)
    {
        // InvalidOperationId does nothing here rather than acting as a wildcard.
        if (operationId != InvalidOperationId)
        {
        	synchronized (_operationList)
            {
        		// Shared output list: notifyFinish clears it and fills it with the details it
        		// finished for the task at index i.
        		List<_EvOperationTaskData.DetailData> notifiedObserver = new ArrayList<_EvOperationTaskData.DetailData>();
        		for (int i = 0; i < _operationList.size(); ++i)
            	{
        			// Each call finishes only the detail with this id in one task. A task is
        			// removed only when a detail matched, and then the loop ends, so the index
        			// shift after removal never skips a task.
        			notifyFinish(i, resultForStop(), operationId, null, notifiedObserver);
            		if (notifiedObserver.size() > 0)
            		{
            			break;
            		}
            	}
            }
        }
    }
    
    // stop all operation task with this operationOwner
    public final void stop(Object operationOwner)
    {
        // A null owner does nothing. Otherwise every detail whose observer's current owner is this
        // exact object is finished, across all tasks.
        if (operationOwner != null)
        {
        	synchronized (_operationList)
            {
        		for (int i = 0; i < _operationList.size(); ++i)
        		{
        			// When the task is removed, stepping back one visits the task that moved into
        			// this index.
        			if (notifyFinish(i, resultForStop(), InvalidOperationId, operationOwner, null) != null)
        			{
        				i--;
        			}
        		}
            }
        }
    }

    // stop all operation task with param in _operationList
    public final void stopAll()
    {
        synchronized (_operationList)
        {
        	for (int i = 0; i < _operationList.size(); ++i)
    		{
    			// With both filters absent every detail matches, so each call removes the task and
    			// the same index is revisited until the list is empty.
    			if (notifyFinish(i, resultForStop(), InvalidOperationId, null, null) != null)
    			{
    				i--;
    			}
    		}
        }
    }
    
    // detach the observer from the running operation with this operationId
    public void removeObserver(long operationId)
    {
    	// The data is looked up by id among running tasks; an unknown or already finished id does
    	// nothing.
    	EvOperationData operationData = getOperationDataByOperationId(operationId);
    	if (operationData != null)
    	{
    		// Without an observer, the finish event skips the observer's listener and stop(Object)
    		// no longer matches this data; operation-wide finish listeners still run.
    		operationData.observer = null;
    	}
    }
    
    //////////////////////// implement in subclass ////////////////////////
    
    protected List<EvOperationCache> onRestoreCache()
	{
		// The default restores nothing. A subclass returns saved entries, and _checkRestoreCache
		// keeps only those with a Success result.
		return null;
	}

    /**
     * Receives the live _cacheDataList when a save is due and the cache was marked dirty.
     */
    protected void onSaveCache(List<EvOperationCache> cacheDataList)
    {
    }
    
    /**
     * Gets entries that clearCache has already taken out of _cacheDataList; the default reports
     * each one to onRemoveCache.
     */
    protected void onClearCache(List<EvOperationCache> cacheDataList)
    {
    	// Iterates over a copy, so an onRemoveCache override that changes the given list does not
    	// disturb the loop.
    	List<EvOperationCache> cacheDataListTmp = new ArrayList<EvOperation.EvOperationCache>();
    	for (int i = 0; i < cacheDataList.size(); ++i)
    	{
    		cacheDataListTmp.add(cacheDataList.get(i));
    	}
    	
    	for (int i = 0; i < cacheDataListTmp.size(); ++i)
    	{
    		onRemoveCache(cacheDataListTmp.get(i));
    	}
    }
    
    /**
     * Checked by start on a matching entry; returning false makes start drop the entry and report
     * it to onRemoveCache.
     */
    protected boolean isCacheValid(EvOperationCache operationCache)
    {
    	return true;
    }
    
    /**
     * Called after the entry is appended and before any trimming, so it may be followed at once by
     * onRemoveCache for older entries.
     */
    protected void onAddCache(EvOperationCache operationCacheData)
    {
    }
    
    /**
     * Called for entries dropped because they expired, failed isCacheValid, were trimmed past
     * maxCacheSize, or were cleared through the default onClearCache.
     */
    protected void onRemoveCache(EvOperationCache operationCacheData)
    {
    }
    
    /**
     * Called from notifyStart just before onStart when a new, non-merged task is the only one in
     * the list.
     */
    protected void onStartFirstOperation()
    {
    }
    
    /**
     * Called when finishing leaves the task list empty; it runs after the last data's onStop or
     * onStopDuplicated and before that data's finish listeners.
     */
    protected void onStopLastOperation()
    {
    }
    
    // the operationData must have valid param
    protected void onStart(EvOperationData operationData)
    {
    }
    
    /**
     * Called for the first finished data of a task that has just been removed; other data finished
     * in the same call get onStopDuplicated.
     */
    protected void onStop(EvOperationData operationData)
    {
    }
    
    // the operationData must have valid param
    protected void onStartDuplicated(EvOperationData operationData)
    {
    }
    
    /**
     * Called for finished data that did not take the onStop slot: extra details of a removed task,
     * or details finished while their task keeps running.
     */
    protected void onStopDuplicated(EvOperationData operationData)
    {
    }
    
    // public function end
    
    // private function begin
    private void _checkAutoSaveCache()
    {
    	// Saves when the interval has passed or the skip count exceeds the threshold, and
    	// otherwise counts one more skip. Example with the interval off and threshold 5: six calls
    	// raise the count from 0 to 6, and the seventh saves and resets it to 0. With the default
    	// 15000 ms interval and a last time of 0, the first call saves.
    	if ((_autoSaveCacheTimeInterval > 0 && (System.currentTimeMillis() - _autoSaveCacheTimeLastTime) > _autoSaveCacheTimeInterval)
    		||
    		(_autoSaveCacheThreshold > 0 && _autoSaveCacheThresholdCount > _autoSaveCacheThreshold))
		{
			saveCache();
		}
    	else
    	{
    		_autoSaveCacheThresholdCount++;
    	}
    }
    
    /**
     * Makes the next save reach onSaveCache even if no start happened since the last one.
     */
    public void setNeedSaveCache()
    {
    	_needSaveCache = true;
    }
    
    /**
     * Makes the next start or restoreCache call onRestoreCache again; the restored entries are
     * appended to those already present.
     */
    public void setNeedRestoreCache()
    {
    	_needRestoreCache = true;
    }
    
    public void restoreCache()
    {
    	_checkRestoreCache();
    }
    
	private void _checkRestoreCache()
	{
		if (_needRestoreCache)
		{
			// The flag is cleared first, so the restore runs once even if onRestoreCache returns
			// null or throws.
			_needRestoreCache = false;
			
			List<EvOperationCache> cacheDataListTmp = onRestoreCache();
			if (cacheDataListTmp != null)
			{
				for (int i= 0; i< cacheDataListTmp.size(); ++i)
				{
					EvOperationCache cacheData = cacheDataListTmp.get(i);
					// Entries without a Success result are logged and dropped; nothing else about
					// them is checked here.
					if (cacheData.result != null && cacheData.result.resultType == EvOperationResult.EvOperationResultType.Success)
					{
						_cacheDataList.add(cacheData);
					}
					else
					{
						EvLog.shouldNotGoHere(getClass().getSimpleName());
					}
				}
			}
		}
	}
	
	/**
	 * Resets the auto-save timer and counter even when nothing is dirty to write.
	 */
	public void saveCache()
	{
		_checkSaveCache();
	}
	
	private void _checkSaveCache()
	{
		_autoSaveCacheTimeLastTime = System.currentTimeMillis();
		_autoSaveCacheThresholdCount = 0;
		
		// start marks the cache dirty, so repeated saves with no start in between do not call
		// onSaveCache again unless setNeedSaveCache is used.
		if (_needSaveCache)
		{
			_needSaveCache = false;
			onSaveCache(_cacheDataList);
		}
	}
	
    /**
     * Removes every entry; subclasses learn of it through onClearCache.
     */
    public void clearCache()
	{
		_checkClearCache();
	}
	
	private void _checkClearCache()
	{
		// The list is emptied before the hook runs, so the hook gets the removed entries while the
		// cache itself is already empty.
		List<EvOperationCache> tmpList = new ArrayList<EvOperationCache>(_cacheDataList);
		_cacheDataList.clear();
		
		onClearCache(tmpList);
	}
	
	public void clearCache(EvOperationParam operationParam)
	{
		_checkClearCache(operationParam);
	}
	
	private void _checkClearCache(EvOperationParam operationParam)
	{
		// A null param clears nothing and does not call onClearCache.
		if (operationParam != null)
		{
			List<EvOperationCache> tmpList = new ArrayList<EvOperationCache>();
			for (int i= 0; i< _cacheDataList.size(); ++i)
			{
				EvOperationParam tmpParam = _cacheDataList.get(i).param;
				
				if (tmpParam == operationParam || tmpParam.paramIsEqual(operationParam))
				{
					tmpList.add(_cacheDataList.get(i));
					// Stepping the index back keeps the entry that moves into slot i from being
					// skipped.
					_cacheDataList.remove(i);
					i--;
				}
			}
			
			// Called even when nothing matched, with an empty list.
			onClearCache(tmpList);
		}
	}
    
    private void init()
    {
        updateOperationId();
    }
    
    private void updateOperationId()
    {
    	_curOperationId += 1;
        // Reached only after the counter wraps past Long.MAX_VALUE through the negative range;
        // skipping -1 keeps InvalidOperationId out of use.
        if (_curOperationId == InvalidOperationId)
        {
            _curOperationId += 1;
        }
    }
    
    /**
     * True when any running task has an equal param; a merged start adds no task, so it does not
     * change the answer.
     */
    protected final boolean isTaskAlive(EvOperationParam operationParam)
    {
    	synchronized (_operationList)
    	{
    		for (int i = 0; i < _operationList.size(); ++i)
    		{
    			EvOperationParam tmpParam = _operationList.get(i).param;
    			
    			if (tmpParam == operationParam || tmpParam.paramIsEqual(operationParam))
    			{
    				return true;
    			}
    		}
    		
    		return false;
    	}
    }
    
    /**
     * Checks every detail, so a merged start's id counts as alive until that detail is finished.
     */
    protected final boolean isTaskAlive(long operationId)
    {
    	synchronized (_operationList)
    	{
    		for (int i = 0; i < _operationList.size(); ++i)
    		{
    			for (int j = 0; j < _operationList.get(i).detailList.size(); ++j)
    			{
    				if (_operationList.get(i).detailList.get(j).operationData.operationId == operationId)
    				{
    					return true;
    				}
    			}
    		}
    		
    		return false;
    	}
    }
    
    private void notifyStart(EvOperationParam operationParam, EvOperationObserver operationObserver, boolean isDuplicatedOperation, 
    	_EvOperationTaskData.DetailData processingDetailData)
    {
    	// start adds a new task before calling here, so a size of one means it is the only running
    	// task; merged starts never trigger this.
    	if (_operationList.size() == 1 && !isDuplicatedOperation)
        {
        	onStartFirstOperation();
        }

    	if (isDuplicatedOperation)
        {
    		onStartDuplicated(processingDetailData.operationData);
        }
    	else
    	{
    		onStart(processingDetailData.operationData);
    	}
    	
    	// Logs an assertion above 100 running tasks but carries on.
    	if (_operationList.size() > 100)
    	{
    		EvLog.assertMsg(getClass().getSimpleName(),"too many operations, did you forget notifyFinish?");
    	}
    }
    
    // return task data which removed from operation list, else null
    private _EvOperationTaskData notifyFinish(int operationDataIndex, EvOperationResult operationResult, 
    	long operationIdFilterOrInvalid, Object operationOwnerFilterOrNull, List<_EvOperationTaskData.DetailData> outNotifiedObserver)
    {
    	// Finishes selected details of the task at this index. With no id and no owner every
    	// detail is selected; an id selects details with that id; an owner selects details whose
    	// observer's current owner is that exact object.
    	_EvOperationTaskData operationData = _operationList.get(operationDataIndex);
        // Using the caller's list lets stop and the protected notifyFinish overloads see how many
        // details were finished; it is cleared first so leftovers from an earlier task do not
        // count.
        List<_EvOperationTaskData.DetailData> notifiedObserver = outNotifiedObserver != null ? outNotifiedObserver : new ArrayList<_EvOperationTaskData.DetailData>();
        notifiedObserver.clear();
        for (int i = 0; i < operationData.detailList.size(); ++i)
        {
        	_EvOperationTaskData.DetailData operationTaskData = operationData.detailList.get(i);
            if ((operationIdFilterOrInvalid == InvalidOperationId && operationOwnerFilterOrNull == null)
                || (operationIdFilterOrInvalid != InvalidOperationId && operationTaskData.operationData.operationId == operationIdFilterOrInvalid)
                || (operationOwnerFilterOrNull != null && operationTaskData.operationData.observer != null && operationTaskData.operationData.observer.getOwner() == operationOwnerFilterOrNull))
            {
                notifiedObserver.add(operationTaskData);
                // Removing in place and stepping the index back keeps the following detail from
                // being skipped.
                operationData.detailList.remove(i);
                
                --i;
            }
        }
        
        boolean dataRemoved = false;
        // A task with no details left is dropped before any hook runs, so the hooks already see
        // the updated list.
        if (operationData.detailList.size() == 0)
        {
            _operationList.remove(operationDataIndex);
            dataRemoved = true;
        }
        
        for (int i = 0; i < notifiedObserver.size(); ++i)
        {
        	_EvOperationTaskData.DetailData operationTaskDetailData = notifiedObserver.get(i);
        	// Every data finished in this call gets the same result object.
        	operationTaskDetailData.operationData.result = operationResult; // operationResult is for each operation data, so we must assign it for the operationData
        	
        	// Example: stopping all three details of a task gives onStop to the first and
        	// onStopDuplicated to the other two. Finishing one of three by id gives it
        	// onStopDuplicated, because the task stays.
        	if (i == 0 && dataRemoved)
            {
                onStop(operationTaskDetailData.operationData);
            }
            else
            {
                onStopDuplicated(operationTaskDetailData.operationData);
            }
        	
        	// Fires once, for the last finished data, when no tasks remain.
        	if (i == notifiedObserver.size() - 1 && _operationList.size() == 0)
            {
                onStopLastOperation();
            }
        	
            if (operationTaskDetailData.operationData.observer != null && operationTaskDetailData.operationData.observer.onFinishListener != null)
            {
            	operationTaskDetailData.operationData.observer.onFinishListener.onEvent(operationTaskDetailData.operationData);
            }
            if (_onOperationTaskFinishListeners != null)
			{
				for (int i1 = 0; i1 < _onOperationTaskFinishListeners.size(); ++i1)
				{
					_onOperationTaskFinishListeners.get(i1).onEvent(operationTaskDetailData.operationData);
				}
			}
            
            // Tags are cleared only after both kinds of listener have run.
            operationTaskDetailData.operationData.tags.clear();
        }
        
        return dataRemoved ? operationData : null;
    }

    /**
     * Caches the result only when autoAddToCache is on, the task lifetime is not Disabled and the
     * result is Success. A positive task lifetime wins, otherwise a positive cacheExpireTime is
     * used. Example: a task lifetime of Unspecified (-2) with the default field caches for
     * 157,680,000 seconds, while a task lifetime of 60 caches for 60.
     */
    private void _finishResolveCache(EvOperationParam operationParam, EvOperationResult operationResult, long customCacheExpireTime)
	{
		// add finish cache operation data
        if (autoAddToCache && customCacheExpireTime != CacheExpireTimeDisabled && operationResult.resultType == EvOperationResult.EvOperationResultType.Success)
        {
        	if (customCacheExpireTime > 0)
            {
        		addCache(operationParam, operationResult, System.currentTimeMillis() / 1000, customCacheExpireTime);
            }
        	else if (cacheExpireTime > 0)
            {
        		addCache(operationParam, operationResult, System.currentTimeMillis() / 1000, cacheExpireTime);
            }
        }
        
        // Runs whether or not anything was cached, so each finish moves the auto-save count.
        _checkAutoSaveCache();
	}
    
    /**
     * Finishes only the data with this id; other data merged into the same task keep running.
     */
    protected final void notifyFinish(long operationId, EvOperationResult operationResult)
    {
        // An invalid id or a null result is logged and ignored.
        if (operationId == InvalidOperationId || operationResult == null)
        {
	    	EvLog.shouldNotGoHere(getClass().getSimpleName());
            return;
        }
        
        EvOperationParam notifiedParam = null;
        long customCacheExpireTime = CacheExpireTimeDisabled;
    	List<_EvOperationTaskData.DetailData> notifiedObserver = new ArrayList<_EvOperationTaskData.DetailData>();
        
        synchronized (_operationList)
        {
        	// The outer loop ends once a task has been handled, and the inner break leaves the
        	// detail scan, which notifyFinish may have just changed.
        	for (int i = 0; i < _operationList.size() && notifiedParam == null; ++i)
        	{
        		_EvOperationTaskData operationData = _operationList.get(i);
                for (int j = 0; j < operationData.detailList.size(); ++j)
                {
                	if (operationData.detailList.get(j).operationData.operationId == operationId)
                	{
                		notifyFinish(i, operationResult, operationId, null, notifiedObserver);
                		
                		// Param and lifetime are read from the task object, which is still usable
                		// after notifyFinish removed it from the list.
                		notifiedParam = operationData.param;
                		customCacheExpireTime = operationData.customCacheExpireTime;
                		
                		break;
                	}
                }
        	}
        }
        
        // An id matching no running task ends here, with no caching and no auto-save.
        if (notifiedObserver.size() == 0)
        {
        	return;
        }
        
        // Runs outside the lock, and the cache entry is keyed by the task's param.
        _finishResolveCache(notifiedParam, operationResult, customCacheExpireTime);
    }
    
    /**
     * Finishes every data of the first running task whose param matches, merged starts included.
     */
    protected final void notifyFinish(EvOperationParam operationParam, EvOperationResult operationResult)
    {
        if (operationParam == null || operationResult == null)
        {
	    	EvLog.shouldNotGoHere(getClass().getSimpleName());
            return;
        }

        long customCacheExpireTime = CacheExpireTimeDisabled;
    	List<_EvOperationTaskData.DetailData> notifiedObserver = new ArrayList<_EvOperationTaskData.DetailData>();
        
        synchronized (_operationList)
        {
        	for (int i= 0; i< _operationList.size(); ++i)
        	{
        		_EvOperationTaskData tmpData = _operationList.get(i);
        		
        		if (tmpData.param == operationParam || tmpData.param.paramIsEqual(operationParam))
        		{
        			notifyFinish(i, operationResult, InvalidOperationId, null, notifiedObserver);

        			customCacheExpireTime = tmpData.customCacheExpireTime;
		            break;
        		}
        	}
        }
        
        // No matching task means no caching and no auto-save; otherwise the caller's param keys
        // the cache entry.
        if (notifiedObserver.size() == 0)
        {
        	return;
        }
        
        _finishResolveCache(operationParam, operationResult, customCacheExpireTime);
    }
    
    /**
     * Packs the param and result into a data object whose userData is this operation, then posts
     * it to the shared static handler, which calls notifyFinish(param, result) on the handler's
     * thread.
     */
    protected final void notifyFinishOnMainThread(EvOperationParam operationParam, EvOperationResult operationResult)
	{
		_notifyFinishOnMainThreadHandler.sendMessage(Message.obtain(_notifyFinishOnMainThreadHandler, 0, createData(operationParam, operationResult, null, null, this)));
	}
	
	protected final void notifyFinishOnMainThread(long operationId, EvOperationResult operationResult)
	{
		// The param is left null so the handler dispatches by id instead.
		EvOperationData userData = createData(null, operationResult, null, null, this);
		userData.operationId = operationId;
		
		_notifyFinishOnMainThreadHandler.sendMessage(Message.obtain(_notifyFinishOnMainThreadHandler, 0, userData));
	}
	
	/**
	 * Created with the no-argument Handler constructor when this class is initialized, so it
	 * delivers on the Looper of the thread that first loads EvOperation. It is shared by all
	 * operations, and each message carries its target operation in userData.
	 */
	private static Handler _notifyFinishOnMainThreadHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	super.handleMessage(msg);
        	
        	EvOperationData userData = (EvOperationData)msg.obj;
        	// A non-null param selects finishing by param, otherwise the id is used. A message
        	// from notifyFinishOnMainThread(param) with a null param keeps InvalidOperationId,
        	// which the id overload logs and ignores.
        	if (userData.param != null)
        	{
        		((EvOperation)userData.userData).notifyFinish(userData.param, userData.result);
        	}
        	else
        	{
        		((EvOperation)userData.userData).notifyFinish(userData.operationId, userData.result);
        	}
        }
    };
    
    /**
     * Schedules notifyFinish by param after the given delay through EvDelayedTask, with the param
     * and result packed in a data object.
     */
    protected final void _notifyFinishAfterDelay(final EvOperationParam operationParam, final EvOperationResult operationResult, long delay)
	{
		new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener() {
			
			@Override
			public void onDelayTimeout(EvDelayedTask task, Object param) {
				// Expects the object given to start to come back as the timeout param.
				EvOperationData userData = (EvOperationData)param;
				EvOperation.this.notifyFinish(userData.param, userData.result);
			}
		}, delay).start(createData(operationParam, operationResult));
	}
    
    protected final void addCache(EvOperationParam operationParam, EvOperationResult operationResult)
    {
    	// Caches under the current epoch second with the operation's cacheExpireTime.
    	addCache(operationParam, operationResult, System.currentTimeMillis() / 1000, cacheExpireTime);
    }
    
    /**
     * Subclasses may call this regardless of autoAddToCache; non-Success results are logged and
     * refused.
     */
    protected final void addCache(EvOperationParam operationParam, EvOperationResult operationResult, long cacheTime, long cacheExpireTime)
    {
    	// before calling notifyFinish we will add cache
    	if (operationResult.resultType != EvOperationResult.EvOperationResultType.Success)
    	{
    		EvLog.shouldNotGoHere();

    		return;
    	}
    	
    	// A lifetime of zero or less, including Disabled and Unspecified, is not cached and
    	// nothing is logged.
    	if (cacheExpireTime <= 0)
    	{
    		return;
    	}

    	EvOperationCache cacheData = createCache(operationParam, operationResult, cacheTime, cacheExpireTime);
    	addCache(cacheData);
    }
    
    /**
     * Validates the entry, appends it at the newest position, reports it to onAddCache, then trims
     * the list.
     */
    private final void addCache(EvOperationCache operationCacheData)
    {
    	// before calling notifyFinish we will add cache
    	if (operationCacheData.param == null
    		|| operationCacheData.result == null
    		|| operationCacheData.result.resultType != EvOperationResult.EvOperationResultType.Success)
    	{
    		EvLog.shouldNotGoHere(getClass().getSimpleName());
    		
    		return;
    	}
        
        _cacheDataList.add(operationCacheData);
        
        onAddCache(operationCacheData);
        
        // Example: with maxCacheSize 5 and 7 entries after the append, two entries are taken from
        // index zero and each is then reported to onRemoveCache. A maxCacheSize of zero removes
        // even the entry just added.
        if (_cacheDataList.size() > maxCacheSize)
        {
        	List<EvOperationCache> toRemove = new ArrayList<EvOperation.EvOperationCache>();
        	
            // drop the oldest entries until maxCacheSize remain
            for (int i = _cacheDataList.size() - maxCacheSize; i > 0; --i)
            {
                toRemove.add(_cacheDataList.remove(0));
            }
            
            // The hooks run only after trimming, so they see the list already within its limit.
            for (int i = 0; i < toRemove.size(); ++i)
            {
            	onRemoveCache(toRemove.get(i));
            }
        }
    }
    
    /**
     * Returns the param of the task holding this id, or null for InvalidOperationId or an id that
     * is not running.
     */
    protected final EvOperationParam getParamByOperationId(long operationId)
    {
    	if (operationId != InvalidOperationId)
        {
    		for (int i = 0; i < _operationList.size(); ++i)
    		{
    			_EvOperationTaskData operationData = _operationList.get(i);
    			
    			for (int j = 0; j < operationData.detailList.size(); ++j)
        		{
    				if (operationData.detailList.get(j).operationData.operationId == operationId)
    				{
    					return operationData.param;
    				}
        		}
    		}
        }

        return null;
    }
    
    /**
     * Returns the live data object of the running start with this id, so changes made through it
     * reach the task.
     */
    protected final EvOperationData getOperationDataByOperationId(long operationId)
    {
    	if (operationId != InvalidOperationId)
        {
    		for (int i = 0; i < _operationList.size(); ++i)
    		{
    			_EvOperationTaskData operationData = _operationList.get(i);
    			
    			for (int j = 0; j < operationData.detailList.size(); ++j)
        		{
    				if (operationData.detailList.get(j).operationData.operationId == operationId)
    				{
    					return operationData.detailList.get(j).operationData;
    				}
        		}
    		}
        }

        return null;
    }

    /**
     * Instantiates the class chosen by classForParam through its no-argument constructor, made
     * accessible so a private one also works. Any failure, including a class without such a
     * constructor or a null class, prints the stack trace and returns null.
     */
    public final EvOperationParam createParam()
    {
    	EvOperationParam r = null;
    	
    	try 
		{
    		Constructor<EvOperationParam> constructor = classForParam().getDeclaredConstructor();
    		constructor.setAccessible(true);
			r = constructor.newInstance();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return r; 
    }
    
    /**
     * Same construction as createParam, through classForResult.
     */
    public final EvOperationResult createResult()
    {
    	EvOperationResult r = null;
    	
    	try 
		{
    		Constructor<EvOperationResult> constructor = classForResult().getDeclaredConstructor();
    		constructor.setAccessible(true);
			r = constructor.newInstance();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return r; 
    }

	/**
	 * Sets the type on the instance that createResult returns.
	 */
	public final EvOperationResult createResult(EvOperationResult.EvOperationResultType resultType)
	{
		EvOperationResult result = createResult();
		result.resultType = resultType;

		return result;
	}

    /**
     * Same construction as createParam, through classForObserver.
     */
    public final EvOperationObserver createObserver()
    {
    	EvOperationObserver r = null;
    	
    	try 
		{
    		Constructor<EvOperationObserver> constructor = classForObserver().getDeclaredConstructor();
    		constructor.setAccessible(true);
			r = constructor.newInstance();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return r;
    }
    
    /**
     * Sets the owner, userData and finish listener; onCacheMatchedListener is left null.
     */
    public final EvOperationObserver createObserver(Object owner, Object userData, EvOperationEventListener onFinishListener)
    {
    	EvOperationObserver observer = createObserver();
    	observer.setOwner(owner);
    	observer.userData = userData;
    	observer.onFinishListener = onFinishListener;
    	
    	return observer;
    }
    
    /**
     * Same construction as createParam, through classForCache.
     */
    public final EvOperationCache createCache()
    {
    	EvOperationCache r = null;
    	
    	try 
		{
    		Constructor<EvOperationCache> constructor = classForCache().getDeclaredConstructor();
    		constructor.setAccessible(true);
			r = constructor.newInstance();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return r;
    }
    
    /**
     * Times are in seconds, as isCacheExpired expects.
     */
    public final EvOperationCache createCache(EvOperationParam param, EvOperationResult result, long cacheTime, long cacheExpireTime)
    {
    	EvOperationCache cache = createCache();
    	
    	cache.param = param;
    	cache.result = result;
    	cache.cacheTime = cacheTime;
    	cache.expireTime = cacheExpireTime;
    	
    	return cache;
    }
    
    /**
     * Same construction as createParam, through classForData; start relies on it for every call.
     */
    public final EvOperationData createData()
    {
    	EvOperationData r = null;
    	
    	try 
		{
    		Constructor<EvOperationData> constructor = classForData().getDeclaredConstructor();
    		constructor.setAccessible(true);
			r = constructor.newInstance();
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return r;
    }
    
    public final EvOperationData createData(EvOperationParam param, EvOperationResult result)
	{
		return createData(param, result, null, null, null);
	}

	public final EvOperationData createData(EvOperationParam param, EvOperationResult result, EvOperationObserver observer)
    {
    	return createData(param, result, observer, null, null);
    }
    
    /**
     * Leaves operationId at InvalidOperationId and ownerOperation null; only start sets those.
     */
    public final EvOperationData createData(EvOperationParam param, EvOperationResult result, EvOperationObserver observer, EvOperationCache cache, Object userData)
    {
    	EvOperationData operationData = createData();
    	operationData.param = param;
    	operationData.result = result;
    	operationData.observer = observer;
    	operationData.cache = cache;
    	operationData.userData = userData;
    	
    	return operationData;
    }
    
    // looks up a nested or sibling class named after the operation class plus typeName, walking up the subclass chain
    private Class<?> classForType(String typeName, Class<?> end)
    {
    	// Falls back to the base type when no candidate class is found at any level.
    	Class<?> c = end;
    	
    	try
    	{
	    	// Walks from the runtime class up to, but not including, EvOperation, so a candidate
	    	// found for a subclass wins over one found for its parent.
	    	for (Class<?> clsToCheck = getClass(); clsToCheck != null && clsToCheck != EvOperation.class; clsToCheck = clsToCheck.getSuperclass())
	    	{
	    		// Candidate order for com.a.FooOperation and Param:
	    		// com.a.FooOperation$FooOperationParam, com.a.FooOperationParam,
	    		// com.a.FooOperation$Param, then with the trimmed name com.a.FooOperation$FooParam
	    		// and com.a.FooParam.
	    		String typeString1 = String.format("%s$%s%s", clsToCheck.getName(), clsToCheck.getSimpleName(), typeName);
	    		try {
	    			// Class.forName throws when the class does not exist; the empty catch moves on
	    			// to the next candidate and leaves c unchanged.
	    			c = Class.forName(typeString1); 
	    			if (c != null)
		    		{
		    			// A found class that does not extend the base type is logged and the
		    			// search stops with null, so later candidates and parent classes are not
		    			// tried.
		    			if (!end.isAssignableFrom(c))
		    			{
		    				EvLog.assertMsg(getClass().getSimpleName(),String.format("type %s not type of %s", c.getSimpleName(), end.getSimpleName()));
		    				
		    				c = null;
		    			}
		    			
		    			break;
		    		}
				} catch (Exception e) {}
	    		
	    		String typeString2 = String.format("%s%s", clsToCheck.getName(), typeName);
	    		try {
		    		c = Class.forName(typeString2);
		    		if (c != null)
		    		{
		    			if (!end.isAssignableFrom(c))
		    			{
		    				EvLog.assertMsg(getClass().getSimpleName(),String.format("type %s not type of %s", c.getSimpleName(), end.getSimpleName()));
		    				
		    				c = null;
		    			}
		    			
		    			break;
		    		}
	    		} catch (Exception e) {}
	    		
	    		String typeString3 = String.format("%s$%s", clsToCheck.getName(), typeName);
	    		try {
		    		c = Class.forName(typeString3);
		    		if (c != null)
		    		{
		    			if (!end.isAssignableFrom(c))
		    			{
		    				EvLog.assertMsg(getClass().getSimpleName(),String.format("type %s not type of %s", c.getSimpleName(), end.getSimpleName()));
		    				
		    				c = null;
		    			}
		    			
		    			break;
		    		}
	    		} catch (Exception e) {}
	    		
	    		
	    		String trimName = null;
    			// A trimmed name exists only when the simple name ends with Operation and is
    			// longer than it, so a class named exactly Operation gets no trimmed candidates.
    			if (clsToCheck.getSimpleName().length() > "Operation".length())
    			{
    				int index = clsToCheck.getSimpleName().length() - "Operation".length();
    				if (clsToCheck.getSimpleName().substring(index).compareTo("Operation") == 0)
    				{
    					trimName = clsToCheck.getSimpleName().substring(0, index);
    				}
    			}
    			if (trimName != null)
    			{
    				String typeString4 = String.format("%s$%s%s", clsToCheck.getName(), trimName, typeName);
    				try {
                        c = Class.forName(typeString4); 
    		    		if (c != null)
    		    		{
    		    			if (!end.isAssignableFrom(c))
    		    			{
    		    				EvLog.assertMsg(getClass().getSimpleName(),String.format("type %s not type of %s", c.getSimpleName(), end.getSimpleName()));
    		    				
    		    				c = null;
    		    			}
    		    			
    		    			break;
    		    		}
    				} catch (Exception e) {}
    				
    				// Keeps the package and any outer-class prefix of the binary name and replaces
    				// the simple name, so a nested com.a.Outer$FooOperation gives
    				// com.a.Outer$FooParam.
    				String typeString5 = String.format("%s%s%s", clsToCheck.getName().substring(0, clsToCheck.getName().length() - clsToCheck.getSimpleName().length()), trimName, typeName);
    				try {
                        c = Class.forName(typeString5); 
    		    		if (c != null)
    		    		{
    		    			if (!end.isAssignableFrom(c))
    		    			{
    		    				EvLog.assertMsg(getClass().getSimpleName(),String.format("type %s not type of %s", c.getSimpleName(), end.getSimpleName()));
    		    				
    		    				c = null;
    		    			}
    		    			
    		    			break;
    		    		}
    				} catch (Exception e) {}
    			}
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		
    		// Any unexpected failure while building names falls back to the base type.
    		c = end;
    	}
    	
    	return c;
    }
    
    @SuppressWarnings("unchecked")
	protected Class<EvOperationParam> classForParam()
    {
    	// Resolved once per operation instance and then kept; classForType returns the base type
    	// when no more specific class exists.
    	if (_classForParam == null)
    	{
    		_classForParam = (Class<EvOperationParam>)classForType("Param", EvOperationParam.class);
    	}
    	
    	return _classForParam;
    }
    
    @SuppressWarnings("unchecked")
	protected Class<EvOperationResult> classForResult()
    {
    	if (_classForResult == null)
    	{
    		_classForResult = (Class<EvOperationResult>)classForType("Result", EvOperationResult.class);
    	}
    	
    	return _classForResult;
    }
    
    @SuppressWarnings("unchecked")
	protected Class<EvOperationObserver> classForObserver()
    {
    	if (_classForObserver == null)
    	{
    		_classForObserver = (Class<EvOperationObserver>)classForType("Observer", EvOperationObserver.class);
    	}
    	
    	return _classForObserver;
    }
    
    @SuppressWarnings("unchecked")
	protected Class<EvOperationCache> classForCache()
    {
    	if (_classForCache == null)
    	{
    		_classForCache = (Class<EvOperationCache>)classForType("Cache", EvOperationCache.class);
    	}
    	
    	return _classForCache;
    }
    
    @SuppressWarnings("unchecked")
	protected Class<EvOperationData> classForData()
    {
    	if (_classForData == null)
    	{
    		_classForData = (Class<EvOperationData>)classForType("Data", EvOperationData.class);
    	}
    	
    	return _classForData;
    }
    
    // private function end
}
