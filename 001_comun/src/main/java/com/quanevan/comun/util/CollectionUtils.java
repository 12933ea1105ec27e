package com.quanevan.comun.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

/**
 * Utilidades varias relacionadas con las colecciones
 */
public abstract class CollectionUtils {

    /** Generador de mapas */
    public static class MapBuilder<K, V> {

        /**
         * Every put writes through to this map, and map() returns the same instance, not a copy.
         */
        private final Map<K, V> map;

        public MapBuilder(Map<K, V> mapa) {
            this.map = mapa;
        }

        public MapBuilder(K key, V value) {
            this();
            put(key, value);
        }

        public MapBuilder() {
            this.map = new HashMap<K, V>();
        }

        public MapBuilder<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        public Map<K, V> map() {
            return map;
        }
    }

    /**
     * Añade los elementos de una colección a otra
     *
     * @param destino Colección destino de los elementos a añadir
     * @param origen  Colección con los elementos a añadir
     * @return La colección aumentada
     */
    public static <T, U extends T> Collection<T> addAll(Collection<T> destino, Collection<U> origen) {

        // If destino or origen is null, nothing is added and destino is returned as given.
        if (destino != null && origen != null) {
            destino.addAll(origen);
        }

        return destino;
    }

    /**
     * Inserta los elementos de una colección en un mapa usando como clave el resultado de mapear
     * cada elemento con la función dada
     *
     * @param coleccion       Colección con los valores del mapa
     * @param mapa            El mapa destino con los valores (se devuelve por simetría)
     * @param generadorClave  La función para obtener la clave a partir de un valor
     * @return El mapa dado relleno con los valores de la colección
     */
    public static <K, V> Map<K, V> toMap(Collection<V> coleccion, Map<K, V> mapa, Transformer<V, K> generadorClave) {

        // When generadorClave repeats a key, the last element wins. A null mapa throws
        // NullPointerException as soon as an element is inserted.
        if (coleccion != null) {
            for (V elemento: coleccion) {
                mapa.put(generadorClave.transform(elemento), elemento);
            }
        }

        return mapa;
    }



    /**
     * Permite tipar explícitamente una crear una lista sin tener que tipar la llamada
     *
     * @param objetos Objetos de la lista
     * @param <T> Tipo de los objetos (opcional)
     * @return La lista creada a usar
     */
    public static <T> List<T> creaList(T... objetos) {

        List<T> lista = new ArrayList<T>();
        if (objetos != null) {
            for (T objeto: objetos) {
                lista.add(objeto);
            }
        }
        return lista;
    }

    /**
     * Variante para añadir elementos a una lista ya existente enriqueciendola
     *
     */
    public static <T> List<T> creaList(List<T> elementos, T... masElementos) {

        // The result is a new list with masElementos first and then elementos, so ([a, b], c)
        // gives [c, a, b]. elementos itself is not changed.
        List<T> lista = creaList(masElementos);
        if (elementos != null) {
            lista.addAll(elementos);
        }
        return lista;
    }

    /**
     * Adds into the given set and returns it. A null set throws NullPointerException once there is
     * an element to add.
     */
    public static <T> Set<T> creaSet(Set<T> set, T... objetos) {
        if (objetos != null) {
            for (T objeto: objetos) {
                set.add(objeto);
            }
        }
        return set;
    }

    public static <T> Set<T> creaSet(T... objetos) {
        return creaSet(new HashSet<T>(), objetos);
    }

    public static <K, V> MapBuilder<K, V> creaMap() {
        return new MapBuilder<K, V>();
    }

    public static <K, V> MapBuilder<K, V> creaMap(Map<K, V> mapa) {
        return new MapBuilder<K, V>(mapa);
    }

    public static <K, V> MapBuilder<K, V> creaMap(K key, V value) {
        return new MapBuilder<K, V>(key, value);
    }

    /**
     * Asigna los valores por defecto a un conjunto de valores si estos son null o vacio
     *
     * @param valoresPorDefecto Array de valores por defecto
     * @param valores           Array de valores primario
     * @return Referencia al array de valores por defecto si valores estaba vacio o null
     */
    public static <T> T[] valoresPorDefecto(T[] valoresPorDefecto, T... valores) {

        // Returns one of the two arrays itself, not a copy. A null valoresPorDefecto leaves
        // valores as given, even when null.
        if (valoresPorDefecto != null && (valores == null || valores.length == 0)) {
            valores = valoresPorDefecto;
        }

        return valores;
    }

    /**
     * Borra un objeto de una colección en la posición indicada
     * @param coleccion Colección de objetos de entrada
     * @param indice Posición del objeto a eliminar
     * @return Cierto si el elemento existía y se ha eliminado o falso en caso contrario
     */
    public static boolean remove(Collection<?> coleccion, int indice) {

        if (coleccion == null) return false;

        // Removal goes by equals on the element found at indice, so an equal element earlier in
        // the collection is the one removed. An index past the end throws
        // IndexOutOfBoundsException.
        return coleccion.remove(get(coleccion, indice));
    }

    /**
     * Busca un objeto en una colección dada y lo devuelve retornando o devolviendo null si no
     * estaba
     *
     * @param buscado    El objeto buscado
     * @param coleccion Colección donde hacer la búsqueda
     * @return Objeto encontrado o null si no estaba
     */
    public static <T> T busca(T buscado, Collection<T> coleccion) {

        if (coleccion != null) {
            for (T elemento : coleccion) {
                // Elements must not be null. The method returns the element held in the
                // collection, not buscado.
                if (elemento.equals(buscado)) {
                    return elemento;
                }
            }
        }

        return null;
    }

    public static <T> T get(T[] array, int indice) {

        // Only the upper bound is checked. A negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException.
        if (array != null && array.length > indice) {
            return array[indice];
        } else {
            return null;
        }
    }

    /**
     * Obtiene un objeto de una colección en la posición indicada. Si la colección es null o está
     * vacía se devuelve null; si la posición está fuera de rango se lanza IndexOutOfBoundsException
     * @param coleccion Colección de objetos de entrada
     * @param indice Posición del objeto a obtener
     * @return Referencia al objeto o null si la colección es null o vacía
     */
    public static <T> T get(Collection<T> coleccion, int indice) {

        if (isEmpty(coleccion)) return null;

        return get(coleccion.iterator(), indice);
    }

    /**
     * Consumes the iterator up to the returned element. The counter is pre-decremented, so indice
     * 2 skips two elements and returns the third.
     */
    public static <T> T get(Iterator<T> iterator, int indice) {

        if (iterator == null) return null;

        // Se mantiene el indice para poder generar una excepcion de tamaño de indice como hacen algunas colecciones
        int idx = indice;

        while (iterator.hasNext()) {
            // A negative indice never reaches -1, so the whole iterator is consumed before the
            // exception.
            if (--idx == -1) {
                return iterator.next();
            }

            iterator.next();
        }


        throw new IndexOutOfBoundsException("Index " + indice + " is out of range");
    }

    /**
     * Devuelve, partiendo de cero, la posición en una colección de un elemento dado o -1 si no está
     * contenido
     * @param coleccion Colección a buscar
     * @param buscado Elemento que se quiere averiguar su posición
     * @return Entero indicando la posición del elemento o -1 si no está contenido
     */
    public static <T> long indexOf(Collection<T> coleccion, T buscado) {

        if (coleccion == null) return -1;

        // Elements must not be null. If nothing matches, indice ends equal to size() and -1 is
        // returned.
        int indice = 0;
        Iterator<T> iterator = coleccion.iterator();
        while (iterator.hasNext()) {
            T encontrado = iterator.next();
            if (encontrado.equals(buscado)) break;
            indice++;
        }

        return (indice >= coleccion.size()) ? -1 : indice;
    }

    /**
     * Utilidad para reiniciar el contenido de una colección sin cambiar su referencia
     *
     * @param coleccion Colección a reinicar
     * @param <T>       Tipo de los elementos en la colección
     */
    public static <T> void reiniciaColeccion(Collection<T> coleccion) {
        // Removing and re-adding the same elements makes hash-based collections place each one
        // again by its current hashCode.
        Collection<T> backup = new ArrayList<T>();
        backup.addAll(coleccion);
        coleccion.clear();
        coleccion.addAll(backup);
    }

    /**
     * Copia un mapa de conjuntos creando nuevos conjuntos con los mismos elementos
     *
     * @param original Copia original
     * @param <T>      Tipo de las claves
     * @param <U>      Tipo sin restricciones
     * @return Nuevo mapa con nuevas instancias de los conjuntos pero con los mismos elementos
     */
    public static <T, U> Map<T, Set<U>> clona(Map<T, Set<U>> original) {

        Map<T, Set<U>> clon = new HashMap<T, Set<U>>();

        // Only the sets are new, and keys and elements are shared with the original. A null set
        // value throws NullPointerException.
        for (T key: original.keySet()) {
            clon.put(key, new HashSet<U>(original.get(key)));
        }

        return clon;
    }

    public static <T> void reinicia(Collection<T> coleccion, T... elementos) {

        // A null coleccion is ignored.
        if (coleccion != null) {
            coleccion.clear();
            if (elementos != null) {
                for (T elemento: elementos) {
                    coleccion.add(elemento);
                }
            }
        }
    }

    public static boolean isEmpty(Collection<?> coleccion) {
        return coleccion == null || coleccion.isEmpty();
    }


    public static <T> List<T> copiaExcepto(Collection<T> coleccion, Object... excepciones) {

        // Each exception removes only its first equal occurrence. A null coleccion throws
        // NullPointerException.
        List<T> copia = new ArrayList<T>(coleccion);

        for (Object excepcion: excepciones) {
            copia.remove(excepcion);
        }

        return copia;
    }
}
