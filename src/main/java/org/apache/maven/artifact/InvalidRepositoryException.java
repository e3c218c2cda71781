/*
 * A checked exception for a repository that cannot be used, carrying that repository's id. The
 * constructors differ only in message, id and which cause is chained.
 */
package org.apache.maven.artifact;

import java.net.MalformedURLException;

import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

public class InvalidRepositoryException
    extends Exception {
    private final String repositoryId;

    protected InvalidRepositoryException(String message, String repositoryId) {
        super(message);
        this.repositoryId = repositoryId;
    }

    public InvalidRepositoryException(String message, String repositoryId, MalformedURLException cause) {
        super(message, cause);
        this.repositoryId = repositoryId;
    }

    protected InvalidRepositoryException(String message, String repositoryId, ComponentLookupException cause) {
        super(message, cause);
        this.repositoryId = repositoryId;
    }

    /**
     * This constructor records no repository id, so getRepositoryId returns null, and t is not
     * chained as the cause.
     */
    @Deprecated
    public InvalidRepositoryException(String message, Throwable t) {
        super(message);
        this.repositoryId = null;
    }
    
    public String getRepositoryId(){
        return repositoryId;
    }
}
