package com.quanevan.comun.util;

/**
 * Clase de acceso a cadenas concatenados en un array de cadenas a tamaño fijo.
 * Existen cadenas de estructura fija con un número fijo de bytes por campo.
 * <p>
 * El array de cadenas es inalterable en tamaño al crear el objeto. Si se
 * necesita añadir más caracteres se debe crear un objeto nuevo indicando una
 * nueva cadena de entrada.
 */

public class StringCompuesto {

	private final String[] campos;

	/**
	 * Constructor para extraer partes de una cadena de entrada de igual tamaño
	 *
	 * @param string
	 *            Cadena de entrada.
	 * @param longitudCampos
	 *            Tamaño de cada campo.
	 * @param numeroCampos
	 *            Número de partes en la que se divide.
	 */
	public StringCompuesto(String string, int longitudCampos, int numeroCampos) {
		// The field count is fixed here. set or get with an index outside it throws
		// ArrayIndexOutOfBoundsException.
		campos = new String[numeroCampos];
		if (string != null) {
			// "ABCDE" with length 2 and 3 fields gives "AB", "CD", "E". A null input leaves every
			// field null.
			for (int i = 0; i < numeroCampos; i++) {
				int inicio = i * longitudCampos;
				int fin = inicio + longitudCampos;
				// A field starting past the end stays null. One starting exactly at the end gets
				// "", so "ABCD" gives "AB", "CD", "".
				if (string.length() < inicio) {
					break;
				} else if (string.length() < fin) {
					campos[i] = string.substring(inicio);
				} else {
					campos[i] = string.substring(inicio, fin);
				}

			}
		}
	}

	public void set(int indiceCampo, String valor) {
		campos[indiceCampo] = valor;
	}

	public void set(int indiceCampo, Object valor) {
		if (valor == null) {
			set(indiceCampo, (String)null);
		} else {
			set(indiceCampo, valor.toString());
		}

	}

	public String get(int indiceCampo) {
		return get(indiceCampo, false, null);
	}

	public String get(int indiceCampo, boolean trim) {
		return get(indiceCampo, trim, null);
	}

	public String get(int indiceCampo, String valorPorDefecto) {
		return get(indiceCampo,  false, valorPorDefecto);
	}

	public String get(int indiceCampo,  boolean trim, String valorPorDefecto) {
		String campo = campos[indiceCampo];
		if (trim && (campo != null))
			campo = campo.trim();
		// The default replaces only null. An empty field, or a blank one when trimmed, returns "".
		return (campo != null)? campo : valorPorDefecto;
	}

	public String recompone(boolean eliminarEspaciosFinales) {
		StringBuilder sb = new StringBuilder();
		// Null fields add nothing, so later fields shift left in the joined text.
		for (String campo : campos)
			if (campo != null) {
				sb.append(campo);
			}

		String recompuesto = sb.toString();
		if (eliminarEspaciosFinales)
			return org.apache.commons.lang.StringUtils.stripEnd(recompuesto,
					" ");
		else
			return recompuesto;
	}

}
