package in.obvetix.swipecardlib;

/**
 * Stores IDs to resources in the app.
 */
public final class R
{
    public static final class attr
    {

        public static final int max_visible = 0x7f0101e4;
        public static final int min_adapter_stack = 0x7f0101e3;
        public static final int rotation_degrees = 0x7f0101e2;
        public static final int left_swipe_detect= 0x7f0101e5;
        public static final int right_swipe_detect = 0x7f0101e6;
        public static final int top_swipe_detect = 0x7f0101e7;
        public static final int bottom_swipe_detect = 0x7f0101e8;
        public static final int SwipeFlingPageStyle = 0x7f0101e9;
        public static final int min_adapter_stack_page = 0x7f0101ea;
        public static final int SwipeFlingStyle= 0x7f0101e1;

    }

    public static final class styleable
    {
        public static final int[] SwipeCardView = {
                R.attr.SwipeFlingStyle, R.attr.rotation_degrees, R.attr.min_adapter_stack, R.attr.max_visible, R.attr.left_swipe_detect, R.attr.right_swipe_detect
                , R.attr.top_swipe_detect, R.attr.bottom_swipe_detect};

        public static final int SwipeCardView_max_visible = 3;
        public static final int SwipeCardView_min_adapter_stack = 2;
        public static final int SwipeCardView_rotation_degrees = 1;
        public static final int SwipeCardView_SwipeFlingStyle = 0;
        public static final int SwipeCardView_left_swipe_detect = 4;
        public static final int SwipeCardView_right_swipe_detect = 5;
        public static final int SwipeCardView_top_swipe_detect = 6;
        public static final int SwipeCardView_bottom_swipe_detect = 7;

        public static final int[] SwipePageView = {
                R.attr.SwipeFlingPageStyle, R.attr.min_adapter_stack_page
        };

        public static final int SwipePageView_SwipeFlingPageStyle = 0;
        public static final int SwipePageView_min_adapter_stack_page = 1;
    }

    public static final class drawable
    {
        public final static int recs_like_stamp = 0x7f0200f4;
        public final static int recs_like_oops_stamp = 0x7f0200f3;
        public final static int recs_nope_stamp = 0x7f0200f6;
        public final static int recs_superlike_stamp = 0x7f0200f7;
    }

    public static final class style
    {
        public final static int SwipeFling = 0x7f0a00ec;
    }

    public static final class string {
        public final static int app_name = 0x7f080055;
    }
}
