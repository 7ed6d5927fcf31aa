// Stand-in for StarrySky's OnPlayProgressListener (com.lzx.starrysky): playing position, once a second.
package com.lzx.starrysky;

public interface OnPlayProgressListener {
    void onPlayProgress(long currPos, long duration);
}
