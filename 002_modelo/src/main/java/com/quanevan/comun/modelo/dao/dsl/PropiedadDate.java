package com.quanevan.comun.modelo.dao.dsl;

import java.util.Date;

/**
 * Propiedad tipo <code>java.util.Date</code> como atributo de una entidad base.
 *
 * 
 * @param <ENTIDAD>
 *            Entidad base.
 */
public abstract class PropiedadDate<ENTIDAD> extends PropiedadComparable<ENTIDAD, Date> {

	public PropiedadDate(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, Date.class, entidad);
	}

	/**
	 * The tipo argument is not read; Date.class is always registered.
	 */
	public PropiedadDate(String nombre, Class<Date> tipo, Class<ENTIDAD> entidad) {
		super(nombre, Date.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadDate(Propiedad<ENTIDAD, U> propiedad, PropiedadDate<U> anidada) {
		// The nested property must also hold a Date.
		super(propiedad, anidada);
	}
}
