/*
 * Runs the game's menu screens on one full-screen canvas, where both painting and key handling
 * branch on the shared static HorseRacing_N60.state. advanceFrame steps a tick counter and
 * requests a repaint. paint then either draws the screen for the current state or, for states 15
 * to 19, resets the race canvas, relabels the first menu item and jumps to a new state. keyPressed
 * moves selections or text pages and passes confirm presses to selectOption. selectOption maps
 * state and selection to the next state, sets up the starting balance, or hands the display to the
 * race canvas, a form or the multiplayer screen. parseScores fills the arrays that the top-score
 * screen draws.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so the soft keys reach keyPressed; paint blanks a fixed 250 by 250 area in
 * black before drawing any state.
 */
final class GreyhoundMenuCanvas extends FullCanvas
{
    /**
     * Supplies the font, screen size, display, race canvas, forms, music player and multiplayer
     * flag that every screen here uses.
     */
    HorseRacing_N60 midlet;
    Image loadingImage;
    Image introImage;
    Image menuImage;
    Image buttonsImage;
    Image pointerImage;
    Image betImage;
    Image titleImage;
    // the OK button of the race canvas's dialogs
    Image okImage;
    /**
     * Counts 0 to 100 and wraps; within this class only advanceFrame touches it.
     */
    int tick;
    /**
     * Index 0 to 6 into mainMenuItems; it wraps at both ends, and paint scrolls the list once it
     * reaches 6.
     */
    int mainSelection;
    /**
     * Six name and score slots filled by parseScores; the table in state 23 shows only slots 0 to
     * 4, and '#' in state 13 overwrites slot 5 with the current balance.
     */
    String[] topNames = { "A", "B", "C", "D", "E", "F" };
    int[] topScores = { 0, 0, 0, 0, 0, 0 };
    /**
     * selectOption branches on the text of entry 0 ("Start Game", "Play Again" or "Continue") and
     * of entry 2 (sound label), so these strings must match exactly; the other indices map to
     * states mainSelection + 20.
     */
    String[] mainMenuItems = { "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Tidewave", "Exit" };
    /**
     * Order must match cases 0 to 3 of the pause branch in selectOption.
     */
    String[] pauseMenuItems = { "Continue", "New Game", "Main Menu", "Exit" };
    /**
     * Index 0 (Multiplayer) sets modeChoice to 1 and index 1 (Singleplayer) sets it to 0, so the
     * two values run opposite to the list order.
     */
    String[] modeItems = { "Multiplayer", "Singleplayer" };
    int modeSelection;
    /**
     * Rebuilt on every paint of a text screen, then handed to drawTextPage.
     */
    String[] textLines;
    /**
     * Width in pixels of the red loading bar; it grows 5 per paint and is reset at 120, which
     * still fits in a byte.
     */
    byte loadProgress;
    int savedBalance;
    /**
     * Written as 2 before the race canvas is shown and as 0 by the transition states; state 23
     * draws its table only while it is 0.
     */
    int subState;
    /**
     * One-based page of the current text screen; keys move it freely and drawTextPage clamps it
     * into 1..pageCount on the next paint.
     */
    int page;
    int pageCount;
    /**
     * When true, state 20 skips its intro text and hands the display straight to the race canvas.
     */
    boolean gameInProgress;
    int pauseSelection;
    /**
     * 0 starts a local race from state 20, 1 opens the multiplayer screen.
     */
    int modeChoice;
    /**
     * While true, up, down and select keys are ignored; the star and pound keys are not checked
     * against it.
     */
    boolean inputLocked;
    /**
     * Set when star opens a form in state 11 or 13, cleared when pound is pressed in state 13.
     */
    boolean confirmPending;
    
    public GreyhoundMenuCanvas(final HorseRacing_N60 midlet) {
        super();
        this.midlet = midlet;
        // Any failed load ends the block, so every image after it stays null.
        try {
            this.menuImage = Image.createImage("/menu.png");
            this.introImage = Image.createImage("/intro.png");
            this.loadingImage = Image.createImage("/loading.gif");
            this.buttonsImage = Image.createImage("/btns2.png");
            this.okImage = Image.createImage("/mb.png");
            Image.createImage("/arrowu.png");
            Image.createImage("/arrowd.png");
            this.pointerImage = Image.createImage("/p.png");
            this.titleImage = Image.createImage("/title.png");
            this.betImage = Image.createImage("/bet.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shared first step of the transition states 15 to 19; it asks the race canvas to unload its
     * images.
     */
    private void resetGame() {
        this.midlet.raceCanvas.unloadImages();
    }
    
    /**
     * Some states act as well as draw (advance the loading bar, switch display, quit), so each
     * repaint can move the state machine forward.
     */
    public final void paint(final Graphics graphics) {
        graphics.setFont(this.midlet.font);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 250, 250);
        switch (HorseRacing_N60.state) {
            // One paint adds 5 pixels, so the 120 pixel bar centred at the bottom fills after 24
            // paints; the counter is then cleared and the intro state 1 begins.
            case 0: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                graphics.drawImage(this.loadingImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2, 3);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(this.midlet.screenWidth / 2 - 60, this.midlet.screenHeight - 20, 120, 10);
                graphics.setColor(255, 0, 0);
                this.loadProgress += 5;
                graphics.fillRect(this.midlet.screenWidth / 2 - 60, this.midlet.screenHeight - 20, this.loadProgress, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(this.midlet.screenWidth / 2 - 60, this.midlet.screenHeight - 20, 120, 10);
                if (this.loadProgress >= 120) {
                    this.loadProgress = 0;
                    HorseRacing_N60.state = 1;
                    return;
                }
                return;
            }
            case 1: {
                try {
                    // Called on every repaint of the intro; any exception is swallowed so drawing
                    // still happens when the player fails.
                    this.midlet.musicPlayer.start();
                }
                catch (Exception ex) {}
                graphics.drawImage(this.introImage, 0, 0, 20);
                graphics.drawImage(this.pointerImage, this.midlet.screenWidth / 2, this.midlet.screenHeight - 10, 17);
                return;
            }
            case 2: {
                try {
                    // Stopped on every repaint of the main menu, with exceptions ignored as on the
                    // intro screen.
                    this.midlet.musicPlayer.stop();
                }
                catch (Exception ex) {}
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                // Six button rows show seven items: while mainSelection is 0 to 5, row i shows
                // item i and the row equal to the selection is highlighted.
                for (int i = 0; i < 6; ++i) {
                    if (this.mainSelection < 6) {
                        if (i == this.mainSelection) {
                            // Anchor 17 is TOP | HCENTER, so buttons are centred; for a 208 pixel
                            // screen row 0 sits at 34 - 8 + 30 = 56 and rows are 25 apart, with
                            // text 7 pixels lower.
                            graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 8 + i * 25 + 30, 17);
                            TextRenderer.drawFontText(graphics, this.mainMenuItems[i], this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 1 + i * 25 + 30, 20, 0, TextRenderer.highlightFont);
                        }
                        else {
                            graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 8 + i * 25 + 30, 17);
                            TextRenderer.drawFontText(graphics, this.mainMenuItems[i], this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 1 + i * 25 + 30, 20, 0, TextRenderer.normalFont);
                        }
                    }
                    else if (i == 5) {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 8 + i * 25 + 30, 17);
                        TextRenderer.drawFontText(graphics, this.mainMenuItems[i + (this.mainSelection - 5)], this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 1 + i * 25 + 30, 20, 0, TextRenderer.highlightFont);
                    }
                    else {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 8 + i * 25 + 30, 17);
                        TextRenderer.drawFontText(graphics, this.mainMenuItems[i + (this.mainSelection - 5)], this.midlet.screenWidth / 2, this.midlet.screenHeight / 6 - 1 + i * 25 + 30, 20, 0, TextRenderer.normalFont);
                    }
                }
                // Markers at the top right and bottom right of the list, drawn with
                // TextRenderer.drawText at anchor 20 (TOP | LEFT).
                TextRenderer.drawText(graphics, "{", this.midlet.screenWidth - 15, this.midlet.screenHeight / 6 - 8 + 30, 20);
                TextRenderer.drawText(graphics, "}", this.midlet.screenWidth - 15, this.midlet.screenHeight - 15, 20);
                return;
            }
            case 3: {
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                // Mode buttons sit 31 pixels apart, starting 28 pixels above the vertical centre.
                for (int j = 0; j < this.modeItems.length; ++j) {
                    if (j == this.modeSelection) {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2 - 8 + j * 31 - 20, 17);
                        TextRenderer.drawFontText(graphics, this.modeItems[j], this.midlet.screenWidth / 2, this.midlet.screenHeight / 2 - 1 + j * 31 - 20, 20, 0, TextRenderer.highlightFont);
                    }
                    else {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2 - 8 + j * 31 - 20, 17);
                        TextRenderer.drawFontText(graphics, this.modeItems[j], this.midlet.screenWidth / 2, this.midlet.screenHeight / 2 - 1 + j * 31 - 20, 20, 0, TextRenderer.normalFont);
                    }
                }
                return;
            }
            // Draws background and pointer only; select in this state moves to 13.
            case 10: {
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                graphics.setColor(255, 0, 0);
                graphics.drawImage(this.pointerImage, this.midlet.screenWidth / 2, this.midlet.screenHeight - 18, 17);
                return;
            }
            case 13: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                graphics.setColor(0, 0, 0);
                // Star (Yes) opens the submit form, pound (No) runs the top-score check in
                // keyPressed.
                this.textLines = new String[] { "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)" };
                this.drawTextPage(graphics, this.textLines, 65, 7);
                TextRenderer.drawText(graphics, "No(#)", this.midlet.screenWidth - 25, this.midlet.screenHeight - 15, 20);
                TextRenderer.drawText(graphics, "Yes(*)", 35, this.midlet.screenHeight - 15, 20);
                return;
            }
            case 20: {
                if (!this.gameInProgress) {
                    this.textLines = new String[] { "Be the Top Dog in", "the sport of Kings,", "by placing your bets", "and competing with other", "punters from around the", "world in this fast paced", "multi-player version", "of Grey Hound racing.", "Study the class the", "current form of each dog", "before you put down", "your virtual money." };
                    graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                    graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                    this.drawTextPage(graphics, this.textLines, 80, 6);
                    graphics.drawImage(this.betImage, this.midlet.screenWidth / 2, this.midlet.screenHeight - 15, 17);
                    return;
                }
                // A running game goes straight to the race canvas, which is how Continue on the
                // pause menu resumes play.
                this.subState = 2;
                this.midlet.display.setCurrent(this.midlet.raceCanvas);
                return;
            }
            case 21: {
                this.textLines = new String[] { "You can choose to play", "Greyhound racing in", "either a multiplayer", "mode or as a single", "player. In each case,", "you start with $ 500", "cash and can place bets", "in $ 10 increments.", "Select and press '0'", "to study the hounds and", "their past performance.", "The odds for winning", "change with each race", "and as with greyhound", "racing, winning", "always a mixture", "skill and luck." };
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                this.drawTextPage(graphics, this.textLines, 70, 9);
                return;
            }
            case 23: {
                // With subState not 0 nothing beyond the black clear is drawn.
                if (this.subState == 0) {
                    graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                    graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                    int y = 85;
                    drawOutlinedText(graphics, "TOP 5", 30, 63, 255, 255, 255, 0, 0, 0);
                    drawOutlinedText(graphics, "Name", 75, 63, 255, 255, 255, 0, 0, 0);
                    drawOutlinedText(graphics, "Score", 145, 63, 255, 255, 255, 0, 0, 0);
                    // Runs length - 1 = 5 times, so slot 5 is never shown; rows start at y 85, 22
                    // pixels apart, each with a rule 3 pixels above it.
                    for (int k = 0; k < this.topScores.length - 1; ++k) {
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(10, y - 3, this.midlet.screenWidth - 10, y - 3);
                        drawOutlinedText(graphics, String.valueOf(k + 1), 30, y + 2, 255, 255, 255, 0, 0, 0);
                        drawOutlinedText(graphics, this.topNames[k], 75, y + 2, 255, 255, 255, 0, 0, 0);
                        drawOutlinedText(graphics, String.valueOf(this.topScores[k]), 145, y + 2, 255, 255, 255, 0, 0, 0);
                        y += 22;
                    }
                    return;
                }
                return;
            }
            case 24: {
                this.textLines = new String[] { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                this.drawTextPage(graphics, this.textLines, 75, 6);
                TextRenderer.drawText(graphics, "Back", this.midlet.screenWidth - 25, this.midlet.screenHeight - 15, 20);
                TextRenderer.drawText(graphics, "Continue", 35, this.midlet.screenHeight - 15, 20);
                return;
            }
            case 25: {
                this.textLines = new String[] { "Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart but yet deliciously", "prepared menu of games", "@ www.tidewave.example.", "What are you waiting for?", "Get Hooked!" };
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 5, 17);
                this.drawTextPage(graphics, this.textLines, 65, 8);
                return;
            }
            case 26: {
                // savedBalance takes the race balance before saveData runs. "Start Game" and the
                // multiplayer choice later read savedBalance as the starting balance.
                this.savedBalance = this.midlet.raceCanvas.balance;
                // saveData runs before destroyApp and notifyDestroyed, so the balance is stored
                // before the app ends.
                this.midlet.saveData();
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                return;
            }
            // Transition states draw nothing; they break out of the switch to the setCurrent after
            // it rather than returning.
            case 15: {
                this.resetGame();
                this.mainMenuItems[0] = "Continue";
                this.gameInProgress = true;
                // Ends on the pause menu, with item 0 relabelled "Continue" and the game marked as
                // running.
                HorseRacing_N60.state = 100;
                this.subState = 0;
                break;
            }
            case 16: {
                this.resetGame();
                this.mainMenuItems[0] = "Play Again";
                // Relabelled "Play Again", so the next Start selection resets the balance to 500.
                HorseRacing_N60.state = 11;
                this.subState = 0;
                break;
            }
            case 17: {
                this.resetGame();
                this.subState = 0;
                // Moves to state 10, where select leads on to the score prompt in state 13.
                HorseRacing_N60.state = 10;
                break;
            }
            case 18: {
                this.resetGame();
                this.mainMenuItems[0] = "Continue";
                this.gameInProgress = true;
                // Marks a game as running and goes to the score submission prompt.
                HorseRacing_N60.state = 13;
                this.subState = 0;
                break;
            }
            case 19: {
                this.resetGame();
                // Clears both mode flags and restores the "Start Game" label before returning to
                // the main menu.
                this.modeChoice = 0;
                this.midlet.multiplayerMode = 0;
                this.mainMenuItems[0] = "Start Game";
                HorseRacing_N60.state = 2;
                this.subState = 0;
                break;
            }
            // Pause buttons are 31 pixels apart, starting at screenHeight / 4 + 14, with text 7
            // pixels below each.
            case 100: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
                graphics.drawImage(this.menuImage, this.midlet.screenWidth / 2, 0, 17);
                graphics.drawImage(this.titleImage, this.midlet.screenWidth / 2, 0, 17);
                for (int l = 0; l < this.pauseMenuItems.length; ++l) {
                    if (l == this.pauseSelection) {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 4 - 6 + l * 31 + 20, 17);
                        TextRenderer.drawFontText(graphics, this.pauseMenuItems[l], this.midlet.screenWidth / 2, this.midlet.screenHeight / 4 + 1 + l * 31 + 20, 20, 0, TextRenderer.highlightFont);
                    }
                    else {
                        graphics.drawImage(this.buttonsImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 4 - 6 + l * 31 + 20, 17);
                        TextRenderer.drawFontText(graphics, this.pauseMenuItems[l], this.midlet.screenWidth / 2, this.midlet.screenHeight / 4 + 1 + l * 31 + 20, 20, 0, TextRenderer.normalFont);
                    }
                }
                return;
            }
            // Any other state, for example 7, 11 or 12, leaves only the black clear on screen.
            default: {
                return;
            }
        }
        // states 15-19 switch back to the menu screen
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }
    
    /**
     * Each call steps tick and schedules a paint, which is what moves the loading bar and the
     * transition states.
     */
    public final void advanceFrame() {
        this.tick = ((this.tick < 100) ? (this.tick + 1) : 0);
        this.repaint();
    }
    
    /**
     * The digit, '*' and '#' keys arrive as Canvas key codes, and the arrow, selection and soft
     * keys as FullCanvas ones.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            // This case has no break, so control falls into KEY_NUM2. On states 20, 21 and 25 only
            // the page changes, because KEY_NUM2 acts only in states 2, 3 and 100.
            case FullCanvas.KEY_UP_ARROW: {
                switch (HorseRacing_N60.state) {
                    case 20:
                    case 21:
                    case 25: {
                        --this.page;
                        break;
                    }
                }
            }
            case Canvas.KEY_NUM2: {
                if (!this.inputLocked) {
                    if (HorseRacing_N60.state == 2) {
                        // Wraps from the first item to the last: at 0 the new value is 0 + (7 - 1)
                        // = 6.
                        this.mainSelection = ((this.mainSelection <= 0) ? (this.mainSelection + (this.mainMenuItems.length - 1)) : (this.mainSelection - 1));
                    }
                    else if (HorseRacing_N60.state == 3) {
                        this.modeSelection = ((this.modeSelection <= 0) ? (this.modeSelection + (this.modeItems.length - 1)) : (this.modeSelection - 1));
                    }
                    else if (HorseRacing_N60.state == 100) {
                        this.pauseSelection = ((this.pauseSelection <= 0) ? (this.pauseSelection + (this.pauseMenuItems.length - 1)) : (this.pauseSelection - 1));
                    }
                }
                return;
            }
            // Falls through into KEY_NUM8 the same way the up arrow falls into KEY_NUM2.
            case FullCanvas.KEY_DOWN_ARROW: {
                switch (HorseRacing_N60.state) {
                    case 20:
                    case 21:
                    case 25: {
                        ++this.page;
                        break;
                    }
                }
            }
            case Canvas.KEY_NUM8: {
                if (!this.inputLocked) {
                    if (HorseRacing_N60.state == 2) {
                        // Wraps from 6 back to 0.
                        this.mainSelection = ((this.mainSelection >= this.mainMenuItems.length - 1) ? 0 : (this.mainSelection + 1));
                    }
                    else if (HorseRacing_N60.state == 3) {
                        this.modeSelection = ((this.modeSelection >= this.modeItems.length - 1) ? 0 : (this.modeSelection + 1));
                    }
                    else if (HorseRacing_N60.state == 100) {
                        this.pauseSelection = ((this.pauseSelection >= this.pauseMenuItems.length - 1) ? 0 : (this.pauseSelection + 1));
                    }
                }
                return;
            }
            case FullCanvas.KEY_SOFTKEY3:
            case Canvas.KEY_NUM5: {
                if (!this.inputLocked) {
                    // States 10, 7, 13 and 11 never reach selectOption; of these only 10 reacts,
                    // moving to the score prompt.
                    if (HorseRacing_N60.state == 10 || HorseRacing_N60.state == 7 || HorseRacing_N60.state == 13 || HorseRacing_N60.state == 11) {
                        if (HorseRacing_N60.state == 10) {
                            HorseRacing_N60.state = 13;
                            this.midlet.display.setCurrent(this.midlet.menuCanvas);
                        }
                    }
                    else {
                        this.selectOption();
                    }
                }
                return;
            }
            case FullCanvas.KEY_SOFTKEY1:
            case Canvas.KEY_STAR: {
                // From the global scorecard notice, state 12 is set and the scorecard form is
                // opened with request type 1.
                if (HorseRacing_N60.state == 24) {
                    HorseRacing_N60.state = 12;
                    this.midlet.scorecardForm.requestType = 1;
                    this.midlet.display.setCurrent(this.midlet.scorecardForm);
                }
                else if (HorseRacing_N60.state == 11) {
                    this.confirmPending = true;
                    this.midlet.display.setCurrent(this.midlet.gameOverForm);
                }
                else if (HorseRacing_N60.state == 13) {
                    this.confirmPending = true;
                    this.midlet.display.setCurrent(this.midlet.submitForm);
                }
                // Runs after the branches above, so from state 24 selectOption sees state 12,
                // matches no branch and only resets page; in states such as 2 or 3 star works as
                // select.
                if (HorseRacing_N60.state != 10 && HorseRacing_N60.state != 7 && HorseRacing_N60.state != 13 && HorseRacing_N60.state != 11) {
                    this.selectOption();
                    return;
                }
                return;
            }
            case FullCanvas.KEY_SOFTKEY2:
            case Canvas.KEY_POUND: {
                // Only states 24 and 13 react; state 24 falls through to the main menu below.
                if (HorseRacing_N60.state != 24) {
                    if (HorseRacing_N60.state != 13) {
                        return;
                    }
                    this.confirmPending = false;
                    // Slot 5 takes the balance before the check below. With scores 900, 800, 700,
                    // 600 and 500, a balance of 550 opens the submit form; a balance of 400
                    // returns to the main menu.
                    this.topScores[5] = this.midlet.raceCanvas.balance;
                    if (this.midlet.raceCanvas.balance >= this.topScores[0] || this.midlet.raceCanvas.balance >= this.topScores[1] || this.midlet.raceCanvas.balance >= this.topScores[2] || this.midlet.raceCanvas.balance >= this.topScores[3] || this.midlet.raceCanvas.balance >= this.topScores[4]) {
                        this.midlet.display.setCurrent(this.midlet.submitForm);
                        return;
                    }
                }
                HorseRacing_N60.state = 2;
                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                return;
            }
            default: {}
        }
    }
    
    /**
     * Acts on the confirm key for the current state and always clears page at the end.
     */
    private void selectOption() {
        // Instructions, top score and about screens, and the intro, return to the main menu.
        if (HorseRacing_N60.state == 1 || HorseRacing_N60.state == 21 || HorseRacing_N60.state == 23 || HorseRacing_N60.state == 25) {
            HorseRacing_N60.state = 2;
        }
        else if (HorseRacing_N60.state == 2) {
            if (this.mainSelection == 0) {
                // "Play Again" ends the old game, resets the balance to 500 and resets the race.
                if (this.mainMenuItems[0].equals("Play Again")) {
                    this.gameInProgress = false;
                    this.midlet.raceCanvas.balance = 500;
                    this.midlet.raceCanvas.resetRace();
                }
                if (this.mainMenuItems[0].equals("Start Game")) {
                    // Restores savedBalance only when it is positive and differs from the current
                    // balance, and falls back to 500 if the restored value is below 10; a saved 5
                    // becomes 500, a saved 0 gives 500.
                    if (this.midlet.raceCanvas.balance != this.savedBalance && this.savedBalance > 0) {
                        this.midlet.raceCanvas.balance = this.savedBalance;
                        if (this.midlet.raceCanvas.balance < 10) {
                            this.midlet.raceCanvas.balance = 500;
                        }
                    }
                    else {
                        this.midlet.raceCanvas.balance = 500;
                    }
                    this.midlet.multiplayerMode = 0;
                }
                // Shows the race canvas at once, yet the state is still set to 3 below.
                if (this.mainMenuItems[0].equals("Continue")) {
                    this.subState = 2;
                    this.midlet.display.setCurrent(this.midlet.raceCanvas);
                }
                // Every press on item 0 ends in the mode choice state, whichever label branch ran.
                HorseRacing_N60.state = 3;
            }
            else if (this.mainSelection == 2) {
                if (this.mainMenuItems[2].equals("Sound On")) {
                    this.mainMenuItems[2] = "Sound Off";
                }
                else if (this.mainMenuItems[2].equals("Sound Off")) {
                    this.mainMenuItems[2] = "Sound On";
                }
            }
            else {
                // Maps item 1 to 21 (instructions), 3 to 23 (top score), 4 to 24 (global
                // scorecard), 5 to 25 (about) and 6 to 26 (save and quit).
                HorseRacing_N60.state = this.mainSelection + 20;
            }
        }
        else if (HorseRacing_N60.state == 3) {
            switch (this.modeSelection) {
                case 0: {
                    this.modeChoice = 1;
                    // Same restore rule as "Start Game" but without the fallback for balances
                    // below 10.
                    if (this.midlet.raceCanvas.balance != this.savedBalance && this.savedBalance > 0) {
                        this.midlet.raceCanvas.balance = this.savedBalance;
                    }
                    else {
                        this.midlet.raceCanvas.balance = 500;
                    }
                    this.midlet.multiplayerMode = 0;
                    this.midlet.display.setCurrent(this.midlet.multiplayerScreen);
                    break;
                }
                case 1: {
                    this.modeChoice = 0;
                    // Single player goes to the intro text of state 20; select there starts the
                    // race.
                    HorseRacing_N60.state = 20;
                    this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    break;
                }
            }
        }
        else if (HorseRacing_N60.state == 100) {
            switch (this.pauseSelection) {
                case 0: {
                    // State 20 with gameInProgress set paints straight into the race canvas, which
                    // resumes the game.
                    HorseRacing_N60.state = 20;
                    break;
                }
                case 1: {
                    // Clearing gameInProgress makes state 20 show its intro text again before the
                    // new race.
                    this.gameInProgress = false;
                    this.midlet.raceCanvas.balance = 500;
                    this.midlet.raceCanvas.resetRace();
                    HorseRacing_N60.state = 20;
                    this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    break;
                }
                case 2: {
                    HorseRacing_N60.state = 2;
                    this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    break;
                }
                case 3: {
                    // State 26 saves and quits on the next paint.
                    HorseRacing_N60.state = 26;
                    break;
                }
            }
        }
        else if (HorseRacing_N60.state == 20) {
            switch (this.modeChoice) {
                case 0: {
                    // Prepares a fresh local race (reset, odds, random order), sets the race
                    // canvas's info timer and screen state, then shows it.
                    this.midlet.raceCanvas.resetRace();
                    this.midlet.raceCanvas.rollOdds();
                    this.midlet.raceCanvas.randomizeRace();
                    this.midlet.raceCanvas.infoTimer = 1;
                    this.subState = 2;
                    this.midlet.raceCanvas.screenState = 2;
                    this.midlet.display.setCurrent(this.midlet.raceCanvas);
                    break;
                }
                case 1: {
                    this.midlet.multiplayerMode = 1;
                    this.midlet.display.setCurrent(this.midlet.multiplayerScreen);
                    break;
                }
            }
        }
        // Page 0 is clamped to 1 by drawTextPage, so the next text screen opens on its first page.
        this.page = 0;
    }
    
    /**
     * Draws the string four times, offset by one pixel left, right, down and up, in the outline
     * colour, then once in place in the text colour; anchor 17 makes x the horizontal centre.
     */
    private static void drawOutlinedText(final Graphics graphics, final String s, final int x, final int y, final int outlineRed, final int outlineGreen, final int outlineBlue, final int red, final int green, final int blue) {
        graphics.setColor(outlineRed, outlineGreen, outlineBlue);
        graphics.drawString(s, x - 1, y, 17);
        graphics.drawString(s, x + 1, y, 17);
        graphics.drawString(s, x, y + 1, 17);
        graphics.drawString(s, x, y - 1, 17);
        graphics.setColor(red, green, blue);
        graphics.drawString(s, x, y, 17);
    }
    
    /**
     * Shows one page of lines starting at y = top, clamps page and sets pageCount, then draws
     * markers for the pages before and after.
     */
    private void drawTextPage(final Graphics graphics, final String[] lines, final int top, final int linesPerPage) {
        // Rounds up: 17 lines at 9 per page gives 17 / 9 + 1 = 2 pages; 12 lines at 6 per page
        // gives exactly 2.
        this.pageCount = ((lines.length % linesPerPage == 0) ? (lines.length / linesPerPage) : (lines.length / linesPerPage + 1));
        if (this.page < 1) {
            this.page = 1;
        }
        if (this.page > this.pageCount) {
            this.page = this.pageCount;
        }
        // Covers indices (page - 1) * linesPerPage up to page * linesPerPage - 1; page 2 of 17
        // lines at 9 per page starts at 9, and index 16 is the last line, so the early stop below
        // keeps the loop off index 17.
        for (int i = this.page * linesPerPage - linesPerPage; i < this.page * linesPerPage; ++i) {
            // Each line sits 13 pixels below the previous one, counted from the page's first line
            // at y = top.
            TextRenderer.drawText(graphics, lines[i], this.midlet.screenWidth / 2, top + (i - this.page * linesPerPage + linesPerPage) * 13, 20);
            // stop after the last line
            if (i == lines.length - 1) {
                i = 100;
            }
        }
        // Page 1 of several shows only the marker for more pages, the last page only the marker
        // for earlier ones, middle pages both, and a single page none.
        if (this.page == 1 && this.pageCount != 1) {
            TextRenderer.drawText(graphics, "}", this.midlet.screenWidth - 10, this.midlet.screenHeight - 20, 20);
            return;
        }
        if (this.page == this.pageCount && this.pageCount != 1) {
            TextRenderer.drawText(graphics, "{", this.midlet.screenWidth - 10, this.midlet.screenHeight - 25, 20);
            return;
        }
        if (this.pageCount > 1) {
            TextRenderer.drawText(graphics, "{", this.midlet.screenWidth - 10, this.midlet.screenHeight - 25, 20);
            TextRenderer.drawText(graphics, "}", this.midlet.screenWidth - 10, this.midlet.screenHeight - 20, 20);
        }
    }
    
    // Format: name@score/name*score~name^score(name)score!name#score%name&score[$text]
    final void parseScores(final String s) {
        // Each field is cut between the first occurrences of its delimiters:
        // "Ann@900/Bob*800~Cy^700(Di)600!Ed#500%Fay&400$hi" gives Ann 900 down to Fay 400 and the
        // text "hi". A failure part way leaves the fields already assigned in place.
        try {
            this.topNames[0] = s.substring(0, s.indexOf('@'));
            this.topScores[0] = Integer.parseInt(s.substring(s.indexOf('@') + 1, s.indexOf('/')));
            this.topNames[1] = s.substring(s.indexOf('/') + 1, s.indexOf('*'));
            this.topScores[1] = Integer.parseInt(s.substring(s.indexOf('*') + 1, s.indexOf('~')));
            this.topNames[2] = s.substring(s.indexOf('~') + 1, s.indexOf('^'));
            this.topScores[2] = Integer.parseInt(s.substring(s.indexOf('^') + 1, s.indexOf('(')));
            this.topNames[3] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            this.topScores[3] = Integer.parseInt(s.substring(s.indexOf(')') + 1, s.indexOf('!')));
            this.topNames[4] = s.substring(s.indexOf('!') + 1, s.indexOf('#'));
            this.topScores[4] = Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('%')));
            this.topNames[5] = s.substring(s.indexOf('%') + 1, s.indexOf('&'));
            // With a '$' present, slot 5's score ends before it and the rest becomes
            // midlet.scoreMessage; without one the score runs to the end of the string.
            if (s.indexOf("$") != -1) {
                this.topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.indexOf('$')));
                this.midlet.scoreMessage = s.substring(s.indexOf('$') + 1, s.length());
            }
            else {
                this.topScores[5] = Integer.parseInt(s.substring(s.indexOf('&') + 1, s.length()));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
