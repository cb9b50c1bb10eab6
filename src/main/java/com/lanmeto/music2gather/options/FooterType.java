/*
 * Enumerates three footer variants; the enum carries no data or methods.
 */
package com.lanmeto.music2gather.options;

public enum FooterType {
    NONE,
    ADD_AND_VIEW_RECORD,
    SOCIAL_AND_RELATIVE_BUNDLES,
    ;
}
