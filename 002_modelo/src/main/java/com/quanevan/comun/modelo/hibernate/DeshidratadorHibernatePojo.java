package com.quanevan.comun.modelo.hibernate;

import com.quanevan.comun.util.BeanUtils;
import com.quanevan.comun.util.ControlBucles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.EntityMode;
import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.metadata.CollectionMetadata;
import org.hibernate.type.CompositeType;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;

/**
 * Utilidad para **des**hidratar entidades de hibernate.
 * La idea es deshidratar una entidad de manera que se queden hidratadas las coleccions
 * y propiedades inicializadas para no producir problemas al pasarlas por ejemplo a
 * la serialización de una capa a otra.
 * <p/>
 * Se recorre recursivamente el grafo de entidades deshidratando las que no esten hidratadas.
 * Las entidades que no estuvieran inicializadas se eliminan de la colección, los campos del
 * componentes a null, o las propiedades a <code>null</code> correspondientes
 * <p/>
 * Al procesar se añaden las entidades a un control de bucles y si ya estan en él se
 * eliminan u omiten para evitar bucles infinitos.
 *
 * @param <T> tipo de la entidad
 */
public class DeshidratadorHibernatePojo<T> {
    private static final Logger log = Logger.getLogger(DeshidratadorHibernatePojo.class);

    private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();

    /**
     * Indica si se eliminan los ciclos del objeto.
     */
    private boolean eliminarCiclos;

    /**
     * An entity is added before its properties are walked and removed afterwards. The same entity
     * reached again along another branch is therefore processed again.
     */
    private final ControlBucles controlBucles = new ControlBucles();

    /**
     * For each class or collection role, the first factory in the list that knows it is used.
     */
    private List<SessionFactory> sessionFactories;

    /**
     * Utilidad general para deshidratar una entidad
     *
     * @param sessionFactory sessionFactory de hibernate
     * @param entidad        entidad a deshidratar
     * @param <T>            clase de la entidad
     * @return entidad deehidratada
     */
    public static <T> T deshidrata(SessionFactory sessionFactory, T entidad) {
        return new DeshidratadorHibernatePojo<T>(sessionFactory).deshidrata(entidad);
    }

    /**
     * Utilidad general para deshidratar una entidad
     *
     * @param sessionFactory sessionFactory de hibernate
     * @param entidad        entidad a deshidratar
     * @param eliminarCiclos indica si se eliminan objetos que formen ciclos.
     * @param <T>            clase de la entidad
     * @return entidad deehidratada
     */
    public static <T> T deshidrata(SessionFactory sessionFactory, T entidad, boolean eliminarCiclos) {
        return new DeshidratadorHibernatePojo<T>(sessionFactory, eliminarCiclos).deshidrata(entidad);
    }

    public DeshidratadorHibernatePojo(SessionFactory sessionFactory) {
        // Cycles are removed by default.
        this(sessionFactory, true);
    }

    public DeshidratadorHibernatePojo(List<SessionFactory> sessionFactories, boolean eliminarCiclos) {
        this.eliminarCiclos = eliminarCiclos;
        this.sessionFactories = sessionFactories;
    }

    public DeshidratadorHibernatePojo(SessionFactory sessionFactory, boolean eliminarCiclos) {
        this.eliminarCiclos = eliminarCiclos;
        this.sessionFactories = Arrays.asList(sessionFactory);
    }

    public T deshidrata(T entidad) {
        // Reset on each call, so one instance can process several graphs one after another, but
        // never two at once.
        controlBucles.inicializa();
        return (T) deshidrataInterno(entidad);
    }

    public Collection<T> deshidrata(Collection<T> entidad) {
        controlBucles.inicializa();
        return (Collection<T>) deshidrataInterno(entidad);
    }

    private Object deshidrataInterno(Object entidad) {
        return deshidrataInterno(entidad, null);
    }

    private Object deshidrataInterno(Object entidad, Type tipo) {
        // Null or uninitialised objects return null, and the caller then removes them or sets them
        // to null.
        ACCION accion = tipoProcesoObjeto(entidad, tipo);

        if (accion == ACCION.ELIMINAR) {
            return null;
        }

        if (accion == ACCION.DESHIDRATAR) {
            // At the top level, elements get no type, so they are never treated as cycles. The
            // collection class itself has no metadata, so only its elements change.
            if (entidad instanceof Collection || entidad instanceof Map) {
                deshidrataInternoColeccion(entidad, null);
            }

            // Puede ser tambien un componente tipo de una propiedad
            boolean esComponente = tipo != null && tipo.isComponentType();
            CompositeType metaComponente = !esComponente ? null : (CompositeType) tipo;
            ClassMetadata metaEntidad = null;

            Object[] valores = null;
            String[] nombres = null;
            Type[] tipos = null;

            Class<?> claseReal = BeanUtils.claseReal(entidad);

            if (!esComponente) {
                // Probamos con cada sessionFactory
                for (SessionFactory sessionFactory : sessionFactories) {
                    metaEntidad = sessionFactory.getClassMetadata(claseReal);
                    if (metaEntidad != null) {
                        break;
                    }
                }
                // Si es nulo, no lo añadimos al control de bucles aqui, se debe
                // de añadir si se procesa el objeto porque los eliminados no entran
                if (metaEntidad != null) {
                    valores = metaEntidad.getPropertyValues(entidad, EntityMode.POJO);
                    nombres = metaEntidad.getPropertyNames();
                    tipos = metaEntidad.getPropertyTypes();
                }
            } else {
                valores = metaComponente.getPropertyValues(entidad, EntityMode.POJO);
                nombres = metaComponente.getPropertyNames();
                tipos = metaComponente.getSubtypes();
            }

            // En proxies no debe ser null si se ha inicializado
            if (valores != null) {
                // Added only once metadata is found, so removed or unmapped objects never enter
                // the loop control.
                controlBucles.añadeNodo(entidad);

                // Las se deshidrata en el bucle del recorrido y se comprueba si se tienen que
                // eliminar las propiedades
                // Marcaremos posiciones con true

                boolean[] nulas = new boolean[nombres.length];

                // Recorremos las propiedades y las deshidratamos si no han sido inicializadas
                for (int i = 0; i < nombres.length; i++) {
                    // Uses the value captured above, not one read again after processing.
                    if (deshidrataPropiedad(entidad, nombres[i], valores[i], tipos[i])) {
                        nulas[i] = true;
                    }
                }

                // A component's values are written back together, and only when at least one of
                // them must become null.
                if (esComponente) {
                    // Se marcan como null los elementos del componente que estar no iniciaizados
                    boolean algunaNula = false;
                    for (int i = 0; i < nulas.length; i++) {
                        if (nulas[i]) {
                            valores[i] = null;
                            algunaNula = true;
                        }
                    }
                    if (algunaNula) {
                        // Establecemos todos los valores del componente
                        metaComponente.setPropertyValues(entidad, valores, EntityMode.POJO);
                    }
                } else {
                    // Ponemos a null las propiedades que no correspondan
                    for (int i = 0; i < nulas.length; i++) {
                        if (nulas[i]) {
                            metaEntidad.setPropertyValue(entidad, nombres[i], null, EntityMode.POJO);
                        }
                    }
                }

                // Leaving the path lets a later reference from another branch be processed instead
                // of taken as a cycle.
                controlBucles.eliminaNodo(entidad);
            }
        }

        return entidad;
    }

    private Object deshidrataInternoColeccion(Object entidad, Type tipoElementos) {
        // Establecemos la colección como coleccion de objetos, será un Collection o Map
        Collection<?> elementos = null;
        if (entidad instanceof Collection) {
            elementos = (Collection<?>) entidad;
        } else if (entidad instanceof Map) {
            elementos = ((Map<?, ?>) entidad).values();
        } else {
            throw new RuntimeException("Tipo de coleccion no soportada: " + entidad.getClass());
        }

        // Los elementos a eliminar se guardan aparte para no modificar la colección mientras se recorre
        List<Object> eliminadas = new ArrayList<Object>();
        for (Object elemento : elementos) {
            // El metodo interno deshidrata la entidad y comprueba si se debe eliminar
            if (deshidrataInterno(elemento, tipoElementos) == null) {
                eliminadas.add(elemento);
            }
        }

        for (Object eliminada : eliminadas) {
            elementos.remove(eliminada);
        }

        return entidad;
    }

    private boolean deshidrataPropiedad(Object entidad, String nombre, Object valor, Type tipo) {
        // Las proxies no inicializadas se marcan para ponerse a null
        if (valor != null) {
            // Null values are left as they are and never marked.
            ACCION tipoPropiedad = tipoProcesoObjeto(valor, tipo);
            if (tipoPropiedad == ACCION.ELIMINAR) {
                return true;
            }
            if (tipoPropiedad == ACCION.DESHIDRATAR) {
                // Si no es objeto se salta
                if (tipo.isCollectionType()) {
                    if (IS_DEBUG_ENABLED) {
                        log.debug("Deshidratando propiedad " + nombre + " de " + entidad);
                    }
                    // Deshidrata la colección de objetos
                    Type tipoElementos = null;
                    for (SessionFactory sessionFactory : sessionFactories) {
                        // Element metadata comes from the collection role, so entity elements get
                        // their type and can be detected as cycles. If no factory knows the role,
                        // the type stays null.
                        CollectionMetadata meta = sessionFactory.getCollectionMetadata(((CollectionType) tipo).getRole());
                        if (meta != null) {
                            tipoElementos = meta.getElementType();
                            break;
                        }
                    }
                    deshidrataInternoColeccion(valor, tipoElementos);
                } else {
                    // Basic values are left as they are.
                    if (tipo.isEntityType() || tipo.isComponentType()) {
                        if (IS_DEBUG_ENABLED) {
                            log.debug("Deshidratando propiedad " + nombre + " de " + entidad);
                        }
                        deshidrataInterno(valor, tipo);
                    }
                }
            }
        }
        return false;
    }

    private enum ACCION {
        DESHIDRATAR, ELIMINAR, IGNORAR
    }

    private ACCION tipoProcesoObjeto(Object objeto, Type tipo) {
        // A cycle can only be detected when the type is known to be an entity.
        boolean esEntidad = tipo == null ? false : tipo.isEntityType();

        // Las inicializadas hay que deshidratarlas
        // Las que no están inicializadas se eliminan
        // Los bucles, si no se eliminan o ignoran, se recorrerán infinitamente
        if (objeto != null && Hibernate.isInitialized(objeto)) {
            // Solo se tratan como ciclo cuando el objeto es una entidad
            if (esEntidad && controlBucles.esBucle(objeto)) {
                if (eliminarCiclos) {
                    return ACCION.ELIMINAR;
                }
                return ACCION.IGNORAR;
            }
            return ACCION.DESHIDRATAR;
        }

        // Both null objects and uninitialised proxies end up here.
        return ACCION.ELIMINAR;
    }

}
