package com.quanevan.comun.modelo.dao.dsl;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Subconsulta que devuelve un único elemento.
 *
 * @param <TIPODATO> El tipo de dato que se va a devolver por la subconsulta.
 */
public class SubconsultaUnica<TIPODATO> extends Subconsulta<TIPODATO> {

	/**
	 * Constructor público de la clase.
	 *
	 * @param detachedCriteria La consulta que representa la subconsulta.
	 */
	public SubconsultaUnica(DetachedCriteria detachedCriteria) {
		// Adds no behaviour. The type selects the eq, notEq, gt, lt, gte and lte subquery
		// overloads.
		super(detachedCriteria);
	}
}
