package com.cynonex.MobileKTV.qrcode.open;

import android.hardware.Camera;

/** 打开相机 */
public interface OpenCameraInterface {

  /**
   * 打开相机
   * @return 相机实例
   */
  Camera open();

}
