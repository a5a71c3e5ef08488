package com.dratetro.inews.nsml;

/**
 * Marks content allowed directly in a paragraph: text content or closed captioning.
 */
public interface ParagraphContent {
}
