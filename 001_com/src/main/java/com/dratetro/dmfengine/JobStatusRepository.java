package com.dratetro.dmfengine;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements a repository for {@link JobStatus} objects
 *
 */
public class JobStatusRepository implements IJobStatusRepository {

    /**
     * The repository <code>Map</code>. The {@link JobStatus} objects in the
     * repository are keyed to the object's job status ID.
     */
    Map<UUID, JobStatus> theRepository = new ConcurrentHashMap<UUID, JobStatus>();

    /**
     * Delete the {@link JobStatus} object from the repository
     *
     * @param job the {@link JobStatus} object to delete
     */
    @Override
    public void Delete(JobStatus job) {
        // Removal is by status ID, so a copy from GetByJobId deletes the stored original.
        theRepository.remove(job.getID());
    }

    /**
     * Return the size of the repository
     *
     * @return the size of the repository
     */
    @Override
    public int size() {
        return theRepository.size();
    }

    /**
     * Return all of the {@link JobStatus} objects in the repository
     *
     * @return the status objects, in a new array. The objects themselves are
     * the ones held by the repository.
     */
    @Override
    public JobStatus[] GetAll() {
        Collection<JobStatus> jobs = theRepository.values();
        // The array is new, but its elements are the stored objects, so changing them changes the
        // repository without a Save.
        return jobs.toArray(new JobStatus[0]).clone();
    }

    /**
     * Looks for and returns the {@link JobStatus} object in the repository
     * associated with the specified job status ID.
     *
     * @param jobStatusID the status ID of the {@link JobStatus} object to find
     * @return the specified {@link JobStatus} object, <code>null</code> if no
     * object is found. The returned object is a copy of the object in the
     * repository
     */
    @Override
    public JobStatus GetById(UUID jobStatusID) {
        JobStatus job = theRepository.get(jobStatusID);
        if (job == null) {
            return job;
        }

        return (JobStatus) job.clone();
    }

    /**
     * Looks for and returns the {@link JobStatus} object in the repository
     * associated with the specified job ID. The first match found is returned.
     *
     * @param jobID the job ID of the {@link JobStatus} object to find
     * @return the specified {@link JobStatus} object, <code>null</code> if no
     * object is found. The returned object is a copy of the object in the
     * repository
     */
    @Override
    public JobStatus GetByJobId(UUID jobID) {
        // A linear scan. If several statuses share a job ID, which one is returned depends on the
        // map's unordered iteration.
        Collection<JobStatus> jobs = theRepository.values();
        Iterator<JobStatus> iter = jobs.iterator();
        while (iter.hasNext()) {
            JobStatus jobStatus = iter.next();
            if (jobStatus.getJobId().equals(jobID)) {
                return (JobStatus) jobStatus.clone();
            }
        }

        return null;
    }

    /**
     * Save a copy of the {@link JobStatus} object to the repository, with its
     * version incremented.
     *
     * @param job the {@link JobStatus} object to save.
     */
    @Override
    public void Save(JobStatus job) {
        // The caller's object is not changed. Saving the same object twice stores the same
        // version: a status at version 3 is stored as 4 both times.
        JobStatus newVersion = (JobStatus) job.clone();
        newVersion.version++;
        assert newVersion.version > job.version;

        theRepository.put(job.getID(), newVersion);
    }
}
