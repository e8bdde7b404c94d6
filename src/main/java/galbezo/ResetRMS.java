/*
 * Shows a form with a multi-select list built from AppUtils.labels and deletes either the ticked
 * record stores or every store that RecordStore lists. It then ends the MIDlet. Every command is
 * handled in commandAction. A deletion error other than a missing store is appended to the form
 * and keeps the app open, so the message can be read.
 */
package galbezo;

import app.util.AppUtils;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ResetRMS extends MIDlet implements CommandListener {

    private static Command deleteCommand = new Command("Xoa\u0301", Command.OK, 1);
    private static Command deleteAllCommand = new Command("Xoa\u0301 t\u00e2\u0301t ca\u0309", Command.OK, 2);
    private static Command exitCommand = new Command("Thoa\u0301t", Command.EXIT, 3);
    private Form form = new Form("La\u0300m tr\u00f4\u0301ng RMS");
    private ChoiceGroup storeGroup;

    public ResetRMS() {

        form.append("Tick cho\u0323n 1 ho\u0103\u0323c nhi\u00ea\u0300u.");
        // Choice index i stands for AppUtils.labels[i], but deletion uses AppUtils.getTitle(i), so
        // both must list the stores in the same order.
        storeGroup = new ChoiceGroup("Kho RMS", Choice.MULTIPLE, AppUtils.labels, null);
        form.append(storeGroup);
        form.addCommand(deleteCommand);
        form.addCommand(deleteAllCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(form);
    }

    public void pauseApp() {
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        // The exit command matches neither branch, so destroy stays true and the app ends. Only a
        // failed deletion clears it.
        boolean destroy = true;
        if (command == ResetRMS.deleteCommand) {
            for (int i = 0; i < AppUtils.labels.length; i++) {
                if (storeGroup.isSelected(i)) {
                    try {
                        // A store that no longer exists is skipped silently. Any other exception
                        // is shown on the form.
                        RecordStore.deleteRecordStore(AppUtils.getTitle(i));
                    } catch (RecordStoreNotFoundException e) {
                    } catch (Exception e) {
                        form.append(e.toString());
                        destroy = false;
                    }
                }
            }
        } else if (command == ResetRMS.deleteAllCommand) {
            // listRecordStores names only the stores of this MIDlet suite, so "delete all" reaches
            // just those.
            String[] storeNames = RecordStore.listRecordStores();
            // listRecordStores returns null when there are no stores
            if (storeNames != null) {
                for (int i = 0; i < storeNames.length; i++) {
                    try {
                        RecordStore.deleteRecordStore(storeNames[i]);
                    } catch (RecordStoreNotFoundException e) {
                    } catch (Exception e) {
                        form.append(e.toString());
                        destroy = false;
                    }
                }
            }
        }
        if (destroy) {
            destroyApp(false);
        }
    }
}
