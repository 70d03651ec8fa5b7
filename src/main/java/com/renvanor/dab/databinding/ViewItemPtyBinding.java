/*
 * Wraps the view_item_pty layout, which consists of a single TextView. bind checks the root for
 * null, casts it, and stores the same object as both rootView and title, so getRoot and title give
 * the identical view.
 */
package com.renvanor.dab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renvanor.dab.R;

public final class ViewItemPtyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private ViewItemPtyBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemPtyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemPtyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. When attachToParent is true, the root is added
    // by hand and parent must not be null.
    View root = inflater.inflate(R.layout.view_item_pty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemPtyBinding bind(@NonNull View rootView) {
    // Needed because a cast of null would not throw, and the binding would otherwise hold nulls in
    // fields marked non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by ID happens here. A root of any type other than TextView fails with
    // ClassCastException.
    TextView title = (TextView) rootView;

    return new ViewItemPtyBinding((TextView) rootView, title);
  }
}
