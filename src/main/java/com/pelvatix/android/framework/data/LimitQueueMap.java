/*
 * Keeps entries in insertion order and drops the oldest entry whenever a put pushes the size past
 * the limit given at construction.
 */
package com.pelvatix.android.framework.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitQueueMap<K, V> extends LinkedHashMap<K, V>
{
  private static final long serialVersionUID = -6153254755911500760L;

  private int mMaxEntries;

  public LimitQueueMap(int maxEntries)
  {
    super(maxEntries);
    mMaxEntries = maxEntries;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
  {
    return size() > mMaxEntries;
  }

}
