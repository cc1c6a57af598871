package com.pelvaren.javaforms.util;

/**
 * A call to the zipForm web service that did not succeed.
 */
public class RemoteCallFailure extends Exception {

    private static final long serialVersionUID = 1L;

    /** The server answered, but the call failed. */
    public static final int SERVER_ERROR = 0;
    /** The server could not be reached. */
    public static final int CONNECTION_ERROR = 1;
    /** The server refused to update a record that was deleted. */
    public static final int UPDATE_DELETED = 99;

    /**
     * Any int is taken; a code other than the three constants makes every is-method false.
     */
    private final int _intCode;

    /**
     * With no message, getMessage returns null.
     */
    public RemoteCallFailure(int code) {
        this(code, null);
    }

    public RemoteCallFailure(int code, String message) {
        super(message);
        _intCode = code;
    }

    public boolean isServerError() {
        return _intCode == SERVER_ERROR;
    }

    public boolean isConnectionError() {
        return _intCode == CONNECTION_ERROR;
    }

    public boolean isUpdateDeleted() {
        return _intCode == UPDATE_DELETED;
    }
}
