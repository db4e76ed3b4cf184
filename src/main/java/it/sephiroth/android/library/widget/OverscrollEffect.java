/*
 * Draws an overscroll effect from two drawables, an edge and a glow, whose alpha and height scale
 * are eased between start and end values by a small state machine. onPull enters state 1, onAbsorb
 * state 2 and finish state 3, each setting new targets and a duration. Every draw call runs
 * updateAnimation, which blends the four values on a decelerating curve and, when a step
 * completes, chains onward: 1 to a 1000 ms fade in state 4, 2 to a fade in state 3, and 3 to idle
 * at 0. draw sizes both drawables by the width from setWidth, and getBounds adds the offset from
 * setOffset.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.belrazo.sdk.R;

public class OverscrollEffect
{
  private final Drawable edgeDrawable;
  private final int edgeHeight;
  private final Drawable glowDrawable;
  private final int glowWidth;
  private final int glowHeight;
  private final int maxHeight;
  private final int orientation;
  /**
   * 0 is idle; 1, 2 and 3 are set by onPull, onAbsorb and finish, and 4 by updateAnimation when a
   * pull step ends.
   */
  private int state = 0;
  private final Interpolator interpolator;
  private long startTime;
  private float duration;
  private float edgeAlpha;
  private float edgeScale;
  private float glowAlpha;
  private float glowScale;
  /**
   * Start and end values of the running step; updateAnimation blends each pair into the matching
   * current field above.
   */
  private float edgeAlphaStart;
  private float edgeAlphaEnd;
  private float edgeScaleStart;
  private float edgeScaleEnd;
  private float glowAlphaStart;
  private float glowAlphaEnd;
  private float glowScaleStart;
  private float glowScaleEnd;
  /**
   * Sum of pull deltas since the last finish; its size, not the single delta, sets edge alpha and
   * scale.
   */
  private float overscroll;
  private final Rect bounds = new Rect();
  
  private int offsetX;
  
  private int offsetY;
  
  private int width;
  
  public OverscrollEffect(Context context, int orientation)
  {
    Resources r = context.getResources();
    edgeDrawable = r.getDrawable(R.drawable.hlv_overscroll_edge);
    glowDrawable = r.getDrawable(R.drawable.hlv_overscroll_glow);
    this.orientation = orientation;
    edgeHeight = edgeDrawable.getIntrinsicHeight();
    glowHeight = glowDrawable.getIntrinsicHeight();
    glowWidth = glowDrawable.getIntrinsicWidth();
    // Example: a 200 wide, 40 high glow gives 4*40*40/200 = 32, times 0.6 is 19.2, below the 160
    // cap, so maxHeight rounds to 19.
    float pixelsToOvershootY = 4.0F * glowHeight * glowHeight / glowWidth;
    maxHeight = ((int)(Math.min(pixelsToOvershootY * 0.6F, 4.0F * glowHeight) + 0.5F));
    float dp = r.getDisplayMetrics().density;
    interpolator = new DecelerateInterpolator();
  }
  
  private void updateAnimation()
  {
    long time = AnimationUtils.currentAnimationTimeMillis();
    // Progress clamps at 1, so a late frame lands exactly on the end values.
    float t = Math.min((float)(time - startTime) / duration, 1.0F);
    float interp = interpolator.getInterpolation(t);
    edgeAlpha = (edgeAlphaStart + (edgeAlphaEnd - edgeAlphaStart) * interp);
    edgeScale = (edgeScaleStart + (edgeScaleEnd - edgeScaleStart) * interp);
    glowAlpha = (glowAlphaStart + (glowAlphaEnd - glowAlphaStart) * interp);
    glowScale = (glowScaleStart + (glowScaleEnd - glowScaleStart) * interp);
    // once the current animation has completed, move on to the next state
    if (t >= 0.999F) {
      switch (state)
      {
      // A pull step that ran its 167 ms with no newer pull starts a 1000 ms fade of all four
      // values to zero.
      case 1: 
        state = 4;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 1000.0F;
        edgeAlphaStart = edgeAlpha;
        edgeScaleStart = edgeScale;
        glowAlphaStart = glowAlpha;
        glowScaleStart = glowScale;
        
        edgeAlphaEnd = 0.0F;
        edgeScaleEnd = 0.0F;
        glowAlphaEnd = 0.0F;
        glowScaleEnd = 0.0F;
        break;
      case 4: 
        float r = this.glowScaleEnd != 0.0F ? 1.0F / (this.glowScaleEnd * this.glowScaleEnd) : Float.MAX_VALUE;
        edgeScale = (edgeScaleStart + (edgeScaleEnd - edgeScaleStart) * interp * r);
        // State 3 is entered without a new start time, so the next update finds progress already
        // at 1 and goes idle.
        state = 3;
        break;
      // An absorb step, once its short duration is over, fades to zero over 1000 ms in state 3.
      case 2: 
        state = 3;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 1000.0F;
        edgeAlphaStart = edgeAlpha;
        edgeScaleStart = edgeScale;
        glowAlphaStart = glowAlpha;
        glowScaleStart = glowScale;
        
        edgeAlphaEnd = 0.0F;
        edgeScaleEnd = 0.0F;
        glowAlphaEnd = 0.0F;
        glowScaleEnd = 0.0F;
        break;
      // Idle can also be reached in draw, once both drawn heights truncate to zero.
      case 3: 
        state = 0;
      }
    }
  }
  
  public void setWidth(int measuredWidth, int measuredHeight)
  {
    width = measuredWidth;
  }
  
  /**
   * Read only by getBounds, not by draw.
   */
  public void setOffset(int dx, int dy)
  {
    offsetX = dx;
    offsetY = dy;
  }
  
  public boolean isFinished()
  {
    return state == 0;
  }
  
  /**
   * Sets idle without clearing alpha, scale or the overscroll sum; draw then returns false.
   */
  public void reset()
  {
    state = 0;
  }
  
  public void onPull(float deltaDistance)
  {
    long now = AnimationUtils.currentAnimationTimeMillis();
    // A pull that arrives during the 1000 ms fade after a pull step is dropped entirely, its delta
    // included.
    if ((state == 4) && (now - startTime < duration)) {
      return;
    }
    // Glow scale restarts from 1 when a new pull begins and keeps growing across consecutive pulls
    // in state 1.
    if (state != 1) {
      glowScale = 1.0F;
    }
    state = 1;
    startTime = now;
    duration = 167.0F;
    
    overscroll += deltaDistance;
    float absOver = Math.abs(overscroll);
    // Edge alpha is total overscroll clamped to 0.6..1, and edge scale is seven times it clamped
    // to 0.5..1; from idle a delta of 0.1 gives alpha 0.6, scale 0.7 and glow scale 1 + 0.7 = 1.7.
    edgeAlphaStart = (edgeAlpha = Math.max(0.6F, Math.min(absOver, 1.0F)));
    
    edgeScaleStart = (edgeScale = Math.max(0.5F, Math.min(absOver * 7.0F, 1.0F)));
    
    glowAlphaStart = (glowAlpha = Math.min(1.0F, glowAlpha + Math.abs(deltaDistance) * 1.1F));
    
    float dt = Math.abs(deltaDistance);
    float signed = dt;
    // Pulling back toward zero after overscrolling the other way shrinks the glow instead of
    // growing it.
    if ((deltaDistance > 0.0F) && (overscroll < 0.0F)) {
      signed = -dt;
    }
    // When the pulls cancel out exactly, the glow starts again from zero.
    if (overscroll == 0.0F) {
      glowScale = 0.0F;
    }
    glowScaleStart = (glowScale = Math.min(4.0F, Math.max(0.0F, glowScale + signed * 7.0F)));
    
    // End equals start, so the values hold steady for the 167 ms step before updateAnimation
    // starts the fade.
    edgeAlphaEnd = edgeAlpha;
    edgeScaleEnd = edgeScale;
    glowAlphaEnd = glowAlpha;
    glowScaleEnd = glowScale;
  }
  
  public void finish()
  {
    overscroll = 0.0F;
    // Only an active pull (1) or its fade (4) is cut short; in other states nothing changes except
    // the overscroll sum, which is cleared above.
    if ((state != 1) && (state != 4)) {
      return;
    }
    state = 3;
    
    edgeAlphaStart = edgeAlpha;
    edgeScaleStart = edgeScale;
    glowAlphaStart = glowAlpha;
    glowScaleStart = glowScale;
    
    edgeAlphaEnd = 0.0F;
    edgeScaleEnd = 0.0F;
    glowAlphaEnd = 0.0F;
    glowScaleEnd = 0.0F;
    
    startTime = AnimationUtils.currentAnimationTimeMillis();
    duration = 1000.0F;
  }
  
  /**
   * Velocity is taken as an absolute value of at least 100, and the duration grows with it: 1000
   * gives 0.1 + 30 = 30.1 ms.
   */
  public void onAbsorb(int velocity)
  {
    state = 2;
    velocity = Math.max(100, Math.abs(velocity));
    startTime = AnimationUtils.currentAnimationTimeMillis();
    duration = (0.1F + velocity * 0.03F);
    
    edgeAlphaStart = 0.0F;
    edgeScaleStart = 0.0F;
    edgeScale = 0.0F;
    
    glowScaleStart = 0.0F;
    glowAlphaStart = 0.5F;
    
    // Both velocity*8 terms are at least 800, so edge alpha and edge scale always end at 1 here.
    edgeAlphaEnd = Math.max(0, Math.min(velocity * 8, 1));
    edgeScaleEnd = Math.max(0.5F, Math.min(velocity * 8, 1.0F));
    
    // integer division of the velocity is intended
    glowScaleEnd = Math.min(0.025F + velocity * (velocity / 100) * 0.00015F, 1.75F);
    // Example at velocity 1000: glow scale ends at 0.025 + 1000*10*0.00015 = 1.525, and glow alpha
    // at max(0.5, 0.16) = 0.5.
    glowAlphaEnd = Math.max(glowAlphaStart, Math.min(velocity * 16 * 1.0E-5F, 1.0F));
  }
  
  public boolean draw(Canvas canvas)
  {
    updateAnimation();
    
    // Alpha is clamped to 0..1 before scaling to the drawable's 0..255 range.
    int glowAlpha1 = (int)(Math.max(0.0F, Math.min(glowAlpha, 1.0F)) * 255.0F);
    glowDrawable.setAlpha(glowAlpha1);
    
    // Same shape as maxHeight in the constructor, scaled by glowScale; a 200 by 40 glow at scale
    // 1.525 gives 40*1.525*40/200*0.6 = 7.32, drawn 7 high.
    int glowHeight1 = (int)Math.min(glowHeight * glowScale * glowHeight / glowWidth * 0.6F, 4.0F * glowHeight);
    if (orientation == 0) {
      // Bounds start at the canvas origin, so where the drawables appear depends on the canvas's
      // current transform.
      glowDrawable.setBounds(0, 0, width, glowHeight1);
    } else {
      glowDrawable.setBounds(0, 0, width, glowHeight1);
    }
    glowDrawable.draw(canvas);
    
    int edgeAlpha1 = (int)(Math.max(0.0F, Math.min(edgeAlpha, 1.0F)) * 255.0F);
    edgeDrawable.setAlpha(edgeAlpha1);
    int edgeHeight1 = (int)(edgeHeight * edgeScale);
    if (orientation == 0) {
      edgeDrawable.setBounds(0, 0, width, edgeHeight1);
    } else {
      edgeDrawable.setBounds(0, 0, width, edgeHeight1);
    }
    edgeDrawable.draw(canvas);
    // A fade in state 3 counts as finished once both heights truncate to zero, even before its
    // 1000 ms run out.
    if ((state == 3) && (glowHeight1 == 0) && (edgeHeight1 == 0)) {
      state = 0;
    }
    return state != 0;
  }
  
  /**
   * The same Rect is filled and returned on each call, so a kept reference changes on the next
   * call; with top the area sits maxHeight above the offset rather than below it.
   */
  public Rect getBounds(boolean top)
  {
    bounds.set(0, 0, width, maxHeight);
    bounds.offset(offsetX, offsetY - (top ? maxHeight : 0));
    return bounds;
  }
}
