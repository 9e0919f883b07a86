/*
 * Hands ParseHttpResponse a 200 reply whose JSON carries a null message, and checks that parsing
 * still succeeds and fills in the file id.
 */
package com.cynonex.common.Load.Core.Upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data centre's answer to an upload chunk, as the upload thread reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadUtilTest {
    @Test
    public void aChunkAnswerWithANullMessageIsRead() throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("{\"errorcode\":0,\"message\":null,\"fileid\":\"f1\",\"chunk\":0,\"chunks\":2}"));
        // ParseHttpResponse fills this object in place; its boolean return only reports whether
        // parsing succeeded.
        UploadUtil.HttpUploadResponseResult result = new UploadUtil.HttpUploadResponseResult();

        // A JSON null in message must not stop the parse, so the later field fileid f1 still
        // reaches mFileId.
        assertTrue(UploadUtil.ParseHttpResponse(response, false, -1, result));
        assertEquals("f1", result.mFileId);
    }
}
