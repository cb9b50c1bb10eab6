/*
 * Implemented by presenters that report which kind of presenter they are.
 */
package com.lanmeto.music2gather.controller

import com.lanmeto.music2gather.options.PresenterType

interface Presenter {
    val type: PresenterType
}
