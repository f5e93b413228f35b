package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's Headless emulator, with the JAD's
 * attributes, and drives it as a player does. Keys go through the device's display, paints and
 * commands run on the emulator's event thread, so they never race the game's own frames.
 */
final class Phone {
    static HorseRacing_N60 midlet;
    static Graphics screen;

    /** Starts the MIDlet anew; the record stores are kept only when asked. */
    static HorseRacing_N60 start(final boolean keepStores) {
        if (MIDletBridge.getMicroEmulator() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "unnamed.HorseRacing_N60", "--propertiesjad", "HorseRacing_N60.jad" });
        } else {
            if (!keepStores) {
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        midlet = (HorseRacing_N60) MIDletBridge.getCurrentMIDlet();
        screen = Image.createImage(midlet.screenWidth, midlet.screenHeight).getGraphics();
        return midlet;
    }

    /**
     * Ends the MIDlet's frame thread, so that the test's own frames are the only ones and can be
     * counted.
     */
    static void stopFrames() {
        midlet.running = false;
        try {
            Thread.sleep(150);
        } catch (InterruptedException ex) {
            return;
        }
        frames(0);
    }

    /** From a fresh start to the main menu: the loading bar fills, then 5 on the intro. */
    static HorseRacing_N60 toMainMenu(final boolean keepStores) {
        start(keepStores);
        stopFrames();
        while (HorseRacing_N60.state == 0) {
            frames(1);
        }
        press('5');
        frames(1);
        return midlet;
    }

    /** Main menu to the betting table of a single-player game. */
    static RaceCanvas toBettingTable() {
        select(0);
        press('8');
        press('5');
        frames(1);
        press('5');
        return midlet.raceCanvas;
    }

    /** Moves the main menu's selection to the item and presses 5 on it. */
    static void select(final int item) {
        while (midlet.menuCanvas.mainSelection != item) {
            press('8');
        }
        press('5');
        frames(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    static void press(final int key) {
        display().keyPressed(key);
        flush();
        flush();
    }

    /** Waits until the events queued so far, a key or a new screen, have run. */
    static void flush() {
        onUi(new Runnable() {
            public void run() {
            }
        });
    }

    /** Paints the current canvas n times, as n frames of the frame thread would. */
    static void frames(final int n) {
        onUi(new Runnable() {
            public void run() {
                for (int i = 0; i < n; i++) {
                    if (current() == midlet.menuCanvas) {
                        midlet.menuCanvas.paint(screen);
                    } else if (current() == midlet.raceCanvas) {
                        midlet.raceCanvas.paint(screen);
                    }
                }
            }
        });
        flush();
    }

    /** Paints the race canvas until the race reaches the phase. */
    static void raceUntil(final int phase) {
        for (int i = 0; i < 2000 && midlet.raceCanvas.phase != phase; i++) {
            frames(1);
        }
    }

    /** Runs the race to its end, then 5 through the photo finish, rankings and result. */
    static void finishRace() {
        raceUntil(2);
        press('5');
        press('5');
        press('5');
    }

    /** Chooses a command of a form, as the phone's soft key does. */
    static void command(final Displayable form, final Command command) {
        onUi(new Runnable() {
            public void run() {
                display().commandAction(command, form);
            }
        });
        flush();
    }

    /** Waits, up to ten seconds, until the displayable is shown. */
    static void waitFor(final Displayable displayable) {
        for (int i = 0; i < 500 && current() != displayable; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                return;
            }
            flush();
        }
    }

    static void onUi(final Runnable runnable) {
        final boolean[] done = { false };
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            try {
                // an ended MIDlet's event thread runs nothing more
                if (!done[0]) {
                    done.wait(10000);
                }
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
