package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet creates the two canvases and the network screens, joins them, keeps the balance and
 * the dogs' history in record stores, and runs the frame thread that drives whichever canvas is
 * shown at about 15 frames a second.
 */
public final class HorseRacing_N60 extends MIDlet implements Runnable {
    // The menu canvas's screen, shared by both canvases and the network screens.
    static int state;
    Display display;
    Font font;
    int screenWidth;
    int screenHeight;
    GreyhoundMenuCanvas menuCanvas;
    RaceCanvas raceCanvas;
    Player musicPlayer;
    int multiplayerMode;
    // The request the next server call makes: 0 race over, 1 scorecard, 2 bet, 3 new race,
    // 4 submit score.
    int requestType;
    String scoreMessage;
    String historyData;
    OnlineScreen onlineScreen;
    MultiplayerScreen multiplayerScreen;
    ScoreForm scorecardForm;
    ScoreForm submitForm;
    ScoreForm gameOverForm;
    boolean running;

    public final void startApp() {
        // Only the first call builds the game; a resume after pauseApp keeps it as it was.
        if (this.display != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.menuCanvas = new GreyhoundMenuCanvas(this);
        // RaceCanvas copies the full-screen size in its constructor, so it is read first.
        this.screenWidth = this.menuCanvas.getWidth();
        this.screenHeight = this.menuCanvas.getHeight();
        this.raceCanvas = new RaceCanvas(this);
        try {
            this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/intro.mid"), "audio/midi");
        }
        catch (Exception ex) {
            // Without a player the intro is silent; state 1 ignores the failure.
        }
        this.onlineScreen = new OnlineScreen(this);
        this.multiplayerScreen = new MultiplayerScreen(this);
        this.scorecardForm = new ScoreForm(this, "Global Scorecard", 1);
        this.submitForm = new ScoreForm(this, "Submit Score", 4);
        this.gameOverForm = new ScoreForm(this, "Game Over", 4);
        final String balance = HistoryStore.read("balance");
        if (balance != null) {
            this.menuCanvas.savedBalance = Integer.parseInt(balance);
        }
        this.historyData = HistoryStore.load();
        if (this.historyData != null) {
            this.raceCanvas.parseHistory(this.historyData);
        }
        HorseRacing_N60.state = 0;
        this.display.setCurrent(this.menuCanvas);
        this.running = true;
        new Thread(this).start();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(final boolean unconditional) {
        this.running = false;
        try {
            this.musicPlayer.close();
        }
        catch (Exception ex) {}
    }

    /**
     * The frame thread: each frame advances the menu canvas or repaints the race canvas,
     * whichever is shown, then sleeps about 66 ms.
     */
    public final void run() {
        while (this.running) {
            if (this.display.getCurrent() == this.menuCanvas) {
                this.menuCanvas.advanceFrame();
            }
            else if (this.display.getCurrent() == this.raceCanvas) {
                this.raceCanvas.repaintScreen();
            }
            try {
                Thread.sleep(66);
            }
            catch (InterruptedException ex) {}
        }
    }

    // stores the menu canvas's copy of the balance, read back by the next start
    final void updateBalance() {
        HistoryStore.write("balance", String.valueOf(this.menuCanvas.savedBalance));
    }

    // Exit saves the balance the same way as a bet does.
    final void saveData() {
        this.updateBalance();
    }
}
