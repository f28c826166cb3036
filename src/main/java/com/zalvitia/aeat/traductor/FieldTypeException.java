/*
 * Checked exception; RDef throws it for a field type it does not know.
 */
package com.zalvitia.aeat.traductor;

public  class FieldTypeException extends Exception {
    public FieldTypeException() {
        super();
    }
 

    public FieldTypeException(String msg){
        super(msg);
    }
    
}
