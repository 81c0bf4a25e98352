package it.evrinex.rainews.app

import it.evrinex.rainews.AbstractApplication

open class ApplicationImpl : AbstractApplication() {
    override fun onAppStarted() {
        //Here goes transversal startup code
    }
}
