@file:JvmName("SearchActivityKt")

package com.lanmeto.music2gather.view.activities
