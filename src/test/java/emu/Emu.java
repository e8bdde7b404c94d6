package emu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.file.SpecFileSystem;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Drives MIDlets of the suite in MicroEmulator 2.0.4 (headless) inside a test, one at a time.
 * <p>
 * Each start goes through org.microemu.app.Headless, as from the command line, with the suite's
 * descriptor (so getAppProperty answers) and the system class loader (the MIDlet is the test's
 * class). Stores are in memory and empty at each start unless "--rms", "file" is passed: then they
 * live in ${user.home}/.microemulator/suite-null (user.home is target/emu-home under Maven).
 * The game wants "--resizableDevice", "240", "320". Never pass "--quit" (it ends the JVM).
 * The device, the file mapping and user.home are global to the JVM.
 */
public final class Emu {

    /** The suite's MIDlet attributes (MIDlet-Name, MIDlet-Version, ...). */
    public static final File DESCRIPTOR = new File("src/main/jad/MANIFEST.MF");

    private Emu() {
    }

    /** Maps file:///e:/x to fsRoot/e:/x through the conforming file connection of stubs/; makes the e: root. */
    public static void mapFileSystem(File fsRoot) {
        new File(fsRoot, "e:").mkdirs();
        new SpecFileSystem().registerImplementation(Collections.singletonMap("fsRoot", fsRoot.getAbsolutePath() + "/"));
    }

    /** Starts the MIDlet; startApp() has run when this returns. */
    public static <T extends MIDlet> T start(Class<T> midletClass, String... extraArgs) {
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", DESCRIPTOR.getPath()));
        args.addAll(Arrays.asList(extraArgs)); // a later option overrides an earlier one
        args.add(midletClass.getName());
        Headless.main(args.toArray(new String[0]));
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (!midletClass.isInstance(m)) {
            throw new AssertionError("MIDlet did not start; current is " + m);
        }
        return midletClass.cast(m);
    }

    public static DisplayAccess displayAccess(MIDlet m) {
        return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
    }

    /** Runs r on the MIDlet's event thread and waits; rethrows what r threw (an escaping exception would kill that thread). */
    public static void onEventThread(MIDlet m, Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> err = new AtomicReference<>();
        Display.getDisplay(m).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                err.set(t);
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread did not run the task in 10 s (dead or blocked)");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Throwable t = err.get();
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        if (t != null) throw new RuntimeException(t);
    }

    /** Waits until everything queued so far (and what it queued) has run. */
    public static void flush(MIDlet m) {
        onEventThread(m, () -> { });
        onEventThread(m, () -> { });
    }

    /** Waits for Display.getCurrent() to become an instance of type (setCurrent is asynchronous). */
    public static <D extends Displayable> D awaitCurrent(MIDlet m, Class<D> type) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep()) {
            Displayable d = Display.getDisplay(m).getCurrent();
            if (type.isInstance(d)) return type.cast(d);
        }
        throw new AssertionError("current displayable never became " + type.getName() + ", is "
                + Display.getDisplay(m).getCurrent());
    }

    /** Waits until m has called notifyDestroyed() (the emulator's launcher takes over). */
    public static void awaitQuit(MIDlet m) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep()) {
            if (MIDletBridge.getCurrentMIDlet() != m) return;
        }
        throw new AssertionError(m + " did not quit");
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Commands added to d (package-private Displayable.getCommands(), via reflection). */
    @SuppressWarnings("unchecked")
    public static List<Command> commands(Displayable d) {
        try {
            Method gm = Displayable.class.getDeclaredMethod("getCommands");
            gm.setAccessible(true);
            return new ArrayList<>((Vector<Command>) gm.invoke(d));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Command command(Displayable d, String label) {
        for (Command c : commands(d)) {
            if (label.equals(c.getLabel())) return c;
        }
        throw new AssertionError("no command '" + label + "' on " + d + "; have " + commands(d));
    }

    /** Fires c on d's CommandListener the way a soft key does, on the event thread, and waits. */
    public static void fire(MIDlet m, Displayable d, Command c) {
        DisplayAccess da = displayAccess(m);
        onEventThread(m, () -> da.commandAction(c, d));
    }

    /** Fires the command labelled label of the current displayable. */
    public static void fire(MIDlet m, String label) {
        Displayable d = awaitCurrent(m, Displayable.class);
        fire(m, d, command(d, label));
    }

    /**
     * Picks the command labelled label of the current displayable the way the emulator's window does: by its soft key,
     * or else through the Menu soft key, whose list, on Select, queues the return to the displayable and then calls
     * its CommandListener.
     */
    public static void pick(MIDlet m, String label) {
        Displayable d = awaitCurrent(m, Displayable.class);
        for (Object b : DeviceFactory.getDevice().getSoftButtons()) {
            Command c = ((SoftButton) b).getCommand();
            if (c != null && label.equals(c.getLabel())) {
                fire(m, d, c);
                return;
            }
        }
        onEventThread(m, () -> CommandManager.getInstance().commandAction(CommandManager.CMD_MENU));
        javax.microedition.lcdui.List menu = awaitCurrent(m, javax.microedition.lcdui.List.class);
        for (int i = 0; i < menu.size(); i++) {
            if (label.equals(menu.getString(i))) {
                int index = i;
                onEventThread(m, () -> menu.setSelectedIndex(index, true));
                fire(m, menu, javax.microedition.lcdui.List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no '" + label + "' on a soft key or in the menu");
    }

    /** Press + release of a key code (Canvas.KEY_NUM5, or -1..-7 for UP/DOWN/LEFT/RIGHT/FIRE/SOFT1/SOFT2). */
    public static void key(MIDlet m, int keyCode) {
        DisplayAccess da = displayAccess(m);
        da.keyPressed(keyCode);
        da.keyReleased(keyCode);
        flush(m);
    }

    /** Copy of what the display painted last (whole device display incl. soft key bar). */
    public static BufferedImage screen(MIDlet m) {
        flush(m);
        J2SEMutableImage img = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage();
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img.getImage(), 0, 0, null);
        return out;
    }
}
