package com.quanevan.comun.modelo.dao.dsl;

import java.util.Collection;

/**
 * Propiedad númerica de objetos, real o decimal.
 *
 * 
 * @param <ENTIDAD>
 *            Clase de la entidad.
 */
public abstract class PropiedadFloat<ENTIDAD> extends PropiedadComparable<ENTIDAD, Float> {

	public PropiedadFloat(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, Float.class, entidad);
	}

	public PropiedadFloat(String nombre, Class<Float> tipo, Class<ENTIDAD> entidad) {
		super(nombre, Float.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadFloat(Propiedad<ENTIDAD, U> propiedad, PropiedadFloat<U> anidada) {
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
	public float suma(Collection<ENTIDAD> entidades) {
		// The sum is accumulated in float precision; a null collection gives 0.0f and null values
		// count as zero.
		float suma = 0f;

		if (entidades != null) {
			for (ENTIDAD e : entidades) {
				suma += get(e, 0f);
			}
		}

		return suma;
	}

	//
	// Métodos de compatibilidad.
	//

	@Override
	public RestriccionesPropiedad<ENTIDAD, Float> eq(Float valor) {
		// The call goes to super so it does not recurse into this override; a null valor throws
		// NullPointerException on unboxing.
		return super.eq(valor.floatValue());
	}

	@Override
	public RestriccionesPropiedad<ENTIDAD, Float> gt(Float valor) {
		return super.gt(valor.floatValue());
	}

	@Override
	public RestriccionesPropiedad<ENTIDAD, Float> gte(Float valor) {
		return super.gte(valor.floatValue());
	}

	@Override
	public RestriccionesPropiedad<ENTIDAD, Float> lt(Float valor) {
		return super.lt(valor.floatValue());
	}

	@Override
	public RestriccionesPropiedad<ENTIDAD, Float> lte(Float valor) {
		return super.lte(valor.floatValue());
	}
}
