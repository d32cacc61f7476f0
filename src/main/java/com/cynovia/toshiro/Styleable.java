/*
 * Holds three int arrays, each paired with named int indices that give a position in the array
 * named by their prefix. Reading an index against the wrong array, or reordering an array without
 * updating its indices, reads the wrong entry.
 */
package com.cynovia.toshiro;

public final class Styleable {
    /**
     * Three entries; the three DragSortListPreference_ indices cover positions 0 to 2 once each.
     */
    public static final int[] DragSortListPreference = {
        0x7f010012, 0x7f010013, 0x7f010014
    };
    public static final int DragSortListPreference_array_adapter_view = 0;
    public static final int DragSortListPreference_pref_layout = 1;
    public static final int DragSortListPreference_text_field = 2;
    /**
     * Eighteen entries; the DragSortListView_ indices below are declared out of order but cover
     * positions 0 through 17 exactly once, so drag_enabled, for example, reads entry 10.
     */
    public static final int[] DragSortListView = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
        0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        0x7f010010, 0x7f010011
    };
    public static final int DragSortListView_collapsed_height = 0;
    public static final int DragSortListView_drag_enabled = 10;
    public static final int DragSortListView_drop_animation_duration = 4;
    public static final int DragSortListView_fling_handle_id = 8;
    public static final int DragSortListView_float_alpha = 2;
    public static final int DragSortListView_float_background_color = 1;
    public static final int DragSortListView_remove_animation_duration = 3;
    public static final int DragSortListView_slide_shuffle_speed = 5;
    public static final int DragSortListView_remove_enabled = 6;
    public static final int DragSortListView_remove_mode = 7;
    public static final int DragSortListView_click_remove_id = 9;
    public static final int DragSortListView_drag_start_mode = 11;
    public static final int DragSortListView_drag_handle_id = 12;
    public static final int DragSortListView_drag_scroll_start = 13;
    public static final int DragSortListView_max_drag_scroll_speed = 14;
    public static final int DragSortListView_track_drag_sort = 15;
    public static final int DragSortListView_use_default_controller = 16;
    public static final int DragSortListView_sort_enabled = 17;
    /**
     * Seven entries, indexed 0 to 6; centered is position 0, while antLinePageIndicatorStyle,
     * declared first, is position 4.
     */
    public static final int[] PagerIndicatorView = {
        0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
        0x7f010019, 0x7f01001a, 0x7f01001b
    };
    public static final int PagerIndicatorView_antLinePageIndicatorStyle = 4;
    public static final int PagerIndicatorView_lineWidth = 5;
    public static final int PagerIndicatorView_gapWidth = 6;
    public static final int PagerIndicatorView_centered = 0;
    public static final int PagerIndicatorView_selectedColor = 1;
    public static final int PagerIndicatorView_strokeWidth = 2;
    public static final int PagerIndicatorView_unselectedColor = 3;
}
