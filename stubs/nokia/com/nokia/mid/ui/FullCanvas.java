/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a Canvas
 * that turns on full-screen mode in its constructor, so the canvas covers the whole display and
 * the soft keys reach keyPressed as the key codes named below. Nothing more of the Nokia API is
 * provided.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SOFTKEY3 = -5;

    protected FullCanvas() {
        super();
        this.setFullScreenMode(true);
    }
}
