package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.modelo.Entidad;
import com.quanevan.comun.util.BeanUtils;
import com.quanevan.comun.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.list.UnmodifiableList;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * DAO genérico con un DSL para consultas de Hibernate: <ul> <li>consultas con fetch y lock,</li>
 * <li>consultas de propiedades proyectadas y funciones,</li>
 * <li>subconsultas.</li></ul>
 */
public class DaoGenericoImpl extends HibernateDAO implements DaoGenerico {

	private static final Logger log = Logger.getLogger(DaoGenericoImpl.class);

	/**
	 * Read-only template used only by the query methods that take ConsultaUnicaDao and
	 * ConsultaListaDao; writes do not go through it. While it is null, those queries run without a
	 * transaction of their own.
	 */
	private TransactionTemplate transactionTemplate;

	protected NamedParameterJdbcTemplate jdbcTemplate;
	protected JdbcTemplate simpleJdbcTemplate;

	/**
	 * Maps a result class to the Hibernate type used for SQL function projections in
	 * createCriteria and createDetachedCriteria.
	 */
	private static final Map<Class<?>, Type> tiposHibernate = new HashMap<>();
	static {
		tiposHibernate.put(Short.class        , StandardBasicTypes.SHORT   );
		tiposHibernate.put(Integer.class      , StandardBasicTypes.INTEGER );
		tiposHibernate.put(Long.class         , StandardBasicTypes.LONG    );
		tiposHibernate.put(Float.class        , StandardBasicTypes.FLOAT   );
		tiposHibernate.put(Double.class       , StandardBasicTypes.DOUBLE  );
		tiposHibernate.put(Date.class         , StandardBasicTypes.DATE    );
		tiposHibernate.put(String.class       , StandardBasicTypes.STRING  );
		tiposHibernate.put(Boolean.class      , StandardBasicTypes.BOOLEAN );
	};

	/**
	 * Recupera el transaction manager, para con él, crear el template de transacciones..
	 * @param transactionManager el transaction manager.
	 */
	@Autowired
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		//Crea el template de transacciones
		transactionTemplate   = new TransactionTemplate(transactionManager);
		//Configura el template de transacciones como de solo lectura.
		transactionTemplate.setReadOnly(true);
	}

	/**
	 * Detalle de una asociación a una entidad, así como su propiedad particular.
	 */
	public static class Asociacion {
		/**
		 * For path(a, b, c), built from the properties' string forms: path is "a.b.c", asociacion
		 * is "a.b" and propiedad is "c". With no properties all three are null.
		 */
		private final String path;
		private final String asociacion;
		private final String propiedad;

		public static Asociacion path(Propiedad<?, ?>... propiedades) {
			return new Asociacion(propiedades);
		}

		private Asociacion(Propiedad<?, ?>... propiedades) {
			if (propiedades == null || propiedades.length == 0) {
				path        = null;
				asociacion  = null;
				propiedad   = null;
			} else {
				path = StringUtils.join(propiedades, '.');
				propiedad = propiedades[propiedades.length-1].toString();

				List<Propiedad<?, ?>> lista = Arrays.asList(propiedades).subList(0, propiedades.length-1);

				asociacion = StringUtils.join(lista, '.');
			}
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Asociacion && ObjectUtils.equals(asociacion, ((Asociacion) obj).asociacion);
		}

		@Override
		public int hashCode() {
			return ObjectUtils.hashCode(asociacion);
		}
	}

	public static class Orden<E> {
		public static enum Direccion {
			ASC, DESC
		};

		public static class ElementoOrden<E> {
			private final Direccion direccion;
			private final Propiedad<E, ?> propiedad;
			public ElementoOrden(Direccion direccion, Propiedad<E, ?> propiedad) {
				this.direccion = direccion;
				this.propiedad = propiedad;
			}

			public Direccion getDireccion() {
				return direccion;
			}

			public Propiedad<E, ?> getPropiedad() {
				return propiedad;
			}
		}

		/**
		 * Objetos de ORDER agrupados por ruta.
		 */
		private final Map<String, List<Order>> ordenPorAsociacion = new LinkedHashMap<>();
		/**
		 * Listado de las propiedades empleadas por el orden.
		 */
		private final List<ElementoOrden<E>> elementos = new ArrayList<>();

		private Orden() {}

		public static <E> Orden<E> orden(Direccion direccion, Propiedad<E, ?>... propiedades) {
			return new Orden<E>().añade(direccion, propiedades);
		}

		/**
		 * Una forma abreviada de crear un orden ascendente para un conjunto de propiedades.
		 * @param propiedades listado de propiedades
		 * @param <E> tipo de la entidad que contiene las propiedades.
		 * @return orden con las propiedades indicadas.
		 */
		public static <E> Orden<E> ordenAsc(Propiedad<E, ?>... propiedades) {
			return new Orden<E>().asc(propiedades);
		}

		/**
		 * Una forma abreviada de crear un orden descendente para un conjunto de propiedades.
		 * @param propiedades listado de propiedades
		 * @param <E> tipo de la entidad que contiene las propiedades.
		 * @return orden con las propiedades indicadas.
		 */
		public static <E> Orden<E> ordenDesc(Propiedad<E, ?>... propiedades) {
			return new Orden<E>().desc(propiedades);
		}

		public Orden<E> añade(Orden<E> orden) {
			elementos.addAll(orden.elementos);
			for(String asociacion: orden.ordenPorAsociacion.keySet()) {
				if(!ordenPorAsociacion.containsKey(asociacion)) {
					ordenPorAsociacion.put(asociacion, new ArrayList<Order>());
				}
				ordenPorAsociacion.get(asociacion).addAll(orden.ordenPorAsociacion.get(asociacion));
			}
			return this;
		}

		public Orden<E> añade(Direccion direccion, Propiedad<E, ?>... propiedades) {
			// Any direction other than ASC, including null, gives a descending order.
			if (direccion == Direccion.ASC) {
				return añade(true, propiedades);
			} else {
				return añade(false, propiedades);
			}
		}

		public Orden<E> asc(Propiedad<E, ?>... propiedades) {
			return añade(true, propiedades);
		}

		public Orden<E> desc(Propiedad<E, ?>... propiedades) {
			return añade(false, propiedades);
		}

		/**
		 * Each property adds a Hibernate Order under its association, plus an ElementoOrden for
		 * getElementos(). Orders are grouped by association in order of first appearance. So
		 * asc(a.x), asc(y), asc(a.z), where x and z belong to association "a", sort by a.x, a.z
		 * and then y.
		 */
		private Orden<E> añade(boolean asc, Propiedad<E, ?>... propiedades) {
			if (propiedades != null)
			for(Propiedad<E, ?> propiedad : propiedades) {
				String nombre = propiedad.getNombre();

				Order ordenPropiedad = asc? Order.asc(nombre): Order.desc(nombre);

				String asociacion = propiedad.getAsociacion();
				if(!ordenPorAsociacion.containsKey(asociacion)) {
					ordenPorAsociacion.put(asociacion, new ArrayList<Order>());
				}
				ordenPorAsociacion.get(asociacion).add(ordenPropiedad);

				elementos.add(new ElementoOrden<E>(asc? Direccion.ASC: Direccion.DESC, propiedad));
			}
			return this;
		}

		public List<ElementoOrden<E>> getElementos() {
			// Read-only view over the live list; later additions show through it.
			return UnmodifiableList.decorate(elementos);
		}
	}

	/**
	 * Equivalente a org.hibernate.criterion.Disjunction.
	 *
	 */
	public static class Disyuncion extends Disjunction {
		Map<String, String> alias = new HashMap<>();
		/**
		 * Records an alias for every prefix of the path. On an empty map, "a.b" yields "a" → "_a"
		 * and "a.b" → "_a_b", the same names buscaCriteria uses, so createCriteria can tell which
		 * joins already exist. A prefix already recorded keeps its alias.
		 */
		protected void añadirAlias(String asociacion) {
			String[] componentesPath = asociacion.split("\\.");
			StringBuilder subAlias = new StringBuilder();
			StringBuilder subPath = null;

			for(String componentePath: componentesPath) {
				if (subPath == null) {
					subPath = new StringBuilder(componentePath);
				}
				else {
					subPath.append(".").append(componentePath);
				}
				if (!alias.containsKey(subPath.toString())) {
					alias.put(subPath.toString(), subAlias.append("_").append(componentePath).toString());
				}
			}
		}
		public Map<String, String> getAlias() {
			return alias;
		}
	}

	/**
	 * Equivalente a org.hibernate.criterion.Conjunction.
	 *
	 */
	public static class Conjuncion extends Conjunction {
		Map<String, String> alias = new HashMap<>();
		/**
		 * Same alias scheme as Disyuncion. createCriteria only reads aliases from a Disyuncion,
		 * which is why añadeOrAnd records them on the outer OR.
		 */
		protected void añadirAlias(String asociacion) {
			String[] componentesPath = asociacion.split("\\.");
			StringBuilder subAlias = new StringBuilder();
			StringBuilder subPath = null;

			for(String componentePath: componentesPath) {
				if (subPath == null) {
					subPath = new StringBuilder(componentePath);
				}
				else {
					subPath.append(".").append(componentePath);
				}
				if (!alias.containsKey(subPath.toString())) {
					alias.put(subPath.toString(), subAlias.append("_").append(componentePath).toString());
				}
			}
		}
		public Map<String, String> getAlias() {
			return alias;
		}
	}

	public static abstract class GeneradorRestricciones  {
		/**
		 * Criteria are grouped by association path, and the null key holds restrictions on the
		 * queried entity itself. A key exists only once a non-empty list was added, so estaVacio()
		 * stays true until then.
		 */
		private final Map<String, List<Criterion>> criterions = new HashMap<>();
		private Propiedad<?, ? extends Entidad<?>> prefijoAsociacion;

		public boolean estaVacio() {
			return criterions.isEmpty();
		}
		/**
		 * Añade un prefijo que realmente debemos obviar al generar el where.
		 * @param propiedad propiedad.
		 */
		protected void añadePrefijoAsociaciones(Propiedad<?, ?> propiedad) {
			// Rewrites every key under the given property: keys null and "b" with prefix "a"
			// become "a" and "a.b". The lists themselves are moved to the new keys, not copied.
			Map<String, List<Criterion>> criterions2 = new HashMap<>(criterions.size());
			for(String asociacion: criterions.keySet()) {
				String nuevaAsociacion = propiedad.toString();
				if (asociacion != null) {
					nuevaAsociacion = nuevaAsociacion + "." + asociacion;
				}

				criterions2.put(nuevaAsociacion, criterions.get(asociacion));
			}
			criterions.clear();
			criterions.putAll(criterions2);
		}

		/**
		 * Le añade un prefijo cuya propiedad es obviada en los criterios, es decir, a los where.
		 * @param propiedad propiedad a añadir.
		 * @param asociacion propiedad que ya tiene de asociación la restricción.
		 * @return prefijo de la asociación.
		 */
		private String añadePrefijo(Propiedad<?, ?> propiedad, String asociacion) {
			// Prefix "a" with association "b" gives "a.b"; with a null association it gives "a".
			// Without a prefix the association is unchanged.
			if (propiedad == null) {
				return asociacion;
			}
			else if (asociacion == null) {
				return propiedad.toString();
			}
			else {
				return propiedad.toString() + "." + asociacion;
			}
		}

		protected void añadeJoin(Propiedad<?, ?> join, GeneradorRestricciones... restricciones) {
			for(GeneradorRestricciones generador: restricciones)
			for(String asociacion: generador.criterions.keySet()) {
				// Every association of the joined generators is placed under the join property.
				añade(añadePrefijo(join, asociacion), generador.criterions.get(asociacion));
			}
		}

		/**
		 * Añade condiciones solo entadas por AND.
		 * @param restricciones restricciones a añadir.
		 */
		protected void añade(GeneradorRestricciones... restricciones) {
			for(GeneradorRestricciones generador: restricciones)
			for(String asociacion: generador.criterions.keySet()) {
				// Each generator's own prefix, set through RestriccionesBasicas(Propiedad), is
				// placed in front of its associations.
				añade(añadePrefijo(generador.prefijoAsociacion, asociacion), generador.criterions.get(asociacion));
			}
		}

		protected void añadeOr(String entidad, GeneradorRestricciones... restricciones) {
			// All criteria of all generators go flat into one OR regardless of their association,
			// and the OR is stored under entidad (null for the root). Non-null associations are
			// recorded as aliases so createCriteria can join them for the OR.
			Disyuncion or = new Disyuncion();

			for(GeneradorRestricciones generador: restricciones)
			for(String asociacion: generador.criterions.keySet()) {
				for(Criterion criterion: generador.criterions.get(asociacion)) {
					or.add(criterion);
					if (asociacion != null) {
						or.añadirAlias(asociacion);
					}
				}
			}
			añade(entidad, or);
		}

		/**
		 * Añade las condiciones internas encadenadas con un OR. Las restricciones de cada generador que no sea de propiedad
		 * se añaden al OR como un bloque AND; las de propiedad se añaden directamente al OR.
		 *
		 * @param entidad asociación a la que se añade el OR.
		 * @param restricciones las condiciones a añadir concatenadas mediante OR.
		 */
		protected void añadeOrAnd(String entidad, GeneradorRestricciones... restricciones) {
			Disyuncion or = new Disyuncion();

			for(GeneradorRestricciones generador: restricciones) {
				/** Si son RestriccionesPropiedad o RestriccionesPropiedadString, las concatenamos directamente, y si no,
				 * agrupamos sus restricciones en una Conjuncion.*/

				if (!(generador instanceof RestriccionesPropiedad) && !(generador instanceof RestriccionesPropiedadString)) {
					Conjuncion and = new Conjuncion();

					for(String asociacion: generador.criterions.keySet()) {
						for(Criterion criterion: generador.criterions.get(asociacion)) {
							and.add(criterion);
							if (asociacion != null) {
								or.añadirAlias(asociacion);
							}
						}
					}
					or.add(and);
				}
				else {
					for(String asociacion: generador.criterions.keySet()) {
						for(Criterion criterion: generador.criterions.get(asociacion)) {
							or.add(criterion);
							if (asociacion != null) {
								or.añadirAlias(asociacion);
							}
						}
					}
				}
			}

			añade(entidad, or);
		}

		protected void añade(String asociacion, List<Criterion> restricciones) {
			// Null and empty lists are ignored, so no empty key is ever created.
			if (restricciones != null && !restricciones.isEmpty()) {
				if (!criterions.containsKey(asociacion)) {
					criterions.put(asociacion, new ArrayList<Criterion>());
				}
				criterions.get(asociacion).addAll(restricciones);
			}
		}

		protected void añade(List<Criterion> restricciones) {
			añade((String) null, restricciones);
		}

		protected void añade(Criterion... restricciones) {
			añade((String) null, restricciones);
		}

		protected void añade(Propiedad<?, ?> asociacion, List<Criterion> restricciones) {
			// asociacion must not be null, since its string form becomes the key.
			añade(asociacion.toString(), restricciones);
		}

		protected void añade(String asociacion, Criterion... restricciones) {
			if (restricciones != null) {
				añade(asociacion, Arrays.asList(restricciones));
			}
		}

		protected void añade(Propiedad<?, ?> asociacion, Criterion... restricciones) {
			if (restricciones != null) {
				añade(asociacion.toString(), restricciones);
			}
		}
	}

	/**
	 * Restricciones para entidades.
	 */
	public static class RestriccionesBasicas extends GeneradorRestricciones {
		protected RestriccionesBasicas() {}

		protected <E extends Entidad<?>> RestriccionesBasicas(Propiedad<?, E> asociacion) {
			// Restrictions of this generator are prefixed with this association when merged
			// through and(...).
			super.prefijoAsociacion = asociacion;
		}

		public RestriccionesBasicas and(GeneradorRestricciones... restricciones) {
			añade(restricciones);
			return this;
		}

		public RestriccionesBasicas and(Propiedad<?, ? extends Entidad<?>> join, GeneradorRestricciones... restricciones) {
			añadeJoin(join, restricciones);
			return this;
		}

		/**
		 * Indica que la clave primaria debe ser igual que el valor dado.
		 */
		public RestriccionesBasicas id(Object id) {
			añade(Restrictions.idEq(id));
			return this;
		}

		/**
		 * Indica que el valor de la propiedad dada debe estar en el listado indicado.
		 * @param asociacion asociación y propiedad a restringir.
		 * @param valores valores a comprobar.
		 * @return las restricciones creadas.
		 */
		public RestriccionesBasicas in(Asociacion asociacion, Collection<?> valores) {
			// Keyed by the association part and naming only the final property, so the restriction
			// is added on the subcriteria for that association.
			añade(asociacion.asociacion, Restrictions.in(asociacion.propiedad, valores));
			return this;
		}

		/**
		 * Indica que el valor de la propiedad dada debe estar en el listado indicado.
		 * @param propiedad propiedad a restringir.
		 * @param valores valores a comprobar.
		 * @return las restricciones creadas.
		 */
		public RestriccionesBasicas in(Propiedad<?, ?> propiedad, Collection<?> valores) {
			añade(Restrictions.in(propiedad.toString(), valores));
			return this;
		}

		public RestriccionesBasicas eq(Asociacion asociacion, Object valor) {
			añade(asociacion.asociacion, Restrictions.eq(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas eq(Propiedad<?, ?> propiedad, Object valor) {
			añade(Restrictions.eq(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas like(Asociacion asociacion, String valor) {
			añade(asociacion.asociacion, Restrictions.like(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas like(PropiedadString<?> propiedad, String valor) {
			añade(Restrictions.like(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas ilike(Asociacion asociacion, String valor) {
			añade(asociacion.asociacion, Restrictions.ilike(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas ilike(PropiedadString<?> propiedad, String valor) {
			añade(Restrictions.ilike(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas gt(Asociacion asociacion, Object valor) {
			añade(asociacion.asociacion, Restrictions.gt(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas gt(Propiedad<?, ?> propiedad, Object valor) {
			añade(Restrictions.gt(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas lt(Asociacion asociacion, Object valor) {
			añade(asociacion.asociacion, Restrictions.lt(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas lt(Propiedad<?, ?> propiedad, Object valor) {
			añade(Restrictions.lt(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas gte(Asociacion asociacion, Object valor) {
			añade(asociacion.asociacion, Restrictions.ge(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas gte(Propiedad<?, ?> propiedad, Object valor) {
			añade(Restrictions.ge(propiedad.toString(), valor));
			return this;
		}

		public RestriccionesBasicas lte(Asociacion asociacion, Object valor) {
			añade(asociacion.asociacion, Restrictions.le(asociacion.propiedad, valor));
			return this;
		}

		public RestriccionesBasicas lte(Propiedad<?, ?> propiedad, Object valor) {
			añade(Restrictions.le(propiedad.toString(), valor));
			return this;
		}
	}

	/**
	 * Restricciones para entidades.
	 */
	public static class RestriccionesEntidad<E> extends GeneradorRestricciones {
		protected final Class<E> claseEntidad;

		public RestriccionesEntidad(Class<E> claseEntidad) {
			this.claseEntidad = claseEntidad;
		}

		protected void añade(Asociacion asociacion, Criterion... restricciones) {
			if (restricciones != null) {
				añade(asociacion.path, Arrays.asList(restricciones));
			}
		}

		public RestriccionesEntidad<E> and(RestriccionesEntidad<E> restricciones) {
			añade(restricciones);
			return this;
		}

		public RestriccionesEntidad<E> and(RestriccionesEntidad<E> restricciones, RestriccionesEntidad<E>... masRestricciones) {
			añade(restricciones);
			// Null entries among the extra restrictions are skipped.
			for(RestriccionesEntidad<E> r: masRestricciones) {
				if (r != null) {
					añade(r);
				}
			}
			return this;
		}

		public RestriccionesEntidad<E> or(Propiedad<E, ?> entidad, RestriccionesEntidad<?>... restricciones) {
			// The OR is placed under the property's path when it has one, and under its name
			// otherwise.
			if (entidad.getPathString() != null) {
				añadeOr(entidad.getPathString(), restricciones);
			}
			else {
				añadeOr(entidad.getNombre(), restricciones);
			}
			return this;
		}

		public RestriccionesEntidad<E> or(RestriccionesEntidad<E>... restricciones) {
			añadeOr(null, restricciones);
			return this;
		}

		public RestriccionesEntidad<E> orAnd(RestriccionesEntidad<E>... restricciones) {
			añadeOrAnd(null, restricciones);
			return this;
		}

		public static <E extends Entidad<?>> RestriccionesEntidad<E> crear(Class<E> claseEntidad) {
			return new RestriccionesEntidad<E>(claseEntidad);
		}
	}

	public static class RestriccionesJoin<E> extends RestriccionesEntidad<E> {
		/**
		 * The entity class comes from the join, and every given restriction is moved under the
		 * join property.
		 */
		RestriccionesJoin(Propiedad<E, ?> join, GeneradorRestricciones... restricciones) {
			super(join.getEntidad());
			añadeJoin(join, restricciones);
		}
	}

	/**
	 * Constructor de consultas al estilo DSL. Nos valdremos del patrón de definición recursiva de la clase,
	 * de modo que cada método devuelva el tipo de la propia clase.
	 *
	 * @param <SELF_TYPE> tipo de la propia clase (no podemos usar el tipo Consulta, puesto que las subclases no declararán el mismo tipo que Consulta.
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo de los elementos recuperados.
	 */
	public static abstract class Consulta<SELF_TYPE extends Consulta<SELF_TYPE, E, R>, E, R>
			implements ConsultaI<E, R> {
		protected final Class<E> claseConsultada;
		protected LockMode lock;
		protected final Map<String, FetchMode> fetchModes	= new HashMap<>();
		private final List<Propiedad<E,?>> propiedadesProyectadas;
		private Funcion<E, R> funcion;
		/** Si devolveremos o no una entidad rellena con las propiedades proyectadas. */
		private boolean recuperarComoEntidad = false;

		protected Consulta(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			this.claseConsultada = claseConsultada;
			List<Propiedad<E, ?>> lista = new ArrayList<>();
			lista.add(propiedadProyectada);
			this.propiedadesProyectadas = lista;
		}

		/**
		 * Instancia el objeto para un listado de propiedades a recuperar.
		 *
		 * @param claseConsultada clase base de la consulta.
		 * @param recuperarComoEntidad true si se debe devolver una entidad, o la lista de propiedades, false en otro caso.
		 * @param propiedadesProyectadas propiedades a recuperar.
		 */
		protected Consulta(Class<E> claseConsultada, boolean recuperarComoEntidad, List<Propiedad<E, ?>> propiedadesProyectadas) {
			this.claseConsultada = claseConsultada;
			// The list is kept as given, not copied; later changes to it show up in the query.
			this.propiedadesProyectadas = propiedadesProyectadas;
			this.recuperarComoEntidad = recuperarComoEntidad;
		}

		/**
		 * Instancia el objeto sin propiedades proyectadas.
		 *
		 * @param claseConsultada clase base de la consulta.
		 */
		protected Consulta(Class<E> claseConsultada) {
			this.claseConsultada = claseConsultada;
			this.propiedadesProyectadas = new ArrayList<>();
		}

		/**
		 * Instancia el objeto para un listado de propiedades a recuperar.
		 *
		 * @param claseConsultada clase base de la consulta.
		 * @param propiedadesProyectadas propiedades a recuperar.
		 */
		public Consulta(Class<E> claseConsultada, List<Propiedad<E, ?>> propiedadesProyectadas) {
			this.claseConsultada = claseConsultada;
			// Same as above: the caller's list is kept by reference.
			this.propiedadesProyectadas = propiedadesProyectadas;
		}

		public Consulta(Funcion<E, R> funcion) {
			// A function query has no projected properties; the function provides the only
			// projection.
			this(funcion.getTipoEntidad());
			this.funcion = funcion;
		}

		/**
		 * The unchecked casts hold as long as each subclass names itself as SELF_TYPE, as
		 * ConsultaUnica, ConsultaLista and ConsultaUnicaDao do.
		 */
		@SuppressWarnings("unchecked")
		public SELF_TYPE lock(LockMode lock) {
			this.lock = lock;
			return (SELF_TYPE) this;
		}

		@SuppressWarnings("unchecked")
		public SELF_TYPE fetch(Collection<? extends Propiedad<E, ?>> propiedades) {
			for(Propiedad<E, ?> propiedad: propiedades) {
				// A property without a path is fetched by name. One with a path gets JOIN on every
				// prefix, so every intermediate association is fetched too: a path of a and b sets
				// "a" and "a.b".
				if (propiedad.getPath().isEmpty()) {
					fetchModes.put(propiedad.getNombre(), FetchMode.JOIN);
				}
				else {
					fetchAnidado(propiedad.getPath());
				}
			}
			return (SELF_TYPE) this;
		}

		@SuppressWarnings("unchecked")
		public SELF_TYPE fetch(Propiedad<E, ?>... propiedades) {
			for(Propiedad<E, ?> propiedad: propiedades) {
				if (propiedad.getPath().isEmpty()) {
					fetchModes.put(propiedad.getNombre(), FetchMode.JOIN);
				}
				else {
					fetchAnidado(propiedad.getPath());
				}
			}
			return (SELF_TYPE) this;
		}

		private void fetchAnidado(List<Propiedad<Object, Object>> propiedades) {
			StringBuilder path = new StringBuilder();
			for(Propiedad<Object, Object> propiedad: propiedades) {
				if (path.length() > 0) {
					path.append(".");
				}
				path.append(propiedad.getNombre());
				fetchModes.put(path.toString(), FetchMode.JOIN);
			}
		}

		@Override
		public Class<E> getClaseConsultada() {
			return claseConsultada;
		}

		@Override
		public List<Propiedad<E, ?>> getPropiedadesProyectadas() {
			return propiedadesProyectadas;
		}

		@Override
		public LockMode getLock() {
			return lock;
		}

		@Override
		public Map<String, FetchMode> getFetchModes() {
			return fetchModes;
		}

		@Override
		public Funcion<E, R> getFuncion() {
			return funcion;
		}

		@Override
		public boolean getRecuperarComoEntidad() {
			return recuperarComoEntidad;
		}
	}

	/**
	 * Constructor de consultas al estilo DSL.
	 *
	 * @param <E> tipo de la entidad consultada.
	 */
	public static class ConsultaUnica<E, R> extends Consulta<ConsultaUnica<E, R>, E, R> {
		public static <E, R> ConsultaUnica<E, R> consultaUnica(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			return new ConsultaUnica<E, R>(claseConsultada, propiedadProyectada);
		}

		public static <E> ConsultaUnica<E, E> consultaUnica(Class<E> clase) {
			return new ConsultaUnica<E, E>(clase);
		}

		public static <E> ConsultaUnica<E, E> consultaUnica(Class<E> clase, LockMode lock) {
			return new ConsultaUnica<E, E>(clase).lock(lock);
		}

		public static <E, R> ConsultaUnica<E, R> crea(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			return new ConsultaUnica<E, R>(claseConsultada, propiedadProyectada);
		}

		public static <E> ConsultaUnica<E, E> crea(Class<E> clase) {
			return new ConsultaUnica<E, E>(clase);
		}

		public static <E> ConsultaUnica<E, E> crea(Class<E> clase, LockMode lock) {
			return new ConsultaUnica<E, E>(clase).lock(lock);
		}

		protected ConsultaUnica(Class<E> clase) {
			super(clase);
		}

		protected ConsultaUnica(Class<E> clase, Propiedad<E, R> propiedadProyectada) {
			super(clase, propiedadProyectada);
		}
	}

	/**
	 * Constructor de consultas al estilo DSL.
	 *
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> resultado
	 */
	public static class ConsultaLista<E, R> extends Consulta<ConsultaLista<E,R>, E, R> implements ConsultaListaI<E> {
		/**
		 * Zero leaves both the row count and the first row unset in the criteria.
		 */
		private int numeroFilas					= 0;
		private int primeraFila					= 0;
		private final Orden<E> orden 			= new Orden<>();
		private boolean eliminaDuplicados 		= false;

		private ConsultaLista(Class<E> claseConsultada) {
			super(claseConsultada);
		}

		private ConsultaLista(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			super(claseConsultada, propiedadProyectada);
		}

		public static <E, R> ConsultaLista<E, R> crea(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			return new ConsultaLista<E, R>(claseConsultada, propiedadProyectada);
		}

		public static <E, R> ConsultaLista<E, R> consultaLista(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			return new ConsultaLista<E, R>(claseConsultada, propiedadProyectada);
		}

		public static <E> ConsultaLista<E, E> crea(Class<E> clase) {
			return new ConsultaLista<E, E>(clase);
		}

		public static <E> ConsultaLista<E, E> consultaLista(Class<E> clase) {
			return new ConsultaLista<E, E>(clase);
		}

		public ConsultaLista<E, R> orden(Orden<E> orden) {
			this.orden.añade(orden);
			return this;
		}

		public ConsultaLista<E, R> orden(Orden.Direccion direccion, Propiedad<E, ?>... propiedades) {
			this.orden.añade(direccion, propiedades);
			return this;
		}

		public ConsultaLista<E, R> ordenAsc(Propiedad<E, ?>... propiedades) {
			this.orden.asc(propiedades);
			return this;
		}

		public ConsultaLista<E, R> ordenDesc(Propiedad<E, ?>... propiedades) {
			this.orden.desc(propiedades);
			return this;
		}

		public ConsultaLista<E,R> numeroFilas(int numeroFilas) {
			this.numeroFilas = numeroFilas;
			return this;
		}

		public ConsultaLista<E,R> primeraFila(int primeraFila) {
			this.primeraFila = primeraFila;
			return this;
		}

		public ConsultaLista<E, R> eliminaDuplicados() {
			eliminaDuplicados = true;
			return this;
		}

		@Override
		public int getNumeroFilas() {
			return numeroFilas;
		}

		@Override
		public int getPrimeraFila() {
			return primeraFila;
		}

		@Override
		public Orden<E> getOrden() {
			return orden;
		}

		@Override
		public boolean isEliminaDuplicados() {
			return eliminaDuplicados;
		}
	}

	/**
	 * Constructor de consultas al estilo DSL.
	 *
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo del resultado.
	 */
	public static abstract class Consulta2<SELF_TYPE extends Consulta2<SELF_TYPE, E, R>, E, R>
			implements ConsultaI<E, R> {
		/**
		 * Same role as Consulta but without a function field; subclasses supply getFuncion().
		 */
		protected final Class<E> claseConsultada;
		protected LockMode lock;
		protected final Map<String, FetchMode> fetchModes	= new HashMap<>();
		private final List<Propiedad<E,?>> propiedadesProyectadas;
		/** Si devolveremos o no una entidad rellena con las propiedades proyectadas. */
		private boolean recuperarComoEntidad = false;

		protected Consulta2(Class<E> claseConsultada, Propiedad<E, R> propiedadProyectada) {
			this.claseConsultada = claseConsultada;
			List<Propiedad<E, ?>> lista = new ArrayList<>();
			lista.add(propiedadProyectada);
			this.propiedadesProyectadas = lista;
		}

		/**
		 * Instancia el objeto sin propiedades proyectadas.
		 *
		 * @param claseConsultada clase base de la consulta.
		 */
		protected Consulta2(Class<E> claseConsultada) {
			this.claseConsultada = claseConsultada;
			this.propiedadesProyectadas = new ArrayList<>();
		}

		/**
		 * Instancia el objeto para un listado de propiedades proyectadas, es decir, indicadas como valores a recuperar.
		 *
		 * @param claseConsultada clase base de la consulta.
		 * @param propiedadesProyectadas listado de propiedades a recuperar.
		 */
		public Consulta2(Class<E> claseConsultada, List<Propiedad<E, ?>> propiedadesProyectadas) {
			this.claseConsultada = claseConsultada;
			this.propiedadesProyectadas = propiedadesProyectadas;
		}

		/**
		 * Instancia el objeto para un listado de propiedades proyectadas, o una entidad completa.
		 *
		 * @param claseConsultada clase base de la consulta.
		 * @param recuperarComoEntidad true si se debe devolver una entidad, o el listado de propiedades proyectadas, false en otro caso.
		 * @param propiedadesProyectadas listado de propiedades a recuperar.
		 */
		public Consulta2(Class<E> claseConsultada, boolean recuperarComoEntidad, List<Propiedad<E, ?>> propiedadesProyectadas) {
			this.claseConsultada = claseConsultada;
			this.propiedadesProyectadas = propiedadesProyectadas;
			this.recuperarComoEntidad = recuperarComoEntidad;
		}

		@SuppressWarnings("unchecked")
		public SELF_TYPE lock(LockMode lock) {
			this.lock = lock;
			return (SELF_TYPE) this;
		}

		@SuppressWarnings("unchecked")
		public SELF_TYPE fetch(Collection<? extends Propiedad<E, ?>> propiedades) {
			for(Propiedad<E, ?> propiedad: propiedades) {
				if (propiedad.getPath().isEmpty()) {
					fetchModes.put(propiedad.getNombre(), FetchMode.JOIN);
				}
				else {
					fetchAnidado(propiedad.getPath());
				}
			}
			return (SELF_TYPE) this;
		}

		@SuppressWarnings("unchecked")
		public SELF_TYPE fetch(Propiedad<E, ?>... propiedades) {
			for(Propiedad<E, ?> propiedad: propiedades) {
				if (propiedad.getPath().isEmpty()) {
					fetchModes.put(propiedad.getNombre(), FetchMode.JOIN);
				}
				else {
					fetchAnidado(propiedad.getPath());
				}
			}
			return (SELF_TYPE) this;
		}

		private void fetchAnidado(List<Propiedad<Object, Object>> propiedades) {
			StringBuilder path = new StringBuilder();
			for(Propiedad<Object, Object> propiedad: propiedades) {
				if (path.length() > 0) {
					path.append(".");
				}
				path.append(propiedad.getNombre());
				fetchModes.put(path.toString(), FetchMode.JOIN);
			}
		}

		@Override
		public Class<E> getClaseConsultada() {
			return claseConsultada;
		}

		@Override
		public LockMode getLock() {
			return lock;
		}

		@Override
		public Map<String, FetchMode> getFetchModes() {
			return fetchModes;
		}


		@Override
		public List<Propiedad<E, ?>> getPropiedadesProyectadas() {
			return propiedadesProyectadas;
		}

		@Override
		public boolean getRecuperarComoEntidad() {
			return recuperarComoEntidad;
		}
	}

	/**
	 * Constructor de consultas al estilo DSL.
	 *
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo del resultado.
	 */
	public static class ConsultaListaDao<E extends Entidad<ID>, ID extends Serializable, R> extends Consulta2<ConsultaListaDao<E,ID, R>, E, R> implements ConsultaListaI<E>	{
		private int numeroFilas 				= 0;
		private int primeraFila 				= 0;
		private final Orden<E> orden 			= new Orden<>();

		/** Si se debe filtrar los datos duplicados, o no.*/
		private boolean eliminaDuplicados 		= false;
		private final List<RestriccionesEntidad<E>> restricciones = new ArrayList<>();
		private final DaoGenericoImpl dao;

		private ConsultaListaDao(DaoGenericoImpl dao, Class<E> claseConsultada) {
			super(claseConsultada);
			this.dao = dao;
		}

		/**
		 * Creamos una consulta para una sola propiedad.
		 *
		 * @param dao dao.
		 * @param propiedadProyectada propiedad proyectada.
		 */
		private ConsultaListaDao(DaoGenericoImpl dao, Propiedad<E, R> propiedadProyectada) {
			super(propiedadProyectada.getEntidad(), propiedadProyectada);
			this.dao = dao;
		}

		/**
		 * Crea un 'query' para un listado de propiedades.
		 *
		 * @param dao dao a emplear para ejecutar la consulta.
		 * @param propiedadesProyectadas las propiedades que obtendremos como resultado.
		 */
		private ConsultaListaDao(DaoGenericoImpl dao, List<Propiedad<E, ?>> propiedadesProyectadas) {
			// The entity class is taken from the first property, so the list must not be empty.
			super(propiedadesProyectadas.get(0).getEntidad(), propiedadesProyectadas);
			this.dao = dao;
		}

		/**
		 * Crea un 'query' para un listado de propiedades.
		 *
		 * @param dao dao a emplear para ejecutar la consulta.
		 * @param recuperarComoEntidad true si se debe devolver una entidad en lugar de las propiedades.
		 * @param propiedadesProyectadas las propiedades que obtendremos como resultado.
		 */
		public ConsultaListaDao(DaoGenericoImpl dao, boolean recuperarComoEntidad, List<Propiedad<E, ?>> propiedadesProyectadas) {
			// Same requirement: a non-empty list of properties.
			super(propiedadesProyectadas.get(0).getEntidad(), recuperarComoEntidad, propiedadesProyectadas);
			this.dao = dao;
		}

		public ConsultaListaDao<E,ID, R> orden(Orden<E> orden) {
			this.orden.añade(orden);
			return this;
		}

		public ConsultaListaDao<E,ID, R> eliminaDuplicados() {
			eliminaDuplicados = true;
			return this;
		}

		public ConsultaListaDao<E,ID, R> orden(Orden.Direccion direccion, Propiedad<E, ?>... propiedades) {
			this.orden.añade(direccion, propiedades);
			return this;
		}

		public ConsultaListaDao<E,ID, R> ordenAsc(Propiedad<E, ?>... propiedades) {
			this.orden.asc(propiedades);
			return this;
		}

		public ConsultaListaDao<E,ID, R> ordenDesc(Propiedad<E, ?>... propiedades) {
			this.orden.desc(propiedades);
			return this;
		}

		public ConsultaListaDao<E, ID,R> numeroFilas(int numeroFilas) {
			this.numeroFilas = numeroFilas;
			return this;
		}

		public ConsultaListaDao<E,ID,R> primeraFila(int primeraFila) {
			this.primeraFila = primeraFila;
			return this;
		}

		public ConsultaListaDao<E,ID,R> where(RestriccionesEntidad<E>... restricciones) {
			return where(CollectionUtils.creaList(restricciones));
		}

		public ConsultaListaDao<E,ID,R> where(List<RestriccionesEntidad<E>> restricciones) {
			// Restrictions accumulate. run(...) adds to those already given to where(), and
			// running the same object again applies them all again.
			this.restricciones.addAll(restricciones);
			return this;
		}

		public List<R> run(RestriccionesEntidad<E>... restricciones) {
			where(restricciones);
			return run();
		}

		public List<R> run(List<RestriccionesEntidad<E>> restricciones) {
			where(restricciones);
			return run();
		}

		public List<R> run() {
			return dao.buscaLista(this);
		}

		public int getNumeroFilas() {
			return numeroFilas;
		}

		public int getPrimeraFila() {
			return primeraFila;
		}

		public Orden<E> getOrden() {
			return orden;
		}

		@Override
		public Funcion<E, R> getFuncion() {
			// List queries never carry a function, so createCriteria only applies property
			// projections for them.
			return null;
		}

		@Override
		public boolean isEliminaDuplicados() {
			return eliminaDuplicados;
		}

		public SubconsultaLista<R> subconsulta() {
			return dao.subconsulta(this);
		}
	}

	/**
	 * Constructor de consultas al estilo DSL.
	 *
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo del elemento recuperado.
	 */
	public static class ConsultaUnicaDao<E extends Entidad<ID>, ID extends Serializable, R> extends Consulta<ConsultaUnicaDao<E, ID, R>, E, R>	{
		private final List<RestriccionesEntidad<E>> restricciones = new ArrayList<>();
		private final DaoGenericoImpl dao;

		private ConsultaUnicaDao(DaoGenericoImpl dao, Class<E> claseConsultada) {
			super(claseConsultada);
			this.dao = dao;
		}

		private ConsultaUnicaDao(DaoGenericoImpl dao, Propiedad<E, R> propiedadProyectada) {
			super(propiedadProyectada.getEntidad(), propiedadProyectada);
			this.dao = dao;
		}

		private ConsultaUnicaDao(DaoGenericoImpl dao, boolean recuperarComoEntidad, List<Propiedad<E, ?>> propiedadesProyectadas) {
			super(propiedadesProyectadas.get(0).getEntidad(), recuperarComoEntidad, propiedadesProyectadas);
			this.dao = dao;
		}

		private ConsultaUnicaDao(DaoGenericoImpl dao, Funcion<E, R> funcion) {
			super(funcion);
			this.dao = dao;
		}

		/**
		 * Crea un 'query' para un listado de propiedades.
		 *
		 * @param dao dao a emplear para ejecutar la consulta.
		 * @param propiedadesProyectadas las propiedades que obtendremos como resultado.
		 */
		private ConsultaUnicaDao(DaoGenericoImpl dao, List<Propiedad<E, ?>> propiedadesProyectadas) {
			// Same requirement: a non-empty list of properties.
			super(propiedadesProyectadas.get(0).getEntidad(), propiedadesProyectadas);
			this.dao = dao;
		}

		public ConsultaUnicaDao<E,ID,R> where(RestriccionesEntidad<E>... restricciones) {
			return where(CollectionUtils.creaList(restricciones));
		}

		public ConsultaUnicaDao<E,ID,R> where(List<RestriccionesEntidad<E>> restricciones) {
			this.restricciones.addAll(restricciones);
			return this;
		}

		public R run(RestriccionesEntidad<E>... restricciones) {
			where(restricciones);
			return run();
		}

		public R run(List<RestriccionesEntidad<E>> restricciones) {
			where(restricciones);
			return run();
		}

		public R run() {
			return dao.buscaUno(this);
		}

		public SubconsultaUnica<R> subconsulta() {
			return dao.subconsulta(this);
		}
	}

	@Override
	public <T extends Entidad<ID>, ID extends Serializable> ConsultaUnicaDao<T, ID, T> buscaUnico(Class<T> claseConsultada) {
		return new ConsultaUnicaDao<T, ID, T>(this, claseConsultada);
	}

	@Override
	public <T extends Entidad<ID>,ID extends Serializable, R> ConsultaUnicaDao<T, ID, R> buscaUnico(Propiedad<T, R> propiedadProyectada) {
		return new ConsultaUnicaDao<T, ID, R>(this, propiedadProyectada);
	}

	/**
	 * Crea una consulta única de entidad, donde se recupera dicha entidad por completo.
	 *
	 * @param unaPropiedadProyectada propiedad proyectada que nos obliga a recuperar una entidad completa.
	 * @param otrasPropiedadesProyectadas más propiedades que nos obligan a recuperar una entidad completa.
	 * @param <T> tipo de la entidad.
	 * @return nuevo 'query' único.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaUnicaDao<T, ID, T> buscaUnicoEntidad(Propiedad<T, ?> unaPropiedadProyectada, Propiedad<T, ?>... otrasPropiedadesProyectadas) {
		List<Propiedad<T, ?>> propiedadesProyectadas = new ArrayList<>();
		propiedadesProyectadas.add(unaPropiedadProyectada);
		for(Propiedad<T, ?> propiedad: otrasPropiedadesProyectadas) {
			propiedadesProyectadas.add(propiedad);
		}

		// With recuperarComoEntidad set, the result is a new T holding only the projected values.
		return new ConsultaUnicaDao<T, ID, T>(this, true, propiedadesProyectadas);
	}

	@Override
	public <T extends Entidad<ID>, ID extends Serializable, R> ConsultaUnicaDao<T, ID, R> buscaUnico(Funcion<T, R> funcion) {
		return new ConsultaUnicaDao<T, ID, R>(this, funcion);
	}

	/**
	 * Recuperamos un valor único para cada propiedad proyectada.
	 *
	 * @param propiedadesProyectadas propiedades proyectadas.
	 * @param <T> tipo de la entidad.
	 * @return un DAO para un resultado de una sola entidad con propiedades proyectadas.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaUnicaDao<T, ID, PropiedadesProyectadas> buscaUnico(List<Propiedad<T, ? extends Object>> propiedadesProyectadas) {

		return new ConsultaUnicaDao<T, ID, PropiedadesProyectadas>(this, propiedadesProyectadas);
	}

	/**
	 * Recuperamos un valor único para cada propiedad proyectada.
	 *
	 * @param propiedadProyectada1 primera propiedad proyectada.
	 * @param propiedadProyectada2 segunda propiedad proyectada.
	 * @param otrasPropiedadesProyectadas más propiedades proyectadas.
	 * @param <T> tipo de la entidad.
	 * @return un DAO para un resultado de una sola entidad con propiedades proyectadas.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaUnicaDao<T, ID, PropiedadesProyectadas> buscaUnico(Propiedad<T, ?> propiedadProyectada1, Propiedad<T, ?> propiedadProyectada2, Propiedad<T, ?>... otrasPropiedadesProyectadas) {

		List<Propiedad<T, ?>> propiedadesProyectadas = new ArrayList<>();
		propiedadesProyectadas.add(propiedadProyectada1);
		propiedadesProyectadas.add(propiedadProyectada2);

		for(Propiedad<T, ?> propiedad: otrasPropiedadesProyectadas) {
			propiedadesProyectadas.add(propiedad);
		}

		return buscaUnico(propiedadesProyectadas);
	}

	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaListaDao<T, ID, T> buscaListado(Class<T> claseConsultada) {
		return new ConsultaListaDao<T, ID, T>(this, claseConsultada);
	}

	@Override
	public <T extends Entidad<ID>,ID extends Serializable, R> ConsultaListaDao<T, ID, R> buscaListado(Propiedad<T, R> propiedadProyectada) {
		return new ConsultaListaDao<T, ID, R>(this, propiedadProyectada);
	}

	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaListaDao<T, ID, PropiedadesProyectadas> buscaListado(List<Propiedad<T, ?>> propiedadesProyectadas) {
		return new ConsultaListaDao<T, ID, PropiedadesProyectadas>(this, propiedadesProyectadas);
	}

	/**
	 * Obtendremos listados de propiedades proyectadas.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaListaDao<T, ID, PropiedadesProyectadas> buscaListado(Propiedad<T, ?> propiedadProyectada1, Propiedad<T, ?> propiedadProyectada2, Propiedad<T, ?>... otrasPropiedadesProyectadas) {
		List<Propiedad<T, ?>> propiedadesProyectadas = new ArrayList<>();
		propiedadesProyectadas.add(propiedadProyectada1);
		propiedadesProyectadas.add(propiedadProyectada2);

		for(Propiedad<T, ?> propiedad: otrasPropiedadesProyectadas) {
			propiedadesProyectadas.add(propiedad);
		}

		return buscaListado(propiedadesProyectadas);
	}

	/**
	 * Crea una consulta de listado de entidades, donde se recuperan dichas entidades a partir de las propiedades proyectadas.
	 * @param unaPropiedadProyectada propiedad proyectada que nos obliga a recuperar una entidad completa.
	 * @param otrasPropiedadesProyectadas más propiedades que nos obligan a recuperar una entidad completa.
	 * @param <T> tipo de la entidad.
	 * @return nuevo 'query' de lista.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> ConsultaListaDao<T, ID, T> buscaListadoEntidades(Propiedad<T, ?> unaPropiedadProyectada, Propiedad<T, ?>... otrasPropiedadesProyectadas) {
		List<Propiedad<T, ?>> propiedadesProyectadas = new ArrayList<>();
		propiedadesProyectadas.add(unaPropiedadProyectada);
		for(Propiedad<T, ?> propiedad: otrasPropiedadesProyectadas) {
			propiedadesProyectadas.add(propiedad);
		}

		// Each row becomes a new T holding only the projected values.
		return new ConsultaListaDao<T, ID,T>(this, true, propiedadesProyectadas);
	}

	/**
	 * Recupera un objeto dado su clase y su identificador.
	 *
	 * @param clase la clase de objeto a buscar.
	 * @param id    identificador
	 * @return el objeto recuperado.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable> T buscaPorId(Class<T> clase, ID id) {
		// Session.load can return an uninitialised proxy without querying; a missing id only shows
		// up when the proxy is first accessed.
		return (T) getSession().load(clase, id);
	}

	/**
	 * Busca elementos mediante un objeto 'consulta única' sobre la entidad dada y según las restricciones indicadas.
	 *
	 * Es tipado y siguiendo el modo de uso de los modelos de búsqueda con Hibernate.
	 *
	 * Permite especificar fetch modes.
	 *
	 * @param restricciones Listado de restricciones a especificar siguiendo de método a través de RestriccionesEntidad.crear().
	 * @return el objeto buscado.
	 */
	@Override
	public <T extends Entidad<ID> ,ID extends Serializable, R> R buscaUno(ConsultaUnica<T, R> modo, final RestriccionesEntidad<T>... restricciones) {
		// This variant neither opens the read-only transaction nor adapts the result, so projected
		// rows are returned as runUniqueCriteria gives them, without PropiedadesProyectadas
		// wrapping.
		return runUniqueCriteria(createCriteria(modo.claseConsultada, modo, CollectionUtils.creaList(restricciones)));
	}

	/**
	 * Ejecuta una consulta de listado de entidades.
	 *
	 * Es tipado y siguiendo el modo de uso de los modelos de búsqueda con Hibernate.
	 */
	@Override
	public <T extends Entidad<ID>,ID extends Serializable, R> List<R> buscaLista(ConsultaLista<T, R> modo, RestriccionesEntidad<T>... restricciones) {
		return runListCriteria(createCriteria(modo.claseConsultada, modo, modo, CollectionUtils.creaList(restricciones)), filtrarDuplicados(modo));
	}

	/**
	 * Busca elementos mediante un objeto 'consulta única' sobre la entidad dada y según las restricciones indicadas.
	 *
	 * Permite usar encadenadas indicadas en la subconsulta, como también especificar fetch modes.
	 *
	 * @return el objeto buscado.
	 */
	protected <T extends Entidad<ID>,ID extends Serializable, R> R buscaUno(final ConsultaUnicaDao<T, ID, R> modo) {
		Object resultado;
		// The query runs inside the read-only transaction when a transaction manager was injected;
		// otherwise it runs directly without starting one.
		if (transactionTemplate != null) {
			resultado = transactionTemplate.execute(new TransactionCallback<Object>() {
				@Override
				public Object doInTransaction(TransactionStatus status) {
					return runUniqueCriteria(createCriteria(modo.claseConsultada, modo, modo.restricciones));
				}
			});
		}
		else {
			resultado = runUniqueCriteria(createCriteria(modo.claseConsultada, modo, modo.restricciones));
		}

		// Adaptation happens after the callback returns, working only on values already read.
		return adaptaResultado(resultado, modo);
	}

	/**
	 * Busca elementos mediante un objeto 'consulta de listado' sobre la entidad dada y según las restricciones indicadas.
	 *
	 * Permite usar encadenadas indicadas en la subconsulta, como también especificar fetch modes, así como orden.
	 *
	 * @return los elementos buscados.
	 */
	protected <T extends Entidad<ID>,ID extends Serializable, R> List<R> buscaLista(final ConsultaListaDao<T, ID, R> modo) {
		List<?> resultado;

		// Same rule as buscaUno: read-only transaction only when the template exists.
		if (transactionTemplate != null) {
			resultado = transactionTemplate.execute(new TransactionCallback<List<?>>() {
				@Override
				public List<?> doInTransaction(TransactionStatus status) {
					return runListCriteria(createCriteria(modo.claseConsultada, modo, modo, modo.restricciones), filtrarDuplicados(modo));
				}
			});

		}
		else {
			resultado = runListCriteria(createCriteria(modo.claseConsultada, modo, modo, modo.restricciones), filtrarDuplicados(modo));
		}

		return adaptaResultado(resultado, modo);
	}

	/**
	 * Si se pide recuperar como entidad, la creamos a partir de las propiedades proyectadas; si no, y el resultado
	 * es un array, devolvemos un objeto 'propiedades proyectadas', y en otro caso el resultado tal cual.
	 *
	 * @param resultado objeto resultado original obtenido por la consulta.
	 * @param consulta consulta realizada.
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo del resultado.
	 * @return el resultado de la consulta ahora de otro tipo mejor "tipado".
	 */
	protected <E, R> R adaptaResultado(Object resultado, Consulta<?, E, R> consulta) {
		if (consulta.getRecuperarComoEntidad()) {
			Class<E> claseConsultada = consulta.getClaseConsultada();
			List<Propiedad<E,?>> propiedadesProyectadas = consulta.getPropiedadesProyectadas();

			return adaptaResultadoInterno(resultado, claseConsultada, propiedadesProyectadas);
		}
		else {
			// Multi-property projections come back as Object[] and are wrapped in
			// PropiedadesProyectadas; single values and whole entities pass through as they are.
			return ( resultado instanceof Object[] ? (R) new PropiedadesProyectadas((Object[]) resultado): (R) resultado);
		}
	}

	/**
	 * Igual que la anterior, pero para cada elemento de un listado de resultados.
	 *
	 * @param resultado listado obtenido por la consulta.
	 * @param consulta consulta realizada.
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo de los elementos del resultado.
	 * @return el listado adaptado.
	 */
	private <E, R> List<R> adaptaResultado(List<?> resultado, Consulta2<?, E, R> consulta) {
		if (consulta.getRecuperarComoEntidad()) {
			Class<E> claseConsultada = consulta.getClaseConsultada();
			List<Propiedad<E,?>> propiedadesProyectadas = consulta.getPropiedadesProyectadas();

			// Each row becomes a new entity built from its own projected values.
			List<R> entidades = new ArrayList<>();
			for(Object elementoResultado: resultado) {
				entidades.add(adaptaResultadoInterno(elementoResultado, claseConsultada, propiedadesProyectadas));
			}
			return entidades;
		}
		else {
			// Only the first row is inspected. A list of Object[] rows is wrapped row by row;
			// anything else, including an empty list, is returned unchanged.
			if (resultado.isEmpty() || !(resultado.get(0) instanceof Object[]))
			{
				return (List<R>) resultado;
			}
			else {
				List<PropiedadesProyectadas> devolver = new ArrayList<PropiedadesProyectadas>(resultado.size());

				for(Object[] o: (List<Object[]>) resultado)
				{
					devolver.add(new PropiedadesProyectadas(o));
				}

				return (List<R>) devolver;
			}
		}
	}

	/**
	 * Crea una instancia de la clase de entidad y le asigna, creando los objetos intermedios necesarios,
	 * los valores obtenidos para cada propiedad proyectada.
	 *
	 * Si solo hay una propiedad proyectada, el resultado es el propio valor; si no, un Object[] con un valor por propiedad.
	 *
	 * @param resultado objeto resultado, que puede ser un listado de objetos, o realmente uno solo.
	 * @param claseConsultada clase de la entidad consultada, que instanciaremos.
	 * @param propiedadesProyectadas propiedades proyectadas, que asignaremos en la entidad.
	 * @param <E> tipo de la entidad consultada.
	 * @param <R> tipo del resultado.
	 * @return la entidad creada.
	 */
	public <E, R> R adaptaResultadoInterno(Object resultado, Class<E> claseConsultada, List<Propiedad<E,?>> propiedadesProyectadas) {
		// The entity starts empty and only the projected properties are set; every other property
		// keeps whatever the class gives it on construction.
		R entidad = (R) BeanUtils.nuevaInstanciaClase(claseConsultada);

		// Si solo proyectamos una propiedad simple, obviamos el hecho de que el resultado este o no en un array
		if (propiedadesProyectadas.size() == 1) {
			// With a single projection Hibernate returns the bare value rather than a one-element
			// array, so the value is assigned directly.
			Propiedad<R, Object> propiedad = (Propiedad<R, Object>) propiedadesProyectadas.get(0);
			propiedad.setCreandoIntermedios(entidad, resultado);
		}
		else {
			// Otherwise the result is an Object[] with one value per projected property, in the
			// same order as the list. A null result sets every projected property to null.
			Object[] resultadoArray = (Object[]) resultado;
			int i = 0;

			for(Propiedad<E, ?> propiedad: propiedadesProyectadas) {
				Object elementoResultado = (resultadoArray == null)? null: resultadoArray[i++];

				((Propiedad<E, Object>) propiedad).setCreandoIntermedios((E)entidad, elementoResultado);
			}
		}

		return entidad;
	}

	/**
	 * Indica si se deben filtrar los duplicados: solo cuando no hay listado de propiedades proyectadas.
	 *
	 * @param modo consulta a realizar.
	 * @param <T> entidad consultada.
	 * @return si debe filtrado de duplicados.
	 */
	private <T extends Entidad<ID>,ID extends Serializable, R> boolean filtrarDuplicados(ConsultaLista<T, R> modo) {
		return CollectionUtils.isEmpty(modo.getPropiedadesProyectadas());
	}


	/**
	 * Si el resultado no son propiedades proyectadas, o se ha pedido expresamente, filtraremos los posibles duplicados.
	 *
	 * @param modo consulta a realizar.
	 * @param <T> entidad consultada.
	 * @return si debe filtrado de duplicados.
	 */
	private <T extends Entidad<ID>,ID extends Serializable, R> boolean filtrarDuplicados(ConsultaListaDao<T, ID, R> modo) {
		// Whole-entity results are always filtered, since joins can repeat the same entity.
		// Projected rows are filtered only when eliminaDuplicados() was called.
		return CollectionUtils.isEmpty(modo.getPropiedadesProyectadas()) || modo.isEliminaDuplicados();
	}

	/**
	 * Busca el elemento principal permitiendo usar encadenadas indicadas en la subconsulta, como también especificar fetch modes.
	 *
	 * @return la subconsulta generada.
	 */
	private <T extends Entidad<ID>,ID extends Serializable, R> SubconsultaUnica<R> subconsulta(ConsultaUnicaDao<T, ID, R> consulta) {
		// modoListado is passed as null, so no ordering reaches the subquery.
		return new SubconsultaUnica<R>(this.<T,R>createDetachedCriteria(consulta.claseConsultada, consulta, null, consulta.restricciones));
	}

	/**
	 * Busca el elemento principal permitiendo usar encadenadas indicadas en la subconsulta, como también especificar fetch modes.
	 *
	 * @return la subconsulta generada.
	 */
	private <T extends Entidad<ID>,ID extends Serializable, R> SubconsultaLista<R> subconsulta(ConsultaListaDao<T, ID, R> consulta) {
		// The order, row count and first row of the ConsultaListaDao are not carried into the
		// subquery, because modoListado is null.
		return new SubconsultaLista<R>(this.<T,R>createDetachedCriteria(consulta.claseConsultada, consulta, null, consulta.restricciones));
	}

	/**
	 * Generamos un 'criteria' a partir de un objeto 'consulta'.
	 *
	 * @param clase de la entidad principal.
	 * @param modo consulta DSL.
	 * @param restricciones restricciones DSL.
	 * @return 'Criteria' de Hibernate.
	 */
	private <T extends Entidad<?>, R> Criteria createCriteria(Class<T> clase, Consulta<?, T, R> modo, List<? extends GeneradorRestricciones> restricciones) {
		return createCriteria(clase, modo, null, restricciones);
	}

	/**
	 * Generamos un 'criteria' a partir de un objeto 'consulta'.
	 *
	 * @param clase de la entidad principal.
	 * @param modoConsulta consulta DSL.
	 * @param modoListado si es o no una consulta de listado.
	 * @param restricciones restricciones DSL.
	 * @return 'Criteria' de Hibernate.
	 */
	private <T extends Entidad<?>, R> Criteria createCriteria(Class<T> clase, ConsultaI<T, R> modoConsulta, ConsultaListaI<T> modoListado, List<? extends GeneradorRestricciones> restricciones) {
		Criteria criteria = getCriteria(clase);
		Map<String,Criteria> criteriaPorAsociacion = new HashMap<>();
		// The root is stored under the null key, the same key GeneradorRestricciones uses for
		// restrictions on the queried entity itself.
		criteriaPorAsociacion.put(null, criteria);

		if (restricciones != null && !restricciones.isEmpty()) {
			for(GeneradorRestricciones generador: restricciones)
			if (generador != null)
			for(String asociacion: generador.criterions.keySet()) {
				// Restrictions are handled first so that the subcriteria and aliases they create
				// already exist when projections and orders look up the same paths.
				Criteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, asociacion);

				for(Criterion criterion: generador.criterions.get(asociacion)) {
					/**
					 * Si se trata de un OR, creamos los alias de las asociaciones que usan sus restricciones.
					 */
					if (criterion instanceof Disyuncion) {
						// A Disyuncion can mix criteria from several associations in one OR, so
						// each path it touches needs an alias. They are created as left joins so
						// that a row lacking that association can still match another branch of
						// the OR. Aliases already present in the map are not created again, and the
						// ones created here are recorded so later ORs and joins reuse them.
						for(String path: ((Disyuncion) criterion).getAlias().keySet()) {
							String alias = ((Disyuncion) criterion).getAlias().get(path);
							if (!criteriaPorAsociacion.containsKey(alias)) {
								criteriaPorAsociacion.put(alias, subcriteria.createCriteria(path, alias, CriteriaSpecification.LEFT_JOIN));
							}
						}
					}
					subcriteria.add(criterion);
				}
			}
		}

		// Fetch modes are keyed by the dotted path from the root, so they are set on the root
		// criteria and not on subcriteria.
		for(String asociacion: modoConsulta.getFetchModes().keySet()) {
			criteria.setFetchMode(asociacion, modoConsulta.getFetchModes().get(asociacion));
		}

		if (modoConsulta.getLock() != null) {
			criteria.setLockMode(modoConsulta.getLock());
		}

		// se insertan las propiedades proyectadas.
		if (!modoConsulta.getPropiedadesProyectadas().isEmpty()) {
			ProjectionList proyecciones = Projections.projectionList();

			for (Propiedad<T, ?> propiedad : modoConsulta.getPropiedadesProyectadas()) {
				String alias = "";
				if (propiedad.getAsociacion() != null) {
					Criteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, propiedad.getAsociacion());
					alias = subcriteria.getAlias() + ".";
				}
				proyecciones.add(Projections.property(alias + propiedad.getNombre()));
			}

			criteria.setProjection(proyecciones);
		}

		/** Pero si lo que se pide es una función, entonces, su proyección */
		Funcion<T, R> funcion = modoConsulta.getFuncion();

		// This runs after the property projection, so a function replaces any projected properties
		// instead of being added to them.
		if (funcion != null) {
			Propiedad<?, ?> propiedad = funcion.getPropiedad();
			String nombrePropiedad = null;

			if (propiedad != null) {
				String alias = "";
				if (propiedad.getAsociacion() != null) {
					Criteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, propiedad.getAsociacion());
					alias = subcriteria.getAlias() + ".";
				}
				nombrePropiedad = alias + propiedad.getNombre();
			}

			Projection proyeccion;
			switch (funcion.getFuncion()) {
				case AVG: proyeccion = Projections.avg(nombrePropiedad); break;
				case COUNT: proyeccion = Projections.count(nombrePropiedad); break;
				case ROW_COUNT: proyeccion = Projections.rowCount(); break;
				case COUNT_DISTINCT: proyeccion = Projections.countDistinct(nombrePropiedad); break;
				case DISTINCT: proyeccion = Projections.distinct(Projections.property(nombrePropiedad)); break;
				case MAX: proyeccion = Projections.max(nombrePropiedad); break;
				case MIN: proyeccion = Projections.min(nombrePropiedad); break;
				case SUM: proyeccion = Projections.sum(nombrePropiedad); break;
				// The SQL fragment becomes a column named "alias". Its Hibernate type comes from
				// tiposHibernate, keyed by the result class; a class missing from that map yields
				// a null type.
				case SQL: proyeccion = Projections.sqlProjection(funcion.getSql() + " as alias", new String[] {"alias" }, new Type[]{tiposHibernate.get(funcion.getTipoResultado())}); break;
				default: throw new IllegalArgumentException("Funcion no reconocida: " + funcion.getFuncion());
			}

			criteria.setProjection(proyeccion);
		}

		if (modoListado != null) {
			// Orders are added association by association, in the insertion order of the Orden
			// map, each on the subcriteria for its path.
			for(String asociacion: modoListado.getOrden().ordenPorAsociacion.keySet()) {
				Criteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, asociacion);
				for(Order orden: modoListado.getOrden().ordenPorAsociacion.get(asociacion)) {
					subcriteria.addOrder(orden);
				}
			}

			// Zero (the default) and negative values leave the result unbounded; the same holds
			// for the first row below.
			if (modoListado.getNumeroFilas() > 0) {
				criteria.setMaxResults(modoListado.getNumeroFilas());
			}

			if (modoListado.getPrimeraFila() > 0) {
				criteria.setFirstResult(modoListado.getPrimeraFila());
			}
		}

		return criteria;
	}

	/**
	 * Generamos un criteria para ser utilizado en una subconsulta.
	 *
	 * @param clase de la entidad principal.
	 * @param modoConsulta consulta DSL.
	 * @param modoListado si es o no una consulta de listado.
	 * @param restricciones restricciones DSL.
	 * @return 'DetachedCriteria' de Hibernate.
	 */
	private <T extends Entidad<?>, R> DetachedCriteria createDetachedCriteria(Class<T> clase, ConsultaI<T, R> modoConsulta, ConsultaListaI<T> modoListado, List<? extends GeneradorRestricciones> restricciones) {
		// Same construction as createCriteria, but detached so it can be embedded as a subquery;
		// row count and first row are not applied here.
		DetachedCriteria criteria = DetachedCriteria.forClass(clase);
		Map<String,DetachedCriteria> criteriaPorAsociacion = new HashMap<>();
		criteriaPorAsociacion.put(null, criteria);

		if (restricciones != null && !restricciones.isEmpty()) {
			for(GeneradorRestricciones generador: restricciones)
			if (generador != null)
			for(String asociacion: generador.criterions.keySet()) {
				DetachedCriteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, asociacion);

				for(Criterion criterion: generador.criterions.get(asociacion)) {
					// The aliases of an OR are created as left joins, as in createCriteria.
					if (criterion instanceof Disyuncion) {
						for(String path: ((Disyuncion) criterion).getAlias().keySet()) {
							String alias = ((Disyuncion) criterion).getAlias().get(path);
							if (!criteriaPorAsociacion.containsKey(alias)) {
								criteriaPorAsociacion.put(alias, subcriteria.createCriteria(path, alias, CriteriaSpecification.LEFT_JOIN));
							}
						}
					}
					subcriteria.add(criterion);
				}
			}
		}

		for(String asociacion: modoConsulta.getFetchModes().keySet()) {
			criteria.setFetchMode(asociacion, modoConsulta.getFetchModes().get(asociacion));
		}

		if (modoConsulta.getLock() != null) {
			criteria.setLockMode(modoConsulta.getLock());
		}

		// se insertan las propiedades proyectadas.
		if (!modoConsulta.getPropiedadesProyectadas().isEmpty()) {
			ProjectionList proyecciones = Projections.projectionList();
			for (Propiedad<T, ?> propiedad : modoConsulta.getPropiedadesProyectadas()) {
				String alias = "";
				if (propiedad.getAsociacion() != null) {
					DetachedCriteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, propiedad.getAsociacion());
					alias = subcriteria.getAlias() + ".";
				}
				proyecciones.add(Projections.property(alias + propiedad.getNombre()));
			}
			criteria.setProjection(proyecciones);
		}

		/** Pero si lo que se pide es una función */
		Funcion<T, R> funcion = modoConsulta.getFuncion();
		if (funcion != null) {
			Propiedad<?, ?> propiedad = funcion.getPropiedad();
			String nombrePropiedad = null;
			if (propiedad != null) {
				String alias = "";
				if (propiedad.getAsociacion() != null) {
					DetachedCriteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, propiedad.getAsociacion());
					alias = subcriteria.getAlias() + ".";
				}
				nombrePropiedad = alias + propiedad.getNombre();
			}

			Projection proyeccion;
			switch (funcion.getFuncion()) {
				case AVG: proyeccion = Projections.avg(nombrePropiedad); break;
				case COUNT: proyeccion = Projections.count(nombrePropiedad); break;
				case ROW_COUNT: proyeccion = Projections.rowCount(); break;
				case COUNT_DISTINCT: proyeccion = Projections.countDistinct(nombrePropiedad); break;
				case DISTINCT: proyeccion = Projections.distinct(Projections.property(nombrePropiedad)); break;
				case MAX: proyeccion = Projections.max(nombrePropiedad); break;
				case MIN: proyeccion = Projections.min(nombrePropiedad); break;
				case SUM: proyeccion = Projections.sum(nombrePropiedad); break;
				case SQL: proyeccion = Projections.sqlProjection(funcion.getSql() + " as alias", new String[] {"alias" }, new Type[]{tiposHibernate.get(funcion.getTipoResultado())}); break;
				default: throw new IllegalArgumentException("Funcion no reconocida: " + funcion.getFuncion());
			}

			criteria.setProjection(proyeccion);
		}

		if (modoListado != null) {
			for(String asociacion: modoListado.getOrden().ordenPorAsociacion.keySet()) {
				DetachedCriteria subcriteria = buscaCriteria(criteria, criteriaPorAsociacion, asociacion);
				for(Order orden: modoListado.getOrden().ordenPorAsociacion.get(asociacion)) {
					subcriteria.addOrder(orden);
				}
			}
		}
		return criteria;
	}

	/**
	 * Busca el criteria asociado a una ruta, o lo genera en caso de que no exista.
	 * @param criteria el objeto criteria principal
	 * @param criteriaPorAsociacion mapa de objetos criteria por su ruta
	 * @param asociacion ruta que indica el criteria que buscamos
	 * @return el criteria del objeto buscado.
	 */
	private <T> T buscaCriteria(T criteria, Map<String,T> criteriaPorAsociacion, String asociacion) {
		// Keys in this map are null for the root and, for every joined level, the alias built from
		// the path. For "cliente.direccion" the levels are "_cliente" and "_cliente_direccion". A
		// level already present is reused, so restrictions, projections and orders on the same
		// path share one join and one alias.
		T subcriteria = criteriaPorAsociacion.get(asociacion);
		if (subcriteria == null) {
			String[] componentesPath = asociacion.split("\\.");
			StringBuilder subPath = new StringBuilder();
			subcriteria = criteria;
			for(String componentePath: componentesPath) {
				String alias = subPath.append("_").append(componentePath).toString();
				if (!criteriaPorAsociacion.containsKey(alias)) {
					T nuevoSubcriteria;

					// T is either Criteria or DetachedCriteria. The branch is chosen from the
					// root's type because both offer createCriteria(path, alias) without a shared
					// interface. Subcriteria created here use Hibernate's default inner join.
					if (criteria instanceof Criteria) {
						nuevoSubcriteria = (T) ((Criteria) subcriteria).createCriteria(componentePath, alias);
					}
					else {
						nuevoSubcriteria = (T) ((DetachedCriteria) subcriteria).createCriteria(componentePath, alias);
					}

					criteriaPorAsociacion.put(alias, nuevoSubcriteria);
				}
				// Descends one level per path component, so the value returned is the deepest
				// level of the path.
				subcriteria = criteriaPorAsociacion.get(alias);
			}
		}
		return subcriteria;
	}

	/**
	 * Graba un nuevo o existente objeto.
	 *
	 * @param objeto objeto a grabar.
	 */
	@Override
	public <T extends Entidad<?>> T guarda(T objeto) {
		try {
			getSession().saveOrUpdate(objeto);
			return objeto;
		}
		catch (RuntimeException e) {
			// Logged and rethrown unchanged so callers and the transaction still see the failure.
			log.error("Error guardando " + objeto, e);
			throw e;
		}
	}

	/**
	 * Combina el estado del objeto con el de la sesión y devuelve el mismo objeto recibido. Además, produce un mensaje
	 * de log en caso de que exista un error al persistir el objeto.
	 *
	 * Para esto último, debemos ser cuidadosos en no rodear la sentencia de una try-catch, o al menos propagar cualquier excepción.
	 *
	 * @param objeto objeto a grabar o actualizar.
	 */
	@Override
	public <T extends Entidad<?>> T merge(T objeto) {
		try {
			getSession().merge(objeto);
			return objeto;
		}
		catch (RuntimeException e) {
			// Same as guarda: logged and rethrown unchanged.
			log.error("Error guardando " + objeto, e);
			throw e;
		}
	}

	/**
	 * Elimina un objeto, cargándolo antes por su clase e identificador.
	 *
	 * @param objeto objeto a eliminar.
	 */
	@Override
	public void elimina(Entidad<?> objeto) {
		Session session = getSession();
		// The entity is re-read by its real class (not a proxy's) and id in this session, so a
		// detached instance or a proxy can be passed; only its id is used for the delete.
		session.delete(session.load(BeanUtils.claseReal(objeto), objeto.getId()));
	}

	@Override
	public <T> void insert(List<T> entidades, Propiedad<T,?>... propiedades) {
		insert(entidades, Arrays.asList(propiedades));
	}

	@Override
	public <T> void insert(List<T> entidades, List<? extends Propiedad<T,?>> propiedades) {
		// The table name is the simple class name of the first entity and the column names are the
		// property names. All entities must therefore share that class, and the list must not be
		// empty, since get(0) throws otherwise.
		T entidadEjemplo = entidades.get(0);

		StringBuilder sql = new StringBuilder();
		sql.append("insert into ").append(entidadEjemplo.getClass().getSimpleName()).append(" (");

		// Creamos un constructor simple de SQL
		for(Propiedad<T,?> propiedad: propiedades) {
			sql.append(propiedad.getNombre()).append(",");
		}
		// Eliminamos la última coma
		sql.delete((sql.length()-1), sql.length());
		sql.append(") values ");

		// Tantos conjuntos de interrogaciones como entidades
		for(int e = 0; e < entidades.size(); e++) {
			sql.append("(");
			for(int i = 0; i < propiedades.size(); i++) {
				sql.append("?,");
			}
			// Eliminamos la última coma
			sql.delete((sql.length()-1), sql.length());
			sql.append("),");
		}

		// Eliminamos la última coma
		sql.delete((sql.length()-1), sql.length());

		SQLQuery query = getSession().createSQLQuery(sql.toString());

		// Se ponen automáticamente como parámetros los valores de las propiedades
		int contadorParametros = 0;
		for(T entidad: entidades) {
			for(Propiedad<T, ?> propiedad: propiedades) {
				query.setParameter(contadorParametros++, propiedad.get(entidad));
			}	
		};
		query.executeUpdate();
	}

	/**
	 * Ejecuta una sentencia SQL genérica. <strong>Cuidado puesto que no existe validación de los datos.</strong>
	 *
	 * @param sql sentencia SQL.
	 * @param parametros nombre de los parámetros con sus valores.
	 */
	@Override
	public void ejecutaSql(String sql, Map<String,Object> parametros) {
		SQLQuery query = getSession().createSQLQuery(sql);

		if (parametros != null) {
			for(String nombre: parametros.keySet()) {
				// Parameters are bound by name; a null map runs the statement with no parameters.
				query.setParameter(nombre, parametros.get(nombre));
			}
		}

		query.executeUpdate();
	}

	/**
	 * Ejecutamos un HQL genérico.
	 *
	 * @param hql select HQL.
	 * @param parametros parámetros opcionales.
	 * @return el resultado de la ejecución del HQL.
	 */
	@Override
	public List ejecutaHql(String hql, Map<String,Object> parametros) {
		Query query = getSession().createQuery(hql);

		añadeParametros(parametros, query);

		return query.list();
	}

	@Override
	public int ejecutaHqlDml(String hql, Map<String, Object> parametros) {
		Query query = getSession().createQuery(hql);
		añadeParametros(parametros, query);
		return query.executeUpdate();
	}

	public void añadeParametros(Map<String, Object> parametros, Query query) {
		if (parametros != null) {
			for(String nombre: parametros.keySet()) {
				Object valor = parametros.get(nombre);
				// Collections are bound as parameter lists so they can fill an IN (:name) clause.
				if (valor instanceof Collection) {
					query.setParameterList(nombre, (Collection)valor);
				}
				else {
					query.setParameter(nombre, valor);
				}
			}
		}
	}

	/**
	 * Ejecuta en lote una sentencia SQL genérica, una vez por cada mapa de parámetros. <strong>Cuidado puesto que no existe validación de los datos.</strong>
	 *
	 * @param sql sentencia SQL.
	 * @param parametros listado de mapas con el nombre de los parámetros y sus valores.
	 */
	@Override
	public void ejecutaSqlBatch(String sql, List<Map<String, Object>> parametros) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Map<String,?>[] arrayParametros = new Map[parametros.size()];
		parametros.toArray(arrayParametros);
		// jdbcTemplate exists only after setDataSource. The SQL uses named parameters, and each
		// map in the list is one execution of the batch.
		jdbcTemplate.batchUpdate(sql, arrayParametros);
	}

    public void setDataSource(DataSource dataSource)
    {
        this.simpleJdbcTemplate = new JdbcTemplate(dataSource);
        // Both templates wrap the same JdbcTemplate and therefore the same data source.
        this.jdbcTemplate       = new NamedParameterJdbcTemplate(simpleJdbcTemplate);
    }

	/**
	 * Paging and ordering that createCriteria reads for list queries.
	 */
	public static interface ConsultaListaI<E> {

		int getNumeroFilas();

		int getPrimeraFila();

		Orden<E> getOrden();

		boolean isEliminaDuplicados();
	}

	/**
	 * Everything createCriteria and createDetachedCriteria read from a query object.
	 */
	private static interface ConsultaI<E, R> {
		Class<E> getClaseConsultada();
		/** Propiedades proyectadas, esto es, las que devolveremos como resultado. */
		List<Propiedad<E,?>> getPropiedadesProyectadas();
		/** Si se debe devolver una entidad creada y rellena con los valores de las propiedades proyectadas. */
		boolean getRecuperarComoEntidad();

		LockMode getLock();
		Map<String,FetchMode> getFetchModes();
		Funcion<E, R> getFuncion();
	}
 }
