package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;
import com.quanevan.comun.modelo.dao.hibernate.SesionEstatica;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Dao genérico para DSL, que utiliza una sesión estática, para cuando no se disponga de ninguna sesión o transacción
 * en curso.
 * <br>
 * Mientras esté disponible una sesión o transacción es mejor que se use la clase {@link DaoGenericoImpl}.
 */
public abstract class DaoGenericoSesionEstatica extends DaoGenericoImpl {

	/**
	 * Guarda una entidad. <br>
	 * En el caso del uso de sesión estática, se deberá hacer commit en la transacción actual, de lo contrario no se
	 * podrán cargar los datos insertados o modificados si se vuelve a usar el mismo objeto o una nueva instancia del
	 * Dao con la misma sesión estática.<br>
	 * En caso de que no se produzca el commit el dato no habrá llegado a la base de datos y sin embargo se habrán
	 * pisado los valores en la caché de la sesión del objeto (al hacer el save), y se devolverán valores erróneos.
	 */
	@Override
	public <T extends Entidad<?>> T guarda(final T objeto) {
		try {
			// Every save is its own transaction: committing right away keeps the shared session
			// cache in step with the database, as the method comment explains.
			getSession().saveOrUpdate(objeto);
			commit();
			return objeto;
		} catch (final RuntimeException e) {
			// Rollback also opens a new transaction, so the shared session stays usable after the
			// exception is rethrown.
			rollback();
			throw e;
		}
	}

	/**
	 * Elimina una entidad. En el caso del uso de sesión estática, se deberá hacer commit en la transacción actual, de
	 * lo contrario no se podrán cargar los datos borrados si se vuelve a usar el mismo objeto o una nueva instancia del
	 * Dao con la misma sesión estática.<br>
	 * En caso de que no se produzca el commit el dato no habrá llegado a la base de datos y sin embargo se habrán
	 * pisado los valores en la caché de la sesión del objeto (al hacer el save), y se devolverán valores erróneos.
	 */
	@Override
	public void elimina(final Entidad<?> objeto) {
		try {
			getSession().delete(objeto);
			commit();
		} catch (final RuntimeException e) {
			rollback();
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> List<T> runListCriteria(final Criteria criteria, final boolean filtraDuplicados) {
		// A failed query rolls back the current transaction and opens a new one before rethrowing,
		// so the shared session is not left in a failed transaction.
		try {
			return super.runListCriteria(criteria, filtraDuplicados);
		} catch (final RuntimeException e) {
			rollback();
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> List<T> runListQuery(final Query query, final boolean filtraDuplicados) {
		try {
			return super.runListQuery(query, filtraDuplicados);
		} catch (final RuntimeException e) {
			rollback();
			throw e;
		}
	}

	@Override
	protected <T> T runUniqueCriteria(final Criteria crit) {
		try {
			return super.runUniqueCriteria(crit);
		} catch (final RuntimeException e) {
			rollback();
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T runUniqueQuery(final Query query) {
		try {
			return super.runUniqueQuery(query);
		} catch (final RuntimeException e) {
			rollback();
			throw e;
		}
	}

	/**
	 * Elimina las entidades actuales de la caché de hibernate, para poderlas refrescar desde base de datos.
	 */
	@Override
	public void evict(final Object objeto) {
		getSession().evict(objeto);
	}

	/**
	 * Cancela la transacción actual, vacía la caché de la sesión y comienza una nueva transacción.
	 */
	protected void rollback() {
		// Always begins a new transaction after ending the current one; the other methods assume
		// one is open. The cache is cleared so that rolled back changes are not read or flushed.
		getSession().getTransaction().rollback();
		getSession().clear();
		getSession().beginTransaction();
	}

	/**
	 * Hace el commit de la transacción actual y comienza una nueva transacción.
	 */
	protected void commit() {
		getSession().getTransaction().commit();
		getSession().beginTransaction();
	}

	/**
	 * Devuelve la sesión hibernate estática correspondiente.
	 */
	@Override
	protected Session getSession() {
		// All instances share the session held by SesionEstatica.
		return SesionEstatica.getSession();
	}

}
