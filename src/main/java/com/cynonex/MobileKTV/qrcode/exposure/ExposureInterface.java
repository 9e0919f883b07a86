package com.cynonex.MobileKTV.qrcode.exposure;

import android.hardware.Camera;

/** 曝光 */
public interface ExposureInterface {

  /**
   * 根据灯状态设置曝光模式
   * @param parameters 相机参数
   * @param lightOn true - 灯亮
   */
  void setExposure(Camera.Parameters parameters, boolean lightOn);

}
