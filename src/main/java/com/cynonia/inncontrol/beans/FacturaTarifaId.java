/*
 * Embeddable composite key made of an invoice id and a tariff id, mapped to fac_id and tar_id. It
 * has a no-argument constructor for JPA and a two-argument one for building lookup keys. Equality
 * and hashing cover both fields, so keys built separately from the same pair compare equal.
 */
package com.cynonia.inncontrol.beans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class FacturaTarifaId implements Serializable {

    @Column(name = "fac_id")
    private Integer facturaId;
    @Column(name = "tar_id")
    private Integer tarifaId;

    public FacturaTarifaId() {
    }

    public FacturaTarifaId(Integer facturaId, Integer tarifaId) {
        this.facturaId = facturaId;
        this.tarifaId = tarifaId;
    }

    @Override
    public String toString() {
        return "FacturaTarifaId{" + "facturaId=" + facturaId + ", tarifaId=" + tarifaId + '}';
    }

    @Override
    public int hashCode() {
        // The hash is seeded with 5 and uses multiplier 47; for example, facturaId 10 and tarifaId
        // 3 give (5*47+10)*47+3 = 11518, and a null field adds 0.
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.facturaId);
        hash = 47 * hash + Objects.hashCode(this.tarifaId);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class is compared instead of using instanceof, so an instance of a subclass
        // never equals a plain key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FacturaTarifaId other = (FacturaTarifaId) obj;
        if (!Objects.equals(this.facturaId, other.facturaId)) {
            return false;
        }
        if (!Objects.equals(this.tarifaId, other.tarifaId)) {
            return false;
        }
        return true;
    }

    public Integer getTarifaId() {
        return tarifaId;
    }

    public void setTarifaId(Integer tarifaId) {
        this.tarifaId = tarifaId;
    }

    public Integer getFacturaId() {
        return facturaId;
    }

    public void setFacturaId(Integer facturaId) {
        this.facturaId = facturaId;
    }

}
