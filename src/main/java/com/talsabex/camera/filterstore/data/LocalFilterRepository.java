/*
 * Gives every caller one shared repository of installed filter packs, built at class load by
 * passing "filter" to FilterRepository.
 */
package com.talsabex.camera.filterstore.data;

/** The installed filter packs. */
public class LocalFilterRepository extends FilterRepository {

    private static final LocalFilterRepository sInstance = new LocalFilterRepository();

    /**
     * Private, so getInstance is the only way to reach the repository.
     */
    private LocalFilterRepository() {
        super("filter");
    }

    public static LocalFilterRepository getInstance() {
        return sInstance;
    }
}
