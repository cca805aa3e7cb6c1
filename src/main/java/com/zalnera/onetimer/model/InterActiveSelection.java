package com.zalnera.onetimer.model;

import java.util.List;

/**
 * A question with its options; select_type tells what a choice does.
 */
public class InterActiveSelection {
    public String title;
    public int select_type;
    public List<InterActiveActSelection> select_btn;
}
