package com.quanevan.comun.modelo;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

/**
 * Utilidades de entidades.
 */
public class EntidadUtil {

	/**
	 * Predicado de entidades, para buscar por identificador.
	 */
	public static class PredicadoEntidad<T extends Entidad<ID>, ID extends Serializable> implements Predicate<T> {

		/**
		 * Must not be null: evaluate calls equals on it. Entities with a null ID never match.
		 */
		private final ID id;

		public PredicadoEntidad(final ID id) {
			this.id = id;
		}

		/** @see Predicate#evaluate(Object) */
		@Override
		public boolean evaluate(final T entidad) {
			return id.equals(entidad.getId());
		}
	}

	/**
	 * Compara dos entidades, y devuelve true si ambas pertenecen a la misma clase, y sus identificadores son idénticos.
	 * @param e1 La primera entidad.
	 * @param e2 La segunda entidad, a comparar con la primera.
	 * @return true si los IDs son idénticos y pertenecen a la misma clase.
	 */
	public static boolean equalsIds(final Entidad<?> e1, final Object e2) {
		if (e1 == e2)
			return true;
		if (e1 == null || e2 == null)
			return false;
		// Compares getClass() directly, so both objects must have exactly the same runtime class.
		if (!e1.getClass().equals(e2.getClass()))
			return false;

		final Entidad<?> castE2 = (Entidad<?>) e2;

		final Object id1 = e1.getId();
		final Object id2 = castE2.getId();

		// Same null-ID rules as AbstractEntidad.equals.
		if (id1 == null && id2 == null) {
			return e1 == e2;
		} else if (id1 == null || id2 == null) {
			return false;
		} else {
			return id1 == id2 || id1.equals(id2);
		}
	}

	/**
	 * Calcula el hash code basado en el ID de la entidad.
	 * @param entidad La entidad.
	 * @param hashCodeObjeto El código hash del objeto, devuelto si el ID de la entidad es nulo. Normalmente se devolverá
	 * el hash que devuelve el método hashCode de la clase de la entidad, es decir, el devuelto directamente por el
	 * objeto "object.hashCode()".
	 * @return el código hash obtenido calculando el hashCode del ID de la entidad. Si el ID es nulo se devolverá
	 * el código hash del objeto, ya que de otro modo se devolvería el hash del valor nulo, que es 0, lo cual
	 * sería muy ineficiente.
	 */
	public static int hashCodeId(final Entidad<?> entidad, final int hashCodeObjeto) {
		return entidad.getId() == null ? hashCodeObjeto : entidad.getId().hashCode();
	}

	/**
	 * Busca una entidad por identificador dentro de una colección de entidades.
	 * @param <T> Tipo de las entidades.
	 * @param <ID> Tipo del identificador.
	 * @param entidades La colección de entidades.
	 * @param id El identificador buscado.
	 * @return la entidad buscada, o <b>null</b> si dicha entidad no existe dentro de la colección.
	 */
	public static <T extends Entidad<ID>, ID extends Serializable> T busca(final Collection<T> entidades, final ID id) {
		// Returns the first matching entity in iteration order.
		return CollectionUtils.find(entidades, new PredicadoEntidad<T, ID>(id));
	}

	/**
	 * Comprueba si existe una entidad con el identificador indicado, dentro de una colección de entidades.
	 * @param <T> Tipo de las entidades.
	 * @param <ID> Tipo del identificador.
	 * @param entidades La colección de entidades.
	 * @param id El identificador buscado.
	 * @return true si la entidad existe dentro de la colección.
	 */
	public static <T extends Entidad<ID>, ID extends Serializable> boolean contiene(final Collection<T> entidades,
			final ID id) {
		return CollectionUtils.exists(entidades, new PredicadoEntidad<T, ID>(id));
	}

	/**
	 * Convierte una colección de entidades en un mapa donde las claves son sus ids.
	 */
	public static <ID extends Serializable, V extends Entidad<ID>> Map<ID, V> toMap(final Collection<V> coleccion) {
		// Entities sharing an ID keep only the last one iterated, and null IDs share the null key
		// of the HashMap. A null collection throws NullPointerException.
		final Map<ID, V> mapa = new HashMap<ID, V>();
		for (final V elemento : coleccion) {
			mapa.put(elemento.getId(), elemento);
		}

		return mapa;
	}

	/**
	 * Devuelve un conjunto con los id de una lista de entidades.
	 * En caso de que alguna entidad tenga el valor <i>null</i> para el id, no se incluirá el valor <i>null</i> en el
	 * conjunto devuelto.
	 */
	public static <ID extends Serializable, V extends Entidad<ID>> Set<ID> idsNoNulos(final Collection<V> entidades) {
		final Set<ID> ids = ids(entidades);
		// Relies on ids returning a new mutable HashSet, which accepts and can remove null.
		ids.remove(null);

		return ids;
	}

	/**
	 * Devuelve un conjunto con los id de una lista de entidades.
	 * En caso de que alguna entidad tenga el valor <i>null</i> para el id, se incluirá <i>null</i> en el conjunto.
	 */
	public static <ID extends Serializable, V extends Entidad<ID>> Set<ID> ids(final Collection<V> entidades) {
		final Set<ID> ids = new HashSet<ID>();

		// A null collection yields an empty set.
		if (entidades != null) {
			for (final V entidad : entidades) {
				ids.add(entidad.getId());
			}
		}
		return ids;
	}

	/**
	 * Deja una entidad "cargada" en un objeto solo con su identificador, para minimizar el tráfico del objeto.
	 */
	public static <E, T extends Entidad<ID>, ID extends Serializable> void soloId(final E objeto,
			final Propiedad<E, T> propiedad) {

		final T valorActual = propiedad.get(objeto);

		// A null reference is left as is. Otherwise the value is replaced by a fresh instance of
		// the property's type that carries only the current ID, and every other field keeps the
		// new instance's defaults.
		if (valorActual != null) {
			final T nuevoValor = nuevaInstancia(propiedad.getTipo(), valorActual.getId());
			propiedad.set(objeto, nuevoValor);
		}

	}

	/**
	 * Crea una nueva instancia de una clase de entidad, con un ID concreto.
	 * @param clase
	 * @param id
	 * @return
	 */
	public static <E extends Entidad<ID>, ID extends Serializable> E nuevaInstancia(final Class<E> clase, final ID id) {
		E nuevaInstancia;
		try {
			// Needs an accessible no-argument constructor. Any failure is rethrown wrapped in
			// RuntimeException, and setId runs only on success.
			nuevaInstancia = clase.newInstance();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		nuevaInstancia.setId(id);

		return nuevaInstancia;
	}
}
