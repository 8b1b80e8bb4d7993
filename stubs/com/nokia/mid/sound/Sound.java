/*
 * Plain stand-in for the handset's Nokia tone player, which no registry serves: it plays nothing.
 * getState answers 1 (playing) after play until the next init.
 */
package com.nokia.mid.sound;

public class Sound {
    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = 0;
    }

    public void play(int loop) {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
