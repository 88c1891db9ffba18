/*
 * Event with an integer exit value that has a getter and setter, and a contact string that is read
 * directly.
 */
package com.sybevex.usersinglebike.event;

public class ExitAppEvent extends Event {
    private int exit;
    public String contact;

    public ExitAppEvent(int exit, String contact) {
        this.exit = exit;
        this.contact = contact;
    }

    public int getExit() {
        return exit;
    }

    public void setExit(int exit) {
        this.exit = exit;
    }
}
