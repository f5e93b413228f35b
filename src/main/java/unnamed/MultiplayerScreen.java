package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks the player's name, which goes with every request so the server can tell the players
 * apart. It is shown twice: before the instructions (multiplayerMode 0) and after them (1), when
 * OK starts the first online race.
 */
final class MultiplayerScreen extends Form implements CommandListener {
    HorseRacing_N60 midlet;
    TextField nameField = new TextField("Your name", "", 12, TextField.ANY);
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);

    MultiplayerScreen(final HorseRacing_N60 midlet) {
        super("Multiplayer");
        this.midlet = midlet;
        this.append(this.nameField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            HorseRacing_N60.state = 2;
            this.midlet.display.setCurrent(this.midlet.menuCanvas);
            return;
        }
        this.midlet.onlineScreen.params.put("Name", this.nameField.getString());
        if (this.midlet.multiplayerMode == 0) {
            HorseRacing_N60.state = 20;
            this.midlet.display.setCurrent(this.midlet.menuCanvas);
            return;
        }
        // the first online race, from a clean race state
        final RaceCanvas race = this.midlet.raceCanvas;
        race.resetRace();
        this.midlet.requestType = 3;
        race.rollOdds();
        race.randomizeRace();
    }
}
