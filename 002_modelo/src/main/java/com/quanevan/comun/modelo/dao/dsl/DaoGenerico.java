package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;

import java.util.List;
import java.util.Map;

/**
 * Métodos genéricos de acceso a datos.
 * <br>
 * Todos los métodos de esta interfaz necesitan que la entidad extienda de Entidad\<ID\>, donde el ID es el tipo del
 * identificador.<br>
 * Los métodos de consulta aceptan un parámetro llamado "restricciones", donde se incluyen las restricciones para
 * las consultas.
 */
public interface DaoGenerico extends DaoGenericoSoloLectura {

	/**
	 * Guarda una entidad.
	 * @param <T> Tipo de la entidad.
	 * @param entidad La entidad a guardar.
	 * @return la entidad guardada.
	 */
	public <T extends Entidad<?>> T guarda(final T entidad);

	/**
	 * Actualiza una entidad.
	 * @param entidad La entidad a actualizar.
	 * @return la entidad actualizada.
	 */
	public <T extends Entidad<?>> T merge(final T entidad);


	/**
	 * Elimina una entidad de la persistencia.
	 * @param entidad La entidad a eliminar.
	 */
	public void elimina(final Entidad<?> entidad);

	/**
	 * Inserta los datos indicados en la tabla de la entidad.
	 *
	 * @param datos: Datos a insertar, en formato de objetos.
	 * @param propiedades: Propiedades de la entidad a las que corresponden los valores de los datos.
	 */
	public <T> void insert(List<T> datos, @SuppressWarnings("unchecked") Propiedad<T, ?>... propiedades);

	/**
	 * Inserta los datos indicados en la tabla de la entidad.
	 *
	 * @param datos: Datos a insertar, en formato de objetos.
	 * @param propiedades: Propiedades de la entidad a las que corresponden los valores de los datos.
	 */
	public <T> void insert(List<T> datos, List<? extends Propiedad<T, ?>> propiedades);


	/**
	 * Ejecuta SQL nativo.
	 * @param sql: Texto SQL.
	 * @param parametrosNombrados
	 */
	public void ejecutaSql(String sql, Map<String, Object> parametrosNombrados);

	/**
	 * Ejecuta SQL nativo en modo batch.
	 * @param sql: Texto SQL.
	 * @param parametrosNombrados
	 */
	public void ejecutaSqlBatch(String sql, List<Map<String, Object>> parametrosNombrados);

	/**
	 * Ejecuta HQL.
	 * @param hql: Texto HQL.
	 * @param parametrosNombrados
	 * @return
	 */
	public List ejecutaHql(String hql, Map<String, Object> parametrosNombrados);

	/**
	 * Ejecuta HQL. Sentencia DML, de manipulación de datos.
	 * @param hql: Texto HQL.
	 * @param parametrosNombrados
	 * @return
	 */
	public int ejecutaHqlDml(String hql, Map<String, Object> parametrosNombrados);


}
