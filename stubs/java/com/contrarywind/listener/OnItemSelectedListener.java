/* Stand-in for the wheel view library's listener (com.contrarywind, not served here): told the index a WheelView settles on. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
