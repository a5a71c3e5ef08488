package com.dratetro.dmfengine;

import com.dratetro.dmfengine.util.WorkflowUtils;
import com.dratetro.dmfengine.watch.WatchDir;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;

/**
 * Watches the staging folders of the output files: a staged file deleted (the editor took it)
 * is removed from the output lists of its folder or job.
 */
public class AMAMediaFolderOutputWatch extends WatchDir
{
    public AMAMediaFolderOutputWatch()
    {
        super(null);
    }

    @Override
    protected void onEvent(Path dir, Path path, WatchEvent.Kind<Path> kind)
    {
        if (kind == StandardWatchEventKinds.ENTRY_DELETE)
        {
            WorkflowUtils.getOutputFileManager().removeOutputFile(path);
        }
    }
}
