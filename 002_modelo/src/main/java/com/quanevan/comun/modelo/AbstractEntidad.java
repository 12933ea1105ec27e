package com.quanevan.comun.modelo;

import com.quanevan.comun.util.BeanUtils;

import java.io.Serializable;

/**
 * Abstracción entidad que implementa el equals correcto teniendo en cuenta las clases de proxy Hibernate.
 * @param <ID> Tipo del identificador de la entidad.
 */
public abstract class AbstractEntidad<ID extends Serializable> implements Entidad<ID> {

	@Override
	public boolean equals(final Object e2) {
		if (this == e2)
			return true;
		if (e2 == null)
			return false;

		// Uses BeanUtils.claseReal on both sides instead of getClass().
		final Class<?> clase1 = BeanUtils.claseReal(this);
		final Class<?> clase2 = BeanUtils.claseReal(e2);
		if (!clase1.equals(clase2))
			return false;

		final Entidad<?> castE2 = (Entidad<?>) e2;

		final ID id1 = getId();
		final Object id2 = castE2.getId();

		// Entities with no ID equal only themselves; a single null ID never matches.
		if (id1 == null && id2 == null) {
			return this == e2;
		} else if (id1 == null || id2 == null) {
			return false;
		} else {
			return id1 == id2 || id1.equals(id2);
		}
	}

	@Override
	public int hashCode() {
		// The hash changes once an ID is assigned.
		return getId() == null ? super.hashCode() : getId().hashCode();
	}

}
