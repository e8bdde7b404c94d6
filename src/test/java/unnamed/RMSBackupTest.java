/*
 * Runs the RMSBackup midlet against a temporary folder that Emu maps as the device file system.
 * One test fills record stores, runs backup, restarts with empty stores, runs restore and checks
 * record ids and contents. Another checks the about alert and the alerts shown when the archive
 * path cannot be opened. The last checks that exit quits.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.util.AppUtils;
import emu.Emu;

public class RMSBackupTest {
    /**
     * Command labels as the midlet shows them; Emu.fire and Emu.pick find commands by these
     * labels.
     */
    static final String BACKUP = "Ta\u0323o sao l\u01b0u ", RESTORE = "Ghi \u0111i\u00ea\u0309m";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void backupWritesEveryStoreAndRestoreBringsBackIdsAndContents() throws Exception {
        Emu.mapFileSystem(tmp.getRoot());
        RMSBackup m = Emu.start(RMSBackup.class);
        RecordStore a = RecordStore.openRecordStore(AppUtils.getTitle(0), true);
        for (String s : new String[] {"one", "two", "three"}) a.addRecord(s.getBytes(), 0, s.length());
        // Deleting record 2 leaves a gap in the ids that the restore has to reproduce.
        a.deleteRecord(2);
        a.closeRecordStore();
        RecordStore.openRecordStore("scores", true).addRecord(new byte[] {7}, 0, 1);
        Emu.fire(m, BACKUP);
        Emu.awaitQuit(m);
        assertTrue(new File(tmp.getRoot(), "e:/unnamed.zip").length() > 0); // named after MIDlet-Name

        m = Emu.start(RMSBackup.class); // memory stores: empty again
        assertNull(RecordStore.listRecordStores());
        Emu.fire(m, RESTORE);
        Emu.awaitQuit(m);
        a = RecordStore.openRecordStore(AppUtils.getTitle(0), false);
        // Next id 4 shows the deleted id was kept as a gap rather than the records being
        // renumbered.
        assertEquals(4, a.getNextRecordID());
        assertEquals("one", new String(a.getRecord(1)));
        assertEquals("three", new String(a.getRecord(3)));
        try {
            a.getRecord(2);
            fail("deleted record came back");
        } catch (InvalidRecordIDException expected) {
        }
        assertArrayEquals(new byte[] {7}, RecordStore.openRecordStore("scores", false).getRecord(1));
    }

    /** Commands picked from the soft-key menu, as in the emulator's window. */
    @Test public void aboutAndAnUnopenableArchiveShowAlertsAndTheFormStays() {
        Emu.mapFileSystem(tmp.getRoot());
        RMSBackup m = Emu.start(RMSBackup.class);
        Form form = Emu.awaitCurrent(m, Form.class);
        Emu.pick(m, "Th\u00f4ng tin");
        Alert about = Emu.awaitCurrent(m, Alert.class);
        assertTrue(about.getString().startsWith("H\u01af\u01a0\u0301NG D\u00c2\u0303N\nL\u01b0u game"));
        Emu.fire(m, about, Alert.DISMISS_COMMAND);
        assertSame(form, Emu.awaitCurrent(m, Form.class));

        // The path names a folder that does not exist, so both backup and restore fail.
        Emu.onEventThread(m, () -> ((TextField) form.get(0)).setString("/e:/no/such.zip"));
        for (String job : new String[] {BACKUP, RESTORE}) {
            Emu.pick(m, job);
            Emu.flush(m); // the menu's queued return to the form has run: an alert shown before it would be covered
            Alert failed = Emu.awaitCurrent(m, Alert.class);
            assertEquals("Exception:", failed.getTitle());
            Emu.fire(m, failed, Alert.DISMISS_COMMAND);
            assertSame(form, Emu.awaitCurrent(m, Form.class));
        }
        // The failed backup leaves no folder behind.
        assertFalse(new File(tmp.getRoot(), "e:/no").exists());
    }

    @Test public void exitQuits() {
        RMSBackup m = Emu.start(RMSBackup.class);
        Emu.fire(m, "Thoa\u0301t");
        Emu.awaitQuit(m);
    }
}
