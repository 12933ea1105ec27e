package com.quanevan.comun.util;

/**
 * Factoría para construir objetos
 *
 *
 */
public interface Factoria<E> {

    /**
     * Each call returns an E. Whether it is a new instance is up to the implementation.
     */
    E crea();

}
