/*
 * Signals that no layout instance was found for a layout id, keeping both the repository id and
 * that layout id. The message always reads "Cannot find ArtifactRepositoryLayout instance for: "
 * followed by the layout id, for example "...for: legacy".
 */
package org.apache.maven.artifact;

import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

public class UnknownRepositoryLayoutException extends InvalidRepositoryException {
    private final String layoutId;

    public UnknownRepositoryLayoutException(String repositoryId, String layoutId) {
        super("Cannot find ArtifactRepositoryLayout instance for: " + layoutId, repositoryId);
        this.layoutId = layoutId;
    }

    public UnknownRepositoryLayoutException(String repositoryId, String layoutId, ComponentLookupException cause) {
        super("Cannot find ArtifactRepositoryLayout instance for: " + layoutId, repositoryId, cause);
        this.layoutId = layoutId;
    }

    public String getLayoutId(){
        return layoutId;
    }
}
