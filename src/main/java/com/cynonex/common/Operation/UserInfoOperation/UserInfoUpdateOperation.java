/*
 * Fetches user profiles by user id, merging single-id operations started close together into one
 * server request. Each start adds its id and its operation data to a pending batch. The first
 * start of a batch schedules a _RequestHandler 200 ms later, and a batch that reaches 30 ids is
 * closed so the next start opens another. When the handler runs, it starts the inner NetOperation
 * with the batch and carries the list of original operations as a tag. NetOperation sends one
 * "P010" request and turns the records into UserInfoData, and _onNetOperationFinish gives each
 * original operation its own record or a failed result.
 */
package com.cynonex.common.Operation.UserInfoOperation;

import android.os.Handler;
import android.os.Message;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.Interfaces.IDataListener;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.Format.Json.JsonParseHelper;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoUpdateOperation extends EvOperation {
    
    private final static String TAG = "addlin";

    /**
     * 自定义参数实体
     */
    public static class UserInfoUpdateOperationParam extends EvOperationParam {
        public String userId = null;
    }

    /**
     * 自定义结果实体
     */
    public static class UserInfoUpdateOperationResult extends EvOperationResult {
        public int errorCode = 0;
        public String errorMsg = null;
        public boolean isLoadFinish = false;
        public UserInfoData resultData = null;
    }
    
    
    /**
     * 默认构造函数中设置数据是否自定缓存及缓存条件
     */
    public UserInfoUpdateOperation() {
        super();

        autoAddToCache = true;
        // 60 * 60 * 24 * 14 = 1,209,600 seconds, that is 14 days; autoAddToCache, this expiry and
        // the 200-item limit are fields inherited from EvOperation.
        cacheExpireTime = 60 * 60 * 24 * 14; // 数据缓存时间(单位为秒)
        maxCacheSize = 200; // 最大可缓存多少项数据
    }

    private static UserInfoUpdateOperation _instance = null;
    /**
     * Created on the first call and shared, so all callers feed the same pending batch.
     */
    public static UserInfoUpdateOperation instance() {
        if (_instance == null)
            _instance = new UserInfoUpdateOperation();
        return _instance;
    }

    // 最大批量请求数
    private static final int MAX_REQUEST_NUM = 30;

    // 任务的临时参数，攒够数量执行
    private NetOperation.Param _taskParamQueued = null;
    /**
     * Parallel to _taskParamQueued.userIds: the id at index i belongs to the task at index i. Both
     * fields are null whenever no batch is open.
     */
    private List<EvOperationData> _taskAttachedTasksQueued = null;

    // 内部任务开始执行函数
    @Override
    protected void onStart(EvOperationData operationData) {
        super.onStart(operationData);

        // 任务对参数请求为过多单个存在则攒至最大请求数执行
        // 或等待一定时间后执行
        if (_taskParamQueued == null) {
            _taskParamQueued = (NetOperation.Param) NetOperation.instance().createParam();
            _taskAttachedTasksQueued = new ArrayList<EvOperationData>();

            // The handler keeps its own references to this batch, so it still sends the batch
            // after the fields are reset. It is bound to the calling thread's Looper, so onStart
            // must run on a thread that has one.
            new _RequestHandler(this, _taskParamQueued, _taskAttachedTasksQueued).sendEmptyMessageDelayed(0, 200);
        }

        // 添加参数
        _taskParamQueued.userIds.add(((UserInfoUpdateOperationParam)operationData.param).userId);
        _taskAttachedTasksQueued.add(operationData);

        // Example: the 30th id makes the size 30, so the fields are reset and the 31st start opens
        // a new batch with its own 200 ms timer. The full batch is not sent at once; it waits for
        // its own timer.
        if (_taskParamQueued.userIds.size() >= MAX_REQUEST_NUM) {
            // 数量足够，后续请求另起一批
            _taskParamQueued = null;
            _taskAttachedTasksQueued = null;
        }


    }

    // 用于关联若干任务一起执行的标记
    private static final String _KEY_ATTACHED_TASKS = "_KEY_ATTACHED_TASKS";

    // 用于延迟执行任务的辅助类
    private static class _RequestHandler extends Handler {
        public UserInfoUpdateOperation owner = null;

        NetOperation.Param param = null;
        List<EvOperationData> attachedTasks = null;

        public _RequestHandler(UserInfoUpdateOperation owner, NetOperation.Param param,
                List<EvOperationData> attachedTasks) {
            super();
            this.owner = owner;
            this.param = param;
            this.attachedTasks = attachedTasks;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Resets the owner's pending fields so that later starts open a new batch instead of
            // adding ids to one already being sent.
            owner._taskParamQueued = null;
            owner._taskAttachedTasksQueued = null;

            NetOperation netOperation = NetOperation.instance();
            StartParam startParam = new StartParam();
            startParam.operationParam = this.param;
            // The observer's event listener sends NetOperation's finished data back to the owner's
            // _onNetOperationFinish.
            startParam.operationObserver = netOperation.createObserver(owner, null,
                    new EvOperationEventListener() {

                        @Override
                        public void onEvent(EvOperationData operationData) {
                            _RequestHandler.this.owner._onNetOperationFinish(operationData);
                        }
                    });
            // The original operations travel as a tag on the net operation and are read back from
            // operationData.tags when it finishes.
            startParam.attachTags.put(_KEY_ATTACHED_TASKS, attachedTasks);
            netOperation.start(startParam);
        }
    }

    // 任务真实批量执行完后的回调
    private void _onNetOperationFinish(EvOperationData operationData) {

        List<EvOperationData> attachedTasks = (List<EvOperationData>) operationData.tags
                .get(_KEY_ATTACHED_TASKS);

        if (operationData.result.resultType != EvOperationResult.EvOperationResultType.Success) {
            NetOperation.Param netParam = (NetOperation.Param)operationData.param;
            // userIds and attachedTasks were filled together, so index i of one matches index i of
            // the other, and every waiting operation gets a failed result.
            for (int i = 0; i < netParam.userIds.size(); i++) {
              // 通知请求失败
               notifyFinish(attachedTasks.get(i).operationId, this.failedResult());
            }
            

        } else {
            NetOperation.Result netResult = (NetOperation.Result) operationData.result;

            // 解出各项
            Map<String, UserInfoData> dataById = new HashMap<String, UserInfoData>();
            // If two records carry the same user id, the later one wins; records whose id no task
            // asked for are dropped.
            for (UserInfoData data : netResult.resultDatas) {
                dataById.put(data.userId, data);
            }
            // Results are matched to tasks by user ID, whatever order the server returns them in.
            // A task with no matching record is told it failed.
            int len = attachedTasks.size();
            for (int i = 0; i < len; ++i) {

                UserInfoData itemData = dataById.get(
                        ((UserInfoUpdateOperationParam) attachedTasks.get(i).param).userId);
                if (itemData == null) {
                    notifyFinish(attachedTasks.get(i).operationId, this.failedResult());
                    continue;
                }

                // 通知该项
                UserInfoUpdateOperationResult result = (UserInfoUpdateOperationResult) createResult(
                        EvOperationResult.EvOperationResultType.Success);
                result.resultData = itemData;
                // errorCode and errorMsg describe the whole batch request and are copied into
                // every item's result.
                result.errorCode = netResult.errorCode;
                result.errorMsg = netResult.errorMsg;

                result.isLoadFinish = itemData.isLoadFinish;
                result.resultType = EvOperationResult.EvOperationResultType.Success;

                notifyFinish(attachedTasks.get(i).operationId, result);
            }
        }

    }



    /**
     * Sends one "P010" request for a list of user ids and reports the parsed profiles as one
     * result; it is used only by the batching above.
     */
    private static class NetOperation extends EvOperation {
        private static NetOperation _instance = null;
        public static NetOperation instance() {
            if (_instance == null)
                _instance = new NetOperation();
            return _instance;
        }
        private static class Param extends EvOperationParam {
            public final List<String> userIds = new ArrayList<String>();
        }

        private static class Result extends EvOperationResult {
            public int errorCode = 0;
            public String errorMsg = null;
            public final List<UserInfoData> resultDatas = new ArrayList<UserInfoData>();
        }


        protected void onStart(EvOperationData operationData) {
            super.onStart(operationData);
            Param param = (Param)operationData.param;

            RequestParam requestParam = new RequestParam();
            requestParam.mMsgID =  "P010";

            // Each id becomes a one-entry map with key "id", e.g. ids a and b give [{id=a},
            // {id=b}]; the list is converted with JsonParseHelper.toJSONArray and sent under key
            // "r".
            ArrayList<Map<String, String>> ids = new ArrayList<Map<String, String>>();

            int len = param.userIds.size();
            EvLog.w(TAG,"userIDs:" + len);
            for (int i = 0; i < len; ++i) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", param.userIds.get(i));
                ids.add(map);
            }
            requestParam.mRequestMap.put("r", JsonParseHelper.toJSONArray(ids));

            // Returned as the reply's mUserInfo so the listener can finish the matching batch
            // operation.
            requestParam.mUserInfo = param;

            DataProxy.getInstance().requestData(requestParam);
        }
        protected void onStartFirstOperation() {
            super.onStartFirstOperation();
            DataProxy.getInstance().addDataEventListener(mDataListener);
        }
        protected void onStopLastOperation() {
            DataProxy.getInstance().removeDataEventListener(mDataListener);
            super.onStopLastOperation();
        }
        private IDataListener mDataListener = new IDataListener() {
            

            @Override
            public void onDataEvent(int nErrorCode, ResultPacket recvInfo) {
                
                EvLog.w(TAG,"nErrorCode:" + nErrorCode);
                // A null packet or one with another message id is only logged, and no operation is
                // finished.
                if (recvInfo == null) {
                    EvLog.w(TAG,"recvInfo==null");
                }else if(!recvInfo.mMsgID.equals("P010")){
                    EvLog.w(TAG,"mMsgID");
                } else {
                    
                    EvOperationParam param = (EvOperationParam)recvInfo.mUserInfo;
                    // Without the param there is no operation to finish, so the reply is dropped.
                    if (param == null)
                    {   
                      return;
                    } 
                    Result result = (Result)createResult();
                    result.errorCode = nErrorCode;
                    result.errorMsg = recvInfo.mErrorMsg;
                    // On failure no records are parsed, so _onNetOperationFinish fails every task
                    // in the batch.
                    if (nErrorCode != 0) {
                        result.resultType = EvOperationResult.EvOperationResultType.Failed;
                        EvLog.w(TAG,"userInfo>failed");
                        
                    } else {
                        result.resultType = EvOperationResult.EvOperationResultType.Success;
                        // Each picture field is picUrlHead + "?fileid=" + the record value, e.g.
                        // head H and pic 7 give H?fileid=7; a missing attribute or value is joined
                        // in as the text null.
                        String picUrlHead = recvInfo.mXmlInfo.getBodyAttribute("picurlhead");
                        ArrayList<Map<String, String>> records = recvInfo.mXmlInfo.getRecordList();
                        int len = records.size();
                        EvLog.w(TAG,"userInfo>success:" + len);
                        for (int i = 0; i < len; ++i) {
                            UserInfoData userInfoData = new UserInfoData();
                            Map<String, String> temp = records.get(i);
                            userInfoData.userId = temp.get("id");
                            userInfoData.nicekName = temp.get("n");

                            userInfoData.userPic = picUrlHead + "?fileid=" + temp.get("pic");
                            userInfoData.gender = temp.get("gender");
							
							userInfoData.savatarid = picUrlHead + "?fileid=" + temp.get("savatarid");
							userInfoData.mavatarid = picUrlHead + "?fileid=" + temp.get("mavatarid");
							userInfoData.lavatarid = picUrlHead + "?fileid=" + temp.get("lavatarid");
							
							
                            userInfoData.phoneno = temp.get("phoneno");
                            // A missing or non-numeric point makes Integer.valueOf throw, and the
                            // value falls back to 0.
                            try {
                                userInfoData.point = Integer.valueOf(temp.get("point"));
                            }catch (Exception e){
                                userInfoData.point = 0;
                            }

                            result.resultDatas.add(userInfoData);
                        }
                    }
                    EvLog.w(TAG,"yun sucess");
                    // Reached on both success and failure, so each batch request is finished once
                    // per matching reply.
                    notifyFinish(param, result);
                }
            }
        };
    }

}
