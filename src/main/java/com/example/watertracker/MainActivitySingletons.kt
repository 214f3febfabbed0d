/*
 * Holds the main screen's fixed texts and small slot contents as composable lambdas in one object,
 * so the same instance is passed each time. The receiver shows the slot kind: RowScope for row
 * content such as buttons, and LazyItemScope for lazy list items.
 */
package com.example.watertracker

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object MainActivitySingletons {
    val repeatLabel: @Composable RowScope.() -> Unit = { Text("Повторить") }

    val emptyHistoryText: @Composable ColumnScope.() -> Unit = {
        Text(
            "История пока пуста. Добавьте первый стакан воды на экране «Сегодня»."
        )
    }

    /**
     * emptyHistoryText goes into SoftCard's content slot, which takes a ColumnScope lambda. The
     * wrapper itself has the shape of a lazy list item.
     */
    val emptyHistoryCard: @Composable LazyItemScope.() -> Unit = {
        SoftCard(content = emptyHistoryText)
    }

    val ownPortionLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Своя порция", fontSize = 12.sp)
    }

    val drinkNote: @Composable LazyItemScope.() -> Unit = {
        KindNote(
            "Пейте в удобном темпе. Дневную цель вы выбираете сами."
        )
    }

    val aboutItem: @Composable LazyItemScope.() -> Unit = {
        AboutCard()
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = { Text("Отмена") }

    val resendButtonText: @Composable RowScope.() -> Unit = {
        Text("Повторить отправку")
    }
}
