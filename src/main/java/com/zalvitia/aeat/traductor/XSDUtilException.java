/*
 * Checked exception whose two-argument form appends the cause's message in brackets.
 */
package com.zalvitia.aeat.traductor;

public class XSDUtilException extends Exception {
    public XSDUtilException(String msg) {
        super(msg);
    }
    
    public XSDUtilException(String msg, Throwable e) {
        super(msg + " [" + e.getMessage() + "]");
    }
}
