package com.quanevan.comun.modelo.dao.dsl;

import java.util.Collection;

import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Restricciones aplicables a una propiedad de tipo {@link String} del filtro
 * de la consulta Hibernate.
 *
 * @param <ENTIDAD> Tipo de entidad a usar en la consulta.
 */
public class RestriccionesPropiedadString<ENTIDAD> extends DaoGenericoImpl.RestriccionesEntidad<ENTIDAD> {

	/** Asociación de la propiedad sobre la que se realizan las restricciones */
	private final String asociacion;

	/** Define el nombre de la propiedad */
	private final String nombre;

	/**
	 * Constructor protegido de la clase.
	 *
	 * @param propiedad La propiedad sobre la que se aplicarán las restricciones.
	 */
	protected RestriccionesPropiedadString(PropiedadString<ENTIDAD> propiedad) {
		super(propiedad.getEntidad());
		this.asociacion = propiedad.getAsociacion();
		// The name used in every restriction of this class comes from the property's toString().
		this.nombre = propiedad.toString();
	}

	/**
	 * Concatena condicionalmente las restricciones a la propiedad añadiendo
	 * &amp;&amp; restricciones
	 *
	 * @param restricciones Las restricciones a concatenar condicionalmente.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> and(RestriccionesPropiedadString<ENTIDAD> restricciones) {
		// Merges the other object's restrictions into this one and returns this, so calls can be
		// chained.
		añade(restricciones);
		return this;
	}

	/**
	 * Restricción de &quot;pertenecer&quot; (in) a la colección de valores
	 * especificada.
	 *
	 * @param valores Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> in(Collection<String> valores) {
		añade(asociacion, Restrictions.in(nombre, valores));
		return this;
	}

	/**
	 * Restricción de &quot;es igual&quot; a la propiedad.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> eq(String valor) {
		añade(asociacion, Restrictions.eq(nombre, valor));
		return this;
	}

	/**
	 * Restricción de &quot;es igual&quot; ignorando la diferencia de mayúsculas y minúsculas.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> ieq(String valor) {
		// MatchMode.EXACT adds no wildcards, so the whole value must match ignoring case. Any % or
		// _ inside valor still acts as a LIKE wildcard.
		añade(asociacion, Restrictions.ilike(nombre, valor, MatchMode.EXACT));
		return this;
	}

	/**
	 * Restricción &quot;like&quot; con el valor de comparación especificado
	 * (simplemente como sea).
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> like(String valor)
	{
		// valor is used as the pattern exactly as given, so the caller must include any % or _
		// wildcards.
		añade(asociacion, Restrictions.like(nombre, valor));
		return this;
	}

	/**
	 * Restricción &quot;like&quot; con el valor de comparación especificado
	 * (simplemente como sea) pero buscando desde las tabas asociadas.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> likeAsociado(String valor)
	{
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		// Each dot-separated part of the association is prefixed with "_". Example:
		// "cliente.direccion" becomes "_cliente_direccion", and the final path is
		// "_cliente_direccion." + nombre.
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}

		añade(asociacion, Restrictions.like(subPath.toString() + "." + nombre, valor));
		return this;
	}

	/**
	 * Restricción &quot;like&quot; con el valor de comparación especificado
	 * y el modo explícito de coincidencia de patrón.
	 *
	 * @param valor Valor de comparación.
	 * @param matchMode Modo explícito / automático.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> like(String valor, MatchMode matchMode) {
		// matchMode adds the wildcards. Example: "ana" gives "%ana%" with ANYWHERE, "ana%" with
		// START and "%ana" with END.
		añade(asociacion, Restrictions.like(nombre, valor, matchMode));
		return this;
	}

	/**
	 * Restricción &quot;like&quot; con el valor de comparación especificado
	 * y el modo explícito de coincidencia de patrón pero buscando
	 * desde la tablas asociadas.
	 *
	 * @param valor Valor de comparación.
	 * @param matchMode Modo explícito / automático.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> likeAsociado(String valor, MatchMode matchMode) {
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}
		añade(asociacion, Restrictions.like(subPath.toString() + "." + nombre, valor, matchMode));
		return this;
	}

	/**
	 * Restricción &quot;insensitive like&quot; con el valor de comparación especificado
	 * y el modo explícito de coincidencia de patrón.
	 *
	 * @param valor Valor de comparación.
	 * @param matchMode Modo explícito / automático.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> ilike(String valor, MatchMode matchMode) {
		// Same wildcard handling as like(String, MatchMode), but the comparison ignores case.
		añade(asociacion, Restrictions.ilike(nombre, valor, matchMode));
		return this;
	}

	/**
	 * Restricción &quot;insensitive like&quot; con el valor de comparación especificado
	 * y el modo explícito de coincidencia de patrón pero buscando desde las tablas asociadas.
	 *
	 * @param valor Valor de comparación.
	 * @param matchMode Modo explícito / automático.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedadString<ENTIDAD> ilikeAsociado(String valor, MatchMode matchMode) {
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}
		// Same case-insensitive match as ilike, applied to the aliased path built above.
		añade(asociacion, Restrictions.ilike(subPath.toString() + "." + nombre, valor, matchMode));
		return this;
	}
}
