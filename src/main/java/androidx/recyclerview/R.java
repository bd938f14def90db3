package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = 2130969088;
        public static final int fastScrollHorizontalThumbDrawable = 2130969089;
        public static final int fastScrollHorizontalTrackDrawable = 2130969090;
        public static final int fastScrollVerticalThumbDrawable = 2130969091;
        public static final int fastScrollVerticalTrackDrawable = 2130969092;
        public static final int layoutManager = 2130969249;
        public static final int recyclerViewStyle = 2130969564;
        public static final int reverseLayout = 2130969575;
        public static final int spanCount = 2130969670;
        public static final int stackFromEnd = 2130969680;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165540;
        public static final int fastscroll_margin = 2131165541;
        public static final int fastscroll_minimum_range = 2131165542;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165592;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165593;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165594;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362605;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969249, 2130969575, 2130969670, 2130969680};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }

    private R() {
    }
}
