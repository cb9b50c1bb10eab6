/*
 * Callback interface that hands audio bytes and a window time to a listener.
 */
package com.lanmeto.music2gather.codec;

public interface UpstreamCallback{
    void call(byte[] audioData, int windowTime);
}
