/*
 * Keeps the about card's texts as composable lambdas in one object, so each access yields the same
 * lambda instance. RowScope receivers fit row slots such as button content, and the policy body
 * sits inside a selection container.
 */
package com.example.watertracker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AboutCardSingletons {
    val developerContact: @Composable () -> Unit = {
        Text("Разработчик: Иванов И. И.\nПоддержка: support@mail.example")
    }

    val privacyPolicyLabel: @Composable RowScope.() -> Unit = {
        Text("Политика конфиденциальности")
    }

    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Закрыть")
    }

    val privacyPolicyTitle: @Composable () -> Unit = {
        Text("Политика конфиденциальности")
    }

    /**
     * heightIn comes before verticalScroll, so the viewport is capped at 420dp while the text may
     * be any length. Longer text scrolls instead of stretching the layout.
     */
    val privacyPolicyContent: @Composable () -> Unit = {
        Text(
            PRIVACY_POLICY,
            modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())
        )
    }

    /**
     * Wraps the scrolling policy text so the user can select it.
     */
    val privacyPolicySelectionContainer: @Composable () -> Unit = {
        SelectionContainer(content = privacyPolicyContent)
    }
}
