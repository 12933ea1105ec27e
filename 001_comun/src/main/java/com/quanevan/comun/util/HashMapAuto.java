package com.quanevan.comun.util;

import java.util.HashMap;

/**
 * Estructura de datos que devuelve por defecto una instancia nueva de un objeto
 * de un tipo concreto.
 *
 * @param <K>
 *            Clase de la clave
 * @param <V>
 *            Clase de los valores
 */
public class HashMapAuto<K, V> extends HashMap<K, V> {

	private final V ejemplo;

	private final Factoria<V> factoria;

	/**
	 * Crea un nuevo mapa indicado un objeto ejemplo.
	 *
	 * @param ejemplo
	 *            Ejemplo
	 */
	public HashMapAuto(V ejemplo) {
		this.factoria = null;
		this.ejemplo = ejemplo;
	}

	/**
	 * Crea un nuevo mapa indicado la factoría para crear valores.
	 *
	 * @param factoria
	 *            Factoría
	 */
	public HashMapAuto(Factoria<V> factoria) {
		this.factoria = factoria;
		this.ejemplo = null;
	}

	@Override
	public V get(Object key) {
		// An absent key gets a new value stored first. A key already mapped to null still returns
		// null.
		if (!containsKey(key)) {
			try {
				V instancia;
				if (ejemplo != null) {
					// The example's runtime class needs an accessible no-argument constructor. The
					// example object itself is never stored.
					instancia = (V) ejemplo.getClass().newInstance();
				} else {
					instancia = factoria.crea();
				}
				put((K) key, instancia);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return super.get(key);
	}
}
