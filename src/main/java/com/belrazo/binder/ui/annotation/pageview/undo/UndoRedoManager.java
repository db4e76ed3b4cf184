package com.belrazo.binder.ui.annotation.pageview.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo and redo history of the page being annotated: each edit is recorded as an action that
 * can be undone and done again.
 */
public final class UndoRedoManager {

    public interface Action {
        void undo();

        void redo();
    }

    private static final UndoRedoManager INSTANCE = new UndoRedoManager();
    private final Deque<Action> undoStack = new ArrayDeque<>();
    private final Deque<Action> redoStack = new ArrayDeque<>();

    private UndoRedoManager() {
    }

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    /** Records a done edit; what was undone can no longer be redone. */
    public void record(Action action) {
        undoStack.push(action);
        redoStack.clear();
    }

    /** Forgets the history: a new edit begins. */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            Action action = undoStack.pop();
            action.undo();
            redoStack.push(action);
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            Action action = redoStack.pop();
            action.redo();
            undoStack.push(action);
        }
    }
}
