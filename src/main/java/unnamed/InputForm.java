/*
 * Shows a form with one text field and two commands; OK passes the field's current text to the
 * menu's showMessage, and any other command calls goBack.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for one text; OK hands it to the menu, Back returns to it.
 */
public final class InputForm extends Form implements CommandListener {
    private MenuScreen menu;

    private TextField field;

    private Command ok;

    public InputForm(MenuScreen menu, String title, String label, String text, int maxSize, int constraints, String okLabel, String backLabel, boolean flag) {
        super(title);
        this.menu = menu;
        field = new TextField(label, text, maxSize, constraints);
        append(field);
        // The OK command's priority of 1 ranks it ahead of Back at 2.
        ok = new Command(okLabel, Command.OK, 1);
        addCommand(ok);
        addCommand(new Command(backLabel, Command.BACK, 2));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // The only other command is Back.
        if (c == ok)
            menu.showMessage(field.getString());
        else
            menu.goBack();
    }
}
