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
        Phone.press(-1);
        assertEquals(6, menu.mainSelection);
        Phone.press(-2);
        assertEquals(0, menu.mainSelection);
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
        Phone.press(-1);
        Phone.frames(1);
        assertEquals(1, menu.page);
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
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
        bet(race, 2, 30);
        Phone.press('#');
        Phone.raceUntil(2);
        Phone.press('5');
        Phone.press('5');
        Phone.press('5');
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
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        midlet = Phone.toMainMenu(true);
        assertEquals(balance, midlet.menuCanvas.spareCounter);
        assertEquals(wins, midlet.raceCanvas.wins[winner]);
        assertEquals(1, midlet.raceCanvas.raceCount);
        Phone.select(0);
        assertEquals(balance, midlet.raceCanvas.balance);
    }

    /** Moves the selection to the dog and stakes the amount on it. */
    static void bet(RaceCanvas race, int dog, int stake) {
        while (race.selectedIndex != dog) {
            Phone.press('8');
        }
        Phone.press('5');
        for (int i = 0; i < stake; i += 10) {
            Phone.press('2');
        }
        Phone.press('5');
    }
}
