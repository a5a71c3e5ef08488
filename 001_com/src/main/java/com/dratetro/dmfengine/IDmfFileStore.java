/*
 * Contract for the path-to-size store that DmfFileStoreImpl implements. StoreStatus reports each
 * contains, add or remove outcome.
 */
package com.dratetro.dmfengine;

import java.io.File;

public interface IDmfFileStore {

    public enum StoreStatus { UNKNOWN, EXISTS, WRONG_SIZE, IGNORE };


    public StoreStatus contains(File file, boolean ignoreEmptyFiles);
    public StoreStatus add(File file, boolean overwrite);
    public StoreStatus remove(File file);
    public boolean save();
    public boolean load();
    public void reconcile();
}
