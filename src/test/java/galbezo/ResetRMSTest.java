/*
 * Tests a MIDlet that deletes record stores. Each test starts it in the emulator, creates some
 * named stores, fires one of its commands, waits for the MIDlet to quit and then checks which
 * stores are left.
 */
package galbezo;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.util.AppUtils;
import emu.Emu;

public class ResetRMSTest {

    /**
     * The MIDlet is started first, then each store is created by opening it with create set to
     * true and closing it at once, so it exists but holds no records.
     */
    private static ResetRMS startWith(String... stores) throws Exception {
        ResetRMS m = Emu.start(ResetRMS.class);
        for (String s : stores) RecordStore.openRecordStore(s, true).closeRecordStore();
        return m;
    }

    @Test public void deleteRemovesOnlyTheTickedStoresAndAGoneOneIsNoError() throws Exception {
        ResetRMS m = startWith(AppUtils.getTitle(0), AppUtils.getTitle(2), "other");
        Form form = Emu.awaitCurrent(m, Form.class);
        ChoiceGroup group = (ChoiceGroup) form.get(1);
        // The selections are made on the emulator's event thread, the thread that handles the
        // form's own events.
        Emu.onEventThread(m, () -> {
            group.setSelectedIndex(0, true);
            group.setSelectedIndex(1, true); // its store does not exist
        });
        Emu.fire(m, "Xoa\u0301");
        Emu.awaitQuit(m);
        // Title 0 was ticked and is gone. Title 1 was ticked but never created, and the command
        // still finishes and quits. Title 2 and "other" were not ticked and remain.
        assertEquals(new HashSet<>(Arrays.asList(AppUtils.getTitle(2), "other")),
                new HashSet<>(Arrays.asList(RecordStore.listRecordStores())));
    }

    @Test public void deleteAllRemovesEveryStore() throws Exception {
        ResetRMS m = startWith(AppUtils.getTitle(3), "other");
        Emu.fire(m, "Xoa\u0301 t\u00e2\u0301t ca\u0309");
        Emu.awaitQuit(m);
        // listRecordStores returns null, not an empty array, when no record store is left.
        assertNull(RecordStore.listRecordStores());
    }

    @Test public void exitQuitsAndDeletesNothing() throws Exception {
        ResetRMS m = startWith(AppUtils.getTitle(0));
        Emu.fire(m, "Thoa\u0301t");
        Emu.awaitQuit(m);
        assertArrayEquals(new String[] {AppUtils.getTitle(0)}, RecordStore.listRecordStores());
    }
}
