package com.soltedex.dogblood.net;

/**
 * Why a request failed: the connection (no reply, timeout, HTTP error status) or the reply
 * itself (not JSON of the expected shape).
 */
public class NetState {

    public enum Kind {
        CONNECTION, PARSE
    }

    public final Kind kind;

    public final String message;

    public NetState(Kind kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public String toString() {
        return kind + ": " + message;
    }
}
