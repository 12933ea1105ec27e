package com.quanevan.comun.util;

/**
 * Utilidades para manejar cadenas hexadecimales.
 *
 */
public class HexUtils {

	private final static String CERO = "0";

	private final static String ESPACIO = " ";

	/**
	 * Convierte un String en una cadena hexadecimal, donde cada carácter se
	 * corresponde con dos dígitos en hexadecimals, separados por un espacio.
	 */
	public static String toHex(String cadena) {
		return toHex(getChars(cadena));
	}

	/**
	 * Copies UTF-16 code units, so a character outside the basic plane gives two entries.
	 */
	private static char[] getChars(String cadena) {
		char[] caracteres = new char[cadena.length()];
		cadena.getChars(0, cadena.length(), caracteres, 0);
		return caracteres;
	}

	/**
	 * Devuelve la cadena en representación hexadecimal. Cada
	 * carácter de la cadena se corresponde con dos dígitos hexadecimales
	 * separados por un espacio.
	 *
	 * @param cadena
	 * @return Cadena el hexadecinal.
	 */
	public static String toHex(char cadena[]) {
		return toHex(cadena, ESPACIO);
	}

	/**
	 * Devuelve la cadena de bytes en hexadecimal. Cada
	 * byte de la cadena se corresponde con dos dígitos hexadecimales separados
	 * por el separador indicado (ninguno si está vacío).
	 *
	 * @param bytes
	 * @return Cadena el hexadecinal.
	 */
	public static String toHex(char[] bytes, String separador) {
		// An empty separator means none. A null separator throws here.
		if (separador.length() == 0) {
			separador = null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Padding adds at most one zero, so '\n' gives "0a" and 'A' gives "41". Characters
			// above 0xFF give three or four digits: U+20AC gives "20ac".
			String hex = Integer.toHexString(bytes[i]);
			if (hex.length() < 2) {
				sb.append(CERO);
			}
			sb.append(hex);
			// The separator goes only between entries, so "AB" with " " gives "41 42" with no
			// trailing space.
			if (separador != null && i < bytes.length - 1) {
				sb.append(separador);
			}
		}
		return sb.toString();
	}

	/**
	 * Convierte un StringBuffer en una cadena hexadecimal, donde cada carácter
	 * se corresponde con dos dígitos en hexadecimals, separados por un espacio.
	 */
	public static String toHex(StringBuffer cadena) {
		return toHex(cadena.toString());
	}

	/**
	 * Convierte un StringBuilder en una cadena hexadecimal, donde cada carácter
	 * se corresponde con dos dígitos en hexadecimals, separados por un espacio.
	 */
	public static String toHex(StringBuilder cadena) {
		return toHex(cadena.toString());
	}

	/**
	 * Muestra la cadena en locale (en caso de poder representarse) junto con su
	 * representación en hexadecimal.
	 */
	public static String toAsciiHex(String cadena) {
		return toAsciiHex(new StringBuilder(cadena));
	}

	/**
	 * Muestra la cadena en locale (en caso de poder representarse) junto con su
	 * representación en hexadecimal. Permite indicar diferentes delimitadores.
	 */
	public static String toAsciiHex(StringBuilder cadena, String antesAscii, String despuesAscii, String antesHex,
			String despuesHex) {
		StringBuilder sb = new StringBuilder();
		// With the default delimiters, "Ab" gives "Ab" (41 62), quotes included.
		sb.append(antesAscii).append(cadena).append(despuesAscii).append(ESPACIO);
		sb.append(antesHex).append(toHex(cadena)).append(despuesHex);
		return sb.toString();
	}

	public static String toAsciiHex(StringBuilder cadena) {
		return toAsciiHex(cadena, "\"", "\"", "(", ")");
	}
}
