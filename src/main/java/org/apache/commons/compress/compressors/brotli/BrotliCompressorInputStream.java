package org.apache.commons.compress.compressors.brotli;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.brotli.dec.BrotliInputStream;

/**
 * Delegates to the Brotli decoder and uses count() to add to the parent's byte total.
 */
public class BrotliCompressorInputStream extends CompressorInputStream {
    private final BrotliInputStream a;

    public BrotliCompressorInputStream(InputStream inputStream) throws IOException {
        a = new BrotliInputStream(inputStream);
    }

    @Override
    public int available() throws IOException {
        return a.available();
    }

    @Override
    public void close() throws IOException {
        a.close();
    }

    @Override
    public void mark(int readLimit) {
        a.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return a.markSupported();
    }

    @Override
    public int read() throws IOException {
        int read = a.read();
        // At end of stream -1 is returned and nothing is counted.
        count((read == -1) ? 0 : 1);
        return read;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return a.read(buf);
    }

    @Override
    public int read(byte[] buf, int off, int l) throws IOException {
        int read = a.read(buf, off, l);
        // The parent's count ignores -1, so reaching end of stream leaves the total unchanged.
        count(read);
        return read;
    }

    @Override
    public void reset() throws IOException {
        a.reset();
    }

    @Override
    public long skip(long bytes) throws IOException {
        return a.skip(bytes);
    }

    @Override
    public String toString() {
        return a.toString();
    }
}
