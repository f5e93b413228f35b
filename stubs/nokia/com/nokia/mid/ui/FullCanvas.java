/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a Canvas
 * that turns on full-screen mode in its constructor, so the canvas covers the whole display and
 * the soft keys reach keyPressed as key codes. Nothing more of the Nokia API is provided.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        super();
        this.setFullScreenMode(true);
    }
}
