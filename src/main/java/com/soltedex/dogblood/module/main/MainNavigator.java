package com.soltedex.dogblood.module.main;

/**
 * What the main screen offers: switching tabs, opening search and publish, and the toolbar
 * arrangement of each tab.
 */
public interface MainNavigator {

    void clearPendingState();

    void switchTab(String tabId);

    void openSearch();

    void openPublish();

    void showHotToolbar();

    void showHeadLineToolbar();

    void showPersonalToolbar();
}
