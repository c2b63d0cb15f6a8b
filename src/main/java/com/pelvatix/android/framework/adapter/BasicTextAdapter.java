/*
 * ArrayAdapter that shows one string per row, taken from the abstract getText for each item. Rows
 * are inflated from the given layout. With a positive text view id, the TextView is found once and
 * cached in the row's tag; otherwise the row's root is used when it is a TextView.
 */
package com.pelvatix.android.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class BasicTextAdapter<T> extends ArrayAdapter<T> {

  private final LayoutInflater mInflater;
  private final int mResourceId;
  private final int mTextViewResId;

  public BasicTextAdapter(final Context context, final int resource,
      final List<T> objects) {

    this(context, resource, 0, objects);
  }

  public BasicTextAdapter(final Context context, final int resource,
      final int textViewResId, final List<T> objects) {

    super(context, resource, objects);

    mInflater = LayoutInflater.from(context);
    mResourceId = resource;
    mTextViewResId = textViewResId;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    TextView tv = null;
    if (convertView == null) {
      convertView = mInflater.inflate(mResourceId, parent, false);
      // With id 0, which the three-argument constructor passes, a root that is not a TextView
      // leaves tv null and the row shows no text.
      if (mTextViewResId > 0) {
        tv = (TextView) convertView.findViewById(mTextViewResId);
        convertView.setTag(tv);
      } else if (convertView instanceof TextView) {
        tv = (TextView) convertView;
      }
    } else {
      if (mTextViewResId > 0) {
        tv = (TextView) convertView.getTag();
      } else if (convertView instanceof TextView) {
        tv = (TextView) convertView;
      }
    }
    if (tv != null) {
      tv.setText(getText(getItem(position)));
    }
    return convertView;
  }

  public abstract String getText(final T object);
}
