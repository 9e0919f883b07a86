/*
 * Decodes one image file into a Bitmap on a background thread and passes the result to a listener.
 * start records the path, clears the cancel flag and runs the task in parallel only when a
 * listener was given. A cancelled task recycles its bitmap instead of delivering it.
 */
package com.cynonex.MobileKTV.activity.EmoticonView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynonex.common.os.AsyncTaskCompat;

public class EmoticonLoadTask extends AsyncTaskCompat<Object, Object, Object>
{

    private boolean isCanceled = false;

    private String filePath = null;

    private IOnDecodeFinishListener listener = null;

    private Bitmap bitmap = null;

    public EmoticonLoadTask(IOnDecodeFinishListener listener)
    {
        this.listener = listener;
    }

    public void start(String path)
    {
        filePath = path;

        isCanceled = false;

        if (listener != null)
        {
            executeParallely();
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        try
        {
            // An out-of-memory error or any other exception leaves bitmap null, which listeners
            // treat as no image.
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        catch (OutOfMemoryError e)
        {
            bitmap = null;
            System.gc();
        }
        catch (Exception e)
        {
            bitmap = null;
        }
        return null;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        isCanceled = true;

        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // A cancelled task recycles the decoded bitmap here and never calls the listener.
        if (isCanceled)
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
            bitmap = null;
        }
        else if (listener != null)
        {
            listener.onResult(bitmap, filePath);
        }
    }

    public interface IOnDecodeFinishListener
    {
        void onResult(Bitmap bitmap, String path);
    }
}
