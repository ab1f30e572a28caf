/*
 * Outcome for one punch: its offline id, a success flag and error text.
 */
package com.obtavia.timeclock.model;

public class OfflinePunchResult {
    public int offlinePunchId;
    public boolean success;
    public String error;
}
