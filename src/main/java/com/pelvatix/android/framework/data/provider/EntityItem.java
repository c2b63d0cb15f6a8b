/*
 * Describes one table the provider exposes: the URI path it matches, its table name, an optional
 * default sort order and whether changes send notifications. All fields are final and set once in
 * the constructor.
 */
package com.pelvatix.android.framework.data.provider;

public class EntityItem
{
  private final String path;

  private final String tableName;

  private final String defaultSortOrder;

  private final boolean requireNotifyChange;

  /**
   * The shorter constructors default to no sort order (null) and to sending notifications.
   */
  public EntityItem(String path, String tableName)
  {
    this(path, tableName, null, true);
  }
  
  public EntityItem(String path, String tableName, boolean notifyChange)
  {
    this(path, tableName, null, notifyChange);
  }
  
  public EntityItem(String path, String tableName, String defaultSortOrder)
  {
    this(path, tableName, defaultSortOrder, true);
  }

  public EntityItem(String path, String tableName, String defaultSortOrder, boolean notifyChange)
  {
    this.path = path;
    this.tableName = tableName;
    this.defaultSortOrder = defaultSortOrder;
    this.requireNotifyChange = notifyChange;
  }

  public String getPath()
  {
    return path;
  }

  public String getTableName()
  {
    return tableName;
  }

  public String getDefaultSortOrder()
  {
    return defaultSortOrder;
  }

  public boolean isRequireNotifyChange()
  {
    return requireNotifyChange;
  }
}
