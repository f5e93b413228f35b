/*
 * Checks the single-player rules through the running MIDlet. The rules are stake returns, ranking
 * ties, finish detection, odds ranges, history parsing and the balance carried into a new game.
 * Race fields are set inside Phone.onUi so the event thread sees them before the next paint or
 * key.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the single-player jobs rest on, through the running MIDlet. */
public class RulesTest {
    @Test
    public void returnsDropTheFractionAndTheMaximumIsTheLargestSingleReturn() {
        Phone.toMainMenu(false);
        final RaceCanvas race = Phone.toBettingTable();
        Phone.onUi(new Runnable() {
            public void run() {
                // Fixed odds of 13/4 and 7/2 give exact returns to check.
                race.oddsNumerators[0] = 13;
                race.oddsDenominators[0] = 4;
                race.oddsNumerators[1] = 7;
                race.oddsDenominators[1] = 2;
            }
        });
        SinglePlayerTest.bet(race, 0, 10);
        // 10 at 13/4 is 32.5, dropped to 32, plus the stake of 10 gives 42.
        assertEquals(42, race.winReturns[0]);
        SinglePlayerTest.bet(race, 1, 20);
        // 20 at 7/2 is 70, plus the stake of 20 gives 90. The total stake of 30 leaves 500 - 30 =
        // 470.
        assertEquals(90, race.winReturns[1]);
        assertEquals(90, race.maxReturn);
        assertEquals(30, race.totalStake);
        assertEquals(470, race.balance);
        // a stake taken back to 0 returns nothing, and Down stops at 0
        Phone.press('5');
        Phone.press('8');
        Phone.press('8');
        Phone.press('8');
        Phone.press('5');
        assertEquals(0, race.winStakes[1]);
        assertEquals(0, race.winReturns[1]);
        // With dog two's stake back at 0, the maximum falls to dog one's 42 and the 20 returns to
        // the balance, giving 490.
        assertEquals(42, race.maxReturn);
        assertEquals(490, race.balance);
    }

    @Test
    public void rankingsBreakTiesByLane() {
        final RaceCanvas race = runningRace();
        Phone.onUi(new Runnable() {
            public void run() {
                race.horsePos = new int[] { 50, 50, 10, 10, 30, 20 };
                // Setting finishDetected makes the next frame rank the dogs by horsePos and add to
                // the tallies. That gives a win for lane one and a second for lane two.
                race.finishDetected = true;
            }
        });
        Phone.frames(1);
        assertEquals(2, race.phase);
        // the lead tie goes to the lower lane, the tie for last to the higher one
        assertArrayEquals(new int[] { 0, 1, 4, 5, 2, 3 }, race.rankOrder);
        assertEquals(1, race.wins[0]);
        assertEquals(1, race.seconds[1]);
        assertEquals(1, race.raceCount);
    }

    @Test
    public void anyLaneOverTheLineEndsTheRaceAndLaneOneCanBeLast() {
        final RaceCanvas race = runningRace();
        Phone.onUi(new Runnable() {
            public void run() {
                // the line at 2560 + scrollX = 140: only lane two has reached it
                race.scrollX = -2420;
                race.horsePos = new int[] { 10, 130, 90, 70, 50, 30 };
            }
        });
        // The first frame only detects the finish, and the second ranks. Positions 130, 90, 70,
        // 50, 30 and 10 put lane one last.
        Phone.frames(1);
        assertTrue(race.finishDetected);
        Phone.frames(1);
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 0 }, race.rankOrder);
    }

    /** A single-player race with $10 on the first dog, past its countdown. */
    private static RaceCanvas runningRace() {
        Phone.toMainMenu(false);
        final RaceCanvas race = Phone.toBettingTable();
        SinglePlayerTest.bet(race, 0, 10);
        Phone.press('#');
        Phone.raceUntil(1);
        return race;
    }

    @Test
    public void oddsStayInTheirRangesAndTheSixthDogCopiesAnother() {
        final RaceCanvas race = Phone.toMainMenu(false).raceCanvas;
        // Odds are random, so 300 rolls are checked, each run on the UI thread like a real roll.
        for (int roll = 0; roll < 300; roll++) {
            Phone.onUi(new Runnable() {
                public void run() {
                    race.rollOdds();
                }
            });
            int[] n = race.oddsNumerators;
            int[] d = race.oddsDenominators;
            assertTrue(n[0] >= 2 && n[0] <= 4 && d[0] == 1);
            assertTrue((n[1] == 3 || n[1] == 4 || n[1] == 5 || n[1] == 7) && d[1] == 2);
            assertTrue(n[2] >= 2 && n[2] <= 20 && d[2] == 1);
            assertTrue(n[3] >= 3 && n[3] <= 19 && n[3] % 2 == 1 && d[3] == 2);
            if (d[4] == 4) {
                assertTrue(n[4] == 6 || n[4] == 7 || (n[4] >= 9 && n[4] % 2 == 1 && n[4] <= 19));
            } else {
                assertEquals(5, d[4]);
                assertTrue(n[4] >= 6 && n[4] <= 19 && n[4] != 10 && n[4] != 15);
            }
            // The sixth dog's odds must equal the pair of at least one of the first five dogs.
            boolean copied = false;
            for (int lane = 0; lane < 5; lane++) {
                copied |= n[lane] == n[5] && d[lane] == d[5];
            }
            assertTrue(copied);
            assertEquals(n[5] + "/" + d[5], race.oddsText[5]);
        }
    }

    @Test
    public void historyStringParsesAndAFaultyFieldKeepsTheRest() {
        final RaceCanvas race = Phone.toMainMenu(false).raceCanvas;
        // The numbers alternate between seconds and wins for each dog, in lane order, and the
        // number after "lv" is the race count.
        race.parseHistory("1@2/3*4~5^6(7)8!9#10%11&12$::::::lv13");
        assertArrayEquals(new int[] { 1, 3, 5, 7, 9, 11 }, race.seconds);
        assertArrayEquals(new int[] { 2, 4, 6, 8, 10, 12 }, race.wins);
        assertEquals(13, race.raceCount);
        // "x" is not a number. Fields read before it take effect, giving seconds 7 and wins 8 for
        // dog one. The fields after it keep their earlier values: seconds[1] stays 3 and raceCount
        // stays 13, not this string's 0.
        race.parseHistory("7@8/x*0~0^0(0)0!0#0%0&0$::::::lv0");
        assertEquals(7, race.seconds[0]);
        assertEquals(8, race.wins[0]);
        assertEquals(3, race.seconds[1]);
        assertEquals(13, race.raceCount);
    }

    @Test
    public void savedBalanceCarriesOverWithAFloorOnlyForSingleplayer() {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        midlet.menuCanvas.savedBalance = 5;
        Phone.select(0);
        // A saved balance of 5 still starts a single-player game at 500.
        assertEquals(500, midlet.raceCanvas.balance);
        midlet.raceCanvas.balance = 0;
        // With the balance at 0, 5 leads to the multiplayer screen with modeChoice 1. The saved 5
        // is used there with no floor.
        Phone.press('5');
        assertEquals(5, midlet.raceCanvas.balance);
        assertEquals(1, midlet.menuCanvas.modeChoice);
        assertEquals(midlet.multiplayerScreen, Phone.current());
    }
}
