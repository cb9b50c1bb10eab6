/*
 * Tells whether a resource is local or remote.
 */
package com.lanmeto.music2gather.options

enum class ResourceFrom {
    LOCAL, REMOTE
}
