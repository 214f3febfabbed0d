/*
 * A no-argument callback that forwards its four captured values unchanged to goal on every
 * invocation.
 */
package com.example.watertracker

import androidx.compose.runtime.MutableState

internal class GoalAction(
    private val state: WaterData?,
    private val today: MutableState<String>,
    private val number: MutableState<String>,
    private val dialog: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        goal(state, today, number, dialog)
    }
}
