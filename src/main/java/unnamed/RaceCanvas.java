/*
 * Runs one betting-and-race round for six runners on a full-screen canvas, and every step of the
 * race is advanced from inside paint. paint switches on screenState: 0 is the track, 1 is a
 * two-column stake table with no selection, and 2 is the betting table. On the track it also
 * switches on phase: 0 counts down at the gate, 1 runs the race, 2 shows the photo finish, 3 the
 * rankings and 4 the payout. keyPressed moves stakes in steps of 10, toggles dialogs and advances
 * phase. resetRace, rollOdds and randomizeRace prepare shared per-lane arrays before a race, and
 * finishRace fills rankOrder after it. After each payout the wins, seconds and race count go
 * through HistoryStore and are read back with parseHistory; when menuCanvas.modeChoice is 1, speed
 * tables, odds and stakes are also packed into one string and sent through
 * midlet.onlineScreen.client.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is read and changed by paint on each call, so a paint is both a draw and a
 * simulation tick. Calling paint more often speeds up the countdown, the track scroll and the
 * runners alike, and each per-lane array holds six entries indexed 0 to 5 in the same lane order
 * as horseNames.
 */
final class RaceCanvas extends FullCanvas {
    /**
     * Supplies the screen size, font and display, plus menuCanvas, whose modeChoice of 0 or 1
     * selects which branches run, and onlineScreen, which carries the data string and client used
     * for sending.
     */
    HorseRacing_N60 midlet;
    /**
     * Counts unpaused paints. resetRace sets it to 0, drawStartGate starts the countdown on a
     * multiple of 15, and drawRace moves to the next speed-table entry on each multiple of 20.
     */
    int frameCounter;
    /**
     * Money not yet staked. While editing, the up key moves 10 from it into the selected stake and
     * the down key moves 10 back; a finished race adds the winning lane's return. It is copied to
     * menuCanvas.savedBalance when a bet is confirmed with the pound key.
     */
    int balance;
    /**
     * Toggled by the pound key on the track when modeChoice is 0. While it is set, paint only
     * draws the PAUSED bar, so frameCounter, the countdown, the scroll and every runner stay
     * frozen.
     */
    boolean paused;
    /**
     * When set, the star key does nothing and the fire key skips its screen actions; fire can
     * still close an open popup.
     */
    boolean locked;
    /**
     * While set, paint skips the white clear so what is already on screen stays visible; the fire
     * key clears it and returns to the betting screen.
     */
    boolean popupOpen;
    /**
     * Single source for the speed tables and the odds rolls. Each roll takes Math.abs of nextInt()
     * % n, which turns a remainder from -(n-1) to n-1 into a value from 0 to n-1.
     */
    Random random = new Random() ;
    /**
     * Set only after the last image in loadImages has loaded, so a failure part way leaves it
     * false and the next showNotify retries the whole set.
     */
    boolean imagesLoaded;
    int canvasWidth;
    int canvasHeight;
    /**
     * Second-place count per lane. finishRace increments it, saveHistory writes it out, and
     * parseHistory replaces it with the value read back.
     */
    int[] seconds;
    /**
     * Win count per lane, kept in the same way as seconds and shown in the info panel.
     */
    int[] wins;
    /**
     * When positive on the betting screen, paint runs drawHintBanner each frame; the banner sets
     * it back to 0 once it has slid out again.
     */
    int infoTimer;
    /**
     * 1 while the hint banner rises and holds, 0 while it drops back; resetRace and the banner
     * itself return it to 1.
     */
    int messageState;
    /**
     * Top edge of the hint banner. 204 is both where it starts and where it ends, and 177 is where
     * it pauses.
     */
    int messageY;
    /**
     * Number of frames the banner has spent at 177; reaching 16 starts the drop.
     */
    int messageHold;
    /**
     * x of the countdown digit; each digit slides left from 176 in steps of 4 before the next one
     * starts.
     */
    int cardX;
    String hintLine1;
    String hintLine2;
    /**
     * Set when the banner's hold ends; together with messageState 0 it lets the banner drop.
     */
    boolean messageVisible;
    /**
     * The three countdown digits; drawStartGate shows countImage3 first, then countImage2, then
     * countImage1.
     */
    Image countImage1;
    Image countImage2;
    Image countImage3;
    /**
     * 0 for the track, 1 for the two-column stake table, 2 for the betting table; paint and
     * keyPressed both switch on it.
     */
    byte screenState;
    /**
     * Lane names. Its length sets the row count of the tables and the point where the selection
     * wraps.
     */
    String[] horseNames;
    /**
     * Starts as a copy of the names and is replaced by "numerator/denominator" strings once
     * updateOddsText runs.
     */
    String[] oddsText;
    /**
     * Player stake per lane. keyPressed changes it only in steps of 10 starting from the zero
     * defaults, so every value is a multiple of 10.
     */
    int[] winStakes;
    /**
     * Second stake column, shown as P2 and marked with arrowLargeImage on the track and in the
     * rankings; resetRace refills it from the same zero defaults as the player's stakes.
     */
    int[] opponentStakes;
    /**
     * Payout per lane including the stake. placeWinBet fills the selected lane's entry, and the
     * winner's entry is added to balance in phase 3.
     */
    int[] winReturns;
    /**
     * Payout per lane for opponentStakes, computed by computeOpponentReturns with the same formula
     * as the player's returns.
     */
    int[] opponentReturns;
    /**
     * Per-lane odds as a fraction; a return is numerator * stake / denominator + stake in integer
     * arithmetic.
     */
    int[] oddsNumerators;
    int[] oddsDenominators;
    /**
     * All-zero templates that resetRace copies into the live stake, return and odds arrays.
     */
    int[] defaultWinStakes;
    int[] defaultWinReturns;
    int[] defaultOddsNumerators;
    int[] defaultOddsDenominators;
    /**
     * Speed table one as a run of decimal digits, built only when modeChoice is 1. Table entries
     * are 2 to 5, one digit each, so each of the six strings is 50 characters long.
     */
    String sequence1;
    String sequence2;
    String sequence3;
    String sequence4;
    String sequence5;
    String sequence6;
    /**
     * 0 gives lane five a denominator of 4 and 1 gives it a denominator of 5.
     */
    int fifthDenominatorRoll;
    /**
     * Picks which of lanes one to five is rolled again and copied into lane six.
     */
    int sixthOddsRoll;
    /**
     * Raw rolls kept between calls; resetRace sets them back to 0.
     */
    int oddsRoll1;
    int oddsRoll2;
    int oddsRoll3;
    int oddsRoll4;
    int fifthOddsRoll;
    /**
     * Total races finished across all lanes; finishRace raises it by one per race.
     */
    int raceCount;
    /**
     * Highlighted row, 0 to 5. Up and down change it with wraparound, but only outside edit mode.
     */
    int selectedIndex;
    /**
     * Sum of winStakes, recomputed only when the fire key ends edit mode; the pound key uses it to
     * choose between confirming the bet and the minimum-bet dialog.
     */
    int totalStake;
    /**
     * Sum of opponentStakes, computed with the opponent returns and shown on the result screen.
     */
    int opponentStake;
    /**
     * Largest single entry of winReturns, shown as Max Return.
     */
    int maxReturn;
    /**
     * Track sub-state. The countdown moves it from 0 to 1, finishRace from 1 to 2, and the fire
     * key from 2 to 3 and from 3 to 4.
     */
    int phase;
    /**
     * 0 or 1. Each of these flags draws an overlay on the betting table; while any of the three is
     * 1, up and down do nothing.
     */
    int minBetShown;
    int affirmShown;
    int infoShown;
    /**
     * Offset added to every rail, grass, banner and finish image. drawRace lowers it by 8 on each
     * running frame, so the finish at 2560 + scrollX moves left across the screen.
     */
    int scrollX;
    /**
     * Raised by one whenever scrollX is a multiple of 16, once every second running frame, and
     * added to every minimap marker.
     */
    int scrollTicks;
    /**
     * Largest horsePos from the last maxHorsePos call; it places the rabbit and decides whether
     * the runners or the track move.
     */
    int frontRunnerX;
    /**
     * Positions held while the finishers are searched; only rankOrder is read afterwards.
     */
    int leaderPos;
    int secondPos;
    int thirdPos;
    int fifthPos;
    int lastPos;
    /**
     * On the betting table, up and down move money between balance and the selected stake while
     * this is set, and change the selection while it is clear.
     */
    boolean editMode;
    /**
     * Set as soon as any lane reaches the finish line; on the next paint finishRace ranks the
     * lanes.
     */
    boolean finishDetected;
    /**
     * Screen x of each runner's centre. Runners are drawn with anchor 17, which is HCENTER | TOP
     * in Graphics.
     */
    int[] horsePos;
    /**
     * Top y of each lane, 25 pixels apart.
     */
    int[] laneY;
    /**
     * Each lane's minimap offset, computed in drawRace as horsePos * 16 / 250.
     */
    int[] minimapPos;
    /**
     * 1 to 6; it picks which horseFrame array draws the next frame and advances by one each
     * running paint, wrapping from 6 to 1.
     */
    int animStep;
    /**
     * 0 while waiting, 1 to 3 while a digit slides in, and 4 to start the race.
     */
    int countdownStep;
    /**
     * Pixels per frame for each lane, read from the speed tables at tableIndex.
     */
    int[] horseSpeed;
    int[] savedSpeed;
    int[] savedStep;
    /**
     * The speeds in use before the last advanceSpeeds call.
     */
    int[] prevSpeed;
    /**
     * Absolute change between prevSpeed and horseSpeed; once the track scrolls, drawRace moves
     * each runner left by this much.
     */
    int[] speedDelta;
    /**
     * Restore values that resetRace copies into the live position, minimap, speed and delta
     * arrays; savedPos is all zeros, so each race starts with every runner at x 0.
     */
    int[] savedPos;
    int[] savedMinimap;
    /**
     * Same values as laneY, so resetRace can put each lane back at 15, 40 and so on up to 140.
     */
    int[] laneStartY;
    int[] savedSpeedStep;
    int[] savedLaneSpeed;
    int[] savedDelta;
    int[] savedPrev;
    /**
     * Fifty speeds for lane one, read at tableIndex. The constructor fills 1 to 50, and
     * randomizeRace overwrites every entry with a value from 2 to 5.
     */
    int[] speedTable1;
   	int[] speedTable2;
   	int[] speedTable3;
   	int[] speedTable4;
   	int[] speedTable5;
   	int[] speedTable6;
   	/**
   	 * Entry of the speed tables in use. resetRace sets it to 0, and drawRace raises it once every
   	 * 20 running frames.
   	 */
   	int tableIndex;
    /**
     * horseFrameN[i] is animation frame N for lane i, so drawRace picks the array by animStep and
     * the element by lane.
     */
    Image[] horseFrame1;
    Image[] horseFrame2;
    Image[] horseFrame3;
    Image[] horseFrame4;
    Image[] horseFrame5;
    Image[] horseFrame6;
    Image rabbitImage;
    /**
     * Head picture per lane, drawn at the top right of the info panel.
     */
    Image[] horseHeadImages;
    Image backgroundImage;
    /**
     * Both tiles are repeated along the track at steps of 24 and 174 pixels, shifted by scrollX.
     */
    Image grassTile;
    Image shadowImage;
    Image railTile;
    Image arrowUpImage;
    Image arrowDownImage;
    Image arrowLeftImage;
    Image arrowLargeImage;
    /**
     * Drawn over each runner during the countdown and, once running, at scrollX so it scrolls away
     * with the track.
     */
    Image startGateImage;
    Image goImage;
    /**
     * Placed along the track every 256 pixels, bannerImage9 first at 256 and bannerImage10 last at
     * 2560 alongside the finish line.
     */
    Image bannerImage1;
    Image bannerImage2;
    Image bannerImage3;
    Image bannerImage4;
    Image bannerImage5;
    Image bannerImage6;
    Image bannerImage7;
    Image bannerImage8;
    Image bannerImage9;
    Image bannerImage10;
    Image finishLineImage;
    /**
     * The last history string built by saveHistory.
     */
    String saveString;
    /**
     * Finishing order as lane indices, with rankOrder[0] the winner and rankOrder[5] last. The
     * finders only write a slot when they find a lane that qualifies, so resetRace restores 0 to 5
     * before each race.
     */
    int[] rankOrder;
    int[] defaultRankOrder;

    /**
     * Creates every per-lane array with six entries and copies the screen size once from midlet.
     * The odds stay 0 over 0 until rollOdds runs, and oddsText holds the names until
     * updateOddsText replaces them.
     */
    public RaceCanvas(HorseRacing_N60 midlet) {
        seconds = new int[] {0, 0, 0, 0, 0, 0};
        wins = new int[] {0, 0, 0, 0, 0, 0};
        infoTimer = 0;
        messageState = 1;
        messageY = 204;
        messageHold = 0;
        cardX = 176;
        hintLine1 = "Select and press 0";
        hintLine2 = "to see dog history";
        messageVisible = false;
        horseNames = new String[] {"Bob", "Missy", "Devil", "Elvis", "Jack", "Magic"};
        oddsText = new String[] {"Bob", "Missy", "Devil", "Elvis", "Jack", "Magic"};
        winStakes = new int[] {0, 0, 0, 0, 0, 0};
        opponentStakes = new int[] {0, 0, 0, 0, 0, 0};
        winReturns = new int[] {0, 0, 0, 0, 0, 0};
        opponentReturns = new int[] {0, 0, 0, 0, 0, 0};
        oddsNumerators = new int[] {0, 0, 0, 0, 0, 0};
        oddsDenominators = new int[] {0, 0, 0, 0, 0, 0};
        defaultWinStakes = new int[] {0, 0, 0, 0, 0, 0};
        defaultWinReturns = new int[] {0, 0, 0, 0, 0, 0};
        defaultOddsNumerators = new int[] {0, 0, 0, 0, 0, 0};
        defaultOddsDenominators = new int[] {0, 0, 0, 0, 0, 0};
        horsePos = new int[] {0, 0, 0, 0, 0, 0};
        laneY = new int[] {15, 40, 65, 90, 115, 140};
        minimapPos = new int[] {0, 0, 0, 0, 0, 0};
        animStep = 1;
        horseSpeed = new int[] {0, 0, 0, 0, 0, 0};
        savedSpeed = new int[] {0, 0, 0, 0, 0, 0};
        savedStep = new int[] {0, 0, 0, 0, 0, 0};
        prevSpeed = new int[] {0, 0, 0, 0, 0, 0};
        speedDelta = new int[] {0, 0, 0, 0, 0, 0};
        savedPos = new int[] {0, 0, 0, 0, 0, 0};
        savedMinimap = new int[] {0, 0, 0, 0, 0, 0};
        laneStartY = new int[] {15, 40, 65, 90, 115, 140};
        savedSpeedStep = new int[] {0, 0, 0, 0, 0, 0};
        savedLaneSpeed = new int[] {0, 0, 0, 0, 0, 0};
        savedDelta = new int[] {0, 0, 0, 0, 0, 0};
        savedPrev  = new int[] {0, 0, 0, 0, 0, 0}; 
        speedTable1 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        speedTable2 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        speedTable3 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        speedTable4 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        speedTable5 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        speedTable6 = new int[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50
        };
        rankOrder = new int[] {0, 1, 2, 3, 4, 5};
        defaultRankOrder = new int[] {0, 1, 2, 3, 4, 5};
        this.midlet = midlet;
        this.canvasWidth = midlet.screenWidth;
        this.canvasHeight = midlet.screenHeight;
    }

    /**
     * Loads every image into its field inside one try block. Any createImage exception is printed
     * and stops the load at that image, leaving imagesLoaded false so the next call repeats the
     * whole set; once all images are in, the guard makes further calls return at once.
     */
    private void loadImages() {
        if (!this.imagesLoaded) {
            try {
                this.grassTile = Image.createImage("/lu.png");
                this.railTile = Image.createImage("/dd.png");
                this.shadowImage = Image.createImage("/sd.png");
                this.backgroundImage = Image.createImage("/bg.png");
                this.startGateImage = Image.createImage("/rd.png");
                this.goImage = Image.createImage("/go.png");
                this.arrowUpImage = Image.createImage("/arrowu.png");
                this.arrowDownImage = Image.createImage("/arrowd.png");
                this.arrowLeftImage = Image.createImage("/arrowl.png");
                this.arrowLargeImage = Image.createImage("/arlg.png");
                this.finishLineImage = Image.createImage("/fline.png");
                this.bannerImage1 = Image.createImage("/c1.png");
                this.bannerImage2 = Image.createImage("/c2.png");
                this.bannerImage3 = Image.createImage("/c3.png");
                this.bannerImage4 = Image.createImage("/c4.png");
                this.bannerImage5 = Image.createImage("/c5.png");
                this.bannerImage6 = Image.createImage("/c6.png");
                this.bannerImage7 = Image.createImage("/c7.png");
                this.bannerImage8 = Image.createImage("/c8.png");
                this.bannerImage9 = Image.createImage("/c9.png");
                this.bannerImage10 = Image.createImage("/c10.png");
                this.horseFrame1 = new Image[6];
                this.horseFrame2 = new Image[6];
                this.horseFrame3 = new Image[6];
                this.horseFrame4 = new Image[6];
                this.horseFrame5 = new Image[6];
                this.horseFrame6 = new Image[6];
                this.horseHeadImages = new Image[6];
                this.horseFrame1[0] = Image.createImage("/h01.png");
                this.horseFrame2[0] = Image.createImage("/h02.png");
                this.horseFrame3[0] = Image.createImage("/h03.png");
                this.horseFrame4[0] = Image.createImage("/h04.png");
                this.horseFrame5[0] = Image.createImage("/h05.png");
                this.horseFrame6[0] = Image.createImage("/h06.png");
                this.rabbitImage = Image.createImage("/rabit.png");
                this.horseFrame1[1] = Image.createImage("/h11.png");
                this.horseFrame2[1] = Image.createImage("/h12.png");
                this.horseFrame3[1] = Image.createImage("/h13.png");
                this.horseFrame4[1] = Image.createImage("/h14.png");
                this.horseFrame5[1] = Image.createImage("/h15.png");
                this.horseFrame6[1] = Image.createImage("/h16.png");
                this.horseFrame1[2] = Image.createImage("/h21.png");
                this.horseFrame2[2] = Image.createImage("/h22.png");
                this.horseFrame3[2] = Image.createImage("/h23.png");
                this.horseFrame4[2] = Image.createImage("/h24.png");
                this.horseFrame5[2] = Image.createImage("/h25.png");
                this.horseFrame6[2] = Image.createImage("/h26.png");
                this.horseFrame1[3] = Image.createImage("/h31.png");
                this.horseFrame2[3] = Image.createImage("/h32.png");
                this.horseFrame3[3] = Image.createImage("/h33.png");
                this.horseFrame4[3] = Image.createImage("/h34.png");
                this.horseFrame5[3] = Image.createImage("/h35.png");
                this.horseFrame6[3] = Image.createImage("/h36.png");
                this.horseFrame1[4] = Image.createImage("/h41.png");
                this.horseFrame2[4] = Image.createImage("/h42.png");
                this.horseFrame3[4] = Image.createImage("/h43.png");
                this.horseFrame4[4] = Image.createImage("/h44.png");
                this.horseFrame5[4] = Image.createImage("/h45.png");
                this.horseFrame6[4] = Image.createImage("/h46.png");
                this.horseFrame1[5] = Image.createImage("/h51.png");
                this.horseFrame2[5] = Image.createImage("/h52.png");
                this.horseFrame3[5] = Image.createImage("/h53.png");
                this.horseFrame4[5] = Image.createImage("/h54.png");
                this.horseFrame5[5] = Image.createImage("/h55.png");
                this.horseFrame6[5] = Image.createImage("/h56.png");
                this.horseHeadImages[0] = Image.createImage("/hh1.png");
                this.horseHeadImages[1] = Image.createImage("/hh2.png");
                this.horseHeadImages[2] = Image.createImage("/hh3.png");
                this.horseHeadImages[3] = Image.createImage("/hh4.png");
                this.horseHeadImages[4] = Image.createImage("/hh5.png");
                this.horseHeadImages[5] = Image.createImage("/hh6.png");
                this.countImage1 = Image.createImage("/1.png");
                this.countImage2 = Image.createImage("/2.png");
                this.countImage3 = Image.createImage("/3.png");
                this.imagesLoaded = true;
            } catch (Exception ex) {
                System.out.println("Error in Creating" + ex);
            }
        }
    }

    /**
     * Only clears imagesLoaded. The Image fields keep their references, and the next showNotify
     * reloads every image.
     */
    public final void unloadImages() {
        if (this.imagesLoaded) {
            try {
                this.imagesLoaded = false;
            } catch (Exception ex) {
                System.out.println("Error in image loading" + ex);
            }
        }
    }

    // true once a horse at x has reached the finish line at finishX
    private static boolean reachedFinish(Image horseImage, int x, int finishX) {
        // Runners are drawn centred on x, so for a frame 40 pixels wide x - 20 + 40 = x + 20 is
        // its right edge, and the test passes once that edge reaches finishX.
        int width = horseImage.getWidth();
        return x - 20 + width >= finishX;
    }

    /**
     * Called by the platform as the canvas is shown, so the images are loaded when the canvas
     * appears.
     */
    public final void showNotify() {
        this.loadImages();
    }

    /**
     * Draws and simulates in one pass. Each unpaused call raises frameCounter and on the track may
     * move the countdown, the scroll, the runners and the phase, so the rate of calls sets the
     * game speed. Later drawing overwrites earlier drawing, so the order of layers within each
     * case matters.
     */
    public final void paint(Graphics gfx) {
        gfx.setFont(this.midlet.font);
        if (!this.paused) {
            this.frameCounter++;
            // With the clear skipped, the previous frame, or whatever lay under the popup, stays
            // on screen.
            if (!this.popupOpen) {
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            }

            int i;
            switch(this.screenState) {
                case 0:
                    // Anchor 17 is HCENTER | TOP and 20 is LEFT | TOP in Graphics, so the
                    // background is centred at the top edge.
                    gfx.drawImage(this.backgroundImage, this.canvasWidth / 2, 0, 17);

                    // Twenty rail tiles 174 apart span 3480 pixels; each is drawn twice, at y 0
                    // and y 10, and shifted by scrollX.
                    for(i = 0; i < 20; ++i) {
                        gfx.drawImage(this.railTile, 174 * i + this.scrollX, 0, 20);
                        gfx.drawImage(this.railTile, 174 * i + this.scrollX, 10, 20);
                    }

                    // The rabbit appears only once the countdown is over. It is drawn between the
                    // rail layer and the grass layer, at the frontRunnerX left by the last
                    // drawRace.
                    if (this.phase > 0) {
                        this.drawRabbit(gfx);
                    }

                    // 150 grass tiles 24 wide cover 3600 pixels from the start, which reaches past
                    // the finish line at 2560.
                    for(i = 0; i < 150; ++i) {
                        gfx.drawImage(this.grassTile, 24 * i + this.scrollX, 10, 20);
                    }

                    // Banners sit every 256 pixels. bannerImage10 and the finish line share 2560 +
                    // scrollX, the same x that the finish test in phase 1 compares against.
                    gfx.drawImage(this.bannerImage9, 256 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage8, 512 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage7, 768 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage6, 1024 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage5, 1280 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage4, 1536 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage3, 1792 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage2, 2048 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage1, 2304 + this.scrollX, 0, 20);
                    gfx.drawImage(this.bannerImage10, 2560 + this.scrollX, 0, 20);
                    gfx.drawImage(this.finishLineImage, 2560 + this.scrollX, 10, 20);
                    gfx.setColor(0, 0, 0);
                    gfx.drawLine(9, 180, 9, 203);
                    gfx.drawLine(25, 180, 25, 203);
                    gfx.drawLine(41, 180, 41, 203);
                    gfx.drawLine(57, 180, 57, 203);
                    gfx.drawLine(73, 180, 73, 203);
                    gfx.drawLine(89, 180, 89, 203);
                    gfx.drawLine(105, 180, 105, 203);
                    gfx.drawLine(121, 180, 121, 203);
                    gfx.drawLine(137, 180, 137, 203);
                    gfx.drawLine(153, 180, 153, 203);
                    gfx.drawLine(169, 180, 169, 203);
                    gfx.setColor(0, 0, 0);
                    gfx.drawLine(9, 183, 169, 183);
                    gfx.drawLine(9, 187, 169, 187);
                    gfx.drawLine(9, 191, 169, 191);
                    gfx.drawLine(9, 195, 169, 195);
                    gfx.drawLine(9, 199, 169, 199);
                    gfx.setColor(153, 0, 0);
                    // One 4 by 4 marker per lane in that lane's colour, at x = 5 + scrollTicks +
                    // minimapPos. For example, after 40 running frames scrollTicks is 20, and a
                    // runner at x 118 has minimapPos 1888 / 250 = 7, so its marker sits at x 32.
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[0], 179, 4, 4);
                    gfx.setColor(208, 187, 38);
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[1], 183, 4, 4);
                    gfx.setColor(38, 81, 208);
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[2], 187, 4, 4);
                    gfx.setColor(102, 51, 153);
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[3], 191, 4, 4);
                    gfx.setColor(208, 102, 38);
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[4], 195, 4, 4);
                    gfx.setColor(51, 196, 51);
                    gfx.fillRect(5 + this.scrollTicks + this.minimapPos[5], 199, 4, 4);
                    // During the countdown a second grass row at y 153 is drawn after the gate and
                    // runners, so it lies over anything below that line.
                    if (this.phase == 0) {
                        this.drawStartGate(gfx);

                        for(i = 0; i < 150; ++i) {
                            gfx.drawImage(this.grassTile, 24 * i + this.scrollX, 153, 20);
                        }
                    } else if (this.phase == 1) {
                        if (!this.finishDetected) {
                            for(i = 0; i < this.horsePos.length; ++i) {
                                // Every lane is tested with the width of the same frame image, so
                                // all horse frames are expected to share that width. The line
                                // position 2560 + scrollX is the same place paint draws it. The
                                // first lane to reach it ends the race.
                                this.finishDetected = this.finishDetected || reachedFinish(this.horseFrame1[1], this.horsePos[i], 2560 + this.scrollX);
                            }

                            // The race frame runs even on the paint that first detects the finish;
                            // ranking waits for the next paint.
                            this.drawRace(gfx);

                            for(i = 0; i < 150; ++i) {
                                gfx.drawImage(this.grassTile, 24 * i + this.scrollX, 153, 20);
                            }
                        } else {
                            // On the paint after detection no runners are drawn. finishRace ranks
                            // the lanes from their last positions and moves to phase 2.
                            this.finishRace();
                        }
                    } else if (this.phase == 2) {
                        this.drawPhotoFinish(gfx);
                    } else if (this.phase == 3) {
                        // Phase 3 leaves each runner where the race ended, drawn with frame 6,
                        // under the rankings panel.
                        for(i = 0; i < this.oddsNumerators.length; ++i) {
                            gfx.drawImage(this.horseFrame6[i], this.horsePos[i], this.laneY[i], 17);
                        }

                        for(i = 0; i < 150; ++i) {
                            gfx.drawImage(this.grassTile, 24 * i + this.scrollX, 153, 20);
                        }

                        this.drawRankings(gfx);
                    } else if (this.phase == 4) {
                        // drawResultScreen first fills the whole canvas, so these runners are
                        // covered by the result panel.
                        for(i = 0; i < this.oddsNumerators.length; ++i) {
                            gfx.drawImage(this.horseFrame2[i], this.horsePos[i], this.laneY[i], 17);
                        }

                        // In online play, opponentReturns is recomputed before the result screen
                        // reads it.
                        if (this.midlet.menuCanvas.modeChoice == 1) {
                            // The result screen reads opponentReturns[rankOrder[0]] and
                            // opponentStake in this mode.
                            this.computeOpponentReturns();
                        }

                        this.drawResultScreen(gfx);
                    }
                    break;
                // Stake table with the P1 column from winStakes and the P2 column from
                // opponentStakes; this screen has no selection or edit state.
                case 1:
                    gfx.setColor(0, 0, 0);
                    // Every table row is placed relative to canvasHeight / 6, with rows 20 pixels
                    // apart. For a height of 208 the top is 34, so the first row's text is at y 45
                    // and its separator at y 59.
                    gfx.fillRect(0, this.canvasHeight / 6 + 5, this.canvasWidth, 123);
                    gfx.setColor(255, 255, 234);
                    gfx.fillRect(2, this.canvasHeight / 6 + 7, this.canvasWidth - 4, 118);
                    gfx.setColor(242, 248, 241);
                    gfx.fillRect(13, this.canvasHeight / 6 + 7, 50, 118);
                    gfx.setColor(255, 255, 255);
                    gfx.fillRect(96, this.canvasHeight / 6 + 7, 40, 118);
                    gfx.setColor(255, 255, 255);
                    gfx.drawString("Name", 15, 25, 20);
                    gfx.drawString("Odds", 65, 25, 20);
                    gfx.drawString("P1", 98, 25, 20);
                    gfx.drawString("P2", 138, 25, 20);
                    gfx.setColor(153, 0, 0);
                    gfx.fillRect(2, this.canvasHeight / 6 + 6, 11, 19);
                    gfx.setColor(208, 187, 38);
                    gfx.fillRect(2, this.canvasHeight / 6 + 26, 11, 19);
                    gfx.setColor(38, 81, 208);
                    gfx.fillRect(2, this.canvasHeight / 6 + 46, 11, 19);
                    gfx.setColor(102, 51, 153);
                    gfx.fillRect(2, this.canvasHeight / 6 + 66, 11, 19);
                    gfx.setColor(208, 102, 38);
                    gfx.fillRect(2, this.canvasHeight / 6 + 86, 11, 19);
                    gfx.setColor(51, 196, 51);
                    gfx.fillRect(2, this.canvasHeight / 6 + 106, 11, 19);
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, this.canvasHeight / 6 + 126, this.canvasWidth, this.canvasHeight - this.canvasHeight / 6 - 127);
                    gfx.setColor(255, 255, 234);
                    gfx.fillRect(2, this.canvasHeight / 6 + 128, this.canvasWidth - 4, this.canvasHeight - this.canvasHeight / 6 - 131);

                    // Row i puts its text at canvasHeight / 6 + 11 + 20 * i and its separator 14
                    // pixels lower.
                    for(i = 0; i < this.horseNames.length; ++i) {
                        gfx.setColor(255, 255, 255);
                        gfx.drawString("" + (i + 1), 4, this.canvasHeight / 6 + 11 + i * 20, 20);
                        gfx.setColor(0, 0, 0);
                        gfx.drawString(this.horseNames[i], 15, this.canvasHeight / 6 + 11 + i * 20, 20);
                        gfx.fillRect(2, this.canvasHeight / 6 + 25 + i * 20, this.canvasWidth - 4, 2);
                        gfx.drawString("" + this.winStakes[i], 98, this.canvasHeight / 6 + 11 + i * 20, 20);
                        gfx.drawString("" + this.opponentStakes[i], 138, this.canvasHeight / 6 + 11 + i * 20, 20);
                        gfx.drawString(this.oddsText[i], 65, this.canvasHeight / 6 + 11 + i * 20, 20);
                    }
                    break;
                // Betting table: balance at the top, one row per lane with odds, stake and return,
                // and totals and key labels at the bottom.
                case 2:
                    gfx.setColor(160, 220, 117);
                    gfx.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                    gfx.setColor(246, 248, 88);
                    gfx.fillRect(2, 3, this.canvasWidth - 4, 15);
                    gfx.setColor(11, 90, 36);
                    gfx.drawString("Balance: $" + this.balance, 4, 5, 20);
                    gfx.fillRect(13, 24, this.canvasWidth - 15, 13);
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, this.canvasHeight / 6 + 5, this.canvasWidth, 123);
                    gfx.setColor(255, 255, 234);
                    gfx.fillRect(2, this.canvasHeight / 6 + 7, this.canvasWidth - 4, 118);
                    gfx.setColor(242, 248, 241);
                    gfx.fillRect(13, this.canvasHeight / 6 + 7, 50, 118);
                    gfx.setColor(255, 255, 255);
                    gfx.fillRect(96, this.canvasHeight / 6 + 7, 40, 118);
                    gfx.setColor(255, 255, 255);
                    gfx.drawString("Name", 15, 25, 20);
                    gfx.drawString("Odds", 65, 25, 20);
                    gfx.drawString("Stake", 98, 25, 20);
                    gfx.drawString("Return", 138, 25, 20);
                    gfx.setColor(153, 0, 0);
                    gfx.fillRect(2, this.canvasHeight / 6 + 6, 11, 19);
                    gfx.setColor(208, 187, 38);
                    gfx.fillRect(2, this.canvasHeight / 6 + 26, 11, 19);
                    gfx.setColor(38, 81, 208);
                    gfx.fillRect(2, this.canvasHeight / 6 + 46, 11, 19);
                    gfx.setColor(102, 51, 153);
                    gfx.fillRect(2, this.canvasHeight / 6 + 66, 11, 19);
                    gfx.setColor(208, 102, 38);
                    gfx.fillRect(2, this.canvasHeight / 6 + 86, 11, 19);
                    gfx.setColor(51, 196, 51);
                    gfx.fillRect(2, this.canvasHeight / 6 + 106, 11, 19);
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(0, this.canvasHeight / 6 + 126, this.canvasWidth, this.canvasHeight - this.canvasHeight / 6 - 127);
                    gfx.setColor(255, 255, 234);
                    gfx.fillRect(2, this.canvasHeight / 6 + 128, this.canvasWidth - 4, this.canvasHeight - this.canvasHeight / 6 - 131);
                    int row;
                    // Outside edit mode only the selected row turns green. In edit mode its stake
                    // cell also turns yellow and shows its stake in red with the arrows.
                    if (!this.editMode) {
                        for(row = 0; row < this.horseNames.length; ++row) {
                            if (row == this.selectedIndex) {
                                gfx.setColor(0, 255, 0);
                                gfx.fillRect(14, this.canvasHeight / 6 + 7 + row * 20, this.canvasWidth - 16, 18);
                                gfx.setColor(255, 255, 255);
                                gfx.drawString("" + (row + 1), 4, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString(this.horseNames[row], 15, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.fillRect(2, this.canvasHeight / 6 + 25 + row * 20, this.canvasWidth - 4, 2);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString("" + this.winStakes[row], 98, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString("" + this.winReturns[row], 138, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString(this.oddsText[row], 65, this.canvasHeight / 6 + 11 + row * 20, 20);
                            } else {
                                gfx.setColor(255, 255, 255);
                                gfx.drawString("" + (row + 1), 4, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString(this.horseNames[row], 15, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.fillRect(2, this.canvasHeight / 6 + 25 + row * 20, this.canvasWidth - 4, 2);
                                gfx.drawString("" + this.winStakes[row], 98, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString("" + this.winReturns[row], 138, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString(this.oddsText[row], 65, this.canvasHeight / 6 + 11 + row * 20, 20);
                            }
                        }
                    } else {
                        for(row = 0; row < this.horseNames.length; ++row) {
                            if (row == this.selectedIndex) {
                                gfx.setColor(0, 255, 0);
                                gfx.fillRect(14, this.canvasHeight / 6 + 7 + row * 20, this.canvasWidth - 16, 18);
                                gfx.setColor(255, 255, 0);
                                gfx.fillRect(97, this.canvasHeight / 6 + 7 + row * 20, 39, 18);
                                // The down arrow shows when the stake is above 0 and the up arrow
                                // when balance is above 0, the same tests keyPressed makes before
                                // moving 10 either way.
                                if (this.winStakes[row] > 0) {
                                    gfx.drawImage(this.arrowDownImage, 131, this.canvasHeight / 6 + 7 + row * 20 + 12, 17);
                                }

                                if (this.balance > 0) {
                                    gfx.drawImage(this.arrowUpImage, 131, this.canvasHeight / 6 + 7 + row * 20 + 2, 17);
                                }

                                gfx.setColor(255, 255, 255);
                                gfx.drawString("" + (row + 1), 4, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString(this.horseNames[row], 15, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.fillRect(2, this.canvasHeight / 6 + 25 + row * 20, this.canvasWidth - 4, 2);
                                gfx.setColor(255, 0, 0);
                                gfx.drawString("" + this.winStakes[row], 98, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString("" + this.winReturns[row], 138, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString(this.oddsText[row], 65, this.canvasHeight / 6 + 11 + row * 20, 20);
                            } else {
                                gfx.setColor(255, 255, 255);
                                gfx.drawString("" + (row + 1), 4, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.setColor(0, 0, 0);
                                gfx.drawString(this.horseNames[row], 15, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.fillRect(2, this.canvasHeight / 6 + 25 + row * 20, this.canvasWidth - 4, 2);
                                gfx.drawString("" + this.winStakes[row], 98, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString("" + this.winReturns[row], 138, this.canvasHeight / 6 + 11 + row * 20, 20);
                                gfx.drawString(this.oddsText[row], 65, this.canvasHeight / 6 + 11 + row * 20, 20);
                            }
                        }
                    }

                    // Column rules are drawn after the rows so the green highlight does not hide
                    // them.
                    gfx.setColor(0, 0, 0);
                    gfx.fillRect(13, this.canvasHeight / 6 + 7, 1, 118);
                    gfx.fillRect(63, this.canvasHeight / 6 + 7, 1, 118);
                    gfx.fillRect(96, this.canvasHeight / 6 + 7, 1, 118);
                    gfx.fillRect(136, this.canvasHeight / 6 + 7, 1, 118);
                    gfx.setColor(11, 90, 36);
                    gfx.drawString("Total Stake:", 3, this.canvasHeight / 6 + 130, 20);
                    gfx.drawString("Max Return:", this.canvasWidth / 2, this.canvasHeight / 6 + 130, 20);
                    // Anchor 40 is RIGHT | BOTTOM and 36 is LEFT | BOTTOM, which pins the two key
                    // labels to the bottom corners.
                    gfx.drawString("Bet(#)", this.canvasWidth - 2, this.canvasHeight - 2, 40);
                    gfx.drawString("Save(*)", 2, this.canvasHeight - 2, 36);
                    gfx.setColor(0, 0, 0);
                    gfx.drawString("$" + this.totalStake, 3, this.canvasHeight / 6 + 142, 20);
                    gfx.drawString("$" + this.maxReturn, this.canvasWidth / 2, this.canvasHeight / 6 + 142, 20);
                    // Overlays are drawn in this order, so the info panel lies over the two
                    // dialogs and the hint banner lies over everything.
                    if (this.minBetShown > 0) {
                        this.drawMinBetDialog(gfx);
                    }

                    if (this.affirmShown > 0) {
                        this.drawAffirmDialog(gfx);
                    }

                    if (this.infoShown > 0) {
                        this.drawHorseInfo(gfx);
                    }

                    if (this.infoTimer > 0) {
                        this.drawHintBanner(gfx);
                    }
            }
        } else {
            // Only a strip across the middle is redrawn, so the frozen frame stays visible around
            // it.
            gfx.setColor(255, 255, 255);
            gfx.fillRect(0, this.canvasHeight / 2 - 10, this.canvasWidth, 20);
            gfx.setColor(0, 0, 0);
            gfx.drawString("PAUSED", this.canvasWidth / 2, this.canvasHeight / 2 - 5, 17);
        }

    }

    /**
     * Each case groups a FullCanvas key constant, a literal code and a Canvas keypad key, so the
     * soft keys, the arrows and the keypad share one action.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // left soft key / *
            case FullCanvas.KEY_SOFTKEY1:
            case 21:
            case Canvas.KEY_STAR:
                // Works only when modeChoice is 0. From the betting table, when not editing and
                // with no minimum-bet dialog, it hands control to menuCanvas with state 18; from
                // the track it uses state 15.
                if (!this.paused && !this.locked && this.midlet.menuCanvas.modeChoice == 0) {
                    if (this.screenState == 2 && !this.editMode && this.minBetShown == 0) {
                        HorseRacing_N60.state = 18;
                        this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    }

                    if (this.screenState == 0) {
                        HorseRacing_N60.state = 15;
                        this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    }
                }
                break;
            // fire / 5
            case FullCanvas.KEY_SOFTKEY3:
            case 20:
            case Canvas.KEY_NUM5:
                if (!this.paused && !this.locked) {
                    switch (this.screenState) {
                        case 0:
                            // Fire walks the track through phases 2, 3 and 4; during the countdown
                            // and the race it does nothing here.
                            if (this.phase == 2) {
                                this.phase = 3;
                            } else if (this.phase == 3) {
                                // The stake left balance when it was raised, and the return
                                // includes it. For example, 20 on 5/2 returns 5 * 20 / 2 + 20 =
                                // 70, a net gain of 50; stakes on the other lanes are not given
                                // back.
                                this.balance += this.winReturns[this.rankOrder[0]];
                                this.phase = 4;
                            } else if (this.phase == 4) {
                                // With money left a new round starts. With balance at 0 or below,
                                // modeChoice is set to 0 and the betting screen is shown through
                                // menuCanvas.
                                if (this.balance > 0) {
                                    switch (this.midlet.menuCanvas.modeChoice) {
                                        case 0:
                                            // resetRace already rolls the odds, so the call after
                                            // it replaces them. randomizeRace then fills fresh
                                            // speed tables before the betting table appears.
                                            this.resetRace();
                                            this.rollOdds();
                                            this.randomizeRace();
                                            this.screenState = 2;
                                            break;
                                        case 1:
                                            // Sends with requestType 0. The data is the six
                                            // 50-digit speed sequences, then the numerators after
                                            // 'a' to 'f', the denominators after 'g' to 'l' and
                                            // the stakes after 'm' to 'r', closed by 's'; a stake
                                            // of 10 on lane one ends "m10n0o0p0q0r0s". resetRace
                                            // then clears the round while onlineScreen is shown.
                                            this.midlet.requestType = 0;
                                            this.midlet.onlineScreen.data = this.sequence1 + this.sequence2 + this.sequence3 + this.sequence4 + this.sequence5 + this.sequence6 + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m" + this.winStakes[0] + "n" + this.winStakes[1] + "o" + this.winStakes[2] + "p" + this.winStakes[3] + "q" + this.winStakes[4] + "r" + this.winStakes[5] + "s";
                                            this.midlet.onlineScreen.params.put("Data", this.midlet.onlineScreen.data);
                                            this.midlet.onlineScreen.client.send(this.midlet.onlineScreen.params, this.midlet.onlineScreen.client.buildAddress(this.midlet.onlineScreen.client.address));
                                            this.resetRace();
                                            this.midlet.display.setCurrent(this.midlet.onlineScreen);
                                    }
                                } else {
                                    this.midlet.onlineScreen.response = null;
                                    this.midlet.menuCanvas.modeChoice = 0;
                                    this.showBettingScreen();
                                }

                                // Runs after either branch, so the counts finishRace raised are
                                // written on each phase-4 press.
                                this.saveHistory();
                            }
                            break;
                        case 2:
                            if (this.minBetShown == 0 && this.affirmShown == 0 && this.infoShown == 0) {
                                if (!this.editMode) {
                                    // Entering edit mode needs no check; the stake arrows appear
                                    // at once.
                                    this.editMode = true;
                                } else {
                                    // Up and down cannot move the selection while editing, so
                                    // every stake changed in this session belongs to the selected
                                    // lane. That is why recomputing that lane's return in
                                    // placeWinBet covers the whole edit, while totalStake is
                                    // summed over all six lanes.
                                    this.totalStake = this.winStakes[0] + this.winStakes[1] + this.winStakes[2] + this.winStakes[3] + this.winStakes[4] + this.winStakes[5];
                                    this.placeWinBet();
                                    this.editMode = false;
                                }
                            } else {
                                // Fire closes the minimum-bet and affirm dialogs but not the info
                                // panel, which closes with 0 or the pound key.
                                this.minBetShown = 0;
                                this.affirmShown = 0;
                            }
                    }
                }

                // Checked after the screen actions and regardless of locked, so a popup can always
                // be dismissed unless the game is paused.
                if (!this.paused) {
                    if (this.popupOpen) {
                        this.popupOpen = false;
                        this.showBettingScreen();
                    }
                }
                break;
            // down / 8
            case FullCanvas.KEY_DOWN_ARROW:
            case 6:
            case Canvas.KEY_NUM8:
                if (!this.paused && this.minBetShown == 0 && this.affirmShown == 0 && this.infoShown == 0) {
                    if (this.screenState == 2 && !this.editMode) {
                        // Wraps from the last row, 5, back to 0.
                        this.selectedIndex = this.selectedIndex >= this.horseNames.length - 1 ? 0 : this.selectedIndex + 1;
                    } else if (this.screenState == 2 && this.editMode && this.winStakes[this.selectedIndex] > 0) {
                        // Moves 10 from the stake back to balance. The guard keeps the stake from
                        // going below 0, since it only ever moves in tens.
                        this.balance += 10;
                        this.winStakes[this.selectedIndex] -= 10;
                    }
                }
                break;
            // up / 2
            case FullCanvas.KEY_UP_ARROW:
            case 1:
            case Canvas.KEY_NUM2:
                if (!this.paused && this.minBetShown == 0 && this.affirmShown == 0 && this.infoShown == 0) {
                    if (this.screenState == 2 && !this.editMode) {
                        // Wraps from row 0 to 0 + 5 = 5, the last row.
                        this.selectedIndex = this.selectedIndex <= 0 ? this.selectedIndex + (this.horseNames.length - 1) : this.selectedIndex - 1;
                    } else if (this.screenState == 2 && this.editMode && this.balance > 0) {
                        // Moves 10 from balance into the selected stake.
                        this.balance -= 10;
                        this.winStakes[this.selectedIndex] += 10;
                    }
                }
                break;
            // right soft key / #
            case FullCanvas.KEY_SOFTKEY2:
            case 22:
            case Canvas.KEY_POUND:
                // Pausing works only on the track and only when modeChoice is 0. repaint asks for
                // a paint right away so the PAUSED bar or the race shows.
                if (this.screenState == 0) {
                    if (this.midlet.menuCanvas.modeChoice == 0) {
                        this.paused = !this.paused;
                        this.repaint();
                    }
                } else if (this.screenState == 2) {
                    // A bet is confirmed only with a non-zero totalStake, which is refreshed only
                    // when edit mode ends. Confirming first stores balance in
                    // menuCanvas.savedBalance and calls midlet.updateBalance.
                    if (!this.editMode && this.totalStake > 0) {
                        this.midlet.menuCanvas.savedBalance = this.balance;
                        this.midlet.updateBalance();
                        switch (this.midlet.menuCanvas.modeChoice) {
                            case 0:
                                // The track opens in the phase left by resetRace, 0 for the gate
                                // countdown.
                                this.screenState = 0;
                                break;
                            case 1:
                                // Sends with requestType 2, in the same data format as the fire
                                // key's message, including the stakes.
                                this.midlet.requestType = 2;
                                this.midlet.onlineScreen.data = this.sequence1 + this.sequence2 + this.sequence3 + this.sequence4 + this.sequence5 + this.sequence6 + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m" + this.winStakes[0] + "n" + this.winStakes[1] + "o" + this.winStakes[2] + "p" + this.winStakes[3] + "q" + this.winStakes[4] + "r" + this.winStakes[5] + "s";
                                this.midlet.onlineScreen.params.put("Data", this.midlet.onlineScreen.data);
                                this.midlet.onlineScreen.client.send(this.midlet.onlineScreen.params, this.midlet.onlineScreen.client.buildAddress(this.midlet.onlineScreen.client.address));
                                this.midlet.display.setCurrent(this.midlet.onlineScreen);
                        }
                    } else if (!this.editMode && this.totalStake == 0) {
                        // With nothing staked, the pound key opens or closes the minimum-bet
                        // dialog.
                        this.minBetShown = this.minBetShown == 1 ? 0 : 1;
                    }

                    // Pressing the pound key while editing opens or closes the affirm dialog; edit
                    // mode has to be left with fire first.
                    if (this.editMode) {
                        this.affirmShown = this.affirmShown == 1 ? 0 : 1;
                    }

                    // The pound key also closes the info panel if it is open.
                    if (this.infoShown == 1) {
                        this.infoShown = 0;
                    }
                }
                break;
            // 0 toggles the dog history panel
            case Canvas.KEY_NUM0:
                // Key 0 opens and closes the info panel, but only on the betting table.
                if (!this.paused && this.screenState == 2) {
                    this.infoShown = this.infoShown == 0 ? 1 : 0;
                }
        }

    }

    // slides the hint banner up from the bottom, holds it, then slides it back down
    private void drawHintBanner(Graphics graphics) {
        // Rising: messageY drops by 3 per frame while it is 178 or more, so from 204 it takes nine
        // frames to reach 177 (204 - 27), the exact value the hold test compares against.
        if (this.messageState == 1) {
            if (this.messageY >= 178) {
                this.messageY -= 3;
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, this.messageY, 176, 30);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.hintLine1, this.midlet.screenWidth / 2, 2 + this.messageY, 17);
            graphics.drawString(this.hintLine2, this.midlet.screenWidth / 2, 16 + this.messageY, 17);
            // After 16 frames at 177 the banner switches to dropping, and the drop starts in this
            // same call.
            if (this.messageY == 177) {
                if (this.messageHold <= 15) {
                    ++this.messageHold;
                }

                if (this.messageHold == 16) {
                    this.messageState = 0;
                    this.messageVisible = true;
                }
            }
        }

        // Dropping: messageY rises by 3 per frame from 177 back to 204 in nine frames; there the
        // banner resets itself and clears infoTimer, so paint stops calling it. Both equality
        // tests rely on 204 - 177 being a multiple of 3.
        if (this.messageState == 0 && this.messageVisible) {
            this.messageHold = 0;
            if (this.messageY <= 206) {
                this.messageY += 3;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, this.messageY, 176, 30);
                graphics.setColor(255, 255, 255);
                graphics.drawString(this.hintLine1, this.midlet.screenWidth / 2, 2 + this.messageY, 17);
                graphics.drawString(this.hintLine2, this.midlet.screenWidth / 2, 16 + this.messageY, 17);
            }

            if (this.messageY == 204) {
                this.messageVisible = false;
                this.infoTimer = 0;
                this.messageState = 1;
            }
        }

    }

    /**
     * Fixed-position dialog shown while minBetShown is 1; fire closes it, and the pound key opens
     * or closes it.
     */
    private void drawMinBetDialog(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(14, 43, 148, 104);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(16, 45, 144, 100);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(16, 60, 144, 85);
        graphics.drawString("MINIMUM BET LIMIT", 20, 47, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Insufficient bet amount.", this.canvasWidth / 2, 68, 17);
        graphics.drawString("Your bet must be greater", this.canvasWidth / 2, 83, 17);
        graphics.drawString("than the minimum bet", this.canvasWidth / 2, 98, 17);
        graphics.drawString("amount of 10", this.canvasWidth / 2, 113, 17);
        graphics.drawImage(this.midlet.menuCanvas.okImage, this.midlet.screenWidth / 2, 133, 17);
    }

    private void drawPhotoFinish(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, this.canvasWidth / 2, 18, 17);

        int i;
        for(i = 0; i < 20; ++i) {
            graphics.drawImage(this.railTile, 176 * i + this.scrollX, 18, 20);
            graphics.drawImage(this.railTile, 176 * i + this.scrollX, 28, 20);
        }

        for(i = 0; i < 150; ++i) {
            graphics.drawImage(this.grassTile, 24 * i + this.scrollX, 28, 20);
        }

        for(i = 0; i < this.oddsNumerators.length; ++i) {
            graphics.drawImage(this.horseFrame2[i], this.horsePos[i], this.laneY[i] + 18, 17);
        }

        graphics.drawImage(this.bannerImage10, this.horsePos[this.rankOrder[0]] + 15, 18, 20);
        graphics.drawImage(this.finishLineImage, this.horsePos[this.rankOrder[0]] + 15, 28, 20);

        for(i = 0; i < 150; ++i) {
            graphics.drawImage(this.grassTile, 24 * i + this.scrollX, 171, 20);
        }

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 25);
        graphics.fillRect(0, 203, 176, 5);
        graphics.fillRect(0, 0, 5, 208);
        graphics.fillRect(171, 0, 5, 208);
        graphics.fillRect(4, 185, 168, 26);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(4, 4, 168, 15);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(0, 206, 176, 2);
        graphics.fillRect(0, 0, 2, 208);
        graphics.fillRect(174, 0, 2, 208);
        graphics.fillRect(0, 0, 206, 2);
        graphics.setColor(255, 255, 255);
        graphics.drawString("PHOTO FINISH", 6, 6, 20);
        graphics.drawImage(this.midlet.menuCanvas.okImage, this.midlet.screenWidth / 2, 195, 17);
    }

    /**
     * Covers the whole canvas and shows only the winning lane's return, winReturns[rankOrder[0]],
     * which is 0 when the player put nothing on the winner.
     */
    private void drawResultScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(2, 2, this.canvasWidth - 4, this.canvasHeight - 4);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(2, 22, this.canvasWidth - 4, this.canvasHeight - 26);
        graphics.drawString("Return", 4, 2, 20);
        graphics.setColor(0, 0, 0);
        int returnOffset;
        if (this.midlet.menuCanvas.modeChoice == 1) {
            graphics.drawString("Opponent stake:", this.canvasWidth / 2, this.canvasHeight / 2 - 64, 17);
            graphics.drawString("" + this.opponentStake, this.canvasWidth / 2, this.canvasHeight / 2 - 46, 17);
            graphics.drawString("Opponent Return:", this.canvasWidth / 2, this.canvasHeight / 2 - 28, 17);
            graphics.drawString("" + this.opponentReturns[this.rankOrder[0]], this.canvasWidth / 2, this.canvasHeight / 2 - 10, 17);
            graphics.drawString("Your stake:", this.canvasWidth / 2, this.canvasHeight / 2 + 10, 17);
            graphics.drawString("" + this.totalStake, this.canvasWidth / 2, this.canvasHeight / 2 + 28, 17);
            graphics.drawString("Your Return: ", this.canvasWidth / 2, this.canvasHeight / 2 + 46, 17);
            // returnOffset puts the figure 18 pixels below the "Your Return:" label in either
            // layout: 46 + 18 = 64 and 9 + 18 = 27.
            returnOffset = 64;
        } else {
            graphics.drawString("Your stake:", this.canvasWidth / 2, this.canvasHeight / 2 - 27, 17);
            graphics.drawString("" + this.totalStake, this.canvasWidth / 2, this.canvasHeight / 2 - 9, 17);
            graphics.drawString("Your Return: ", this.canvasWidth / 2, this.canvasHeight / 2 + 9, 17);
            returnOffset = 27;
        }

        graphics.drawString("" + this.winReturns[this.rankOrder[0]], this.canvasWidth / 2, this.canvasHeight / 2 + returnOffset, 17);
        graphics.drawImage(this.midlet.menuCanvas.okImage, this.midlet.screenWidth / 2, this.canvasHeight - 15, 33);
    }

    /**
     * One row per rankOrder entry, showing the place, the lane number (index + 1) and the name.
     * arrowLeftImage marks lanes the player staked on, and arrowLargeImage marks lanes with an
     * opponent stake.
     */
    private void drawRankings(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(12, 23, 152, 140);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(14, 25, 148, 136);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(14, 40, 148, 121);
        graphics.drawString("Rank", 30, 25, 20);
        graphics.drawString("Name", 65, 25, 20);
        graphics.drawString("Number", 110, 25, 20);
        graphics.setColor(153, 0, 0);
        graphics.fillRect(118, this.canvasHeight / 6 + 6, 11, 19);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(118, this.canvasHeight / 6 + 26, 11, 19);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(118, this.canvasHeight / 6 + 46, 11, 19);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(118, this.canvasHeight / 6 + 66, 11, 19);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(118, this.canvasHeight / 6 + 86, 11, 19);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(118, this.canvasHeight / 6 + 106, 11, 19);

        for(int i = 0; i < this.rankOrder.length; ++i) {
            graphics.setColor(0, 0, 0);
            graphics.drawString("" + (i + 1), 38, this.canvasHeight / 6 + 9 + i * 20, 20);
            graphics.drawString("" + (this.rankOrder[i] + 1), 120, this.canvasHeight / 6 + 9 + i * 20, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.horseNames[this.rankOrder[i]], 65, this.canvasHeight / 6 + 9 + i * 20, 20);
            graphics.fillRect(14, this.canvasHeight / 6 + 25 + i * 20, 134, 2);
            if (this.winStakes[this.rankOrder[i]] > 0) {
                graphics.drawImage(this.arrowLeftImage, 140, this.canvasHeight / 6 + 11 + i * 20, 20);
            }

            if (this.opponentStakes[this.rankOrder[i]] > 0) {
                graphics.drawImage(this.arrowLargeImage, 145, this.canvasHeight / 6 + 11 + i * 20, 20);
            }
        }

        graphics.drawImage(this.midlet.menuCanvas.okImage, this.midlet.screenWidth / 2, this.canvasHeight / 6 + 130, 17);
    }

    /**
     * Panel for the selected lane: its head image, a fixed text chosen by index, and its history.
     * Wins and seconds are per lane, while the race count is the total across all lanes; the cases
     * 0 to 5 cover every value selectedIndex takes.
     */
    private void drawHorseInfo(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(3, 23, 170, 160);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(5, 25, 166, 156);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(5, 40, 166, 141);
        graphics.drawString(this.horseNames[this.selectedIndex], 7, 25, 20);
        graphics.setColor(0, 0, 0);
        switch (this.selectedIndex) {
            case 0:
                graphics.drawImage(this.horseHeadImages[0], 150, 24, 20);
                TextRenderer.drawText(graphics, "An A3 class hound with a", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "string of wins under its", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "belt including a notable", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "sprint from 20 lengths", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "behind the leader", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "in the closing stage", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 1:
                graphics.drawImage(this.horseHeadImages[1], 150, 24, 20);
                TextRenderer.drawText(graphics, "Trained by Charles Hister,", this.midlet.screenWidth / 2, 55, 20);
                TextRenderer.drawText(graphics, "Missy was the winner at", this.midlet.screenWidth / 2, 65, 20);
                TextRenderer.drawText(graphics, "the Scottish Derby with", this.midlet.screenWidth / 2, 75, 20);
                TextRenderer.drawText(graphics, "a follow through win at", this.midlet.screenWidth / 2, 85, 20);
                TextRenderer.drawText(graphics, "the English Derby.", this.midlet.screenWidth / 2, 95, 20);
                break;
            case 2:
                graphics.drawImage(this.horseHeadImages[2], 150, 24, 20);
                TextRenderer.drawText(graphics, "Devil is a member of the", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "litter by Paul Hardcastle", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "out of last years derby", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "winner Seude Bun and has", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "been showing", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "good form recently", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 3:
                graphics.drawImage(this.horseHeadImages[3], 150, 24, 20);
                TextRenderer.drawText(graphics, "In 2003, achieved what is", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "the ultimate in modern", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "day racing by winning the", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "'impossible' Derby treble,", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "namely the Scottish,", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "English and Irish versions.", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 4:
                graphics.drawImage(this.horseHeadImages[4], 150, 24, 20);
                TextRenderer.drawText(graphics, "All of Jack's wins have", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "been in the open races.", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "He has had a break last", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "season, but is back this", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "season as looks", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "as good as ever.", this.midlet.screenWidth / 2, 100, 20);
                break;
            case 5:
                graphics.drawImage(this.horseHeadImages[5], 150, 24, 20);
                TextRenderer.drawText(graphics, "A steady performer,", this.midlet.screenWidth / 2, 50, 20);
                TextRenderer.drawText(graphics, "well suited to wet", this.midlet.screenWidth / 2, 60, 20);
                TextRenderer.drawText(graphics, "track condition,", this.midlet.screenWidth / 2, 70, 20);
                TextRenderer.drawText(graphics, "Magic is always", this.midlet.screenWidth / 2, 80, 20);
                TextRenderer.drawText(graphics, "a favourite but", this.midlet.screenWidth / 2, 90, 20);
                TextRenderer.drawText(graphics, "susceptible to injury.", this.midlet.screenWidth / 2, 100, 20);
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(28, 115, 120, 47);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(30, 117, 116, 43);
        graphics.setColor(0, 0, 0);
        graphics.drawLine(30, 131, 146, 131);
        graphics.drawLine(30, 146, 146, 146);
        TextRenderer.drawText(graphics, "No of Wins : " + this.wins[this.selectedIndex], this.midlet.screenWidth / 2, 121, 20);
        TextRenderer.drawText(graphics, "No of Seconds : " + this.seconds[this.selectedIndex], this.midlet.screenWidth / 2, 136, 20);
        TextRenderer.drawText(graphics, "No of Races : " + this.raceCount, this.midlet.screenWidth / 2, 151, 20);
        TextRenderer.drawText(graphics, "Press 0 to close", this.midlet.screenWidth / 2, 167, 20);
    }

    /**
     * Shown when the pound key is pressed during edit mode; fire closes it, and the pound key
     * opens or closes it.
     */
    private void drawAffirmDialog(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(14, 73, 148, 59);
        graphics.setColor(11, 90, 36);
        graphics.fillRect(16, 75, 144, 55);
        graphics.setColor(255, 255, 234);
        graphics.fillRect(16, 90, 144, 40);
        graphics.drawString("AFFIRM YOUR BET", 20, 77, 20);
        graphics.setColor(0, 0, 0);
        graphics.drawString("Please affirm your bet first.", this.canvasWidth / 2, 95, 17);
        graphics.drawImage(this.midlet.menuCanvas.okImage, this.midlet.screenWidth / 2, 113, 17);
    }

    // moves to the next speed table entry, keeping the previous speeds and the change per horse
    private void advanceSpeeds() {
        // For example, a previous speed of 3 and a new one of 5 give a delta of 2. drawRace raises
        // tableIndex before calling this, so the first entry read here is index 1; entry 0 is used
        // only by loadSpeeds.
        this.prevSpeed[0] = this.horseSpeed[0];
        this.prevSpeed[1] = this.horseSpeed[1];
        this.prevSpeed[2] = this.horseSpeed[2];
        this.prevSpeed[3] = this.horseSpeed[3];
        this.prevSpeed[4] = this.horseSpeed[4];
        this.prevSpeed[5] = this.horseSpeed[5];
        this.horseSpeed[0] = this.speedTable1[this.tableIndex];
        this.horseSpeed[1] = this.speedTable2[this.tableIndex];
        this.horseSpeed[2] = this.speedTable3[this.tableIndex];
        this.horseSpeed[3] = this.speedTable4[this.tableIndex];
        this.horseSpeed[4] = this.speedTable5[this.tableIndex];
        this.horseSpeed[5] = this.speedTable6[this.tableIndex];
        this.speedDelta[0] = Math.abs(this.prevSpeed[0] - this.horseSpeed[0]);
        this.speedDelta[1] = Math.abs(this.prevSpeed[1] - this.horseSpeed[1]);
        this.speedDelta[2] = Math.abs(this.prevSpeed[2] - this.horseSpeed[2]);
        this.speedDelta[3] = Math.abs(this.prevSpeed[3] - this.horseSpeed[3]);
        this.speedDelta[4] = Math.abs(this.prevSpeed[4] - this.horseSpeed[4]);
        this.speedDelta[5] = Math.abs(this.prevSpeed[5] - this.horseSpeed[5]);
    }

    /**
     * Sets the opening speeds from the current tableIndex, which is 0 after resetRace, when the
     * countdown ends. Unlike advanceSpeeds it leaves prevSpeed and speedDelta as resetRace set
     * them.
     */
    private void loadSpeeds() {
        this.horseSpeed[0] = this.speedTable1[this.tableIndex];
        this.horseSpeed[1] = this.speedTable2[this.tableIndex];
        this.horseSpeed[2] = this.speedTable3[this.tableIndex];
        this.horseSpeed[3] = this.speedTable4[this.tableIndex];
        this.horseSpeed[4] = this.speedTable5[this.tableIndex];
        this.horseSpeed[5] = this.speedTable6[this.tableIndex];
    }

    /**
     * Return = numerator * stake / denominator + stake, with the integer division truncating
     * first. For example, 10 at 7/4 gives 70 / 4 = 17 and then 27, and a zero stake gives 0. The
     * max is refreshed afterwards, and every denominator is non-zero once rollOdds has run.
     */
    private void placeWinBet() {
        this.winReturns[this.selectedIndex] = this.winStakes[this.selectedIndex] > 0 ? this.oddsNumerators[this.selectedIndex] * this.winStakes[this.selectedIndex] / this.oddsDenominators[this.selectedIndex] + this.winStakes[this.selectedIndex] : 0;
        this.findMaxReturn();
    }

    /**
     * Same formula as placeWinBet without the zero test; a zero stake still gives 0 because 0 * n
     * / d + 0 = 0. paint calls this on each phase-4 frame when modeChoice is 1.
     */
    private void computeOpponentReturns() {
        for(int i = 0; i < this.opponentStakes.length; ++i) {
            this.opponentReturns[i] = this.oddsNumerators[i] * this.opponentStakes[i] / this.oddsDenominators[i] + this.opponentStakes[i];
        }

        this.opponentStake = this.opponentStakes[0] + this.opponentStakes[1] + this.opponentStakes[2] + this.opponentStakes[3] + this.opponentStakes[4] + this.opponentStakes[5];
    }

    /**
     * Only one lane can win, so the largest single return, not the sum, is the most the bet can
     * pay out. Starting from entry 0 means all-zero returns give 0.
     */
    private int findMaxReturn() {
        this.maxReturn = this.winReturns[0];

        for(int i = 0; i < this.winReturns.length; ++i) {
            if (this.winReturns[i] > this.maxReturn) {
                this.maxReturn = this.winReturns[i];
            }
        }

        return this.maxReturn;
    }

    // Fill the speed tables with random values; when modeChoice is 1, also send them with the odds
    final void randomizeRace() {
    	// Overwrites all 50 entries of every table, including the 1 to 50 values set at
    	// construction.
    	for (int i = 0; i < this.speedTable1.length; i++) {
    		// generate a random value between 2 and 5 (inclusive)
    		// this determines how far in each frame the selected horse advances forward
            this.speedTable1[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable2[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable3[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable4[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable5[i] = 2 + Math.abs(this.random.nextInt() % 4);
            this.speedTable6[i] = 2 + Math.abs(this.random.nextInt() % 4);
        }

        // Each entry is one digit from 2 to 5, so each sequence is 50 characters long and the six
        // together fill the first 300 characters of the data before the 'a' marker.
        if (this.midlet.menuCanvas.modeChoice == 1) {
            for(int i = 0; i < this.speedTable1.length; ++i) {
                if (i == 0) {
                    this.sequence1 = String.valueOf(this.speedTable1[i]);
                    this.sequence2 = String.valueOf(this.speedTable2[i]);
                    this.sequence3 = String.valueOf(this.speedTable3[i]);
                    this.sequence4 = String.valueOf(this.speedTable4[i]);
                    this.sequence5 = String.valueOf(this.speedTable5[i]);
                    this.sequence6 = String.valueOf(this.speedTable6[i]);
                } else {
                    this.sequence1 = this.sequence1 + String.valueOf(this.speedTable1[i]);
                    this.sequence2 = this.sequence2 + String.valueOf(this.speedTable2[i]);
                    this.sequence3 = this.sequence3 + String.valueOf(this.speedTable3[i]);
                    this.sequence4 = this.sequence4 + String.valueOf(this.speedTable4[i]);
                    this.sequence5 = this.sequence5 + String.valueOf(this.speedTable5[i]);
                    this.sequence6 = this.sequence6 + String.valueOf(this.speedTable6[i]);
                }
            }

            // This message stops at 'm' with no stakes; the messages built in keyPressed add the
            // stakes after 'm' to 'r' and close with 's'.
            this.midlet.onlineScreen.data = this.sequence1 + this.sequence2 + this.sequence3 + this.sequence4 + this.sequence5 + this.sequence6 + "a" + this.oddsNumerators[0] + "b" + this.oddsNumerators[1] + "c" + this.oddsNumerators[2] + "d" + this.oddsNumerators[3] + "e" + this.oddsNumerators[4] + "f" + this.oddsNumerators[5] + "g" + this.oddsDenominators[0] + "h" + this.oddsDenominators[1] + "i" + this.oddsDenominators[2] + "j" + this.oddsDenominators[3] + "k" + this.oddsDenominators[4] + "l" + this.oddsDenominators[5] + "m";
            this.midlet.onlineScreen.params.put("Data", this.midlet.onlineScreen.data);
            this.midlet.onlineScreen.client.send(this.midlet.onlineScreen.params, this.midlet.onlineScreen.client.buildAddress(this.midlet.onlineScreen.client.address));
            this.midlet.display.setCurrent(this.midlet.onlineScreen);
        }

    }

    /**
     * The order is required: findLeader and findLastPlace fill slots 0 and 5, findFifth excludes
     * slot 5, findSecond excludes slot 0, findThird excludes slots 0, 1, 4 and 5, and findFourth
     * takes the lane left over. After the lanes are ranked, the winner's win count and the
     * runner-up's second count go up by one.
     */
    private void finishRace() {
        this.findLeader();
        this.findLastPlace();
        this.findFifth();
        this.findSecond();
        this.findThird();
        this.findFourth();
        ++this.raceCount;
        ++this.wins[this.rankOrder[0]];
        ++this.seconds[this.rankOrder[1]];
        this.phase = 2;
    }

    /**
     * The comparison is strict, so ties go to the lower-numbered lane. If lane 0 leads, nothing is
     * written and slot 0 keeps the 0 that resetRace gave it. For example, positions 100, 130, 130
     * put lane 1 ahead of lane 2.
     */
    private int findLeader() {
        this.leaderPos = this.horsePos[0];

        for(int i = 0; i < this.horsePos.length; ++i) {
            if (this.horsePos[i] > this.leaderPos) {
                this.leaderPos = this.horsePos[i];
                this.rankOrder[0] = i;
            }
        }

        return this.rankOrder[0];
    }

    /**
     * Starts from the last-placed lane's position and takes the furthest lane, other than the
     * leader, that is strictly ahead of it; ties go to the lower-numbered lane. If no lane
     * qualifies, slot 1 keeps its earlier value.
     */
    private int findSecond() {
        this.secondPos = this.horsePos[this.rankOrder[5]];

        for(int i = 0; i < this.horsePos.length; ++i) {
            if (i != this.rankOrder[0] && this.horsePos[i] > this.secondPos) {
                this.secondPos = this.horsePos[i];
                this.rankOrder[1] = i;
            }
        }

        return this.rankOrder[1];
    }

    /**
     * Must run after findFifth as well as findSecond, because it skips the lanes in slots 0, 1, 4
     * and 5; the floor is again the last-placed lane's position.
     */
    private int findThird() {
        this.thirdPos = this.horsePos[this.rankOrder[5]];

        for(int i = 0; i < this.horsePos.length; ++i) {
            if (i != this.rankOrder[0] && i != this.rankOrder[1] && i != this.rankOrder[5] && i != this.rankOrder[4] && this.horsePos[i] > this.thirdPos) {
                this.thirdPos = this.horsePos[i];
                this.rankOrder[2] = i;
            }
        }

        return this.rankOrder[2];
    }

    /**
     * Makes no position test: it takes the highest-numbered lane not found in slots 0, 1, 2, 4 or
     * 5.
     */
    private int findFourth() {
        for(int i = 0; i < this.horsePos.length; ++i) {
            if (i != this.rankOrder[0] && i != this.rankOrder[1] && i != this.rankOrder[2] && i != this.rankOrder[5] && i != this.rankOrder[4]) {
                this.rankOrder[3] = i;
            }
        }

        return this.rankOrder[3];
    }

    private int findFifth() {
        // Fifth place starts from the leader's position, so every lane but the last can take it,
        // even when lane one is the one placed last.
        this.fifthPos = this.horsePos[this.rankOrder[0]];

        // The comparison is <=, so ties go to the higher-numbered lane. For example, with
        // positions 300, 250, 200, 200, 400, 150, lane 5 is last, and the scan lowers the value
        // from 400 to 300, 250, 200 and 200 again, so lane 3 is fifth.
        for(int i = 0; i < this.horsePos.length; ++i) {
            if (i != this.rankOrder[5] && this.horsePos[i] <= this.fifthPos) {
                this.fifthPos = this.horsePos[i];
                this.rankOrder[4] = i;
            }
        }

        return this.rankOrder[4];
    }

    /**
     * Lane 0 always matches its own starting value, so slot 5 is always written, and because of <=
     * ties go to the highest-numbered lane; for example, two lanes at 150 in lanes 1 and 5 put
     * lane 5 last.
     */
    private int findLastPlace() {
        this.lastPos = this.horsePos[0];

        for(int i = 0; i < this.horsePos.length; ++i) {
            if (this.horsePos[i] <= this.lastPos) {
                this.lastPos = this.horsePos[i];
                this.rankOrder[5] = i;
            }
        }

        return this.rankOrder[5];
    }

    /**
     * drawRace calls this before moving anyone, so frontRunnerX reflects the previous frame's
     * positions; drawRabbit also reads it.
     */
    private int maxHorsePos() {
        this.frontRunnerX = this.horsePos[0];

        for(int i = 0; i < this.horsePos.length; ++i) {
            if (this.horsePos[i] > this.frontRunnerX) {
                this.frontRunnerX = this.horsePos[i];
            }
        }

        return this.frontRunnerX;
    }

    // roll random odds for every lane and refresh the odds text
    final void rollOdds() {
        // rollSixthOdds rolls one of lanes one to five again, so it has to run after their own
        // rolls or its new values would be overwritten; updateOddsText comes last to show the
        // final values.
        this.rollFirstOdds();
        this.rollSecondOdds();
        this.rollThirdOdds();
        this.rollFourthOdds();
        this.rollFifthOdds();
        this.rollSixthOdds();
        this.updateOddsText();
    }

    // odds for lane one: 2/1, 3/1 or 4/1
    private void rollFirstOdds() {
        // The roll is 0 to 2, mapped to numerators 2, 3 and 4.
        this.oddsRoll1 = Math.abs(this.random.nextInt() % 3);
        switch (this.oddsRoll1) {
            case 0:
                this.oddsNumerators[0] = 2;
                break;
            case 1:
                this.oddsNumerators[0] = 3;
                break;
            case 2:
                this.oddsNumerators[0] = 4;
        }

        this.oddsDenominators[0] = 1;
    }

    // odds for lane two: 3/2, 4/2, 5/2 or 7/2
    private void rollSecondOdds() {
        // The roll is 0 to 3, mapped to numerators 3, 4, 5 and 7 over 2.
        this.oddsRoll2 = Math.abs(this.random.nextInt() % 4);
        switch (this.oddsRoll2) {
            case 0:
                this.oddsNumerators[1] = 3;
                break;
            case 1:
                this.oddsNumerators[1] = 4;
                break;
            case 2:
                this.oddsNumerators[1] = 5;
                break;
            case 3:
                this.oddsNumerators[1] = 7;
        }

        this.oddsDenominators[1] = 2;
    }

    // odds for lane three: 2/1 to 20/1
    // (a roll of zero gives 3/1)
    private void rollThirdOdds() {
        // The roll is 0 to 19: rolls 1 to 19 give numerators 2 to 20, and a roll of 0 gives 3, the
        // same result as a roll of 2.
        this.oddsRoll3 = Math.abs(this.random.nextInt() % 20);
        if (this.oddsRoll3 != 0) {
            this.oddsNumerators[2] = this.oddsRoll3 + 1;
        } else {
            this.oddsNumerators[2] = 3;
        }

        this.oddsDenominators[2] = 1;
    }

    // odds for lane four: an odd number from 3 to 19 over 2
    private void rollFourthOdds() {
        // The roll is 0 to 18. Even rolls from 2 up gain one (2 becomes 3, 18 becomes 19), odd
        // rolls from 3 up are kept, 0 gives 5 and 1 gives 9, so every numerator is odd.
        this.oddsRoll4 = Math.abs(this.random.nextInt() % 19);
        if (this.oddsRoll4 > 1) {
            if (this.oddsRoll4 % 2 == 0) {
                this.oddsNumerators[3] = this.oddsRoll4 + 1;
            } else {
                this.oddsNumerators[3] = this.oddsRoll4;
            }
        } else if (this.oddsRoll4 == 0) {
            this.oddsNumerators[3] = 5;
        } else if (this.oddsRoll4 == 1) {
            this.oddsNumerators[3] = 9;
        }

        this.oddsDenominators[3] = 2;
    }

    // odds for lane five: over 4 or over 5, picked at random
    private void rollFifthOdds() {
        // The denominator is set before its matching numerator roll, and each branch uses the
        // roller made for that denominator.
        this.fifthDenominatorRoll = Math.abs(this.random.nextInt() % 2);
        switch (this.fifthDenominatorRoll) {
            case 0:
                this.oddsDenominators[4] = 4;
                this.rollFifthOddsOverFour();
                break;
            case 1:
                this.oddsDenominators[4] = 5;
                this.rollFifthOddsOverFive();
        }

    }

    // odds for the last lane: re-roll one of the other lanes and copy its odds
    private void rollSixthOdds() {
        // Each case rolls the chosen lane again with its own roller, replacing the odds it got
        // earlier in rollOdds, and lane six copies the new numerator and a matching denominator.
        // So lane six always has the same odds as one other lane.
        this.sixthOddsRoll = Math.abs(this.random.nextInt() % 6);
        switch (this.sixthOddsRoll) {
            case 0:
                this.rollFirstOdds();
                this.oddsNumerators[5] = this.oddsNumerators[0];
                this.oddsDenominators[5] = 1;
                break;
            case 1:
                this.rollSecondOdds();
                this.oddsNumerators[5] = this.oddsNumerators[1];
                this.oddsDenominators[5] = 2;
                break;
            case 2:
                this.rollThirdOdds();
                this.oddsNumerators[5] = this.oddsNumerators[2];
                this.oddsDenominators[5] = 1;
                break;
            case 3:
                this.rollFourthOdds();
                this.oddsNumerators[5] = this.oddsNumerators[3];
                // Lane two's denominator, set to 2 by rollSecondOdds, equals lane four's
                // denominator of 2.
                this.oddsDenominators[5] = this.oddsDenominators[1];
                break;
            case 4:
                // Lane five's denominator follows its new numerator, as in rollFifthOdds.
                this.oddsDenominators[4] = 4;
                this.rollFifthOddsOverFour();
                this.oddsDenominators[5] = 4;
                this.oddsNumerators[5] = this.oddsNumerators[4];
                break;
            case 5:
                this.oddsDenominators[4] = 5;
                this.rollFifthOddsOverFive();
                this.oddsDenominators[5] = 5;
                this.oddsNumerators[5] = this.oddsNumerators[4];
        }

    }

    /**
     * The roll is 0 to 7, mapped to numerators 6, 7, 9, 11, 13, 15, 17 and 19 over 4.
     */
    private void rollFifthOddsOverFour() {
        this.fifthOddsRoll = Math.abs(this.random.nextInt() % 8);
        switch (this.fifthOddsRoll) {
            case 0:
                this.oddsNumerators[4] = 6;
                break;
            case 1:
                this.oddsNumerators[4] = 7;
                break;
            case 2:
                this.oddsNumerators[4] = 9;
                break;
            case 3:
                this.oddsNumerators[4] = 11;
                break;
            case 4:
                this.oddsNumerators[4] = 13;
                break;
            case 5:
                this.oddsNumerators[4] = 15;
                break;
            case 6:
                this.oddsNumerators[4] = 17;
                break;
            case 7:
                this.oddsNumerators[4] = 19;
        }

    }

    private void rollFifthOddsOverFive() {
        // The roll is 0 to 18. Rolls from 6 to 18, other than 10 and 15, are used as the
        // numerator; the others map to 11 to 14 and 16 to 19. Every numerator lies from 6 to 19,
        // and 10 and 15 never appear, so 10/5 and 15/5 are never offered.
        this.fifthOddsRoll = Math.abs(this.random.nextInt() % 19);
        if (this.fifthOddsRoll > 5 && this.fifthOddsRoll != 10 && this.fifthOddsRoll != 15) {
            this.oddsNumerators[4] = this.fifthOddsRoll;
        } else {
            switch (this.fifthOddsRoll) {
                case 0:
                    this.oddsNumerators[4] = 11;
                    break;
                case 1:
                    this.oddsNumerators[4] = 12;
                    break;
                case 2:
                    this.oddsNumerators[4] = 13;
                    break;
                case 3:
                    this.oddsNumerators[4] = 14;
                    break;
                case 4:
                    this.oddsNumerators[4] = 16;
                    break;
                case 5:
                    this.oddsNumerators[4] = 17;
                    break;
                case 10:
                    this.oddsNumerators[4] = 18;
                    break;
                case 15:
                    this.oddsNumerators[4] = 19;
            }
        }

    }

    /**
     * Turns each pair into text such as "7/2" for the tables, replacing the names that oddsText
     * held at construction.
     */
    final void updateOddsText() {
        this.oddsText[0] = this.oddsNumerators[0] + "/" + this.oddsDenominators[0];
        this.oddsText[1] = this.oddsNumerators[1] + "/" + this.oddsDenominators[1];
        this.oddsText[2] = this.oddsNumerators[2] + "/" + this.oddsDenominators[2];
        this.oddsText[3] = this.oddsNumerators[3] + "/" + this.oddsDenominators[3];
        this.oddsText[4] = this.oddsNumerators[4] + "/" + this.oddsDenominators[4];
        this.oddsText[5] = this.oddsNumerators[5] + "/" + this.oddsDenominators[5];
    }

    private void drawStartGate(Graphics graphics) {
        // resetRace sets frameCounter to 0 and paint raises it before drawing, so the countdown
        // starts on frame 15.
        if (this.frameCounter % 15 == 0 && this.countdownStep == 0) {
            ++this.countdownStep;
        }

        for(int i = 0; i < this.oddsNumerators.length; ++i) {
            graphics.drawImage(this.horseFrame1[i], this.horsePos[i], this.laneY[i], 17);
            graphics.drawImage(this.startGateImage, this.horsePos[i], this.laneY[i], 17);
        }

        graphics.setColor(11, 90, 36);
        graphics.fillRect(115, 78, 61, 58);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(118, 81, 61, 52);
        // Each digit starts at cardX 176 and moves 4 left per frame. It is drawn at 172 down to
        // 148, seven frames, and on the eighth frame 144 is 145 or less, so cardX returns to 176
        // and the next step begins.
        switch (this.countdownStep) {
            case 1:
                this.cardX -= 4;
                if (this.cardX <= 145) {
                    this.cardX = 176;
                    this.countdownStep = 2;
                    break;
                } else {
                    graphics.drawImage(this.countImage3, this.cardX, 85, 17);
                }
                break;
            case 2:
                this.cardX -= 4;
                if (this.cardX <= 145) {
                    this.cardX = 176;
                    this.countdownStep = 3;
                    break;
                } else {
                    graphics.drawImage(this.countImage2, this.cardX, 85, 17);
                }
                break;
            case 3:
                this.cardX -= 4;
                if (this.cardX <= 145) {
                    this.cardX = 176;
                    this.countdownStep = 4;
                    break;
                } else {
                    graphics.drawImage(this.countImage1, this.cardX, 85, 17);
                }
                break;
            // Step 4 loads the first speeds from tableIndex 0 and switches to phase 1; from the
            // next paint, drawRace runs instead of this method.
            case 4:
                this.loadSpeeds();
                this.phase = 1;
        }

        // Lane swatches and numbers are 25 pixels apart, each at its lane's laneY + 10.
        graphics.setColor(153, 0, 0);
        graphics.fillRect(3, 25, 11, 12);
        graphics.setColor(208, 187, 38);
        graphics.fillRect(3, 50, 11, 12);
        graphics.setColor(38, 81, 208);
        graphics.fillRect(3, 75, 11, 12);
        graphics.setColor(102, 51, 153);
        graphics.fillRect(3, 100, 11, 12);
        graphics.setColor(208, 102, 38);
        graphics.fillRect(3, 125, 11, 12);
        graphics.setColor(51, 196, 51);
        graphics.fillRect(3, 150, 11, 12);
        graphics.setColor(0, 0, 0);
        graphics.drawString("1", 5, 25, 20);
        graphics.drawString("2", 5, 50, 20);
        graphics.drawString("3", 5, 75, 20);
        graphics.drawString("4", 5, 100, 20);
        graphics.drawString("5", 5, 125, 20);
        graphics.drawString("6", 5, 150, 20);
    }

    private void drawRace(Graphics graphics) {
        // Each running frame scrolls 8 pixels, so scrollX goes 0, -8, -16 and so on. Since -16 %
        // 16 is 0 in Java, scrollTicks goes up on every second frame.
        this.scrollX -= 8;
        if (this.scrollX % 16 == 0) {
            ++this.scrollTicks;
        }

        // Entry k of each speed table is in use from running frame 20 * k until frame 20 * k + 19.
        if (this.frameCounter % 20 == 0) {
            ++this.tableIndex;
            this.advanceSpeeds();
        }

        this.maxHorsePos();

        int i;
        for(i = 0; i < this.oddsNumerators.length; ++i) {
            // Shadows are drawn first so the runners lie on top of them, 20 pixels below each
            // lane's top.
            graphics.drawImage(this.shadowImage, this.horsePos[i], this.laneY[i] + 20, 17);
        }

        // horses run forward until the leader reaches mid-screen, then the track scrolls instead
        if (this.frontRunnerX <= 118) {
            // Until the leader passes x 118, each runner moves right by its own speed, and
            // animStep steps through frames 1 to 6, one per paint. The gate and the go image are
            // drawn at scrollX for every lane, so they scroll away to the left with the track.
            switch (this.animStep) {
                case 1:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame1[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 2;
                    break;
                case 2:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame2[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 3;
                    break;
                case 3:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame3[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 4;
                    break;
                case 4:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame4[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 5;
                    break;
                case 5:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame5[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 6;
                    break;
                case 6:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.horsePos[i] += this.horseSpeed[i];
                        graphics.drawImage(this.horseFrame6[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 1;
            }

            for(i = 0; i < this.oddsNumerators.length; ++i) {
                graphics.drawImage(this.startGateImage, this.scrollX, this.laneY[i], 17);
                graphics.drawImage(this.goImage, this.scrollX + 28, this.laneY[i] + 15, 17);
            }
        } else {
            // Once the leader is past x 118 the track moves instead, and each runner shifts left
            // by |prevSpeed - horseSpeed|. For example, a previous speed of 3 and a current speed
            // of 5 move it 2 left this frame, while a runner whose speed did not change stays put
            // on screen.
            switch (this.animStep) {
                case 1:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame1[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 2;
                    break;
                case 2:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame2[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 3;
                    break;
                case 3:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame3[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 4;
                    break;
                case 4:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame4[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 5;
                    break;
                case 5:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame5[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 6;
                    break;
                case 6:
                    for(i = 0; i < this.oddsNumerators.length; ++i) {
                        this.speedDelta[i] = Math.abs(this.prevSpeed[i] - this.horseSpeed[i]);
                        this.horsePos[i] -= this.speedDelta[i];
                        graphics.drawImage(this.horseFrame6[i], this.horsePos[i], this.laneY[i], 17);
                    }

                    this.animStep = 1;
            }
        }

        // The arrows mark stakes next to each runner. The minimap offset scales x by 16 / 250 with
        // truncation; for example, x 250 gives 16, one grid column.
        for(i = 0; i < this.oddsNumerators.length; ++i) {
            if (this.winStakes[i] > 0) {
                graphics.drawImage(this.arrowLeftImage, this.horsePos[i] + 30, this.laneY[i] + 3, 17);
            }

            if (this.opponentStakes[i] > 0) {
                graphics.drawImage(this.arrowLargeImage, this.horsePos[i] + 35, this.laneY[i] + 3, 17);
            }

            this.minimapPos[i] = this.horsePos[i] * 16 / 250;
        }

    }

    /**
     * Drawn 45 pixels right of the front runner along the top edge, so it stays just ahead of the
     * leading lane.
     */
    private void drawRabbit(Graphics graphics) {
        graphics.drawImage(this.rabbitImage, this.frontRunnerX + 45, 0, 17);
    }

    // Reset all race and bet state for a new race
    final void resetRace() {
        // Puts every stake, return, odds value, position, lane, speed and rank slot back to its
        // start value in a single pass over the six lanes.
        for(int i = 0; i < this.winStakes.length; ++i) {
            this.winStakes[i] = this.defaultWinStakes[i];
            this.winReturns[i] = this.defaultWinReturns[i];
            // The opponent's stakes and returns are reset from the same defaults as the player's.
            this.opponentStakes[i] = this.defaultWinStakes[i];
            this.opponentReturns[i] = this.defaultWinReturns[i];
            this.oddsNumerators[i] = this.defaultOddsNumerators[i];
            this.oddsDenominators[i] = this.defaultOddsDenominators[i];
            // Reset the horse positions, lane order, and speeds
            this.horsePos[i] = this.savedPos[i];
            // Minimap offsets, lane rows and speeds return to their start values, and rankOrder to
            // 0 to 5, which the ranking finders depend on.
            this.minimapPos[i] = this.savedMinimap[i];
            this.laneY[i] = this.laneStartY[i];
            this.horseSpeed[i] = this.savedSpeedStep[i];
            this.savedSpeed[i] = this.savedLaneSpeed[i];
            this.savedStep[i] = this.savedDelta[i];
            this.prevSpeed[i] = this.savedPrev[i];
            this.rankOrder[i] = this.defaultRankOrder[i];
        }

        // The banner and countdown return to the same start values the constructor used: messageY
        // 204 and cardX 176.
        this.messageState = 1;
        this.messageY = 204;
        this.messageHold = 0;
        this.cardX = 176;
        this.messageVisible = false;
        this.finishDetected = false;
        this.fifthDenominatorRoll = 0;
        this.sixthOddsRoll = 0;
        this.oddsRoll1 = 0;
        this.oddsRoll2 = 0;
        this.oddsRoll3 = 0;
        this.oddsRoll4 = 0;
        this.fifthOddsRoll = 0;
        this.selectedIndex = 0;
        this.totalStake = 0;
        this.maxReturn = 0;
        this.phase = 0;
        this.opponentStake = 0;
        this.minBetShown = 0;
        this.affirmShown = 0;
        this.scrollX = 0;
        this.frontRunnerX = 0;
        this.scrollTicks = 0;
        this.editMode = false;
        this.animStep = 1;
        this.countdownStep = 0;
        // With frameCounter at 0, the next countdown starts on frame 15.
        this.frameCounter = 0;
        // Reset speed data indexing and odds
        this.tableIndex = 0;
        // Runs last because the defaults copied above set every denominator to 0; afterwards each
        // denominator is 1, 2, 4 or 5.
        this.rollOdds();
    }

    // Reads the seconds and wins per dog and the race count from the saved history string
    final void parseHistory(String data) {
        // A missing separator makes indexOf return -1 and substring throw, and bad digits make
        // parseInt throw. The exception is printed, the counts parsed before it keep their new
        // values, and the later ones keep their old values.
        try {
            // Each character passed to indexOf is a separator that saveHistory writes, with 'v'
            // before the race count. indexOf finds the first occurrence, so each separator may
            // appear only once in the string; the digits and minus signs of the numbers never
            // match them.
            this.seconds[0] = Integer.parseInt(data.substring(0, data.indexOf('@')));
            // Each field runs from just after one separator to the next, so a count of any length,
            // such as 12 in "3@12/", parses in full.
            this.wins[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            this.seconds[1] = Integer.parseInt(data.substring(data.indexOf('/') + 1, data.indexOf('*')));
            this.wins[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            this.seconds[2] = Integer.parseInt(data.substring(data.indexOf('~') + 1, data.indexOf('^')));
            this.wins[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
            this.seconds[3] = Integer.parseInt(data.substring(data.indexOf('(') + 1, data.indexOf(')')));
            this.wins[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
            this.seconds[4] = Integer.parseInt(data.substring(data.indexOf('!') + 1, data.indexOf('#')));
            this.wins[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
            this.seconds[5] = Integer.parseInt(data.substring(data.indexOf('%') + 1, data.indexOf('&')));
            this.wins[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.indexOf('$')));
            // The race count runs from just after the first 'v' to the end; the text between '$'
            // and 'v' is not read.
            this.raceCount = Integer.parseInt(data.substring(data.indexOf('v') + 1, data.length()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the counts, then reads them back, so the separators in the string and the ones
     * parseHistory searches for have to stay in step.
     */
    private void saveHistory() {
        // The separators must match the characters parseHistory searches for. For example,
        // with no wins or seconds and three races the string is 0@0/0*0~0^0(0)0!0#0%0&0$::::::lv3.
        this.saveString = this.seconds[0] + "@" + this.wins[0] + "/" + this.seconds[1] + "*" + this.wins[1] + "~" + this.seconds[2] + "^" + this.wins[2] + "(" + this.seconds[3] + ")" + this.wins[3] + "!" + this.seconds[4] + "#" + this.wins[4] + "%" + this.seconds[5] + "&" + this.wins[5] + "$" + "::::::lv" + this.raceCount;
        // The counts are saved, loaded back into midlet.historyData and parsed again, so the
        // in-memory wins, seconds and race count become whatever HistoryStore.load returns.
        HistoryStore.save(this.saveString);
        this.midlet.historyData = HistoryStore.load();
        this.parseHistory(this.midlet.historyData);
    }

    /**
     * Hands control to menuCanvas with state 19. keyPressed uses it when a popup closes and when
     * the balance has run out after a race.
     */
    private void showBettingScreen() {
        HorseRacing_N60.state = 19;
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }

    /**
     * Requests a repaint of the whole canvas area.
     */
    public final void repaintScreen() {
        this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
    }
}
