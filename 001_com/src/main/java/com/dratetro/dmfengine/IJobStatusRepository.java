/*
 * Store of JobStatus records, found by their own id or by job id. It is bound as a singleton
 * JobStatusRepository.
 */
package com.dratetro.dmfengine;

import java.util.UUID;

public interface IJobStatusRepository {

    public JobStatus GetById(UUID id);

    public JobStatus GetByJobId(UUID id);

    public JobStatus[] GetAll();

    public void Save(JobStatus status);

    public void Delete(JobStatus status);

    public int size();
}
