package com.zalvitia.aeat.traductor;

// Objeto cuya clase se usa como alternativa para cargar recursos en RUtils.getContenidoRecurso
public class Recursos {
	/**
	 * getContenidoRecurso calls getClass() on this value, so its lookup goes through this class
	 * and the loader that loaded it.
	 */
	static Recursos instancia = new Recursos();
}
