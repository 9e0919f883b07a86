/*
 * Exposure strategy whose setExposure does nothing, leaving camera parameters untouched.
 */
package com.cynonex.MobileKTV.qrcode.exposure;

import android.hardware.Camera;

public final class DefaultExposureInterface implements ExposureInterface {
  @Override
  public void setExposure(Camera.Parameters parameters, boolean lightOn) {
  }
}
