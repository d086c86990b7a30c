/*
 * Runs the game as a MIDlet. startApp restores five saved option integers and builds the canvas
 * once, then shows it again on each resume. destroyApp stops the canvas, frees its images and
 * sounds, and writes the options back. quitApp, a static method, reaches the running MIDlet
 * through the stored instance. Each option is kept as a decimal string in its own record, and
 * record ID i+1 holds slot i.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CuttheBird extends MIDlet {

    /**
     * Set by the constructor so quitApp can reach the running MIDlet; it is cleared after
     * quitting.
     */
    static CuttheBird instance;
    CuttheBirdCanvas displayable;

    /** Creates a new instance of CuttheBird */
    public CuttheBird() {
        instance = this;
    }

    public void startApp() {
        // Resumed after pauseApp: keep the running game
        if (displayable == null) {
            // Restore the saved options
            loadOptions();

            displayable = new CuttheBirdCanvas();
        }

        Display display = Display.getDisplay(this);
        // Show the game canvas
        display.setCurrent(displayable);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Clears the canvas's play flag before its images and sounds are freed.
        displayable.bPlay = false;

        displayable.freeImageMem();
        displayable.freeSoundMem();

        displayable = null;

        //
        //Save the options to record.
        //
        saveOptions();

        //Free option memory.
        nOptionData = null;

        //Free memory.
        System.gc();
    }

    public static void quitApp() {
        // Quit the game
        instance.destroyApp(true);
        // Tells the platform the MIDlet has finished, after destroyApp has already saved the
        // options.
        instance.notifyDestroyed();
        instance = null;
    }

    //Option data
    final int SAVE_OPTION_SIZE = 5;

    /**
     * Starts as all zeros, which remain the values for any slot with no saved record.
     */
    public int nOptionData[] = new int[SAVE_OPTION_SIZE];

    // record store
    private static final String PREFERENCES_DATABASE = "Options";

    private void loadOptions() {
        RecordStore recordStore = null;

        try {
            // Passing true creates the store if it does not exist, so a first run simply reads no
            // records.
            recordStore = RecordStore.openRecordStore(PREFERENCES_DATABASE, true);
            if (recordStore == null) {
                return;
            }

            int index = 0;
            int nRecordCount = recordStore.getNumRecords();

            String totalStr = null;
            for (index = 0; index < nRecordCount; index++) {
                // Record IDs start at 1, so record index+1 fills slot index.
                totalStr = new String(recordStore.getRecord(index + 1));
                // A record that does not parse throws, which the catch logs, leaving later slots
                // unread.
                nOptionData[index] = Integer.parseInt(totalStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                    recordStore = null;
                    System.gc();
                } catch (Exception ex) {
                }
            }
        }
    }

    private void saveOptions() {
        RecordStore recordStore = null;
        try {
            // Deleting and recreating the store makes the new records take IDs 1 to 5 in slot
            // order, matching what loadOptions expects.
            RecordStore.deleteRecordStore(PREFERENCES_DATABASE);
            recordStore = RecordStore.openRecordStore(PREFERENCES_DATABASE, true);
            int index = 0;
            String sNumber = null;

            for (index = 0; index < SAVE_OPTION_SIZE; index++) {
                sNumber = String.valueOf(nOptionData[index]);
                // Stores each option as the bytes of its decimal text.
                recordStore.addRecord(sNumber.getBytes(), 0, sNumber.getBytes().length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                    recordStore = null;
                } catch (Exception ex) {
                }
            }
        }
    }
}
