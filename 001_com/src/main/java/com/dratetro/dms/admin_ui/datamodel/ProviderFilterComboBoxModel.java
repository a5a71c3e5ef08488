/*
 * Builds a combo box of the distinct values that one property takes across the providers in a
 * source list. A localized "All" entry sits at position 0, ahead of the sorted values. The
 * constructor resolves the property by reflection as a public method or field and then reads the
 * values. When it is registered on the source, each source change repeats that refresh. The
 * selection is an index into the value list, with -1 meaning "All", and it survives a refresh
 * while its value is still present.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ProviderFilterComboBoxModel implements ComboBoxModel, UIListDataListener {

    /**
     * ACCESS_FIELD reads a public field; any other mode, ACCESS_METHOD included, calls a public
     * no-argument method.
     */
    public static final int ACCESS_METHOD = 0;
    public static final int ACCESS_FIELD = 1;

    private ProviderListDataModel sourceModel;
    private List<ListDataListener> listeners = new ArrayList<ListDataListener>();
    private List<String> values = new ArrayList<String>();
    /**
     * Indexes values, not combo positions, which are one higher because "All" takes position 0.
     */
    private int selectedIndex = -1;
    private Method accessMethod = null;
    private Field accessField = null;
    private int accessMode = 0;

    public ProviderFilterComboBoxModel(
            ProviderListDataModel sourceModel,
            int mode, String className, String propertyName, boolean registerListener) {
        this.sourceModel = sourceModel;
        if (registerListener)
            sourceModel.addListDataListener(this);
        // Any failure in this block, the public-modifier checks included, ends in the catch below,
        // which reports the name as not a bean property of the class.
        try {
            Class c = Class.forName(className);
            switch (mode) {
                case ACCESS_FIELD:
                    accessField = c.getField(propertyName);
                    if (!Modifier.isPublic(accessField.getModifiers())) {
                        throw new IllegalArgumentException(
                                LocalizationHelper.formatMessage(
                                "{0} is not a public bean property of {1}",
                                propertyName, className));
                    }
                    break;
                default:
                    accessMethod = c.getMethod(propertyName);
                    if (!Modifier.isPublic(accessMethod.getModifiers())) {
                        throw new IllegalArgumentException(
                                LocalizationHelper.formatMessage(
                                "{0} is not a public bean property of {1}",
                                propertyName, className));
                    }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    LocalizationHelper.formatMessage(
                    "{0} is not a bean property of {1}",
                    propertyName, className));
        }
        // Stored only after resolution succeeds; refreshValues reads it to choose between the
        // field and the method.
        accessMode = mode;
        refreshValues();
    }

    public void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    public Object getElementAt(int index) {
        // Position n maps to values[n-1]: with values [A, B], getSize is 3 and position 2 returns
        // B.
        if (index == 0)
            return LocalizationHelper.getString("All");
        else
            return values.get(index - 1);
    }

    public Object getSelectedItem() {
        if (selectedIndex == -1)
            return LocalizationHelper.getString("All");
        else
            return values.get(selectedIndex);
    }

    public int getSize() {
        return values.size() + 1;
    }

    public void removeListDataListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    public void setSelectedItem(Object o) {
        // A value not in the list, such as the "All" label, gives -1, which selects "All".
        selectedIndex = values.indexOf(o);
        for (ListDataListener l : listeners) {
            l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
        }
    }

    private void refreshValues() {
        List<String> newValues = new ArrayList<String>();
        for (int i = 0; i < sourceModel.size(); i++) {
            ProviderInfo info = sourceModel.getItem(i);
            Object o = null;
            // A provider whose read throws an access or invocation exception adds no value.
            try {
                if (accessMode == ACCESS_FIELD) {
                    o = accessField.get(info);
                } else {
                    o = accessMethod.invoke(info);
                }
                String value = null;
                // All providers whose property is null share one localized "Unknown" entry.
                if (null != o)
                    value = o.toString();
                else
                    value = LocalizationHelper.getString("Unknown");
                if (!newValues.contains(value))
                    newValues.add(value);
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
        // Neither list holds duplicates, so equal size plus containment means the same set; in
        // that case nothing is replaced and no event is sent.
        if (!values.containsAll(newValues) || values.size() != newValues.size()) {
            // be sure to save the selected item and try to reselect it
            String selected;
            // The value is kept rather than the index, so the selection follows it after sorting:
            // C at index 1 in [B, C] becomes index 2 in [A, B, C].
            if (selectedIndex != -1)
                selected = values.get(selectedIndex);
            else
                selected = ""; // "All" is selected
            values = newValues;
            Collections.sort(values);
            if (values.contains(selected))
                selectedIndex = values.indexOf(selected);
            else
                selectedIndex = -1;
            for (ListDataListener l : listeners) {
                l.contentsChanged(new ListDataEvent(this,
                        ListDataEvent.CONTENTS_CHANGED, 0,
                        values.size() + 1));
            }
        }
    }

    public void notify(UIListDataEvent event) {
        refreshValues();
    }

}
