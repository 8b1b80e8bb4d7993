/*
 * Stand-in for the handset's Nokia UI full-screen canvas, which no registry serves: a Canvas that
 * asks for full-screen mode. The soft key codes are the ones MicroEmulator hands a full-screen
 * Canvas's keyPressed for its left and right soft keys.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
