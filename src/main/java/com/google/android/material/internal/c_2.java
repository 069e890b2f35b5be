/*
 * Extends LinearLayoutCompat with a single foreground drawable, drawn after the children and
 * positioned by a gravity. Bounds are computed lazily: onLayout and onSizeChanged set
 * foregroundBoundsChanged, and draw recomputes the drawable's bounds only while that flag is set,
 * then clears it. setForeground wires up the drawable's callback, state and the view's draw flag.
 * The state, hotspot and jump overrides pass view state on to the drawable, and verifyDrawable
 * lets its invalidations reach the view. The initial gravity, drawable and padding mode come from
 * the ForegroundLinearLayout styled attributes.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Draws one foreground drawable over the content, placed by foregroundGravity inside either the
 * whole view (foregroundInsidePadding true) or its padded area.
 */
public class c_2 extends LinearLayoutCompat {
   private Drawable foreground;
   /**
    * Reused on every recompute so draw allocates nothing; valid only after draw has filled it.
    */
   private final Rect containerBounds;
   private final Rect foregroundBounds;
   private int foregroundGravity;
   /**
    * Protected and read only in draw; changing it does not mark the bounds stale.
    */
   protected boolean foregroundInsidePadding;
   /**
    * Marks the foreground bounds as stale; draw recomputes them only while it is set.
    */
   boolean foregroundBoundsChanged;

   public c_2(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.containerBounds = new Rect();
      this.foregroundBounds = new Rect();
      this.foregroundGravity = Gravity.FILL;
      this.foregroundInsidePadding = true;
      this.foregroundBoundsChanged = false;
      // Missing attributes keep the defaults set above: FILL gravity and foregroundInsidePadding
      // true.
      TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
      this.foregroundGravity = typedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
      Drawable drawable = typedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
      if (drawable != null) {
         this.setForeground(drawable);
      }

      this.foregroundInsidePadding = typedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
      typedArray.recycle();
   }

   public void draw(Canvas canvas) {
      // Children are drawn by super.draw first, so the foreground covers them.
      super.draw(canvas);
      if (this.foreground != null) {
         Drawable drawable = this.foreground;
         if (this.foregroundBoundsChanged) {
            this.foregroundBoundsChanged = false;
            Rect container = this.containerBounds;
            Rect outBounds = this.foregroundBounds;
            // Uses the view's own coordinates, since the canvas is already translated to the
            // view's origin.
            int width = this.getRight() - this.getLeft();
            int height = this.getBottom() - this.getTop();
            if (this.foregroundInsidePadding) {
               container.set(0, 0, width, height);
            } else {
               container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
            }

            // Example: CENTER gravity with a 20x20 drawable in a 100x60 container gives bounds
            // (40,20)-(60,40); FILL stretches it to the whole container.
            Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, outBounds);
            drawable.setBounds(outBounds);
         }

         drawable.draw(canvas);
      }

   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void drawableHotspotChanged(float x, float y) {
      super.drawableHotspotChanged(x, y);
      if (this.foreground != null) {
         // Passes the touch point on so that effects such as a ripple start where the touch
         // happened.
         this.foreground.setHotspot(x, y);
      }

   }

   protected void drawableStateChanged() {
      super.drawableStateChanged();
      if (this.foreground != null && this.foreground.isStateful()) {
         // Keeps the foreground's pressed or focused look in step with the view's state.
         this.foreground.setState(this.getDrawableState());
      }

   }

   public Drawable getForeground() {
      return this.foreground;
   }

   public int getForegroundGravity() {
      return this.foregroundGravity;
   }

   public void jumpDrawablesToCurrentState() {
      super.jumpDrawablesToCurrentState();
      if (this.foreground != null) {
         this.foreground.jumpToCurrentState();
      }

   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The OR keeps a flag already set by onSizeChanged even when this layout pass reports no
      // change.
      this.foregroundBoundsChanged = changed | this.foregroundBoundsChanged;
   }

   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.foregroundBoundsChanged = true;
   }

   public void setForeground(Drawable drawable) {
      // Setting the same drawable again does nothing, so repeated calls trigger no layout.
      if (this.foreground != drawable) {
         if (this.foreground != null) {
            // Unhooks the old drawable so it can no longer invalidate or schedule frames on this
            // view.
            this.foreground.setCallback(null);
            this.unscheduleDrawable(this.foreground);
         }

         this.foreground = drawable;
         if (drawable != null) {
            // A layout that will not draw skips draw and only dispatches to its children; clearing
            // the flag lets draw, and so the foreground, run.
            this.setWillNotDraw(false);
            drawable.setCallback(this);
            if (drawable.isStateful()) {
               drawable.setState(this.getDrawableState());
            }

            if (this.foregroundGravity == Gravity.FILL) {
               Rect padding = new Rect();
               drawable.getPadding(padding);
            }
         } else {
            // With no foreground, the layout goes back to skipping its own draw.
            this.setWillNotDraw(true);
         }

         this.requestLayout();
         this.invalidate();
      }

   }

   public void setForegroundGravity(int gravity) {
      if (this.foregroundGravity != gravity) {
         // Example: CENTER_VERTICAL alone becomes START | CENTER_VERTICAL, and 0 becomes START |
         // TOP; the equality check above compares the value before these defaults are added.
         int adjusted = gravity;
         // no horizontal gravity given: default to START
         if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            adjusted = gravity | Gravity.START;
         }

         gravity = adjusted;
         // no vertical gravity given: default to TOP
         if ((adjusted & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity = adjusted | Gravity.TOP;
         }

         this.foregroundGravity = gravity;
         if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
            Rect padding = new Rect();
            this.foreground.getPadding(padding);
         }

         this.requestLayout();
      }

   }

   protected boolean verifyDrawable(Drawable drawable) {
      // Without this, invalidateDrawable calls from the foreground's animations would be ignored
      // by the view.
      return super.verifyDrawable(drawable) || drawable == this.foreground;
   }
}
