package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Clase de ayuda para obtener desde la consulta hibernate los resultados
 * agrupados en {@code Object[]}
 */
public class PropiedadesProyectadas {

	/** Propiedades seleccionadas. */
	private final Object[] propiedades;

	/**
	 * Constructor público de la clase.
	 * 
	 * @param propiedades Lista de propiedades proyectadas.
	 */
	public PropiedadesProyectadas(Object... propiedades) {
		// The varargs array is kept as given and is not copied, so a caller that passes its own
		// array shares it with this object.
		this.propiedades = propiedades;
	}

	/**
	 * Acceso (modo genérico) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Object get(int i) {
		// An index outside the array throws ArrayIndexOutOfBoundsException. Indices follow the
		// order of the projected columns.
		return propiedades[i];
	}

	/**
	 * Acceso (tipado String) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public String getString(int i) {
		// The typed getters only cast. A value of another type throws ClassCastException, for
		// example a Long read with getInteger. A null value is returned as null.
		return (String) propiedades[i];
	}

	/**
	 * Acceso (tipado Integer) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Integer getInteger(int i) {
		return (Integer) propiedades[i];
	}

	/**
	 * Acceso (tipado Long) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Long getLong(int i) {
		return (Long) propiedades[i];
	}

	/**
	 * Acceso (tipado Float) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Float getFloat(int i) {
		return (Float) propiedades[i];
	}

	/**
	 * Acceso (tipado Double) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Double getDouble(int i) {
		return (Double) propiedades[i];
	}

	/**
	 * Acceso (tipado Boolean) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado.
	 */
	public Boolean getBoolean(int i) {
		return (Boolean) propiedades[i];
	}

	/**
	 * Acceso (tipado Date) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param i Índice.
	 * @return Objeto indicado / null.
	 */
	public Date getDate(int i) {
		return (Date) propiedades[i];
	}

	/**
	 * Acceso (tipado entidad) a la propiedad cuyo índice se pasa por parámetro.
	 * 
	 * @param clase La clase de la entidad seleccionada.
	 * @param i     Índice.
	 * @return Objeto indicado / null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entidad<ID>, ID extends Serializable> T getEntidad(Class<T> clase, int i) {
		// The cast is unchecked and clase is only used for type inference, so a wrong type fails
		// later at the caller, not here.
		return (T) propiedades[i];
	}

	/**
	 * Devuelve las propiedades proyectadas como una lista de objetos.
	 * 
	 * @return La lista de objetos seleccionados.
	 */
	public List<Object> getList() {
		// Arrays.asList gives a fixed-size view backed by the array: set writes through to it, and
		// add or remove throw UnsupportedOperationException.
		return Arrays.asList(propiedades);
	}
}
