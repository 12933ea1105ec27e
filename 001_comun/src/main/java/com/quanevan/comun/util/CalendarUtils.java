package com.quanevan.comun.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Funciones utiles para trabajar con fechas
 *
 *
 */
public abstract class CalendarUtils {

    /**
     * Numero de meses del año
     */
    public static final int MESES_POR_AÑO = 12;

    /** 53 semanas al año: para las comparativas de semanas */
    public static final int SEMANAS_AL_AÑO = 53;

    /** Campos de la fecha que se refieren a la hora */
    public static final Integer[] CAMPOS_HORA =
    {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    /** Campos de la fecha que identifican el dia */
    public static final Integer[] CAMPOS_DIA =
    {Calendar.ERA, Calendar.YEAR, Calendar.DAY_OF_YEAR};


    /**
     * Obtiene el instante justo anterior a la fecha dada (un milisegundo antes)
     * @param fecha Fecha no null de partida
     * @return Date La fecha justo anterior a la dada
     */
    public static Date justoAntes(Date fecha) {
        return DateUtils.addMilliseconds(fecha, -1);
    }

    /**
     * Crea un Calendario con el valor de la fecha dada.
     *
     * @param fecha Fecha a copiar
     * @return Referencia a la nueva fecha
     */
    public static Calendar copia(Date fecha) {

        // Calendar.getInstance uses the default time zone and locale, so the field values depend
        // on both.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        return cal;
    }

    /**
     * Crea un nuevo Calendario copia del dado con el campo indicado incrementado en la cantidad
     * dada. Por ejemplo: Calendar.DATE, 5 incrementa el dia en 5
     *
     * @param original Calendario original
     * @param campo    Campo a incrementar (los posibles estan recogidos en la clase Calendar)
     * @param cantidad Cantidad a incrementar
     * @return Referencia a la nueva fecha
     * @see Calendar
     */
    public static Calendar copia(Calendar original, int campo, int cantidad) {

        // Cloning leaves the caller's calendar untouched. add() normalizes, so adding 40 to DATE
        // on day 25 lands in a later month.
        Calendar cal = (Calendar) original.clone();
        cal.add(campo, cantidad);
        return cal;
    }

    /**
     * Crea una copia del Calendario dado con el que se establece la hora, minutos y segundos
     * indicados
     *
     * @param original Calendario original
     * @param hora     Hora para la nueva fecha devuelta
     * @param minutos  Minutos para la nueva fecha devuelta
     * @param segundos Segundos para la nueva fecha devuelta
     * @return Referencia a la nueva fecha
     */
    public static Calendar copia(Calendar original, int hora, int minutos, int segundos) {

        // The date and the milliseconds are kept from the original. With the default lenient
        // calendar an out-of-range value carries over, e.g. hora 25 becomes 01 of the next day.
        Calendar cal = (Calendar) original.clone();
        cal.set(Calendar.HOUR_OF_DAY, hora);
        cal.set(Calendar.MINUTE, minutos);
        cal.set(Calendar.SECOND, segundos);
        return cal;
    }

    /**
     * Crea una copia de la Fecha dada estableciendo la hora, minutos y segundos indicados
     *
     * @param original Fecha original
     * @param hora     Hora para la nueva fecha devuelta
     * @param minutos  Minutos para la nueva fecha devuelta
     * @param segundos Segundos para la nueva fecha devuelta
     * @return Referencia a la nueva fecha
     */
    public static Calendar copia(Date original, int hora, int minutos, int segundos) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(original);
        return copia(cal, hora, minutos, segundos);
    }


    /**
     * Crea una fecha copia de la fecha dada excepto en lo que a la hora, minuto, segundos se
     * refiere: para esta se usa el valor por defecto de la clase Calendar
     *
     * @param fecha Fecha a copiar
     * @return Referencia a la nueva fecha
     */
    public static Calendar copiaAñoMesDia(Date fecha) {
        // The time fields stay at their cleared defaults, so the result is midnight of that day in
        // the default time zone.
        return copiaCampos(fecha, Calendar.YEAR, Calendar.DAY_OF_YEAR);
    }

    public static Calendar copiaHastaSegundos(Date fecha) {
        return copiaCampos(fecha, Calendar.YEAR, Calendar.DAY_OF_YEAR,
                                  Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
    }

    /**
     * The result starts cleared, so any field not listed keeps the Calendar default. Order matters
     * because Calendar resolves the date from the most recently set fields: YEAR then DAY_OF_YEAR
     * gives that day of that year.
     */
    public static Calendar copiaCampos(Date fechaOrigen, Integer... campos) {

        Calendar calOrigen = Calendar.getInstance();
        calOrigen.setTime(fechaOrigen);
        return copiaCampos(calOrigen, campos);
    }

    /**
     * A null destino gets a new cleared calendar. A given one is modified in place and returned.
     */
    public static Calendar copiaCampos(Calendar origen, Calendar destino, Integer... campos) {

        if (destino == null) {
            destino = Calendar.getInstance();
            destino.clear();
        }

        for (int campo : campos) {
            destino.set(campo, origen.get(campo));
        }

        return destino;
    }

    /**
     * A non-null destino is modified in place; a null one gives a new date from a cleared calendar.
     */
    public static Date copiaCampos(Date origen, Date destino, Integer... campos) {

        Calendar origenCal = Calendar.getInstance();
        origenCal.setTime(origen);
        Calendar destinoCal = Calendar.getInstance();

        if (destino == null) {
            destinoCal.clear();
        } else {
            destinoCal.setTime(destino);
        }

        for (int campo : campos) {
            destinoCal.set(campo, origenCal.get(campo));
        }

        if (destino != null) {
            destino.setTime(destinoCal.getTimeInMillis());
        }

        return destino != null ? destino : destinoCal.getTime();
    }

    public static Calendar copiaCampos(Calendar calendarOrigen, Integer... campos) {

        Calendar calendarDestino = Calendar.getInstance();
        calendarDestino.clear();

        for (int campo : campos) {
            calendarDestino.set(campo, calendarOrigen.get(campo));
        }

        return calendarDestino;
    }


    /**
     * Crea un nuevo Date copia del Calendario dado con el campo indicado incrementado en la
     * cantidad dada. Por ejemplo: Calendar.DATE, 5 incrementa el dia en 5
     *
     * @param original Calendario original
     * @param campo    Campo a incrementar (los posibles estan recogidos en la clase Calendar)
     * @param cantidad Cantidad a incrementar
     * @return Referencia a la nueva fecha
     * @see Calendar
     */
    public static Date date(Calendar original, int campo, int cantidad) {
        return copia(original, campo, cantidad).getTime();
    }

    public static Date sumaDias(Calendar fecha, int cantidad) {
        return date(fecha, Calendar.DATE, cantidad);
    }

    /**
     * Offsets are applied to the current instant, and each add carries into higher fields. With
     * dias 0 and horas -2 at 01:00, the result is 23:00 of the previous day.
     */
    public static Calendar calendarRelativo(int dias, int horas, int minutos, int segundos) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        calendar.add(Calendar.HOUR_OF_DAY, horas);
        calendar.add(Calendar.MINUTE, minutos);
        calendar.add(Calendar.SECOND, segundos);
        return calendar;
    }

    public static Date dateRelativo(int dias, int horas, int minutos, int segundos) {

        return calendarRelativo(dias, horas, minutos, segundos).getTime();
    }

    /**
     * Subtracts field values, not elapsed time. For YEAR, the last day of one year and the first
     * day of the next differ by 1.
     */
    public static int diferencia(Calendar fecha1, Calendar fecha2, int campo) {

        return fecha1.get(campo) - fecha2.get(campo);

    }

    /**
     * Across years every year counts as 53 weeks. Initial week 50 and final week 3 of the next
     * year give 0*53 + 3 + (53 - 50) = 6. Within one year the result is negative when fechaFinal
     * falls in an earlier week.
     */
    public static int semanasDiferencia(Calendar fechaInicial, Calendar fechaFinal) {

        int diferenciaAños = diferencia(fechaFinal, fechaInicial, Calendar.YEAR);

        int semanasDiferencia;
        if (diferenciaAños == 0) {
            semanasDiferencia = diferencia(fechaFinal, fechaInicial, Calendar.WEEK_OF_YEAR);
        } else {

            int semanaFechaFinal = fechaFinal.get(Calendar.WEEK_OF_YEAR);

            // Los primeros dias de enero pueden pertenecer a la ultima semana del año anterior
            if (fechaFinal.get(Calendar.WEEK_OF_YEAR) > 5 && fechaFinal.get(Calendar.MONTH) == Calendar.JANUARY ) {
                // Such an early-January day reports a high week number. Treating it as week 0
                // stops almost a whole extra year from being counted.
                semanaFechaFinal = 0;
            }

            semanasDiferencia = (diferenciaAños - 1) * SEMANAS_AL_AÑO +
                                semanaFechaFinal +
                                (SEMANAS_AL_AÑO - fechaInicial.get(Calendar.WEEK_OF_YEAR));
        }

        return semanasDiferencia;
    }
}
