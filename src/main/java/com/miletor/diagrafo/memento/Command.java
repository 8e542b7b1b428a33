/*
 * An action the undo history can revert with undo and reapply with redo.
 */
package com.miletor.diagrafo.memento;

public interface Command {
    public void undo();
    public void redo();
}
