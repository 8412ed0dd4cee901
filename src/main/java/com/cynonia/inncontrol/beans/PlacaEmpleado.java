/*
 * Maps the "placa_empleado" join table, which links an Empleado to a Placa under a composite key
 * PlacaEmpleadoId. @MapsId makes the two relations supply the key's empleadoId and placa parts.
 * Named queries find the links by plate, by employee, or by plate limited to employees whose
 * estado is '1'.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="placa_empleado")
@NamedQueries({
    // findByPlaca and findByEmpleado fetch the Placa eagerly, and findByEmpleadoActivo navigates
    // into the Empleado to test estado = '1'.
    @NamedQuery(name = "PlacaEmpleado.findByPlaca", query = "SELECT pe FROM PlacaEmpleado pe JOIN FETCH pe.placa p WHERE p.placa = :placa")
    , @NamedQuery(name = "PlacaEmpleado.findByEmpleado", query = "SELECT p FROM PlacaEmpleado p JOIN FETCH p.placa WHERE p.id.empleadoId = :id")
    , @NamedQuery(name = "PlacaEmpleado.findByEmpleadoActivo", query = "SELECT p FROM PlacaEmpleado p WHERE p.id.placa = :placa AND p.empleado.estado = '1'")
    , @NamedQuery(name = "PlacaEmpleado.countByPlaca",query="SELECT COUNT(p) FROM PlacaEmpleado p WHERE p.id.placa=:placa")
})
public class PlacaEmpleado implements Serializable {

    @EmbeddedId
    private PlacaEmpleadoId id;
    
    // @MapsId shares the per_id_empleado column between this relation and the key's empleadoId, so
    // setting the Empleado fills that part of the key.
    @JoinColumn(name = "per_id_empleado")
    @ManyToOne(fetch=FetchType.LAZY)
    @MapsId("empleadoId")
    private Empleado empleado;
    
    @JoinColumn(name = "placa")
    @ManyToOne(fetch=FetchType.LAZY)
    @MapsId("placa")
    private Placa placa;

    @Override
    public String toString() {
        return "PlacaEmpleado{" + "id=" + id + '}';
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the id-based equals even when the id is assigned
        // after the object is in a hash set; every instance falls in one bucket.
        return 7;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PlacaEmpleado other = (PlacaEmpleado) obj;
        // Objects.equals makes two links with null ids equal.
        return Objects.equals(this.id, other.id);
    }

    /**
     * @return the id
     */
    public PlacaEmpleadoId getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(PlacaEmpleadoId id) {
        this.id = id;
    }

    /**
     * @return the empleado
     */
    public Empleado getEmpleado() {
        return empleado;
    }

    /**
     * @param empleado the empleado to set
     */
    public void setEmpleado(Empleado empleado) {
        this.empleado = empleado;
    }

    /**
     * @return the placa
     */
    public Placa getPlaca() {
        return placa;
    }

    /**
     * @param placa the placa to set
     */
    public void setPlaca(Placa placa) {
        this.placa = placa;
    }
    
}
