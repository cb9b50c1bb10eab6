/*
 * Tab identifiers, each with a debugName that reads as a path, either a top-level name or a parent
 * and child joined by a slash. The KDoc on each value repeats its debugName.
 */
package com.lanmeto.music2gather.options

enum class TabType(val debugName: String) {
    /**
     * 套裝
     */
    SOURCE("套裝"),

    /**
     * 套裝/介紹
     */
    INTRO("套裝/介紹"),

    /**
     * 套裝/聆聽
     */
    LISTEN("套裝/聆聽"),

    /**
     * 套裝/練習
     */
    PRACTICE("套裝/練習"),

    /**
     * 套裝/檢視
     */
    REVIEW("套裝/檢視"),

    /**
     * 超媒體課
     */
    COURSE("超媒體課"),

    /**
     * 單元
     */
    LESSON("單元"),

    /**
     * 單元/講解
     */
    LESSON_EXPLAIN("單元/講解"),

    /**
     * 單元/複習
     */
    LESSON_REVIEW("單元/複習")
}
