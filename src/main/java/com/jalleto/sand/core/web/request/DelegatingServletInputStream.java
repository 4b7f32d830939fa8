/*
 * Adapts any InputStream to the servlet stream type, so a request body can be served from another
 * source. Reads block, and isFinished reports true once the source has reached end of stream.
 */
package com.jalleto.sand.core.web.request;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * 以InputStream为数据源的ServletInputStream
 */
public class DelegatingServletInputStream extends ServletInputStream {

    private final InputStream sourceStream;

    private boolean finished = false;

    public DelegatingServletInputStream(InputStream sourceStream) {
        this.sourceStream = sourceStream;
    }

    @Override
    public int read() throws IOException {
        // Only the single-byte read is overridden, so bulk reads fall back to InputStream's loop
        // over read() and still set finished.
        int data = this.sourceStream.read();
        if (data == -1) {
            this.finished = true;
        }
        return data;
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setReadListener(ReadListener readListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() throws IOException {
        this.sourceStream.close();
    }
}
