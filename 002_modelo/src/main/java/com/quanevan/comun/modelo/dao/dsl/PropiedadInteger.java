package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.util.ConversionUtil;

import java.util.Collection;

/**
 * Propiedad númerica de objetos, entero.
 *
 * 
 * @param <ENTIDAD>
 *            Clase de la entidad.
 */
public abstract class PropiedadInteger<ENTIDAD> extends PropiedadComparable<ENTIDAD, Integer> {

	public PropiedadInteger(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, Integer.class, entidad);
	}

	public PropiedadInteger(String nombre, Class<Integer> tipo, Class<ENTIDAD> entidad) {
		super(nombre, Integer.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadInteger(Propiedad<ENTIDAD, U> propiedad, PropiedadInteger<U> anidada) {
		super(propiedad, anidada);
	}

	//
	// Agregaciones.
	//

	/**
	 * Devuelve la suma de los valores de la propiedad para una colección de entidades, considerando <code>null</code> como cero.
	 * 
	 * @param entidades
	 * 
	 * @return
	 */
	public int suma(Collection<ENTIDAD> entidades) {
		// Java int arithmetic: a total past Integer.MAX_VALUE wraps around. A null collection
		// gives 0, and null values count as 0.
		int suma = 0;

		if (entidades != null) {
			for (ENTIDAD e : entidades) {
				suma += get(e, 0);
			}
		}

		return suma;
	}

	//
	// Métodos de compatibilidad
	//

	public RestriccionesPropiedad<ENTIDAD, Integer> eq(Short valor) {
		// No explicit null check here, unlike the comparisons below; conversion is left to
		// ConversionUtil.toInt.
		return super.eq(ConversionUtil.toInt(valor));
	}

	public RestriccionesPropiedad<ENTIDAD, Integer> gt(Short valor) {
		// Rejected with an explicit message rather than failing on unboxing.
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gt(valor.intValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Integer> gte(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gte(valor.intValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Integer> lt(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lt(valor.intValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Integer> lte(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lte(valor.intValue());
	}
}
