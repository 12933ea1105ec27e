package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.dao.hibernate.SesionEstaticaMultiple;

import java.net.URL;

import org.hibernate.Session;

/**
 * Dao genérico para DSL, que utiliza una sesión estática, pero múltiples fábricas de sesión.
 * <br>
 * Esta clase abstracta se debe utilizar cuando existan varias fábricas de sesión, debiendo cada DAO concreto
 * indicar el nombre de la fábrica de sesión que debe utilizar, con el método getBd.
 */
public abstract class DaoGenericoSesionEstaticaMultiple extends DaoGenericoSesionEstatica {


	/**
	 * Devuelve el nombre a utilizar para recuperar la sesión correspondiente, de la clase SesionEstaticaMultiple.
	 * @return
	 */
	protected abstract String getBd();

	/**
	 * Constructor. Configura automáticamente la sesión estática.
	 * @param bd
	 * @param url
	 */
	public DaoGenericoSesionEstaticaMultiple(final String bd, final URL url) {
		// Configuration is static and keyed by bd. getBd must return that same name, or getSession
		// looks up another factory.
		SesionEstaticaMultiple.configura(bd, url);
	}

	/**
	 * Constructor.
	 */
	public DaoGenericoSesionEstaticaMultiple() {
	}

	/**
	 * Used with the no-argument constructor to configure the factory afterwards, with the same
	 * static effect as the other constructor.
	 */
	public void configura(final String bd, final URL url) {
		SesionEstaticaMultiple.configura(bd, url);
	}

	/**
	 * Devuelve la sesión hibernate estática correspondiente.
	 */
	@Override
	protected Session getSession() {
		return SesionEstaticaMultiple.getSession(getBd());
	}

}
