/*
 * Reply fields shared by server calls: a success flag, a code, a message and a list of field
 * strings.
 */
package com.obtavia.timeclock.model;

import java.util.ArrayList;

public class ServerBaseResponse {
    public boolean succeess;
    public String code;
    public String message;
    public ArrayList<String> fields;
}
