package com.quanevan.comun.modelo;

/**
 * Clase que contiene una propiedad de una entidad.
 */
public interface ContenedorPropiedadEntidad {

	/**
	 * @return la propiedad contenida.
	 */
	PropiedadEntidad getPropiedad();
}
