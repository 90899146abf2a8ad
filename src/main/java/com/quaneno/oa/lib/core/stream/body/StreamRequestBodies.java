/*
 * Wraps an InputStream as an OkHttp RequestBody with a chosen media type, so data can be uploaded
 * without first reading it all into memory.
 */
package com.quaneno.oa.lib.core.stream.body;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class StreamRequestBodies {

    public static RequestBody create(final MediaType mediaType, final InputStream stream) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            // Reporting -1 makes OkHttp send the body with chunked transfer encoding instead of a
            // Content-Length header.
            @Override
            public long contentLength() {
                // The full size of the stream is not known up front, so the length is reported
                // as unknown.
                return -1;
            }

            // Reads the stream to its end into the sink and closes it afterwards, even on failure.
            // The stream is used up after the first write, so the body can be sent only once.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(stream);
                    sink.writeAll(source);
                } finally {
                    // Ignores any error while closing so it cannot hide an exception already
                    // thrown by the write.
                    Util.closeQuietly(source);
                }
            }
        };
    }

}
