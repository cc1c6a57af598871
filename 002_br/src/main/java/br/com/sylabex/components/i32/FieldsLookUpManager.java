package br.com.sylabex.components.i32;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the look-up lists of fields (the values that a user can pick for a field), stored
 * in the user's look-ups folder, and the windows that show them.
 */
public class FieldsLookUpManager {

    public static Frame _FrameOwner;

    private static FieldsLookUpManager _instance;

    private String _strLookUpsPath;

    private final List<Window> _openWindows = new ArrayList<Window>();

    public static synchronized FieldsLookUpManager getInstance() {
        if (_instance == null) {
            _instance = new FieldsLookUpManager();
        }
        return _instance;
    }

    /**
     * Opens the manager of the look-up lists.
     */
    public static void displayManager() {
        throw new UnsupportedOperationException("missing: [fields]");
    }

    /**
     * Starts on the look-ups folder of the signed-in user.
     */
    public void start(String lookUpsPath) {
        disposeAll();
        _strLookUpsPath = lookUpsPath;
    }

    /**
     * Closes every look-up window (when the transaction closes).
     */
    public void disposeAll() {
        for (Window w : _openWindows) {
            w.dispose();
        }
        _openWindows.clear();
    }
}
