/*
 * Runs the MIDlet's screen flow and keeps one persistent short in the record store. startApp reads
 * that short: the value 2 marks a first run and shows the EULA form, and any other value starts
 * the account form's auto-login. showValidateForm stops the game canvas timer and shows a new
 * validation form for the chosen server. showMainMenu drops both forms and shows the game canvas,
 * which it creates only once. Any command delivered to this listener ends the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameAppBase extends MIDlet implements CommandListener {
    public GameView mainCanvas;
    ItemValidateForm validateForm = null;
    /**
     * Holds 2 until loadState replaces it; 2 is also the value written back when no stored state
     * can be read, so a missing or unreadable store counts as a first run.
     */
    short savedState = 0x0002;
    private String unusedText = null;
    private short unusedCounter = 0;
    Form form = null;
    boolean firstRun = false;
    static String lastMessage = null;
    EulaForm gameMenu = new EulaForm(this);
    AccountForm startScreen = null;
    private final String recordStoreName = "DIGIRED_LIMIT";

    public GameAppBase() {
    }

    protected void pauseApp() {
    }

    public void showStartScreen() {
        try {
            startScreen = new AccountForm(this);
            startScreen.startAutoLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        savedState = loadState();

        // On a first run the in-memory state moves to 3, but startApp does not write it back, so
        // the stored value stays 2 until saveState is called with another value.
        if (savedState == 0x0002) {
            savedState++;
            firstRun = true;
        } else {
            firstRun = false;
        }

        if (firstRun) {
            Display.getDisplay(this).setCurrent(gameMenu);
        } else {
            showStartScreen();
        }
    }

    public void showValidateForm(int serverIndex) {
        System.out.println("ActiveValidateForm begin");
        validateForm = new ItemValidateForm(this);
        System.out.println("ActiveValidateForm begin2");
        validateForm.selectServer(serverIndex);

        try {
            if (mainCanvas != null) {
                // The timer is stopped before the form takes the display; an exception here is
                // printed and does not stop the switch.
                mainCanvas.stopTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        validateForm.startWorker();
        Display.getDisplay(this).setCurrent(validateForm);
    }

    public void showMainMenu() {
        validateForm = null;
        startScreen = null;
        // Both forms are released before the collection request so they can be reclaimed, while
        // the canvas is kept and reused across calls.
        System.gc();

        if (mainCanvas == null) {
            mainCanvas = new GameView(this);
        }

        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    public void commandAction(Command c, Displayable d) {
        notifyDestroyed();
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        mainCanvas = null;
    }

    private short loadState() {
        short state = 0;
        byte[] recdata = (byte[]) null;

        try {
            // Opening with create set to false throws when the store does not exist; the catch
            // below then writes the default state and returns it.
            RecordStore recStore = RecordStore.openRecordStore("DIGIRED_LIMIT",
                    false);

            if (recStore.getNumRecords() == 0) {
                saveState(savedState);

                return savedState;
            }

            // Record 1 is the only record saveState adds, and it is the first ID a freshly created
            // store hands out.
            recdata = recStore.getRecord(1);
            recStore.closeRecordStore();
        } catch (RecordStoreException e) {
            saveState(savedState);

            return savedState;
        }

        ByteArrayInputStream ais = new ByteArrayInputStream(recdata);
        DataInputStream dis = new DataInputStream(ais);

        try {
            state = dis.readShort();
        } catch (IOException e) {
            saveState(savedState);

            return savedState;
        }

        ais = null;
        dis = null;
        recdata = (byte[]) null;

        return state;
    }

    public void saveState(short state) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeShort(state);
        } catch (IOException e) {
            return;
        }

        byte[] data = baos.toByteArray();

        try {
            // The store is deleted and recreated so the new state always lands in record 1; a
            // failed delete, such as when no store exists yet, is ignored.
            RecordStore.deleteRecordStore("DIGIRED_LIMIT");
        } catch (RecordStoreException e) {
        }

        try {
            RecordStore recStore = RecordStore.openRecordStore("DIGIRED_LIMIT",
                    true);

            recStore.addRecord(data, 0, data.length);
            recStore.closeRecordStore();
        } catch (RecordStoreException e) {
            return;
        }

        baos = null;
        dos = null;
        data = (byte[]) null;
    }
}
