/*
 * Nested QrCode class groups three string keys naming a result, its format and its bytes; private
 * constructors block instantiation of both classes.
 */
package com.cynonex.MobileKTV.qrcode;

/** Class contains intent message keys */
public final class Intents {

  private Intents() {
  }

  public static final class QrCode {
    private QrCode() {
    }

    public static final  String RESULT = "QRCODE_RESULT";
    public static final  String RESULT_FORMAT = "QRCODE_RESULT_FORMAT";
    public static final  String RESULT_BYTES = "QRCODE_RESULT_BYTES";
  }
}
