/*
 * Holds one Band in a ViewModel so it survives configuration changes; it stays null until setBand
 * runs.
 */
package app.navigation;

import androidx.lifecycle.ViewModel;

import com.re.mibandmaps.model.Band;

/**
 * ViewModel to manage Band instances
 */
public final class BandViewModel extends ViewModel {

    private Band band;

    public final Band getBand() {
        return band;
    }

    public final void setBand(Band band) {
        this.band = band;
    }

}
