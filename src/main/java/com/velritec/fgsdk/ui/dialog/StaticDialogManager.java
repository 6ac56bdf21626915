/*
 * Keeps a static registry of UserDialog instances keyed by name, which UserDialog uses to share
 * one Android Dialog per subclass. The map is static, so the static methods work without
 * getInstance having been called.
 */
package com.velritec.fgsdk.ui.dialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StaticDialogManager {
    private enum DialogState {NONE, SHOW, HIDE}

    private UserDialog currentDialog;
    private DialogState state = DialogState.NONE;
    private static Map<String, UserDialog> dialogs;

    private StaticDialogManager() {
        if (dialogs == null) dialogs = new HashMap<>();
    }

    public static StaticDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public static void register(String name, UserDialog dialog) {
        if (dialogs == null) dialogs = new HashMap<>();
        if (!dialogs.containsKey(name)) dialogs.put(name, dialog);
    }

    public static UserDialog getDialog(String name) {
        // Returns null for an unknown name or before any registration.
        return dialogs == null ? null : dialogs.get(name);
    }

    public Map<String, UserDialog> getDialogs() {
        return dialogs;
    }

    public void setCurrentDialog(UserDialog dialog) {
        currentDialog = dialog;
    }

    public UserDialog getCurrentDialog() {
        return currentDialog;
    }

    public DialogState getState() {
        return state;
    }

    //移除所有dialog
    public static void dismissAll() {
        // Each dismiss is queued on its dialog's UI thread while the map is cleared at once;
        // afterwards the next UserDialog of any class builds a new Dialog instead of reusing one.
        if (dialogs != null) {
            Iterator<Map.Entry<String, UserDialog>> iterator = dialogs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UserDialog> next = iterator.next();
                next.getValue().dismiss();

            }
            dialogs.clear();
        }
    }

    //移除指定dialog
    public static boolean dismissDialog(String key) {
        // Dismisses but keeps the entry, so a later UserDialog of that class still reuses the
        // dismissed Dialog; returns false only for an unregistered key.
        boolean res = false;
        if (dialogs != null) {
            if (dialogs.containsKey(key)) {
                dialogs.get(key).dismiss();
                res = true;
            }
        }
        return res;
    }

    private static class InstanceHolder {
        private static final StaticDialogManager INSTANCE = new StaticDialogManager();
    }
}
