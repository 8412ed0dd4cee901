package com.cynonia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

/**
 * Parte del reemplazo de SQL Server: H2 en modo MSSQLServer hace de base de datos aqui, y este
 * inspector, nombrado en persistence.xml, adapta antes de cada sentencia las pocas formas de T-SQL
 * que H2 no tiene: COUNT(*) entero como en SQL Server, CONVERT con estilo (H2 no lo acepta) y el
 * tipo de TRY_CONVERT, que pasa como texto a la funcion TRY_CONVERT de db/inncpu.sql.
 */
public class H2StatementInspector implements StatementInspector {

    private static final Pattern COUNT = Pattern.compile("(?i)\\bcount\\s*\\(\\s*\\*\\s*\\)");
    private static final Pattern CONVERT = Pattern.compile("(?i)\\b(try_)?convert\\s*\\(\\s*(\\w+)\\s*,");

    @Override
    public String inspect(String sql) {
        String result = COUNT.matcher(sql).replaceAll("cast(count(*) as int)");
        Matcher matcher = CONVERT.matcher(result);
        StringBuilder out = new StringBuilder();
        int from = 0;
        while (matcher.find(from)) {
            // Busca la coma del estilo y el parentesis que cierra la llamada.
            int depth = 0, comma = -1, end = matcher.end();
            for (; end < result.length(); end++) {
                char c = result.charAt(end);
                if (c == '(') depth++;
                else if (c == ')' && depth-- == 0) break;
                else if (c == ',' && depth == 0) comma = end;
            }
            out.append(result, from, matcher.start());
            if (matcher.group(1) != null) {
                out.append("try_convert('").append(matcher.group(2)).append("',").append(result, matcher.end(), end);
            } else {
                out.append(result, matcher.start(), comma > 0 ? comma : end);
            }
            from = end;
        }
        return out.append(result.substring(from)).toString();
    }
}
