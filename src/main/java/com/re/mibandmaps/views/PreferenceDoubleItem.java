/*
 * Compound view with a primary and a secondary line of text, taken from XML attributes. The
 * constructor passes each attribute through its setter, which only stores the value because the
 * layout is not inflated yet. setupView then inflates the layout and copies both strings into the
 * text views. Later setter calls update the field and the visible text together, using views
 * looked up once and kept in viewCache. Clicks are delivered to a Kotlin function attached to the
 * inner container.
 */
package com.re.mibandmaps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.navigation.ViewIds;

public final class PreferenceDoubleItem extends FrameLayout {
   /**
    * Filled by findCachedView with non-null lookups only, keyed by view id.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private String primaryText;
   private String secondaryText;

   private final void setupView() {
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      // Inflation must come first, since both lookups below depend on the children existing.
      this.addView(inflater.inflate(R.layout.preference_double_item, this, false));
      TextView primaryView = (TextView)this.findCachedView(ViewIds.resId_primaryText);
      primaryView.setText(this.primaryText);
      TextView secondaryView = (TextView)this.findCachedView(ViewIds.resId_secondaryText);
      secondaryView.setText(this.secondaryText);
   }

   // Looks up a child view by id and caches it once found.
   public View findCachedView(int id) {
      View cached = this.viewCache.get(id);
      View view;
      // A miss is not cached, so the pre-inflation lookups made by the setters return null and are
      // retried later.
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

   public final String getPrimaryText() {
      return this.primaryText;
   }

   public final void setPrimaryText(String primaryText) {
      this.primaryText = primaryText;
      TextView primaryView = (TextView)this.findCachedView(ViewIds.resId_primaryText);
      // Null during the constructor, before inflation; setupView then shows the stored text.
      if (primaryView != null) {
         primaryView.setText(primaryText);
      }

   }

   public final String getSecondaryText() {
      return this.secondaryText;
   }

   public final void setSecondaryText(String secondaryText) {
      this.secondaryText = secondaryText;
      TextView secondaryView = (TextView)this.findCachedView(ViewIds.resId_secondaryText);
      if (secondaryView != null) {
         secondaryView.setText(secondaryText);
      }

   }

   /**
    * Overloads rather than overrides View.setOnClickListener. It takes a Kotlin function, attaches
    * a wrapper to the inner container instead of this FrameLayout, and discards the function's
    * return value. A second call replaces the wrapper.
    */
   public final void setOnClickListener(Function1<? super View, ? extends Object> listener) {
      ((LinearLayout)this.findCachedView(ViewIds.resId_doubleContainer)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            listener.invoke(view);
         }
      });
   }

   public PreferenceDoubleItem(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PreferenceDoubleItem(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceDoubleItem, 0, 0);

      // Recycled in finally so the TypedArray is released even if reading an attribute throws.
      try {
         String primary = array.getString(R.styleable.PreferenceDoubleItem_primaryText);
         this.setPrimaryText(primary);
         String secondary = array.getString(R.styleable.PreferenceDoubleItem_secondaryText);
         this.setSecondaryText(secondary);
      } finally {
         array.recycle();
      }

      // Runs after both setters, which could only store the strings; this is where they first
      // reach the text views.
      this.setupView();
   }
}
