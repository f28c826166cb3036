/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalvitia.aeat.traductor;

public class FieldTransformerException extends Exception {
  
  public FieldTransformerException(String msg) {
    super(msg);
  }
  
  
}
