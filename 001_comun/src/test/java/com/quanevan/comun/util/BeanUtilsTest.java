/*
 * Tests the reflection helpers in BeanUtils on a two-level bean. Persona extends the generic
 * Base<StringBuilder>, whose type argument, inherited field and class annotation the helpers must
 * find from the subclass. A CGLIB subclass proxy checks that its real class resolves back to
 * Persona.
 */
package com.quanevan.comun.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

import org.junit.Test;

public class BeanUtilsTest {

    @Deprecated
    public static class Base<T> {
        private String nombre;

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }
    }

    public static class Persona extends Base<StringBuilder> {
        private int edad;

        public int getEdad() {
            return edad;
        }

        public void setEdad(int edad) {
            this.edad = edad;
        }

        /**
         * toString returns only the name, so objectToString ends with ": Ana".
         */
        @Override
        public String toString() {
            return getNombre();
        }
    }

    private static Persona persona(String nombre, int edad) {
        Persona persona = new Persona();
        persona.setNombre(nombre);
        persona.setEdad(edad);
        return persona;
    }

    @Test
    public void instanciasYClases() {
        Persona ana = persona("Ana", 30);
        // The expected format is the class name, "@", the hash code in hex, ": " and then
        // toString.
        assertEquals(Persona.class.getName() + "@" + Integer.toHexString(ana.hashCode()) + ": Ana",
                BeanUtils.objectToString(ana));
        assertTrue(BeanUtils.nuevaInstanciaClase("java.util.ArrayList") instanceof ArrayList);
        try {
            BeanUtils.nuevaInstanciaClase("no.Existe");
            throw new AssertionError();
        } catch (RuntimeException e) {
            assertEquals("No existe la clase no.Existe", e.getMessage());
        }
        // The type argument is resolved from Persona's generic superclass Base<StringBuilder>.
        assertEquals(StringBuilder.class, BeanUtils.getParametroClaseGenerica(ana));
        assertTrue(BeanUtils.nuevaInstanciaParametroClase(ana) instanceof StringBuilder);

        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(Persona.class);
        enhancer.setCallback(NoOp.INSTANCE);
        // The NoOp callback makes the proxy a plain generated subclass of Persona.
        Object proxy = enhancer.create();
        assertTrue(proxy.getClass() != Persona.class);
        assertEquals(Persona.class, BeanUtils.claseReal(proxy));
        assertEquals(Persona.class, BeanUtils.nuevaInstancia(proxy).getClass());
    }

    @Test
    public void clonaPropiedadesYAnotaciones() {
        Persona ana = persona("Ana", 30);
        // The excluded property "edad" is not copied, so the clone keeps its default of 0.
        Persona clon = BeanUtils.clona(ana, "edad");
        assertNotSame(ana, clon);
        assertEquals("Ana", clon.getNombre());
        assertEquals(0, clon.getEdad());
        assertArrayEquals(new Object[] {"Ana", 30}, BeanUtils.getValoresPropiedades(ana, "nombre", "edad"));

        assertTrue(BeanUtils.tieneAnotacion(Persona.class, Deprecated.class));
        assertFalse(BeanUtils.tieneAnotacion(String.class, Deprecated.class));
        // Object carries no Deprecated annotation, so the lookup gives null.
        assertNull(BeanUtils.getAnotacion(Object.class, Deprecated.class));

        List<String> campos = new ArrayList<String>();
        for (Field campo : BeanUtils.getCamposHeredados(Persona.class)) {
            campos.add(campo.getName());
        }
        // Fields are expected with the class's own first ("edad") and then the inherited ones
        // ("nombre").
        assertEquals(Arrays.asList("edad", "nombre"), campos);

        assertTrue(BeanUtils.vacio(null));
        assertTrue(BeanUtils.vacio("  "));
        assertTrue(BeanUtils.vacio(Collections.emptyMap()));
        assertTrue(BeanUtils.vacio(new ArrayList<Object>()));
        // An empty array counts as not empty, unlike null, a blank string, an empty map or an
        // empty list.
        assertFalse(BeanUtils.vacio(new Object[0]));
    }
}
