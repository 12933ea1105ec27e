/*
 * Provides create, read, update and delete operations for one entity class, whose Class object the
 * constructor reads from the first type argument of the nearest parameterized superclass. Every
 * operation uses the session from HibernateDAO, which is either a session set explicitly or the
 * factory's current session. Finders build a Criteria on that class, optionally add a
 * query-by-example restriction, an order and paging, and run it through runListCriteria or
 * runUniqueCriteria. A static helper removes the child rows of a one-to-many link with
 * caller-supplied HQL and optional native SQL statements.
 */
package com.quanevan.comun.modelo.dao.hibernate;

import com.quanevan.comun.modelo.Entidad;
import com.quanevan.comun.modelo.EntidadUtil;
import com.quanevan.comun.modelo.dao.GenericDAO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class GenericHibernateDAO<T, ID extends Serializable> extends HibernateDAO implements GenericDAO<T, ID> {

    private static final Logger log = Logger.getLogger(GenericHibernateDAO.class);
    private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();

    private final transient Class<T> persistentClass;

    /**
     * Climbs from the runtime class until a superclass is declared with type arguments. For a
     * class declared as X extends GenericHibernateDAO<A, Long>, the loop stops at X and
     * persistentClass becomes A. The DAO therefore has to be used through a subclass that fixes T,
     * because HibernateDAO and Object are never parameterized.
     */
    public GenericHibernateDAO() {
        Class<?> clase = getClass();
        while (!(clase.getGenericSuperclass() instanceof ParameterizedType)) {
            clase = clase.getSuperclass();
        }
        ParameterizedType superClass = (ParameterizedType) clase.getGenericSuperclass();
        this.persistentClass = (Class<T>) superClass.getActualTypeArguments()[0];
    }

    public Class<T> getPersistentClass() {
        return this.persistentClass;
    }

    /**
     * Obliga la eliminación lado a lado de las entidades asociadas en modo uno a muchos.
     * Si no se hace de esta forma cuando un uno a muchos es asociado a otro uno a muchos
     * se eliminan las entidades de la parte del uno, quedando las entidades del lado
     * muchos "colgando"
     * <p/>
     * @param session
     * @param entidad
     * @param entidadesAsociadas
     * @param hqlDeleteTodos
     * @param hqlDeleteAlgunos
     */
    public static <U extends Entidad<IDU>, IDU extends Serializable> void deleteAssociatedEntities(Session session, Entidad<? extends Serializable> entidad, Set<U> entidadesAsociadas, String hqlDeleteTodos, String hqlDeleteAlgunos) {
        // Passes null native SQL lists, so only the two HQL statements can run.
        deleteAssociatedEntities(session, entidad, entidadesAsociadas, hqlDeleteTodos, null, hqlDeleteAlgunos, null);
    }

    public static <U extends Entidad<IDU>, IDU extends Serializable> void deleteAssociatedEntities(Session session, Entidad<? extends Serializable> entidad, Set<U> entidadesAsociadas, String hqlDeleteTodos, List<String> sqlDeleteTodos, String hqlDeleteAlgunos, List<String> sqlDeleteAlgunos) {
        Collection<IDU> ids = EntidadUtil.idsNoNulos(entidadesAsociadas);
        Serializable id = entidad.getId();
        if (ids.isEmpty()) {
            // En este caso no hay que borrar ninguna lado a lado
            if (sqlDeleteTodos != null) {
                for (String sql : sqlDeleteTodos) {
                    session.createSQLQuery(sql).setParameter("id", id).executeUpdate();
                }
            }
            session.createQuery(hqlDeleteTodos).setParameter("id", id).executeUpdate();
        } else {
            // Hay que borrar elementos del lado a lado que no esten en la lista de ids
            if (sqlDeleteAlgunos != null) {
                for (String sql : sqlDeleteAlgunos) {
                    session.createSQLQuery(sql).setParameter("id", id).setParameterList("ids", ids).executeUpdate();
                }
            }

            session.createQuery(hqlDeleteAlgunos).setParameter("id", id).setParameterList("ids", ids).executeUpdate();
        }
    }

    @Override
    public T guarda(T entity) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".guarda(" + entity + ")");
        }
        // saveOrUpdate lets Hibernate choose between insert and update and attaches the entity to
        // the session. The SQL runs at the next flush, and the same instance is returned.
        getSession().saveOrUpdate(entity);
        return entity;
    }

    @Override
    public void elimina(ID id) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".elimina(" + id + ")");
        }
        // load can return an uninitialised proxy, so the row is read only when delete needs it and
        // no separate select is issued first.
        getSession().delete(getSession().load(getPersistentClass(), id));
    }

    @Override
    public void elimina(T entity) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".elimina(" + entity + ")");
        }
        getSession().delete(entity);
    }

    @SuppressWarnings({"unchecked"})
    public void elimina(Query query) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".elimina(" + query + ")");
        }
        // Runs the query and deletes the results one by one through the session, so mapped
        // cascades apply, which a bulk HQL delete would bypass. Null rows, such as those a select
        // of a nullable association returns, are skipped.
        List<Object> entities = query.list();
        for (Object entity : entities) {
            if (entity != null) {
                getSession().delete(entity);
            }
        }
    }

    @Override
    public boolean existe(ID id) {
        // A null id answers false without running a query.
        if (id == null) {
            return false;
        }
        // Criteria sobre root, y obtenemos conteo
        Criteria crit = getCriteria()
                .setProjection(Projections.rowCount())
                .add(Restrictions.idEq(id));
        // Hibernate 3.6 returns the rowCount projection as a Long, so it is read as a Number.
        return ((Number) crit.uniqueResult()).longValue() > 0;
    }

    @Override
    public T buscaPorId(ID id) {
        return buscaPorId(id, false);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public T buscaPorId(ID id, boolean lock) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".buscaPorId(" + id + "," + lock + ")");
        }
        // With lock set, UPGRADE makes Hibernate issue a pessimistic select such as SELECT ... FOR
        // UPDATE where the dialect supports it. The result is null when no row has that id.
        Criteria crit = getCriteria().add(Restrictions.idEq(id));
        if (lock) {
            crit.setLockMode(LockMode.UPGRADE);
        }
        return super.runUniqueCriteria(crit);
    }

    /**
     * Busca un objeto por ID y lo marca como de solo lectura en la session.
     *
     * @param id
     * @return
     */
    @SuppressWarnings({"unchecked"})
    public T buscaPorIdSoloLectura(ID id) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".buscaPorIdSoloLectura(" + id + ")");
        }
        Criteria crit = getCriteria().add(Restrictions.idEq(id));
        // Returns null when nothing matches, so setReadOnly is applied only to a loaded entity. A
        // read-only entity is excluded from dirty checking, and its changes are not flushed.
        T entidad = (T) crit.uniqueResult();

        if (entidad != null) {
            getSession().setReadOnly(entidad, true);
        }

        return entidad;
    }

    @Override
    public List<T> buscaPorIds(Collection<?> ids) {
        // A null or empty input returns a new empty list without touching the database.
        if ((ids == null) || ids.isEmpty()) {
            return new ArrayList<T>();
        }
        Disjunction idIn = Restrictions.disjunction();

        // DISTINCT --> se descartan los ids duplicados
        for (Object id : new HashSet<Object>(ids)) {
            idIn.add(Restrictions.idEq(id));
        }

        return buscaTodos(getCriteria().add(idIn));
    }

    @Override
    public List<T> buscaPorIds(ID... ids) {
        List<ID> listaIds = Arrays.asList(ids);
        return buscaPorIds(listaIds);
    }

    @Override
    public long getCuentaTotal() {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".getCuentaTotal()");
        }
        // Uses the root Criteria of the persistent class, so the count covers every row of the
        // entity.
        return getTotalCount(getCriteria());
    }

    /**
     * The row count is read first. The projection is then removed and ROOT_ENTITY restored, so the
     * same Criteria can still be listed afterwards to return entities instead of a number.
     */
    protected long getTotalCount(Criteria criteria) {
        Number cuenta = (Number) criteria
                .setProjection(Projections.rowCount())
                .uniqueResult();
        criteria.setProjection(null);
        criteria.setResultTransformer(Criteria.ROOT_ENTITY);

        return cuenta.longValue();
    }

    @Override
    public List<T> buscaPorValoresPropiedad(String propiedad, Collection<?> valores) {
        // Goes through findByCriteria, so the default order from getOrdenPorDefecto applies when
        // one is defined.
        return findByCriteria(getCriteria().add(Restrictions.in(propiedad, valores)));
    }

    @Override
    public List<T> buscaTodos() {
        // A null order property makes addOrder use getOrdenPorDefecto, and the ascending flag is
        // then ignored.
        return buscaTodos(null, true);
    }

    @Override
    public List<T> buscaTodos(String orderProperty, boolean ascending) {
        return buscaTodos(orderProperty, ascending, null);
    }

    public List<T> buscaTodos(Criteria criteria) {
        return buscaTodos(null, true, criteria);
    }

    public List<T> buscaTodos(String orderProperty, boolean ascending, Criteria criteria) {
        return findByCriteria(orderProperty, ascending, criteria);
    }

    protected List<T> buscaConEjemplo(T example, String... excludeProperty) {
        return buscaConEjemplo(null, true, example, excludeProperty);
    }

    /**
     * Query by example matches the non-null properties of the example, and excludeProperty removes
     * further properties by name.
     */
    protected List<T> buscaConEjemplo(String orderProperty, boolean ascending, T example, String... excludeProperty) {
        return findByCriteria(orderProperty, ascending, null, example, excludeProperty);
    }

    protected List<T> findByCriteria(Criteria criteria) {
        return findByCriteria(null, true, criteria, null);
    }

    protected List<T> findByCriteria(Criteria criteria, T example, String... excludeProperty) {
        return findByCriteria(null, true, criteria, example, excludeProperty);
    }

    protected List<T> findByCriteria(String orderProperty, boolean ascending, Criteria criteria) {
        return findByCriteria(orderProperty, ascending, criteria, null);
    }

    @SuppressWarnings({"unchecked"})
    protected List<T> findByCriteria(String orderProperty, boolean ascending, Criteria criteria, T example, String... excludeProperty) {
        if (IS_DEBUG_ENABLED) {
            log.debug(getClass().getSimpleName() + ".findByCriteria("
                    + orderProperty + "(" + (ascending ? "ascendente" : "descendente") + ")"
                    + ", " + example + ", "
                    + Arrays.deepToString(excludeProperty) + ")");
        }
        // All finders end here. The list is returned without filtering duplicate root entities.
        return runListCriteria(getCriteria(orderProperty, ascending, criteria, example, excludeProperty));
    }

    protected Criteria getCriteria(String orderProperty, boolean ascending, Criteria criteria, T example, String... excludeProperty) {
        // Si no se especifica criterio se asigna uno por defecto
        Criteria crit = criteria == null ? getCriteria() : criteria;
        // Analiza si se debe buscar con ejemplo. Si es asi, se anade
        if (example != null) {
            addExample(crit, example, excludeProperty);
        }
        // Analiza si se debe ordenar la busqueda;
        addOrder(crit, orderProperty, ascending);

        return crit;
    }

    protected Criteria getCriteria(int pageSize, int pageNumber, String orderProperty, boolean ascending, Criteria criteria, T example, String... excludeProperty) {
        // Paging runs last. A pageSize of 0 or less turns it off. For pageSize 20 and pageNumber
        // 3, the first result is 40 and at most 20 rows are returned. A pageNumber below 1 with a
        // positive pageSize throws IllegalArgumentException.
        Criteria crit = getCriteria(orderProperty, ascending, criteria, example, excludeProperty);
        // Paginacion
        addPaging(crit, pageSize, pageNumber);

        return crit;
    }

    protected Criteria getCriteria() {
        return getCriteria(getPersistentClass());
    }

}
