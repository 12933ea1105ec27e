package com.quanevan.comun.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Clase de utilidad para detectar bucles sobre grafos implicitos que se construyen dinamicamente
 *
 */
public class ControlBucles {

    private static final Logger log = Logger.getLogger(ControlBucles.class);
    /**
     * The debug level is read once, when the class loads. Changing the log level later does not
     * turn the debug messages on or off.
     */
    private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();


    private static final String ERROR_ELIMINAR_NODO = "El nodo a eliminar no es el último de la rama actual: " +
                                                      "posiblemente causado por un orden incorrecto en las " +
                                                      "llamadas a añadirNodo y eliminarNodo";

    /**
     * Camino que se va siguiendo dentro del grafo
     */
    private final List<String> rama = new ArrayList<String>();

    /**
     * Mensajes de depuracion si estan habilitados
     */
    private final List<CharSequence> mensajesDebug = new ArrayList<CharSequence>();

    /**
     * Inicializa el control de bucles antes de comenzar a recorrer el grafo
     */
    public void inicializa() {

        rama.clear();

        if (IS_DEBUG_ENABLED) {
            mensajesDebug.clear();
        }
    }

    /**
     * Indica si en la ruta del grafo actual existe ya el nodo dado
     *
     * @param nodo Nodo a buscar
     * @return Cierto si existe el nodo en la ruta y, por tanto, al seguir dentro habra un bucle o
     *         falso en caso contrario.
     */
    public boolean esBucle(Object nodo) {

        // A node is identified by its hash string, so two distinct nodes of the same class with
        // equal hashCode count as a loop.
        return rama.contains(hash(nodo));
    }

    /**
     * Añade un nuevo nodo a la rama actual y debe ser llamado cuando se quiere entrar dentro.
     * El nodo debe eliminarse posteriormente mediante {@link #eliminaNodo} cuando se esta realizando
     * el backtracking.
     *
     * @param nodo El nodo a añadir
     */
    public void añadeNodo(Object nodo) {

        String hash = hash(nodo);
        int antes = rama.size();
        // rama works as a stack of node hashes. eliminaNodo only pops the top, so add and remove
        // calls must nest.
        rama.add(hash);

        if (IS_DEBUG_ENABLED) {

            try {
                StringBuilder mensaje = new StringBuilder("Añadido nodo ").append(nodo2String(nodo))
                        .append(" (").append(hash).append("): ")
                        .append(antes).append("->").append(rama.size())
                        .append(" elementos: ").append(rama);
                // These messages pile up while debug is on and are emptied only by inicializa.
                mensajesDebug.add(mensaje);
            } catch (Exception e) {
                log.warn("Error creando informacion de depuracion", e);
            }
        }
    }

    /**
     * Elimina el ultimo nodo de la rama y debe ser llamado una vez se ha salido del mismo al
     * hacer backtracking y salir del nodo. El nodo debe haberse añadido previamente con {@link #añadeNodo}
     *
     * @param nodo El nodo al que se va salir y se debe borrar
     */
    public void eliminaNodo(Object nodo) {

        if (rama.isEmpty()) {
            StringBuilder mensaje = new StringBuilder("Se intenta eliminar el nodo " + nodo2String(nodo) + " " +
                                                      "pero la rama está vacía");
            if (IS_DEBUG_ENABLED) {
                mensaje.append(". Acciones:\n").append(org.apache.commons.lang.StringUtils.join(mensajesDebug.iterator(), "\n"));
            }

            throw new IllegalStateException(mensaje.toString());
        }

        int ultimo = rama.size() - 1;
        String hash = hash(nodo);
        // Removing only the top of the stack enforces strict enter/leave nesting.
        if (!hash.equals(rama.get(ultimo))) {
            StringBuilder mensaje = new StringBuilder(ERROR_ELIMINAR_NODO);
            if (IS_DEBUG_ENABLED) {
                mensaje.append(". Nodo: ").append(nodo2String(nodo)).append(" (").append(hash).append("). Acciones:\n")
                       .append(org.apache.commons.lang.StringUtils.join(mensajesDebug.iterator(), "\n"));
            }

            throw new IllegalStateException(mensaje.toString());
        }

        rama.remove(ultimo);
        if (IS_DEBUG_ENABLED) {
            mensajesDebug.add("Eliminado nodo " + nodo2String(nodo) + ": " + rama);
        }
    }

    /**
     * Funcion hash empleada para identificar el nodo. Si la clase tiene implementado correctamente
     * el metodo {@link Object#hashCode()} lo retornado como parte del hash seguro que sera
     * discriminante.
     *
     * @param nodo El objeto nodo a hash-ear
     * @return El string con la cadena hash que identifica el nodo con la clase empleada en otros objetos
     */
    private String hash(Object nodo) {

        // The real class is used so that a proxy and its entity map to the same node. An instance
        // of Foo with hashCode 42 gives "Foo#42" either way.
        return BeanUtils.claseReal(nodo).getName() + "#" + nodo.hashCode();
    }

    private String nodo2String(Object nodo) {

        // Catches toString failures so that building an error or debug message cannot throw a
        // different exception.
        try {
            return nodo.toString();
        } catch (Exception e) {
            return "<error en el metodo toString() del nodo: " + e.getMessage() + ">";
        }
    }
}
