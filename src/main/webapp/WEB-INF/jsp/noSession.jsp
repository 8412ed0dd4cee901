<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><title>InnControl - Sin sesión</title></head>
<body><h1>No hay una sesión iniciada</h1></body>
</html>
