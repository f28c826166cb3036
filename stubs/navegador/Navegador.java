/*
 * Stand-in for the browser page that hosts the applet motor through the Java Plug-in: the host
 * these machines lack. It does the plug-in's part (parameters, init, start, stop, destroy) and what
 * the page's script does (hands motor the declaration file and asks for the flat file); its window
 * prints every call that motor makes into the page. Runs under xvfb-run (Applet needs a display).
 *
 * Uso: Navegador fichero.xml funcionCarga=F modelo=390|392 ejercicio=AAAA [-ensobrar] [-validar]
 */
package navegador;

import com.zalvitia.aeat.traductor.motor;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import netscape.javascript.JSObject;

public class Navegador implements AppletStub {
  private final Map<String, String> parametros;

  /** parametros: the applet's param tags (funcionCarga, modelo, ejercicio). */
  public Navegador(Map<String, String> parametros) {
    this.parametros = parametros;
  }

  /** The page's window: prints each JavaScript call as function(arguments). */
  static class Ventana extends JSObject {
    public Object call(String funcion, Object[] argumentos) {
      System.out.println("[pagina] " + funcion + Arrays.toString(argumentos));
      return null;
    }
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> parametros = new HashMap<>();
    File declaracion = null;
    boolean ensobrar = false;
    boolean validar = false;
    for (String arg : args) {
      if (arg.equals("-ensobrar")) {
        ensobrar = true;
      } else if (arg.equals("-validar")) {
        validar = true;
      } else if (arg.contains("=")) {
        parametros.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
      } else {
        declaracion = new File(arg).getAbsoluteFile();
      }
    }
    if (declaracion == null) {
      System.out.println("Uso: Navegador fichero.xml funcionCarga=F modelo=390|392 ejercicio=AAAA [-ensobrar] [-validar]");
      System.exit(1);
    }
    Navegador pagina = new Navegador(parametros);
    motor applet = new motor();
    applet.setStub(pagina);
    JSObject.registrar(applet, new Ventana());
    applet.init();
    applet.start();
    applet.setDirectorio(declaracion.getParent());
    applet.setXmlDatos(declaracion.getName());
    applet.setValidar(validar);
    applet.generarFicheroPlano(ensobrar, "esq" + pagina.getParameter("modelo") + ".xsd", validar,
        "recogerResultado", declaracion.getName());
    applet.stop();
    applet.destroy();
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return null;
  }

  public URL getCodeBase() {
    return null;
  }

  public String getParameter(String nombre) {
    return parametros.get(nombre);
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int ancho, int alto) {
  }
}
