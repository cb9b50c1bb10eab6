/*
 * Immutable pair of a path string and its origin. Instances come only from the static factories,
 * which tag cloud paths as REMOTE and local paths or files as LOCAL.
 */
package com.lanmeto.music2gather.data;

import com.lanmeto.music2gather.options.ResourceFrom;

import java.io.File;

public class ResourceItem {
    final public String    path;
    final public ResourceFrom from;
    public static ResourceItem nullItem;

    private ResourceItem(String _path, ResourceFrom _from) {
        path = _path;
        from = _from;
    }

    public static ResourceItem createCloudResourse(String _path) {
        return new ResourceItem(_path, ResourceFrom.REMOTE);
    }

    public static ResourceItem createLocalResource(String _path) {
        return new ResourceItem(_path, ResourceFrom.LOCAL);
    }

    /**
     * Stores the absolute path, so a relative File is resolved against the current working
     * directory.
     */
    public static ResourceItem createLocalResource(File _file) {
        return createLocalResource(_file.getAbsolutePath());
    }
}
