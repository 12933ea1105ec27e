package com.quanevan.comun.modelo.dao.dsl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;

/**
 * DAO genérico para repositorios utilizando Hibernate.
 *
 */
public abstract class HibernateDAO {

	/**
	 * Must be set through setSessionFactory before getSession is called with no stored session,
	 * since the fallback reads the factory's current session.
	 */
	protected SessionFactory sessionFactory;

	/**
	 * Sesion que se asigna por código a una capa de negocio, si se desea obtener la sesion almacenada en este atributo debe invocarse a
	 * {@link #getSessionAlmacenado()}. En caso de no haberse almacenado previamente, {@link #getSession()} devolverá la sesión actual de
	 * Hibernate.
	 */
	private Session session;

	/**
	 * Obtiene la sesion de Hibernate, esta puede utilizarse por defecto o ser una sesión almacenada. Para obtener la sesión almacenadas se
	 * utiliza {@link #getSessionAlmacenado()}.
	 * 
	 * @see #session
	 * @return
	 */
	protected Session getSession() {
		// Si no se ha pasado una sesion como parametro se toma la sesion actual de Hibernate
		return session == null ? sessionFactory.getCurrentSession() : session;
	}

	/**
	 * Obtiene la sesion almacenada.
	 * 
	 * @return
	 */
	public Session getSessionAlmacenado() {
		// Returns null when no session was stored, unlike getSession, which then falls back to the
		// factory's current session.
		return session;
	}

	/**
	 * Establece la factoría de sesiones de Hibernate.
	 * 
	 * @param sessionFactory
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Establece el trabajar con una session almacenada. En caso de no asociar una sesión se trabajará contra la sesión actual de Hibernate.
	 * 
	 * @param session
	 */
	public void setSession(Session session) {
		// Passing null makes getSession use the factory's current session again.
		this.session = session;
	}

	/**
	 * Crea una query de Hibernate para ejecutar HQL. Los parámetros se deben referenciar según el patrón ?
	 * 
	 * @param hql
	 * 
	 * @return
	 */
	protected Query creaQuery(CharSequence hql, Object... parametros) {
		// Parameters bind by position from index 0 in array order, so the n-th ? gets
		// parametros[n-1].
		Query q = getSession().createQuery(hql.toString());
		// An empty parametros array binds nothing and leaves the query as written.
		for (int i = 0; i < parametros.length; i++) {
			q.setParameter(i, parametros[i]);
		}

		return q;
	}

	/**
	 * Asocia a la consulta un criterio de paginación.
	 * 
	 * @param hql
	 * @param pageSize
	 * @param pageNumber
	 * 
	 * @return
	 */
	protected Query creaQueryPaginada(CharSequence hql, int pageSize, int pageNumber) {
		// A null column means no ORDER BY is added, so the ascending flag has no effect.
		return creaQueryPaginada(hql, pageSize, pageNumber, null, true);
	}

	/**
	 * Agrega a la consulta una cláusula de "order by" sin paginación.
	 * 
	 * @param hql
	 * @param columnaOrden
	 * @param ordenAscendente
	 * @return
	 * 
	 * @see #creaQueryPaginada(CharSequence, int, int, String, boolean)
	 */
	protected Query creaQueryOrdenada(CharSequence hql, String columnaOrden, boolean ordenAscendente) {
		// A pageSize of 0 disables paging, so pageNumber is never checked.
		return creaQueryPaginada(hql, 0, 0, columnaOrden, ordenAscendente);
	}

	/**
	 * Crea una querey con columnas por lo que ordenar y paginación.
	 * 
	 * @param hql
	 * @param pageSize
	 * @param pageNumber
	 * @param columnaOrden
	 *            Columna por la que ordenar o <code>null</code> para no ordenar.
	 * @param ordenAscendente
	 * 
	 * @return
	 */
	protected Query creaQueryPaginada(CharSequence hql, int pageSize, int pageNumber, String columnaOrden, boolean ordenAscendente) {
		// The ORDER BY has to go into the HQL text before the query is created, because it cannot
		// be added to the Query object afterwards.
		Query q = getSession().createQuery(addOrder(hql, columnaOrden, ordenAscendente));
		return addPaging(q, pageSize, pageNumber);
	}

	/**
	 * Aplica paginación sobre un <code>Criteria</code>
	 * 
	 * @param crit
	 * @param pageSize
	 * @param pageNumber
	 * @return
	 */
	protected Criteria addPaging(Criteria crit, int pageSize, int pageNumber) {
		// A pageSize of zero or less means no paging; pageNumber is then ignored and may be
		// anything.
		if (pageSize > 0) {
			if (pageNumber < 1)
				throw new IllegalArgumentException("El numero de pagina debe ser mayor que cero");
			// Pages start at 1: pageSize 20, pageNumber 3 gives firstResult 40 and maxResults 20.
			crit.setMaxResults(pageSize).setFirstResult(pageSize * (pageNumber - 1));
		}
		return crit;
	}

	/**
	 * Aplica paginación sobre la query.
	 * 
	 * @param query
	 * @param pageSize
	 * @param pageNumber
	 * 
	 * @return
	 */
	protected Query addPaging(Query query, int pageSize, int pageNumber) {
		// Same rule as the Criteria version: paging only applies when pageSize > 0, and pages
		// start at 1.
		if (pageSize > 0) {
			if (pageNumber < 1)
				throw new IllegalArgumentException("El numero de pagina debe ser mayor que cero");
			query.setMaxResults(pageSize).setFirstResult(pageSize * (pageNumber - 1));
		}
		return query;
	}

	/**
	 * Aplicar cláusula <code>ORDER BY</code>.
	 * 
	 * @param hql
	 * @param columnaOrden
	 * @param ordenAscendente
	 * @return
	 */
	protected String addOrder(CharSequence hql, String columnaOrden, boolean ordenAscendente) {
		// A null column returns the HQL text unchanged.
		if (columnaOrden != null) {
			StringBuffer sb = new StringBuffer(hql);
			// The column goes into the HQL verbatim, so the text must not already end in an ORDER
			// BY. For example, "from X", "fecha", false becomes "from X ORDER BY fecha desc".
			sb.append(" ORDER BY ").append(columnaOrden).append(ordenAscendente ? " asc" : " desc");
			hql = sb.toString();
		}
		return hql.toString();
	}

	/**
	 * Crea un <code>Criteria</code> de la clase indicada.
	 * 
	 * @param clazz
	 * 
	 * @return
	 */
	protected Criteria getCriteria(Class<?> clazz) {
		return getSession().createCriteria(clazz);
	}

	/**
	 * Añade a un <code>Criteria</code> una selección por un objeto ejemplo.
	 * 
	 * @param crit
	 * @param example
	 * @param excludeProperty
	 */
	protected Criteria addExample(Criteria crit, Object example, String... excludeProperty) {
		// Hibernate's Example leaves out null-valued properties by default, so only non-null
		// fields of the sample filter.
		Example exampleInstance = Example.create(example);
		// With no names given, no property is excluded.
		for (String exclude : excludeProperty) {
			exampleInstance.excludeProperty(exclude);
		}
		crit.add(exampleInstance);
		return crit;
	}

	/**
	 * Añade a un <code>Criteria</code> un criterio de orden.
	 * 
	 * @param crit
	 * @param property
	 * @param ascending
	 */
	protected void addOrder(Criteria crit, String property, boolean ascending) {
		// A null property falls back to the subclass default order; if that is also null, no order
		// is added.
		if (property == null) {
			Order ordenPorDefecto = getOrdenPorDefecto();
			if (ordenPorDefecto != null)
				crit.addOrder(ordenPorDefecto);
		} else if (ascending) {
			crit.addOrder(Order.asc(property));
		} else {
			crit.addOrder(Order.desc(property));
		}
	}

	/**
	 * Ejecuta una query que espera recuperar un único objeto, la sentencia no debería contener paginación. La query se genera a partir de
	 * una sentencia <code>HQL</code>. Los parámetros se deben referenciar según el patrón <code>?</code>
	 * 
	 * @param hql
	 * @param parametros
	 * 
	 * @return
	 */
	protected <T> T runUniqueQuery(CharSequence hql, Object... parametros) {
		// The query is built with positional ? parameters before it runs.
		return runUniqueQuery(creaQuery(hql, parametros));
	}

	/**
	 * Ejecuta una query que espera recuperar un único objeto, la sentencia no debería contener paginación. La query se recibe ya creada.
	 * 
	 * @param query
	 * 
	 * @return
	 */
	protected <T> T runUniqueQuery(Query query) {
		// uniqueResult gives null for no rows and throws for more than one. The unchecked cast
		// means a wrong T shows up as ClassCastException in the caller.
		return (T) query.uniqueResult();
	}

	/**
	 * Ejecuta una query que recupera una lista de objetos a partir de una sentencia <code>HQL</code>. Los parámetros se deben referenciar
	 * según el patrón <code>?</code>
	 * 
	 * @param hql
	 * @param parametros
	 * 
	 * @return
	 */
	protected <T> List<T> runListQuery(CharSequence hql, Object... parametros) {
		return runListQuery(hql, false, parametros);
	}

	/**
	 * Ejecuta una query que recupera una lista de objetos a partir de una sentencia <code>HQL</code>. Los parámetros se deben referenciar
	 * según el patrón <code>?</code>
	 * 
	 * @param hql
	 * @param filtraDuplicados
	 * @param parametros
	 * 
	 * @return
	 */
	protected <T> List<T> runListQuery(CharSequence hql, boolean filtraDuplicados, Object... parametros) {
		return runListQuery(creaQuery(hql, parametros), filtraDuplicados);
	}

	/**
	 * Ejecuta una query que recupera una lista de objetos a partir de una sentencia <code>HQL</code>. Los parámetros son aquellos que se
	 * hayan indicado con <code>:xxx</code>, siendo <i>xxx</i> el nombre del parámetro. En caso sea una <code>Collection</code>, se invoca
	 * a <code>Query.setParameterList</code>; en otro caso, a <code>Query.setParameter</code>
	 * 
	 * @param hql
	 * @param parametros
	 * 
	 * @return
	 */
	protected <T> List<T> runListQuery(CharSequence hql, Map<String, ?> parametros) {
		return runListQuery(hql, false, parametros);
	}

	/**
	 * Ejecuta una query que recupera una lista de objetos a partir de una sentencia <code>HQL</code>. Los parámetros son aquellos que se
	 * hayan indicado con <code>:xxx</code>, siendo <i>xxx</i> el nombre del parámetro. En caso sea una <code>Collection</code>, se invoca
	 * a <code>Query.setParameterList</code>; en otro caso, a <code>Query.setParameter</code>.
	 * 
	 * @param hql
	 * @param filtraDuplicados
	 * @param parametros
	 * 
	 * @return
	 */
	protected <T> List<T> runListQuery(CharSequence hql, boolean filtraDuplicados, Map<String, ?> parametros) {
		// Named parameters only, so the query is created with no positional values.
		Query q = creaQuery(hql);
		// parametros must not be null; an empty map binds nothing.
		for (String nombre : parametros.keySet()) {
			Object valor = parametros.get(nombre);
			// Collections go through setParameterList so that an "in (:x)" expands to one value
			// per element.
			if (valor instanceof Collection) {
				q.setParameterList(nombre, (Collection) valor);
			} else {
				q.setParameter(nombre, valor);
			}
		}

		return runListQuery(q, filtraDuplicados);
	}

	/**
	 * Ejecuta una query ya creada que recupera una lista de objetos.
	 * 
	 * @param query
	 * @param filtraDuplicados
	 * 
	 * @return
	 */
	protected <T> List<T> runListQuery(Query query, boolean filtraDuplicados) {
		List<T> lista = query.list();
		if (filtraDuplicados) {
			// Duplicates are removed in memory after list(), so with paging a page can hold fewer
			// than pageSize entries.
			lista = filtraDuplicados(lista);
		}
		return lista;
	}

	/**
	 * Ejecuta un criteria, esperando que devuelva un único resultado.
	 * 
	 * @param crit
	 * 
	 * @return
	 */
	protected <T> T runUniqueCriteria(Criteria crit) {
		return (T) crit.uniqueResult();
	}

	/**
	 * Ejecuta un criteria y devuelve un conjunto de objetos.
	 * 
	 * @param criteria
	 * 
	 * @return
	 */
	protected <T> List<T> runListCriteria(Criteria criteria) {
		return runListCriteria(criteria, false);
	}

	/**
	 * Ejecuta un criteria y devuelve un conjunto de objetos. Opcionalmente, se eliminan los objetos duplicados que pudieran
	 * recuperarse.
	 * 
	 * @param criteria
	 * @param filtraDuplicados
	 * 
	 * @return
	 */
	protected <T> List<T> runListCriteria(Criteria criteria, boolean filtraDuplicados) {
		List<T> lista = criteria.list();
		if (filtraDuplicados) {
			lista = filtraDuplicados(lista);
		}
		return lista;
	}

	/**
	 * Elimina los duplicados de la lista, respetando el orden original.
	 * 
	 * @param listaConDuplicados
	 * 
	 * @return
	 */
	protected <T> List<T> filtraDuplicados(List<T> listaConDuplicados) {
		// Uses equals/hashCode of T, keeps the first occurrence and returns a new list without
		// changing the one passed in.
		return new ArrayList<T>(new LinkedHashSet<T>(listaConDuplicados));
	}

	/**
	 * Hook for subclasses; null means addOrder(Criteria, null, ...) adds no order.
	 */
	protected Order getOrdenPorDefecto() {
		return null;
	}

	/**
	 * Desvincula de la sesión el objeto indicado.
	 * 
	 * @param entidad
	 */
	public void evict(Object entidad) {
		// After eviction, changes to the entity are no longer flushed.
		getSession().evict(entidad);
	}

	/**
	 * Implementación al patrón Unidad de Trabajo, <b>persiste en la base de datos</b> los cambios pendientes en las entidades que están
	 * siendo controladas por la sesión. De esta forma se llevarán a cabo las modificaciones realizadas por la capa de negocio en los objetos
	 * recuperados
	 */
	public void flush() {
		getSession().flush();
	}

	/**
	 * Implementación al patrón Unidad de Trabajo, <b>desestima</b> los objetos almacenados en la unidad de trabajo desestimado todos los
	 * cambios que se hayan realizado y que no se hayan hecho efectivo con un {@link #flush()}.
	 */
	public void clear() {
		// Unflushed changes to entities held by the session are discarded; call flush first to
		// keep them.
		getSession().clear();
	}
}
