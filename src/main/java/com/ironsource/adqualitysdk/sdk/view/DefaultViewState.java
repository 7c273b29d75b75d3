package com.ironsource.adqualitysdk.sdk.view;

/**
 * The plain state of a tracked view, with nothing beyond ViewState.
 */
public class DefaultViewState extends ViewState {
}
