/*
 * Keeps the output files for one clip, written as repeated outputAMAFile elements. Adds and
 * removals run under a per-instance monitor that is never serialised. addOutputAMAFile drops names
 * already listed, and remove drops a listed path only once its file is gone from disk. readResolve
 * rebuilds each XStream-read instance through the constructor.
 */
package com.dratetro.dmfengine.appdata;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "outputAMAFiles")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputAMAFiles")
@XStreamAlias("outputAMAFiles")
public class OutputAMAFiles {

     /**
     * AMA files to be associated with this clip
     */
    @XmlElement(name = "outputAMAFile", required = true)
    @XStreamImplicit(itemFieldName = "outputAMAFile")
    protected List<OutputAMAFile> outputAMAFileList = new LinkedList<>();

     /**
      * Excluded from both JAXB and XStream output; each instance has its own monitor.
      */
     @XmlTransient
    @XStreamOmitField
    private final Object lock = new Object();


    public OutputAMAFiles() {
        
    }

    /**
     * Called by XStream after reading; returns an instance built through the constructor so that
     * the lock is set.
     */
    private Object readResolve() {
        OutputAMAFiles restored = new OutputAMAFiles();
        restored.outputAMAFileList = outputAMAFileList;
        return restored;
    }
    public List<OutputAMAFile> getOutputAMAFiles() {
        return outputAMAFileList;
    }

    public void setOutputAMAFileList(List<OutputAMAFile> outputAMAFiles) {
        this.outputAMAFileList = outputAMAFiles;
    }


    /**
     * The duplicate check and the add run under one lock hold, so two threads adding the same name
     * cannot both pass contains. Names are compared as exact strings, so "a/b" and "a/./b" count
     * as different.
     */
    public void addOutputAMAFile(OutputAMAFile outputAMAFile) {
        synchronized (getLock()) {
            if (!contains(outputAMAFile)) {
                outputAMAFileList.add(outputAMAFile);
            } else {
                Logger.getLogger(OutputAMAFiles.class.getName()).log(Level.FINE, "duplicate entry detected for output file {0}",  outputAMAFile.getFileName());
            }
        }
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Removes the first entry whose Path equals outputFilePath and whose file no longer exists; an
     * entry whose file is still on disk is kept and the search goes on. Returning right after the
     * removal ends the for-each loop before its iterator runs again, which avoids a
     * ConcurrentModificationException. Path.equals does not normalise paths.
     */
    public boolean remove(Path outputFilePath) {
        List<OutputAMAFile> outputList = getOutputAMAFiles();
        synchronized (getLock()) {
            for (OutputAMAFile amaFile : outputList) {
                Path thisFilePath = Paths.get(amaFile.getFileName());
                if (outputFilePath.equals(thisFilePath)) {
                    File outputFile = new File(amaFile.getFileName());
                    if (!outputFile.exists()) {
                        Logger.getLogger(OutputAMAFiles.class.getName()).log(Level.INFO, "removing {0} from output list: ", amaFile.getFileName());
                        outputList.remove(amaFile);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Only called from addOutputAMAFile, which already holds the lock.
     */
    private boolean contains(OutputAMAFile outputAMAFile) {
        for (OutputAMAFile oaf : getOutputAMAFiles()) {
            if (oaf.getFileName().equals(outputAMAFile.getFileName())) {
                return true;
            }
        }
        return false;
    }
}
