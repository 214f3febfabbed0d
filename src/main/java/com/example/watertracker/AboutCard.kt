/*
 * Shows an about card with the app version, developer contact, a medical disclaimer and a button
 * that opens the privacy policy in a dialog. The policy text is built once at top level, choosing
 * between an on-device-only wording and a server-sync wording. The composable holds one saveable
 * flag that drives the dialog: the button sets it, and dismissing or confirming clears it.
 */
package com.example.watertracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import java.net.URI

/**
 * Both constants are interpolated into the card text below, so changing them changes what the user
 * sees and can copy.
 */
const val DEVELOPER_NAME = "Петров И. С."
const val SUPPORT_EMAIL = "support@watertracker.example"

/**
 * Evaluated once, when the file's top-level values are initialized. A blank endpoint string
 * selects the offline wording; otherwise the server wording is used, with only the host part of
 * the endpoint inserted via URI.host. A change to the path or scheme therefore leaves the
 * displayed text unchanged, while a change to the host alters it. trimIndent strips the common
 * leading indentation of the raw strings. A malformed endpoint makes the URI constructor throw
 * during initialization.
 */
val PRIVACY_POLICY = if ("https://water.example/water-api/v1/state".isBlank()) """
Политика конфиденциальности WaterTracker
Редакция: 20 сентября 2026 года.
Разработчик: Петров Иван Сергеевич.
Контакт: support@watertracker.example.

В этой сборке сервер не подключён. История, объёмы и время добавлений воды, дневные цели, своя порция и тема хранятся только на устройстве и не отправляются разработчику или третьим лицам. Приложение работает без интернета.

Имя, дата рождения, рост, вес, телефон и email не запрашиваются. Регистрации, рекламы и аналитических SDK нет.

Последние добавления сегодня можно отменить. Чтобы удалить все данные, очистите хранилище приложения в настройках Android или удалите приложение. После переустановки или смены телефона начинается новая история. Восстановление у разработчика недоступно.

Если вы самостоятельно отправите письмо в поддержку, разработчик получит сведения из письма и использует их для ответа. Не отправляйте лишние персональные или медицинские сведения.

Серверное хранение на домашнем сервере планируется в следующем обновлении. При его подключении политика будет обновлена до начала передачи данных.
""".trimIndent() else """
Политика конфиденциальности WaterTracker
Редакция: 20 сентября 2026 года.
Разработчик: Петров Иван Сергеевич.
Контакт: support@watertracker.example.

Данные на устройстве и сервере
Приложение хранит объёмы и время добавления воды, дневные цели, историю, тему оформления и свою порцию. Имя, дата рождения, рост, вес, телефон и email не запрашиваются. Рекламы и аналитических SDK нет.

Записи сначала сохраняются в закрытом хранилище Android. Приложение отправляет их по HTTPS на ${URI("https://water.example/water-api/v1/state").host} — домашний сервер разработчика. Без соединения записи остаются на телефоне, отправка повторяется позже. Её состояние видно в настройках.

Доступ без регистрации
Для каждой установки создаётся случайный секретный ключ. Он позволяет серверу отделять записи разных установок, не является идентификатором телефона и не передаётся другим пользователям. Общедоступной ссылки на историю нет. Технические журналы сервера могут содержать IP-адрес и время запроса; ключ и содержание записей не должны попадать в журналы.

Хранение и удаление
После удаления приложения или очистки его данных исчезают локальная история и ключ доступа. На другом телефоне начинается новая история; восстановления старой истории через аккаунт нет. Сервер удаляет записи установок, не обращавшихся к нему 365 дней. Удаление приложения само по себе не посылает серверу команду удаления. Для вопросов об обработке данных используйте контакт разработчика.

Обращения в поддержку
Если вы самостоятельно отправите письмо на указанный email, разработчик получит сведения, которые вы включите в письмо, и использует их для ответа на обращение. Не отправляйте лишние персональные или медицинские сведения.

Изменения политики
При изменении обработки данных политика будет обновлена. Текущая редакция доступна в настройках приложения.
""".trimIndent()

@Composable
fun AboutCard() {
    // rememberSaveable keeps the dialog open or closed across configuration changes such as
    // rotation. It starts false, so the dialog is hidden on first composition.
    var showPrivacy by rememberSaveable { mutableStateOf(false) }
    SoftCard {
        Text("О приложении", style = MaterialTheme.typography.titleLarge)
        Text("WaterTracker 1.2.1")
        // SelectionContainer lets the user select and copy the developer and contact lines, while
        // the version line and disclaimer outside it stay unselectable.
        SelectionContainer {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Разработчик: $DEVELOPER_NAME")
                Text("Обратная связь: $SUPPORT_EMAIL")
            }
        }
        // This only sets the flag; the dialog itself is composed below, outside the card.
        TextButton(onClick = { showPrivacy = true }) { Text("Показать политику конфиденциальности") }
        Text(
            "Приложение не является медицинским устройством и не предназначено для диагностики, лечения или предотвращения заболеваний. По медицинским вопросам обратитесь к специалисту.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
    // The dialog is composed only while the flag is true. Tapping outside, pressing back and the
    // confirm button all reset the flag, which removes the dialog from composition. The body
    // passed to the text slot is AboutCardSingletons.privacyPolicySelectionContainer rather than
    // an inline lambda.
    if (showPrivacy) AlertDialog(onDismissRequest = { showPrivacy = false }, confirmButton = { TextButton(onClick = { showPrivacy = false }) { Text("Понятно") } }, title = { Text("Конфиденциальность") }, text = AboutCardSingletons.privacyPolicySelectionContainer)
}
