/*
 * The platform entry point: the constructor publishes itself in instance and starts Boot, startApp
 * logs and resumes Camera, pauseApp logs, parks the game in state 12 and pauses Camera, and quit
 * ends the MIDlet through instance.
 */
package com;

import javax.microedition.midlet.MIDlet;

import unnamed.Boot;
import unnamed.Camera;
import unnamed.Draw;
import unnamed.GameCanvas;

/// 主程序 midlet
public class MainMidlet extends MIDlet {
    public static MainMidlet instance;
    public static GameCanvas gameCanvas = null;

    public MainMidlet() {
        instance = this;
        new Boot();
    }

    public void startApp() {
        GameCanvas.debugLog.addElement("startApp:" + System.currentTimeMillis());
        Camera.resume();
    }

    public void pauseApp() {
        GameCanvas.debugLog.addElement("pauseApp:" + System.currentTimeMillis());
        // Skipping when already in state 12 keeps previousState from being overwritten by the
        // pause state itself on a repeated pause.
        if (GameCanvas.state != 12) {
            GameCanvas.previousState = GameCanvas.state;
            GameCanvas.state = 12;
            Draw.stopMusic();
        }
        Camera.pause();
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
