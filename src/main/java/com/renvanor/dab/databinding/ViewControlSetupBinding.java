/*
 * Inflates or wraps the view_control_setup layout and stores fourteen descendants as final fields
 * beside its ConstraintLayout root. They are two Buttons, three TextViews, two Guidelines, two
 * RecyclerViews, two RadioButtons, a RadioGroup, a nested ConstraintLayout and a HomeBgGuideView.
 * bind finds each by ID in field order and throws a NullPointerException naming the first ID it
 * cannot find, so a binding exists only when every field is non-null. Instances come only from
 * bind through the private constructor.
 */
package com.renvanor.dab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvanor.dab.R;
import com.renvanor.dab.view.HomeBgGuideView;

public final class ViewControlSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout found by ID anywhere below the root, not the root itself, which is
   * held separately in rootView.
   */
  @NonNull
  public final ConstraintLayout dlgConfirm;

  @NonNull
  public final TextView epg;

  @NonNull
  public final Guideline gl8H;

  @NonNull
  public final Guideline glR03H;

  @NonNull
  public final HomeBgGuideView hgv;

  @NonNull
  public final Button no;

  @NonNull
  public final RadioButton r10;

  @NonNull
  public final RadioButton r11;

  @NonNull
  public final RadioGroup rg1;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final RecyclerView rvMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView ver;

  @NonNull
  public final Button yes;

  /**
   * Private, so every instance comes from bind with all fields checked. Several parameters share
   * types (two Buttons, three TextViews, two Guidelines, two RecyclerViews, two RadioButtons), so
   * argument order in bind's call must match this list exactly.
   */
  private ViewControlSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dlgConfirm, @NonNull TextView epg, @NonNull Guideline gl8H,
      @NonNull Guideline glR03H, @NonNull HomeBgGuideView hgv, @NonNull Button no,
      @NonNull RadioButton r10, @NonNull RadioButton r11, @NonNull RadioGroup rg1,
      @NonNull RecyclerView rv, @NonNull RecyclerView rvMenu, @NonNull TextView title,
      @NonNull TextView ver, @NonNull Button yes) {
    this.rootView = rootView;
    this.dlgConfirm = dlgConfirm;
    this.epg = epg;
    this.gl8H = gl8H;
    this.glR03H = glR03H;
    this.hgv = hgv;
    this.no = no;
    this.r10 = r10;
    this.r11 = r11;
    this.rg1 = rg1;
    this.rv = rv;
    this.rvMenu = rvMenu;
    this.title = title;
    this.ver = ver;
    this.yes = yes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewControlSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches afterwards. parent is still passed so the root gets
    // layout params matching its container. attachToParent set to true with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.view_control_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewControlSetupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed check leaves id set to the ID that failed and jumps past the constructor call.
    // Only the first missing view in this order is reported.
    missingId: {
      id = R.id.dlg_confirm;
      ConstraintLayout dlgConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dlgConfirm == null) {
        break missingId;
      }

      id = R.id.epg;
      TextView epg = ViewBindings.findChildViewById(rootView, id);
      if (epg == null) {
        break missingId;
      }

      // This ID is also used in the main screen layout. That does not conflict, because each bind
      // searches only below the root it is given.
      id = R.id.gl8_h;
      Guideline gl8H = ViewBindings.findChildViewById(rootView, id);
      if (gl8H == null) {
        break missingId;
      }

      id = R.id.gl_r03_h;
      Guideline glR03H = ViewBindings.findChildViewById(rootView, id);
      if (glR03H == null) {
        break missingId;
      }

      id = R.id.hgv;
      HomeBgGuideView hgv = ViewBindings.findChildViewById(rootView, id);
      if (hgv == null) {
        break missingId;
      }

      id = R.id.no;
      Button no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.r10;
      // The two RadioButtons are bound as separate fields from rg1. Each has its own lookup and
      // can fail on its own.
      RadioButton r10 = ViewBindings.findChildViewById(rootView, id);
      if (r10 == null) {
        break missingId;
      }

      id = R.id.r11;
      RadioButton r11 = ViewBindings.findChildViewById(rootView, id);
      if (r11 == null) {
        break missingId;
      }

      id = R.id.rg1;
      RadioGroup rg1 = ViewBindings.findChildViewById(rootView, id);
      if (rg1 == null) {
        break missingId;
      }

      // Shares its ID with a view in the main screen layout. The lookup is limited to this root,
      // so each binding gets its own view.
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_menu;
      RecyclerView rvMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvMenu == null) {
        break missingId;
      }

      // The app's title ID, unlike the main screen binding, which uses android.R.id.title. A
      // missing view here is named under the app's package.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.ver;
      TextView ver = ViewBindings.findChildViewById(rootView, id);
      if (ver == null) {
        break missingId;
      }

      id = R.id.yes;
      Button yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all fourteen lookups succeed. A root of
      // another type then fails with ClassCastException, not the missing-ID exception.
      return new ViewControlSetupBinding((ConstraintLayout) rootView, dlgConfirm, epg, gl8H, glR03H,
          hgv, no, r10, r11, rg1, rv, rvMenu, title, ver, yes);
    }
    // getResourceName yields package:type/name, e.g. com.renvanor.dab:id/yes, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
