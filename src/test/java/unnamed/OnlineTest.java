/*
 * Drives the MIDlet's network paths against the server at the client's address. One test plays a
 * multiplayer game, with a second player posting straight to the server. Another points the client
 * at a port with nothing on it. The last hands OnlineScreen.parse a built reply. The waits poll
 * and flush the UI queue, because replies land on the client's thread and reach the screen through
 * callSerially.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The network jobs through the MIDlet, against the stand-in server of stubs/server, which
 * .ci/run starts at the JAD's address.
 */
public class OnlineTest {
    @Test
    public void multiplayerRacesOnlineAgainstAnotherPlayerUntilOutOfMoney() throws Exception {
        final HorseRacing_N60 midlet = Phone.toMainMenu(false);
        final RaceCanvas race = midlet.raceCanvas;
        Phone.select(0);
        Phone.press('5');
        assertSame(midlet.multiplayerScreen, Phone.current());
        // The first OK, with multiplayerMode 0, stores "p1" in the shared params as Name and moves
        // the menu to state 20.
        name(midlet.multiplayerScreen.nameField, "p1");
        Phone.command(midlet.multiplayerScreen, midlet.multiplayerScreen.okCommand);
        Phone.frames(1);
        assertEquals(20, HorseRacing_N60.state);
        Phone.press('5');
        assertSame(midlet.multiplayerScreen, Phone.current());
        // With multiplayerMode 1, this OK resets the race, sets requestType 3 and sends it. The
        // reply makes OnlineScreen show the race canvas at screenState 2.
        Phone.command(midlet.multiplayerScreen, midlet.multiplayerScreen.okCommand);
        Phone.waitFor(race);
        assertEquals(2, race.screenState);
        // parse slices the reply into 50-digit sequences, so the first 50 characters are lane
        // one's.
        assertEquals(midlet.onlineScreen.response.substring(0, 50), race.sequence1);
        // the other player bets 30 on dog 2 in the same round
        post(2, "Name=p2&Data=" + midlet.onlineScreen.response + "0n30o0p0q0r0s");
        // The '#' bet sends request type 2. Its reply carries p2's stakes after the race data, so
        // parse fills opponentStakes and screenState 1 shows them.
        SinglePlayerTest.bet(race, 0, 20);
        Phone.press('#');
        Phone.waitFor(race);
        assertEquals(1, race.screenState);
        assertEquals(30, race.opponentStakes[1]);
        // Polls for up to about five seconds until the three-second timer task sets screenState
        // back to 0.
        for (int i = 0; i < 100 && race.screenState != 0; i++) {
            Thread.sleep(50);
        }
        Phone.raceUntil(2);
        Phone.press('5');
        Phone.press('5');
        Phone.frames(1);
        assertEquals(30, race.opponentStake);
        // After the result, 5 sends the race-over request. OnlineScreen's case 0 then sets
        // requestType 3 and asks for the next race, shown at screenState 2 with p2's stake gone.
        Phone.press('5');
        assertSame(midlet.onlineScreen, Phone.current());
        Phone.waitFor(race);
        assertEquals(3, midlet.requestType);
        assertEquals(2, race.screenState);
        assertEquals(0, race.opponentStakes[1]);
        // Each round raises the stake until the balance is 0, so the loop ends once the money runs
        // out or after 30 races.
        for (int races = 0; races < 30 && race.balance > 0; races++) {
            Phone.press('5');
            while (race.balance > 0) {
                Phone.press('2');
            }
            Phone.press('5');
            Phone.press('#');
            Phone.waitFor(race);
            for (int i = 0; i < 100 && race.screenState != 0; i++) {
                Thread.sleep(50);
            }
            Phone.finishRace();
            Phone.waitFor(race);
        }
        Phone.waitFor(midlet.menuCanvas);
        Phone.frames(1);
        assertEquals(2, HorseRacing_N60.state);
        assertEquals(0, midlet.menuCanvas.modeChoice);
        assertEquals(null, midlet.onlineScreen.response);
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndBackLeadsToTheMainMenu() throws Exception {
        HorseRacing_N60 midlet = Phone.toMainMenu(false);
        // With nothing listening on port 1, the connection fails in GameClient.run, which reports
        // it through failed().
        midlet.onlineScreen.client.address = "http://localhost:1/game";
        Phone.select(4);
        Phone.press('*');
        Phone.command(midlet.scorecardForm, midlet.scorecardForm.okCommand);
        assertSame(midlet.onlineScreen, Phone.current());
        // The failure text is written on the client's thread, so this polls for up to about five
        // seconds.
        for (int i = 0; i < 100 && !text(midlet.onlineScreen).startsWith("No answer"); i++) {
            Thread.sleep(50);
            Phone.flush();
        }
        assertTrue(text(midlet.onlineScreen).startsWith("No answer from the server"));
        Phone.command(midlet.onlineScreen, midlet.onlineScreen.backCommand);
        assertEquals(2, HorseRacing_N60.state);
        assertSame(midlet.menuCanvas, Phone.current());
    }

    @Test
    public void aReplyCarriesSpeedsOddsAndStakes() {
        final HorseRacing_N60 midlet = Phone.toMainMenu(false);
        final StringBuffer data = new StringBuffer();
        // Each digit is 2 + (lane + i) % 4, a speed from 2 to 5. For example, lane 1 at index 2
        // gives 2 + 3 = 5, and lane 5 at index 48 gives 2 + (53 % 4) = 3.
        for (int lane = 0; lane < 6; lane++) {
            for (int i = 0; i < 50; i++) {
                data.append(2 + (lane + i) % 4);
            }
        }
        // field reads from index 300 up to the next tag letter, so "c14d" gives 14 and "e17f" with
        // "i2j" gives 17 and 5. "m0" ends the last denominator and starts the stakes, which run to
        // "s".
        data.append("a2b3c14d9e17f3g1h2i1j2k5l2m0n20o0p0q0r110s");
        Phone.onUi(new Runnable() {
            public void run() {
                midlet.onlineScreen.parse(data.toString());
            }
        });
        RaceCanvas race = midlet.raceCanvas;
        assertEquals(5, race.speedTable2[2]);
        assertEquals(3, race.speedTable6[48]);
        assertEquals(data.substring(250, 300), race.sequence6);
        assertEquals("14/1", race.oddsText[2]);
        assertEquals("17/5", race.oddsText[4]);
        assertEquals(20, race.opponentStakes[1]);
        assertEquals(110, race.opponentStakes[5]);
        // a reply cut short fails like a request that got none
        midlet.requestType = 3;
        // With requestType 3 the reply goes to parse, and charAt past index 3 throws. run catches
        // that and calls failed().
        midlet.onlineScreen.received("2345");
        Phone.flush();
        assertTrue(text(midlet.onlineScreen).startsWith("No answer from the server"));
    }

    static String text(javax.microedition.lcdui.Form form) {
        // the client's thread may be between clearing the form and filling it
        return form.size() == 0 ? "" : ((StringItem) form.get(0)).getText();
    }

    static void name(final javax.microedition.lcdui.TextField field, final String name) {
        Phone.onUi(new Runnable() {
            public void run() {
                field.setString(name);
            }
        });
    }

    /** A request of another player, straight to the server. */
    static String post(int type, String body) throws Exception {
        // Builds the same address shape as buildAddress, but with the caller's type. setDoOutput
        // makes HttpURLConnection send the body as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(Phone.midlet.onlineScreen.client.address + "?type=" + type).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        StringBuilder reply = new StringBuilder();
        try (InputStream in = connection.getInputStream()) {
            for (int c = in.read(); c != -1; c = in.read()) {
                reply.append((char) c);
            }
        }
        return reply.toString();
    }
}
