package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Persona;
import com.cynonia.inncontrol.beans.Referencia;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BarcodePDF417;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPage;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase que permite generar el PDF de las pases de visitantes temporales
 * 
 */
public class GenerarCodigo
{
    /**
     * Convierte centímetros a puntos
     * @param cm
     * @return 
     */
    private static float getConvertCmsToPoints (float cm)
    {
        return cm * 28.452755f;
    }

   
    /**
     * Genera el PDF del pase de visitante con su código de barras
     * @param codigo
     * @param nombre
     * @param fecha
     * @param destino
     * @param RutaLogo
     * @param tipo
     * @param foto
     * @throws IOException
     * @throws DocumentException 
     */
    public static void CrearPDF (String codigo, String nombre, String fecha, String destino, String RutaLogo, String tipo, byte [] foto) throws IOException, DocumentException
    {
        try (FileOutputStream salida = new FileOutputStream(destino))
        {
            /*
             * Creación de variables
             * Document documento documento que va a ser generado
             * PdfWriter pw objeto para escribir en el documento
             */
            Document documento;
             if(tipo.equals("B"))
             {
                documento = new Document(new Rectangle(getConvertCmsToPoints(5.2f),getConvertCmsToPoints(9.5f)));
             }
             else
             {
                documento = new Document(new Rectangle(getConvertCmsToPoints(2.8f),getConvertCmsToPoints(8.9f)));
             }
             
             documento.setMargins(0, 0, 15, 0);
   //Ahora que tenemos la página creada hay que crear un objeto Writter para podernos comunicarnos con el
            PdfWriter pw = PdfWriter.getInstance(documento, salida);
   //Documento creado y objetos de comunicación creados hay que abrir el documento
            documento.open();
            
            PdfContentByte canvas = pw.getDirectContent();
            
            if(nombre.length() > 25)
             {
                nombre = nombre.substring(0, 25);
             }
            Image nombrefecha = textToImg(nombre+"  "+fecha ,8,canvas,8.6f,0.7f,270,Paragraph.ALIGN_CENTER,Font.NORMAL);
            Image titulo = textToImg("Visitante" ,12,canvas,2f,0.65f,270,Paragraph.ALIGN_CENTER,Font.BOLD);
            Image nombreFechaB = textToImg(nombre+"\n"+fecha.split(" ")[0] +"\n"+fecha.split(" ")[1] ,8,canvas,4.5f,1.5f,270,Element.ALIGN_JUSTIFIED,Font.NORMAL);

            PdfContentByte cimg = pw.getDirectContent();
            Barcode128 code128 = new Barcode128();
            code128.setCode(codigo);
            code128.setCodeType(Barcode.CODE128);
            code128.setTextAlignment(Element.ALIGN_CENTER);
            
            Image image = code128.createImageWithBarcode(cimg, null, null);
            float scaler = ((documento.getPageSize().getHeight() ) * 0.45f);
            image.scalePercent(scaler);
            image.setAlignment(Element.ALIGN_CENTER);
            image.setRotationDegrees(270);
            
            Image logo = Image.getInstance(RutaLogo);
            logo.scalePercent(getConvertCmsToPoints(2.1f));
            logo.setAlignment(Element.ALIGN_CENTER);
            logo.setRotationDegrees(270);
            
            PdfPCell cellCodigo = new PdfPCell();
            cellCodigo.setPadding(0f);
            cellCodigo.setPaddingTop(5f);
            cellCodigo.setPaddingBottom(0);
            cellCodigo.addElement(image);
            cellCodigo.setBorder(Rectangle.NO_BORDER);
            
            PdfPCell cellLogo = new PdfPCell();
            cellLogo.setPadding(0f);
            cellLogo.setPaddingTop(15f);
            cellLogo.addElement(logo);
            cellLogo.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cellLogo.setBorder(Rectangle.NO_BORDER);
                        
            PdfPTable tablaA = new  PdfPTable (2);
            PdfPCell cellNameA = new  PdfPCell ();
            PdfPTable tablaA1 = new PdfPTable(1);
            
            PdfPTable tablaB = new  PdfPTable (1);
            PdfPCell tituloB = new  PdfPCell ();
            PdfPCell fotoB = new  PdfPCell ();
            PdfPTable tablaB1 = new  PdfPTable (3);
            PdfPCell cellNombreB = new  PdfPCell ();
            PdfPTable tablaB2 = new  PdfPTable (2);


            Image fotopersona = null;

             if(tipo.equals("B"))
             {
                 if(foto != null)
                 {
                    fotopersona = Image.getInstance(foto);
                    fotopersona.setRotationDegrees(270);
                    fotopersona.scaleAbsolute(getConvertCmsToPoints(2.3f),getConvertCmsToPoints(2.2f));
                 }

                tablaB.setSpacingAfter(0);
                tablaB.setSpacingBefore(0);
                tablaB.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                tituloB.setPadding(0f);
                titulo.scaleAbsolute(getConvertCmsToPoints(2.5f),getConvertCmsToPoints(0.7f));
                tituloB.addElement(titulo);
                tituloB.setVerticalAlignment(Element.ALIGN_MIDDLE);
                tituloB.setBorder(Rectangle.NO_BORDER);

                fotoB.setPadding(0f);
                fotoB.setPaddingRight(5f);
                if(fotopersona != null)
                {
                    fotopersona.setAlignment(Element.ALIGN_RIGHT);
                    fotoB.addElement(fotopersona);
                }
                fotoB.setBorder(Rectangle.NO_BORDER);

                tablaB1.setSpacingAfter(0);
                tablaB1.setSpacingBefore(0);
                tablaB1.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                float[] med = {getConvertCmsToPoints(3.5f),getConvertCmsToPoints(3.5f),getConvertCmsToPoints(0.7f)}; 
                tablaB1.setTotalWidth(med); 

                cellLogo.setPadding(0f);
                cellLogo.setPaddingRight(20f);

                tablaB1.addCell(cellLogo);
                tablaB1.addCell(fotoB);
                tablaB1.addCell(tituloB);

                cellNombreB.setPadding(0f);
                nombreFechaB.scaleAbsolute(getConvertCmsToPoints(4.0f),getConvertCmsToPoints(1.5f));
                cellNombreB.addElement(nombreFechaB);
                cellNombreB.setBorder(Rectangle.NO_BORDER);

                tablaB2.setSpacingAfter(0);
                tablaB2.setSpacingBefore(0);
                tablaB2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                tablaB2.addCell(cellCodigo);
                tablaB2.addCell(cellNombreB);

                tablaB.addCell(tablaB1);
                tablaB.addCell(tablaB2);

                documento.add(tablaB);

             }
             else
             {
                 float[] medidaCeldas = {getConvertCmsToPoints(2.1f),getConvertCmsToPoints(0.7f)}; 
                 tablaA.setTotalWidth(medidaCeldas); 
                 tablaA.setSpacingAfter(0);
                 tablaA.setSpacingBefore(0);
                 tablaA.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                cellNameA.setPadding(0f);
                cellNameA.setPaddingTop(0f);
                cellNameA.setPaddingBottom(0);
                nombrefecha.setAlignment(Element.ALIGN_CENTER);
                cellNameA.addElement(nombrefecha);
                cellNameA.setHorizontalAlignment(Element.ALIGN_TOP);
                cellNameA.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellNameA.setBorder(Rectangle.NO_BORDER);

                tablaA1.setSpacingAfter(0);
                tablaA1.setSpacingBefore(0);
                tablaA1.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                tablaA1.addCell(cellCodigo);
                tablaA1.addCell(cellLogo);

                tablaA.addCell(tablaA1);
                tablaA.addCell(cellNameA);

                documento.add(tablaA);

             }
                               
            documento.close();
            
         }
         catch(DocumentException | IOException ex)
         {
             throw ex;
          }

    }
    
     /**
     * Creación de la imagen y rotarla
     * @param texto
     * @param tam
     * @param canvas
     * @param ancho
     * @param alto
     * @param rotacion
     * @param alineacion
     * @param tipo
     * @return
     * @throws DocumentException 
     */  
    private static Image textToImg(String texto, int tam, PdfContentByte canvas,float ancho, float alto, int rotacion, int alineacion, int tipo) throws DocumentException 
    {
        /*
        * Creación de variables
        * Paragraph parrafo objeto que será el parrafo del texto
        * PdfTemplate textTemplate objeto que generará la plantilla
        * ColumnText columnText obejto para agregar el texto convertido en imagen
        * Image textImg objeto de la imagen
        */
        Paragraph parrafo = new Paragraph(texto, FontFactory.getFont("arial", tam,tipo));
        parrafo.setAlignment(alineacion);
        
        //generating template
        PdfTemplate textTemplate = canvas.createTemplate(getConvertCmsToPoints(ancho), getConvertCmsToPoints( alto));
        //rectangle
       ColumnText columnText = new ColumnText(textTemplate);
        columnText.setSimpleColumn(getConvertCmsToPoints(ancho), getConvertCmsToPoints( alto), 0, 0);
        columnText.addElement(parrafo);
        columnText.go();
        
        //returning image from template
        Image textImg = Image.getInstance(textTemplate);
        textImg.setRotationDegrees(rotacion);
           
        return textImg;
    }
    
    
    /**
     * Método que crea el PDF de la credencial de identificación, con su código PDF417
     * @param persona
     * @param logo
     * @param fotoData
     * @param appName
     * @param orientation
     * @param placa
     * @param destino
     * @return
     * @throws Exception 
     */
    public static ByteArrayOutputStream CreateIdentification(Persona persona, String logo, byte [] fotoData, String appName, String orientation, String placa, String destino) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document document = new Document(new Rectangle(getConvertCmsToPoints(7.2f),getConvertCmsToPoints(5.4f)));
        document.setMargins(0, 0, 10, 0);
        PdfWriter writer = PdfWriter.getInstance(document, baos);
        document.open();
        
        PdfPTable main = new PdfPTable(1);
        main.setWidthPercentage(95f);
        main.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        main.getDefaultCell().setPadding(0f);
        
        PdfPTable tableA = new PdfPTable(2);
        tableA.setWidths(new float[]{70, 30});
        tableA.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableA.getDefaultCell().setPadding(0f);
        
        PdfPTable tableB = new PdfPTable(1);
        tableB.setWidthPercentage(100f);
        tableB.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableB.getDefaultCell().setPadding(0f);
        
        PdfPTable tableC = new PdfPTable(2);
        tableC.setWidths(new float[]{30, 70});
        tableC.setWidthPercentage(100f);
        tableC.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableC.getDefaultCell().setPadding(0f);
             
               
        Referencia tipoDcto = persona.getTipoDcto();
        
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingBottom(8f);
        cell.setColspan(2);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Paragraph("CÓDIGO DE IDENTIFICACIÓN", FontFactory.getFont("arial", 8f, Font.BOLD)));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableC.addCell(cell);
        
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingBottom(2.5f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Paragraph("Documento", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph(tipoDcto.getNombre(), FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph("Número", FontFactory.getFont("arial", 7f, Font.BOLD)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph(persona.getNroDcto(), FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph("Nombres", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph(persona.getNombres(), FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph("Apellidos", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph(persona.getApellidos(), FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph("Fecha", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
        tableC.addCell(cell);
        cell.setPhrase(new Paragraph(format.format(date), FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
        tableC.addCell(cell);
        
        if(placa != null)
        {
            cell.setPhrase(new Paragraph("Placa", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
            tableC.addCell(cell);
            cell.setPhrase(new Paragraph(placa, FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
            tableC.addCell(cell);
        }
        
        if(destino != null)
        {
            cell.setPhrase(new Paragraph("Destino", FontFactory.getFont("arial", 6.5f, Font.BOLD)));
            tableC.addCell(cell);
            cell.setPhrase(new Paragraph(destino, FontFactory.getFont("arial", 6.5f, Font.NORMAL)));
            tableC.addCell(cell);
        }
        
        PdfPTable tableD = new PdfPTable(1);
        tableD.setWidthPercentage(100f);
        tableD.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableD.getDefaultCell().setPadding(0f);
                
        Image l = Image.getInstance(logo);
        l.scaleAbsoluteWidth(getConvertCmsToPoints(2f));
        l.setAlignment(Element.ALIGN_CENTER);
        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setColspan(2);
        cell.addElement(l);
        tableD.addCell(cell);
                
        Image foto = Image.getInstance(fotoData);
        foto.scaleAbsoluteWidth(getConvertCmsToPoints(2f));
        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.addElement(foto);
        tableD.addCell(cell);
                
        tableA.addCell(tableC);
        tableA.addCell(tableD);
        
        format = new SimpleDateFormat("yyyyMMdd");
        String code = "\u0002";
        code += Integer.toString(tipoDcto.getId()) +"\t";
        code += persona.getNroDcto() +"\t";
        code += persona.getNombres() +"\t";
        code += persona.getApellidos() +"\t";
        code += format.format(date); //date is new java.util.Date();
        code += "\u0003";
        
        BarcodePDF417 pdf417 = new BarcodePDF417();
        pdf417.setText(code);
        Image img = pdf417.getImage();
        img.scaleAbsoluteWidth(getConvertCmsToPoints(4.5f));
        img.setAlignment(Element.ALIGN_CENTER);
                      
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingTop(7f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.addElement(img);
        tableB.addCell(cell);
        
        cell = new PdfPCell();
        cell.setPadding(0f);
        cell.setPaddingTop(5f);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPhrase(new Paragraph(appName, FontFactory.getFont("arial", 6f, Font.NORMAL)));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableB.addCell(cell);
        
        main.addCell(tableA);
        main.addCell(tableB);
        
        document.add(main);
        
        if(orientation != null && orientation.equals("LANDSCAPE"))
        {
            writer.addPageDictEntry(PdfName.ROTATE, PdfPage.LANDSCAPE);
        }
        
        document.close();
        
        return baos;        
    }
    
}
