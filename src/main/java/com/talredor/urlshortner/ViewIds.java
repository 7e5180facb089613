/*
 * Re-exports eight layout ids from the generated R class as public constants, so callers can
 * reference them through this one holder class.
 */
package com.talredor.urlshortner;

/**
 * View ids read by BitlyAuthenticationActivity, ExitActivity and UrlsFragment.
 */
public final class ViewIds {
    public static final int ivClose = R.id.ivClose;
    public static final int webView = R.id.webView;
    public static final int progressBar = R.id.progressBar;
    public static final int tvFeatures = R.id.tvFeatures;
    public static final int btnDownloadTop = R.id.btnDownloadTop;
    public static final int btnDownloadBottom = R.id.btnDownloadBottom;
    public static final int bitly_info_box = R.id.bitly_info_box;
    public static final int tvBitlyUsername = R.id.tvBitlyUsername;

    /**
     * The private constructor keeps this a plain holder of constants that cannot be instantiated
     * from outside.
     */
    private ViewIds() {
    }
}
