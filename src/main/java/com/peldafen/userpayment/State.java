package com.peldafen.userpayment;

/**
 * An error state: a code from ERROR_CODE and a message. withMsg returns a new State, so the shared
 * ERROR_CODE constants are never changed by a caller adding detail.
 */
public class State {
    private int code;
    private String msg;

    public State(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public State withMsg(String extra) {
        return new State(code, msg + " " + extra);
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
