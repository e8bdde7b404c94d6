/*
 * Copies every record store of this MIDlet suite into a file and back, driven by the form's
 * commands. store writes a header int, the store count, then for each store its name, next record
 * ID and one entry per ID. An entry is '+' with length and bytes, or '-' when that ID cannot be
 * read. restore reads the same layout, rebuilds each store and replays the IDs in order so records
 * keep their numbers. Success ends the MIDlet; on failure the open handles are closed and the form
 * stays with an alert.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RMSBackup extends MIDlet implements CommandListener {

    private Display display;
    private Form form;
    private Command commandExit = new Command("Thoa\u0301t", Command.BACK, 0);
    private Command commandAbout = new Command("Th\u00f4ng tin", Command.ITEM, 0);
    private Command commandBackup = new Command("Ta\u0323o sao l\u01b0u ", Command.ITEM, 0);
    private Command commandRepair = new Command("Ghi \u0111i\u00ea\u0309m", Command.ITEM, 0);
    private TextField archive;

    public RMSBackup() {
        display = Display.getDisplay(this);

        form = new Form("RMSBackup");

        form.addCommand(commandExit);
        form.addCommand(commandAbout);
        form.addCommand(commandBackup);
        form.addCommand(commandRepair);
        form.setCommandListener(this);

        archive = new TextField("Archive:", "/e:/" + getAppProperty("MIDlet-Name") + ".zip", 255, TextField.ANY);
        form.append(archive);
    }

    public void startApp() {
        display.setCurrent(form);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /** Closes what an error left open (null where nothing was opened), so a retry can open the file and store again. */
    private static void close(RecordStore rms, InputStream is, OutputStream os, Connection fc) {
        try {
            if (rms != null) {
                rms.closeRecordStore();
            }
        } catch (Exception x) {
        }
        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (fc != null) {
                fc.close();
            }
        } catch (Exception x) {
        }
    }

    private void quitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == commandExit) {
            quitApp();
        } else if (command == commandBackup) {
            store();
        }else if (command == commandRepair) {
            restore();
        } else if (command == commandAbout) {
            Alert alert = new Alert("About");
            alert.setTimeout(Alert.FOREVER);
            alert.setString("H\u01af\u01a0\u0301NG D\u00c2\u0303N\nL\u01b0u game r\u00f4\u0300i m\u01a1\u0309 rmsbackup nh\u00e2\u0301n phi\u0301m tra\u0301i cho\u0323n "
                    + "\"Ta\u0323o sao l\u01b0u\" \u0111\u00ea\u0309 l\u01b0u game sang 1 file t\u00ean \" t\u00ean game.zip\" "
                    + "r\u00f4\u0300i du\u0300ng class editor s\u01b0\u0309a th\u00f4ng s\u00f4\u0301 trong file sao l\u01b0u, khi vi\u00ea\u0323c s\u01b0\u0309a hoa\u0300nh tha\u0300nh m\u01a1\u0309 rmsbackup "
                    + "nh\u00e2\u0301n phi\u0301m tra\u0301i cho\u0323n \"Ghi \u0111i\u00ea\u0309m\". Sau khi hoa\u0300n t\u00e2\u0301t qua\u0301 tri\u0300nh v\u00f4 game cho\u0323n ti\u00ea\u0301p tu\u0323c \u0111\u00ea\u0309 th\u01b0\u01a1\u0309ng th\u01b0\u0301c. ");
            display.setCurrent(alert, form);
        }
    }

    private void store() {
        FileConnection fc = null;
        DataOutputStream dos = null;
        RecordStore rms = null;
        try {
            // Any existing file is deleted and recreated so it holds only this backup.
            fc = (FileConnection) Connector.open("file://" + archive.getString(), Connector.READ_WRITE);

            if (fc.exists()) {
                fc.delete();
            }
            fc.create();

            dos = fc.openDataOutputStream();
            dos.writeInt(0x524d5300);

            String[] storeNames = RecordStore.listRecordStores();
            if (storeNames != null) {
                // With no stores, a count of 0 is written, so restore's store loop does nothing.
                dos.writeInt(storeNames.length);

                for (int i = 0; i < storeNames.length; i++) {
                    rms = RecordStore.openRecordStore(storeNames[i], false);

                    dos.writeUTF(rms.getName());

                    // Every ID from 1 to next-1 gets an entry. An ID with no record makes
                    // getRecordSize throw and is written as '-', which keeps the numbering.
                    int nextRecordId = rms.getNextRecordID();
                    dos.writeInt(nextRecordId);

                    for (int j = 1; j < nextRecordId; j++) {
                        try {
                            byte[] record = new byte[rms.getRecordSize(j)];
                            rms.getRecord(j, record, 0);

                            dos.writeInt(j);
                            dos.writeChar('+');
                            dos.writeInt(record.length);
                            dos.write(record);
                        } catch (Exception x) {
                            dos.writeInt(j);
                            dos.writeChar('-');
                        }
                    }

                    // Each store is closed before the next opens. rms is cleared so the error path
                    // does not close it twice.
                    rms.closeRecordStore();
                    rms = null;
                }
            } else {
                dos.writeInt(0);
            }

            dos.close();
            fc.close();

            quitApp();
        } catch (Exception e) {
            // Only handles still open are passed, leaving null for the unused input stream.
            close(rms, null, dos, fc);
            // Any file or store error lands here; the alert stays until dismissed and the form
            // remains for another try. Queued, so a pending return to the form (the soft-key menu's)
            // cannot cover it; the alert then goes back to the form.
            Alert alert = new Alert("Exception:");
            alert.setTimeout(Alert.FOREVER);
            alert.setString(e.getMessage());
            display.setCurrent(alert);
        }
    }

    private void restore() {
        FileConnection fc = null;
        DataInputStream dis = null;
        RecordStore rms = null;
        try {
            fc = (FileConnection) Connector.open("file://" + archive.getString(), Connector.READ);

            dis = fc.openDataInputStream();
            // A file without the header changes no store but still closes the file and ends the
            // app.
            if (dis.readInt() == 0x524d5300) {
                int storeCount = dis.readInt();
                for (int i = 0; i < storeCount; i++) {
                    String storeName = dis.readUTF();

                    try {
                        // The old store is dropped first so the new one holds only backed-up
                        // records and numbers them from 1; failure, such as no store by that name,
                        // is ignored.
                        RecordStore.deleteRecordStore(storeName);
                    } catch (Exception e) {
                    }

                    rms = RecordStore.openRecordStore(storeName, true);

                    int nextRecordId = dis.readInt();
                    for (int j = 1; j < nextRecordId; j++) {
                        // The saved ID only advances the stream. addRecord hands out the same ID
                        // because a fresh store numbers records from 1 in order.
                        int id = dis.readInt();
                        char marker = dis.readChar();
                        // Every entry adds a record; for example, entries 1 '+', 2 '-', 3 '+' add
                        // IDs 1 to 3, fill 1 and 3 and then delete 2.
                        id = rms.addRecord(null, 0, 0);

                        if (marker == '+') {
                            int length = dis.readInt();
                            byte[] record = new byte[length];
                            dis.readFully(record);

                            rms.setRecord(id, record, 0, record.length);
                        } else {
                            rms.deleteRecord(id);
                        }
                    }

                    rms.closeRecordStore();
                    rms = null;
                }
            }
            dis.close();

            fc.close();

            quitApp();
        } catch (Exception e) {
            // The output stream slot is null because restore only reads.
            close(rms, dis, null, fc);
            Alert alert = new Alert("Exception:");
            alert.setTimeout(Alert.FOREVER);
            alert.setString(e.getMessage());
            display.setCurrent(alert);
        }
    }
}
