package com.quanevan.comun.modelo.dao.dsl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comparador de propiedades para ordenar entidades.
 * 
 * @param <ENTIDAD> Tipo de entidades a comparar.
 */
public class PropiedadesComparator<ENTIDAD> implements Comparator<ENTIDAD> {

	/** Lista de elementos de orden a aplicar. */
	private final List<DaoGenericoImpl.Orden.ElementoOrden<ENTIDAD>> elementosOrden;

	/**
	 * Constructor público de la clase.
	 * 
	 * @param orden El Orden con las propiedades que se van a usar para comparar dos entidades.
	 */
	public PropiedadesComparator(DaoGenericoImpl.Orden<ENTIDAD> orden) {
		// The order of this list sets priority: the first element is the main sort key and each
		// later one only breaks ties left by the earlier ones.
		this.elementosOrden = orden.getElementos();
	}

	/**
	 * The property's value type is only known at run time, so values are handled as raw Comparable
	 * and compared without a generic check.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(ENTIDAD o1, ENTIDAD o2) {
		// The first property that gives a non-zero result decides, and the remaining properties
		// are not read.
		for (DaoGenericoImpl.Orden.ElementoOrden<ENTIDAD> orden : elementosOrden) {
			Propiedad<ENTIDAD, ?> propiedad = orden.getPropiedad();
			// A property typed Object or Comparable may hold comparable values, so only a type
			// that can hold no Comparable is refused.
			if (!Comparable.class.isAssignableFrom(propiedad.getTipo()) && !propiedad.getTipo().isAssignableFrom(Comparable.class)) {
				throw new IllegalArgumentException("No se puede comparar usando la propiedad " + propiedad + " ya que su tipo de dato no implementa "
						+ Comparable.class);
			}
			// For DESC the two entities are swapped before reading, which reverses the order
			// without negating compareTo. Negating could overflow on Integer.MIN_VALUE.
			Comparable valor1 = (Comparable) propiedad.get(orden.getDireccion() == DaoGenericoImpl.Orden.Direccion.ASC ? o1 : o2);
			Comparable valor2 = (Comparable) propiedad.get(orden.getDireccion() == DaoGenericoImpl.Orden.Direccion.ASC ? o2 : o1);

			// Los valores nulos quedan siempre al final, sea cual sea la dirección
			int comparacion;
			if (valor1 == null && valor2 == null) {
				comparacion = 0;
			} else if (valor1 == null) {
				// Example with ASC: o1 null and o2 = 5 gives 1, so o1 goes after o2. With DESC,
				// valor1 comes from o2, so the null entity still ends up last.
				comparacion = orden.getDireccion() == DaoGenericoImpl.Orden.Direccion.ASC ? 1 : -1;
			} else if (valor2 == null) {
				comparacion = orden.getDireccion() == DaoGenericoImpl.Orden.Direccion.ASC ? -1 : 1;
			} else {
				comparacion = valor1.compareTo(valor2);
			}

			if (comparacion != 0) {
				return comparacion;
			}
		}
		// Equal on every property, or an empty order list, gives 0. Collections.sort is stable, so
		// such entities keep their input order.
		return 0;
	}

	/**
	 * Aplica el orden especificado a la lista de entidades.
	 * Ordena la misma lista que recibe como parámetro.
	 * 
	 * @param listaDesordenada Lista de entidades a ordenar.
	 * @param orden El orden a aplicar.
	 * @param <ENTIDAD> El tipo de entidades.
	 */
	public static <ENTIDAD> void ordena(List<ENTIDAD> listaDesordenada, DaoGenericoImpl.Orden<ENTIDAD> orden) {
		// Sorts in place, so the list must support set. An unmodifiable list makes
		// Collections.sort throw UnsupportedOperationException.
		Collections.sort(listaDesordenada, new PropiedadesComparator<>(orden));
	}

	/**
	 * Aplica el orden especificado a la copia de la lista de entidades.
	 * Crea una copia como un ArrayList, la ordena y la devuelve.
	 * 
	 * @param listaDesordenada Lista de entidades a "copiar y ordenar".
	 * @param orden El orden a aplicar.
	 * @param <ENTIDAD> El tipo de entidades.
	 */
	public static <ENTIDAD> List<ENTIDAD> ordenaCopia(Collection<ENTIDAD> listaDesordenada, DaoGenericoImpl.Orden<ENTIDAD> orden) {
		// The ArrayList copy lets any Collection be sorted, including unmodifiable ones, and
		// leaves the argument untouched.
		List<ENTIDAD> listaOrdenada = new ArrayList<>(listaDesordenada);
		Collections.sort(listaOrdenada, new PropiedadesComparator<>(orden));
		return listaOrdenada;
	}
}
