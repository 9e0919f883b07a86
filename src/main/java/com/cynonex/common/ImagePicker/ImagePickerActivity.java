/*
 * Runs an image pick with no UI of its own and returns the picked image to whoever started it.
 * onCreate reads the clip and filter flags and a selection type from the launching Intent, stores
 * the flags on the ImagePicker singleton, and starts a camera, gallery or combined pick. Every
 * activity result that comes back here is passed to ImagePicker.onActivityResult. The pick
 * listener sends the image back as JPEG bytes under RESULT_OR_NULL with RESULT_OK. The combined
 * pick also gets a hide listener, which finishes with RESULT_CANCELED.
 */
package com.cynonex.common.ImagePicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Interfaces.IOnEventListener;

import java.io.ByteArrayOutputStream;

public class ImagePickerActivity extends Activity {
    private static final String TAG = ImagePickerActivity.class.getSimpleName();

    public static final String TYPE_SELECTION = "typeSelection";
    public static final String NEED_CLIP = "needClip";
    public static final String NEED_FILTER = "needFilter";
    public static final String RESULT_OR_NULL = "resultOrNull";

    public static final int PICK_IMAGE = 0;
    public static final int PICK_BY_CAREMA = 1;
    public static final int PICK_BY_GALLARY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvLog.w(TAG, "onCreate");

        Intent intent = getIntent();
        // Both flags default to true when the caller leaves them out, and they are stored on the
        // shared singleton before the pick call below.
        ImagePicker.getInstance().setNeedClip(intent.getBooleanExtra(NEED_CLIP, true));
        ImagePicker.getInstance().setNeedFilter(intent.getBooleanExtra(NEED_FILTER, true));

        // A missing extra means PICK_IMAGE. A value matching no case starts no pick, and nothing
        // here finishes the activity in that case.
        int typeSelection = intent.getIntExtra(TYPE_SELECTION, PICK_IMAGE);

        switch (typeSelection) {
        case PICK_BY_CAREMA:
            ImagePicker.getInstance().pickImageByCamera(ImagePickerActivity.this, OnPickImageListener);
            break;

        case PICK_BY_GALLARY:
            ImagePicker.getInstance().pickImageByGallary(ImagePickerActivity.this, OnPickImageListener);
            break;

        case PICK_IMAGE:
            ImagePicker.getInstance().pickImage(ImagePickerActivity.this, OnPickImageListener, mHideListener);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code, so the singleton must decide which
        // results are its own.
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bitmap still gives RESULT_OK, just with no RESULT_OR_NULL extra. Callers must
     * therefore check for the extra and not only the result code.
     */
    private ImagePicker.OnPickImageListener OnPickImageListener = new ImagePicker.OnPickImageListener() {
        @Override
        public void onPickImageResult(Bitmap resultOrNull) {
            Intent data = new Intent();
            if (resultOrNull != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 100 keeps as much detail as JPEG allows, but any alpha channel
                // is lost.
                resultOrNull.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bitmapByte = baos.toByteArray();
                data.putExtra(RESULT_OR_NULL, bitmapByte);
            }
            setResult(RESULT_OK, data);
            ImagePickerActivity.this.finish();
        }
    };
    /**
     * 取消选择照片，取消后需要关闭此activity
     */
    private IOnEventListener mHideListener = new IOnEventListener() {

        @Override
        public void onEvent(Object event) {
            EvLog.w(TAG, "hide");
            Intent data = new Intent();
            // RESULT_CANCELED with an empty Intent tells a dismissed picker apart from a pick that
            // produced no bitmap, which returns RESULT_OK.
            setResult(RESULT_CANCELED, data);
            ImagePickerActivity.this.finish();
        }
    };

}
