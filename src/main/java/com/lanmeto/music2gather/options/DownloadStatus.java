/*
 * Enumerates status values, each carrying a string name, and converts such a string back to its
 * constant.
 */
package com.lanmeto.music2gather.options;

import android.support.annotation.NonNull;

public enum DownloadStatus {
    INIT("INIT"),
    WAITING("WAITING"),
    DOWNLOAD_SHEETS_BEGIN("DOWNLOAD_SHEETS_BEGIN"),
    DOWNLOAD_SHEETS_ENDED("DOWNLOAD_SHEETS_ENDED"),
    DOWNLOADING("DOWNLOADING"),
    DOWNLOAD_PAUSED("DOWNLOAD_PAUSED"),
    DOWNLOADED("DOWNLOADED"),
    CHECK_MD5_BEGIN("CHECK_MD5_BEGIN"),
    CHECK_MD5_ENDED("CHECK_MD5_ENDED"),
    ERROR("ERROR"),
    UNZIP_BEGIN("UNZIP_BEGIN"),
    UNZIP_ENDED("UNZIP_ENDED"),
    FINISHED("FINISHED"),
    WILL_REMOVE("will_remove")
    ;

    private final String name;

    public String getName() {
        return name;
    }

    DownloadStatus(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static DownloadStatus from(@NonNull String name) {
        for (DownloadStatus status : values()) {
            // The match is case-sensitive, so WILL_REMOVE matches only the lowercase "will_remove"
            // and never its own constant name.
            if (status.name.equals(name)) {
                return status;
            }
        }
        // Unknown names fall back to INIT instead of throwing, and so does null, because equals
        // with a null argument returns false.
        return INIT;
    }
}
