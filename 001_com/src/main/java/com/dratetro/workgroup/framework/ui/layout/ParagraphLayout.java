package com.dratetro.workgroup.framework.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out label/field rows. Each paragraph starts with a component added with NEW_PARAGRAPH (the
 * label); it goes in the label column, whose width is that of the widest label. The components
 * after it go on the same line, left to right, in the field column. NEW_LINE_STRETCH_H starts a
 * further line of the paragraph in the field column. A component added with STRETCH_H or
 * NEW_LINE_STRETCH_H is widened to the right edge of the container; the others keep their
 * preferred width. A component added without a constraint goes on the current line.
 */
public class ParagraphLayout implements LayoutManager2 {

    /** Starts a paragraph; the component goes in the label column. */
    public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);
    /** Stays on the current line and is widened to the right edge. */
    public static final Integer STRETCH_H = Integer.valueOf(2);
    /** Starts a new line of the paragraph in the field column, widened to the right edge. */
    public static final Integer NEW_LINE_STRETCH_H = Integer.valueOf(3);

    private int mHGap = 5;
    private int mVGap = 5;
    private int mMargin = 5;
    private Map mConstraints = new HashMap();

    public ParagraphLayout() {
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints != null) {
            mConstraints.put(comp, constraints);
        } else {
            mConstraints.remove(comp);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        mConstraints.remove(comp);
    }

    public void removeLayoutComponent(Component comp) {
        mConstraints.remove(comp);
    }

    /** The visible components cut into lines; the first entry of a paragraph's first line is its label. */
    private static class Line {
        Component label;
        List fields = new ArrayList();
    }

    private List lines(Container parent) {
        List lines = new ArrayList();
        Line line = null;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible()) {
                continue;
            }
            Object constraint = mConstraints.get(c);
            if (NEW_PARAGRAPH.equals(constraint)) {
                line = new Line();
                line.label = c;
                lines.add(line);
            } else {
                if (line == null || NEW_LINE_STRETCH_H.equals(constraint)) {
                    line = new Line();
                    lines.add(line);
                }
                line.fields.add(c);
            }
        }
        return lines;
    }

    private boolean stretches(Component c) {
        Object constraint = mConstraints.get(c);
        return STRETCH_H.equals(constraint) || NEW_LINE_STRETCH_H.equals(constraint);
    }

    private int labelWidth(List lines) {
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            Line line = (Line) lines.get(i);
            if (line.label != null) {
                width = Math.max(width, line.label.getPreferredSize().width);
            }
        }
        return width;
    }

    private int lineHeight(Line line) {
        int height = line.label != null ? line.label.getPreferredSize().height : 0;
        for (int i = 0; i < line.fields.size(); i++) {
            height = Math.max(height, ((Component) line.fields.get(i)).getPreferredSize().height);
        }
        return height;
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            List lines = lines(parent);
            int fieldsWidth = 0;
            int height = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line line = (Line) lines.get(i);
                int width = 0;
                for (int f = 0; f < line.fields.size(); f++) {
                    width += (f > 0 ? mHGap : 0) + ((Component) line.fields.get(f)).getPreferredSize().width;
                }
                fieldsWidth = Math.max(fieldsWidth, width);
                height += (i > 0 ? mVGap : 0) + lineHeight(line);
            }
            Insets insets = parent.getInsets();
            return new Dimension(insets.left + insets.right + 2 * mMargin + labelWidth(lines) + mHGap + fieldsWidth,
                    insets.top + insets.bottom + 2 * mMargin + height);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            List lines = lines(parent);
            Insets insets = parent.getInsets();
            int left = insets.left + mMargin;
            int fieldX = left + labelWidth(lines) + mHGap;
            int right = parent.getWidth() - insets.right - mMargin;
            int y = insets.top + mMargin;
            for (int i = 0; i < lines.size(); i++) {
                Line line = (Line) lines.get(i);
                int height = lineHeight(line);
                if (line.label != null) {
                    Dimension d = line.label.getPreferredSize();
                    line.label.setBounds(left, y + (height - d.height) / 2, d.width, d.height);
                }
                // width left for the stretched fields, shared equally
                int fixed = 0;
                int stretched = 0;
                for (int f = 0; f < line.fields.size(); f++) {
                    Component c = (Component) line.fields.get(f);
                    fixed += (f > 0 ? mHGap : 0);
                    if (stretches(c)) {
                        stretched++;
                    } else {
                        fixed += c.getPreferredSize().width;
                    }
                }
                int share = stretched > 0 ? (right - fieldX - fixed) / stretched : 0;
                int x = fieldX;
                for (int f = 0; f < line.fields.size(); f++) {
                    Component c = (Component) line.fields.get(f);
                    Dimension d = c.getPreferredSize();
                    int width = stretches(c) ? Math.max(share, d.width) : d.width;
                    c.setBounds(x, y + (height - d.height) / 2, width, d.height);
                    x += width + mHGap;
                }
                y += height + mVGap;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
