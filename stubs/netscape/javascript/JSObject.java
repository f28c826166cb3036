/*
 * Stand-in for the browser Java Plug-in's LiveConnect window object (netscape.javascript.JSObject):
 * the host these machines lack. getWindow hands back the window that the page holding the applet
 * registered, and call is answered by that window. Run with --limit-modules java.se so that it
 * replaces the JDK's jdk.jsobject module.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class JSObject {
  private static final Map<Applet, JSObject> ventanas = new WeakHashMap<>();

  /** The page that holds the applet registers its window here. */
  public static synchronized void registrar(Applet applet, JSObject ventana) {
    ventanas.put(applet, ventana);
  }

  public static synchronized JSObject getWindow(Applet applet) {
    JSObject ventana = ventanas.get(applet);
    if (ventana == null) {
      throw new JSException("El applet no esta en ninguna pagina");
    }
    return ventana;
  }

  /** Calls the page's JavaScript function with these arguments. */
  public abstract Object call(String funcion, Object[] argumentos);
}
