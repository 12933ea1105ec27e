package com.quanevan.comun.modelo.dao.dsl;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Subconsulta que devuelve una lista de un único elemento
 * (como una colección, como en la restricción de pertenencia &quot;in&quot;).
 *
 * @param <TIPODATO> El tipo de dato que se va a devolver por la subconsulta.
 */
public class SubconsultaLista<TIPODATO> extends Subconsulta<TIPODATO> {

	/**
	 * Constructor público de la clase.
	 *
	 * @param detachedCriteria La consulta que representa la subconsulta.
	 */
	public SubconsultaLista(DetachedCriteria detachedCriteria) {
		// Adds no behaviour. The type only lets the in and notIn overloads accept a subquery that
		// returns a list.
		super(detachedCriteria);
	}
}
