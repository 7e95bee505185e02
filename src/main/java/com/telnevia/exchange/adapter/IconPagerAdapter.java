package com.telnevia.exchange.adapter;

/**
 * Used for adapters whose pages have an icon; getCount should match the count of the PagerAdapter.
 */
public interface IconPagerAdapter {

	  /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
