package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Draws one foreground drawable over the content, placed by gravity x inside either the whole view
 * (y true) or its padded area.
 */
public class c_2 extends LinearLayoutCompat {
   private Drawable u_2;
   private final Rect v;
   private final Rect w;
   private int x;
   protected boolean y;
   /**
    * z marks the foreground bounds as stale; draw recomputes them only while it is set.
    */
   boolean z;

   public c_2(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.v = new Rect();
      this.w = new Rect();
      // 119 is Gravity.FILL
      this.x = 119;
      this.y = true;
      this.z = false;
      // Missing attributes keep the defaults set above: FILL gravity and y true.
      TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
      this.x = typedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.x);
      Drawable drawable = typedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
      if (drawable != null) {
         // Goes through setForeground so the callback, drawable state and willNotDraw are set up
         // together.
         this.setForeground(drawable);
      }

      this.y = typedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
      typedArray.recycle();
   }

   public void draw(Canvas canvas) {
      super.draw(canvas);
      if (this.u_2 != null) {
         Drawable drawable = this.u_2;
         if (this.z) {
            // Cleared first, so later draws reuse the bounds until the next layout change or size
            // change.
            this.z = false;
            Rect container = this.v;
            Rect outBounds = this.w;
            int width = this.getRight() - this.getLeft();
            int height = this.getBottom() - this.getTop();
            if (this.y) {
               container.set(0, 0, width, height);
            } else {
               // Example: a 100x50 view with padding 10 on every side gives container (10, 10, 90,
               // 40).
               container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
            }

            // With FILL the result equals the container, whatever the drawable's intrinsic size.
            Gravity.apply(this.x, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, outBounds);
            drawable.setBounds(outBounds);
         }

         // Drawn after super.draw, so it lies over the content.
         drawable.draw(canvas);
      }

   }

   @TargetApi(21)
   public void drawableHotspotChanged(float x, float y) {
      super.drawableHotspotChanged(x, y);
      if (this.u_2 != null) {
         this.u_2.setHotspot(x, y);
      }

   }

   protected void drawableStateChanged() {
      super.drawableStateChanged();
      if (this.u_2 != null && this.u_2.isStateful()) {
         this.u_2.setState(this.getDrawableState());
      }

   }

   public Drawable getForeground() {
      return this.u_2;
   }

   public int getForegroundGravity() {
      return this.x;
   }

   public void jumpDrawablesToCurrentState() {
      super.jumpDrawablesToCurrentState();
      if (this.u_2 != null) {
         this.u_2.jumpToCurrentState();
      }

   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // OR keeps a pending recompute until draw consumes it; an unchanged layout pass must not
      // clear it.
      this.z = changed | this.z;
   }

   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.z = true;
   }

   public void setForeground(Drawable drawable) {
      if (this.u_2 != drawable) {
         if (this.u_2 != null) {
            // Detaches the old drawable so it can no longer invalidate or schedule on this view.
            this.u_2.setCallback(null);
            this.unscheduleDrawable(this.u_2);
         }

         this.u_2 = drawable;
         if (drawable != null) {
            this.setWillNotDraw(false);
            // verifyDrawable accepts this drawable, so its invalidations and scheduled frames
            // reach this view.
            drawable.setCallback(this);
            if (drawable.isStateful()) {
               drawable.setState(this.getDrawableState());
            }

            if (this.x == 119) {
               Rect padding = new Rect();
               drawable.getPadding(padding);
            }
         } else {
            this.setWillNotDraw(true);
         }

         this.requestLayout();
         this.invalidate();
      }

   }

   /**
    * Missing components are filled in, so gravity 0 is stored as START | TOP.
    */
   public void setForegroundGravity(int gravity) {
      if (this.x != gravity) {
         int adjusted = gravity;
         // no horizontal gravity given: default to START
         if ((gravity & 8388615) == 0) {
            adjusted = gravity | 8388611;
         }

         gravity = adjusted;
         // no vertical gravity given: default to TOP
         if ((adjusted & 112) == 0) {
            gravity = adjusted | 48;
         }

         this.x = gravity;
         if (this.x == 119 && this.u_2 != null) {
            Rect padding = new Rect();
            this.u_2.getPadding(padding);
         }

         this.requestLayout();
      }

   }

   protected boolean verifyDrawable(Drawable drawable) {
      return super.verifyDrawable(drawable) || drawable == this.u_2;
   }
}
