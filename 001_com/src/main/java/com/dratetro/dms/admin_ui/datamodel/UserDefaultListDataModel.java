/*
 * Holds the user list and notifies registered listeners with a whole-range ITEMS_CHANGED event
 * each time a new list is merged in.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserDefaultListDataModel implements UserListDataModel {

    private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
    private List<UserInfo> users = new ArrayList<UserInfo>();
    private UserComparator<UserInfo> comparator = new UserComparator<UserInfo>();

    public UserDefaultListDataModel(List<UserInfo> userList) {
        // Stored unsorted and without notifying; only mergeUserList sorts.
        users = userList; 
    }

    public void mergeUserList(List<UserInfo> userList) {
        // naive method -- just toss everything out, then fire...
        this.users = userList;
        // Sorts the caller's list in place by user name, case-sensitively, and keeps that list as
        // the model's storage.
        Collections.sort(this.users, comparator);
        // With an empty list the range is 0 to -1.
        UIListDataEvent event = new UIListDataEvent(
                UIListDataEvent.ITEMS_CHANGED,
                0,
                size()-1);
        for (UIListDataListener l : listeners) {
            l.notify(event);
        }
    }

    public void addListDataListener(UIListDataListener listener) {
        listeners.add(listener);
    }

    public void removeListDataListener(UIListDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the first user whose name equals the key ignoring case, or -1. Because the sort is
     * case-sensitive, such names need not be adjacent: "Bob", "alice", "bob".
     */
    public int getIndexOfItem(String key) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getUserName().equalsIgnoreCase(key))
                return i;
        }
        return -1;
    }

    public UserInfo getItem(int index) {
        return users.get(index);
    }
    
    public int size() {
        return users.size();
    }

    private class UserComparator<T> implements Comparator<T> {
        public int compare(Object obj1, Object obj2) {
            UserInfo info1, info2;
            info1 = (UserInfo) obj1;
            info2 = (UserInfo) obj2;
            return info1.getUserName().compareTo(info2.getUserName());
        }
    }

}
