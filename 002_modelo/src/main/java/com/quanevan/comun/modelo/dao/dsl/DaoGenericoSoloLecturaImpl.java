package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;

import org.hibernate.FlushMode;
import org.hibernate.Session;

/**
 * DAO genérico usando la sesión proporcionada en el constructor.
 * Esta clase no permite guardar datos ni eliminarlos. Delega el resto de operaciones al padre, {@link DaoGenericoImpl}.
 */
public class DaoGenericoSoloLecturaImpl extends DaoGenericoImpl {

	/**
	 * Constructor. Para usar en casos en que se quiera forzar una sesión concreta.
	 * @param session
	 */
	public DaoGenericoSoloLecturaImpl(final Session session) {
		// Changes the given session itself: entities load read-only, nothing flushes
		// automatically, and a transaction is opened here.
		setSession(session);
		session.setDefaultReadOnly(true);
		session.setFlushMode(FlushMode.MANUAL);
		session.beginTransaction();

	}

	/**
	 * Elimina una entidad de la persistencia.
	 * @param objeto La entidad a eliminar.
	 */
	@Override
	public void elimina(final Entidad<?> objeto) {
		// Rejects deletes instead of delegating to DaoGenericoImpl; guarda does the same for
		// saves.
		throw new RuntimeException("Este DAO es de solo lectura: no se pueden eliminar datos");
	}

	/**
	 * Guarda una entidad.
	 * @param objeto La entidad a guardar.
	 * @return la entidad guardada.
	 */
	@Override
	public <T extends Entidad<?>> T guarda(final T objeto) {
		throw new RuntimeException("Este DAO es de solo lectura: no se pueden guardar datos");
	}

}
