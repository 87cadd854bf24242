/*
 * Compound view with an image, a label and a checkbox, set from the XML attributes text, checked
 * and src. The constructor stores those values through fields and setters. Because findCachedView
 * finds nothing before inflation, setChecked and setSrc touch no view yet. setupView then inflates
 * the layout and pushes the text, the checked state and the drawable into the children. Tapping
 * the container toggles the checkbox, and the toggle reaches any listener given to
 * setOnCheckedChangedListener.
 */
package com.re.mibandmaps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.navigation.ViewIds;

public final class PreferenceCheckboxSingleItemWithImage extends FrameLayout {
   /**
    * Filled by findCachedView with non-null lookups only, keyed by view id.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private String text;
   private Boolean checked;
   private Drawable src;

   private final void setupView() {
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      this.addView(inflater.inflate(R.layout.preference_checkbox_single_item_with_image, this, false));
      TextView headerText = (TextView)this.findCachedView(ViewIds.resId_imageHeaderText);
      headerText.setText(this.text);
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_imageCheckbox);
      Boolean isChecked = this.checked;
      // Unboxes checked, which the constructor has already set from getBoolean with a false
      // default, so it is non-null here.
      checkbox.setChecked(isChecked);
      ImageView image = (ImageView)this.findCachedView(ViewIds.resId_image);
      // src may be null here when the XML has no src attribute, because setSrc skips its null
      // check while no image view exists.
      image.setImageDrawable(this.src);
      ((ConstraintLayout)this.findCachedView(ViewIds.resId_imageContainer)).setOnClickListener(new View.OnClickListener() {
         // toggle fires the checkbox listener but leaves the checked field as it was, so
         // getChecked returns the last value passed to setChecked.
         public final void onClick(View view) {
            ((CheckBox)PreferenceCheckboxSingleItemWithImage.this.findCachedView(ViewIds.resId_imageCheckbox)).toggle();
         }
      });
   }

   // Looks up a child view by id and caches it once found.
   public View findCachedView(int id) {
      View cached = this.viewCache.get(id);
      View view;
      // A miss is not cached, so lookups made before inflation return null and are retried later.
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
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_imageCheckbox);
      // Null before inflation; setupView later applies the stored value.
      if (checkbox != null) {
         checkbox.setChecked(checked);
      }

   }

   public final Drawable getSrc() {
      return this.src;
   }

   public final void setSrc(Drawable src) {
      this.src = src;
      // Before setupView no view is found, so any drawable, null included, is just stored. Once
      // the image view exists, a null src throws NullPointerException after the field has already
      // been set.
      ImageView image = (ImageView)this.findCachedView(ViewIds.resId_image);
      if (image != null) {
         if (src == null) {
            throw new NullPointerException();
         }

         image.setImageDrawable(src);
      }

   }

   public final void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
      CheckBox checkbox = (CheckBox)this.findCachedView(ViewIds.resId_imageCheckbox);
      checkbox.setOnCheckedChangeListener(listener);
   }

   public PreferenceCheckboxSingleItemWithImage(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PreferenceCheckboxSingleItemWithImage(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCheckboxSingleItemWithImage, 0, 0);

      // Recycled in finally so the TypedArray is released even when reading an attribute throws.
      try {
         this.text = array.getString(R.styleable.PreferenceCheckboxSingleItemWithImage_text);
         Boolean isChecked = array.getBoolean(R.styleable.PreferenceCheckboxSingleItemWithImage_checked, false);
         this.setChecked(isChecked);
         // getDrawable gives null when src is absent from the XML; that is accepted here because
         // the image view does not exist yet.
         Drawable drawable = array.getDrawable(R.styleable.PreferenceCheckboxSingleItemWithImage_src);
         this.setSrc(drawable);
      } finally {
         array.recycle();
      }

      // Runs after the attributes are stored, since it copies text, checked and src into the new
      // child views.
      this.setupView();
   }
}
