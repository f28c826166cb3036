/*
 * Runs the motor applet through a Navigador stub with window calls recorded in Ventana. It checks
 * that loading calls the page's funcionCarga function, that a conversion answers through the named
 * callback with the flat text and the file name, and that cargarModelo switches the same applet to
 * model 392.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import navegador.Navegador;
import netscape.javascript.JSObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The applet through the stand-in page; needs a display (the build runs under xvfb-run). */
public class MotorTest {
  @Rule public TemporaryFolder carpeta = new TemporaryFolder();

  /** The page's window, recording each call that motor makes into it. */
  static class Ventana extends JSObject {
    /**
     * Each entry holds the function name followed by its arguments, in the order the calls arrive.
     */
    final List<Object[]> llamadas = new ArrayList<>();

    /**
     * Copies the arguments after the name into a single array, so a test can compare a whole call
     * with assertArrayEquals.
     */
    public Object call(String funcion, Object[] argumentos) {
      Object[] llamada = new Object[argumentos.length + 1];
      llamada[0] = funcion;
      System.arraycopy(argumentos, 0, llamada, 1, argumentos.length);
      llamadas.add(llamada);
      return null;
    }
  }

  /**
   * Writes the declaration into the applet's directory, names it as the data file and converts
   * without enveloping. It returns the last recorded call, which the test expects to be the
   * callback.
   */
  private Object[] convertir(motor applet, Ventana ventana, String nombre, String declaracion) throws Exception {
    Files.write(carpeta.getRoot().toPath().resolve(nombre), declaracion.getBytes(StandardCharsets.UTF_8));
    applet.setXmlDatos(nombre);
    applet.generarFicheroPlano(false, null, false, "recoger", nombre);
    return ventana.llamadas.get(ventana.llamadas.size() - 1);
  }

  @Test
  public void cargaConviertePorLaPaginaYCambiaDeModelo() throws Exception {
    motor applet = new motor();
    applet.setStub(new Navegador(Map.of("funcionCarga", "cargado", "modelo", "390", "ejercicio", "2004")));
    Ventana ventana = new Ventana();
    // The window must be registered before init, because JSObject.getWindow throws JSException for
    // an applet with no registered window.
    JSObject.registrar(applet, ventana);
    applet.init();
    applet.start();
    try {
      assertArrayEquals(new Object[] {"cargado", "motortxt", true}, ventana.llamadas.get(0));
      // Must be set before convertir, which writes the declaration into this directory.
      applet.setDirectorio(carpeta.getRoot().getPath());

      Object[] resultado = convertir(applet, ventana, "d.390.xml", Declaraciones.D390);
      assertEquals("recoger", resultado[0]);
      String[] r = Declaraciones.R390;
      assertEquals(r[0] + "\n" + r[1] + "\n" + r[2] + "\n", resultado[1]);
      assertEquals("d.390.xml", resultado[2]);

      applet.cargarModelo("392", null, null);
      resultado = convertir(applet, ventana, "d.392.xml", Declaraciones.D392);
      // For model 392 the record starts with the NIF and then the upper-cased RazonSocial.
      assertTrue((String) resultado[1], ((String) resultado[1]).startsWith("<T39201>B12345678OBRAS SL"));
    } finally {
      // Runs in finally so the applet is stopped and destroyed even when an assertion fails.
      applet.stop();
      applet.destroy();
    }
  }
}
