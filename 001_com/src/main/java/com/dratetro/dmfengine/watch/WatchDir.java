/*
 * Runs one watch-service loop over a changing set of folders. addDir and removeDir register and
 * cancel keys under this object's lock, while run, on its own thread, blocks for signalled keys,
 * turns each event into a full path and passes it to onEvent, which a subclass may override. Two
 * maps, key to folder and folder to key, are kept in step so either side can be looked up.
 */
package com.dratetro.dmfengine.watch;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches folders (each folder itself, not its subfolders) for created, deleted and modified
 * entries, and offers a WatchTrigger for each event to the queue. The trigger's parent path is the
 * folder exactly as it was added, so its string names the watch folder.
 */
public class WatchDir implements Runnable
{
    protected static final Logger logger = Logger.getLogger(WatchDir.class.getName());

    private final WatchService watcher;
    private final BlockingQueue<WatchTrigger> queue;
    /**
     * Both maps change only under this object's lock, since run reads and prunes them from another
     * thread.
     */
    private final Map<WatchKey, Path> keys = new HashMap<WatchKey, Path>();
    private final Map<Path, WatchKey> dirs = new HashMap<Path, WatchKey>();

    public WatchDir(BlockingQueue<WatchTrigger> queue)
    {
        this.queue = queue;
        try
        {
            this.watcher = FileSystems.getDefault().newWatchService();
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("Cannot create a watch service", ex);
        }
    }

    /**
     * Adding a folder already watched does nothing.
     */
    public synchronized void addDir(Path dir) throws IOException
    {
        WatchKey key = dirs.get(dir);
        // A key that went invalid, because its folder was deleted or the key was cancelled, is
        // registered again, so a re-created folder is watched anew.
        if (key != null && key.isValid())
        {
            return;
        }
        key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        keys.put(key, dir);
        dirs.put(dir, key);
        logger.log(Level.FINE, "watching {0}", dir);
    }

    public synchronized void removeDir(Path dir) throws IOException
    {
        WatchKey key = dirs.remove(dir);
        if (key != null)
        {
            key.cancel();
            keys.remove(key);
            logger.log(Level.FINE, "no longer watching {0}", dir);
        }
    }

    /**
     * Synchronized because run calls it from its own thread while addDir and removeDir change the
     * map.
     */
    private synchronized Path dirOf(WatchKey key)
    {
        return keys.get(key);
    }

    @Override
    public void run()
    {
        while (true)
        {
            WatchKey key;
            try
            {
                // Blocks until a key is signalled; only an interrupt or a closed watcher ends the
                // loop.
                key = watcher.take();
            }
            catch (InterruptedException | ClosedWatchServiceException ex)
            {
                return;
            }
            Path dir = dirOf(key);
            for (WatchEvent<?> event : key.pollEvents())
            {
                // A null folder means the key had already left the map, for example through
                // removeDir, so its pending events are dropped like an overflow.
                if (event.kind() == StandardWatchEventKinds.OVERFLOW || dir == null)
                {
                    logger.log(Level.WARNING, "watch events lost for {0}", dir);
                    continue;
                }
                @SuppressWarnings("unchecked")
                WatchEvent<Path> pathEvent = (WatchEvent<Path>) event;
                // The context is relative to the folder: folder /in with context a.mxf gives
                // /in/a.mxf.
                onEvent(dir, dir.resolve(pathEvent.context()), pathEvent.kind());
            }
            // Without reset the key would deliver no further events; false means it is no longer
            // valid.
            if (!key.reset())
            {
                // The folder is gone or no longer watched.
                synchronized (this)
                {
                    keys.remove(key);
                    // The check keeps a newer key that addDir stored for the same folder after
                    // this one went invalid.
                    if (dir != null && dirs.get(dir) == key)
                    {
                        dirs.remove(dir);
                    }
                }
            }
        }
    }

    protected void onEvent(Path dir, Path path, WatchEvent.Kind<Path> kind)
    {
        // offer rather than put, so a full queue never blocks the watch thread.
        if (!queue.offer(new WatchTrigger(dir, path, kind, System.currentTimeMillis())))
        {
            logger.log(Level.WARNING, "watch queue full, event {0} on {1} dropped", new Object[]{kind, path});
        }
    }
}
