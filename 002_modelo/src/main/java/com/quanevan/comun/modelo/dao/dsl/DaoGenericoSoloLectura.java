package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaLista;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaListaDao;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaUnica;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaUnicaDao;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.RestriccionesEntidad;

import java.io.Serializable;
import java.util.List;

/**
 * Consultas genéricas para el acceso a datos de solo lectura.
 * <br>
 * Todos los métodos de esta interfaz necesitan que la entidad extienda de Entidad\<ID\>, donde el ID es el tipo del
 * identificador.<br>
 * Los métodos de consulta aceptan un parámetro llamado "restricciones", donde se incluyen las restricciones para
 * las consultas.
 */
public interface DaoGenericoSoloLectura {

	/**
	 * Recupera un objeto usando el ID del objeto.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del identificador de la entidad a buscar.
	 * @param clase Clase de la entidad buscada.
	 * @param id Identificador buscado.
	 * @return
	 */
	public <T extends Entidad<ID>, ID extends Serializable> T buscaPorId(Class<T> clase, ID id);


	/**
	 * Recupera un objeto usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del identificador de la entidad a buscar.
	 * @param clase Clase de la entidad buscada.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaUnicaDao<T, ID, T> buscaUnico(Class<T> clase);

	/**
	 * Recupera un objeto usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param <R> Tipo del dato a devolver.
	 * @param propiedad Propiedad cuyo valor es resultado de la consulta.
	 * @return Una consulta que puede completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable, R> ConsultaUnicaDao<T, ID, R> buscaUnico(
			Propiedad<T, R> propiedad);

	/**
	 * Recupera una entidad usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedad Primera propiedad a recuperar de la entidad.
	 * @param propiedades Resto de propiedades a recuperar de la entidad.
	 * @return Una consulta que puede completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaUnicaDao<T, ID, T> buscaUnicoEntidad(
			Propiedad<T, ?> propiedad, Propiedad<T, ?>... propiedades);


	/**
	 * Recupera varias propiedades de un objeto usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedad Primera propiedad a recuperar.
	 * @param propiedad2 Segunda propiedad a recuperar.
	 * @param propiedades Resto de propiedades a recuperar.
	 * @return Una consulta que puede completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaUnicaDao<T, ID, PropiedadesProyectadas> buscaUnico(
			Propiedad<T, ?> propiedad, Propiedad<T, ?> propiedad2, Propiedad<T, ?>... propiedades);

	/**
	 * Recupera el resultado de una función usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param <R> Tipo del dato a devolver.
	 * @param funcion Función cuyo resultado es el de la consulta.
	 * @return Una consulta que puede completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable, R> ConsultaUnicaDao<T, ID, R> buscaUnico(Funcion<T, R> funcion);


	/**
	 * Recupera varias propiedades de un objeto usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedades Propiedades a recuperar.
	 * @return Una consulta que puede completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaUnicaDao<T, ID, PropiedadesProyectadas> buscaUnico(
			List<Propiedad<T, ?>> propiedades);

	/**
	 * Método genérico para consultar un objeto.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <R> Tipo del dato a devolver.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param query Consulta a realizar.
	 * @param restricciones Restricciones opcionales.
	 * @return
	 */
	@Deprecated
	public <T extends Entidad<ID>, ID extends Serializable, R> R buscaUno(ConsultaUnica<T, R> query,
			RestriccionesEntidad<T>... restricciones);

	/**
	 * Método genérico para consultar una lista de objetos.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <R> Tipo del dato a devolver.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param query Consulta.
	 * @param restricciones Restricciones opcionales.
	 * @return
	 */
	@Deprecated
	public <T extends Entidad<ID>, ID extends Serializable, R> List<R> buscaLista(ConsultaLista<T, R> query,
			RestriccionesEntidad<T>... restricciones);

	/**
	 * Recupera una lista de entidades usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param clase Clase de la entidad buscada.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaListaDao<T, ID, T> buscaListado(Class<T> clase);

	/**
	 * Recupera una lista de valores de una propiedad usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param <R> Tipo del dato a devolver.
	 * @param propiedad Propiedad cuyos valores son resultado de la consulta.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable, R> ConsultaListaDao<T, ID, R> buscaListado(
			Propiedad<T, R> propiedad);

	/**
	 * Recupera una lista de varias propiedades usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedades Propiedades a recuperar.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaListaDao<T, ID, PropiedadesProyectadas> buscaListado(
			List<Propiedad<T, ?>> propiedades);

	/**
	 * Recupera una lista de varias propiedades usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedad Primera propiedad a recuperar.
	 * @param propiedad2 Segunda propiedad a recuperar.
	 * @param propiedades Resto de propiedades a recuperar.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaListaDao<T, ID, PropiedadesProyectadas> buscaListado(
			Propiedad<T, ?> propiedad, Propiedad<T, ?> propiedad2, Propiedad<T, ?>... propiedades);

	/**
	 * Recupera una lista de entidades usando las restricciones indicadas.
	 * @param <T> Tipo de la entidad a buscar.
	 * @param <ID> Tipo del Id de la entidad a buscar.
	 * @param propiedad Primera propiedad a recuperar de las entidades.
	 * @param propiedades Resto de propiedades a recuperar de las entidades.
	 * @return Una consulta que debe completarse con el método "con" para ejecutarse.
	 */
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaListaDao<T, ID, T> buscaListadoEntidades(
			Propiedad<T, ?> propiedad, Propiedad<T, ?>... propiedades);

	/**
	 * Elimina las entidades actuales de la caché de hibernate, para poderlas refrescar desde base de datos.
	 */
	public void evict(Object objeto);

	/**
	 * Elimina todos los objetos de la sesión y envía el SQL que estuviera pendiente de ejecutar.
	 */
	public void clear();
}
