/*
 * Runs a list of child operations as one operation, starting at most a set number at a time in
 * list order, and finishing when all of them are done or early when a child fails or is canceled
 * and the param says to stop. onStart checks the children, stores a per-run _TaskState in the
 * queue data's tags and tags each child's start param with its queue data and slot index;
 * _checkRunChild then starts children up to the cap. One listener, registered on each distinct
 * child operation with a reference count, records every finish into that state and calls
 * _checkRunChild and _checkQueueFinished again. onStop stops children still running, records the
 * unfinished ones as Canceled and copies every slot, in list order, into the result.
 */
package com.cynonex.EvFramework.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EvOperationQueue extends EvOperation
{
    private static final String LOG_TAG = EvOperationQueue.class.getSimpleName();

    /**
     * Input for one queue run. maxChildToRun caps how many children run at once: the default 1
     * runs them one after another, and 0 or a negative value means no cap. The two flags decide
     * whether a failed or canceled child ends the whole queue with that result, or is only noted
     * in the result while the queue goes on.
     */
    public static class EvOperationQueueParam extends EvOperation.EvOperationParam
    {
        public final List<EvOperationQueueTaskData> childTaskDatas = new ArrayList<>();
        public boolean failIfAnyChildFailed = true;
        public boolean cancelIfAnyChildCanceled = true;
        public int maxChildToRun = 1;

        public EvOperationQueueParam()
        {
        }
    }

    /**
     * One entry of the queue: the operation to start and the start param passed to it. The queue
     * writes its own tags into that param's attachTags, so while a run uses an entry, those tags
     * point at that run.
     */
    public static class EvOperationQueueTaskData
    {
        private EvOperation _childOperation = null;
        private EvOperation.StartParam _childStartParam = new EvOperation.StartParam();

        public EvOperationQueueTaskData()
        {
        }

        public void setChildOperation(EvOperation operation)
        {
            this._childOperation = operation;
        }

        public EvOperation childOperation()
        {
            return this._childOperation;
        }

        public EvOperation.StartParam childStartParam()
        {
            return this._childStartParam;
        }
    }

    /**
     * Outcome of a run. childResults holds child data in the order the children finished, followed
     * by the records onStop adds for unfinished ones. childResultsInOrder holds one entry per
     * child in the order of the param list. The flags are set whenever a child fails or is
     * canceled, even when the param lets the queue go on.
     */
    public static class EvOperationQueueResult extends EvOperation.EvOperationResult
    {
        public boolean hasFailedChild = false;
        public boolean hasCanceledChild = false;
        public final List<EvOperation.EvOperationData> childResults = new ArrayList<>();
        public final List<EvOperation.EvOperationData> childResultsInOrder = new ArrayList<>();

        public EvOperationQueueResult()
        {
        }

    }

    /**
     * Bookkeeping for one run, kept in the queue data's tags under "queueTaskState". A child stays
     * in childToRun until it is started, then in childRunning until its finish is handled. Each
     * slot of childResultsInOrderHolder is indexed by the child's position in the param list and
     * moves from the Null placeholder, to the Long id returned by start, to the child's finished
     * EvOperationData.
     */
    private static class _TaskState
    {
        public static class Null
        {
        }
        ;

        /**
         * Shared placeholder for a slot whose child has not been started; slots are tested with
         * instanceof, not by identity.
         */
        public static Null nullObj = new Null();

        /**
         * Number of children allowed to run at once in this run, worked out in onStart.
         */
        public int maxChildToRunFixed = 0;
        public final List<EvOperationQueueTaskData> childToRun = new ArrayList<>();
        public final List<EvOperationQueueTaskData> childRunning = new ArrayList<>();
        public final List<Object> childResultsInOrderHolder = new ArrayList<>();
    }

    private static EvOperationQueue _instance = null;

    /**
     * Creates one shared queue on the first call and returns that same queue afterwards.
     */
    public static EvOperationQueue instance()
    {
        if (_instance == null)
        {
            _instance = new EvOperationQueue();
        }
        return _instance;
    }

    @Override
    protected void onStart(EvOperation.EvOperationData operationData)
    {
        super.onStart(operationData);

        // The cast requires callers to pass an EvOperationQueueParam.
        EvOperationQueueParam queueParam = (EvOperationQueueParam) operationData.param;

        // Every entry must have an operation and a start param; a single bad entry fails the whole
        // queue before any child starts.
        for (int i = 0; i < queueParam.childTaskDatas.size(); ++i)
        {
            EvOperationQueueTaskData childTaskData = queueParam.childTaskDatas.get(i);
            if (childTaskData.childOperation() == null
                || childTaskData.childStartParam() == null)
            {
                EvLog.e(LOG_TAG, "invalid queue param");
                notifyFinish(operationData.operationId,
                             createResult(EvOperation.EvOperationResult.EvOperationResultType.Failed));
                return;
            }
        }

        operationData.result = createResult();

        // An empty list finishes at once with Success and stores no _TaskState, which onStop
        // checks for.
        if (queueParam.childTaskDatas.isEmpty())
        {
            notifyFinish(operationData.operationId,
                         createResult(EvOperation.EvOperationResult.EvOperationResultType.Success));
        }
        else
        {
            _TaskState queueTaskState = new _TaskState();
            operationData.tags.put("queueTaskState", queueTaskState);

            // One placeholder per child, so that slots can be filled by index whatever order the
            // children finish in.
            for (int i = 0; i < queueParam.childTaskDatas.size(); ++i)
            {
                queueTaskState.childResultsInOrderHolder.add(_TaskState.nullObj);
            }
            queueTaskState.childToRun.addAll(queueParam.childTaskDatas);

            // childIndex is the position in the param list, which the listener and onStop use to
            // find the child's slot; ownerQueueData lets the listener tell which queue run a
            // finish belongs to.
            for (int i = 0; i < queueTaskState.childToRun.size(); ++i)
            {
                EvOperationQueueTaskData childTaskData = queueTaskState.childToRun.get(i);
                childTaskData.childStartParam().attachTags.put("ownerQueueData", operationData);
                childTaskData.childStartParam().attachTags.put("childIndex", i);
            }

            // Example: 5 children with maxChildToRun 2 gives a cap of 2; maxChildToRun 0 or 10
            // gives 5, so all five start together.
            queueTaskState.maxChildToRunFixed = queueTaskState.childToRun.size();

            if (queueParam.maxChildToRun > 0 && queueParam.maxChildToRun < queueTaskState.maxChildToRunFixed)
            {
                queueTaskState.maxChildToRunFixed = queueParam.maxChildToRun;
            }

            // Starts the first batch; later children are started from the listener as earlier ones
            // finish.
            _checkRunChild(operationData);
        }
    }

    @Override
    protected void onStop(EvOperation.EvOperationData operationData)
    {
        super.onStop(operationData);

        EvOperationQueueResult queueResult = (EvOperationQueueResult) operationData.result;
        _TaskState queueTaskState = (_TaskState) operationData.tags.get("queueTaskState");
        if (queueTaskState == null)
        {
            // The queue finished in onStart before any child was queued, so there is nothing to
            // stop or collect.
            return;
        }

        // A Success result is set only once childToRun and childRunning are both empty, so only
        // Failed and Canceled can leave children unfinished.
        switch (queueResult.resultType)
        {
            case Success:
                break;
            case Failed:
            case Canceled:
            {
                // Both lists are cleared before any child is stopped, so a finish event raised by
                // stop() sees an empty state and the listener neither starts more children nor
                // finishes the queue again.
                List<EvOperationQueueTaskData> tmpArray = new ArrayList<>();
                tmpArray.addAll(queueTaskState.childRunning);
                tmpArray.addAll(queueTaskState.childToRun);
                queueTaskState.childRunning.clear();
                queueTaskState.childToRun.clear();

                for (int i = 0; i < tmpArray.size(); ++i)
                {
                    EvOperationQueueTaskData childTaskData = tmpArray.get(i);

                    int childIndex = (Integer) childTaskData.childStartParam().attachTags.get(
                            "childIndex");

                    long childTaskId = -1;

                    // A Long in the slot means the child was started and has not finished, so it
                    // is stopped; a Null placeholder means it never started, and its record keeps
                    // id -1.
                    Object childResultHolderTmp = queueTaskState.childResultsInOrderHolder.get(childIndex);

                    if (childResultHolderTmp != null && childResultHolderTmp instanceof Long)
                    {
                        childTaskId = (Long) childResultHolderTmp;
                        childTaskData.childOperation().stop(childTaskId);
                    }

                    // Builds a Canceled record shaped like the child's own finish data, copying
                    // param, observer, user data and tags, so callers still get one entry per
                    // child.
                    EvOperationData childData = childTaskData.childOperation().createData();
                    childData.ownerOperation = new WeakReference<EvOperation>(
                            childTaskData.childOperation());
                    childData.operationId = childTaskId;
                    childData.param = childTaskData.childStartParam().operationParam;
                    childData.observer = childTaskData.childStartParam().operationObserver;
                    childData.result = childTaskData.childOperation().createResult(
                            EvOperation.EvOperationResult.EvOperationResultType.Canceled);
                    if (childData.observer != null)
                    {
                        childData.userData = childData.observer.userData;
                    }
                    childData.tags.putAll(childTaskData.childStartParam().attachTags);

                    queueResult.childResults.add(childData);

                    queueTaskState.childResultsInOrderHolder.set(childIndex, childData);
                }
                break;
            }
            default:
                EvLog.shouldNotGoHere();
                break;
        }

        // Each slot now holds an EvOperationData, filled either by the listener or by the loop
        // above; the cast relies on this.
        for (int i = 0; i < queueTaskState.childResultsInOrderHolder.size(); ++i)
        {
            queueResult.childResultsInOrder
                    .add((EvOperation.EvOperationData) queueTaskState.childResultsInOrderHolder.get(
                            i));
        }
    }

    @Override
    protected EvOperationResult resultForStop()
    {
        return createResult(EvOperation.EvOperationResult.EvOperationResultType.Canceled);
    }

    @Override
    protected void onAddCache(EvOperation.EvOperationCache operationCacheData)
    {
        EvLog.e(LOG_TAG, "not supported");
    }

    /**
     * Handles the finish of any child started by this queue object, whichever run the child
     * belongs to.
     */
    private EvOperation.EvOperationEventListener _onChildFinishListener
            = new EvOperation.EvOperationEventListener()
            {
                @Override
                public void onEvent(EvOperationData childOperationData)
                {
                    EvOperation.EvOperationData queueData
                            = (EvOperation.EvOperationData) childOperationData.tags.get(
                            "ownerQueueData");

                    // Events from operations that are also used elsewhere arrive here too; only
                    // children whose tags point at a run of this queue are handled.
                    if (queueData != null
                        && queueData.ownerOperation != null
                        && queueData.ownerOperation.get() == EvOperationQueue.this)
                    {
                        // Drops one reference for this child's operation and removes the listener
                        // once no child of that operation started here is still awaited. Example:
                        // two entries share one operation, so the count is 2; the first finish
                        // leaves 1 and the second removes the listener.
                        int index = _listenedOperation.indexOf(childOperationData.ownerOperation.get());

                        if (index >= 0)
                        {
                            int count = _listenedOperationCount.get(index);
                            --count;

                            if (count == 0)
                            {
                                _listenedOperation.remove(index);
                                _listenedOperationCount.remove(index);

                                childOperationData.ownerOperation.get().getOnOperationTaskFinishListeners().remove(
                                        _onChildFinishListener);
                            }
                            else
                            {
                                _listenedOperationCount.set(index, count);
                            }

                            int childIndex = (Integer) childOperationData.tags.get("childIndex");

                            EvOperationQueueTaskData childTaskData = (EvOperationQueueTaskData) childOperationData.tags.get(
                                    "childTaskData");

                            _TaskState queueTaskState = (_TaskState) queueData.tags.get(
                                    "queueTaskState");

                            EvOperationQueueParam queueParam = (EvOperationQueueParam) queueData.param;
                            EvOperationQueueResult queueResult = (EvOperationQueueResult) queueData.result;

                            // A child whose finish is still awaited sits in childRunning, so both
                            // lists are empty only after onStop has cleared them; in that case the
                            // event only sets the flags below.
                            boolean needNotifyOwnerQueue
                                    = !(queueTaskState.childToRun.isEmpty() && queueTaskState.childRunning.isEmpty());

                            if (needNotifyOwnerQueue)
                            {
                                queueTaskState.childRunning.remove(childTaskData);
                                queueResult.childResults.add(childOperationData);
                                queueTaskState.childResultsInOrderHolder.set(childIndex,
                                                                             childOperationData);
                            }

                            // Success keeps the queue going. Failed and Canceled end the queue
                            // with the same result when the matching param flag is set; otherwise
                            // they keep it going like Success.
                            switch (childOperationData.result.resultType)
                            {
                                case Success:
                                    if (needNotifyOwnerQueue)
                                    {
                                        // Refills the free run slots, then finishes the queue with
                                        // Success if nothing is left queued or running.
                                        _checkRunChild(queueData);
                                        _checkQueueFinished(queueData, queueTaskState);
                                    }
                                    break;
                                case Failed:
                                    queueResult.hasFailedChild = true;
                                    if (needNotifyOwnerQueue)
                                    {
                                        if (queueParam.failIfAnyChildFailed)
                                        {
                                            queueData.result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Failed;
                                            notifyFinish(queueData.operationId, queueData.result);
                                        }
                                        else
                                        {
                                            _checkRunChild(queueData);
                                            _checkQueueFinished(queueData, queueTaskState);
                                        }
                                    }
                                    break;
                                case Canceled:
                                    queueResult.hasCanceledChild = true;
                                    if (needNotifyOwnerQueue)
                                    {
                                        if (queueParam.cancelIfAnyChildCanceled)
                                        {
                                            queueData.result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Canceled;
                                            notifyFinish(queueData.operationId, queueData.result);
                                        }
                                        else
                                        {
                                            _checkRunChild(queueData);
                                            _checkQueueFinished(queueData, queueTaskState);
                                        }
                                    }
                                    break;
                                default:
                                    EvLog.shouldNotGoHere();
                                    break;
                            }
                        }
                    }
                }
            };

    private final List<EvOperation> _listenedOperation = new ArrayList<>();
    private final List<Integer> _listenedOperationCount = new ArrayList<>();

    /**
     * Moves children from the front of childToRun into childRunning until the cap is reached, then
     * registers the listener and starts each one. The queue data's tags must hold the _TaskState
     * created in onStart.
     */
    private void _checkRunChild(EvOperation.EvOperationData queueData)
    {
        _TaskState queueTaskState = (_TaskState) queueData.tags.get("queueTaskState");
        if (queueTaskState == null)
        {
            EvLog.shouldNotGoHere();
            return;
        }

        while (!queueTaskState.childToRun.isEmpty()
               && queueTaskState.childRunning.size() < queueTaskState.maxChildToRunFixed)
        {
            EvOperationQueueTaskData childTaskData = queueTaskState.childToRun.get(0);
            queueTaskState.childRunning.add(childTaskData);

            queueTaskState.childToRun.remove(0);

            // Lets the listener find this entry in childRunning from the finished child's data.
            childTaskData.childStartParam().attachTags.put("childTaskData", childTaskData);

            int index = _listenedOperation.indexOf(childTaskData.childOperation());
            if (index < 0)
            {
                childTaskData.childOperation().getOnOperationTaskFinishListeners().add(
                        _onChildFinishListener);
                _listenedOperation.add(childTaskData.childOperation());
                _listenedOperationCount.add(1);
            }
            else
            {
                int count = _listenedOperationCount.get(index);
                ++count;
                _listenedOperationCount.set(index, count);
            }

            long childId = childTaskData.childOperation().start(childTaskData.childStartParam());
            int childIndex = (Integer) childTaskData.childStartParam().attachTags.get("childIndex");
            // If the child finished inside start(), the listener has already put its data in the
            // slot, so the id is written only over the Null placeholder.
            if (queueTaskState.childResultsInOrderHolder.size() > childIndex)
            {
                Object childResultHolderTmp = queueTaskState.childResultsInOrderHolder.get(
                        childIndex);
                if (childResultHolderTmp != null
                    && childResultHolderTmp instanceof _TaskState.Null)
                {
                    queueTaskState.childResultsInOrderHolder.set(childIndex, childId);
                }
            }
        }

    }

    private void _checkQueueFinished(EvOperation.EvOperationData queueData,
                                     _TaskState queueTaskState)
    {
        // Success is reported only when no child is queued or running; this is called after each
        // finish the listener handles.
        if (queueTaskState.childToRun.isEmpty() && queueTaskState.childRunning.isEmpty())
        {
            queueData.result.resultType = EvOperation.EvOperationResult.EvOperationResultType.Success;
            notifyFinish(queueData.operationId, queueData.result);
        }
    }

}
