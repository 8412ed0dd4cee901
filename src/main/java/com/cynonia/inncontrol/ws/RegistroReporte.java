package com.cynonia.inncontrol.ws;

/**
 * A report line whose fields are fixed at construction. diaPago is set separately; it orders the
 * lines and gives the day of the ARL and EPS expiry, and stays 0 until setDiaPago is called.
 */
public class RegistroReporte {

    private final String tipo;
    private final String nombre; // se usan para imprimir en el reporte
    private final String fechaPago; // se usan para imprimir en el reporte
    private final String periodo; // se usan para imprimir en el reporte

    private int diaPago; //para sorting

    public RegistroReporte(String nombre, String fechaPago, String periodo, String tipo) {
        this.nombre = nombre;
        this.fechaPago = fechaPago;
        this.periodo = periodo;
        this.tipo = tipo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getFechaPago() {
        return fechaPago;
    }

    public String getPeriodo() {
        return periodo;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public String toString() {
        return "RegistroReporte{" + "tipo=" + tipo + ", nombre=" + nombre + ", fechaPago=" + fechaPago + ", periodo=" + periodo + '}';
    }

    public int getDiaPago() {
        return diaPago;
    }

    public void setDiaPago(int diaPago) {
        this.diaPago = diaPago;
    }

}
