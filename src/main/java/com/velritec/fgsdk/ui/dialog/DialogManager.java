/*
 * Holds one shared registry that maps names to BaseDialog instances, plus a current-dialog slot
 * that callers set and read.
 */
package com.velritec.fgsdk.ui.dialog;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {
    private enum DialogState {NONE, SHOW, HIDE}

    private BaseDialog currentDialog;
    private DialogState state = DialogState.NONE;
    private Map<String, BaseDialog> dialogs;

    private DialogManager() {
        dialogs = new HashMap<>();
    }

    /**
     * Returns the one DialogManager, so every caller shares its state.
     */
    public static DialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * The first dialog registered under a name wins; a later call with the same name is ignored
     * rather than replacing it.
     */
    public void register(String name, BaseDialog dialog) {
        if (dialogs == null) dialogs = new HashMap<>();
        if (!dialogs.containsKey(name)) dialogs.put(name, dialog);
    }

    public BaseDialog getDialog(String name) {
        return dialogs.get(name);
    }

    public Map<String, BaseDialog> getDialogs() {
        return dialogs;
    }

    public void setCurrentDialog(BaseDialog dialog) {
        currentDialog = dialog;
    }

    public BaseDialog getCurrentDialog() {
        return currentDialog;
    }

    public DialogState getState() {
        return state;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and once, under the JVM's class-initialization lock.
     */
    private static class InstanceHolder {
        private static final DialogManager INSTANCE = new DialogManager();
    }
}
