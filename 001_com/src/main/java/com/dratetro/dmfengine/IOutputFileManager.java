/*
 * Tracks output files produced by jobs, recorded per job id as AMA or Avid outputs, with removal
 * of single files and of empty ones.
 */
package com.dratetro.dmfengine;

import java.nio.file.Path;
import java.util.UUID;

public interface IOutputFileManager {

	public void start();

	public void removeOutputFile(Path filePath);

	public void addOutputAMAFile(UUID jobId, Path filePath);

	public void addOutputAvidFile(UUID jobId, Path filePath);
	
	public void RemoveEmptyFiles();
	
}
