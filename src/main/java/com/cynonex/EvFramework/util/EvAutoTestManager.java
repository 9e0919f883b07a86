/*
 * Single access point for automated test recordings. It reads recorded operation data from dump or
 * script files and writes it to script files. It also passes playback control and listeners on to
 * the static methods of AutoTestPlayManager. The instance holds no state of its own; each method
 * calls straight through to an AutoTest helper class.
 */
package com.cynonex.EvFramework.util;

import com.cynonex.EvFramework.util.AutoTest.AutoTestDumpFileProc;
import com.cynonex.EvFramework.util.AutoTest.AutoTestPlayManager;
import com.cynonex.EvFramework.util.AutoTest.AutoTestRecordData;
import com.cynonex.EvFramework.util.AutoTest.AutoTestScriptFileProc;

/**
 * 自动测试工具
 */
public class EvAutoTestManager
{
    /**
     * Created on the first instance() call and reused afterwards.
     */
    private static EvAutoTestManager _instance = null;

    public static EvAutoTestManager instance()
    {
        if (_instance == null)
        {
            _instance = new EvAutoTestManager();
        }

        return _instance;
    }

    /**
     * The private constructor means instances come only from instance().
     */
    private EvAutoTestManager()
    {
    }

    /**
     * 从Dump文件中读取操作记录数据
     *
     * @param dumpFilePath  Dump文件路径
     * @param nScreenWidth  屏幕宽度像素
     * @param nScreenHeight 屏幕高度像素
     * @return 返回操作记录数据
     */
    public AutoTestRecordData readRecordDataFromDumpFile(String dumpFilePath, int nScreenWidth, int nScreenHeight)
    {
        // A dump read also takes the screen size in pixels; a script read takes only the path.
        return AutoTestDumpFileProc.readFromFile(dumpFilePath, nScreenWidth, nScreenHeight);
    }

    /**
     * 从自定义Script文件中读取操作记录数据
     *
     * @param scriptFilePath Script文件路径
     * @return 返回操作记录数据
     */
    public AutoTestRecordData readRecordDataFromScriptFile(String scriptFilePath)
    {
        return AutoTestScriptFileProc.readFromFile(scriptFilePath);
    }

    /**
     * 将操作记录数据写入自定义Script文件中
     *
     * @param scriptFilePath Script文件路径
     * @param recordData     操作记录数据
     * @return 写入成功返回true，否则返回false
     */
    public boolean writeRecordDataToScriptFile(String scriptFilePath, AutoTestRecordData recordData)
    {
        return AutoTestScriptFileProc.writeToFile(scriptFilePath, recordData);
    }

    /**
     * 设置播放完毕事件检测器
     *
     * @param listener 播放完毕事件检测器
     */
    public void setOnPlayFinishListener(AutoTestPlayManager.OnPlayFinishListener listener)
    {
        // The listener goes to AutoTestPlayManager's static setter, not to this instance.
        AutoTestPlayManager.setOnPlayFinishListener(listener);
    }

    /**
     * 设置播放中断事件检测器
     *
     * @param listener 播放中断事件检测器
     */
    public void setOnPlayFailedListener(AutoTestPlayManager.OnPlayFailedListener listener)
    {
        AutoTestPlayManager.setOnPlayFailedListener(listener);
    }

    /**
     * 设置播放完成后是否重新开始播放
     *
     * @param value 是否重新开始播放
     */
    public void setPlayLoopWhenFinish(boolean value)
    {
        AutoTestPlayManager.setPlayLoopWhenFinish(value);
    }

    /**
     * 立即开始播放一段数据
     *
     * @param recordData 要播放的数据
     */
    public void playStart(AutoTestRecordData recordData)
    {
        AutoTestPlayManager.playStart(recordData);
    }

    /**
     * 延后开始播放一段数据
     *
     * @param recordData 要播放的数据
     * @param nDelay     延后时间
     */
    public void playStart(AutoTestRecordData recordData, long nDelay)
    {
        // The delay is passed on unchanged to AutoTestPlayManager.
        AutoTestPlayManager.playStart(recordData, nDelay);
    }

    /**
     * 停止正在播放的数据
     */
    public void playStop()
    {
        AutoTestPlayManager.playStop();
    }
}
