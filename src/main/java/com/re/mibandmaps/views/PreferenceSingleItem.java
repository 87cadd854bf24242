/*
 * Compound view showing one line of text from the XML text attribute. The constructor stores the
 * text through setText, which finds no view before inflation. setupView then inflates the layout
 * and shows the text, and later setText calls update the shown text as well. Clicks go to a Kotlin
 * function attached to the text view itself.
 */
package com.re.mibandmaps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import app.navigation.ViewIds;

public final class PreferenceSingleItem extends FrameLayout {
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   private String text;

   private final void setupView() {
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      this.addView(inflater.inflate(R.layout.preference_single_item, this, false));
      TextView textView = (TextView)this.findCachedView(ViewIds.resId_text);
      textView.setText(this.text);
   }

   // Looks up a child view by id and caches it once found.
   public View findCachedView(int id) {
      View cached = this.viewCache.get(id);
      View view;
      // A miss is not cached, so the lookup made by setText during construction returns null and
      // is retried after inflation.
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

   public final void setText(String text) {
      this.text = text;
      TextView textView = (TextView)this.findCachedView(ViewIds.resId_text);
      // Null before inflation; setupView then shows the stored text.
      if (textView != null) {
         textView.setText(text);
      }

   }

   /**
    * Overloads View.setOnClickListener with a Kotlin function and registers it on the inner text
    * view, not on this FrameLayout; registering a listener makes that text view clickable, and the
    * function's return value is dropped.
    */
   public final void setOnClickListener(Function1<? super View, ? extends Object> listener) {
      ((TextView)this.findCachedView(ViewIds.resId_text)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            listener.invoke(view);
         }
      });
   }

   public PreferenceSingleItem(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PreferenceSingleItem(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSingleItem, 0, 0);

      // Recycled in finally so the TypedArray is released even when reading the attribute throws.
      try {
         String value = array.getString(R.styleable.PreferenceSingleItem_text);
         this.setText(value);
      } finally {
         array.recycle();
      }

      // Comes after setText, so the stored text is what the newly inflated view shows.
      this.setupView();
   }
}
