/*
 * Round-trips NSML documents through toString and the parsing constructor: a story with head
 * values, one string field and a paragraph of mixed content, a form whose cells are inserted out
 * of order, a pretty-printed document, and malformed text that must be refused.
 */
package com.dratetro.inews.nsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class NSMLTest {

	@Test
	public void storyWithHeadFieldsBodyAndFormRoundTrips() throws Exception {
		// The story is built only through getters and append methods on an empty NSML; getMeta is
		// called only to create the meta element, after formname already exists.
		NSML story = new NSML();
		story.getHead().getFormName().setValue("STORYFORM");
		story.getHead().getMeta();
		story.getHead().getStoryID().setValue("1.2.3");
		StringField title = (StringField) story.getFields().appendField(Field.FieldType.STRING, "title");
		title.setValue("Flood warning");
		title.setFontName("courier");
		Paragraph paragraph = story.getBody().appendParagraph();
		paragraph.appendPlainText("River ");
		paragraph.appendBold().appendPlainText("rising");
		// Each append adds content after the earlier ones, so the reread iterator yields plain
		// text, bold, background color, closed captioning and link in that order.
		paragraph.appendBackgroundColor(new RGB(255, 0, 16));
		paragraph.appendClosedCaptioning().appendPlainText("cc text");
		paragraph.appendLink("http://example.invalid/").getShow().setValue("more");

		NSML reread = new NSML(story.toString());
		assertFalse(story.toString().startsWith("<?xml"));
		// head children are kept in schema order whatever order they were asked for
		assertEquals("meta", reread.getHead().getNode().getFirstChild().getNodeName());
		assertEquals("1.2.3", reread.getHead().getStoryID().getValue());
		assertEquals("STORYFORM", reread.getHead().getFormName().getValue());
		Iterator<Field> fields = reread.getFields().getFieldIterator();
		StringField rereadTitle = (StringField) fields.next();
		assertEquals("title", rereadTitle.getID());
		assertEquals("Flood warning", rereadTitle.getValue());
		assertEquals("courier", rereadTitle.getFontName());
		assertFalse(fields.hasNext());

		Paragraph rereadParagraph = reread.getBody().getParagraphIterator().next();
		Iterator<ParagraphContent> content = rereadParagraph.getContentIterator();
		assertEquals("River ", ((PlainText) content.next()).getText());
		BoldText bold = (BoldText) content.next();
		assertEquals("rising", ((PlainText) bold.getChildren().next()).getText());
		// RGB(255, 0, 16) is read back with blue 16.
		assertEquals(16, ((BackgroundColor) content.next()).getColor().getBlue());
		assertTrue(content.next() instanceof ClosedCaptioning);
		Link link = (Link) content.next();
		assertEquals("http://example.invalid/", link.getURL().getValue());
		assertEquals("more", link.getShow().getValue());
		assertFalse(content.hasNext());
		// A story document holds no form element, so getForm gives null.
		assertNull(reread.getForm());
	}

	@Test
	public void formRowsAndCellsRoundTrip() throws Exception {
		NSML form = new NSML("<nsml><form name=\"F\"/></nsml>");
		Row row = form.getForm().appendRow();
		Cell date = row.appendCell(Cell.CellType.DATE);
		// insertCellBefore puts the STRING cell ahead of DATE and COMBOBOX is appended last,
		// giving STRING, DATE, COMBOBOX once reread.
		row.insertCellBefore(date, Cell.CellType.STRING);
		row.appendCell(Cell.CellType.COMBOBOX);

		Iterator<Cell> cells = new NSML(form.toString()).getForm().getRowIterator().next().getCellIterator();
		assertEquals(Cell.CellType.STRING, cells.next().getCellType());
		assertEquals(Cell.CellType.DATE, cells.next().getCellType());
		assertEquals(Cell.CellType.COMBOBOX, cells.next().getCellType());
		assertFalse(cells.hasNext());
	}

	@Test
	public void prettyPrintedHeadAcceptsNewChildrenButParagraphSpacesStay() throws Exception {
		NSML story = new NSML("<nsml>\n  <head>\n    <storyid>9</storyid>\n  </head>\n"
				+ "  <story><body><p><b>a</b> <i>b</i></p></body></story>\n</nsml>");
		// adding a missing head child compares it with the existing children
		story.getHead().getReadGroup().setValue("7");
		assertEquals("9", story.getHead().getStoryID().getValue());
		// The whitespace between the bold and italic elements is kept as a PlainText of one space,
		// while the indentation between head children does not hide the existing storyid.
		Iterator<TextContent> children = story.getBody().getParagraphIterator().next().getChildren();
		children.next();
		assertEquals(" ", ((PlainText) children.next()).getText());
	}

	@Test(expected = ParserException.class)
	public void textThatIsNotNSMLIsRefused() throws Exception {
		// The head element is never closed, so parsing fails with ParserException.
		new NSML("<nsml><head></nsml>");
	}
}
