package app.navigation;

import android.view.View;
import android.widget.RadioButton;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * A simple RadioButton group implementation that ensures only one RadioButton
 * stays checked after a click. An optional listener is called whenever one of its
 * {@link RadioButton}s is clicked.
 */
public final class RadioButtonGroup {

    /**
     * All buttons added share one click listener. Checking is only corrected on clicks, or through
     * checkById.
     */
    private List<RadioButton> buttons;
    private Function1<? super View, Unit> listener;
    private View.OnClickListener clickListener;

    /**
     * Constructs a new {@link RadioButtonGroup} and registers its click listener
     * on every given {@link RadioButton}.
     *
     * @param radios The RadioButtons which belong to this group
     */
    public RadioButtonGroup(RadioButton... radios) {
        Intrinsics.checkNotNullParameter(radios, "radios");

        buttons = new ArrayList<>();

        // The clicked button is left as its own click set it. Only the other buttons are cleared
        // before the listener runs.
        clickListener = v -> {
            //  Uncheck every button other than the clicked one
            for (RadioButton rb : buttons) {
                if (!Intrinsics.areEqual(v, rb)) {
                    rb.setChecked(false);
                }
            }
            // The listener is optional. Clicks before setListener only update checked states.
            if (listener != null) listener.invoke(v);
        };

        //  Register a listener for all buttons
        for (final RadioButton rb : radios) {

            this.buttons.add(rb);
            rb.setOnClickListener(clickListener);
        }

    }

  /**
   * Added buttons get the shared listener, which replaces any click listener they already had.
   */
  public final void addButton(RadioButton rb) {

    Intrinsics.checkNotNullParameter(rb, "rb");

    buttons.add(rb);
    rb.setOnClickListener(clickListener);
  }

    /**
     * Checks every button whose view id equals id and unchecks the rest. An id that matches
     * nothing leaves all buttons unchecked, and the group listener is not called.
     */
    public final void checkById(final int id) {

        for (RadioButton rb : buttons) {
            rb.setChecked(id == rb.getId());
        }

    }

    /**
     * Sets the optional listener called when a button of this
     * {@link RadioButtonGroup} is clicked.
     *
     * @param listener the listener to attach to this group
     */
    public final void setListener(final Function1<? super View, Unit> listener) {

        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

}
