package com.jalrorix.wangxiao;

import android.support.annotation.AttrRes;

/**
 * Each constant holds one attribute resource ID. Every name sits in sorted order, and every value
 * is exactly one more than the value before it. For example, layout_insetEdge is 0x7f04012f and
 * layout_keyline is 0x7f040130. Inserting, renaming or removing a name therefore shifts every
 * later value. This file has to be regenerated from the resources as a whole; single entries can't
 * be patched by hand.
 */
public final class R2 {
  /**
   * The fields are static final ints with constant initialisers, so they count as compile-time
   * constants. Other classes that use them get the numbers inlined at build time. If a value here
   * changes without those classes being recompiled, they keep the old number and look up a
   * different attribute.
   */
  public static final class attr {
    /**
     * AttrRes only tells lint that the int is an attribute reference. A call that expects another
     * resource type, such as a layout or a string, gets a warning when handed one of these. The
     * annotation has no effect on the value or at run time.
     */
    @AttrRes
    public static final int layout_insetEdge = 0x7f04012f;
    @AttrRes
    public static final int layout_keyline = 0x7f040130;
    @AttrRes
    public static final int layout_optimizationLevel = 0x7f040131;
    @AttrRes
    public static final int layout_scrollFlags = 0x7f040132;
    @AttrRes
    public static final int layout_scrollInterpolator = 0x7f040133;
    @AttrRes
    public static final int lb_is_bold = 0x7f040134;
    @AttrRes
    public static final int lb_strokeColor = 0x7f040135;
    @AttrRes
    public static final int lb_strokeWidth = 0x7f040136;
    @AttrRes
    public static final int leftTop_radius = 0x7f040137;
    @AttrRes
    public static final int lineSpeed = 0x7f040138;
    @AttrRes
    public static final int listChoiceBackgroundIndicator = 0x7f040139;
    @AttrRes
    public static final int listDividerAlertDialog = 0x7f04013a;
    @AttrRes
    public static final int listItemLayout = 0x7f04013b;
    @AttrRes
    public static final int listLayout = 0x7f04013c;
    @AttrRes
    public static final int listMenuViewStyle = 0x7f04013d;
    @AttrRes
    public static final int listPopupWindowStyle = 0x7f04013e;
    @AttrRes
    public static final int listPreferredItemHeight = 0x7f04013f;
    @AttrRes
    public static final int listPreferredItemHeightLarge = 0x7f040140;
    @AttrRes
    public static final int listPreferredItemHeightSmall = 0x7f040141;
    @AttrRes
    public static final int listPreferredItemPaddingLeft = 0x7f040142;
    @AttrRes
    public static final int listPreferredItemPaddingRight = 0x7f040143;
    @AttrRes
    public static final int logo = 0x7f040144;
    @AttrRes
    public static final int logoDescription = 0x7f040145;
    /**
     * The lottie_ block runs from 0x7f040146 to 0x7f040151, twelve consecutive IDs. It stays
     * contiguous only because no other name sorts between these entries.
     */
    @AttrRes
    public static final int lottie_autoPlay = 0x7f040146;
    @AttrRes
    public static final int lottie_cacheStrategy = 0x7f040147;
    @AttrRes
    public static final int lottie_colorFilter = 0x7f040148;
    @AttrRes
    public static final int lottie_enableMergePathsForKitKatAndAbove = 0x7f040149;
    @AttrRes
    public static final int lottie_fileName = 0x7f04014a;
    @AttrRes
    public static final int lottie_imageAssetsFolder = 0x7f04014b;
    @AttrRes
    public static final int lottie_loop = 0x7f04014c;
    @AttrRes
    public static final int lottie_progress = 0x7f04014d;
    @AttrRes
    public static final int lottie_rawRes = 0x7f04014e;
    @AttrRes
    public static final int lottie_repeatCount = 0x7f04014f;
    @AttrRes
    public static final int lottie_repeatMode = 0x7f040150;
    @AttrRes
    public static final int lottie_scale = 0x7f040151;
    @AttrRes
    public static final int matchOrder = 0x7f040152;
    @AttrRes
    public static final int maxActionInlineWidth = 0x7f040153;
    @AttrRes
    public static final int maxButtonHeight = 0x7f040154;
    @AttrRes
    public static final int maxVolume = 0x7f040155;
    /**
     * Names mixing underscores and camel case, such as max_select next to maxVolume, are kept
     * exactly as declared. Sort order compares the characters as written, which puts max_select
     * after maxVolume.
     */
    @AttrRes
    public static final int max_select = 0x7f040156;
    @AttrRes
    public static final int maximumAngle = 0x7f040157;
    @AttrRes
    public static final int measureWithLargestChild = 0x7f040158;
    @AttrRes
    public static final int menu = 0x7f040159;
    @AttrRes
    public static final int middleLine = 0x7f04015a;
    @AttrRes
    public static final int middleLineHeight = 0x7f04015b;
    @AttrRes
    public static final int minimumHorizontalAngle = 0x7f04015c;
    @AttrRes
    public static final int minimumVerticalAngle = 0x7f04015d;
    @AttrRes
    public static final int multiChoiceItemLayout = 0x7f04015e;
    @AttrRes
    public static final int mv_backgroundColor = 0x7f04015f;
    @AttrRes
    public static final int mv_cornerRadius = 0x7f040160;
    @AttrRes
    public static final int mv_isRadiusHalfHeight = 0x7f040161;
    @AttrRes
    public static final int mv_isWidthHeightEqual = 0x7f040162;
    @AttrRes
    public static final int mv_strokeColor = 0x7f040163;
    @AttrRes
    public static final int mv_strokeWidth = 0x7f040164;
    @AttrRes
    public static final int navigationContentDescription = 0x7f040165;
    @AttrRes
    public static final int navigationIcon = 0x7f040166;
    @AttrRes
    public static final int navigationMode = 0x7f040167;
    @AttrRes
    public static final int normalColor = 0x7f040168;
    @AttrRes
    public static final int numericModifiers = 0x7f040169;
    @AttrRes
    public static final int overlapAnchor = 0x7f04016a;
    @AttrRes
    public static final int paddingBottomNoButtons = 0x7f04016b;
    /**
     * paddingStart and paddingEnd are separate IDs from tabPaddingStart and tabPaddingEnd further
     * down. Setting one of them leaves the tab variants unchanged.
     */
    @AttrRes
    public static final int paddingEnd = 0x7f04016c;
    @AttrRes
    public static final int paddingStart = 0x7f04016d;
    @AttrRes
    public static final int paddingTopNoTitle = 0x7f04016e;
    @AttrRes
    public static final int panelBackground = 0x7f04016f;
    @AttrRes
    public static final int panelMenuListTheme = 0x7f040170;
    @AttrRes
    public static final int panelMenuListWidth = 0x7f040171;
    @AttrRes
    public static final int passwordToggleContentDescription = 0x7f040172;
    @AttrRes
    public static final int passwordToggleDrawable = 0x7f040173;
    @AttrRes
    public static final int passwordToggleEnabled = 0x7f040174;
    @AttrRes
    public static final int passwordToggleTint = 0x7f040175;
    @AttrRes
    public static final int passwordToggleTintMode = 0x7f040176;
    @AttrRes
    public static final int patternPathData = 0x7f040177;
    @AttrRes
    public static final int pi_currentColor = 0x7f040178;
    @AttrRes
    public static final int pi_dotGap = 0x7f040179;
    @AttrRes
    public static final int pi_dotRadius = 0x7f04017a;
    @AttrRes
    public static final int pi_normalColor = 0x7f04017b;
    @AttrRes
    public static final int played_ad_marker_color = 0x7f04017c;
    @AttrRes
    public static final int played_color = 0x7f04017d;
    @AttrRes
    public static final int player_layout_id = 0x7f04017e;
    @AttrRes
    public static final int popupMenuStyle = 0x7f04017f;
    @AttrRes
    public static final int popupTheme = 0x7f040180;
    @AttrRes
    public static final int popupWindowStyle = 0x7f040181;
    @AttrRes
    public static final int pp_padding = 0x7f040182;
    @AttrRes
    public static final int preserveIconSpacing = 0x7f040183;
    @AttrRes
    public static final int pressedTranslationZ = 0x7f040184;
    @AttrRes
    public static final int progressBarPadding = 0x7f040185;
    @AttrRes
    public static final int progressBarStyle = 0x7f040186;
    @AttrRes
    public static final int queryBackground = 0x7f040187;
    @AttrRes
    public static final int queryHint = 0x7f040188;
    @AttrRes
    public static final int radioButtonStyle = 0x7f040189;
    @AttrRes
    public static final int ratingBarStyle = 0x7f04018a;
    @AttrRes
    public static final int ratingBarStyleIndicator = 0x7f04018b;
    @AttrRes
    public static final int ratingBarStyleSmall = 0x7f04018c;
    @AttrRes
    public static final int rectInitHeight = 0x7f04018d;
    @AttrRes
    public static final int rectSpace = 0x7f04018e;
    @AttrRes
    public static final int rectWidth = 0x7f04018f;
    @AttrRes
    public static final int reparent = 0x7f040190;
    @AttrRes
    public static final int reparentWithOverlay = 0x7f040191;
    @AttrRes
    public static final int repeat_toggle_modes = 0x7f040192;
    @AttrRes
    public static final int resizeClip = 0x7f040193;
    @AttrRes
    public static final int resize_mode = 0x7f040194;
    @AttrRes
    public static final int reverseLayout = 0x7f040195;
    @AttrRes
    public static final int rewind_increment = 0x7f040196;
    @AttrRes
    public static final int rightBottom_radius = 0x7f040197;
    @AttrRes
    public static final int rippleColor = 0x7f040198;
    @AttrRes
    public static final int round_radius = 0x7f040199;
    @AttrRes
    public static final int scalableType = 0x7f04019a;
    @AttrRes
    public static final int scrimAnimationDuration = 0x7f04019b;
    @AttrRes
    public static final int scrimVisibleHeightTrigger = 0x7f04019c;
    @AttrRes
    public static final int scrubber_color = 0x7f04019d;
    @AttrRes
    public static final int scrubber_disabled_size = 0x7f04019e;
    @AttrRes
    public static final int scrubber_dragged_size = 0x7f04019f;
    @AttrRes
    public static final int scrubber_enabled_size = 0x7f0401a0;
    @AttrRes
    public static final int searchHintIcon = 0x7f0401a1;
    @AttrRes
    public static final int searchIcon = 0x7f0401a2;
    @AttrRes
    public static final int searchViewStyle = 0x7f0401a3;
    @AttrRes
    public static final int seekBarStyle = 0x7f0401a4;
    @AttrRes
    public static final int selectableItemBackground = 0x7f0401a5;
    @AttrRes
    public static final int selectableItemBackgroundBorderless = 0x7f0401a6;
    @AttrRes
    public static final int selectedColor = 0x7f0401a7;
    @AttrRes
    public static final int sensibility = 0x7f0401a8;
    @AttrRes
    public static final int separatorWidth = 0x7f0401a9;
    @AttrRes
    public static final int showAsAction = 0x7f0401aa;
    @AttrRes
    public static final int showDividers = 0x7f0401ab;
    @AttrRes
    public static final int showText = 0x7f0401ac;
    @AttrRes
    public static final int showTitle = 0x7f0401ad;
    @AttrRes
    public static final int show_timeout = 0x7f0401ae;
    @AttrRes
    public static final int singleChoiceItemLayout = 0x7f0401af;
    /**
     * The skinAlertDialog and skinListChoice names are plain attribute IDs like the rest. This
     * class records no link between them and any dialog or list code.
     */
    @AttrRes
    public static final int skinAlertDialogBackground = 0x7f0401b0;
    @AttrRes
    public static final int skinAlertDialogControlHighlightColor = 0x7f0401b1;
    @AttrRes
    public static final int skinAlertDialogListDivider = 0x7f0401b2;
    @AttrRes
    public static final int skinAlertDialogListItemTextColor = 0x7f0401b3;
    @AttrRes
    public static final int skinAlertDialogMessageTextColor = 0x7f0401b4;
    @AttrRes
    public static final int skinAlertDialogNegativeButtonTextColor = 0x7f0401b5;
    @AttrRes
    public static final int skinAlertDialogNeutralButtonTextColor = 0x7f0401b6;
    @AttrRes
    public static final int skinAlertDialogPositiveButtonTextColor = 0x7f0401b7;
    @AttrRes
    public static final int skinAlertDialogTitleTextColor = 0x7f0401b8;
    @AttrRes
    public static final int skinListChoiceIndicatorMultiple = 0x7f0401b9;
    @AttrRes
    public static final int skinListChoiceIndicatorSingle = 0x7f0401ba;
    @AttrRes
    public static final int slideEdge = 0x7f0401bb;
    @AttrRes
    public static final int spanCount = 0x7f0401bc;
    @AttrRes
    public static final int spinBars = 0x7f0401bd;
    @AttrRes
    public static final int spinnerDropDownItemStyle = 0x7f0401be;
    @AttrRes
    public static final int spinnerStyle = 0x7f0401bf;
    @AttrRes
    public static final int splitTrack = 0x7f0401c0;
    @AttrRes
    public static final int srcCompat = 0x7f0401c1;
    @AttrRes
    public static final int stackFromEnd = 0x7f0401c2;
    @AttrRes
    public static final int startDelay = 0x7f0401c3;
    /**
     * These state_ names are listed with the ordinary attributes and get IDs from the same
     * counter. Nothing in this class separates attributes used as view states from the others.
     */
    @AttrRes
    public static final int state_above_anchor = 0x7f0401c4;
    @AttrRes
    public static final int state_collapsed = 0x7f0401c5;
    @AttrRes
    public static final int state_collapsible = 0x7f0401c6;
    @AttrRes
    public static final int statusBarBackground = 0x7f0401c7;
    @AttrRes
    public static final int statusBarScrim = 0x7f0401c8;
    /**
     * strokeColor, lb_strokeColor and mv_strokeColor have three different IDs. Attributes are
     * matched by ID, so a value set under one name is never seen by code that reads another. The
     * same applies to strokeWidth and its prefixed forms.
     */
    @AttrRes
    public static final int strokeColor = 0x7f0401c9;
    @AttrRes
    public static final int strokeWidth = 0x7f0401ca;
    @AttrRes
    public static final int subMenuArrow = 0x7f0401cb;
    @AttrRes
    public static final int submitBackground = 0x7f0401cc;
    @AttrRes
    public static final int subtitle = 0x7f0401cd;
    @AttrRes
    public static final int subtitleTextAppearance = 0x7f0401ce;
    @AttrRes
    public static final int subtitleTextColor = 0x7f0401cf;
    @AttrRes
    public static final int subtitleTextStyle = 0x7f0401d0;
    @AttrRes
    public static final int suggestionRowLayout = 0x7f0401d1;
    @AttrRes
    public static final int surface_type = 0x7f0401d2;
    @AttrRes
    public static final int sv_colums = 0x7f0401d3;
    @AttrRes
    public static final int sv_h_space_percent = 0x7f0401d4;
    @AttrRes
    public static final int sv_revert = 0x7f0401d5;
    @AttrRes
    public static final int switchMinWidth = 0x7f0401d6;
    @AttrRes
    public static final int switchPadding = 0x7f0401d7;
    @AttrRes
    public static final int switchStyle = 0x7f0401d8;
    @AttrRes
    public static final int switchTextAppearance = 0x7f0401d9;
    @AttrRes
    public static final int tabBackground = 0x7f0401da;
    @AttrRes
    public static final int tabContentStart = 0x7f0401db;
    @AttrRes
    public static final int tabGravity = 0x7f0401dc;
    @AttrRes
    public static final int tabIndicatorColor = 0x7f0401dd;
    @AttrRes
    public static final int tabIndicatorHeight = 0x7f0401de;
    @AttrRes
    public static final int tabMaxWidth = 0x7f0401df;
    @AttrRes
    public static final int tabMinWidth = 0x7f0401e0;
    @AttrRes
    public static final int tabMode = 0x7f0401e1;
    @AttrRes
    public static final int tabPadding = 0x7f0401e2;
    @AttrRes
    public static final int tabPaddingBottom = 0x7f0401e3;
    @AttrRes
    public static final int tabPaddingEnd = 0x7f0401e4;
    @AttrRes
    public static final int tabPaddingStart = 0x7f0401e5;
    @AttrRes
    public static final int tabPaddingTop = 0x7f0401e6;
    @AttrRes
    public static final int tabSelectedTextColor = 0x7f0401e7;
    @AttrRes
    public static final int tabTextAppearance = 0x7f0401e8;
    @AttrRes
    public static final int tabTextColor = 0x7f0401e9;
    @AttrRes
    public static final int tag_gravity = 0x7f0401ea;
    @AttrRes
    public static final int targetClass = 0x7f0401eb;
    @AttrRes
    public static final int targetId = 0x7f0401ec;
    @AttrRes
    public static final int targetName = 0x7f0401ed;
    /**
     * textAllCaps and tl_textAllCaps are different attributes with different IDs, 0x7f0401ee and
     * 0x7f04022d.
     */
    @AttrRes
    public static final int textAllCaps = 0x7f0401ee;
    @AttrRes
    public static final int textAppearanceLargePopupMenu = 0x7f0401ef;
    @AttrRes
    public static final int textAppearanceListItem = 0x7f0401f0;
    @AttrRes
    public static final int textAppearanceListItemSecondary = 0x7f0401f1;
    @AttrRes
    public static final int textAppearanceListItemSmall = 0x7f0401f2;
    @AttrRes
    public static final int textAppearancePopupMenuHeader = 0x7f0401f3;
    @AttrRes
    public static final int textAppearanceSearchResultSubtitle = 0x7f0401f4;
    @AttrRes
    public static final int textAppearanceSearchResultTitle = 0x7f0401f5;
    @AttrRes
    public static final int textAppearanceSmallPopupMenu = 0x7f0401f6;
    @AttrRes
    public static final int textColorAlertDialogListItem = 0x7f0401f7;
    @AttrRes
    public static final int textColorError = 0x7f0401f8;
    @AttrRes
    public static final int textColorSearchUrl = 0x7f0401f9;
    @AttrRes
    public static final int textColors = 0x7f0401fa;
    @AttrRes
    public static final int text_height_percent = 0x7f0401fb;
    @AttrRes
    public static final int texts = 0x7f0401fc;
    /**
     * theme here is an attribute ID of this package, 0x7f0401fd. It is a separate value from any
     * attribute of the same name defined outside it.
     */
    @AttrRes
    public static final int theme = 0x7f0401fd;
    @AttrRes
    public static final int thickness = 0x7f0401fe;
    @AttrRes
    public static final int thumbColorNormal = 0x7f0401ff;
    @AttrRes
    public static final int thumbColorPressed = 0x7f040200;
    @AttrRes
    public static final int thumbImageNormal = 0x7f040201;
    @AttrRes
    public static final int thumbImagePressed = 0x7f040202;
    @AttrRes
    public static final int thumbRadius = 0x7f040203;
    @AttrRes
    public static final int thumbTextPadding = 0x7f040204;
    @AttrRes
    public static final int thumbTint = 0x7f040205;
    @AttrRes
    public static final int thumbTintMode = 0x7f040206;
    @AttrRes
    public static final int tickCount = 0x7f040207;
    @AttrRes
    public static final int tickHeight = 0x7f040208;
    @AttrRes
    public static final int tickMark = 0x7f040209;
    @AttrRes
    public static final int tickMarkTint = 0x7f04020a;
    @AttrRes
    public static final int tickMarkTintMode = 0x7f04020b;
    @AttrRes
    public static final int tint = 0x7f04020c;
    @AttrRes
    public static final int tintMode = 0x7f04020d;
    @AttrRes
    public static final int title = 0x7f04020e;
    @AttrRes
    public static final int titleEnabled = 0x7f04020f;
    @AttrRes
    public static final int titleMargin = 0x7f040210;
    @AttrRes
    public static final int titleMarginBottom = 0x7f040211;
    @AttrRes
    public static final int titleMarginEnd = 0x7f040212;
    @AttrRes
    public static final int titleMarginStart = 0x7f040213;
    @AttrRes
    public static final int titleMarginTop = 0x7f040214;
    @AttrRes
    public static final int titleMargins = 0x7f040215;
    @AttrRes
    public static final int titleTextAppearance = 0x7f040216;
    @AttrRes
    public static final int titleTextColor = 0x7f040217;
    @AttrRes
    public static final int titleTextStyle = 0x7f040218;
    /**
     * The tl_ entries form one run of consecutive values, from 0x7f040219 to 0x7f040234, 28 IDs in
     * all. A new tl_ attribute would be placed by sort order among them and would move every ID
     * after it.
     */
    @AttrRes
    public static final int tl_divider_color = 0x7f040219;
    @AttrRes
    public static final int tl_divider_padding = 0x7f04021a;
    @AttrRes
    public static final int tl_divider_width = 0x7f04021b;
    @AttrRes
    public static final int tl_indicator_anim_duration = 0x7f04021c;
    @AttrRes
    public static final int tl_indicator_anim_enable = 0x7f04021d;
    @AttrRes
    public static final int tl_indicator_bounce_enable = 0x7f04021e;
    @AttrRes
    public static final int tl_indicator_color = 0x7f04021f;
    @AttrRes
    public static final int tl_indicator_corner_radius = 0x7f040220;
    @AttrRes
    public static final int tl_indicator_gravity = 0x7f040221;
    @AttrRes
    public static final int tl_indicator_height = 0x7f040222;
    @AttrRes
    public static final int tl_indicator_margin_bottom = 0x7f040223;
    @AttrRes
    public static final int tl_indicator_margin_left = 0x7f040224;
    @AttrRes
    public static final int tl_indicator_margin_right = 0x7f040225;
    @AttrRes
    public static final int tl_indicator_margin_top = 0x7f040226;
    @AttrRes
    public static final int tl_indicator_style = 0x7f040227;
    @AttrRes
    public static final int tl_indicator_width = 0x7f040228;
    @AttrRes
    public static final int tl_indicator_width_equal_title = 0x7f040229;
    @AttrRes
    public static final int tl_tab_padding = 0x7f04022a;
    @AttrRes
    public static final int tl_tab_space_equal = 0x7f04022b;
    @AttrRes
    public static final int tl_tab_width = 0x7f04022c;
    @AttrRes
    public static final int tl_textAllCaps = 0x7f04022d;
    @AttrRes
    public static final int tl_textBold = 0x7f04022e;
    @AttrRes
    public static final int tl_textSelectColor = 0x7f04022f;
    @AttrRes
    public static final int tl_textUnselectColor = 0x7f040230;
    @AttrRes
    public static final int tl_textsize = 0x7f040231;
    @AttrRes
    public static final int tl_underline_color = 0x7f040232;
    @AttrRes
    public static final int tl_underline_gravity = 0x7f040233;
    @AttrRes
    public static final int tl_underline_height = 0x7f040234;
    @AttrRes
    public static final int toScene = 0x7f040235;
    @AttrRes
    public static final int toolbarId = 0x7f040236;
    @AttrRes
    public static final int toolbarNavigationButtonStyle = 0x7f040237;
    @AttrRes
    public static final int toolbarStyle = 0x7f040238;
    @AttrRes
    public static final int tooltipForegroundColor = 0x7f040239;
    @AttrRes
    public static final int tooltipFrameBackground = 0x7f04023a;
    @AttrRes
    public static final int tooltipText = 0x7f04023b;
    @AttrRes
    public static final int topRight_radius = 0x7f04023c;
    @AttrRes
    public static final int touch_target_height = 0x7f04023d;
    @AttrRes
    public static final int track = 0x7f04023e;
    @AttrRes
    public static final int trackTint = 0x7f04023f;
    @AttrRes
    public static final int trackTintMode = 0x7f040240;
    @AttrRes
    public static final int transition = 0x7f040241;
    @AttrRes
    public static final int transitionOrdering = 0x7f040242;
    @AttrRes
    public static final int transitionVisibilityMode = 0x7f040243;
    @AttrRes
    public static final int unplayed_color = 0x7f040244;
    @AttrRes
    public static final int useCompatPadding = 0x7f040245;
    @AttrRes
    public static final int use_artwork = 0x7f040246;
    @AttrRes
    public static final int use_controller = 0x7f040247;
    @AttrRes
    public static final int verticalGap = 0x7f040248;
    @AttrRes
    public static final int viewInflaterClass = 0x7f040249;
    @AttrRes
    public static final int viewMode = 0x7f04024a;
    @AttrRes
    public static final int voiceIcon = 0x7f04024b;
    @AttrRes
    public static final int voiceLine = 0x7f04024c;
    @AttrRes
    public static final int width_ratio = 0x7f04024d;
    /**
     * The window entries are the last run in the class, and windowNoTitle closes it. Anything
     * added at the end of the sort order is appended after it rather than shifting earlier IDs.
     */
    @AttrRes
    public static final int windowActionBar = 0x7f04024e;
    @AttrRes
    public static final int windowActionBarOverlay = 0x7f04024f;
    @AttrRes
    public static final int windowActionModeOverlay = 0x7f040250;
    @AttrRes
    public static final int windowFixedHeightMajor = 0x7f040251;
    @AttrRes
    public static final int windowFixedHeightMinor = 0x7f040252;
    @AttrRes
    public static final int windowFixedWidthMajor = 0x7f040253;
    @AttrRes
    public static final int windowFixedWidthMinor = 0x7f040254;
    @AttrRes
    public static final int windowMinWidthMajor = 0x7f040255;
    @AttrRes
    public static final int windowMinWidthMinor = 0x7f040256;
    /**
     * This is the highest value here. The range runs without gaps from 0x7f04012f to 0x7f040257,
     * which is 0x128 + 1 = 297 entries, one per constant. A new attribute sorting after
     * windowNoTitle would take 0x7f040258.
     */
    @AttrRes
    public static final int windowNoTitle = 0x7f040257;
  }
}
