package ru.quamero.mig24

import ru.quamero.mig24.connector.RegisterCertResult
import ru.quamero.mig24.database.SettingType

/**
 * Persists first, then updates the in-memory settings, so stored values and the live copy end up
 * the same.
 */
suspend fun mainActivityOnRegisterCert2(
    activity: MainActivity,
    value: RegisterCertResult
) {
    activity.appRepo.setSettingValue(SettingType.SETTING_MOBILEID, value.id!!)
    activity.appRepo.setSettingValue(SettingType.SETTING_SNILS, value.snils!!)
    activity.applicationSettings.id = value.id
    activity.applicationSettings.snils = value.snils
}
