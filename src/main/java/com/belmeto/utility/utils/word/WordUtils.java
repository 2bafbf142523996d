/*
 * Builds RTF word-processor documents with iText: newWordDoc opens an A4 document bound to a file,
 * the table helpers build a titled grid and fill it cell by cell, the addString overloads append
 * styled paragraphs, and write closes the document. Content may only be added between newWordDoc
 * and write. No helper here adds a built Table to a Document; the caller does that.
 */
package com.belmeto.utility.utils.word;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

public class WordUtils {
	
	//For table generation
	public static Document newWordDoc(String path) throws Exception{
		File outputFile = new File(path);
		Document doc = new Document(PageSize.A4);
		// The writer listens to doc and streams RTF to the file; no reference to the stream is
		// kept here, so the file is finished only when write closes the document.
		RtfWriter2.getInstance(doc, new FileOutputStream(outputFile));
		doc.open();
		return doc;
	}
	
	//Uses the default header titles and column widths
	public static Table createCMMITableSchemaTableTemplate(String tableHeaderString) throws Exception{
		String[] DEFAULT_CMMI_HEADERS = {"\ufffd\ufffd\ufffdW\ufffd\ufffd","\ufffd\ufffd\ucee1\ufffd\ufffd","\ufffd\ufffd\u01ab\ufffd\ufffdA","Not Null","\ufffdO\ufffd_\ufffd\ufffd\ufffdD\ufffd\ufffd"};
		// Relative widths, one per header: the first column gets 30 of 135 units, about 22% of the
		// table width.
		int[] DEFAULT_CMMI_CELL_WIDTHS = new int[] { 30, 35, 30, 20, 20 };
		
		return createCMMITableSchemaTableTemplate(tableHeaderString, DEFAULT_CMMI_HEADERS, DEFAULT_CMMI_CELL_WIDTHS);
	}
	
	public static Table createCMMITableSchemaTableTemplate(String tableHeaderString, String[] cellTitles, int[] width) throws Exception{		
		// The column count comes from cellTitles, so width must hold exactly one entry per title.
		Table aTable = new Table(cellTitles.length);
		aTable.setWidths(width); 
		// 85 is a percentage of the available width.
		aTable.setWidth(85);
		aTable.setAlignment(Cell.ALIGN_CENTER);
		// A final row left short is padded with empty cells.
		aTable.setAutoFillEmptyCells(true);
		aTable.setBorderWidth(1);
		aTable.setBorder(2);

		Cell headerCell = new Cell(tableHeaderString);
		headerCell.setHeader(true);
		headerCell.setColspan(cellTitles.length);
		headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		headerCell.setBackgroundColor(new Color(150,150,150));
		aTable.addCell(headerCell);
		// The header section ends after the single spanning title cell, so the column-title row
		// below is ordinary body content.
		aTable.endHeaders();
		
		for(String cellTitle : cellTitles){
			Cell c = new Cell(cellTitle);
			c.setHorizontalAlignment(Element.ALIGN_CENTER);
			c.setBackgroundColor(new Color(220,220,220));
			// Each title fills the next column, and together they form the second row.
			aTable.addCell(c);	
		}	
		return aTable;
	}
	
	public static void addCell(Table table, String cellString){
		addCell(table, cellString, Element.ALIGN_LEFT);
	}
	
	public static void addCell(Table table, String cellString, int align){
		Cell c = new Cell(cellString);
		c.setHorizontalAlignment(align);
		// Cells fill the table left to right and wrap after the last column, so callers must add
		// them in column order.
		table.addCell(c);		
	}
	
	public static void write(Document document) {
		document.close();
	}	
	
	//For String generation
	//default: isNeedLineBreak=true, Times New Roman, Align to center
	public static void addString(Document doc, String s){
		addString(doc, s, "Times New Roman", true);
	}
	
	public static void addString(Document doc, String s, boolean breakLine){
		addString(doc, s, "Times New Roman", breakLine);
	}
	
	public static void addString(Document doc, String s, String fontStyle, boolean breakLine){
		addString(doc, s, fontStyle, Element.ALIGN_CENTER, breakLine);
	}
	
	public static void addString(Document doc, String s, String fontStyle, int align, boolean breakLine){
		// Size 10 is the default when none is given.
		addString(doc, s, fontStyle, align, 10, breakLine);
	}
	
	public static void addString(Document doc, String s, String fontStyle, int align, float fontSize, boolean breakLine){
		Font font = FontFactory.getFont(fontStyle);
		font.setSize(fontSize);
		Paragraph paragraph = new Paragraph(s, font);
		paragraph.setAlignment(align);
		try {
			doc.add(paragraph);
			if (breakLine){
				// Chunk.NEWLINE adds an empty line after the paragraph, separating text blocks by
				// a blank line.
				doc.add(Chunk.NEWLINE);
			}
		} catch (Exception e) {
			// The checked DocumentException from add is rethrown unchecked, so none of the
			// addString overloads declares a throws clause.
			throw new IllegalStateException(e);
		}
	}
}
