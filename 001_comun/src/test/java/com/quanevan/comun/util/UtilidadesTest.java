/*
 * Exercises the util package's small helpers, one area per test. It covers CalendarUtils date
 * arithmetic, CollectionUtils builders and lookups, ControlBucles branch tracking, ConversionUtil,
 * HashMapAuto, FileUtil, HexUtils, StringCompuesto fixed-width fields and XmlWriter. Each
 * assertion pins an exact value, which records edge cases such as week numbers across a year end,
 * short overflow and XML escaping.
 */
package com.quanevan.comun.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanevan.comun.seguridad.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Transformer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilidadesTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * clear() zeroes the time fields, so only the year, the 0-based month and the day are set. The
     * Spanish locale's week rules fix the week numbers asserted below.
     */
    private static Calendar fecha(int año, int mes, int dia) {
        Calendar cal = Calendar.getInstance(new Locale("es", "ES"));
        cal.clear();
        cal.set(año, mes, dia);
        return cal;
    }

    @Test
    public void fechas() {
        // The base instant is 25 January 2021 at 13:45:30.500 in the default time zone.
        Calendar base = new GregorianCalendar(2021, Calendar.JANUARY, 25, 13, 45, 30);
        base.set(Calendar.MILLISECOND, 500);
        Date d = base.getTime();

        // justoAntes is exactly one millisecond earlier.
        assertEquals(d.getTime() - 1, CalendarUtils.justoAntes(d).getTime());
        // Adding 40 days to 25 January gives 6 days to reach 31 January, then 28 to reach 28
        // February, then 6 more: 6 March, with the time kept.
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 6, 13, 45, 30).getTimeInMillis() + 500,
                CalendarUtils.copia(base, Calendar.DATE, 40).getTimeInMillis());
        // The copy leaves base unchanged.
        assertEquals(25, base.get(Calendar.DATE));
        // The result has hour 8 and keeps day 25.
        Calendar horas = CalendarUtils.copia(d, 8, 5, 0);
        assertEquals(8, horas.get(Calendar.HOUR_OF_DAY));
        assertEquals(25, horas.get(Calendar.DATE));
        // Only the date is kept, so the time becomes midnight.
        assertEquals(new GregorianCalendar(2021, Calendar.JANUARY, 25).getTime(),
                CalendarUtils.copiaAñoMesDia(d).getTime());
        // Only the 500 milliseconds are dropped.
        assertEquals(d.getTime() - 500, CalendarUtils.copiaHastaSegundos(d).getTimeInMillis());

        Date destino = new GregorianCalendar(2000, Calendar.MAY, 1, 0, 0, 0).getTime();
        // The hour 13 is written into destino itself, and the same object is returned; the rest of
        // destino stays as it was.
        assertSame(destino, CalendarUtils.copiaCampos(d, destino, Calendar.HOUR_OF_DAY));
        assertEquals(new GregorianCalendar(2000, Calendar.MAY, 1, 13, 0, 0).getTime(), destino);
        // With a null destination, the field is copied onto 1 January 1970, giving 13:00 local
        // time.
        assertEquals(new GregorianCalendar(1970, Calendar.JANUARY, 1, 13, 0, 0).getTime(),
                CalendarUtils.copiaCampos(d, (Date) null, Calendar.HOUR_OF_DAY));
        // Two days later with the same time, 27 January at 13:45:30.500.
        assertEquals(new GregorianCalendar(2021, Calendar.JANUARY, 27, 13, 45, 30).getTimeInMillis() + 500,
                CalendarUtils.sumaDias(base, 2).getTime());

        // The year field differs by one even though the dates are one day apart; the later date is
        // the first argument.
        assertEquals(1, CalendarUtils.diferencia(fecha(2021, 0, 1), fecha(2020, 11, 31), Calendar.YEAR));
        Calendar semana50 = fecha(2020, Calendar.DECEMBER, 9);
        Calendar semana3 = fecha(2021, Calendar.JANUARY, 20);
        assertEquals(50, semana50.get(Calendar.WEEK_OF_YEAR));
        assertEquals(3, semana3.get(Calendar.WEEK_OF_YEAR));
        // Across the year end the count is 53 − 50 + 3 = 6, since 2020 has 53 weeks here.
        assertEquals(6, CalendarUtils.semanasDiferencia(semana50, semana3));
        // El 1 de enero de 2021 pertenece a la semana 53 de 2020: cuenta como semana 0.
        assertEquals(3, CalendarUtils.semanasDiferencia(semana50, fecha(2021, Calendar.JANUARY, 1)));
        // 6 January 2021 is week 1, and 1 − 3 = −2, so the result is negative when the second date
        // is earlier.
        assertEquals(-2, CalendarUtils.semanasDiferencia(semana3, fecha(2021, Calendar.JANUARY, 6)));
    }

    @Test
    public void colecciones() {
        // The builder chains put calls, and map() returns the finished map.
        Map<String, Integer> mapa = CollectionUtils.creaMap("a", 1).put("b", 2).map();
        assertEquals(2, mapa.size());
        assertEquals(Integer.valueOf(2), mapa.get("b"));
        // The extra element goes first, giving c, a, b.
        assertEquals(Arrays.asList("c", "a", "b"), CollectionUtils.creaList(Arrays.asList("a", "b"), "c"));
        // The duplicate "x" collapses in the set.
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), CollectionUtils.creaSet("x", "y", "x"));

        // Each element is keyed by the transformer's result, here its length: "uno" maps to 3 and
        // "tres" to 4.
        Map<Integer, String> porLongitud = CollectionUtils.toMap(Arrays.asList("uno", "tres"),
                new HashMap<Integer, String>(), new Transformer<String, Integer>() {
                    public Integer transform(String texto) {
                        return texto.length();
                    }
                });
        assertEquals("tres", porLongitud.get(4));

        String[] defecto = {"d"};
        // With no values the defaults array itself is returned; with values a new array of those
        // values is returned.
        assertSame(defecto, CollectionUtils.valoresPorDefecto(defecto));
        assertArrayEquals(new String[] {"v"}, CollectionUtils.valoresPorDefecto(defecto, "v"));

        List<String> lista = CollectionUtils.creaList("a", "b", "c");
        assertEquals("c", CollectionUtils.get(lista, 2));
        // On an empty list, index 0 gives null, while index 3 on the three-element list throws.
        assertNull(CollectionUtils.get(new ArrayList<String>(), 0));
        try {
            CollectionUtils.get(lista, 3);
            throw new AssertionError();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Index 3 is out of range", e.getMessage());
        }
        assertEquals("b", CollectionUtils.busca("b", lista));
        assertEquals(1, CollectionUtils.indexOf(lista, "b"));
        assertEquals(-1, CollectionUtils.indexOf(lista, "z"));
        // Removing by index 0 returns true and drops "a".
        assertTrue(CollectionUtils.remove(lista, 0));
        assertEquals(Arrays.asList("b", "c"), lista);
        assertEquals(Arrays.asList("c"), CollectionUtils.copiaExcepto(lista, "b"));
        // reinicia empties the list and fills it with the given values.
        CollectionUtils.reinicia(lista, "z");
        assertEquals(Arrays.asList("z"), lista);

        Map<String, Set<String>> conjuntos = new HashMap<String, Set<String>>();
        conjuntos.put("k", new HashSet<String>(Arrays.asList("1")));
        Map<String, Set<String>> clon = CollectionUtils.clona(conjuntos);
        assertEquals(conjuntos, clon);
        // The clone holds new inner sets that are equal to the originals.
        assertNotSame(conjuntos.get("k"), clon.get("k"));
    }

    @Test
    public void controlBucles() {
        // The branch behaves like a stack. esBucle reports a node already on the branch, only the
        // last node may be removed, and removing from an empty branch throws with a message
        // containing "vacía".
        ControlBucles control = new ControlBucles();
        control.añadeNodo("a");
        control.añadeNodo("b");
        assertTrue(control.esBucle("a"));
        assertFalse(control.esBucle("c"));
        try {
            control.eliminaNodo("a");
            throw new AssertionError();
        } catch (IllegalStateException e) {
            // "a" no es el último de la rama
        }
        control.eliminaNodo("b");
        control.eliminaNodo("a");
        assertFalse(control.esBucle("a"));
        try {
            control.eliminaNodo("a");
            throw new AssertionError();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("vacía"));
        }
    }

    @Test
    public void conversiones() {
        // Surrounding spaces are trimmed before parsing, and a blank string gives the supplied
        // default, 7.
        assertEquals(Integer.valueOf(12), ConversionUtil.toInt(" 12 "));
        assertEquals(Integer.valueOf(7), ConversionUtil.toInt("  ", 7));
        // 40000 does not fit in a short and wraps to 40000 − 65536 = −25536.
        assertEquals(Short.valueOf((short) -25536), ConversionUtil.toShort(40000));
        // -2.9f is truncated toward zero, giving -2.
        assertEquals(Integer.valueOf(-2), ConversionUtil.toInt(-2.9f));
        assertEquals("x", ConversionUtil.defaultNulo(null, "x"));
    }

    @Test
    public void mapaAutomatico() {
        HashMapAuto<String, ArrayList<String>> porEjemplo = new HashMapAuto<String, ArrayList<String>>(
                new ArrayList<String>(Arrays.asList("ejemplo")));
        // A missing key yields a new empty ArrayList rather than the example's contents, and it is
        // stored, so the second get returns the same object.
        ArrayList<String> nueva = porEjemplo.get("k");
        assertTrue(nueva.isEmpty());
        assertSame(nueva, porEjemplo.get("k"));

        final int[] creados = {0};
        // The factory runs once for each missing key: "a" gives 1, "b" gives 2, and "a" again
        // returns the stored 1.
        HashMapAuto<String, Integer> porFactoria = new HashMapAuto<String, Integer>(new Factoria<Integer>() {
            public Integer crea() {
                return ++creados[0];
            }
        });
        assertEquals(Integer.valueOf(1), porFactoria.get("a"));
        assertEquals(Integer.valueOf(2), porFactoria.get("b"));
        assertEquals(Integer.valueOf(1), porFactoria.get("a"));
    }

    @Test
    public void leePropiedades() throws Exception {
        File dir = carpeta.getRoot();
        Utils.saveFileText(new File(dir, "conf.properties").getPath(), "clave=valor\n");
        // The properties file is located by a folder and a name. A missing file throws with its
        // name in single quotes.
        assertEquals("valor", FileUtil.leePropiedades(dir.getPath(), "conf.properties").getProperty("clave"));
        try {
            FileUtil.leePropiedades(dir.getPath(), "falta.properties");
            throw new AssertionError();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("'falta.properties'"));
        }
    }

    @Test
    public void hexadecimal() {
        // Each character becomes two hex digits, separated by a space unless another separator is
        // given, as in "0a41".
        assertEquals("41 42", HexUtils.toHex("AB"));
        assertEquals("0a41", HexUtils.toHex(new char[] {'\n', 'A'}, ""));
        assertEquals("\"Ab\" (41 62)", HexUtils.toAsciiHex("Ab"));
    }

    @Test
    public void camposDeLongitudFija() {
        // As the assertions show, the text splits into two-character fields AB, CD and E, the last
        // cut short by the end of the text.
        StringCompuesto compuesto = new StringCompuesto("ABCDE", 2, 3);
        assertEquals("AB", compuesto.get(0));
        assertEquals("CD", compuesto.get(1));
        assertEquals("E", compuesto.get(2));
        compuesto.set(1, (Object) " X ");
        assertEquals("X", compuesto.get(1, true));
        assertEquals("AB X E", compuesto.recompone(true));
        // A field past the end of a short text gives null, or the supplied default.
        assertNull(new StringCompuesto("AB", 2, 3).get(2));
        assertEquals("def", new StringCompuesto("AB", 2, 3).get(2, "def"));
    }

    @Test
    public void xml() {
        // The default constructor writes a UTF-8 XML declaration. Attributes follow the text as
        // name/value pairs. Null text gives a self-closing element, while the escaping covers <, >
        // and & in text and also quotes in attribute values.
        XmlWriter xml = new XmlWriter();
        xml.openElement("raiz", "id", "1");
        xml.addElement("a", "x<y & z>", "k", "v", "k2", "v2");
        xml.addElement("vacio", null);
        xml.addElement("c", null, "t", "a&b \"<\"");
        xml.closeElement("raiz");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><raiz id=\"1\">"
                + "<a k=\"v\" k2=\"v2\">x&lt;y &amp; z&gt;</a><vacio/><c t=\"a&amp;b &quot;&lt;&quot;\"/></raiz>", xml.getXml());
        // With all four constructor arguments null, no declaration is written, and empty text
        // gives an open/close pair instead of a self-closing tag.
        XmlWriter sinCabecera = new XmlWriter(null, null, null, null);
        sinCabecera.addElement("b", "");
        assertEquals("<b></b>", sinCabecera.getXml());
    }
}
