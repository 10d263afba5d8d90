// Stand-in for the ViewPagerIndicator library's icon adapter: the icon that stands for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
