/*
 * Inflates or wraps the view_control_iap layout and keeps its ConstraintLayout root, a ProgressBar
 * and a TextView as final fields. bind looks the two children up in order and throws a
 * NullPointerException naming the first ID it cannot find.
 */
package com.renvanor.dab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvanor.dab.R;

public final class ViewControlIapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar sb;

  @NonNull
  public final TextView title;

  private ViewControlIapBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar sb,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.sb = sb;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlIapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewControlIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params. The view is added by hand when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.view_control_iap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewControlIapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // sb is checked before title, so when both are missing, only sb's ID appears in the exception
    // message.
    missingId: {
      id = R.id.sb;
      ProgressBar sb = ViewBindings.findChildViewById(rootView, id);
      if (sb == null) {
        break missingId;
      }

      // Uses the app's own title ID, whereas the main screen binding looks its title up by
      // android.R.id.title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. A root that is not a ConstraintLayout then throws
      // ClassCastException.
      return new ViewControlIapBinding((ConstraintLayout) rootView, sb, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
