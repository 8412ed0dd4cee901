<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><title>InnControl</title></head>
<body><h1>Configuración guardada</h1></body>
</html>
