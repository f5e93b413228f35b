/*
 * Checks the MIDlet's online score paths: submitting from the betting table and from the game-over
 * form, fetching the Global Scorecard, and parsing the score table text. Each test starts at the
 * main menu and drives the MIDlet with Phone key presses and form commands. After a request it
 * waits for the menu canvas to return, then checks the static state and the menu canvas's score
 * arrays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Submitting scores and the Global Scorecard, against the stand-in server. */
public class ScoresTest {
    @Test
    public void submittedScoreShowsOnTheTopFive() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        // The balance set here is what gets submitted, so the first entry of the reply can be
        // matched against 123457.
        midlet.raceCanvas.balance = 123457;
        Phone.press('*');
        Phone.frames(1);
        Phone.press('*');
        assertSame(midlet.submitForm, Phone.current());
        OnlineTest.name(midlet.submitForm.nameField, "Ace Player");
        Phone.command(midlet.submitForm, midlet.submitForm.okCommand);
        Phone.waitFor(midlet.menuCanvas);
        // Submitting ends on state 23, the same state the main menu's Top Score item opens.
        assertEquals(23, HorseRacing_N60.state);
        assertEquals("Ace Player", midlet.menuCanvas.topNames[0]);
        assertEquals(123457, midlet.menuCanvas.topScores[0]);
        // The rank after "$" in the reply lands in scoreMessage; it is 1 because 123457 beats
        // every score on the table.
        assertEquals("1", midlet.scoreMessage);
        Phone.press('5');
        assertEquals(2, HorseRacing_N60.state);
        // Leaving the table with '5' keeps the same race canvas object, so the betting session
        // outlives the submission.
        assertSame(race, midlet.raceCanvas);
    }

    @Test
    public void globalScorecardFetchesTheTableAndBackReturns() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        Phone.select(4);
        assertEquals(24, HorseRacing_N60.state);
        Phone.press('#');
        assertEquals(2, HorseRacing_N60.state);
        Phone.select(4);
        Phone.press('*');
        assertSame(midlet.scorecardForm, Phone.current());
        // This form asks for type 1, the table alone, with nothing submitted.
        assertEquals(1, midlet.scorecardForm.requestType);
        Phone.command(midlet.scorecardForm, midlet.scorecardForm.okCommand);
        Phone.waitFor(midlet.menuCanvas);
        Phone.frames(1);
        assertEquals(23, HorseRacing_N60.state);
        assertEquals(0, midlet.menuCanvas.subState);
    }

    @Test
    public void gameOverFormSubmitsLikeTheSubmitForm() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        // no present code leads to state 16; it is set here as the game would
        HorseRacing_N60.state = 16;
        Phone.frames(1);
        assertEquals(11, HorseRacing_N60.state);
        assertEquals("Play Again", midlet.menuCanvas.mainMenuItems[0]);
        Phone.press('*');
        assertSame(midlet.gameOverForm, Phone.current());
        OnlineTest.name(midlet.gameOverForm.nameField, "over");
        Phone.command(midlet.gameOverForm, midlet.gameOverForm.okCommand);
        Phone.waitFor(midlet.menuCanvas);
        assertEquals(23, HorseRacing_N60.state);
    }

    @Test
    public void scoreTableParsesWithAndWithoutAMessage() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        GreyhoundMenuCanvas menu = midlet.menuCanvas;
        // Names and scores alternate, each pair split by the next separator in a fixed order. With
        // no "$" part, only the two arrays change.
        menu.parseScores("a@60/b*50~c^40(d)30!e#20%f&10");
        assertArrayEquals(new String[] { "a", "b", "c", "d", "e", "f" }, menu.topNames);
        assertArrayEquals(new int[] { 60, 50, 40, 30, 20, 10 }, menu.topScores);
        // A trailing "$3" puts the rank text into scoreMessage, while the six pairs before it
        // still parse as usual.
        menu.parseScores("g@9/h*8~i^7(j)6!k#5%l&4$3");
        assertArrayEquals(new int[] { 9, 8, 7, 6, 5, 4 }, menu.topScores);
        assertEquals("l", menu.topNames[5]);
        assertEquals("3", midlet.scoreMessage);
    }
}
