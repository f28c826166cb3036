/*
 * SAX error handler that echoes each reported problem to standard output and records errors for
 * later checking. error and fatalError both set the flag and keep only the latest message,
 * overwriting earlier ones, while warning only prints. Callers read isError and getError after
 * parsing. The flag is never reset, so one instance covers one parse.
 */
package com.zalvitia.aeat.traductor;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class ParseadorErrorHandler implements ErrorHandler {

    boolean errores;

    String error;

    public ParseadorErrorHandler() {
        super();
        errores = false;
        error = null;
    }

    public void error(SAXParseException exception) {

        System.out.print("Excepcion - error -: " + exception.getMessage() + "\n");
        error = exception.getMessage();
        errores = true;
    }

    public void fatalError(SAXParseException exception) {

        System.out.print("Excepcion - fatalerror -: " + exception.getMessage() + "\n");
        error = exception.getMessage();
        errores = true;
    }

    public void warning(SAXParseException exception) {

        System.out.print("Excepcion - warning -: " + exception.getMessage() + "\n");
        // No es necesario marcar el esquema como erroneo por un warning.
    }

    public boolean isError() {

        return errores;
    }

    public String getError() {

        return error;
    }
}
