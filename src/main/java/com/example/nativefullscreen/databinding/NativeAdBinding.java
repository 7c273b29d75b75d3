package com.example.nativefullscreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nativefullscreen.R;
import com.google.android.gms.ads.nativead.MediaView;

public final class NativeAdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView adAppIcon;

  @NonNull
  public final TextView adBadge;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final Button adCallToAction;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final ConstraintLayout adUiContainer;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnOpenStore;

  @NonNull
  public final LinearLayout llTextContainer;

  @NonNull
  public final ConstraintLayout nativeAdRoot;

  @NonNull
  public final TextView tvCountdown;

  private NativeAdBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView adAppIcon,
      @NonNull TextView adBadge, @NonNull TextView adBody, @NonNull Button adCallToAction,
      @NonNull TextView adHeadline, @NonNull MediaView adMedia,
      @NonNull ConstraintLayout adUiContainer, @NonNull TextView btnClose,
      @NonNull TextView btnOpenStore, @NonNull LinearLayout llTextContainer,
      @NonNull ConstraintLayout nativeAdRoot, @NonNull TextView tvCountdown) {
    this.rootView = rootView;
    this.adAppIcon = adAppIcon;
    this.adBadge = adBadge;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.adUiContainer = adUiContainer;
    this.btnClose = btnClose;
    this.btnOpenStore = btnOpenStore;
    this.llTextContainer = llTextContainer;
    this.nativeAdRoot = nativeAdRoot;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource ID for the error message.
    int id;
    missingId: {
      id = R.id.ad_app_icon;
      ImageView adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_badge;
      TextView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.ad_body;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      Button adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView adHeadline = ViewBindings.findChildViewById(rootView, id);
      if (adHeadline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.ad_ui_container;
      ConstraintLayout adUiContainer = ViewBindings.findChildViewById(rootView, id);
      if (adUiContainer == null) {
        break missingId;
      }

      id = R.id.btn_close;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_open_store;
      TextView btnOpenStore = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenStore == null) {
        break missingId;
      }

      id = R.id.ll_text_container;
      LinearLayout llTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTextContainer == null) {
        break missingId;
      }

      ConstraintLayout nativeAdRoot = (ConstraintLayout) rootView;

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      return new NativeAdBinding((ConstraintLayout) rootView, adAppIcon, adBadge, adBody,
          adCallToAction, adHeadline, adMedia, adUiContainer, btnClose, btnOpenStore,
          llTextContainer, nativeAdRoot, tvCountdown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
