/*
 * Data-free marker event; receivers can react only to its type.
 */
package com.lanmeto.music2gather.data.event;

public class EditMemo {
    public EditMemo() {
    }
}
