/*
 * Declares audio decoding from short samples with offset, size and sample rate, or from a file,
 * plus stop and reset. Two variants return AudioDecodeResult lists; two return nothing.
 */
package com.dalravik.decode;

import java.io.File;
import java.util.List;

public interface AudioDecodeInterface {
    public List<AudioDecodeResult> doDecode(short[] data, int offset, int size, int samplesPerSecond);
    public List<AudioDecodeResult> doDecode(File wavFile, boolean clearAll);
    public void doDecode(File wavFile);
    public void doDecodeWithoutDirectResult(short[] data, int offset, int size, int samplesPerSecond);
    public void stop();
    public void reset();
}
