/*
 * Walks through each single-player path of the MIDlet from a fresh start: loading and intro, main
 * menu, instruction and about pages, top scores, the betting table, a full race, pausing, saving
 * and running out of money. Every test gets its MIDlet from Phone.start or Phone.toMainMenu and
 * steers it with key codes: digits and '*' and '#' as characters, and -1 and -2 as FullCanvas's up
 * and down arrow codes. It then reads public fields of the MIDlet, its menu canvas and its race
 * canvas. The exit test starts again with toMainMenu(true) and finds its saved values there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a single-player job of ../shared/JOBS.md, each from a fresh start of the MIDlet. */
public class SinglePlayerTest {
    @Test
    public void startFillsTheLoadingBarThenTheIntroLeadsToTheMainMenu() throws Exception {
        HorseRacing_N60 midlet = Phone.start(false);
        assertEquals(0, HorseRacing_N60.state);
        // the frame thread alone fills the bar, 24 frames at about 15 a second
        for (int i = 0; i < 100 && HorseRacing_N60.state == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, HorseRacing_N60.state);
        Phone.press('5');
        Phone.frames(1);
        assertEquals(2, HorseRacing_N60.state);
        assertSame(midlet.menuCanvas, Phone.current());
    }

    @Test
    public void mainMenuWrapsAndSwapsTheSoundLabel() {
        GreyhoundMenuCanvas menu = Phone.toMainMenu(false).menuCanvas;
        // Up from the first item wraps to index 6 and down from there wraps back to 0, so the main
        // menu holds seven items.
        Phone.press(-1);
        assertEquals(6, menu.mainSelection);
        Phone.press(-2);
        assertEquals(0, menu.mainSelection);
        // The sound item's label swaps on '5', and the state stays 2, so toggling never leaves the
        // menu.
        Phone.select(2);
        assertEquals("Sound Off", menu.mainMenuItems[2]);
        Phone.press('5');
        assertEquals("Sound On", menu.mainMenuItems[2]);
        assertEquals(2, HorseRacing_N60.state);
    }

    @Test
    public void instructionsAndAboutTurnPagesAndGoBack() {
        GreyhoundMenuCanvas menu = Phone.toMainMenu(false).menuCanvas;
        Phone.select(1);
        assertEquals(21, HorseRacing_N60.state);
        assertEquals(1, menu.page);
        Phone.press(-2);
        Phone.frames(1);
        assertEquals(2, menu.page);
        // past the last page the page stays on it
        Phone.press(-2);
        Phone.frames(1);
        assertEquals(2, menu.page);
        // Up turns back a page; '5' then returns to the main menu.
        Phone.press(-1);
        Phone.frames(1);
        assertEquals(1, menu.page);
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
        // About, item 5, has a single page.
        Phone.select(5);
        assertEquals(25, HorseRacing_N60.state);
        assertEquals(1, menu.pageCount);
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
    }

    @Test
    public void topScoreListsFiveAndGoesBack() {
        GreyhoundMenuCanvas menu = Phone.toMainMenu(false).menuCanvas;
        Phone.select(3);
        assertEquals(23, HorseRacing_N60.state);
        assertEquals(0, menu.subState);
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
    }

    @Test
    public void exitSavesTheBalanceAndHistoryForTheNextStart() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        // Stakes 30 on dog 2, then '#' starts the race and finishRace runs it to the end.
        bet(race, 2, 30);
        Phone.press('#');
        Phone.finishRace();
        int balance = race.balance;
        int winner = race.rankOrder[0];
        int wins = race.wins[winner];
        // Save, No, then Back on the submit form leads to the main menu
        Phone.press('*');
        Phone.frames(1);
        Phone.press('#');
        Phone.command(midlet.submitForm, midlet.submitForm.backCommand);
        assertEquals(2, HorseRacing_N60.state);
        Phone.select(6);
        // Exit, item 6, ends the MIDlet, so the bridge no longer reports this instance.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        midlet = Phone.toMainMenu(true);
        assertEquals(balance, midlet.menuCanvas.savedBalance);
        assertEquals(wins, midlet.raceCanvas.wins[winner]);
        // raceCount 1 shows the finished race came back from storage, and Start Game below loads
        // the saved balance into the race canvas.
        assertEquals(1, midlet.raceCanvas.raceCount);
        Phone.select(0);
        assertEquals(balance, midlet.raceCanvas.balance);
    }

    @Test
    public void startGameSingleplayerOpensTheBettingTableWithFreshOdds() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        // Start Game opens state 3. One step down and '5' reach state 20, still on the menu
        // canvas, and a further '5' hands the display to the race canvas.
        Phone.select(0);
        assertEquals(3, HorseRacing_N60.state);
        Phone.press('8');
        Phone.press('5');
        Phone.frames(1);
        assertEquals(20, HorseRacing_N60.state);
        assertSame(midlet.menuCanvas, Phone.current());
        Phone.press('5');
        RaceCanvas race = midlet.raceCanvas;
        assertSame(race, Phone.current());
        assertEquals(2, race.screenState);
        assertEquals(1, race.infoTimer);
        // A new table starts at 500. Each dog's odds text is built from its numerator and
        // denominator, and its speedTable1 entry lies in 2..5.
        assertEquals(500, race.balance);
        for (int i = 0; i < 6; i++) {
            assertEquals(race.oddsNumerators[i] + "/" + race.oddsDenominators[i], race.oddsText[i]);
            assertTrue(race.speedTable1[i] >= 2 && race.speedTable1[i] <= 5);
        }
    }

    @Test
    public void bettingTableEditsStakesAndOpensItsDialogs() {
        Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        // '2' from dog 0 goes to dog 5 and '8' comes back to 0, so the selection wraps over six
        // dogs.
        Phone.press('2');
        assertEquals(5, race.selectedIndex);
        Phone.press('8');
        assertEquals(0, race.selectedIndex);
        // With nothing staked, '#' shows the minimum-bet dialog rather than starting a race, and
        // '5' closes it.
        Phone.press('#');
        assertEquals(1, race.minBetShown);
        Phone.press('5');
        assertEquals(0, race.minBetShown);
        Phone.press('5');
        assertTrue(race.editMode);
        // In edit mode each '2' moves 10 from balance to stake and '8' moves it back. Two up and
        // one down leave 10 staked and 490 in hand.
        Phone.press('2');
        Phone.press('2');
        Phone.press('8');
        assertEquals(490, race.balance);
        assertEquals(10, race.winStakes[0]);
        // '#' while editing shows the affirm dialog. The first '5' closes it and editing goes on;
        // the second '5' leaves edit mode and totals the stakes.
        Phone.press('#');
        assertEquals(1, race.affirmShown);
        Phone.press('5');
        assertEquals(0, race.affirmShown);
        assertTrue(race.editMode);
        Phone.press('5');
        assertFalse(race.editMode);
        assertEquals(10, race.totalStake);
        // The return is the stake times the odds in integer division, plus the stake: odds of 5/2
        // would give 5*10/2+10 = 35.
        int expected = race.oddsNumerators[0] * 10 / race.oddsDenominators[0] + 10;
        assertEquals(expected, race.winReturns[0]);
        assertEquals(expected, race.maxReturn);
        // '0' opens the info dialog, and after a frame a second '0' closes it.
        Phone.press('0');
        assertEquals(1, race.infoShown);
        Phone.frames(1);
        Phone.press('0');
        assertEquals(0, race.infoShown);
    }

    @Test
    public void raceRunsToTheResultCreditsTheWinnerAndSavesTheHistory() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        bet(race, 3, 20);
        Phone.press('#');
        assertEquals(0, race.screenState);
        // Once raceUntil(1) returns, countdownStep reads 4.
        Phone.raceUntil(1);
        assertEquals(4, race.countdownStep);
        Phone.raceUntil(2);
        // Each '5' steps the result screens. Phase 3 shows the order, and phase 4 pays out 480
        // (500 less the 20 staked) plus whatever winReturns holds for the dog ranked first.
        Phone.press('5');
        assertEquals(3, race.phase);
        int winnings = race.winReturns[race.rankOrder[0]];
        Phone.press('5');
        assertEquals(4, race.phase);
        assertEquals(480 + winnings, race.balance);
        int winner = race.rankOrder[0];
        Phone.press('5');
        assertEquals(2, race.screenState);
        assertEquals(0, race.totalStake);
        assertEquals(1, race.raceCount);
        assertEquals(1, race.wins[winner]);
        // The history held in memory must equal what HistoryStore.load reads back, so the race was
        // stored as well as counted.
        assertTrue(midlet.historyData.endsWith("$::::::lv1"));
        assertEquals(midlet.historyData, HistoryStore.load());
    }

    @Test
    public void pauseKeyAndPauseMenu() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        bet(race, 0, 10);
        Phone.press('#');
        Phone.raceUntil(1);
        // While paused, frames pass without moving frameCounter.
        Phone.press('#');
        assertTrue(race.paused);
        int frame = race.frameCounter;
        Phone.frames(5);
        assertEquals(frame, race.frameCounter);
        Phone.press('#');
        assertFalse(race.paused);
        // * opens the pause menu; Continue returns to the same race
        Phone.press('*');
        Phone.frames(1);
        assertEquals(100, HorseRacing_N60.state);
        Phone.press('5');
        Phone.frames(1);
        assertSame(race, Phone.current());
        assertEquals(1, race.phase);
        // Main Menu, whose first item now continues the race
        Phone.press('*');
        Phone.frames(1);
        // Two steps down pick the third pause item, which leaves for the main menu at state 2.
        Phone.press('8');
        Phone.press('8');
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
        assertEquals("Continue", midlet.menuCanvas.mainMenuItems[0]);
        Phone.select(0);
        assertSame(race, Phone.current());
        // New Game: $500 and the instructions again
        Phone.press('*');
        Phone.frames(1);
        // After '2' the pause selection is 1, New Game. It resets balance and stake and reopens
        // state 20, as Start Game does.
        Phone.press('2');
        assertEquals(1, midlet.menuCanvas.pauseSelection);
        Phone.press('5');
        Phone.frames(1);
        assertEquals(20, HorseRacing_N60.state);
        assertSame(midlet.menuCanvas, Phone.current());
        assertEquals(500, race.balance);
        assertEquals(0, race.totalStake);
    }

    @Test
    public void saveAsksToSubmitAndNoOpensTheFormOnlyForAListedScore() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        GreyhoundMenuCanvas menu = midlet.menuCanvas;
        // The fifth-best score is 550, so a balance of 500 only ranks sixth. No goes back to the
        // menu, though the local sixth entry now reads 500.
        menu.parseScores("a@900/b*800~c^700(d)600!e#550%f&0");
        Phone.toBettingTable();
        Phone.press('*');
        Phone.frames(1);
        assertEquals(13, HorseRacing_N60.state);
        Phone.press('#');
        assertEquals(2, HorseRacing_N60.state);
        assertSame(menu, Phone.current());
        assertEquals(500, menu.topScores[5]);
        // With the fifth score at 500, the same balance ties into the top five, so No opens the
        // submit form.
        menu.parseScores("a@900/b*800~c^700(d)600!e#500%f&0");
        Phone.select(0);
        Phone.press('*');
        Phone.frames(1);
        Phone.press('#');
        assertSame(midlet.submitForm, Phone.current());
        Phone.command(midlet.submitForm, midlet.submitForm.backCommand);
        Phone.select(0);
        Phone.press('*');
        Phone.frames(1);
        // Answering '*' to the save question opens the form directly.
        Phone.press('*');
        assertSame(midlet.submitForm, Phone.current());
    }

    @Test
    public void runningOutOfMoneyReturnsToTheMainMenu() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        // Each pass opens editing and stakes the whole balance on the selected dog, then starts
        // the race and runs it to the end. The loop stops once screenState leaves 2 or 40 races
        // have run. The menu then offers Start Game again with modeChoice 0.
        for (int races = 0; races < 40 && race.screenState == 2; races++) {
            Phone.press('5');
            while (race.balance > 0) {
                Phone.press('2');
            }
            Phone.press('5');
            Phone.press('#');
            Phone.finishRace();
            Phone.frames(1);
        }
        assertEquals(2, HorseRacing_N60.state);
        assertSame(midlet.menuCanvas, Phone.current());
        assertEquals("Start Game", midlet.menuCanvas.mainMenuItems[0]);
        assertEquals(0, midlet.menuCanvas.modeChoice);
    }

    /** Moves the selection to the dog and stakes the amount on it. */
    static void bet(RaceCanvas race, int dog, int stake) {
        // dog must be 0..5, or no selectedIndex ever matches and the loop never ends.
        while (race.selectedIndex != dog) {
            Phone.press('8');
        }
        Phone.press('5');
        // One '2' per started 10: a stake of 25 gives three presses, so 30 is staked.
        for (int i = 0; i < stake; i += 10) {
            Phone.press('2');
        }
        Phone.press('5');
    }
}
