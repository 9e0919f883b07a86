/*
 * Plain holder pairing a picture URL with its text label.
 */
package com.cynonex.MobileKTV.book.widget;

public class KtvPictureInfo {
    public String picUrl;
    public String picText;

    public KtvPictureInfo() {

    }
}
