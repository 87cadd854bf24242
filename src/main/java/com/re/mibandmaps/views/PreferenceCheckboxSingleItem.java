/*
 * Compound view showing a label and a checkbox, set from the XML attributes text and checked. The
 * constructor reads and stores those values, then setupView inflates the layout and copies them
 * into the child views. Until that inflation findCachedView finds nothing, so setChecked only
 * records the field. A tap anywhere on the container toggles the checkbox, and the toggle reaches
 * the listener given to setOnCheckedChangedListener.
 */
package com.re.mibandmaps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.navigation.ViewIds;

public final class PreferenceCheckboxSingleItem extends FrameLayout {
   /**
    * Filled by findCachedView with non-null lookups only, keyed by view id.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private String text;
   private Boolean checked;

   private final void setupView() {
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      // attachToRoot is false and addView attaches the layout explicitly; every lookup below
      // depends on this happening first.
      this.addView(inflater.inflate(R.layout.preference_checkbox_single_item, this, false));
      TextView headerText = (TextView)this.findCachedView(ViewIds.resId_headerText);
      headerText.setText(this.text);
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_checkbox);
      Boolean isChecked = this.checked;
      // Unboxes checked, which the constructor has already set from getBoolean with a false
      // default, so it is non-null here.
      checkbox.setChecked(isChecked);
      ((ConstraintLayout)this.findCachedView(ViewIds.resId_container)).setOnClickListener(new View.OnClickListener() {
         // toggle flips the box and fires its OnCheckedChangeListener but leaves the checked field
         // unchanged, so getChecked reports the last value passed to setChecked.
         public final void onClick(View view) {
            ((CheckBox)PreferenceCheckboxSingleItem.this.findCachedView(ViewIds.resId_checkbox)).toggle();
         }
      });
   }

   // Looks up a child view by id and caches it once found.
   public View findCachedView(int id) {
      View cached = this.viewCache.get(id);
      View view;
      // A miss is not cached, so a lookup before inflation returns null and is retried on the next
      // call.
      if (cached == null) {
         view = this.findViewById(id);
         if (view != null) {
            this.viewCache.put(id, view);
         }
      } else {
         view = cached;
      }

      return view;
   }

   public final String getText() {
      return this.text;
   }

   /**
    * Updates only the field; the header text is copied from it once, in setupView.
    */
   public final void setText(String text) {
      this.text = text;
   }

   public final Boolean getChecked() {
      return this.checked;
   }

   public final void setChecked(Boolean checked) {
      this.checked = checked;
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_checkbox);
      // Null while the layout is not yet inflated, as during the constructor; setupView then
      // applies the stored value.
      if (checkbox != null) {
         checkbox.setChecked(checked);
      }

   }

   /**
    * Needs the inflated layout, which exists once construction has finished; the cast requires the
    * view with this id to be a CheckBox.
    */
   public final void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_checkbox);
      checkbox.setOnCheckedChangeListener(listener);
   }

   public PreferenceCheckboxSingleItem(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PreferenceCheckboxSingleItem(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxSingleItem, 0, 0);

      // The TypedArray is recycled in finally, so it is released even if reading an attribute
      // throws.
      try {
         this.text = array.getString(R.styleable.PreferenceCheckboxSingleItem_text);
         Boolean isChecked = array.getBoolean(R.styleable.PreferenceCheckboxSingleItem_checked, false);
         this.setChecked(isChecked);
      } finally {
         array.recycle();
      }

      // Must come after the attributes are read, because it copies text and checked into the newly
      // inflated child views.
      this.setupView();
   }
}
