/*
 * A no-argument callback that calls viewModel.load each time it runs.
 */
package com.example.watertracker

internal class LoadAction(
    private val viewModel: WaterViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
