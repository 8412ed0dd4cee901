package com.cynonia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Operaciones sobre fechas guardadas como cadenas yyyyMMdd.
 */
public class DateOperations {

    // Día de la semana de una fecha yyyyMMdd, con la numeración de Calendar (domingo = 1 ... sábado = 7)
    public static int getDayOfWeek(String fecha) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(fecha));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // Fecha de hoy como yyyyMMdd
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
