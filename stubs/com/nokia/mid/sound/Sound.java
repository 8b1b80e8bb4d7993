/*
 * Plain stand-in for the handset's Nokia tone player, which no registry serves: it plays nothing.
 * It keeps the tune that init loads; getState answers 1 (playing) after play until the next init.
 */
package com.nokia.mid.sound;

public class Sound {
    private byte[] tune;
    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        tune = data;
        state = 0;
    }

    public void play(int loop) {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
