package com.quanevan.comun.modelo.hibernate;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.log4j.Logger;
import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.property.BackrefPropertyAccessor;
import org.hibernate.type.Type;

/**
 * Builds HQL by appending restrictions to the initial text. Restrictions go into a stack of groups
 * whose bottom group always exists. Parameter names must be unique within one builder.
 */
public class ConstructorQuery {
    private static final Logger log = Logger.getLogger(ConstructorQuery.class);
    /**
     * Read once when the class loads, so a later change of the log level has no effect here.
     */
    private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();

    /**
     * The check is case-insensitive, and the .* on both sides, which also match line breaks, turn
     * matches() into a contains test. Any occurrence of the letters counts, even inside a longer word.
     */
    private static final Pattern contieneWhere = Pattern.compile("(?is).*where.*");

    /**
     * The values carry surrounding spaces so they can be appended straight between two
     * restrictions.
     */
    public enum Operador {
        AND(" AND "),
        OR(" OR ");
        private String valor;

        Operador(String valor) {
            this.valor = valor;
        }

        public String toString() {
            return valor;
        }
    }

    /**
     * Tipos de comparadores disponibles para la cláusula WHERE
     */
    public enum Comparador {
        /**
         * Like Operador, each value carries its spaces, so the result reads "p.x = :p_x".
         */
        IGUALDAD(" = "),
        LIKE(" like "),
        MAYOR_IGUAL(" >= "),
        MAYOR(" > "),
        MENOR(" < "),
        MENOR_IGUAL(" <= ");

        private String valor;

        Comparador(String valor) {
            this.valor = valor;
        }

        public String toString() {
            return valor;
        }
    }

    /**
     * Clase para representar un grupo de restricciones
     * de la clásula where contenidas entre paréntesis
     */
    private class GrupoRestricciones {
        /**
         * Operador de la entidad que permite unir las restricciones
         */
        public Operador operador;

        /**
         * Indica si el grupo de restricciones tiene alguna restricción
         * almacenada
         */
        public boolean contieneRestricciones = false;

        /**
         * Texto HQL correspondiente a las restricciones del grupo
         */
        public StringBuilder hql = new StringBuilder();

        public GrupoRestricciones(Operador operadorGrupos) {
            operador = operadorGrupos;
        }
    }

    /**
     * Always true, so empty strings taken from an example entity are always skipped.
     */
    private final boolean ignorarStringsVacios = true;

    private final Session session;

    private final SessionFactory sessionFactory;

    private final Map<String, Object> parametros = new HashMap<String, Object>();

    private final List<String> orden = new ArrayList<String>();

    private final Stack<GrupoRestricciones> gruposRestricciones = new Stack<GrupoRestricciones>();

    private final CharSequence hqlInicial;

    /**
     * When null, parameter names get no suffix.
     */
    private String sufijoParametros;

    /**
     * Constructor con el texto HQL inicial y la sesion de Hibernate
     */
    public ConstructorQuery(CharSequence query, Session session) {
        this(query, session, OPERADOR_POR_DEFECTO);
    }

    /**
     * Constructor con el texto HQL inicial y la sesion de Hibernate
     */
    public ConstructorQuery(CharSequence query, Session session, Operador operadorGrupos) {
        hqlInicial = query;
        this.session = session;
        this.sessionFactory = session.getSessionFactory();
        // This is the root group. cierraGrupo refuses to pop it, so peek() always has a group.
        gruposRestricciones.add(new GrupoRestricciones(operadorGrupos));
    }

    /**
     * Obtiene la query construida
     *
     * @return la query construida
     */
    public Query getQuery() {
        // Throws IllegalStateException if a group opened with abreGrupo is still open.
        StringBuilder hqlFinal = getHqlFinal();
        Query q = this.session.createQuery(hqlFinal.toString());

        if (IS_DEBUG_ENABLED) {
            log.debug(new StringBuilder("Query: ").append(hqlFinal).append(", parametros: ").append(parametros));
        }

        for (String nombre : parametros.keySet()) {
            // Collections are bound as lists so that "in (:name)" expands. Every stored value must
            // be non-null, because getClass() is called on it.
            if (Collection.class.isAssignableFrom(parametros.get(nombre).getClass())) {
                q.setParameterList(nombre, (Collection) parametros.get(nombre));
            } else {
                q.setParameter(nombre, parametros.get(nombre));
            }
        }
        return q;
    }

    /**
     * Retorna el map con los parametros que se corresponden con los parametros de la query
     *
     * @return map con los parametros que se corresponden con los parametros de la query
     */
    public Map<String, Object> getParametros() {
        // Returns the live map, not a copy, so changes made through it reach the next getQuery.
        return parametros;
    }

    /**
     * Builds a new text on each call and leaves the builder's state untouched. Example: "from A a"
     * plus "a.x = :x" plus order "a.y" gives "from A a WHERE a.x = :x ORDER BY a.y".
     */
    public StringBuilder getHqlFinal() {
        StringBuilder hqlFinal = new StringBuilder(hqlInicial);

        if (gruposRestricciones.size() > 1) {
            throw new IllegalStateException("Hay grupos de restricciones sin cerrar");
        }
        GrupoRestricciones grupo = gruposRestricciones.peek();

        // Contiene restricciones
        if (grupo.contieneRestricciones) {
            // Si la query inicial no contiene where, lo añadimos
            if (!contieneWhere.matcher(hqlInicial).matches()) {
                hqlFinal.append(" WHERE ");
            } else {
                // No connector is added here. The initial text must therefore end so that the
                // restrictions can follow it directly, for example with "where" or "and".
                hqlFinal.append(" ");
            }

            hqlFinal.append(grupo.hql);
        }

        // Orden establecido
        if (!orden.isEmpty()) {
            // Entries are joined with a bare comma and used exactly as given.
            hqlFinal.append(" ORDER BY ").append(StringUtils.join(orden, ","));
        }

        return hqlFinal;
    }

    /**
     * addOrden
     * <p/>
     * - Añade al order un parámetro
     *
     * @param orden nombre de la propiedad
     */
    public void addOrden(String orden) {
        // Null or blank names are ignored.
        if (!StringUtils.isBlank(orden)) {
            this.orden.add(orden);
        }
    }

    /**
     * An alias "p" with Order.desc("fecha") adds "p.fecha desc". A null or empty alias adds no
     * prefix, and null orders are skipped.
     */
    public void addOrdenAlias(String alias, HqlBuilder.Order... orders) {
        if (orders != null && orders.length > 0) {
            if (alias == null || alias.length() == 0) {
                alias = "";
            } else {
                alias += ".";
            }

            for (HqlBuilder.Order order : orders) {
                if (order != null) {
                    orden.add(alias + order.getSql());
                }
            }
        }
    }

    /**
     * Añade un exist a la consulta con restricciones obtenidas a partir de un ejemplo
     */
    public void addExistsEjemplo(final String from, final Object entidad, final String alias, final boolean usarLike,
                                 final Operador operador) {
        // The entity must not be null, since it is inspected without a check. An empty from gives
        // a plain parenthesised group instead of exists.
        List<String> restricciones = restriccionesEjemplo(entidad, alias, usarLike);
        addGrupo(operador, restricciones, from);
    }

    public ConstructorQuery addEjemplo(Object entidad, String alias, boolean usarLike) {
        return addEjemplo(entidad, alias, usarLike, Operador.AND);
    }

    /**
     * Añade al estrcutura las restricciones indicadas a partir de los datos de una entidad.
     * Para propiedades String se puede elegir entre like o igualdad. Para el resto es igualdad.
     * Los Strings vacios se ignoran. No se utilizan los campos null
     *
     * @param entidad
     * @return
     */
    public ConstructorQuery addEjemplo(Object entidad, String alias, boolean usarLike, Operador operador) {
        // A null example adds no restriction.
        if (entidad == null) {
            return this;
        }

        List<String> restricciones = restriccionesEjemplo(entidad, alias, usarLike);
        addGrupo(operador, restricciones);
        return this;
    }

    private List<String> restriccionesEjemplo(Object entidad, String alias, boolean usarLike) {
        // The entity's class must be mapped in this factory; its metadata is used without a null
        // check.
        ClassMetadata meta = this.sessionFactory.getClassMetadata(entidad.getClass());
        List<Object> propertyValues = new ArrayList<Object>();
        List<String> propertyNames = new ArrayList<String>();
        List<Type> propertyTypes = new ArrayList<Type>();

        Collections.addAll(propertyValues, meta.getPropertyValues(entidad, EntityMode.POJO));
        Collections.addAll(propertyNames, meta.getPropertyNames());
        Collections.addAll(propertyTypes, meta.getPropertyTypes());

        // The identifier is appended last, so it is filtered and compared like any other property.
        propertyValues.add(meta.getIdentifier(entidad, EntityMode.POJO));
        propertyNames.add(meta.getIdentifierPropertyName());
        propertyTypes.add(meta.getIdentifierType());

        List<String> restricciones = new ArrayList<String>();

        for (int i = 0; i < propertyNames.size(); i++) {
            Type type = propertyTypes.get(i);
            Object value = propertyValues.get(i);

            // Evitamos asociaciones, null, fechas, referencias inversas y Strings vacios
            if (type.isEntityType()
                    || type.isCollectionType()
                    || value == null
                    || Date.class.isAssignableFrom(value.getClass())
                    || Calendar.class.isAssignableFrom(value.getClass())
                    || value == BackrefPropertyAccessor.UNKNOWN
                    || ignorarStringsVacios && value instanceof String && StringUtils.isEmpty((String) value)
                    ) {
                continue;
            }

            // Only String values can use LIKE. Every other value is compared with equality.
            Comparador comparador = value instanceof String && usarLike ? Comparador.LIKE : Comparador.IGUALDAD;
            addPropiedad(restricciones, propertyNames.get(i), alias, value, comparador);
        }

        return restricciones;
    }

    /**
     * Genera la restricción para un intervalo. Los extremos nulos no se incluyen.
     * <p/>
     * El operador entre los intervalos es and
     */
    public ConstructorQuery addIntervalo(String propiedad, Object minimo, Object maximo) {
        // Parameters are named property_min and property_max with dots replaced, so "a.fecha"
        // gives "a.fecha >= :a_fecha_min". Calling twice for the same property throws
        // InvalidParameterException.
        if (minimo != null || maximo != null) {
            List<String> restricciones = new ArrayList<String>();
            if (minimo != null) {
                addPropiedad(restricciones, propiedad, propiedad + "_min", null, minimo, Comparador.MAYOR_IGUAL);
            }
            if (maximo != null) {
                addPropiedad(restricciones, propiedad, propiedad + "_max", null, maximo, Comparador.MENOR_IGUAL);
            }
            addGrupo(Operador.AND, restricciones);
        }
        return this;
    }

    /**
     * Añade una restricción in a partir del nombre de la propiedad.
     *
     * @param propiedad      nombre de la propiedad
     * @param nombreParametro nombre del parámetro con el que se reemplazará (no pueden repetirse en la query)
     * @param parametro      lista valores para el in. Si es nula o vacía no se añadirá la restricción
     * @param filtrarNulos   si es cierto se elimina el null de la colección
     * @return this
     */
    public ConstructorQuery addRestriccionIn(CharSequence propiedad, String nombreParametro, Collection<?> parametro, boolean filtrarNulos) {
        // Removes the null from the caller's own collection.
        if (filtrarNulos && parametro != null) {
            parametro.remove(null);
        }
        if (parametro == null || parametro.isEmpty()) {
            return this;
        }
        // This name is used as given. It gets no sufijoParametros and no dot replacement.
        return addRestriccion(new StringBuilder(propiedad).append(" in (:").append(nombreParametro).append(")"),
                nombreParametro, parametro);
    }

    public ConstructorQuery addRestriccionIn(CharSequence propiedad, String nombreParametro, Collection<?> parametro) {
        return addRestriccionIn(propiedad, nombreParametro, parametro, false);
    }

    /**
     * Añade una restricción in sobre la propiedad sin establecer el valor del parámetro.
     *
     * @param propiedad       nombre de la propiedad
     * @param nombreParametro nombre del parámetro del in
     * @return this
     */
    public ConstructorQuery addRestriccionIn(CharSequence propiedad, String nombreParametro) {
        // No value is stored here. The caller must bind it on the Query returned by getQuery.
        return addRestriccion(new StringBuilder(propiedad).append(" in (:").append(nombreParametro).append(")"));
    }

    public ConstructorQuery addRestriccion(CharSequence hqlRestriccion, Map<String, Object> parametros) {
        // putAll skips the duplicate check of añadeParametro and overwrites any value stored under
        // the same name.
        this.parametros.putAll(parametros);
        return addRestriccion(hqlRestriccion);
    }

    /**
     * Añade una parte en la cláusula where de la query.
     *
     * @param hqlRestriccion
     * @param nombreParametro nombre del parametro correspondiente con el add, necesario por si son queries
     *                       generadas de forma programática
     * @return
     */
    public ConstructorQuery addRestriccion(CharSequence hqlRestriccion, String nombreParametro, Object valorParametro) {
        // A duplicate name throws before any HQL is appended, so a failed call leaves the text
        // unchanged.
        añadeParametro(nombreParametro, valorParametro);
        return addRestriccion(hqlRestriccion);
    }

    public ConstructorQuery addRestriccion(CharSequence hqlRestriccion) {
        // The first restriction of the current group gets no operator. Every later one is preceded
        // by the group's operator.
        if (contieneRestricciones()) {
            getHql().append(gruposRestricciones.peek().operador);
        } else {
            setContieneRestricciones();
        }

        getHql().append(hqlRestriccion);
        return this;
    }

    public ConstructorQuery addHql(CharSequence hql) {
        // Appends raw text with no operator and does not mark the group as having restrictions. In
        // the root group, such text alone is not output by getHqlFinal.
        getHql().append(hql);
        return this;
    }

    public Operador getOperadorGrupos() {
        return gruposRestricciones.peek().operador;
    }

    public ConstructorQuery setOperadorGrupos(Operador operadorGrupos) {
        // Affects only the current group, and only for operators appended from now on.
        gruposRestricciones.peek().operador = operadorGrupos;
        return this;
    }

    /**
     * Establece un sufijo que se añade a los nombres de los parámetros a la hora de crearlos.
     * Esto permite que se puedan aplicar varios ConstructorQuery a una entidad.
     *
     * @param sufijo
     * @return
     */
    public ConstructorQuery setSufijoParametros(String sufijo) {
        // Applies only to names built by addPropiedad, that is from examples and intervals.
        sufijoParametros = sufijo;
        return this;
    }

    /**
     * Comienza un grupo de restricciones que se unirán entre sí
     * con el operador indicado
     *
     * @param operadorGrupo grupo
     * @return
     */
    public ConstructorQuery abreGrupo(Operador operadorGrupo) {
        // Every group opened here must be closed before getHqlFinal or getQuery is called.
        gruposRestricciones.push(new GrupoRestricciones(operadorGrupo));
        return this;
    }

    /**
     * Comienza un grupo de restricciones que se unirán entre sí
     * con el operador por defecto
     *
     * @return
     */
    public ConstructorQuery abreGrupo() {
        return abreGrupo(OPERADOR_POR_DEFECTO);
    }

    /**
     * Cierra el grupo de restricciones.
     * Si el grupo no comtiene restricciones, se ignoran.
     *
     * @return
     */
    public ConstructorQuery cierraGrupo() {
        // The root group can never be closed.
        if (gruposRestricciones.size() < 2) {
            throw new IllegalStateException("No hay un grupo de restricciones abierto");
        }

        // Eliminamos el grupo actual de la pila
        GrupoRestricciones grupo = gruposRestricciones.pop();

        // Checks text length rather than contieneRestricciones, so text added with addHql also
        // counts. A group with no text disappears.
        if (grupo.hql.length() > 0) {
            // Obtenemos el grupo superior
            GrupoRestricciones grupoSuperior = gruposRestricciones.peek();
            // Agregamos el grupo cerrado al grupo superior
            if (grupoSuperior.contieneRestricciones) {
                grupoSuperior.hql.append(grupoSuperior.operador);
            }
            grupoSuperior.hql.append("(").append(grupo.hql).append(")");
            grupoSuperior.contieneRestricciones = true;
        }
        return this;
    }

    /**
     * Añade un parámetro a la cláusula where, considerando que tanto el nombre del parámetro como el nombre
     * de la propiedad son iguales.
     *
     * @param restricciones seta donde se añadirá la restricción correspondiente a la propiedad
     * @param nombrePropiedad  nombre de la propiedad (y del parámetro)
     * @param alias           alías de la tabla sobre la que se aplica la propiedad
     * @param valor           valor de la propiedad
     * @param comparador      comparador que se debe usar en la restricción
     */
    private void addPropiedad(List<String> restricciones, String nombrePropiedad, String alias, Object valor, Comparador comparador) {
        addPropiedad(restricciones, nombrePropiedad, nombrePropiedad, alias, valor, comparador);
    }

    /**
     * Añade un parámetro a la cláusula where.
     *
     * @param restricciones seta donde se añadirá la restricción correspondiente a la propiedad
     * @param nombrePropiedad  nombre de la propiedad
     * @param nombreParametro  nombre del parámetro
     * @param alias           alías de la tabla sobre la que se aplica la propiedad
     * @param valor           valor de la propiedad
     * @param comparador      comparador que se debe usar en la restricción
     */
    private void addPropiedad(List<String> restricciones, String nombrePropiedad, String nombreParametro, String alias, Object valor,
                              Comparador comparador) {
        // With alias "p" and property "nombre", this gives "p.nombre like :p_nombre".
        StrBuilder propiedad = new StrBuilder(nombrePropiedad);
        StrBuilder parametro = new StrBuilder(nombreParametro);

        if (!StringUtils.isEmpty(alias)) {
            propiedad.insert(0, ".").insert(0, alias);
            parametro.insert(0, ".").insert(0, alias);
        }
        // Los puntos en los nombres de parametros no están permitidos
        parametro.replaceAll('.', '_');

        if (sufijoParametros != null) {
            parametro.append(sufijoParametros);
        }

        if (comparador == Comparador.LIKE) {
            // "ana" becomes "%ana%" and matches anywhere in the value. A % or _ inside the value
            // also acts as a wildcard.
            valor = "%" + valor + "%";
        }

        StrBuilder restriccion = new StrBuilder();
        restriccion.append(propiedad);
        restriccion.append(comparador);
        restriccion.append(":");
        restriccion.append(parametro);
        restricciones.add(restriccion.toString());
        añadeParametro(parametro.toString(), valor);
    }

    /**
     * Añade un parámetro con el nombre indicado y valor indicado
     *
     * @param nombre
     * @param valor
     */
    private void añadeParametro(String nombre, Object valor) {
        // A name stored twice throws instead of overwriting the earlier value.
        if (parametros.containsKey(nombre)) {
            throw new InvalidParameterException("Ya existe el parámetro " + nombre);
        }
        parametros.put(nombre, valor);
    }

    /**
     * Genera un grupo a partir de las restricciones indicadas
     * Los grupos se separan con ()
     *
     * @param operador     operador que une a las restricciones
     * @param restricciones restricciones a aplicar, no se genera nada si está vacía
     */
    private void addGrupo(Operador operador, List<String> restricciones) {
        if (!restricciones.isEmpty()) {
            // ["a = :a", "b = :b"] with OR gives "(a = :a OR b = :b)". That group is then joined
            // to the current group with the current group's operator.
            addRestriccion("(" + StringUtils.join(restricciones, operador.toString()) + ")");
        }
    }

    /**
     * Genera un grupo a partir de las restricciones indicadas.
     * Con una cláusula Exists.
     * Los grupos se separan con ()
     *
     * @param operador            operador que une a las restricciones
     * @param restricciones        restricciones a aplicar, no se genera nada si está vacía
     * @param clausulaFromExists clausula from de la cláusula exists.
     */
    private void addGrupo(Operador operador, List<String> restricciones, String clausulaFromExists) {
        if (!restricciones.isEmpty()) {
            StringBuilder grupo = new StringBuilder();
            // With no from clause, the result is the same plain group that addGrupo(operador,
            // restricciones) builds.
            boolean añadirExists = !StringUtils.isEmpty(clausulaFromExists);
            if (añadirExists)
                grupo.append("exists ");
            grupo.append("(");
            if (añadirExists) {
                grupo.append(clausulaFromExists).append(" where ");
            }
            grupo.append(StringUtils.join(restricciones, operador.toString()));
            grupo.append(")");
            addRestriccion(grupo);
        }
    }

    private StringBuilder getHql() {
        return gruposRestricciones.peek().hql;
    }

    /**
     * Read only by constructors and instance methods, which run after class initialisation, so its
     * position after other static fields does no harm.
     */
    private static final Operador OPERADOR_POR_DEFECTO = Operador.AND;

    /**
     * Añade una subquery a la actual.
     *
     * @param subquery
     */
    public void addSubQuery(ConstructorQuery subquery) {
        // The subquery's full text is inserted as it stands, including its initial HQL, WHERE and
        // ORDER BY. Its parameters overwrite same-named ones here, so its names must differ, for
        // example by using a suffix.
        if (subquery.contieneRestricciones()) {
            addRestriccion(subquery.getHqlFinal().toString(), subquery.parametros);
        }
    }

    private boolean contieneRestricciones() {
        return gruposRestricciones.peek().contieneRestricciones;
    }

    private void setContieneRestricciones() {
        gruposRestricciones.peek().contieneRestricciones = true;
    }
}
