/*
 * Plays a list of view animations one after another on a single target view, optionally looping
 * the whole list. start rewinds the position and calls performCurrentAnimation, which fetches the
 * current animation, advances the index and starts it. Each animation's end callback starts the
 * next one, so the chain then runs by itself. The listener hears every single animation start,
 * each loop restart and the final end. setTarget must be called before start, and the array must
 * not be empty, since index 0 is read at once.
 */
package com.pelvatix.android.framework.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationSequentialSet
{

  private Context mContext;

  private int[] mResourceIds;

  /**
   * Used as given and reused on every loop, so each instance gets a fresh end listener every time
   * it plays.
   */
  private Animation[] mAnimations;

  private int mAnimationNumber;

  /**
   * Index of the next animation to play. It is incremented before the current one starts, so
   * inside an end callback it already points past the finished one.
   */
  private int mCurrentIndex;

  private View target;

  private boolean isRepeat;

  private boolean mUseResource;

  private AnimationSequentialSetListener listener;

  private long startDelay;

  private long duration;

  public AnimationSequentialSet(Context c, int[] resourceIds)
  {
    mContext = c;
    mResourceIds = resourceIds;
    mAnimationNumber = resourceIds.length;
    mCurrentIndex = 0;
    target = null;
    isRepeat = false;
    mUseResource = true;
    // Only the Animation-array constructor sums a duration; sets built from resource ids report 0.
    duration = 0;
  }

  public AnimationSequentialSet(Context c, Animation[] animations)
  {
    mContext = c;
    mAnimations = animations;
    mAnimationNumber = animations.length;
    mCurrentIndex = 0;
    target = null;
    isRepeat = false;
    mUseResource = false;
    duration = 0;

    for (int i = 0; i < animations.length; i++)
    {
      // Each entry adds its own length plus its start offset, e.g. 300 ms with a 100 ms offset and
      // 500 ms with none give 900.
      duration += (animations[i].getDuration() + animations[i].getStartOffset());
    }
  }

  public void start()
  {
    mCurrentIndex = 0;
    performCurrentAnimation();
  }

  private void performCurrentAnimation()
  {
    Animation a;
    if (mUseResource)
    {
      a = AnimationUtils.loadAnimation(mContext, mResourceIds[mCurrentIndex]);
    }
    else
    {
      a = mAnimations[mCurrentIndex];
    }
    a.setAnimationListener(new Animation.AnimationListener()
    {

      @Override
      public void onAnimationStart(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        target.clearAnimation();
        // After the last animation the index equals the count; with repeat on it is rewound to 0,
        // so the branch below restarts the list instead of ending it.
        if (isRepeat && mCurrentIndex >= mAnimationNumber)
        {
          if (listener != null)
          {
            listener.onAnimationRepeat(AnimationSequentialSet.this);
          }
          mCurrentIndex = 0;
        }
        if (mCurrentIndex < mAnimationNumber)
        {
          performCurrentAnimation();
        }
        else
        {
          if (listener != null)
          {
            listener.onAnimationEnd(AnimationSequentialSet.this);
          }
        }
      }
    });
    mCurrentIndex++;
    // The delay applies only to the first animation of a pass, which includes the first animation
    // again after each loop restart.
    if (mCurrentIndex == 1 && startDelay > 0)
    {
      final Animation animation = a;
      target.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          startAnimation(animation);
        }
      }, startDelay);
    }
    else
    {
      startAnimation(a);
    }
  }

  private void startAnimation(Animation a)
  {
    if (listener != null) {
      listener.onAnimationStart(this);
    }
    target.startAnimation(a);
  }

  public View getTarget()
  {
    return target;
  }

  public void setTarget(View target)
  {
    this.target = target;
  }

  public boolean isRepeat()
  {
    return isRepeat;
  }

  public void setRepeat(boolean isRepeat)
  {
    this.isRepeat = isRepeat;
  }

  public void setListener(AnimationSequentialSetListener l)
  {
    listener = l;
  }

  public AnimationSequentialSetListener getListener()
  {
    return listener;
  }
  
  public void setStartDelay(long startDelay)
  {
    this.startDelay = startDelay;
    if (this.startDelay < 0)
    {
      this.startDelay = 0;
    }
  }
  
  public long getStartDelay()
  {
    return startDelay;
  }
  
  public long getDuration()
  {
    return duration;
  }
  
  public interface AnimationSequentialSetListener
  {

    void onAnimationStart(AnimationSequentialSet animationSet);

    void onAnimationRepeat(AnimationSequentialSet animationSet);

    void onAnimationEnd(AnimationSequentialSet animationSet);
  }
}
