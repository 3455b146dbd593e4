/*
 * Declares int identifiers as public static final constants of a final class with no methods, so
 * callers read them directly and never create an instance. Each is a primitive constant with a
 * literal initializer, so Java copies its value into every class that references it at compile
 * time, and changing a number here takes effect only after those classes are recompiled.
 */
package androidx.core;

public final class R$id {
   /**
    * Values rise in declaration order, which is alphabetical by name, starting at 2131034112 and
    * adding one per entry except where a gap appears.
    */
   public static final int accessibility_action_clickable_span = 2131034112;
   /**
    * The numbered custom-action names sort as text, so _1 is followed by _10 through _19 before _2
    * comes, and the suffix is not an offset from _0.
    */
   public static final int accessibility_custom_action_0 = 2131034113;
   public static final int accessibility_custom_action_1 = 2131034114;
   public static final int accessibility_custom_action_10 = 2131034115;
   public static final int accessibility_custom_action_11 = 2131034116;
   public static final int accessibility_custom_action_12 = 2131034117;
   public static final int accessibility_custom_action_13 = 2131034118;
   public static final int accessibility_custom_action_14 = 2131034119;
   public static final int accessibility_custom_action_15 = 2131034120;
   public static final int accessibility_custom_action_16 = 2131034121;
   public static final int accessibility_custom_action_17 = 2131034122;
   public static final int accessibility_custom_action_18 = 2131034123;
   public static final int accessibility_custom_action_19 = 2131034124;
   /**
    * For example accessibility_custom_action_2 is 2131034125, not 2131034113 + 2 = 2131034115,
    * which is the value of _10; code that needs the Nth action must pick the constant by name
    * rather than add N to a base.
    */
   public static final int accessibility_custom_action_2 = 2131034125;
   public static final int accessibility_custom_action_20 = 2131034126;
   public static final int accessibility_custom_action_21 = 2131034127;
   public static final int accessibility_custom_action_22 = 2131034128;
   public static final int accessibility_custom_action_23 = 2131034129;
   public static final int accessibility_custom_action_24 = 2131034130;
   public static final int accessibility_custom_action_25 = 2131034131;
   public static final int accessibility_custom_action_26 = 2131034132;
   public static final int accessibility_custom_action_27 = 2131034133;
   public static final int accessibility_custom_action_28 = 2131034134;
   public static final int accessibility_custom_action_29 = 2131034135;
   public static final int accessibility_custom_action_3 = 2131034136;
   public static final int accessibility_custom_action_30 = 2131034137;
   public static final int accessibility_custom_action_31 = 2131034138;
   public static final int accessibility_custom_action_4 = 2131034139;
   public static final int accessibility_custom_action_5 = 2131034140;
   public static final int accessibility_custom_action_6 = 2131034141;
   public static final int accessibility_custom_action_7 = 2131034142;
   public static final int accessibility_custom_action_8 = 2131034143;
   public static final int accessibility_custom_action_9 = 2131034144;
   public static final int action_container = 2131034145;
   public static final int action_divider = 2131034146;
   public static final int action_image = 2131034147;
   public static final int action_text = 2131034148;
   public static final int actions = 2131034149;
   /**
    * The numbering skips 2131034150 and 2131034151 after actions, and single values further down,
    * so some ids between the first and last constant are named by no field here.
    */
   public static final int async = 2131034152;
   public static final int blocking = 2131034154;
   public static final int chronometer = 2131034155;
   public static final int dialog_button = 2131034157;
   public static final int forever = 2131034158;
   public static final int icon = 2131034159;
   public static final int icon_group = 2131034160;
   public static final int info = 2131034162;
   public static final int italic = 2131034163;
   public static final int line1 = 2131034165;
   public static final int line3 = 2131034166;
   public static final int normal = 2131034168;
   public static final int notification_background = 2131034169;
   public static final int notification_main_column = 2131034170;
   public static final int notification_main_column_container = 2131034171;
   public static final int right_icon = 2131034172;
   public static final int right_side = 2131034173;
   public static final int tag_accessibility_actions = 2131034175;
   public static final int tag_accessibility_clickable_spans = 2131034176;
   public static final int tag_accessibility_heading = 2131034177;
   public static final int tag_accessibility_pane_title = 2131034178;
   public static final int tag_screen_reader_focusable = 2131034179;
   public static final int tag_transition_group = 2131034180;
   public static final int tag_unhandled_key_event_manager = 2131034181;
   public static final int tag_unhandled_key_listeners = 2131034182;
   public static final int text = 2131034183;
   public static final int text2 = 2131034184;
   public static final int time = 2131034185;
   /**
    * title holds the largest value, 2131034186, so the 67 constants span 75 consecutive values
    * with 8 left unnamed.
    */
   public static final int title = 2131034186;
}
