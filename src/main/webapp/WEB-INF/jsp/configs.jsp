<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><title>InnControl - Configuración inicial</title></head>
<body>
<h1>Configuración inicial</h1>
<%-- Cada casilla va antes de su valor "off": marcada se envía "on" primero. --%>
<form method="post" action="<%= request.getContextPath() %>/initConfig/saveConfigs.do">
    <label><input type="checkbox" name="credenciales" value="on"> Imprimir credenciales</label>
    <input type="hidden" name="credenciales" value="off"><br>
    <label><input type="checkbox" name="antpass" value="on"> Antipassback de visitas</label>
    <input type="hidden" name="antpass" value="off"><br>
    <label><input type="checkbox" name="upkey" value="on"> Actualizar llave</label>
    <input type="hidden" name="upkey" value="off"><br>
    <input type="submit" value="Guardar">
</form>
</body>
</html>
