/*
 * Declares an empty interface, so implementers need supply no members.
 */
package com.lanmeto.music2gather.view

interface AccompanimentView {

}
