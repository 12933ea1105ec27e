/*
 * Checks two pieces of the aspect package through Spring. A DebugInterceptor is attached with
 * ProxyFactory to a simple calculator, and its trace lines are captured in memory by a log4j
 * appender and compared verbatim. A VolatilScope is registered in a plain bean factory. The
 * interceptor test depends on call order, because each assertion reads the output built up by
 * every earlier call.
 */
package com.quanevan.comun.aspecto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class AspectoTest {

    /**
     * An interface lets ProxyFactory proxy the target by interface, so the proxy returned by
     * getProxy can be cast to Calculadora.
     */
    public interface Calculadora {
        int suma(int a, int b);

        void falla();

        int[] cuadrados();
    }

    public static class CalculadoraSimple implements Calculadora {
        public int suma(int a, int b) {
            return a + b;
        }

        public void falla() {
            throw new IllegalStateException("fallo");
        }

        public int[] cuadrados() {
            return new int[] {1, 4, 9};
        }
    }

    @Test
    public void trazaDeMetodos() {
        StringWriter salida = new StringWriter();
        Logger logger = Logger.getLogger("prueba.traza");
        logger.setLevel(Level.TRACE);
        // The "%p %m%n" layout writes each event as the level, a space, the message and a line
        // break, which is exactly the shape of the expected text below.
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), salida));

        DebugInterceptor interceptor = new DebugInterceptor();
        interceptor.setLoggerName("prueba.traza");
        interceptor.setLogExit(true);
        interceptor.setLogReturnValues(true);
        // With stack traces off, the exception line carries only the exception's toString,
        // "java.lang.IllegalStateException: fallo".
        interceptor.setLogExceptionStackTrace(false);
        ProxyFactory fabrica = new ProxyFactory(new CalculadoraSimple());
        fabrica.addAdvice(interceptor);
        Calculadora calculadora = (Calculadora) fabrica.getProxy();

        assertEquals(3, calculadora.suma(1, 2));
        try {
            calculadora.falla();
            throw new AssertionError();
        } catch (IllegalStateException e) {
            assertEquals("fallo", e.getMessage());
        }
        // Carriage returns are stripped so that the platform's line separator compares equal to
        // the "\n" in the expected text.
        assertEquals("TRACE Entering suma([1, 2])\nTRACE Exiting suma() returning 3\nTRACE Entering falla([])\n"
                + "TRACE Exception thrown in falla(): java.lang.IllegalStateException: fallo\n",
                salida.toString().replace("\r", ""));
        assertEquals(9, calculadora.cuadrados()[2]);
        // The array return value is expected to be rendered as {1,4,9}, not in Java's default
        // array form.
        assertTrue(salida.toString().endsWith("TRACE Exiting cuadrados() returning {1,4,9}\n"));

        // Con un nivel que el logger no admite no se traza nada.
        logger.setLevel(Level.INFO);
        // The logger now admits only INFO and above while the interceptor logs at DEBUG, so the
        // next call must add nothing and the output still ends with the cuadrados line.
        interceptor.setLogLevel("DEBUG");
        calculadora.suma(1, 1);
        assertTrue(salida.toString().endsWith("{1,4,9}\n"));
    }

    @Test
    public void ambitoVolatil() {
        DefaultListableBeanFactory fabrica = new DefaultListableBeanFactory();
        fabrica.registerScope("volatil", new VolatilScope());
        RootBeanDefinition definicion = new RootBeanDefinition(ArrayList.class);
        definicion.setScope("volatil");
        fabrica.registerBeanDefinition("lista", definicion);
        // Two lookups of the same bean name give different objects, so the scope is expected to
        // create a new instance on every request.
        assertNotSame(fabrica.getBean("lista"), fabrica.getBean("lista"));
    }
}
