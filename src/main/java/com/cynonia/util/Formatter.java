package com.cynonia.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formatos de presentación de horas y valores.
 */
public class Formatter {

    // "0930" -> "09:30"; null o una cadena que no tenga 4 caracteres se devuelve sin cambios
    public static String hour_HHmm(String hora) {
        if (hora == null || hora.length() != 4) {
            return hora;
        }
        return hora.substring(0, 2) + ":" + hora.substring(2, 4);
    }

    // 1234567 -> "1.234.567", el formato de los valores de recaudo
    public static String longToString(long valor) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,##0", symbols).format(valor);
    }
}
