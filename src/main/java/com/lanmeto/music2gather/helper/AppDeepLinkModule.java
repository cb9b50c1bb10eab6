package com.lanmeto.music2gather.helper;

/**
 * An empty class with no members or behavior of its own.
 */
public class AppDeepLinkModule {
}
