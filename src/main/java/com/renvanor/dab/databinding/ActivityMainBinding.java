/*
 * Inflates or wraps the main screen's layout and exposes its twenty child views as final fields,
 * so callers reach them without repeated lookups. Both inflate overloads end in bind. bind looks
 * up each ID under the root in a fixed order. On the first ID it cannot find, it throws a
 * NullPointerException naming that ID, so no partly filled binding is ever returned. The root must
 * be a ConstraintLayout because bind casts it. The fields are set once in the constructor, so a
 * binding stays tied to the one view tree it was built from.
 */
package com.renvanor.dab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvanor.dab.R;
import com.renvanor.dab.view.IapControlView;
import com.renvanor.dab.view.RefreshView;
import com.renvanor.dab.view.SetupControlView;
import com.renvanor.viewhelper.widget.MarqueeTextView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, which narrows ViewBinding's View return type to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dabInfo;

  @NonNull
  public final MarqueeTextView dls;

  @NonNull
  public final ImageButton favors;

  @NonNull
  public final Guideline gl4V;

  @NonNull
  public final Guideline gl8H;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references in the layout, so
   * toggling this one field affects several views.
   */
  @NonNull
  public final Group groupDab;

  @NonNull
  public final IapControlView iap;

  @NonNull
  public final ConstraintLayout linking;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ImageButton prev;

  /**
   * Found by the platform ID android.R.id.progress rather than an app ID, so the layout must give
   * this view the framework progress ID.
   */
  @NonNull
  public final RefreshView progress;

  @NonNull
  public final ImageView rssi;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final ImageButton scan;

  @NonNull
  public final SetupControlView scv;

  @NonNull
  public final ImageButton setup;

  @NonNull
  public final ImageView slideShow;

  @NonNull
  public final ImageButton stations;

  @NonNull
  public final TextView tip;

  /**
   * Like progress, this view is found by the platform ID android.R.id.title, not the app's own
   * title ID used by the other bindings.
   */
  @NonNull
  public final TextView title;

  /**
   * Private, so only bind creates instances and every instance has passed all the null checks. Six
   * parameters are ImageButtons and three are TextViews, so two same-typed arguments swapped in
   * bind's call would still compile but would bind the wrong views.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dabInfo,
      @NonNull MarqueeTextView dls, @NonNull ImageButton favors, @NonNull Guideline gl4V,
      @NonNull Guideline gl8H, @NonNull Group groupDab, @NonNull IapControlView iap,
      @NonNull ConstraintLayout linking, @NonNull ImageButton next, @NonNull ImageButton prev,
      @NonNull RefreshView progress, @NonNull ImageView rssi, @NonNull RecyclerView rv,
      @NonNull ImageButton scan, @NonNull SetupControlView scv, @NonNull ImageButton setup,
      @NonNull ImageView slideShow, @NonNull ImageButton stations, @NonNull TextView tip,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.dabInfo = dabInfo;
    this.dls = dls;
    this.favors = favors;
    this.gl4V = gl4V;
    this.gl8H = gl8H;
    this.groupDab = groupDab;
    this.iap = iap;
    this.linking = linking;
    this.next = next;
    this.prev = prev;
    this.progress = progress;
    this.rssi = rssi;
    this.rv = rv;
    this.scan = scan;
    this.scv = scv;
    this.setup = setup;
    this.slideShow = slideShow;
    this.stations = stations;
    this.tip = tip;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater derive the root's layout params
    // from the parent's type without attaching it. Attaching is done by hand below. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block with id still holding the ID that failed. Because
    // the lookups run in field order, only the first missing view is reported. For example, if
    // both rssi and tip are absent, the message names rssi.
    missingId: {
      id = R.id.dab_info;
      // findChildViewById searches below rootView, so a view can sit at any depth. If two
      // descendants share an ID, the first one the search reaches wins.
      TextView dabInfo = ViewBindings.findChildViewById(rootView, id);
      if (dabInfo == null) {
        break missingId;
      }

      id = R.id.dls;
      MarqueeTextView dls = ViewBindings.findChildViewById(rootView, id);
      if (dls == null) {
        break missingId;
      }

      id = R.id.favors;
      ImageButton favors = ViewBindings.findChildViewById(rootView, id);
      if (favors == null) {
        break missingId;
      }

      id = R.id.gl4_v;
      Guideline gl4V = ViewBindings.findChildViewById(rootView, id);
      if (gl4V == null) {
        break missingId;
      }

      id = R.id.gl8_h;
      Guideline gl8H = ViewBindings.findChildViewById(rootView, id);
      if (gl8H == null) {
        break missingId;
      }

      id = R.id.group_dab;
      Group groupDab = ViewBindings.findChildViewById(rootView, id);
      if (groupDab == null) {
        break missingId;
      }

      id = R.id.iap;
      IapControlView iap = ViewBindings.findChildViewById(rootView, id);
      if (iap == null) {
        break missingId;
      }

      id = R.id.linking;
      ConstraintLayout linking = ViewBindings.findChildViewById(rootView, id);
      if (linking == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageButton prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      // Framework ID, so a missing view here produces a message naming android:id/progress instead
      // of an app ID.
      id = android.R.id.progress;
      RefreshView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rssi;
      ImageView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.scan;
      ImageButton scan = ViewBindings.findChildViewById(rootView, id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.scv;
      SetupControlView scv = ViewBindings.findChildViewById(rootView, id);
      if (scv == null) {
        break missingId;
      }

      id = R.id.setup;
      ImageButton setup = ViewBindings.findChildViewById(rootView, id);
      if (setup == null) {
        break missingId;
      }

      id = R.id.slide_show;
      ImageView slideShow = ViewBindings.findChildViewById(rootView, id);
      if (slideShow == null) {
        break missingId;
      }

      id = R.id.stations;
      ImageButton stations = ViewBindings.findChildViewById(rootView, id);
      if (stations == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast happens only after every lookup has succeeded, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-ID message.
      return new ActivityMainBinding((ConstraintLayout) rootView, dabInfo, dls, favors, gl4V, gl8H,
          groupDab, iap, linking, next, prev, progress, rssi, rv, scan, scv, setup, slideShow,
          stations, tip, title);
    }
    // Turns the numeric ID into package:type/name so the message names the view, e.g. "Missing
    // required view with ID: com.renvanor.dab:id/rssi".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
