package com.cynonia.util;

import com.cynonia.inncontrol.beans.Estacion;
import com.cynonia.inncontrol.beans.Factura;
import com.cynonia.inncontrol.beans.ItemFactura;
import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.Referencia;
import com.cynonia.inncontrol.beans.Sesion;
import com.cynonia.inncontrol.beans.Ticket;
import com.cynonia.util.config.InitConfig;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodePDF417;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecaudoPrinter {
    
    static class Imp implements Comparable<Imp> {
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 89 * hash + Objects.hashCode(this.nombre);
            hash = 89 * hash + this.valor;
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Imp other = (Imp) obj;
            if (this.valor != other.valor) {
                return false;
            }
            if (!Objects.equals(this.nombre, other.nombre)) {
                return false;
            }
            return true;
        }        

        public Imp(String nombre, int valor) {
            this.nombre = nombre;
            this.valor = valor;
        }
        
        private String nombre;
        private int valor;

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public int getValor() {
            return valor;
        }

        public void setValor(int valor) {
            this.valor = valor;
        }

        @Override
        public int compareTo(RecaudoPrinter.Imp o) {
            // A tax name with two rates gives two groups, as equals has it.
            int res = this.getNombre().compareTo(o.getNombre());
            return res != 0 ? res : Integer.compare(this.valor, o.valor);
        }
    }
    
    private static float getConvertCmsToPoints(float cm) {

        return cm * 28.452755f;
    }
    
    private static void defaultsTable(PdfPTable table) {

        table.setWidthPercentage(100f);
        table.setSpacingAfter(0f);
        table.setSpacingBefore(0f);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.getDefaultCell().setPadding(0f);
    }
    
    private static PdfPCell commonCell() {

        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPadding(0f);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        
        return cell;
    }
    
    private static PdfPCell commonCell(String value, float fontSize, int alignment) {
        
        PdfPCell cell = commonCell();
        Paragraph paragraph = new Paragraph(value, FontFactory.getFont("courier", fontSize, Font.NORMAL));
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(alignment);
        
        return cell;
    }
    
    private static PdfPCell commonCellBold(String value, float fontSize, int alignment) {
        
        PdfPCell cell = commonCell();
        Paragraph paragraph = new Paragraph(value, FontFactory.getFont("courier", fontSize, Font.BOLD));
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(alignment);
        
        return cell;
    }
    
    private static PdfPCell mainCell(float margin) {

        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingLeft(margin);
        cell.setPaddingRight(margin);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5f);
        cell.setBorderWidth(.5f);
        
        return cell;
    }
    
    public static PdfPTable getTableFactura(EntityManager em, Factura factura, MessageResources resources) throws Exception {
        boolean isElectronic = InitConfig.hasSystemConfig("REC_FACELECTRONIC");
        Query query = em.createNamedQuery("Parametro.findByNombre");
        Parametro titulo = (Parametro) query.setParameter("nombre", "organization").getSingleResult();
        Parametro nit = (Parametro) query.setParameter("nombre", "org_identity").getSingleResult();
        Parametro address = (Parametro) query.setParameter("nombre", "org_address").getSingleResult();
        Parametro posFactura = (Parametro) query.setParameter("nombre", "INFO_FACTURA").getSingleResult();
        
        PdfPTable table = new PdfPTable(1);
        defaultsTable(table);
        
        Sesion session = factura.getSesion();
        Estacion estacionFactura = session.getEstacion();
        Paragraph paragraph = new Paragraph(titulo.getValor(), FontFactory.getFont("courier", 7.5f, Font.NORMAL));
        float margin = getConvertCmsToPoints(.2f);
        PdfPCell cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPaddingTop(margin);
        cell.setPaddingBottom(0);
        cell.setPhrase(paragraph);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
        paragraph = new Paragraph(address.getValor(), FontFactory.getFont("courier", 7.5f, Font.NORMAL));
        cell.setPaddingTop(0);
        cell.setPhrase(paragraph);
        table.addCell(cell);
        paragraph = new Paragraph("NIT: " + nit.getValor(), FontFactory.getFont("courier", 7.5f, Font.NORMAL));
        cell.setPhrase(paragraph);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingBottom(5f);
        cell.setBorderWidth(.5f);
        table.addCell(cell);
        cell.setPhrase(null);
        cell.setPaddingTop(5f);
        
        PdfPTable tableA = new PdfPTable(2);
        defaultsTable(tableA);
        
        tableA.setWidths(new float[]{34f, 66f});
        
        PdfPCell auxCell = commonCell("Estación", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        auxCell = commonCell(estacionFactura.getNombre(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        
        if (!factura.isRemision()) {
            if(!isElectronic) {
                auxCell = commonCell("Factura No.", 7.5f, Element.ALIGN_JUSTIFIED);
                tableA.addCell(auxCell);
                auxCell = commonCell(factura.getPrefijo() + " " + factura.getNumero(), 7.5f, Element.ALIGN_JUSTIFIED);
                tableA.addCell(auxCell);
            } else {
                auxCell = commonCell("Comprobante de pago", 7.5f, Element.ALIGN_JUSTIFIED);
                auxCell.setColspan(2);
                tableA.addCell(auxCell);
                auxCell.setColspan(1);
            }
        } else {
            auxCell = commonCell("Remisión", 7.5f, Element.ALIGN_JUSTIFIED);            
            tableA.addCell(auxCell);
            auxCell = commonCell(factura.getNumero(), 7.5f, Element.ALIGN_JUSTIFIED);
            tableA.addCell(auxCell);
        }
        
        auxCell = commonCell("Fecha", 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        auxCell = commonCell(format.format(factura.getFecha()), 7.5f, Element.ALIGN_JUSTIFIED);
        tableA.addCell(auxCell);
        
        cell.addElement(tableA);
        table.addCell(cell);
        cell = mainCell(margin);
        
        cell.setPaddingTop(5f);
        
        PdfPTable tableB = new PdfPTable(2);
        defaultsTable(tableB);
        
        tableB.setWidths(new float[]{38f, 62f});
        
        auxCell = commonCell("Concepto", 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        auxCell = commonCell(factura.getConcepto(), 7.5f, Element.ALIGN_JUSTIFIED);
        tableB.addCell(auxCell);
        
        if(factura.getCliente() != null && !factura.getCliente().equals("")) {
            String empresa = factura.getCliente();
            auxCell = commonCell("Cliente", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(empresa, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            String nitCliente = factura.getClienteDoc()!=null ? factura.getClienteDoc() : "";
            auxCell = commonCell("NIT", 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
            auxCell = commonCell(nitCliente, 7.5f, Element.ALIGN_JUSTIFIED);
            tableB.addCell(auxCell);
        }
        
        cell.addElement(tableB);
        table.addCell(cell);
        cell = mainCell(margin);
        cell.setPaddingBottom(5f);
        
        PdfPTable tableC = new PdfPTable(3);
        defaultsTable(tableC);
        
        tableC.setWidths(new float[]{40f, 25f, 25f});
        
        auxCell = commonCell("ITEMS", 6.5f, Element.ALIGN_CENTER);
        auxCell.setColspan(3);
        tableC.addCell(auxCell);
        
        auxCell = commonCell("Ítem", 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setPadding(2.5f);
        tableC.addCell(auxCell);
        auxCell = commonCell("Val*Cant ", 6.5f, Element.ALIGN_CENTER);
        auxCell.setPadding(2.5f);
        tableC.addCell(auxCell);
        auxCell = commonCell("Total", 6.5f, Element.ALIGN_CENTER);
        auxCell.setPadding(2.5f);
        tableC.addCell(auxCell);
        long bruto = 0L;
        Map<Imp, ArrayList<PdfPCell>> impuestos = new TreeMap<>();
        Map<Imp, Long> totales = new TreeMap<>();
        Map<Imp, Long> valoresImpuestos = new TreeMap<>();
        ArrayList<ItemFactura> items = new ArrayList<>(factura.getItemFacturaCollection());
        for(ItemFactura item : items) {
            String impuesto = item.getImpuesto();
            int valorImpuesto = Integer.valueOf(item.getValorImpuesto());
            Imp imp = new Imp(impuesto, valorImpuesto);
            if(!impuestos.containsKey(imp)) {                
                impuestos.put(imp, new ArrayList<>());
                totales.put(imp, 0L);
                valoresImpuestos.put(imp, 0L);
            }
            
            long val = Long.valueOf(item.getValor().replace(".", ""));
            long desc = item.getDescuento() != null ? Long.valueOf(item.getDescuento().replace(".", "")) : 0L;
            
            double aux = valorImpuesto / (100.0 + valorImpuesto);
            long valImp = Math.round(aux * val);
            long valImpDesc = Math.round(aux * desc);
            long realVal = val - valImp;
            long realDesc = desc - valImpDesc;
            
            int q = item.getCantidad();
            long subTotal = (realVal - realDesc) * q;
            subTotal = subTotal < 0 ? 0 : subTotal;
            long impV = (valImp - valImpDesc) * q;
            impV = impV < 0 ? 0 : impV;
            
            long total = totales.get(imp) + subTotal;
            totales.replace(imp, total);
            bruto += subTotal;
            
            impV += valoresImpuestos.get(imp);
            valoresImpuestos.replace(imp, impV);
            ArrayList<PdfPCell> cellList = impuestos.get(imp);
            auxCell = commonCell(item.getNombre(), 5f, Element.ALIGN_LEFT);
            if(item.getDescuento() == null) {
                auxCell.setPaddingBottom(2.5f);
            }
            cellList.add(auxCell);
            auxCell = commonCell("$" + Formatter.longToString(realVal) + "*" + item.getCantidad(), 6f, Element.ALIGN_RIGHT);
            if(item.getDescuento() == null) {
                auxCell.setPaddingBottom(2.5f);
            }
            cellList.add(auxCell);
            auxCell = commonCell("$" + Formatter.longToString(subTotal), 6f, Element.ALIGN_RIGHT);
            if(item.getDescuento() != null) {
                cellList.add(auxCell);
                auxCell = commonCell("Descuento " + item.getDescuentoDesc(), 4.5f, Element.ALIGN_LEFT);
                auxCell.setPaddingBottom(2.5f);
                cellList.add(auxCell);
                auxCell = commonCell("- $" + Formatter.longToString(realDesc) + "*" + item.getCantidad(), 6f, Element.ALIGN_RIGHT);
                auxCell.setPaddingBottom(2.5f);
                cellList.add(auxCell);
                auxCell = commonCell(" ", 5f, Element.ALIGN_RIGHT);
                auxCell.setPaddingBottom(2.5f);
            } else {
                auxCell.setPaddingBottom(2.5f);
            }
            cellList.add(auxCell);
            impuestos.replace(imp, cellList);
        }
        
        for(Map.Entry<Imp, Long> entry : totales.entrySet()) {
            Imp key = entry.getKey();
            auxCell = commonCell(key.getNombre(), 6f, Element.ALIGN_JUSTIFIED);
            auxCell.setColspan(2);
            auxCell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
            auxCell.setBorderWidth(.5f);
            auxCell.setPaddingBottom(2.5f);
            tableC.addCell(auxCell);
            auxCell = commonCellBold("", 6f, Element.ALIGN_RIGHT);
            auxCell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
            auxCell.setBorderWidth(.5f);
            auxCell.setPaddingBottom(2.5f);
            tableC.addCell(auxCell);
            for(PdfPCell cl : impuestos.get(key)) {
                tableC.addCell(cl);
            }
        }
        
        auxCell = commonCell("Total bruto", 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        auxCell.setBorderWidthTop(.5f);
        tableC.addCell(auxCell);
        auxCell = commonCellBold("$" + Formatter.longToString(bruto), 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setBorderWidthTop(.5f);
        tableC.addCell(auxCell);
        
        for(Map.Entry<Imp, Long> entry : valoresImpuestos.entrySet()) {
            Imp key = entry.getKey();
            long total = entry.getValue();
            PdfPCell cl = commonCell(key.getNombre() + " " + Integer.toString(key.getValor()) + "%", 6.5f, Element.ALIGN_JUSTIFIED);
            cl.setColspan(2);
            tableC.addCell(cl);
            cl = commonCellBold("$" + Formatter.longToString(total), 6.5f, Element.ALIGN_JUSTIFIED);
            tableC.addCell(cl);
        }
        
        long efectivo = Long.valueOf(factura.getEfectivo().replace(".", ""));
        long cambio = efectivo - Long.valueOf(factura.getValor().replace(".", ""));
        
        auxCell = commonCell("Total a pagar", 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCellBold("$" + factura.getValor(), 6.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        Referencia medio = null;
        if(factura.getMedio() != null) {
            medio = em.find(Referencia.class, factura.getMedio());
        }
        auxCell = commonCell(medio != null ? medio.getNombre() : "Efectivo", 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCellBold("$" + factura.getEfectivo(), 6.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        auxCell = commonCell("Cambio", 6.5f, Element.ALIGN_JUSTIFIED);
        auxCell.setColspan(2);
        tableC.addCell(auxCell);
        auxCell = commonCellBold("$" + Formatter.longToString(cambio), 6.5f, Element.ALIGN_JUSTIFIED);
        tableC.addCell(auxCell);
        
        cell.addElement(tableC);       
        table.addCell(cell);
        
        String msnAddon = posFactura.getValor().replace("\\n", "\n").replace("\\t", "\t");
        String resolution = factura.getResolucion().replace("\\n", "\n").replace("\\t", "\t");
        
        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPaddingTop(5f);
        cell.setPaddingBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        if (!factura.isRemision() && !isElectronic) {
            paragraph = new Paragraph("Resolución DIAN: " + resolution, FontFactory.getFont("courier", 7f, Font.NORMAL));
            cell.setPhrase(paragraph);
            table.addCell(cell);            
        }
        paragraph = new Paragraph(msnAddon, FontFactory.getFont("courier", 7f, Font.NORMAL));
        cell.setPhrase(paragraph);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingTop(5f);
        cell.setPaddingBottom(5f);
        cell.setBorderWidth(.5f);
        table.addCell(cell);
        
        String user = factura.getUsuario();
        if(user.length() > 30) {
            user = user.substring(0, 30);
        }
        
        cell = mainCell(margin);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setBorderWidth(0f);
        cell.setPaddingTop(0f);
        cell.setPaddingBottom(0f);
        cell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");        
        paragraph = new Paragraph("Cajero: " + user + " " + format.format(factura.getFecha()), FontFactory.getFont("courier", 7, Font.NORMAL));
        cell.setPhrase(paragraph);
        table.addCell(cell);
        cell.setPhrase(new Paragraph(resources.getMessage("general.label.sigla") + " V" + resources.getMessage("version.versionNro"), FontFactory.getFont("courier", 6f, Font.NORMAL)));
        cell.setColspan(2);
        table.addCell(cell);
        cell.setPhrase(new Paragraph("Todos los derechos reservados " + resources.getMessage("message.companyNew"), FontFactory.getFont("courier", 6f, Font.NORMAL)));
        table.addCell(cell);
        
        return table;
    }
    
    public static ByteArrayOutputStream getFacturaFile(Factura factura, EntityManager em, MessageResources resources) throws Exception {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, baos);
        document.setPageSize(new Rectangle(getConvertCmsToPoints(7.2f), getConvertCmsToPoints(15)));
        document.setMargins(0, 0, 0, 0);
        document.open();        
        document.add(getTableFactura(em, factura, resources));
        document.close();
        return baos;
    }
    
    public static ByteArrayOutputStream getPurchaseFile(EntityManager em, Factura factura, ArrayList<Ticket> tickets, byte[] logo, MessageResources resources) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, baos);
        Rectangle paginaFactura = new Rectangle(getConvertCmsToPoints(7.2f), getConvertCmsToPoints(15));
        Rectangle paginaTiquete = new Rectangle(getConvertCmsToPoints(7.2f), getConvertCmsToPoints(5.4f));
        document.open();
        if (!factura.isRemision()) {
            document.setPageSize(paginaFactura);
            document.setMargins(0, 0, 0, 0);
            document.newPage();
            document.add(getTableFactura(em, factura, resources));
        }
        document.setPageSize(paginaTiquete);
        document.setMargins(0, 0, 10, 0);

        for (int i = 0; i < tickets.size(); i++) {
            Ticket ticket = tickets.get(i);
            if (ticket.getUID() == null) {
                document.newPage();
                ItemFactura item = ticket.getItemFactura();
                String[] info = item.getNombre().split("\\;");
                String ser = info[0].trim();
                document.add(getTicket(i + 1, ticket, ser, logo, factura));                
            }
        }

        document.close();

        return baos;
    }
    
    public static PdfPTable getTicket(int nro, Ticket ticket, String servicio, byte[] logo, Factura factura) throws Exception {
        PdfPTable main = new PdfPTable(2);
        main.setWidthPercentage(85f);
        main.setWidths(new float[]{25f, 75f});
        main.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        main.getDefaultCell().setPadding(0f);
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setColspan(2);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPhrase(new Paragraph("TIQUETE DE INGRESO #" + Integer.toString(nro), FontFactory.getFont("courier", 7, Font.BOLD)));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        main.addCell(cell);
        Image logoImage = Image.getInstance(logo);
        logoImage.scaleAbsoluteWidth(getConvertCmsToPoints(4.5f));
        logoImage.setAlignment(Element.ALIGN_CENTER);
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingBottom(3f);
        cell.setPaddingTop(3f);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setColspan(2);
        cell.addElement(logoImage);
        main.addCell(cell);
        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingBottom(2f);
        cell.setBorder(PdfPCell.NO_BORDER);
        
        cell.setPhrase(new Paragraph("Servicio", FontFactory.getFont("courier", 6, Font.BOLD)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(servicio, FontFactory.getFont("courier", 6, Font.NORMAL)));
        main.addCell(cell);
        
        PdfPTable ta = new PdfPTable(4);
        ta.setWidthPercentage(100);
        ta.setWidths(new float[]{20f, 30f, 20f, 30f});        
        ta.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        ta.getDefaultCell().setPadding(nro);
        
        if (! "0".equals(factura.getNumero())) {
            cell.setPhrase(new Paragraph(factura.isRemision() ? "Nro Rem" : "Nro Fact", FontFactory.getFont("courier", 5.5f, Font.BOLD)));
            ta.addCell(cell);
            cell.setPhrase(new Paragraph(factura.getNumero(), FontFactory.getFont("courier", 5.5f, Font.NORMAL)));
            ta.addCell(cell);
        }
        
        cell.setPhrase(new Paragraph("Cantidad", FontFactory.getFont("courier", 5.5f, Font.BOLD)));
        ta.addCell(cell);
        cell.setPhrase(new Paragraph(ticket.getCantidad().toString(), FontFactory.getFont("courier", 5.5f, Font.NORMAL)));
        ta.addCell(cell);
        
        cell.setPhrase(new Paragraph("Cliente", FontFactory.getFont("courier", 5.5f, Font.BOLD)));
        ta.addCell(cell);
        cell.setPhrase(new Paragraph(factura.getClienteDoc(), FontFactory.getFont("courier", 5.5f, Font.NORMAL)));
        ta.addCell(cell);
        
        cell.setPhrase(new Paragraph("Caduca", FontFactory.getFont("courier", 5.5f, Font.BOLD)));
        ta.addCell(cell);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        cell.setPhrase(new Paragraph(format.format(ticket.getCaducidad()), FontFactory.getFont("courier", 5.5f, Font.NORMAL)));
        ta.addCell(cell);
        ta.completeRow();
        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingBottom(2f);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setColspan(2);
        cell.addElement(ta);
        main.addCell(cell);
        
        format = new SimpleDateFormat("yyyyMMdd");
        
        // Barcode payload: ticket id, service code and date, tab-separated between ENQ markers
        String code = "\u0005";
        code += String.format("%010d", ticket.getId()) + "\t";
        code += ticket.getCodigoServicio() + "\t";
        code += format.format(ticket.getFecha()) + "\u0005";
        
        BarcodePDF417 pdf417 = new BarcodePDF417();
        pdf417.setText(code);
        
        Image img = pdf417.getImage();
        img.setAlignment(Element.ALIGN_CENTER);

        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingTop(10f);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setColspan(2);
        cell.addElement(img);
        main.addCell(cell);
        return main;
    }
    
    public static ByteArrayOutputStream getSesionBaos(Sesion sesion, EntityManager em, MessageResources resources) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, baos);
        document.setPageSize(new Rectangle(getConvertCmsToPoints(7.2f), getConvertCmsToPoints(14)));
        document.setMargins(0, 0, 10, 0);
        document.open();
        
        Query query = em.createNamedQuery("Parametro.findByNombre");
        query.setParameter("nombre", "organization");
        Parametro org = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_identity");
        Parametro nit = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_address");
        Parametro address = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_telefono");
        Parametro telefono = (Parametro) query.getSingleResult();
        
        PdfPTable main = new PdfPTable(2);
        main.setWidthPercentage(85f);
        main.setWidths(new float[]{30f, 60f});
        main.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        main.getDefaultCell().setPadding(0f);
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        
        cell.setPhrase(new Paragraph("RAZÓN SOCIAL", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(org.getValor().toUpperCase(), FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("NIT", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(nit.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("DIRECCIÓN", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(address.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("TELÉFONO", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(telefono.getValor(), FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        cell.setPaddingBottom(5);
        main.addCell(cell);
        
        cell.setPaddingBottom(0);
        cell.setColspan(2);
        cell.setPhrase(new Paragraph("CIERRE DE CAJA", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        main.addCell(cell);
        
        Estacion estacion = sesion.getEstacion();
        
        cell.setColspan(1);
        cell.setPaddingBottom(1.5f);
        cell.setPhrase(new Paragraph("Estación", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(estacion.getNombre(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Resolución DIAN", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(sesion.getResolucion(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        cell.setPhrase(new Paragraph("Hora Inicio", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(format.format(sesion.getFechaInicio()), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Hora Fin", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(sesion.getFechaFin() != null ? format.format(sesion.getFechaFin()) : "", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        query = em.createNamedQuery("Sesion.getMinAndMaxFactura").setParameter(1, sesion.getId());
        List minAndMax = query.getResultList();
        Object[] objMiMa = (Object[])minAndMax.get(0);
        Object min = objMiMa[0];
        Object max = objMiMa[1];
        
        query = em.createNamedQuery("Sesion.getCounters").setParameter(1, sesion.getId());
        List contadores = query.getResultList();
        Object[] objCount = (Object[])contadores.get(0);
        Object cantidad = objCount[0];
        Object nulas = objCount[2];
        
        cell.setPhrase(new Paragraph("Factura Inicial", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(min != null ? min.toString() : "0", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Factura Final", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(max != null ? max.toString() : "0", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
              
        cell.setPhrase(new Paragraph("Caja Inicial", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph("$" + sesion.getBase(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Caja Final", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph("$" + sesion.getCaja(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        long saldo = sesion.getCajaOut() != null ? Long.valueOf(sesion.getCajaOut().replace(".", "")) : 0L;
        saldo -= Long.valueOf(sesion.getCaja().replace(".", ""));
        query = em.createNamedQuery("Sesion.findRecaudoByMedio").setParameter(1, sesion.getId());
        List mediosPago = query.getResultList();
        
        for(Object object : mediosPago) {
            Object[] datos = (Object[]) object;
            cell.setPhrase(new Paragraph(datos[0] != null ? datos[0].toString() : "", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
            main.addCell(cell);
            long valorMedio = Long.valueOf(datos[1].toString());
            if(datos[0] != null && !"EFECTIVO".equals(datos[0].toString().toUpperCase())) {
                saldo += valorMedio;                      
            }
            cell.setPhrase(new Paragraph("$" + Formatter.longToString(valorMedio), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
            main.addCell(cell);
        }
        
        cell.setPhrase(new Paragraph("Cierre Usuario", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(sesion.getCajaOut() != null ? "$" + sesion.getCajaOut() : "$0", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Saldo", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph("$" + Formatter.longToString(saldo), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("CANTIDADES", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
        cell.setColspan(2);
        cell.setPaddingBottom(0f);
        cell.setPaddingTop(5f);
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph("Facturas", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        cell.setPaddingTop(0f);
        cell.setColspan(1);
        main.addCell(cell);
        cell.setPhrase(new Paragraph(cantidad != null ? cantidad.toString() : "0", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
                
        cell.setPhrase(new Paragraph("Anuladas", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(nulas != null ? nulas.toString() : "0", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        query = em.createNamedQuery("Sesion.findTarifas").setParameter(1, sesion.getId());
        List tarifas = query.getResultList();
        if(!tarifas.isEmpty()) {
            cell.setColspan(2);
            cell.setPaddingTop(5f);
            cell.setPhrase(new Paragraph("TARIFAS", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
            main.addCell(cell);
            
            cell.setColspan(1);
            cell.setPaddingTop(0f);
            cell.setPhrase(new Paragraph("Cantidad", FontFactory.getFont("courier", 6f, Font.NORMAL)));
            main.addCell(cell);
            cell.setPhrase(new Paragraph("Descripción", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
            main.addCell(cell);
            
            for(Object object : tarifas) {
                Object[] datos = (Object[]) object;
                cell.setPhrase(new Paragraph(datos[1].toString(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
                main.addCell(cell);
                cell.setPhrase(new Paragraph(datos[0].toString(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
                main.addCell(cell);
            }
        }
        
        query = em.createNamedQuery("Sesion.findDescuentos").setParameter(1, sesion.getId());
        List descuentos = query.getResultList();
        if(!descuentos.isEmpty()) {
            cell.setColspan(2);
            cell.setPaddingTop(5f);
            cell.setPhrase(new Paragraph("DESCUENTOS", FontFactory.getFont("courier", 7.5f, Font.BOLD)));
            main.addCell(cell);
            
            cell.setColspan(1);
            cell.setPaddingTop(0f);
            cell.setPhrase(new Paragraph("Descripción", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
            main.addCell(cell);
            cell.setPhrase(new Paragraph("Cantidad", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
            main.addCell(cell);
            
            for(Object object : descuentos) {
                Object[] datos = (Object[]) object;
                cell.setPhrase(new Paragraph(datos[1].toString(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
                main.addCell(cell);
                cell.setPhrase(new Paragraph(datos[0].toString(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
                main.addCell(cell);
            }
        }
        
        cell.setPaddingTop(5f); 
        cell.setPhrase(new Paragraph("CAJERO", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph(sesion.getUsuario().toUpperCase(), FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPaddingTop(10f);
        cell.setPhrase(new Paragraph("FIRMA", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        cell.setPhrase(new Paragraph("________________________", FontFactory.getFont("courier", 7.5f, Font.NORMAL)));
        main.addCell(cell);
        
        cell.setPhrase(new Paragraph(resources.getMessage("general.label.sigla") + " V" + resources.getMessage("version.versionNro"), FontFactory.getFont("courier", 6f, Font.NORMAL)));
        cell.setColspan(2);
        cell.setPaddingTop(10f);
        main.addCell(cell);
        cell.setPhrase(new Paragraph("Todos los derechos reservados " + resources.getMessage("message.companyNew"), FontFactory.getFont("courier", 6f, Font.NORMAL)));
        cell.setPaddingTop(0f);
        main.addCell(cell);
        
        document.add(main);
        document.close();
        
        return baos;
    }
    
    public static JSONArray getJsonFactura(EntityManager em, Factura factura, MessageResources resources) throws Exception {
        boolean isElectronic = InitConfig.hasSystemConfig("REC_FACELECTRONIC");
        Query query = em.createNamedQuery("Parametro.findByNombre");
        Parametro titulo = (Parametro) query.setParameter("nombre", "organization").getSingleResult();
        Parametro nit = (Parametro) query.setParameter("nombre", "org_identity").getSingleResult();
        Parametro address = (Parametro) query.setParameter("nombre", "org_address").getSingleResult();
        Parametro posFactura = (Parametro) query.setParameter("nombre", "INFO_FACTURA").getSingleResult();
        
        Sesion session = factura.getSesion();
        Estacion estacionFactura = session.getEstacion();
        JSONArray lines = new JSONArray();
        lines.put(titulo.getValor());
        lines.put(address.getValor());
        lines.put("NIT: " + nit.getValor());        
        lines.put("\n");
        lines.put("Estación " + estacionFactura.getNombre());
        
        if (!factura.isRemision()) {
            if(!isElectronic) {
                lines.put("Factura No. " + factura.getPrefijo() + " " + factura.getNumero());
            } else {
                lines.put("Comprobante de pago");
            }
        } else {
            lines.put("Remisión " + factura.getNumero());
        }
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        lines.put("Fecha " + format.format(factura.getFecha()));
        lines.put("Concepto " + factura.getConcepto());
                
        if(factura.getCliente() != null && !factura.getCliente().equals("")) {
            lines.put("Cliente " + factura.getCliente());
            String nitCliente = factura.getClienteDoc()!=null ? factura.getClienteDoc() : "";
            lines.put("NIT " + nitCliente);
        }
        
        long bruto = 0L;
        Map<Imp, ArrayList<String>> impuestos = new TreeMap<>();
        Map<Imp, Long> totales = new TreeMap<>();
        Map<Imp, Long> valoresImpuestos = new TreeMap<>();
        ArrayList<ItemFactura> items = new ArrayList<>(factura.getItemFacturaCollection());
        for(ItemFactura item : items) {
            String impuesto = item.getImpuesto();
            int valorImpuesto = Integer.valueOf(item.getValorImpuesto());
            Imp imp = new Imp(impuesto, valorImpuesto);
            
            if(!impuestos.containsKey(imp)) {                
                impuestos.put(imp, new ArrayList<>());
                totales.put(imp, 0L);
                valoresImpuestos.put(imp, 0L);
            }
            
            long val = Long.valueOf(item.getValor().replace(".", ""));
            long desc = item.getDescuento() != null ? Long.valueOf(item.getDescuento().replace(".", "")) : 0L;
            
            double aux = valorImpuesto / (100.0 + valorImpuesto);
            long valImp = Math.round(aux * val);
            long valImpDesc = Math.round(aux * desc);
            long realVal = val - valImp;
            long realDesc = desc - valImpDesc;
            
            
            int q = item.getCantidad();
            long subTotal = (realVal - realDesc) * q;
            subTotal = subTotal < 0 ? 0 : subTotal;
            long impV = (valImp - valImpDesc) * q;
            impV = impV < 0 ? 0 : impV;
            
            long total = totales.get(imp) + subTotal;
            totales.replace(imp, total);
            
            bruto += subTotal;
            
            impV += valoresImpuestos.get(imp);
            valoresImpuestos.replace(imp, impV);
            
            ArrayList<String> lineList = impuestos.get(imp);
            lineList.add(item.getNombre());
            String v = "$" + Formatter.longToString(realVal) + "*" + item.getCantidad();
            if(item.getDescuento() != null) {
                lineList.add(item.getDescuentoDesc());
                v += "   -$" + Formatter.longToString(realDesc) + "*" + item.getCantidad();
            }
            v += " = $" + Formatter.longToString(subTotal);
            lineList.add(v);
            impuestos.replace(imp, lineList);
        }
        
        for(Map.Entry<Imp, Long> entry : totales.entrySet()) {
            Imp key = entry.getKey();
            lines.put("____________________________");
            lines.put(key.getNombre());
            ArrayList<String> data = impuestos.get(key);
            for(String d : data) {
                lines.put(d);
            }
        }
        
        lines.put("\n");
        lines.put("Total bruto $" + Formatter.longToString(bruto));
        
        for(Map.Entry<Imp, Long> entry : valoresImpuestos.entrySet()) {
            Imp key = entry.getKey();
            lines.put(key.getNombre() + "  " + Integer.toString(key.getValor()) + "%  $" + Formatter.longToString(entry.getValue()));
        }
        
        long efectivo = Long.valueOf(factura.getEfectivo().replace(".", ""));
        long cambio = efectivo - Long.valueOf(factura.getValor().replace(".", ""));
        
        lines.put("\n");
        lines.put("Total a pagar $" + factura.getValor());
        Referencia medio = null;
        if(factura.getMedio() != null) {
            medio = em.find(Referencia.class, factura.getMedio());
        }
        lines.put((medio != null ? medio.getNombre() : "Efectivo") + " $" + factura.getEfectivo());
        lines.put("Cambio $" + Formatter.longToString(cambio));
        
        lines.put("\n");
        
        String msnAddon = posFactura.getValor().replace("\\n", "\n").replace("\\t", "\t");
        String resolution = factura.getResolucion().replace("\\n", "\n").replace("\\t", "\t");
        
        if (!factura.isRemision() && !isElectronic) {
            lines.put("Resolución DIAN: " + resolution);            
        }
        lines.put(msnAddon);        
        String user = factura.getUsuario();
        if(user.length() > 30) {
            user = user.substring(0, 30);
        }
        lines.put("Cajero: " + user);
        lines.put(resources.getMessage("general.label.sigla") + " V" + resources.getMessage("version.versionNro"));
        lines.put("Todos los derechos reservados " + resources.getMessage("message.companyNew"));
                
        return lines;
    }
    
    public static JSONObject getJsonTicket(int nro, Ticket ticket, String servicio, byte[] logo, Factura factura) throws Exception {
        
        JSONObject printJob = new JSONObject();
        printJob.put("logo", Base64.getEncoder().encodeToString(logo));
        JSONArray lines = new JSONArray();
        
        lines.put("TIQUETE DE INGRESO #" + Integer.toString(nro));
        lines.put("Servicio " + servicio);
        
        if (! "0".equals(factura.getNumero())) {
            lines.put((factura.isRemision() ? "Nro Rem" : "Nro Fact") + " " + factura.getNumero());
        }
        
        lines.put("Cantidad " + ticket.getCantidad().toString());
        
        lines.put("Cliente " + factura.getClienteDoc());
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        lines.put("Caduca " + format.format(ticket.getCaducidad()));
        printJob.put("lines", lines);
        
        format = new SimpleDateFormat("yyyyMMdd");
        
        String code = "\u0005";
        code += String.format("%010d", ticket.getId()) + "\t";
        code += ticket.getCodigoServicio() + "\t";
        code += format.format(ticket.getFecha()) + "\u0005";
        printJob.put("code", Base64.getEncoder().encodeToString(code.getBytes()));
        
        return printJob;
    }
    
    public static JSONArray getJsonSesion(Sesion sesion, EntityManager em, MessageResources resources) throws Exception {
        Query query = em.createNamedQuery("Parametro.findByNombre");
        query.setParameter("nombre", "organization");
        Parametro org = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_identity");
        Parametro nit = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_address");
        Parametro address = (Parametro) query.getSingleResult();
        query.setParameter("nombre", "org_telefono");
        Parametro telefono = (Parametro) query.getSingleResult();
        
        JSONArray lines = new JSONArray();
        
        lines.put("RAZÓN SOCIAL: " + org.getValor().toUpperCase());
        lines.put("NIT: " + nit.getValor());
        lines.put("DIRECCIÓN: " + address.getValor());
        lines.put("TELÉFONO: " + telefono.getValor());
        lines.put("\n");
        lines.put("CIERRE DE CAJA");
        
        Estacion estacion = sesion.getEstacion();
        
        lines.put("Estación " + estacion.getNombre());
        lines.put("Resolución DIAN " + sesion.getResolucion());
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        lines.put("Hora Inicio " + format.format(sesion.getFechaInicio()));
        lines.put("Hora Fin " + (sesion.getFechaFin() != null ? format.format(sesion.getFechaFin()) : ""));
        
        query = em.createNamedQuery("Sesion.getMinAndMaxFactura").setParameter(1, sesion.getId());
        List minAndMax = query.getResultList();
        Object[] objMiMa = (Object[])minAndMax.get(0);
        Object min = objMiMa[0];
        Object max = objMiMa[1];
        
        query = em.createNamedQuery("Sesion.getCounters").setParameter(1, sesion.getId());
        List contadores = query.getResultList();
        Object[] objCount = (Object[])contadores.get(0);
        Object cantidad = objCount[0];
        Object nulas = objCount[2];
        
        lines.put("Factura Inicial " + (min != null ? min.toString() : "0"));
        lines.put("Factura Final " + (max != null ? max.toString() : "0"));
        lines.put("Caja Inicial $" + sesion.getBase());
        lines.put("Caja Final $" + sesion.getCaja());
        
        long saldo = sesion.getCajaOut() != null ? Long.valueOf(sesion.getCajaOut().replace(".", "")) : 0L;
        saldo -= Long.valueOf(sesion.getCaja().replace(".", ""));
        query = em.createNamedQuery("Sesion.findRecaudoByMedio").setParameter(1, sesion.getId());
        List mediosPago = query.getResultList();
        
        for(Object object : mediosPago) {
            Object[] datos = (Object[]) object;
            String dt = datos[0] != null ? datos[0].toString() : "";
            long valorMedio = Long.valueOf(datos[1].toString());
            if(datos[0] != null && !"EFECTIVO".equals(datos[0].toString().toUpperCase())) {
                saldo += valorMedio;                      
            }
            lines.put(dt + " $" + Formatter.longToString(valorMedio));
        }
        
        lines.put("Cierre Usuario " + (sesion.getCajaOut() != null ? "$" + sesion.getCajaOut() : "$0"));
        lines.put("Saldo $" + Formatter.longToString(saldo));
        
        lines.put("\n");
        lines.put("CANTIDADES");
        lines.put("\n");
        lines.put("Facturas " + (cantidad != null ? cantidad.toString() : "0"));
        lines.put("Anuladas " + (nulas != null ? nulas.toString() : "0"));
        
        query = em.createNamedQuery("Sesion.findTarifas").setParameter(1, sesion.getId());
        List tarifas = query.getResultList();
        if(!tarifas.isEmpty()) {
            lines.put("TARIFAS");
            lines.put("Cantidad  Descripción");
            for(Object object : tarifas) {
                Object[] datos = (Object[]) object;
                lines.put(datos[1].toString() + "  " + datos[0].toString());
            }
        }
        
        query = em.createNamedQuery("Sesion.findDescuentos").setParameter(1, sesion.getId());
        List descuentos = query.getResultList();
        if(!descuentos.isEmpty()) {
            lines.put("DESCUENTOS");
            lines.put("Descripción  Cantidad");
            for(Object object : descuentos) {
                Object[] datos = (Object[]) object;
                lines.put(datos[1].toString() + "  " + datos[0].toString());
            }
        }
        
        lines.put("\n");
        lines.put("CAJERO " + sesion.getUsuario().toUpperCase());
        lines.put("FIRMA __________________");
        lines.put(resources.getMessage("general.label.sigla") + " V" + resources.getMessage("version.versionNro"));
        lines.put("Todos los derechos reservados " + resources.getMessage("message.companyNew"));
        
        return lines;
    }
}
