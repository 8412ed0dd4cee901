<%@page contentType="text/html" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><title>InnControl - Error</title></head>
<body><h1>Ha ocurrido un error</h1></body>
</html>
