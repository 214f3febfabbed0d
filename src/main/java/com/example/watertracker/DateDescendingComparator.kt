/*
 * Sorts date-keyed pairs newest first by comparing the string keys with the arguments swapped.
 */
package com.example.watertracker

internal class DateDescendingComparator : Comparator<Pair<String, WaterDay>> {
    override fun compare(
        o1: Pair<String, WaterDay>,
        o2: Pair<String, WaterDay>
    ): Int {
        return compareValues(o2.first, o1.first)
    }
}
