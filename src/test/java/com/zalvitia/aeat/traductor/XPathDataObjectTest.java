/*
 * Checks the entries that XPathDataObject.generateXSLVariable builds from the model 390 schema. It
 * covers the child list of a node with no positions, and how many entries a repeated field gives.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;

/** The entries that ParseadorXML writes into its variables for each xpath. */
public class XPathDataObjectTest {
  private static final String OPERACION = "/Declaracion/Operaciones/Operacion";
  private final XSDUtil xsd = new XSDUtil();

  @Before
  public void cargaElEsquema() throws Exception {
    xsd.setSchema(getClass().getResourceAsStream("/2004/esq390.xsd"));
  }

  @Test
  public void sinPosicionesNoNombraElRegistro() {
    XPathDataObject padre = new XPathDataObject("/Declaracion/Liquidacion");
    padre.setRecordName("T39001");
    String entrada = padre.generateXSLVariable(xsd, new HashMap(), new HashMap(), new HashMap())[0];
    // The entry holds the xpath, then the child names in schema order, joined by colons between
    // semicolons. The remaining parts are blank, and the record name set just before does not
    // appear.
    assertEquals("/Declaracion/Liquidacion, ;BaseImponible:Cuota:SinActividad; ; ; ; ", entrada);
  }

  @Test
  public void repartePosicionesUnaVezEntreLasRepeticiones() {
    // Operaciones and Operacion both repeat twice and both have Clave as their key.
    HashMap repetidas = new HashMap();
    HashMap claves = new HashMap();
    for (String xpath : new String[] {"/Declaracion/Operaciones", OPERACION}) {
      repetidas.put(xpath, 2);
      claves.put(xpath, Arrays.asList(OPERACION + "/Clave"));
    }
    XPathDataObject clave = new XPathDataObject(OPERACION + "/Clave", "an", 10, 2);
    clave.addPosition(27, 2);
    clave.addPosition(44, 2);
    clave.addPosition(61, 2);
    // Three positions are added, but the test expects two entries, one for each of the two
    // repetitions.
    assertEquals(2, clave.generateXSLVariable(xsd, claves, new HashMap(), repetidas).length);

    // With Operacion raised to 3 repetitions, a field with no added positions is expected to give
    // a single entry.
    repetidas.put(OPERACION, 3);
    XPathDataObject importe = new XPathDataObject(OPERACION + "/Importe", "nd", 12, 15);
    assertEquals(1, importe.generateXSLVariable(xsd, claves, new HashMap(), repetidas).length);
  }
}
