/*
 * Exposes the repository's unsigned-document stream and per-id document lookups as LiveData,
 * converting each Flow with asLiveData so collection follows the observer's lifecycle.
 */
package ru.quamero.mig24.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import ru.quamero.mig24.database.DocEntity
import ru.quamero.mig24.database.SignRepository

class DocViewModel(private val repository: SignRepository) : ViewModel() {

    val notSignedDocuments: LiveData<List<DocEntity>> =
        repository.notSignedDocuments.asLiveData()

    fun selectDocument(id: String): LiveData<DocEntity?> {
        return repository.getDocumentFlow(id).asLiveData()
    }
}
