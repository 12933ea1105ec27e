package com.quanevan.comun.modelo.dao.dsl;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Clase base para las subconsultas usadas en una consulta Hibernate.
 *
 * @param <TIPODATO> Tipo de dato que se va a devolver por la subconsulta.
 */
public abstract class Subconsulta<TIPODATO> {

	/** Consulta que representa la subconsulta. */
	private final DetachedCriteria detachedCriteria;

	/**
	 * Constructor público de la clase.
	 * @param detachedCriteria La consulta que representa la subconsulta.
	 */
	public Subconsulta(DetachedCriteria detachedCriteria) {
		// The criteria is kept as given and is not copied. Later changes made through the caller's
		// reference show up in the subquery.
		this.detachedCriteria = detachedCriteria;
	}

	/**
	 * Devuelve la consulta contenida en la subconsulta.
	 *
	 * @return La consulta representada por la subconsulta.
	 */
	DetachedCriteria getDetachedCriteria() {
		// Package-private, so only the dsl classes can read the criteria when building
		// restrictions.
		return detachedCriteria;
	}
}
