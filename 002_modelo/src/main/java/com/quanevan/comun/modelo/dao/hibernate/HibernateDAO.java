package com.quanevan.comun.modelo.dao.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;

/**
 * Base for the DAOs. It holds the session source and the HQL/Criteria helpers for ordering, paging
 * and running queries.
 */
public abstract class HibernateDAO {
    protected SessionFactory sessionFactory;
    private Session session;
    
    protected Session getSession() {
        // An explicitly set session takes precedence. Otherwise the factory's current session is
        // used, which requires sessionFactory to have been set. setSession(null) goes back to the
        // factory.
        return session == null ? sessionFactory.getCurrentSession() : session;
    }
    
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setSession(Session session) {
        this.session = session;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // QUERY
    /**
     * Crea una query con parametros por numero.
     *
     * @param hql
     * @param parametros
     * @return
     */
    protected Query creaQuery(CharSequence hql, Object... parametros) {
        Query q = getSession().createQuery(hql.toString());
        // Anade parametros si existen
        for (int i = 0; i < parametros.length; i++) {
            // Positional parameters are bound in order from index 0. An empty parametros binds
            // nothing.
            q.setParameter(i, parametros[i]);
        }
        return q;
    }

    /**
     * Crea una query paginada.
     *
     * @param hql
     * @param pageSize
     * @param pageNumber
     * @return
     */
    protected Query creaQueryPaginada(CharSequence hql, int pageSize, int pageNumber) {
        return creaQueryPaginada(hql, pageSize, pageNumber, null, true);
    }

    /**
     * Crea una query ordenada.
     *
     * @param hql
     * @param columnaOrden
     * @param ordenAscendente
     * @return
     */
    protected Query creaQueryOrdenada(CharSequence hql, String columnaOrden, boolean ordenAscendente) {
        // A pageSize of 0 disables paging, so this call only orders.
        return creaQueryPaginada(hql, 0, 0, columnaOrden, ordenAscendente);
    }

    /**
     * Crea una query ordenada y paginada.
     *
     * @param hql
     * @param pageSize
     * @param pageNumber
     * @param columnaOrden
     * @param ordenAscendente
     * @return
     */
    protected Query creaQueryPaginada(CharSequence hql, int pageSize, int pageNumber, String columnaOrden, boolean ordenAscendente) {
        // Ordena la query si es el caso
        Query q = getSession().createQuery(addOrder(hql, columnaOrden, ordenAscendente));
        return addPaging(q, pageSize, pageNumber);
    }

    /**
     * Aplica paginación a un Criteria.
     *
     * @param crit
     * @param pageSize
     * @param pageNumber
     * @return
     */
    protected Criteria addPaging(Criteria crit, int pageSize, int pageNumber) {
        // Paginacion
        if (pageSize > 0) {
            // Page numbers start at 1 and are only checked when paging applies. Example: pageSize
            // 20, page 3 gives first result 40, i.e. rows 41 to 60.
            if (pageNumber < 1) {
                throw new IllegalArgumentException("El numero de pagina debe ser mayor que cero");
            }
            // Resultados maximos
            crit.setMaxResults(pageSize)
                    // Primer resultado - los datos de paginación son de usuario y empiezan por 1 mientras que
                    // la base de datos empieza a contar en 0.
                    .setFirstResult(pageSize * (pageNumber - 1));
        }
        return crit;
    }

    /**
     * Aplica paginación a una HQL Query.
     *
     * @param query
     * @param pageSize
     * @param pageNumber
     * @return
     */
    protected Query addPaging(Query query, int pageSize, int pageNumber) {
        // Paginacion
        if (pageSize > 0) {
            // Same rule as for Criteria: pageSize 20, page 1 gives first result 0.
            if (pageNumber < 1) {
                throw new IllegalArgumentException("El numero de pagina debe ser mayor que cero");
            }
            // Resultados maximos
            query.setMaxResults(pageSize)
                    // Primer resultado - los datos de paginación son de usuario y empiezan por 1 mientras que
                    // la base de datos empieza a contar en 0.
                    .setFirstResult(pageSize * (pageNumber - 1));
        }
        return query;
    }

    /**
     * Anade al HQL el orden especificado por propiedad.
     *
     * @param hql
     * @param columnaOrden
     * @param ordenAscendente
     * @return
     */
    protected String addOrder(CharSequence hql, String columnaOrden, boolean ordenAscendente) {
        // columnaOrden becomes part of the HQL text, so it must be a valid property expression.
        // The hql must not already end in its own ORDER BY.
        if (columnaOrden != null) {
            StringBuffer sb = new StringBuffer(hql);
            sb.append(" ORDER BY ");
            sb.append(columnaOrden);
            sb.append(ordenAscendente ? " asc" : " desc");
            hql = sb.toString();
        }
        return hql.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // CRITERIA
    protected Criteria getCriteria(Class<?> clazz) {
        return getSession().createCriteria(clazz);
    }

    /**
     * Anade los datos del ejemplo al criteria.
     *
     * @param crit
     * @param example
     * @param excludeProperty
     * @return
     */
    protected Criteria addExample(Criteria crit, Object example, String... excludeProperty) {
        // Example ignores identifiers and associations, and by default skips null-valued
        // properties. Only non-null simple properties become restrictions.
        Example exampleInstance = Example.create(example);
        for (String exclude : excludeProperty) {
            exampleInstance.excludeProperty(exclude);
        }
        crit.add(exampleInstance);
        return crit;
    }

    /**
     * Anade el orden de presentación de datos sobre Criteria.
     *
     * @param crit
     * @param property
     * @param ascending
     */
    protected void addOrder(Criteria crit, String property, boolean ascending) {
        // A null property uses the subclass default order. If that is also null, no ORDER BY is
        // added.
        if (property == null) {
            // En este caso añadimos la ordenacion definida por defecto
            Order ordenPorDefecto = getOrdenPorDefecto();
            if (ordenPorDefecto != null) {
                crit.addOrder(ordenPorDefecto);
            }
        } else {
            if (ascending) {
                crit.addOrder(Order.asc(property));
            } else {
                crit.addOrder(Order.desc(property));
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // RUNNING
    /**
     * Ejecuta una query con parametros numerados y devuelve el resultado unico.
     *
     * @param <T>
     * @param hql
     * @param parametros
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T runUniqueQuery(CharSequence hql, Object... parametros) {
        return runUniqueQuery(creaQuery(hql, parametros));
    }

    /**
     * Ejecuta una query y devuelve el resultado unico.
     *
     * @param <T>
     * @param query
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T runUniqueQuery(Query query) {
        return (T) query.uniqueResult();
    }

    /**
     * Ejecuta una query con parametros numerados y devuelve el resultado en forma de lista.
     *
     * @param <T>
     * @param hql
     * @param parametros
     * @return
     */
    public <T> List<T> runListQuery(CharSequence hql, Object... parametros) {
        return runListQuery(hql, false, parametros);
    }
    
    public Query queryNombres(CharSequence hql, String nombreParametro, Object valorParametro) {
        // No positional parameters here; values are bound by name instead.
        Query q = creaQuery(hql);
        añadeParametro(q, nombreParametro, valorParametro);
        return q;
    }
    
    public Query queryNombres(CharSequence hql, String nombreParametro1, Object valorParametro1, String nombreParametro2, Object valorParametro2) {
        Query q = creaQuery(hql);
        añadeParametro(q, nombreParametro1, valorParametro1);
        añadeParametro(q, nombreParametro2, valorParametro2);
        return q;
    }
    
    public Query queryNombres(CharSequence hql, String nombreParametro1, Object valorParametro1, String nombreParametro2, Object valorParametro2, 
            String nombreParametro3, Object valorParametro3) {
        Query q = creaQuery(hql);
        añadeParametro(q, nombreParametro1, valorParametro1);
        añadeParametro(q, nombreParametro2, valorParametro2);
        añadeParametro(q, nombreParametro3, valorParametro3);
        return q;
    }
    
    private void añadeParametro(Query query, String nombre, Object valor) {
        // A null name skips the parameter entirely. Collections and arrays are bound as lists for
        // IN (:name); anything else, null included, is bound as a single value.
        if (nombre != null) {
            if (valor instanceof Collection<?>) {
                query.setParameterList(nombre, (Collection<?>) valor);
            } else if (valor != null && valor.getClass().isArray()) {
                query.setParameterList(nombre, (Object[]) valor);
            } else {
                query.setParameter(nombre, valor);
            }
        }        
    }

    /**
     * Ejecuta una query con parametros numerados y devuelve el resultado en forma de lista.
     *
     * @param <T>
     * @param hql
     * @param filtraDuplicados
     * @param parametros
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> runListQuery(CharSequence hql, boolean filtraDuplicados, Object... parametros) {
        return runListQuery(creaQuery(hql, parametros), filtraDuplicados);
    }

    /**
     * Ejecuta una query y devuelve el resultado en forma de lista.
     *
     * @param <T>
     * @param query
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> runListQuery(Query query, boolean filtraDuplicados) {
        // Duplicates are removed in memory after the query has run.
        List<T> lista = query.list();
        if (filtraDuplicados) {
            lista = filtraDuplicados(lista);
        }
        return lista;
    }

    /**
     * Ejecuta un objeto Criteria y devuelve el resultado unico como objeto.
     *
     * @param <T>
     * @param crit
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T> T runUniqueCriteria(Criteria crit) {
        return (T) crit.uniqueResult();
    }

    protected <T> List<T> runListCriteria(Criteria criteria) {
        return runListCriteria(criteria, false);
    }

    /**
     * Ejecuta un objeto Criteria y devuelve el resultado en forma de lista.
     *
     * @param <T>
     * @param criteria
     * @param filtraDuplicados si es true se eliminan las entidades raiz duplicadas
     * @return
     */
    protected <T> List<T> runListCriteria(Criteria criteria, boolean filtraDuplicados) {

        if (filtraDuplicados) {
            // DISTINCT_ROOT_ENTITY filters in memory after the SQL limit. With paging, a page can
            // therefore hold fewer rows than pageSize.
            criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        }
        return criteria.list();
    }

    /**
     * Metodo de limpeza de duplicados.
     *
     * @param <T>
     * @param listaConDuplicados
     * @return
     */
    protected <T> List<T> filtraDuplicados(List<T> listaConDuplicados) {
        // Keeps the first occurrence of each element in its original order, judged by
        // equals/hashCode.
        return new ArrayList<T>(new LinkedHashSet<T>(listaConDuplicados));
    }

    /**
     * Devuelve el orden por defecto de las consultas. {@code null} si no hay.
     *
     * @return
     */
    protected Order getOrdenPorDefecto() {
        // Subclasses override this to give unordered Criteria queries a default order.
        return null;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // Utilidades de HibernateSession
    /**
     * Para dejar el flush con el contenido de los datos.
     */
    public void flush() {
        getSession().flush();
    }

    /**
     * <p>Fuerza a Hibernate a eliminar todas las referencias que pueda tener de cualquier objeto
     * vinculado al contexto de persistencia (el objeto HibernateSession).
     * Liberar objetos para el recolector de basura de la JVM.</p>
     */
    public void clear() {
        // Detaches every entity. Changes not yet flushed are discarded, so flush first if they
        // must be kept.
        getSession().clear();
    }
}
