/*
 * Stores one nullable band selection in a ViewModel, null until assigned.
 */
package com.re.mibandmaps

import androidx.lifecycle.ViewModel

internal class IntroductionViewModel: ViewModel(){
    var bandSelected: Int? = null
}
