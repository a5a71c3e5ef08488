package com.dratetro.inews.nsml;

/**
 * Marks a content element of a text container: plain text, formatting, tab, page break,
 * anchor or link.
 */
public interface TextContent extends ParagraphContent {
}
