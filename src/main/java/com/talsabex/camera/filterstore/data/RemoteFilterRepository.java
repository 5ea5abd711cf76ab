/*
 * Gives every caller one shared repository of installed PIP packs, built at class load by passing
 * "pip" to FilterRepository.
 */
package com.talsabex.camera.filterstore.data;

/** The installed PIP packs. */
public class RemoteFilterRepository extends FilterRepository {

    private static final RemoteFilterRepository sInstance = new RemoteFilterRepository();

    /**
     * Private, so getInstance is the only way to reach the repository.
     */
    private RemoteFilterRepository() {
        super("pip");
    }

    public static RemoteFilterRepository getInstance() {
        return sInstance;
    }
}
