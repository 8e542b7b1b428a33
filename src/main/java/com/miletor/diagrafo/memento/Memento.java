/*
 * Keeps an undo history as a chain of states hanging off an empty root state, with current marking
 * the last applied command. add links a new command after current. undo reverts the command in
 * current and then steps back. redo steps forward and then reapplies that state's command.
 * Listeners are told only about undo and redo, not about add or clear.
 */
package com.miletor.diagrafo.memento;

import java.util.Iterator;
import java.util.Vector;

public class Memento {
    public interface Listener {
        public void changed(Memento mementoMgr);
    }

    /**
     * Each state holds the command that leads into it; the root's command is null and its left
     * link stays null.
     */
    private class State {
        private State left = null;
        private State right = null;

        private final Command command;

        public State() {
            this.command = null;
        }

        public State(Command cmd) {
            this.command = cmd;
        }


    }

    private State current = null;
    private State root = new State();
    private Vector<Listener> listeners = new Vector<Listener>();

    public Memento() {
        current = root;
    }

    /**
     * Continues from the other manager's current state, sharing its root and chain of states.
     */
    public Memento(Memento manager) {
        this();
        root = manager.root;
        current = manager.current;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        Iterator<Listener> it = listeners.iterator();
        while(it.hasNext()) {
            Listener l = it.next();
            // The Vector accepts null entries, so they are skipped here.
            if(l != null) {
                l.changed(this);
            }
        }
    }

    /**
     * Forgets the whole history, redo branch included, without undoing any command and without
     * notifying listeners.
     */
    public void clear() {
        current =  root;
        root.right = null;
    }

    public void add(Command command) {
        State s = new State(command);
        // Overwriting right discards the old redo branch: with root, A and B and current back at A
        // after one undo, adding C makes redo go to C and leaves B unreachable.
        current.right = s;
        s.left = current;

        current = s;
    }

    public boolean canUndo() {
        // Only the root lacks a command, so every other state can be undone.
        return current != root;
    }

    public boolean canRedo() {
        return current.right != null;
    }

    public void undo() {
        if(!canUndo()) {
            throw new IllegalStateException("Cannot undo");
        }

        current.command.undo();
        moveLeft();

        notifyListeners();
    }

    private void moveLeft() {
        if(current.left == null) {
            throw new IllegalStateException("Internal state error");
        }
        current = current.left;
    }

    private void moveRight() {
        if(current.right == null) {
            throw new IllegalStateException("Internal state error");
        }
        current = current.right;
    }

    public void redo() {
        if(!canRedo()) {
            throw new IllegalStateException("Cannot redo");
        }

        moveRight();
        current.command.redo();

        notifyListeners();
    }
}
