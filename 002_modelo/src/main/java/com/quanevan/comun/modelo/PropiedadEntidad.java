package com.quanevan.comun.modelo;

/**
 * Propiedad de una entidad que se recupera mediante un join, con el alias que se le da en la consulta.
 */
public class PropiedadEntidad {

	private final String nombre;

	private final String alias;

	/**
	 * @param nombre nombre de la propiedad en la entidad.
	 * @param alias alias del join de la propiedad.
	 */
	public PropiedadEntidad(String nombre, String alias) {
		this.nombre = nombre;
		this.alias = alias;
	}

	/**
	 * @return el nombre de la propiedad en la entidad.
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * @return el alias del join de la propiedad.
	 */
	public String getAlias() {
		return alias;
	}
}
