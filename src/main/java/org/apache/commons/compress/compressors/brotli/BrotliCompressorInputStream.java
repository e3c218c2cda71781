/*
 * Adapts a Brotli decoder to the CompressorInputStream contract by forwarding each call to a
 * wrapped BrotliInputStream. The single-byte read and read(byte[], int, int) also feed the
 * inherited byte counter, so it tracks decompressed bytes handed out.
 */
package org.apache.commons.compress.compressors.brotli;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.CompressorInputStream;
import org.brotli.dec.BrotliInputStream;

public class BrotliCompressorInputStream extends CompressorInputStream {
    /**
     * Every method forwards to this decoder, so closing, marking and resetting this stream act on
     * it.
     */
    private final BrotliInputStream brotliInput;

    public BrotliCompressorInputStream(InputStream inputStream) throws IOException {
        brotliInput = new BrotliInputStream(inputStream);
    }

    @Override
    public int available() throws IOException {
        return brotliInput.available();
    }

    @Override
    public void close() throws IOException {
        brotliInput.close();
    }

    @Override
    public void mark(int readLimit) {
        brotliInput.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return brotliInput.markSupported();
    }

    @Override
    public int read() throws IOException {
        int read = brotliInput.read();
        // End of stream (-1) counts as zero bytes.
        count((read == -1) ? 0 : 1);
        return read;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return brotliInput.read(buf);
    }

    @Override
    public int read(byte[] buf, int off, int l) throws IOException {
        int read = brotliInput.read(buf, off, l);
        count(read);
        return read;
    }

    @Override
    public void reset() throws IOException {
        brotliInput.reset();
    }

    @Override
    public long skip(long bytes) throws IOException {
        // Skipped bytes are not added to the count.
        return brotliInput.skip(bytes);
    }

    @Override
    public String toString() {
        return brotliInput.toString();
    }
}
