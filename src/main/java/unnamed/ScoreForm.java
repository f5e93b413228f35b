/*
 * Builds one of three forms that start a server request. A requestType of 1 shows only a question,
 * and any other type shows a name field. OK puts the form's type into midlet.requestType and sends
 * the shared params through the online screen's client. Back returns to the main menu, state 2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The Global Scorecard, submit and game-over forms. requestType 1 fetches the score table; 4
 * submits a name with the balance. The reply shows on the TOP 5 screen.
 */
final class ScoreForm extends Form implements CommandListener {
    HorseRacing_N60 midlet;
    int requestType;
    TextField nameField = new TextField("Your name", "", 12, TextField.ANY);
    Command okCommand = new Command("OK", Command.OK, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);

    ScoreForm(final HorseRacing_N60 midlet, final String title, final int requestType) {
        super(title);
        this.midlet = midlet;
        this.requestType = requestType;
        if (requestType == 1) {
            this.append("Fetch the scores of players all round the globe?");
        }
        else {
            this.append(this.nameField);
        }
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
        final OnlineScreen online = this.midlet.onlineScreen;
        // This is set before send because buildAddress puts midlet.requestType in the query, and
        // OnlineScreen.run picks its reply handling by it once the answer arrives.
        this.midlet.requestType = this.requestType;
        if (this.requestType == 4) {
            // The params table is shared, so entries put earlier, such as the multiplayer name,
            // also go with this request.
            online.params.put("Name", this.nameField.getString());
            online.params.put("Score", String.valueOf(this.midlet.raceCanvas.balance));
        }
        online.client.send(online.params, online.client.buildAddress(online.client.address));
        this.midlet.display.setCurrent(online);
    }
}
