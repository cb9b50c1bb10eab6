/*
 * A two-valued choice between adding and removing, with no payload.
 */
package com.lanmeto.music2gather.options

enum class AddOrRemove {
    ADD,
    REMOVE;
}
