/*
 * Stand-in for the browser Java Plug-in's LiveConnect exception (netscape.javascript.JSException):
 * the host these machines lack. Only what motor uses.
 */
package netscape.javascript;

public class JSException extends RuntimeException {
  public JSException(String mensaje) {
    super(mensaje);
  }
}
