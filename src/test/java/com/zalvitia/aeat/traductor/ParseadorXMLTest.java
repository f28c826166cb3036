package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ParseadorXMLTest {
  @Test
  public void elFicheroPlanoOEnsobradoVuelveAXml() {
    String esperado = "<Declaracion><Identificacion><NIF>12345678Z</NIF><PersFisica>"
        + "<Ape1>GARC\u00cdA N\u00da\u00d1EZ</Ape1><Nombre>JOS\u00c9 \u00c1NGEL</Nombre></PersFisica></Identificacion>"
        + "<Liquidacion><BaseImponible>1000.50</BaseImponible><Cuota>-160.08</Cuota></Liquidacion>"
        + "<Operaciones><Operacion><Clave>01</Clave><Importe>250.00</Importe></Operacion>"
        + "<Operacion><Clave>02</Clave><Importe>125.75</Importe></Operacion>"
        + "<Operacion><Clave>03</Clave></Operacion>"
        + "<Operacion><Clave>04</Clave><Importe>-12.30</Importe></Operacion></Operaciones></Declaracion>";
    for (boolean ensobrar : new boolean[] {false, true}) {
      byte[] plano = Declaraciones.plano("390", Declaraciones.D390, ensobrar);
      ByteArrayOutputStream xml = new ByteArrayOutputStream();
      assertTrue(new ParseadorXML("390", "d", 2004, true, null)
          .generarFicheroXML("d", new ByteArrayInputStream(plano), xml));
      String salida = new String(xml.toByteArray(), StandardCharsets.UTF_8);
      assertTrue(salida, salida.endsWith(esperado));
    }
  }
}
