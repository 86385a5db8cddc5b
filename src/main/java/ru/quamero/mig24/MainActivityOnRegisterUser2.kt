package ru.quamero.mig24

import ru.quamero.mig24.connector.RegisterUserResult
import ru.quamero.mig24.database.SettingType

/**
 * Unlike certificate registration, the mobile id comes from the caller, not the server result;
 * only snils comes from value.
 */
suspend fun mainActivityOnRegisterUser2(
    activity: MainActivity,
    mobileId: String,
    value: RegisterUserResult
) {
    activity.appRepo.setSettingValue(SettingType.SETTING_MOBILEID, mobileId)
    activity.appRepo.setSettingValue(SettingType.SETTING_SNILS, value.snils!!)
    activity.applicationSettings.id = mobileId
    activity.applicationSettings.snils = value.snils
}
