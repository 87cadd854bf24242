/*
 * Shows six setup screenshots, using the Italian set when the device's default locale language is
 * Italian and the English set otherwise. onCreateView inflates the layout, then onViewCreated has
 * Glide load each screenshot into the ImageView at the same index. The id list and both screenshot
 * lists are matched by position, so they must keep the same length and order.
 */
package com.re.mibandmaps.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.re.mibandmaps.R
import java.util.Locale

class MiFitConfiguration : Fragment() {

    /**
     * ImageView ids matched by index to the screenshot lists; for example, the fourth id here gets
     * the fourth drawable of the chosen language.
     */
    val imageViews = arrayListOf(
        R.id.mi_fit_configuration_image1,
        R.id.mi_fit_configuration_image2,
        R.id.mi_fit_configuration_image3,
        R.id.mi_fit_configuration_image4,
        R.id.mi_fit_configuration_image5,
        R.id.mi_fit_configuration_image6
    )

    val italianScreenshot = arrayListOf(
        R.drawable.mi_fit_configuration1,
        R.drawable.mi_fit_configuration2,
        R.drawable.mi_fit_configuration3,
        R.drawable.mi_fit_configuration4,
        R.drawable.mi_fit_configuration5,
        R.drawable.mi_fit_configuration6
    )
    val englishScreenshot = arrayListOf(
        R.drawable.mi_fit_configuration_eng1,
        R.drawable.mi_fit_configuration_eng2,
        R.drawable.mi_fit_configuration_eng3,
        R.drawable.mi_fit_configuration_eng4,
        R.drawable.mi_fit_configuration_eng5,
        R.drawable.mi_fit_configuration_eng6
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mi_fit_configuration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the language code is compared, so any Italian regional variant gets the Italian
        // screenshots and every other language gets English.
        val isItalian = Locale.getDefault().language == Locale.ITALIAN.language
        // Each index here must also exist in the chosen screenshot list, or the lookup throws.
        imageViews.forEachIndexed { index, id ->
            Glide
                .with(context!!)
                .load((if(isItalian) italianScreenshot else englishScreenshot)[index])
                .into(view.findViewById<ImageView>(id))
        }
    }
}
