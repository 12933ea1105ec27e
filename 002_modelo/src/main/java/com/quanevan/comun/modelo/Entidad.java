package com.quanevan.comun.modelo;

import java.io.Serializable;

/**
 * Interfaz que deben cumplir las entidades persistibles de la aplicación.
 * Todas las entidades deben tener un atributo ID que actúe como identificador y pueda leerse o modificarse.
 */
public interface Entidad<ID extends Serializable> {

	/**
	 * @return el valor del ID de la entidad.
	 */
	public ID getId();

	/**
	 * Establece el valor del ID de la entidad.
	 * @param id
	 */
	public void setId(ID id);

}
