/*
 * Lifecycle and output-path contract for a recorder that writes mixed audio.
 */
package com.iflytek.ising.ystenplugin;

public interface IMixRecorder {
    void prepare();
    void start();
    void pause();
    void resume();
    void stop();
    void release();
    void setMixOutputFile(String file,String file2);
}
