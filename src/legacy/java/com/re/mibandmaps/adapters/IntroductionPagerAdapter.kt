/*
 * Supplies the five onboarding pages to a view pager, creating a new fragment for each position in
 * order.
 */
package com.re.mibandmaps.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.re.mibandmaps.fragments.OnboardingFragment1
import com.re.mibandmaps.fragments.OnboardingFragment2
import com.re.mibandmaps.fragments.OnboardingFragment3
import com.re.mibandmaps.fragments.OnboardingFragment4
import com.re.mibandmaps.fragments.OnboardingFragment5

class IntroductionPagerAdapter(fragmentManager:FragmentManager): FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return 5
    }

    /**
     * Positions 0 to 4 map to pages 1 to 5. Because getCount returns 5, the pager only asks for
     * those positions, so it does not reach the null branch.
     */
    override fun getItem(position: Int): Fragment? {
        return when (position) {
            0 -> OnboardingFragment1()
            1 -> OnboardingFragment2()
            2 -> OnboardingFragment3()
            3 -> OnboardingFragment4()
            4 -> OnboardingFragment5()
            else -> {
                null
            }
        }
    }
}
