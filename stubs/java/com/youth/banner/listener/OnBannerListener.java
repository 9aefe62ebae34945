/*
 * Replacement for the banner library's tap listener (no registry here serves the library).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
