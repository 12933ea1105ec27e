/*
 * Describes a String attribute of an entity for the query DSL. It builds restriction objects for
 * like and ilike matching, optionally with a Hibernate MatchMode, and cast gives a view of it as a
 * property of a subclass. Unlike the numeric properties, it extends Propiedad directly, so it
 * offers no ordering comparisons.
 */
package com.quanevan.comun.modelo.dao.dsl;

import org.hibernate.criterion.MatchMode;

/**
 * Propiedad de tipo <code>String</code>.
 *
 * 
 * @param <ENTIDAD>
 *            Clase de la entidad.
 */
public abstract class PropiedadString<ENTIDAD> extends Propiedad<ENTIDAD, String> {

	public PropiedadString(String nombre, Class<ENTIDAD> entidad) {
		super(nombre, String.class, entidad);
	}

	/**
	 * The tipo argument is ignored; String.class is always used.
	 */
	public PropiedadString(String nombre, Class<String> tipo, Class<ENTIDAD> entidad) {
		super(nombre, String.class, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	protected <U> PropiedadString(Propiedad<ENTIDAD, U> propiedad, PropiedadString<U> anidada) {
		super(propiedad, anidada);
	}

	/**
	 * Inner view whose entity type is narrowed to a subtype E; it keeps the original property and
	 * forwards get and set to it, so the accessor logic exists in one place.
	 */
	public class PropiedadStringCast<E extends ENTIDAD> extends PropiedadString<E> {

		private final PropiedadString<ENTIDAD> propiedadSuper;

		private PropiedadStringCast(String nombre, Class<String> tipo, Class<E> entidad, PropiedadString<ENTIDAD> propiedadSuper) {
			super(nombre, tipo, entidad);
			this.propiedadSuper = propiedadSuper;
		}

		@Override
		public String get(E entidad) {
			return propiedadSuper.get(entidad);
		}

		@Override
		public void set(E entidad, String valor) {
			propiedadSuper.set(entidad, valor);
		}
	}

	@Override
	public <E extends ENTIDAD> PropiedadString<E> cast(Class<E> clase) {
		// Name and type are copied from this property, so restrictions built on the cast view
		// refer to the same attribute.
		return new PropiedadStringCast<E>(getNombre(), getTipo(), clase, this);
	}

	//
	// Métodos genéricos
	//

	public RestriccionesPropiedadString<ENTIDAD> like(String valor) {
		// Each call wraps this property in a new RestriccionesPropiedadString, applies one
		// restriction and returns that object so further restrictions can be chained.
		return new RestriccionesPropiedadString<ENTIDAD>(this).like(valor);
	}

	public RestriccionesPropiedadString<ENTIDAD> likeAsociado(String valor) {
		return new RestriccionesPropiedadString<ENTIDAD>(this).likeAsociado(valor);
	}

	//
	// Métodos específicos
	//

	public RestriccionesPropiedadString<ENTIDAD> like(String valor, MatchMode matchMode) {
		return new RestriccionesPropiedadString<ENTIDAD>(this).like(valor, matchMode);
	}

	public RestriccionesPropiedadString<ENTIDAD> likeAsociado(String valor, MatchMode matchMode) {
		return new RestriccionesPropiedadString<ENTIDAD>(this).likeAsociado(valor, matchMode);
	}

	public RestriccionesPropiedadString<ENTIDAD> ilike(String valor, MatchMode matchMode) {
		return new RestriccionesPropiedadString<ENTIDAD>(this).ilike(valor, matchMode);
	}

	public RestriccionesPropiedadString<ENTIDAD> ilikeAsociado(String valor, MatchMode matchMode) {
		return new RestriccionesPropiedadString<ENTIDAD>(this).ilikeAsociado(valor, matchMode);
	}
}
