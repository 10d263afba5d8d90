// Stand-in for the swipe-menu list's menu creator (obfuscated name kept): fills the menu of a swiped row.
package com.handmark.pulltorefresh.library.swipemenulistview;

public interface b {
    void a(SwipeMenu menu);
}
