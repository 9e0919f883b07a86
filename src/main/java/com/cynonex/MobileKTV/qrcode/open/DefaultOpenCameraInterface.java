/*
 * Opens a camera through Camera.open(), which picks the first back-facing camera.
 */
package com.cynonex.MobileKTV.qrcode.open;

import android.hardware.Camera;

/** 开启相机 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
