/* Stand-in for the wheel view library's adapter (com.contrarywind, not served here): the items a WheelView shows. */
package com.contrarywind.adapter;

public interface WheelAdapter {
    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
