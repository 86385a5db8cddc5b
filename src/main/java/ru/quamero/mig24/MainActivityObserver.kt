package ru.quamero.mig24

import androidx.lifecycle.Observer

/**
 * Adapts a plain lambda to Observer so any LiveData value, including null, reaches it.
 */
class MainActivityObserver(private val function: (t: Any?) -> Unit) :
    Observer<Any?> {

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
