/*
 * Detects a shake from the accelerometer. start registers this object for sensor events at game
 * rate, and stop unregisters it. onSensorChanged keeps at most one sample per 150 ms. For each
 * kept sample it turns the change on each axis into a rate, takes the largest rate, and calls the
 * OnShakeListener when that rate reaches 1400. The last coordinates and the last sample time are
 * kept between events, and they start at zero. Set the listener before calling start, because
 * onSensorChanged calls it without a null check.
 */
package com.cynonex.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener
{
    public static final String TAG = ShakeListener.class.getSimpleName();
    public static final boolean DEBUG = false;
    
    //速度临界值
    private final static int SPEED_SHRESHOLD = 1400;
    //两次检测的时间间隔
    private final static int UPTATE_INTERVAL_TIME = 150;
    // 传感器管理器
    private SensorManager mSensorManager;
    // 传感器
    private Sensor mSensor;
    
    // 摇晃监听器
    private OnShakeListener mOnShakeListener;
    // 上下文
    private Context mContext;
    //手机上一个位置时的传感器坐标
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    //上次检测时间
    private long mLastUpdateTime;
    
    //摇一摇接口
    public interface OnShakeListener
    {
        /** 摇晃事件 */
        void onShake();
    }
    
    /**
     * 实例化一个ShakeListener
     * @param context
     */
    public ShakeListener(Context context)
    {
        mContext = context;
        // 获取传感器管理器
        mSensorManager = (SensorManager)mContext .getSystemService(Context.SENSOR_SERVICE);
        // With no sensor manager, mSensor stays null and start registers nothing.
        if (null != mSensorManager)
        {
            // 获得加速度传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        
    }

    /** 开始 **/
    public void start()
    {
        if(null != mSensorManager)
        {
            if(mSensor != null)
            {
                // 注册listener，第三个参数是检测的频率
                mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
            }
        }
        
    }

    /** 停止检测 */
    public void stop()
    {
        // Passing only the listener removes this object from every sensor it is registered with.
        mSensorManager.unregisterListener(this);
    }

    /** 设置摇晃监听器 */
    public void setOnShakeListener(OnShakeListener listener)
    {
        mOnShakeListener = listener;
    }
    
    /** 获取摇晃监听器 */
    public OnShakeListener getOnShakeListener()
    {
        return mOnShakeListener;
    }

    /**
     * Accuracy changes are ignored; only value changes are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        long currentUpdateTime = System.currentTimeMillis();
        // On the first event mLastUpdateTime is 0, so the interval equals the current epoch time
        // in milliseconds and the computed speed is far below the threshold.
        long timeInterval = currentUpdateTime - mLastUpdateTime;
        //两次检测的时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME) 
        {
            // Early events are dropped without updating the stored values, so each delta covers at
            // least 150 ms.
            return;
        }
        //现在的时间变成last时间
        mLastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;

        // 获得x轴方向的变化速度
        float xSpeed = Math.abs(deltaX) / timeInterval * 10000;
        // 获得y轴方向的变化速度
        float ySpeed = Math.abs(deltaY) / timeInterval * 10000;
        // 获得z轴方向的变化速度
        float zSpeed = Math.abs(deltaZ) / timeInterval * 10000;
        
        // 将当前坐标设置为下一次的上次坐标
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        
        // Largest of the three axis rates; for example, a change of 30 on one axis over 200 ms
        // gives 30 / 200 * 10000 = 1500, which triggers, while a change of 3 gives 150, which does
        // not.
        float speed = xSpeed;
        if(speed < ySpeed)
        {
            speed = ySpeed;
        }
        if(speed < zSpeed)
        {
            speed = zSpeed;
        }
        
        // 到达速度阀值，发出提示
        if (speed >= SPEED_SHRESHOLD)
        {
            mOnShakeListener.onShake();
        }
        
    }

}
