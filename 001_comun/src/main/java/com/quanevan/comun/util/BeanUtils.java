package com.quanevan.comun.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.cglib.proxy.Enhancer;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * Funciones utiles relativas a los beans, tipicamente JPA
 *
 */
public class BeanUtils {

    private static final Logger log = Logger.getLogger(BeanUtils.class);


    /**
     * Prints the class@hash prefix in the style of Object.toString, followed by the object's own
     * toString. Classes that override toString therefore still show their identity.
     */
    public static String objectToString(Object object) {

        if (object == null) {
            return null;
        }

        return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode()) + ": " + object;
    }


    /**
     * Creates an instance of the first type argument of the object's generic superclass. See
     * getParametroClaseGenerica.
     */
    public static Object nuevaInstanciaParametroClase(Object instanciaClaseParametrizada) {

        return nuevaInstanciaClase(getParametroClaseGenerica(instanciaClaseParametrizada));
    }


    public static Object nuevaInstanciaParametroClase(Object instanciaClaseParametrizada, int indiceParametro) {

        return nuevaInstanciaClase(getParametroClaseGenerica(instanciaClaseParametrizada, indiceParametro));
    }

    public static Object nuevaInstanciaClase(String nombreClase) {

        try {
            return nuevaInstanciaClase(Class.forName(nombreClase));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("No existe la clase " + nombreClase);
        }
    }

    /**
     * The class needs an accessible no-argument constructor. Any failure, including one thrown by
     * the constructor, is rethrown wrapped in RuntimeException.
     */
    public static Object nuevaInstanciaClase(Class<?> clase) {

        try {
            return clase.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> Class<T> getParametroClaseGenerica(T claseParametrizada) {

        return getParametroClaseGenerica(claseParametrizada,0);
    }

    /**
     * Reads only the direct superclass. The object's class must extend a parameterized type with a
     * concrete class at indiceParametro, as in class X extends Base<Y>. Otherwise a cast throws
     * ClassCastException, and an index past the argument count throws
     * ArrayIndexOutOfBoundsException.
     */
    public static <T> Class<T> getParametroClaseGenerica(T instanciaClaseParametrizada, int indiceParametro) {

        ParameterizedType superClass = (ParameterizedType) instanciaClaseParametrizada.getClass().getGenericSuperclass();
        return (Class<T>) superClass.getActualTypeArguments()[indiceParametro];
    }

    /**
     * A DynaBean is created through its DynaClass. Any other bean goes through claseReal, so a
     * proxy yields an instance of the entity class and not another proxy.
     */
    public static <T> T nuevaInstancia(T bean) {

        T newBean = null;
        try {
            if (bean instanceof DynaBean) {
                newBean = (T) ((DynaBean) bean).getDynaClass().newInstance();
            } else {
                newBean = (T) claseReal(bean).newInstance();
            }

            return newBean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Crea un bean nuevo del mismo tipo y lo rellena con las propiedades del bean dado. Se pueden
     * indicar aquellas propiedades que no  se desean copiar. Si el bean origen es una proxy se
     * obtiene el tipo correcto del bean y no la proxy, por lo demas el comportamiento es similar a
     * la de la clase {@link org.springframework.beans.BeanUtils} de Spring
     *
     * @param bean              Bean a clonar. Puede ser una proxy de Hibernate
     * @param propieadesIgnoradas Propiedades que no hay que clonar
     * @param <T>               Tipo del bean a clonar
     * @return Referencia al nuevo bean
     */
    public static <T> T clona(T bean, String... propieadesIgnoradas) {
        try {
            T nuevoBean = nuevaInstancia(bean);
            return clona(bean, nuevoBean, propieadesIgnoradas);
        } catch (Exception e) {
            throw new RuntimeException("Excepcion clonando bean", e);
        }
    }

    public static <T> T clona(T beanOrigen, T beanDestino, String... propiedadesIgnoradas) {
        try {

            org.springframework.beans.BeanUtils.copyProperties(beanOrigen, beanDestino, propiedadesIgnoradas);
            return beanDestino;
        } catch (Exception e) {
            throw new RuntimeException("Excepcion clonando bean", e);
        }
    }


    /**
     * Dada una instancia de un POJO (sobre todo uno que haya sido cargado por Hibernate), obtiene
     * la clase "real" del objeto. Si se esta usando Hibernate y el objeto es una clase cargada por
     * Hibernate (por ejemplo, una proxy) la clase real del objeto estara oculta por codigo
     * instrumentado por Hibernate. Si se conoce la clase real esta llamada devolvera la clase
     * heredada (tipicamente) que se haya usado para instrumentar y, por consiguiente, ocultar la
     * clase real. En caso de no tratarse de una proxy, se devuelve la clase real.
     *
     * @param objeto Objeto bean, entidad o cualquier POJO
     * @return La clase indicada salvo cuando se trata de una instancia instrumentada por Hibernate
     *         que devuelve la clase original
     */
    public static Class<?> claseReal(Object objeto) {

        Class<?> clase = objeto.getClass();

        // Codigo CGLIB
        if (claseCargada("net.sf.cglib.proxy.Enhancer") && Enhancer.isEnhanced(clase)) {
            // A CGLIB-enhanced class extends the class it wraps, so its superclass is the real
            // one.
            clase = clase.getSuperclass();
        } else {
            // ¿Codigo Javassist?
            String nombre = clase.getName();
            // A Javassist proxy name has this marker after the original class name, and the part
            // before it is that class.
            int posSufijoJavassist = nombre.indexOf("_$$_javassist_");
            if (posSufijoJavassist > -1) {

                try {
                    clase = Class.forName(nombre.substring(0, posSufijoJavassist));
                } catch (ClassNotFoundException e) {
                    // When the original class cannot be loaded, the proxy class itself is
                    // returned.
                    log.warn("No se encontró la clase original de la clase instrumentada " + nombre);
                }
            }
        }

        return clase;
    }

    private static boolean claseCargada(String nombreClase) {

        try {
            Class.forName(nombreClase);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    /**
        Determina si una clase tiene una anotación
     */
    public static <T, U extends Annotation> boolean tieneAnotacion(Class<T> clase, Class<U> claseAnotacion) {

        return getAnotacion(clase, claseAnotacion) != null;
    }

    /**
     * Obtiene la anotación de una clase dada o de su más cercano padre que la tenga. Devuelve null si
     * la clase y sus padres no tienen la anotación (o no existen los padres).
     */
    public static  <T, U extends Annotation> U getAnotacion(Class<T> clase, Class<U> claseAnotacion) {

        Class claseActual = clase;
        // Only the superclass chain is walked. Annotations on implemented interfaces are not
        // found.
        while (claseActual != null) {
            U anotacion = (U) claseActual.getAnnotation(claseAnotacion);
            if (anotacion != null) {
                return anotacion;
            }

            claseActual = claseActual.getSuperclass();
        }

        return null;
    }


    /**
     * Collects every declared field, private and static included, from the class up to Object,
     * with subclass fields first. A null class gives an empty list.
     */
    public static List<Field> getCamposHeredados(Class<?> clase) {

        List<Field> campos = new ArrayList<Field>();

        while (clase != null) {
            campos.addAll(Arrays.asList(clase.getDeclaredFields()));
            clase = clase.getSuperclass();
        }

        return campos;
    }

    /**
     * Each name maps to a public get-prefixed method, e.g. "nombre" to getNombre(). Boolean
     * is-getters are not found. A missing getter or a failed call is rethrown as RuntimeException
     * naming the property.
     */
    public static Object[] getValoresPropiedades(Object bean, String... nombresPropiedades) {

        Class<?> clase = bean.getClass();
        Object[] valores = new Object[nombresPropiedades.length];
        int i = 0;
        for (String nombre: nombresPropiedades) {
            try {
                valores[i++] = clase.getMethod("get" + org.apache.commons.lang.StringUtils.capitalize(nombre)).invoke(bean);
            } catch (Exception e) {
                throw new RuntimeException("No se pudo leer la propiedad " + nombre + " de " + bean, e);
            }
        }

        return valores;
    }

    /**
     * Blank character sequences and empty collections or maps count as empty. Any other non-null
     * value does not, an empty array included.
     */
    public static boolean vacio(Object objeto) {

        if (objeto == null) {
            return true;
        }

        if (objeto instanceof CharSequence) {
            return org.apache.commons.lang.StringUtils.isBlank(objeto.toString());
        }

        if (objeto instanceof Collection<?>) {
            return ((Collection<?>) objeto).isEmpty();
        }

        if (objeto instanceof Map<?, ?>) {
            return ((Map<?, ?>) objeto).isEmpty();
        }

        return false;
    }
}
