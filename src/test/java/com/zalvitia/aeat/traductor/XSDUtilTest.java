package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** Path questions on the model 390 schema. */
public class XSDUtilTest {
  private static final String ID = "/Declaracion/Identificacion";
  private final XSDUtil xsd = new XSDUtil();

  @Before
  public void cargaElEsquema() throws Exception {
    xsd.setSchema(getClass().getResourceAsStream("/2004/esq390.xsd"));
  }

  @Test
  public void validaLasXPath() throws Exception {
    assertTrue(xsd.isValidXPath(ID + "/PersFisica/Ape2"));
    assertFalse(xsd.isValidXPath(ID + "/Ape2"));
    assertFalse(xsd.isValidXPath("Declaracion/Identificacion"));
    try {
      xsd.isValidXPath(null);
      throw new AssertionError("null should throw");
    } catch (XSDUtilException esperada) {
    }
  }

  @Test
  public void ordenaPorElEsquema() throws Exception {
    assertEquals(-1, xsd.compareXPath(ID, "/Declaracion/Liquidacion"));
    assertEquals(1, xsd.compareXPath("/Declaracion/Operaciones", ID));
    assertEquals(-1, xsd.compareXPath(ID + "/PersFisica", ID + "/PersJuridica"));
    assertEquals(1, xsd.compareXPath(ID + "/PersJuridica", ID + "/NIF"));
    assertEquals(-1, xsd.compareXPath(ID, ID + "/NIF"));
    assertEquals(0, xsd.compareXPath(ID, ID));
  }

  @Test
  public void respondeSobreNodos() throws Exception {
    assertEquals(ID, xsd.getCommonAncestor(ID + "/PersFisica/Ape1", ID + "/NIF"));
    assertTrue(xsd.isMultiple("/Declaracion/Operaciones/Operacion"));
    assertFalse(xsd.isMultiple("/Declaracion/Operaciones"));
    assertTrue(xsd.isValidNode("RazonSocial"));
    assertFalse(xsd.isValidNode("Otro"));
    assertEquals(Arrays.asList(ID, "/Declaracion/Liquidacion", "/Declaracion/Operaciones"), xsd.getXpathsForLevel(1));
  }
}
