package ru.quamero.mig24

import ru.quamero.mig24.connector.HttpRequestResult
import ru.quamero.mig24.connector.UnregisterUserConnector
import ru.quamero.mig24.database.SettingType

suspend fun unregisterUserCoroutine(
    unRegisterUserConnector: UnregisterUserConnector,
    snils: String,
    result: HttpRequestResult,
    mainActivity: MainActivity
) {
    // The server call runs first; local settings and documents are cleared after it returns, and
    // nothing here checks result before clearing.
    unRegisterUserConnector.unregisterUser(snils,result)
    mainActivity.appRepo.deleteSetting(SettingType.SETTING_MOBILEID)
    mainActivity.appRepo.deleteSetting(SettingType.SETTING_SNILS)
    mainActivity.appRepo.deleteAllDocuments()
    // Empty strings, not null, mark the in-memory id and SNILS as unset after the stored settings
    // are deleted.
    mainActivity.applicationSettings.id = ""
    mainActivity.applicationSettings.snils = ""
}
