/*
 * Specializes the comparable property for Long values. The constructors fix the data type to
 * Long.class, and suma adds up the values across a collection of entities. Overloads that take
 * Short or Integer widen the argument to long and then delegate to the inherited Long comparisons,
 * so callers need not convert literals themselves. Each comparison returns a fresh
 * RestriccionesPropiedad built by the parent class.
 */
package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.util.ConversionUtil;

import java.util.Collection;

/**
 * Propiedad númerica de objetos, entero largo.
 *
 * 
 * @param <ENTIDAD>
 *            Clase de la entidad.
 */
public abstract class PropiedadLong<ENTIDAD> extends PropiedadComparable<ENTIDAD, Long> {

	public PropiedadLong(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, Long.class, entidad);
	}

	/**
	 * The tipo argument is ignored; Long.class is always passed, so the property type always
	 * matches the generic parameter.
	 */
	public PropiedadLong(String nombre, Class<Long> tipo, Class<ENTIDAD> entidad) {
		super(nombre, Long.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadLong(Propiedad<ENTIDAD, U> propiedad, PropiedadLong<U> anidada) {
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
	public long suma(Collection<ENTIDAD> entidades) {
		// Values are read through get with a default of 0L, so for values 5, null and 7 the result
		// is 12; a null collection yields 0, and the long sum wraps silently on overflow.
		long suma = 0;

		if (entidades != null) {
			for (ENTIDAD e : entidades) {
				suma += get(e, 0L);
			}
		}

		return suma;
	}

	//
	// Métodos de compatibilidad
	//

	public RestriccionesPropiedad<ENTIDAD, Long> eq(Short valor) {
		// Conversion of the boxed value is left to ConversionUtil, unlike the comparisons below,
		// which reject null themselves before widening.
		return super.eq(ConversionUtil.toLong(valor));
	}

	public RestriccionesPropiedad<ENTIDAD, Long> gt(Short valor) {
		// Checked before longValue so that a null argument fails with a descriptive message rather
		// than a bare unboxing exception.
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gt(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> gte(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gte(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> lt(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lt(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> lte(Short valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lte(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> eq(Integer valor) {
		return super.eq(ConversionUtil.toLong(valor));
	}

	/**
	 * The Integer overloads mirror the Short ones; without them an int argument would match none
	 * of the Long comparisons.
	 */
	public RestriccionesPropiedad<ENTIDAD, Long> gt(Integer valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gt(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> gte(Integer valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.gte(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> lt(Integer valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lt(valor.longValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Long> lte(Integer valor) {
		if (valor == null)
			throw new NullPointerException("El parametro con el que comparar no puede ser nulo");

		return super.lte(valor.longValue());
	}
}
