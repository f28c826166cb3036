/*
 * Holds sample model 390 and 392 declarations and the flat records expected from D390. Its helpers
 * encode a declaration for parseador, run the conversion into memory and turn the bytes back into
 * text one byte per character.
 */
package com.zalvitia.aeat.traductor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Test data: a model 390 declaration and the flat records that its conversion gives. */
class Declaraciones {
  /**
   * D390 has a lowercase surname with a leading space, accented names, a negative Cuota and an
   * Operacion without Importe. R390 shows the results: GARCÍA NÚÑEZ upper-cased and trimmed in one
   * 40-character field, -160.08 as N00000000016008, 1000.50 as 000000000100050, and CEROS for
   * operation 03.
   */
  static final String D390 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Declaracion>"
      + "<Identificacion><NIF>12345678Z</NIF><PersFisica><Ape1> garc\u00eda</Ape1><Ape2>N\u00fa\u00f1ez</Ape2>"
      + "<Nombre>Jos\u00e9 \u00c1ngel</Nombre></PersFisica></Identificacion>"
      + "<Liquidacion><BaseImponible>1000.50</BaseImponible><Cuota>-160.08</Cuota></Liquidacion>"
      + "<Operaciones><Operacion><Clave>01</Clave><Importe>250</Importe></Operacion>"
      + "<Operacion><Clave>02</Clave><Importe>125.75</Importe></Operacion>"
      + "<Operacion><Clave>03</Clave></Operacion>"
      + "<Operacion><Clave>04</Clave><Importe>-12.30</Importe></Operacion></Operaciones></Declaracion>";

  static final String D392 = "<Declaracion><Identificacion><NIF>B12345678</NIF>"
      + "<RazonSocial>Obras SL</RazonSocial></Identificacion>"
      + "<Liquidacion><BaseImponible>5000</BaseImponible></Liquidacion></Declaracion>";

  /**
   * Fifteen zeros, the content R390 and ParseadorTest expect for a 15-character amount field with
   * no value.
   */
  static final String CEROS = "000000000000000";

  /** The three records of D390: T39001, then T39002 for operations 1-3 and for operation 4. */
  static final String[] R390 = {
      "<T39001>" + "12345678Z" + "1" + blancos("GARC\u00cdA N\u00da\u00d1EZ", 40)
          + blancos("JOS\u00c9 \u00c1NGEL", 20) + blancos("", 40) + "000000000100050"
          + "N00000000016008" + "0" + "</T39001>",
      "<T39002>" + " " + "01" + "000000000025000" + "02" + "000000000012575" + "03" + CEROS
          + "</T39002>",
      "<T39002>" + "C" + "04" + "N00000000001230" + "  " + CEROS + "  " + CEROS + "</T39002>"};

  /**
   * Pads on the right with spaces through %-Ns, so blancos("", 40) is 40 spaces; a longer text is
   * not cut.
   */
  static String blancos(String texto, int longitud) {
    return String.format("%-" + longitud + "s", texto);
  }

  /**
   * Encodes as UTF-8 to match the encoding that D390's prologue declares.
   */
  static ByteArrayInputStream xml(String declaracion) {
    return new ByteArrayInputStream(declaracion.getBytes(StandardCharsets.UTF_8));
  }

  /** The flat file that parseador writes from a declaration of the given model, 2004. */
  static byte[] plano(String modelo, String declaracion, boolean ensobrar) {
    ByteArrayOutputStream salida = new ByteArrayOutputStream();
    // The bytes go to salida. The boolean result is not checked here; the tests compare the bytes
    // instead.
    new parseador(modelo, null, 2004, true, null).generarFicheroPlano(ensobrar, null, xml(declaracion), salida);
    return salida.toByteArray();
  }

  /**
   * ISO-8859-1 maps each byte to exactly one char, so accented capitals such as Í and Ñ in the
   * records compare directly with the Java strings.
   */
  static String texto(byte[] plano) {
    return new String(plano, StandardCharsets.ISO_8859_1);
  }
}
