package net.gallebex.progprobe.service.update.task;

/**
 * Callbacks for TaskRetriever's retrieving flag and registration status, invoked while its
 * listener lock is held.
 */
public interface TaskRetrieverListener {
    public void isRetrieving(boolean isRetrieving);

    public void setRegistrationStatus(TaskRetriever.Status status);
}
