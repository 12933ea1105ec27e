package com.quanevan.comun.modelo.dao.dsl;

import java.util.Collection;

/**
 * Propiedad númerica de objetos, real o decimal.
 *
 * 
 * @param <ENTIDAD>
 *            Clase de la entidad.
 */
public abstract class PropiedadDouble<ENTIDAD> extends PropiedadComparable<ENTIDAD, Double> {

	public PropiedadDouble(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, Double.class, entidad);
	}

	public PropiedadDouble(String nombre, Class<Double> tipo, Class<ENTIDAD> entidad) {
		super(nombre, Double.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadDouble(Propiedad<ENTIDAD, U> propiedad, PropiedadDouble<U> anidada) {
		super(propiedad, anidada);
	}

	//
	// Agregaciones.
	//

	/**
	 * Devuelve la suma de los valores de la propiedad para una colección de entidades, considerando <code>null</code> como cero (0.0).
	 * 
	 * @param entidades
	 * 
	 * @return
	 */
	public double suma(Collection<ENTIDAD> entidades) {
		// A null collection gives 0.0, and entities whose value is null count as 0.0.
		double suma = 0d;

		if (entidades != null) {
			for (ENTIDAD e : entidades) {
				suma += get(e, 0d);
			}
		}

		return suma;
	}

	//
	// Métodos de compatibilidad.
	//

	public RestriccionesPropiedad<ENTIDAD, Double> eq(Float valor) {
		// The Float is widened to Double exactly; a null valor throws NullPointerException on
		// unboxing.
		return super.eq(valor.doubleValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Double> gt(Float valor) {
		return super.gt(valor.doubleValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Double> gte(Float valor) {
		return super.gte(valor.doubleValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Double> lt(Float valor) {
		return super.lt(valor.doubleValue());
	}

	public RestriccionesPropiedad<ENTIDAD, Double> lte(Float valor) {
		return super.lte(valor.doubleValue());
	}
}
