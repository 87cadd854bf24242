package com.re.mibandmaps.model

import java.io.Serializable

class Band(
    val model: BandModel,
    val name: String,
    val image : Int, //normal band image
    val imageFront : Int) //band image for front end
    : Serializable {


    enum class BandModel {
        MI_BAND_3, MI_BAND_4, MI_BAND_5, MI_BAND_6, MI_BAND_7, AMAZFIT_BIP, AMAZFIT_COR, AMAZFIT_BAND_5
    }

    // bands are equal when they share the same model
    override fun equals(other: Any?): Boolean {
        // Exact class match, so an instance of a subclass is never equal to a Band.
        if (Band::class.java != other?.javaClass) return false
        return (other as Band).model == this.model
    }

    /**
     * Hashes only the model, matching equals, so a set keeps one Band per model.
     */
    override fun hashCode(): Int {
        return model.hashCode()
    }
}
