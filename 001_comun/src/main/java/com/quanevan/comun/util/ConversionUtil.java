/*
 * Converts between boxed numeric types without failing on null, and parses Integer and Short from
 * text. The non-String overloads return null for null. The String ones return the caller's default
 * for null or blank input.
 */
package com.quanevan.comun.util;

/**
 * Utilidades para cambiar de unos tipos de objetos a otros: normalmente hacia los tipos objeto,
 * estilo Float y no float y analogamente sustituyendo el primero por el segundo.
 *
 *
 */
public class ConversionUtil {

    /**
     * Only null selects the default. An empty string or zero is returned unchanged.
     */
    public static <T> T defaultNulo(T valor, T valorPorDefecto) {

        if (valor == null) return valorPorDefecto;
        return valor;
    }

    public static Integer toInt(String numero) {

        return toInt(numero, null);
    }

    /**
     * The input is trimmed before the emptiness test, so "  " yields valorSiVacio and " 42 "
     * parses to 42. Text such as "4x" throws NumberFormatException instead of returning the
     * default.
     */
    public static Integer toInt(String numero, Integer valorSiVacio) {

        if (numero == null) return valorSiVacio;

        numero = numero.trim();
        if (numero.length() == 0) return valorSiVacio;

        return Integer.parseInt(numero);
    }

    /**
     * Narrowing cuts the fraction toward zero: 2.9f gives 2 and -2.9f gives -2.
     */
    public static Integer toInt(Float numero) {

        return (numero == null) ? null : numero.intValue();
    }

    public static Integer toInt(Short numero) {

        return (numero == null) ? null : numero.intValue();
    }

    public static Integer toInt(Number numero) {

        return (numero == null) ? null : numero.intValue();
    }

    public static Long toLong(Short numero) {

        return (numero == null) ? null : numero.longValue();
    }

    public static Long toLong(Integer numero) {

        return (numero == null) ? null : numero.longValue();
    }

    public static Long toLong(Number numero) {

        return (numero == null) ? null : numero.longValue();
    }


    public static Double toDouble(Float numero) {

        return (numero == null) ? null : numero.doubleValue();
    }

    public static Double toDouble(Number numero) {

        return (numero == null) ? null : numero.doubleValue();
    }

    public static Float toFloat(Double numero) {

        return (numero == null) ? null : numero.floatValue();
    }

    public static Float toFloat(Number numero) {

        return (numero == null) ? null : numero.floatValue();
    }

    /**
     * Only the low 16 bits are kept, so 70000 becomes 70000-65536=4464 with no error.
     */
    public static Short toShort(Integer numero) {

        return (numero == null) ? null : numero.shortValue();
    }

    public static Short toShort(Float numero) {

        return (numero == null) ? null : numero.shortValue();
    }

    public static Short toShort(String numero) {

        return toShort(numero, null);
    }

    public static Short toShort(String numero, Short valorSiVacio) {

        if (numero == null) return valorSiVacio;

        numero = numero.trim();
        if (numero.length() == 0) return valorSiVacio;

        // Text outside -32768..32767, such as "40000", throws NumberFormatException instead of
        // wrapping like the Integer overload.
        return Short.parseShort(numero);
    }

    public static Short toShort(Number numero) {

        return (numero == null) ? null : numero.shortValue();
    }
}
