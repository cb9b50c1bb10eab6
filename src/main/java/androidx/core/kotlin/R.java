package androidx.core.kotlin;

public final class R {
    public static final class attr {
        public static final int font = 2130903290;
        public static final int fontProviderAuthority = 2130903292;
        public static final int fontProviderCerts = 2130903293;
        public static final int fontProviderFetchStrategy = 2130903294;
        public static final int fontProviderFetchTimeout = 2130903295;
        public static final int fontProviderPackage = 2130903296;
        public static final int fontProviderQuery = 2130903297;
        public static final int fontStyle = 2130903298;
        public static final int fontWeight = 2130903299;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034253;
        public static final int notification_icon_bg_color = 2131034254;
        public static final int ripple_material_light = 2131034270;
        public static final int secondary_text_default_material_light = 2131034272;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099752;
        public static final int compat_button_inset_vertical_material = 2131099753;
        public static final int compat_button_padding_horizontal_material = 2131099754;
        public static final int compat_button_padding_vertical_material = 2131099755;
        public static final int compat_control_corner_material = 2131099756;
        public static final int notification_action_icon_size = 2131099829;
        public static final int notification_action_text_size = 2131099830;
        public static final int notification_big_circle_margin = 2131099831;
        public static final int notification_content_margin_start = 2131099832;
        public static final int notification_large_icon_height = 2131099833;
        public static final int notification_large_icon_width = 2131099834;
        public static final int notification_main_column_padding_top = 2131099835;
        public static final int notification_media_narrow_margin = 2131099836;
        public static final int notification_right_icon_size = 2131099837;
        public static final int notification_right_side_padding_top = 2131099838;
        public static final int notification_small_icon_background_padding = 2131099839;
        public static final int notification_small_icon_size_as_large = 2131099840;
        public static final int notification_subtext_size = 2131099841;
        public static final int notification_top_pad = 2131099842;
        public static final int notification_top_pad_large_text = 2131099843;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165643;
        public static final int notification_bg = 2131165644;
        public static final int notification_bg_low = 2131165645;
        public static final int notification_bg_low_normal = 2131165646;
        public static final int notification_bg_low_pressed = 2131165647;
        public static final int notification_bg_normal = 2131165648;
        public static final int notification_bg_normal_pressed = 2131165649;
        public static final int notification_icon_background = 2131165650;
        public static final int notification_template_icon_bg = 2131165651;
        public static final int notification_template_icon_low_bg = 2131165652;
        public static final int notification_tile_bg = 2131165653;
        public static final int notify_panel_notification_icon_bg = 2131165654;
    }

    public static final class id {
        public static final int action_container = 2131230747;
        public static final int action_divider = 2131230749;
        public static final int action_image = 2131230750;
        public static final int action_text = 2131230756;
        public static final int actions = 2131230759;
        public static final int async = 2131230803;
        public static final int blocking = 2131230848;
        public static final int chronometer = 2131230904;
        public static final int forever = 2131231082;
        public static final int icon = 2131231132;
        public static final int icon_group = 2131231134;
        public static final int info = 2131231148;
        public static final int italic = 2131231164;
        public static final int line1 = 2131231192;
        public static final int line3 = 2131231194;
        public static final int normal = 2131231305;
        public static final int notification_background = 2131231307;
        public static final int notification_main_column = 2131231308;
        public static final int notification_main_column_container = 2131231309;
        public static final int right_icon = 2131231457;
        public static final int right_side = 2131231458;
        public static final int tag_transition_group = 2131231618;
        public static final int text = 2131231620;
        public static final int text2 = 2131231621;
        public static final int time = 2131231639;
        public static final int title = 2131231640;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296268;
    }

    public static final class layout {
        public static final int notification_action = 2131362007;
        public static final int notification_action_tombstone = 2131362008;
        public static final int notification_template_custom_big = 2131362015;
        public static final int notification_template_icon_group = 2131362016;
        public static final int notification_template_part_chronometer = 2131362020;
        public static final int notification_template_part_time = 2131362021;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558965;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624230;
        public static final int TextAppearance_Compat_Notification_Info = 2131624231;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624233;
        public static final int TextAppearance_Compat_Notification_Time = 2131624236;
        public static final int TextAppearance_Compat_Notification_Title = 2131624238;
        public static final int Widget_Compat_NotificationActionContainer = 2131624357;
        public static final int Widget_Compat_NotificationActionText = 2131624358;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130903292, 2130903293, 2130903294, 2130903295, 2130903296, 2130903297};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903290, 2130903298, 2130903299};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
