package unnamed;
import org.junit.Test;
public class ScratchTest {
    @Test
    public void race() {
        Phone.toMainMenu(false);
        RaceCanvas race = Phone.toBettingTable();
        SinglePlayerTest.bet(race, 2, 30);
        Phone.press('#');
        int n = 0;
        while (race.phase != 2 && n < 3000) { Phone.frames(1); n++;
          if (n % 20 == 0 || race.phase == 2) System.out.println("SCR n=" + n + " phase=" + race.phase + " scroll=" + race.scrollX + " idx=" + race.tableIndex + " pos=" + java.util.Arrays.toString(race.horsePos) + " line=" + (2560 + race.scrollX));
        }
        System.out.println("SCR rank=" + java.util.Arrays.toString(race.rankOrder));
    }
}
