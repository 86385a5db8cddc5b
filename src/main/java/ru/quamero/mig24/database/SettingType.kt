package ru.quamero.mig24.database

/**
 * Заранее описанные значения настроек
 */
enum class SettingType(val value: Int) {

    // Токен
    SETTING_TOKEN(value = 1),
    // Мобильный идентификатор
    SETTING_MOBILEID(value = 2),
    // СНИЛС
    SETTING_SNILS(value = 3),
    // Режим CSP
    SETTING_CSPMODE(value = 4)
}
