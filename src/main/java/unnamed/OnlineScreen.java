package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The screen shown while a request is out. A reply is acted on by midlet.requestType, on the UI
 * thread; a failure is shown here with a Back command to the main menu.
 */
final class OnlineScreen extends Form implements CommandListener, Runnable {
    HorseRacing_N60 midlet;
    // the race data a request carries, also put into params as "Data"
    String data;
    Hashtable params = new Hashtable();
    GameClient client;
    String response;
    Command backCommand = new Command("Back", Command.BACK, 1);
    // ends the stake summary after a bet
    Timer timer = new Timer();

    OnlineScreen(final HorseRacing_N60 midlet) {
        super("Online");
        this.midlet = midlet;
        this.client = new GameClient(midlet);
        this.setCommandListener(this);
    }

    final void waiting() {
        this.deleteAll();
        this.removeCommand(this.backCommand);
        this.append("Connecting to the server, please wait...");
    }

    // called on the client's thread
    final void received(final String reply) {
        this.response = reply;
        this.midlet.display.callSerially(this);
    }

    final void failed(final String error) {
        this.deleteAll();
        this.append("No answer from the server: " + error);
        this.addCommand(this.backCommand);
    }

    public final void run() {
        final RaceCanvas race = this.midlet.raceCanvas;
        try {
            switch (this.midlet.requestType) {
                case 3: {
                    // a new race: the reply is the race every player runs
                    this.parse(this.response);
                    race.infoTimer = 1;
                    race.screenState = 2;
                    this.midlet.display.setCurrent(race);
                    break;
                }
                case 2: {
                    // The bet: the other player's stakes show beside the player's own for about three
                    // seconds, then the race runs.
                    this.parse(this.response);
                    race.screenState = 1;
                    this.midlet.display.setCurrent(race);
                    this.timer.schedule(new TimerTask() {
                        public void run() {
                            race.screenState = 0;
                        }
                    }, 3000);
                    break;
                }
                case 0: {
                    // the race is over: the next online race starts
                    this.midlet.requestType = 3;
                    race.rollOdds();
                    race.randomizeRace();
                    break;
                }
                default: {
                    // the score table, for the Global Scorecard and a submitted score
                    this.midlet.menuCanvas.parseScores(this.response);
                    HorseRacing_N60.state = 23;
                    this.midlet.menuCanvas.subState = 0;
                    this.midlet.display.setCurrent(this.midlet.menuCanvas);
                }
            }
        }
        catch (Exception ex) {
            // a reply that cannot be read fails like a request that got none
            this.failed(ex.toString());
        }
    }

    /**
     * Reads the race data that randomizeRace and the Bet key send: six sequences of 50 one-digit
     * speeds, the odds numerators tagged a to f and denominators g to l, then "m". A bet reply
     * goes on with the other player's stakes tagged m to r, ending in "s".
     */
    final void parse(final String reply) {
        final RaceCanvas race = this.midlet.raceCanvas;
        final int[][] tables = { race.speedTable1, race.speedTable2, race.speedTable3, race.speedTable4, race.speedTable5, race.speedTable6 };
        for (int lane = 0; lane < 6; ++lane) {
            for (int i = 0; i < 50; ++i) {
                tables[lane][i] = reply.charAt(lane * 50 + i) - '0';
            }
        }
        race.sequence1 = reply.substring(0, 50);
        race.sequence2 = reply.substring(50, 100);
        race.sequence3 = reply.substring(100, 150);
        race.sequence4 = reply.substring(150, 200);
        race.sequence5 = reply.substring(200, 250);
        race.sequence6 = reply.substring(250, 300);
        for (int i = 0; i < 6; ++i) {
            race.oddsNumerators[i] = field(reply, (char)('a' + i));
            race.oddsDenominators[i] = field(reply, (char)('g' + i));
            if (reply.indexOf('s', 300) != -1) {
                race.opponentStakes[i] = field(reply, (char)('m' + i));
            }
        }
        race.updateOddsText();
    }

    // the number after the tag, up to the next letter
    private static int field(final String reply, final char tag) {
        return Integer.parseInt(reply.substring(reply.indexOf(tag, 300) + 1, reply.indexOf(tag + 1, 300)));
    }

    // Back, shown after a failure, returns to the main menu.
    public final void commandAction(final Command command, final Displayable displayable) {
        HorseRacing_N60.state = 2;
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }
}
