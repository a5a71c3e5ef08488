/*
 * Describes a change to a list model as a type code (ITEMS_CHANGED, ITEMS_ADDED or ITEMS_REMOVED)
 * plus an inclusive index range. The models here send 0 to size-1, which is 0 to -1 for an empty
 * list.
 */
package com.dratetro.dms.admin_ui.datamodel;

public class UIListDataEvent {

    public static final int ITEMS_CHANGED = 1;
    public static final int ITEMS_ADDED = 2;
    public static final int ITEMS_REMOVED = 3;

    private int eventType = 0;
    private int beginIdx = 0;
    private int endIdx = -1;

    public UIListDataEvent(int eventType, int beginIdx, int endIdx) {
        this.eventType = eventType;
        this.beginIdx = beginIdx;
        this.endIdx = endIdx;
    }

    public int getEventType() {
        return eventType;
    }

    public int getBeginIdx() {
        return beginIdx;
    }

    public int getEndIdx() {
        return endIdx;
    }

}
