/*
 * Content-type function that returns null for every item and ignores its argument.
 */
package com.example.watertracker

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
