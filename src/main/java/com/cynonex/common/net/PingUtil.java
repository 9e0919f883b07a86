/*
 * Runs the system ping command against a host on a background task and hands a parsed PingResult
 * to a listener once it finishes. The ping overloads build a "ping -c count -s dataSize host"
 * command line, and pingInAsyncTask runs excePing off the caller's thread, then delivers the
 * result in onPostExecute. excePing waits for the process to exit and reads its output line by
 * line. It sends the rtt summary line to parseMdev and the packet-count line to
 * parseNetPacketNums. The static isBusy flag is shared by every run: it is set when a run starts
 * and cleared when its result is delivered.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.os.AsyncTaskCompat;
import com.cynonex.common.utils.EvStringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtil
{
    /** 结果数据min/avg/max/mdev所在行的特征值 */
    private static final String STRING_RTT = "rtt";
    
    /** 结果数据total send和total receive的特征值 */
    private static final String STRING_RECEIVED = " received";
    
    /** 结果数据total send和total receive的特征值 */
    private static final String STRING_PACKETS_TRANSMITTED = " packets transmitted, ";
    
    /** 结果数据time的特征值 */
    private static final String STRING_TIME = ", time ";
    
    /** 默认的PING包数量 */
    public static final int DEFAULT_PING_COUNT = 5;
    
    /** 默认的PING包长度 */
    public static final int DEFAULT_PING_DATA_SIZE = 32;
    
    /** 标志当前是否在ping */
    private static boolean isBusy = false;
    
    /**
     * 回调接口
     */
    public interface IOnPingResultListener
    {
        /**
         * 结果回调方法
         * 
         * @param result ping的结果
         */
        public void onResult(PingResult result);
    }
    
    /**
     * 封装ping的结果
     */
    public static class PingResult
    {
        /**
         * True only when the ping process exited with status 0; the statistics fields can still
         * hold their defaults if the summary lines were absent or unparsable.
         */
        public boolean isSuccess = false; // 是否成功
        
        /**
         * Wall-clock milliseconds taken just before the command is run; duration is either the
         * time ping itself reports or, failing that, the measured elapsed time.
         */
        public long startTime = 0;
        
        /** 耗时时间 */
        public long duration = 0; // 某个阶段传输耗时
        
        /** 最小耗时：ms */
        public String min = null; // 最小耗时
        
        /** 平均耗时：ms */
        public String avg = null; // 平均耗时
        
        /** 最大耗时：ms */
        public String max = null; // 最大耗时
        
        /** 耗时方差：ms */
        public String mdev = null; // 耗时方差
        
        /** 发送的包数 */
        public int sendNum = 0; // 发包量
        
        /** 收到的包数 */
        public int receiveNum = 0; // 收包量,用于计算丢包率
        
        public long _id = -1; // dbrecordId
        
        public long _wifiDbResId = -1; // 逆向索引 WifiDBRecord id
    }
    
    /**
     * 默认参数
     * 
     * @param host 主机地址
     * @param listener ping结果回调
     */
    public static void ping(String host, IOnPingResultListener listener)
    {
        ping(host, DEFAULT_PING_COUNT, DEFAULT_PING_DATA_SIZE, listener);
    }
    
    /**
     * Ping某个地址
     * 
     * @param host 主机地址
     * @param count ping包发送数量
     * @param dataSize ping 包大小
     * @param listener ping结果回调
     */
    public static void ping(String host, int count, int dataSize, IOnPingResultListener listener)
    {
        // With the defaults and host "example.com" this gives "ping -c 5 -s 32 example.com".
        String commandString = "ping -c " + count + " -s " + dataSize + " " + host;
        
        pingInAsyncTask(commandString, listener);
    }
    
    /**
     * 在子线程中执行ping命令
     * 
     * @param pingString ping命令
     * @param listener ping结果回调
     */
    private static void pingInAsyncTask(final String pingString, final IOnPingResultListener listener)
    {
        // The task keeps its result in an instance field so that doInBackground can fill it and
        // onPostExecute can read it.
        new AsyncTaskCompat<Object, Object, Object>()
        {
            PingResult result = null;
            
            @Override
            protected void onPreExecute()
            {
                // A single static flag covers all runs, so with overlapping pings it reflects
                // whichever run most recently started or finished.
                isBusy = true;
                
                EvLog.i("start : " + pingString);
                super.onPreExecute();
            }
            
            @Override
            protected Object doInBackground(Object... params)
            {
                long startTime = System.currentTimeMillis();
                
                result = excePing(pingString);
                
                // excePing as shown always returns an object, but this guard keeps result non-null
                // before its fields are touched.
                if (result == null)
                {
                    result = new PingResult();
                    result.isSuccess = false;
                }
                
                // A positive duration here came from ping's own "time Zms" figure and is kept;
                // otherwise the measured time is used, e.g. start 1000 and end 5400 give 4400 ms.
                if (result.duration <= 0)
                {
                    result.duration = System.currentTimeMillis() - startTime;
                }
                
                result.startTime = startTime;
                
                // The return value is ignored; the result travels through the field instead.
                return null;
            }
            
            @Override
            protected void onPostExecute(Object object)
            {
                isBusy = false;
                
                if (result != null)
                {
                    EvLog.i("end ping, using time: " + result.duration);
                }
                
                if (listener != null)
                {
                    // The result is null only if doInBackground never assigned it; the listener
                    // then gets an empty PingResult with isSuccess false.
                    if (result == null)
                    {
                        result = new PingResult();
                    }
                    listener.onResult(result);
                }
            }
            
        }.executeParallely();
    }
    
    /**
     * 执行ping命令
     * 
     * @param pingString ping命令
     * @return ping的结果
     */
    private static PingResult excePing(final String pingString)
    {
        PingResult result = new PingResult();
        
        // An empty command fails at once, without starting a process.
        if (EvStringUtil.isEmpty(pingString))
        {
            result.isSuccess = false;
        }
        else
        {
            try
            {
                Process process = Runtime.getRuntime().exec(pingString);
                // Blocks until ping exits; a non-zero status, as when no reply is received, marks
                // failure and skips all parsing.
                int status = process.waitFor();
                if (status == 0)
                {
                    InputStream input = process.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(input));
                    StringBuffer buffer = new StringBuffer();
                    String[] mdev = null;
                    int[] netPacketNums = null;
                    
                    String line = "";
                    while ((line = in.readLine()) != null)
                    {
                        // Matches a summary line such as "rtt min/avg/max/mdev = 0.1/0.2/0.3/0.05
                        // ms".
                        if (line.startsWith(STRING_RTT))
                        {
                            // 获取num min/avg/max/mdev
                            mdev = parseMdev(line);
                        }
                        else if (line.contains(STRING_PACKETS_TRANSMITTED))
                        {
                            // 获取num packet
                            netPacketNums = parseNetPacketNums(line);
                        }
                        // The full output is collected only for the log line after the loop.
                        buffer.append(line).append("\n");
                    }
                    // If no rtt line was seen or it failed to parse, min, avg, max and mdev stay
                    // null.
                    if (mdev != null)
                    {
                        result.min = mdev[0];
                        result.avg = mdev[1];
                        result.max = mdev[2];
                        result.mdev = mdev[3];
                    }
                    if (netPacketNums != null)
                    {
                        EvLog.i(netPacketNums[0] + "," + netPacketNums[1] + "," + netPacketNums[2]);
                        result.sendNum = netPacketNums[0];
                        result.receiveNum = netPacketNums[1];
                        // This overwrites duration with ping's reported total time in
                        // milliseconds, which doInBackground then keeps instead of its own
                        // measurement.
                        result.duration = netPacketNums[2];
                    }
                    EvLog.i("pingInfo:" + buffer.toString());
                    // Success depends only on the exit status, not on whether either summary line
                    // parsed.
                    result.isSuccess = true;
                }
                else
                {
                    result.isSuccess = false;
                }
            }
            catch (InterruptedException e)
            {
                // Covers an interrupted waitFor; the general catch below covers exec failures and
                // any exception that escapes the parsers.
                e.printStackTrace();
                result.isSuccess = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result.isSuccess = false;
            }
        }
        
        return result;
    }
    
    /**
     * 解析 "Y packets transmitted, X received, time Zms"
     * 
     * @param str ping输出中的一行
     * @return 发送包数、收到包数、耗时；解析失败返回null
     */
    private static int[] parseNetPacketNums(String str)
    {
        int index = -1;
        String sub = null;
        int packetsNum = 0;
        int received = 0;
        int avgMs = 0;
        int[] packetNums = new int[3];
        int startIndex = 0;
        int endIndex = 0;
        
        // Requires the count to come before the marker (index > 0); e.g. "5 packets transmitted, 5
        // received, 0% packet loss, time 4005ms" yields {5, 5, 4005}.
        if ((index = str.indexOf(STRING_PACKETS_TRANSMITTED)) > 0)
        {
            sub = str.substring(0, index);
            EvLog.i("subString=" + sub);
            try
            {
                packetsNum = Integer.valueOf(sub);
                packetNums[0] = packetsNum;
                startIndex = index + STRING_PACKETS_TRANSMITTED.length();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
        
        // Drops the transmitted part, so " received" is searched in "5 received, 0% packet loss,
        // time 4005ms" and the text before it, "5", is parsed.
        str = str.substring(startIndex);
        if ((index = str.indexOf(STRING_RECEIVED)) > 0)
        {
            sub = str.substring(0, index);
            EvLog.i("subString=" + sub);
            try
            {
                received = Integer.valueOf(sub);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            packetNums[1] = received;
        }
        else
        {
            return null;
        }
        
        // Takes the text between ", time " and the first "ms" after it; if no "ms" follows, the
        // substring call throws outside the try, and excePing's catch marks the whole ping failed.
        if ((index = str.indexOf(STRING_TIME)) > 0)
        {
            startIndex = index + STRING_TIME.length();
            endIndex = str.substring(startIndex).indexOf("ms");
            sub = str.substring(startIndex).substring(0, endIndex);
            EvLog.i("subString=" + sub);
            try
            {
                avgMs = Integer.valueOf(sub);
            }
            catch (Exception e)
            {
                // Any non-integer piece returns null, which leaves sendNum, receiveNum and
                // duration at 0 in the result.
                return null;
            }
            packetNums[2] = avgMs;
        }
        else
        {
            return null;
        }
        
        return packetNums;
    }
    
    /**
     * 解析 "rtt min/avg/max/mdev = a/b/c/d ms"，返回 {min, avg, max, mdev}
     */
    private static String[] parseMdev(String str)
    {
        String[] strArray = null;
        
        // Splits on single spaces; "rtt min/avg/max/mdev = 0.1/0.2/0.3/0.05 ms" gives ["rtt",
        // "min/avg/max/mdev", "=", "0.1/0.2/0.3/0.05", "ms"], so token 3 holds the values.
        strArray = str.split(" ");
        if (strArray == null || strArray.length < 4)
        {
            return null;
        }
        
        strArray = strArray[3].split("/");
        // Exactly four slash-separated parts are required; they are kept as strings such as "0.2"
        // and not converted to numbers.
        if (strArray != null && strArray.length == 4)
        {
            EvLog.i("min=" + strArray[0]);
            EvLog.i("avg=" + strArray[1]);
            EvLog.i("max=" + strArray[2]);
            EvLog.i("mdev=" + strArray[3]);
        }
        else
        {
            return null;
        }
        
        return strArray;
    }
    
}
