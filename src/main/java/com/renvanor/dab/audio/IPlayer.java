package com.renvanor.dab.audio;

/**
 * Byte-oriented PCM player. getPrimePlaySize tells callers how much to buffer before playing.
 */
public interface IPlayer {

    /** 播放器初始化 */
    boolean prepare();

    /** 播放器释放 */
    void release();

    /** 开始播放 */
    boolean play();

    /** 恢复播放 */
    boolean resume();

    /** 暂停播放 */
    boolean pause();

    /** 停止播放 */
    boolean stop();

    /** 写入数据到播放队列 */
    void write(byte[] data, int offsetInBytes, int sizeInBytes);

    /** 获取预加载大小 */
    int getPrimePlaySize();

}
