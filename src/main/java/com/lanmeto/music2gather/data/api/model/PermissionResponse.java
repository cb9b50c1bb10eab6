/*
 * Holds the Permission object from a response's data field.
 */
package com.lanmeto.music2gather.data.api.model;

public class PermissionResponse extends Response {
    private Permission data;

    public Permission getData() { return data; }
}
