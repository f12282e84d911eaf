/*
 * An entity body producer: writeTo encodes payload with the named charset, writes it in one call
 * and flushes. Both fields must be set before the entity is written, or getBytes fails.
 */
package com.valbedor.authplugin.other;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

/**
 * Writes a request's payload, in charset, as the body of its entity.
 */
public class BodyProducer implements ContentProducer {

    String payload;
    String charset;

    public BodyProducer(RequestTask task) {
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(payload.getBytes(charset));
        outstream.flush();
    }
}
