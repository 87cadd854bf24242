/*
 * On/off toggle button built around an inflated TextView. setupView inflates the layout, routes
 * its clicks to this class and starts in the on state. Each click flips enabled, restyles the text
 * view through updateAppearance, then calls the external listener. setOnClickListener is
 * overridden to store that listener instead of registering it on the frame, so outside code runs
 * after the toggle and sees the new state.
 */
package com.re.mibandmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.re.mibandmaps.R;

public final class ServiceButton extends FrameLayout implements View.OnClickListener {
   /**
    * Boxed and separate from View's own enabled flag; setEnabled(Boolean) is an overload, so a
    * call to View.setEnabled(boolean) does not change this field.
    */
   private Boolean enabled;
   private TextView textview;
   private View.OnClickListener listener;

   public final Boolean getEnabled() {
      return this.enabled;
   }

   public final void setEnabled(Boolean enabled) {
      this.enabled = enabled;
      this.updateAppearance();
   }

   public final TextView getTextview() {
      return this.textview;
   }

   public final void setTextview(TextView textview) {
      this.textview = textview;
   }

   public final View.OnClickListener getListener() {
      return this.listener;
   }

   public final void setListener(View.OnClickListener listener) {
      this.listener = listener;
   }

   private final void setupView() {
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      View view = inflater.inflate(R.layout.service_button, this, false);
      this.addView(view);
      // The click listener sits on the inflated child, so taps there reach onClick below; the
      // frame itself gets no listener, because setOnClickListener is overridden.
      view.setOnClickListener(this);
      // This cast requires the root of the service_button layout to be a TextView.
      this.textview = (TextView)view;
      // Starts in the on state, which also gives onClick a non-null value to unbox.
      this.setEnabled(Boolean.TRUE);
   }

   private final void updateAppearance() {
      Boolean current = this.enabled;
      // A null value leaves the current look unchanged; the textview null checks cover a view
      // cleared through setTextview(null).
      if (current != null) {
         // On state: bg_service_button_on background, service_button_on text colour and the
         // R.string.on label; the off branch mirrors this with the off resources.
         if (current) {
            TextView button = this.textview;
            if (button != null) {
               button.setBackgroundResource(R.drawable.bg_service_button_on);
            }

            button = this.textview;
            if (button != null) {
               button.setTextColor(this.getContext().getResources().getColor(R.color.service_button_on));
            }

            button = this.textview;
            if (button != null) {
               Context context = this.getContext();
               String label = context.getString(R.string.on);
               button.setText(label);
            }
         } else {
            TextView button = this.textview;
            if (button != null) {
               button.setBackgroundResource(R.drawable.bg_service_button_off);
            }

            button = this.textview;
            if (button != null) {
               button.setTextColor(this.getContext().getResources().getColor(R.color.service_button_off));
            }

            button = this.textview;
            if (button != null) {
               Context context = this.getContext();
               String label = context.getString(R.string.off);
               button.setText(label);
            }
         }

      }
   }

   @Override
   public void onClick(View view) {
      Boolean current = this.enabled;
      // Example: enabled TRUE becomes FALSE here and the button is restyled to the off background,
      // colour and label before the listener runs; a null enabled would fail when unboxed.
      this.setEnabled(Boolean.valueOf(!current.booleanValue()));
      View.OnClickListener clickListener = this.listener;
      if (clickListener != null) {
         clickListener.onClick(view);
      }

   }

   @Override
   public void setOnClickListener(View.OnClickListener listener) {
      // Only stores the listener; the handler registered in setupView calls it after each toggle.
      this.listener = listener;
   }

   public ServiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.setupView();
   }

   public ServiceButton(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }
}
