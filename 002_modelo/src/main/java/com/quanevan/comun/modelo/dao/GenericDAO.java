package com.quanevan.comun.modelo.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Interfaz genérica para el acceso a datos.
 * @param <T> Tipo de la entidad gestionada en el DAO.
 * @param <ID> El tipo del identificador de la entidad.
 */
public interface GenericDAO<T, ID extends Serializable> {

	/**
	 * Busca un elemento.
	 * @param id identificador a buscar.
	 * @param lock si es true se obtiene un RowLock. False para modo <i>no_lock</i>
	 * @return el elemento buscado, o null si no existe.
	 */
	public abstract T buscaPorId(ID id, boolean lock);

	/**
	 * Busca un elemento.
	 * @param id identificador del elemento a recuperar.
	 * @return el elemento buscado, o null si no existe.
	 */
	public abstract T buscaPorId(ID id);

	/**
	 * Busca todos los elementos cuyo ID sea uno de los indicados.
	 * @param ids identificadores de los elementos a recuperar.
	 * @return la lista de elementos encontrada.
	 */
	public abstract List<T> buscaPorIds(Collection<?> ids);

	/**
	 * Busca todos los elementos cuyo ID sea uno de los indicados.
	 * @param ids identificadores de los elementos a recuperar.
	 * @return la lista de elementos encontrada.
	 */
	public abstract List<T> buscaPorIds(ID... ids);

	/**
	 * Busca todos los elementos en los cuales el valor de una propiedad determinada sea uno de los indicados.
	 * @param nombrePropiedad El nombre de la propiedad a buscar.
	 * @param valoresPropiedad Lista de valores posibles de la propiedad.
	 * @return la lista de elementos encontrada.
	 */
	public abstract List<T> buscaPorValoresPropiedad(String nombrePropiedad, Collection<?> valoresPropiedad);

	/**
	 * Busca todos los elementos.
	 * @return la lista de todos los elementos.
	 */
	public abstract List<T> buscaTodos();

	/**
	 * Busca todos los elementos.
	 * @param propiedadOrden Por cuál propiedad ordenar los resultados obtenidos.
	 * @param asc true: Orden ascendente. False: Orden descendente.
	 * @return Una lista con todos los elementos ordenados por la propiedad indicada.
	 */
	public abstract List<T> buscaTodos(final String propiedadOrden, final boolean asc);

	/**
	 * Guarda un elemento.
	 * @param elemento El elemento a guardar.
	 * @return el elemento persistido.
	 */
	public abstract T guarda(T elemento);

	/**
	 * Elimina un elemento a partir de su identificador.
	 * @param id Identificador del elemento a eliminar.
	 */
	public abstract void elimina(ID id);

	/**
	 * Elimina un elemento de la persistencia.
	 * @param elemento Elemento a eliminar.
	 */
	public abstract void elimina(T elemento);

	/**
	 * @param id identificador buscado.
	 * @return true si el elemento cuyo identificador se pasa como parámetro existe.
	 */
	public abstract boolean existe(ID id);

	/**
	 * @return el número de elementos existentes.
	 */
	public abstract long getCuentaTotal();

	/**
	 * Refresca la sesión con la base de datos.
	 */
	public abstract void flush();

	/**
	 * Elimina las entidades actuales de la caché de hibernate, para poderlas refrescar desde base de datos.
	 */
	public abstract void clear();

}
