package com.cynonex.MobileKTV.qrcode.common.executor;

import android.os.AsyncTask;

/** 执行异步任务 */
public interface AsyncTaskExecInterface {

  /**
   * 执行任务
   * @param task 任务
   * @param args 参数
   * @param <T> 任务类型
   */
  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
